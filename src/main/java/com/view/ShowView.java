/*
 * Shows the "cid" extra and, optionally, the point balance, as a single TextView that fills the
 * screen.
 */
package com.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Plain stand-in for the ad network's offer wall: shows the cid and, unless isPoint is false, the points. */
public class ShowView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = "cid: " + getIntent().getStringExtra("cid");
		// The default is true, so only an explicit false in the extra hides the points.
		if (getIntent().getBooleanExtra("isPoint", true)) {
			// A fresh Begin with a null second argument reads the balance; PointsTest sees 4 here
			// after awardPoint(4) on another Begin.
			text += "\n积分: " + new Begin(this, null).queryPoint();
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
