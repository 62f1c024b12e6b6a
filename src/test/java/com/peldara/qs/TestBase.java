/*
 * Before each test, clears the app's data folder, sets the clock to real time and resets the
 * static switches. useStandIn launches one local HTTP process per test class and points both the
 * SDK server property and the HTTP proxy at it. Helpers idle the main looper while app threads
 * finish, run requested ServiceUtil starts, open the letter screen and build a rotated
 * configuration.
 */
package com.peldara.qs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;

import com.util.ServiceUtil;
import com.view.Begin;
import com.view.PrintLog;
import com.view.widget.WidgetLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device's part (the app's data folder and the clock), the SDK's start state, and the stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	/**
	 * The same path that ServiceUtil builds from the package name.
	 */
	static final File DATA = new File("/data/data/com.peldara.qs");
	/**
	 * Static, so one process serves every test in a class; stopStandIn destroys it after the
	 * class.
	 */
	static Process standIn;
	static File standInFolder;
	static int port;

	Application app;

	@Before
	public void resetDevice() {
		app = RuntimeEnvironment.getApplication();
		// Sets Robolectric's clock to real time, so time checks in app code line up with times
		// that tests compute from System.currentTimeMillis.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		DATA.mkdirs();
		for (File file : DATA.listFiles()) {
			file.delete();
		}
		// Static state outlives each test, so it is set back to its defaults here.
		Begin.isOnOff = true;
		PrintLog.PrintLog = false;
		new WidgetLayout(app).onoff(true);
		// Without this property, IsConnection returns "" until useStandIn sets it.
		System.clearProperty("com.view.server");
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts `java stubs/StandIn.java`, once per test class, and points the app at it. */
	void useStandIn() throws Exception {
		if (standIn == null) {
			standInFolder = Files.createTempDirectory("standin").toFile();
			// Binding port 0 picks a free port, which is released again before the process binds
			// it.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// Runs a single-file Java source with the same JDK, passing the port and the folder to
			// serve.
			standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIn.java",
					"" + port, standInFolder.getPath()).redirectErrorStream(true).start();
			// Blocks until the process prints its first line, and uses that as the sign it is
			// ready; stderr is merged into the same stream.
			new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		}
		System.setProperty("com.view.server", "http://127.0.0.1:" + port);
		// The proxy points at the same process, so requests to other hosts, such as
		// update.example, reach it too.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@AfterClass
	public static void stopStandIn() {
		if (standIn != null) {
			standIn.destroy();
			standIn = null;
		}
	}

	/** Idles the main looper until the condition holds, as the app's threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 25 ms, about 10 s; each round idles the main looper so runnables
		// that threads posted can run.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the next ServiceUtil start, once a thread has asked for it. */
	Intent runStartedService() throws InterruptedException {
		// peek waits without consuming the request; get then removes it, so the next call sees the
		// next start.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		// Robolectric records startService calls without running them, so the start is run here by
		// hand.
		Robolectric.buildService(ServiceUtil.class, intent).create().startCommand(0, 1);
		return intent;
	}

	/** The letter screen, opened as Peldara opens it. */
	showread letter(String text) {
		return letterScreen(text).get();
	}

	ActivityController<showread> letterScreen(String text) {
		// Uses the same "cd" extra that Peldara sets.
		Intent intent = new Intent(app, showread.class).putExtra("cd", text);
		return Robolectric.buildActivity(showread.class, intent).setup();
	}

	/** The screen's configuration, turned to landscape. */
	static Configuration turned(Activity screen) {
		// Works on a copy, so the screen's own configuration is left unchanged.
		Configuration turned = new Configuration(screen.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return turned;
	}

	static String read(File file) throws Exception {
		// Decodes as UTF-8, matching how the app writes its files.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
