/*
 * Tests Begin's point store, its use limit, ShowView's text, and the push alarm that ends in a
 * ServiceUtil notification. Every test starts from TestBase's emptied data folder, so the balance
 * begins at zero.
 */
package com.peldara.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.ServiceUtil;
import com.view.Begin;
import com.view.ShowView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class PointsTest extends TestBase {

	@Test
	public void pointsAreAwardedAndSpentButNeverBelowZero() {
		Begin begin = new Begin(app, null);
		assertTrue(begin.awardPoint(5));
		assertEquals(5, begin.queryPoint());
		assertTrue(begin.spendPoint(3));
		assertEquals(2, begin.queryPoint());
		// Spending more than the balance fails and leaves it at 2: there is no partial spend and
		// the balance never goes negative.
		assertFalse(begin.spendPoint(5));
		assertEquals(2, begin.queryPoint());
	}

	@Test
	public void useIsLimitedUntilThereAreEnoughPoints() {
		Begin begin = new Begin(app, null);
		// With no points, isUse(3, 10) allows three uses and refuses the fourth; after 10 points
		// are awarded it allows use again.
		assertTrue(begin.isUse(3, 10));
		assertTrue(begin.isUse(3, 10));
		assertTrue(begin.isUse(3, 10));
		assertFalse(begin.isUse(3, 10));
		begin.awardPoint(10);
		assertTrue(begin.isUse(3, 10));
	}

	@Test
	public void theOfferWallShowsTheCidAndThePoints() {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// Begin with cid c1 and channel ch1; each StartShowView records an intent on the caller,
		// and the test builds ShowView from that intent.
		Begin begin = new Begin(caller, "c1", "ch1");
		begin.awardPoint(4);
		begin.StartShowView(caller);
		ShowView wall = Robolectric.buildActivity(ShowView.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		assertEquals("cid: c1\n积分: 4", text(wall));
		// Passing false hides the points, leaving the cid line only.
		begin.StartShowView(caller, false);
		wall = Robolectric.buildActivity(ShowView.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		assertEquals("cid: c1", text(wall));
	}

	static String text(ShowView wall) {
		// ShowView's only view is a TextView, child 0 of the content frame.
		return ((TextView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void thePushAlarmPostsTheSavedConfig() throws Exception {
		Begin begin = new Begin(app, null);
		// SendUtil requests a startalarm start, which runStartedService then runs.
		begin.SendUtil(app, 60);
		runStartedService();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The trigger should be 60 s from now, within 5000 ms of slack for the time the test
		// takes.
		assertEquals(System.currentTimeMillis() + 60000, scheduled.get(0).getTriggerAtMs(), 5000);
		Intent push = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals(ServiceUtil.class.getName(), push.getComponent().getClassName());
		// appNote.db is written by hand so the push branch has a name and a memo to parse.
		Files.write(new File(DATA, "appNote.db").toPath(), "{\"name\":\"情书\",\"memo\":\"新信///已到\"}".getBytes("UTF-8"));
		// Runs the alarm's own intent, as the alarm would when it fires.
		Robolectric.buildService(ServiceUtil.class, push).create().startCommand(0, 1);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("情书", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("新信\n已到", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The three-argument form writes its last argument to intallTime.db, so 7 is stored as
		// "7".
		begin.SendUtil(app, 60, 7);
		assertEquals("7", read(new File(DATA, "intallTime.db")));
	}
}
