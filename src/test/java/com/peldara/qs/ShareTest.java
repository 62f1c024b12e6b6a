/*
 * Tests the share button on the letter screen. A click shows a progress dialog and loads an image
 * of the letter over HTTP through the proxy, which TestBase points at its local process. The image
 * is saved as screen.png, then a chooser starts with the share text and, when the image arrived,
 * the image as a stream.
 */
package com.peldara.qs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends TestBase {

	/** Shares a letter and answers the intent inside the chooser, once the progress dialog is gone. */
	Intent share(String letter) throws Exception {
		return share(letter, false);
	}

	/** As above; when turn is set, the screen is turned while the image loads. */
	Intent share(String letter, boolean turn) throws Exception {
		ActivityController<showread> controller = letterScreen(letter);
		showread screen = controller.get();
		// fenxiang is the share button.
		screen.findViewById(R.id.fenxiang).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		if (turn) {
			// Rotating while the image loads must keep the same screen instance, and the share
			// must still finish.
			assertSame(screen, controller.configurationChange(turned(screen)).get());
		}
		// Waits for the chooser to start; by then the progress dialog must be closed.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertFalse(progress.isShowing());
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text includes the package name.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.peldara.qs"));
		return send;
	}

	@Test
	public void theLetterIsSharedAsTheImageTheSiteRendered() throws Exception {
		useStandIn();
		File shared = new File(Environment.getExternalStorageDirectory(), "screen.png");
		assertEquals(Uri.fromFile(shared), share("小芳：\n想你。\n阿明\n").getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] first = Files.readAllBytes(shared.toPath());
		// The file starts with 0x89 'P' 'N' 'G', the PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(first, 4));
		share("小芳：\n爱你一辈子。\n阿明\n");
		// A different letter gives a different image, so the file is replaced rather than reused.
		assertFalse(Arrays.equals(first, Files.readAllBytes(shared.toPath())));
	}

	@Test
	public void turningTheScreenWhileTheImageLoadsKeepsTheShare() throws Exception {
		useStandIn();
		share("想你。\n", true);
	}

	@Test
	public void withoutTheSiteOnlyTheTextIsShared() throws Exception {
		// Binds a free port and closes it, leaving the proxy pointed at a port where nothing
		// listens, so the image fetch fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		// When the fetch fails, the chooser gets no stream, only the text.
		assertNull(share("想你。\n").getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
