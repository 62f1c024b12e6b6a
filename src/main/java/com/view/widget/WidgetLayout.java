/*
 * A banner governed by one static flag shared by all instances. onoff on any instance changes that
 * flag for every later init, and init adds a bar only if the flag is on at that moment. A banner
 * that is already filled keeps its bar when the flag later turns off.
 */
package com.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the ad network's banner: a solid bar with the word 广告 while the switch
 * that Begin sets is on, nothing while it is off.
 */
public class WidgetLayout extends LinearLayout {
	/**
	 * Being static, the flag outlives activities and tests; TestBase sets it back to true before
	 * every test.
	 */
	private static boolean on = true;

	public WidgetLayout(Context context) {
		super(context);
	}

	/** Switches every banner. */
	public void onoff(boolean on) {
		WidgetLayout.on = on;
	}

	/** The int is the ad network's own setting; the stand-in has no use for it. */
	public void init(Activity activity, int i) {
		if (on) {
			TextView banner = new TextView(activity);
			banner.setText("广告");
			banner.setGravity(Gravity.CENTER);
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(Color.rgb(40, 90, 160));
			// Full width and 50 px tall; each init call adds another bar, so repeated calls stack
			// bars.
			addView(banner, new LayoutParams(LayoutParams.FILL_PARENT, 50));
		}
	}
}
