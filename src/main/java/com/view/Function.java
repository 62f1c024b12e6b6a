/*
 * Builds all file, text and HTTP helpers on two stream routines: copy moves bytes and closes both
 * streams, and read collects a whole stream into a string in a charset. Text files go through
 * UTF-8 in savafile and readfile. yzzf pulls fields out of JSON-like text with a regex. The GET
 * and download helpers open URL streams directly.
 */
package com.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** File, text and HTTP helpers of the SDK; files hold UTF-8 text. */
public class Function {

	public void savafile(String path, String text) throws Exception {
		// FileOutputStream truncates an existing file, so a save replaces the old content rather
		// than appending to it.
		copy(new ByteArrayInputStream(text.getBytes("UTF-8")), new FileOutputStream(path));
	}

	/** Throws when the file is missing. */
	public String readfile(String path) throws Exception {
		return read(new FileInputStream(path), "UTF-8");
	}

	/** The points file: the same plain text as savafile writes. */
	public void toSavafile(String path, String text) throws Exception {
		savafile(path, text);
	}

	public String toReadfile(String path) throws Exception {
		return readfile(path);
	}

	/** The given group of the first match of regex in text, or "" when nothing matches. */
	public String yzzf(String text, String regex, int group) {
		// The pattern is compiled on every call, and the group must exist in the regex; a"(.*?)"
		// on text a"x" gives x for group 1.
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(group) : "";
	}

	/** The body of a GET of url in the given charset, or "" on any failure. */
	public String geturldecode(String url, String charset) {
		try {
			// An unknown charset name throws too, which also returns "".
			return read(new URL(url).openStream(), charset);
		} catch (Exception e) {
			return "";
		}
	}

	public String toDecode(String s) {
		// '+' and %20 both decode to a space, so "a%20b+c" becomes "a b c".
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public void copyfile(String from, String to) throws Exception {
		// copy closes both streams once it is done.
		copy(new FileInputStream(from), new FileOutputStream(to));
	}

	/** Downloads url into the file at path. */
	public void download(String url, String path) throws IOException {
		// The target file is truncated before any bytes arrive, so a failure partway leaves a
		// partial file.
		copy(new URL(url).openStream(), new FileOutputStream(path));
	}

	/** Whole days from earlier to later, both "yyyy-MM-dd HH:mm:ss". */
	public String getTwoDay(String later, String earlier) throws Exception {
		// Both strings are parsed in the default time zone. Integer division drops the fraction:
		// values 46 hours apart give 165600000 ms, 86400000 ms per day, so "1".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ms = format.parse(later).getTime() - format.parse(earlier).getTime();
		return String.valueOf(ms / (24 * 60 * 60 * 1000));
	}

	/**
	 * The whole stream is held in memory before it is decoded.
	 */
	protected static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString(charset);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			// Reads at most 8 KB at a time and stops when read returns no bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
