/*
 * A started service that acts on the "mark" extra. It saves the manifest's cid and channel,
 * downloads and installs an APK, sets a one-shot alarm that starts this same service again, or
 * posts a notification built from the saved config. Files are kept under /data/data/<package>.
 * Every branch except the download runs on the main thread inside onStartCommand, and any
 * exception is logged and dropped. START_NOT_STICKY means the system does not restart the service
 * after killing it.
 */
package com.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.view.Function;

import java.io.File;

/**
 * The SDK's service, told what to do by the extra "mark": GetxmlIdChannel, downApp, startalarm,
 * and push (the alarm's start). The push is a plain stand-in for the ad network's push: one
 * notification with the name and memo of the config that Begin saved in appNote.db.
 */
public class ServiceUtil extends Service {
	/**
	 * One helper instance, shared by all branches and the download thread.
	 */
	Function fun = new Function();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String mark = intent.getStringExtra("mark");
		// For this app this is "/data/data/com.peldara.qs", the folder TestBase clears.
		String dir = "/data/data/" + getPackageName();
		try {
			if ("GetxmlIdChannel".equals(mark)) {
				Bundle meta = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				// Each value is followed by '#', e.g. "cid=qs2012#channel=peldara#"; a missing key
				// is written as "null" by string concatenation.
				fun.savafile(dir + "/XMLCidChannel.db",
						"cid=" + meta.get("cid") + "#channel=" + meta.get("channel") + "#");
			} else if ("downApp".equals(mark)) {
				downApp(intent);
			} else if ("startalarm".equals(mark)) {
				// The alarm carries mark "push", so when it fires it takes the push branch. The
				// delay is startTime seconds times 1000L, so 60 gives 60000 ms from now, and the
				// long multiply keeps large values from overflowing. Request code 0 with
				// FLAG_UPDATE_CURRENT gives an equal PendingIntent each time, so a new startalarm
				// replaces the pending alarm instead of adding a second one.
				Intent push = new Intent(this, ServiceUtil.class).putExtra("mark", "push");
				((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + intent.getIntExtra("startTime", 0) * 1000L,
						PendingIntent.getService(this, 0, push, PendingIntent.FLAG_UPDATE_CURRENT));
			} else if ("push".equals(mark)) {
				// readfile throws when appNote.db is missing; the catch below logs it and no
				// notification is posted.
				String html = fun.readfile(dir + "/appNote.db");
				// The lazy group stops at the next quote: {"name":"情书","memo":"新信///已到"} gives 情书,
				// and the memo becomes 新信, a line break, then 已到.
				String name = fun.yzzf(html, "name\":\"(.*?)\"", 1);
				// An empty name posts nothing.
				if (name.length() > 0) {
					notify(1, name, fun.yzzf(html, "memo\":\"(.*?)\"", 1).replace("///", "\n"), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	/** Downloads "downurl" off the main thread, then posts a notification and starts the installer. */
	private void downApp(final Intent intent) {
		final String url = intent.getStringExtra("downurl").replace("\"", "").replace("\\", "");
		// Named after the "pkgver" extra on external storage, e.g. 情书2.apk.
		final File apk = new File(Environment.getExternalStorageDirectory(),
				intent.getStringExtra("pkgver") + ".apk");
		// The network call runs on its own thread, because Android refuses network access on the
		// main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					fun.download(url, apk.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download shows no notification and starts no installer.
					return;
				}
				// The notification and the activity start are posted back to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
						// Service context.
						Intent install = new Intent(Intent.ACTION_VIEW)
								.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The "setId" extra sets the notification id, so a later download with the
						// same id replaces this notification; tapping it opens the installer
						// again.
						ServiceUtil.this.notify(intent.getIntExtra("setId", 0), intent.getStringExtra("appname"),
								"下载完成，点击安装", PendingIntent.getActivity(ServiceUtil.this, 0, install, 0));
						startActivity(install);
					}
				});
			}
		}.start();
	}

	/**
	 * The action can be null, as in the push branch, and then tapping the notification does
	 * nothing.
	 */
	private void notify(int id, String title, String text, PendingIntent action) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(action)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
