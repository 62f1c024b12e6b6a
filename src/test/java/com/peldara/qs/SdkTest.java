/*
 * End-to-end tests of Begin's start against the process that useStandIn launches, which serves one
 * JSON config per cid from standInFolder. Each test writes the config it needs and opens Peldara,
 * rotating it once. It then runs the service start that was requested, waits for appNote.db and
 * returns whatever dialog appeared. The ad switch is checked both through Begin.isOnOff and by
 * whether a new WidgetLayout fills.
 */
package com.peldara.qs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.view.Begin;
import com.view.IsShow;
import com.view.widget.WidgetLayout;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SdkTest extends TestBase {
	Peldara main;

	@Before
	public void serveConfigs() throws Exception {
		// The process and its folder last for the whole class, so configs from earlier tests are
		// deleted here.
		useStandIn();
		for (File file : standInFolder.listFiles()) {
			file.delete();
		}
		// The banner flag starts off so a test can see the start turn it on.
		new WidgetLayout(app).onoff(false);
	}

	/**
	 * Writes <cid>.json with adSwitch and clientVer, the latter as both a number and a string.
	 * downUrl uses JSON-escaped slashes, which ServiceUtil strips, and the memo marks line breaks
	 * with "///".
	 */
	void config(String cid, int adSwitch, int clientVer) throws Exception {
		Files.write(new File(standInFolder, cid + ".json").toPath(), ("{\"name\":\"情书\",\"clientVer\":" + clientVer
				+ ",\"clientVerNumb\":\"" + clientVer + "\",\"downUrl\":\"http:\\/\\/update.example\\/qs.apk\","
				+ "\"memo\":\"修复///更快\",\"adSwitch\":" + adSwitch + ",\"pushSwitch\":1,\"pushType\":1}").getBytes("UTF-8"));
	}

	/** Opens the main screen, whose SDK start reads the manifest's ids, turns it, and waits for the fetch. */
	AlertDialog start() throws Exception {
		// Resetting first means a null result shows that this start opened no dialog, not that an
		// older one was left over.
		ShadowAlertDialog.reset();
		ActivityController<Peldara> controller = Robolectric.buildActivity(Peldara.class).setup();
		main = controller.get();
		// configurationChange returns the same instance only when Peldara is not recreated on
		// rotation.
		assertSame(main, controller.configurationChange(turned(main)).get());
		runStartedService();
		// appNote.db appears once the fetched config is saved; the sleep and idle give work posted
		// after the save time to reach the main looper.
		waitFor(() -> new File(DATA, "appNote.db").isFile());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A fresh banner gets a bar only while the shared flag is on.
	 */
	static boolean bannerShows(Activity screen) {
		WidgetLayout banner = new WidgetLayout(screen);
		banner.init(screen, 10);
		return banner.getChildCount() > 0;
	}

	@Test
	public void startFetchesTheConfigSwitchesAdsOnAndOffersTheUpdate() throws Exception {
		config("qs2012", 0, 2);
		AlertDialog prompt = start();
		// The manifest's cid qs2012 and channel peldara are saved by the GetxmlIdChannel branch.
		assertEquals("cid=qs2012#channel=peldara#", read(new File(DATA, "XMLCidChannel.db")));
		// The saved config is exactly the file the server sent.
		assertEquals(read(new File(standInFolder, "qs2012.json")), read(new File(DATA, "appNote.db")));
		// adSwitch 0 turns ads on.
		assertTrue(Begin.isOnOff);
		assertTrue(bannerShows(main));
		assertEquals("温馨提示:发现了新版本", shadowOf(prompt).getTitle());
		LinearLayout view = (LinearLayout) shadowOf(prompt).getView();
		// The memo's "///" become line breaks in the prompt.
		assertEquals("修复\n更快", ((TextView) view.getChildAt(0)).getText().toString());
		assertEquals("15内不再提示更新", ((CheckBox) view.getChildAt(1)).getText().toString());
	}

	@Test
	public void theUpdatePromptCanBeSnoozedFor15Days() throws Exception {
		config("qs2012", 0, 2);
		((CheckBox) ((LinearLayout) shadowOf(start()).getView()).getChildAt(1)).setChecked(true);
		File snoozed = new File(DATA, "upDateTime.db");
		assertTrue(snoozed.isFile());
		// Straight after the snooze, no prompt appears.
		assertNull(start());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A snooze set 15 days and one minute ago still hides the prompt; one set 16 days ago
		// shows it again.
		Files.write(snoozed.toPath(), format.format(new Date(System.currentTimeMillis() - 15 * 86400000L - 60000)).getBytes());
		assertNull(start());
		Files.write(snoozed.toPath(), format.format(new Date(System.currentTimeMillis() - 16 * 86400000L)).getBytes());
		assertTrue(start().isShowing());
	}

	@Test
	public void adSwitchOneTurnsAdsOffWithoutPrompt() throws Exception {
		// The flag starts on, so the test shows that adSwitch 1 turns it off.
		new WidgetLayout(app).onoff(true);
		config("qs2012", 1, 2);
		// adSwitch 1 also shows no update prompt.
		assertNull(start());
		assertFalse(Begin.isOnOff);
		assertFalse(bannerShows(main));
	}

	@Test
	public void withoutConfigOrServerAdsStayOnAndNothingShows() throws Exception {
		// The server has no file for this cid, yet the start still sets isOnOff to true.
		Begin.isOnOff = false;
		assertNull(start());
		assertTrue(Begin.isOnOff);
		// Then there is no server and no saved config, and isOnOff is still set back to true.
		System.clearProperty("com.view.server");
		Begin.isOnOff = false;
		new File(DATA, "appNote.db").delete();
		assertNull(start());
		assertTrue(Begin.isOnOff);
	}

	@Test
	public void updateDownloadsNotifiesAndStartsTheInstaller() throws Exception {
		config("qs2012", 0, 2);
		byte[] apk = "an update".getBytes();
		// Served as qs.apk, the last part of the config's downUrl path.
		Files.write(new File(standInFolder, "qs.apk").toPath(), apk);
		// Accepting the prompt requests a downApp start.
		start().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("downApp", runStartedService().getStringExtra("mark"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The file name comes from the config name 情书 and clientVer 2, giving 情书2.apk.
		File saved = new File(Environment.getExternalStorageDirectory(), "情书2.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(saved), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(11111);
		assertEquals("情书", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void manualCheckSaysUpToDateOrOffersTheUpdate() throws Exception {
		// Config c1 with clientVer 1.
		config("c1", 0, 1);
		Activity caller = Robolectric.setupActivity(Activity.class);
		Begin begin = new Begin(caller, "c1", "ch1");
		// A Begin given an explicit cid and channel writes CodeCidChannel.db instead of
		// XMLCidChannel.db.
		assertEquals("cid=c1#channel=ch1#", read(new File(DATA, "CodeCidChannel.db")));
		waitFor(() -> begin.appInfo.getAppVerNumb().equals("1"));
		// With a served appVerNumb of 1, Update returns false and shows the up-to-date toast; once
		// appVerNumb is "2" it returns true and shows the memo in a dialog.
		assertFalse(begin.Update(caller, true));
		assertEquals("当前版本已经是最新版了。", ShadowToast.getTextOfLatestToast());
		begin.appInfo.appVerNumb = "2";
		assertTrue(begin.Update(caller, true));
		assertEquals("修复\n更快", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * A context that implements IsShow; shown stays null until onoff is called, then holds the
	 * last value.
	 */
	public static class Caller extends ContextWrapper implements IsShow {
		Boolean shown;

		public Caller() {
			super(RuntimeEnvironment.getApplication());
		}

		public void onoff(boolean on) {
			shown = on;
		}
	}

	@Test
	public void interfaceStartsTellTheRunningCaller() throws Exception {
		config("qs2012", 0, 1);
		Activity plain = Robolectric.setupActivity(Activity.class);
		// The caller is a plain activity, not an IsShow, so the result can only be seen through
		// the banner.
		new Begin(plain, "qs2012", "ch1", true);
		waitFor(() -> bannerShows(plain));
		config("c2", 1, 1);
		Caller caller = new Caller();
		// An IsShow caller is told false when adSwitch is 1.
		new Begin(caller, "c2", "ch1", true);
		waitFor(() -> Boolean.FALSE.equals(caller.shown));
		Caller second = new Caller();
		// This form takes no cid, so the start uses the manifest's ids through a service start,
		// which the test runs; config qs2012 has adSwitch 0, so the caller is told true.
		new Begin(second, true);
		runStartedService();
		waitFor(() -> Boolean.TRUE.equals(second.shown));
	}
}
