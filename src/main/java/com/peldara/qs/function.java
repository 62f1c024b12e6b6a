/*
 * Adds a form POST and an inner FileIO saver to the inherited Function helpers. getpost
 * URL-encodes the pairs, writes them as the request body and reads the reply through
 * Function.read. FileIO has no state of its own and saves through the enclosing instance.
 */
package com.peldara.qs;

import android.content.Context;

import com.view.Function;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The app's helpers: Function's, plus a form POST and file saving for a screen. */
public class function extends Function {

	/** POSTs names and values as a UTF-8 form; the answer's body, or "" on failure. */
	public String getpost(String url, String[] names, String[] values) {
		try {
			StringBuilder form = new StringBuilder();
			// Names and values are paired by index, so values needs at least as many entries as
			// names; {"a","b"} with {"1","x y"} gives "a=1&b=x+y".
			for (int i = 0; i < names.length; i++) {
				form.append(i == 0 ? "" : "&").append(URLEncoder.encode(names[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(values[i], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// With output enabled and a body written, the request goes out as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Reading the input stream sends the request and waits for the reply; an error status
			// throws, and the catch turns that into "".
			return read(connection.getInputStream(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Saves files for a screen. */
	public class FileIO {
		/**
		 * The context argument is ignored.
		 */
		public FileIO(Context context) {
		}

		public void savafile(String path, String text) throws Exception {
			// FileIO is an inner class, so function.this reaches the enclosing object; a FileIO
			// can only be created from a function instance.
			function.this.savafile(path, text);
		}
	}
}
