/*
 * Splash screen that shows a short toast while the background image fades in over three seconds,
 * then opens the Peldara activity and finishes itself so that Back does not return to the splash.
 */
package com.peldara.qs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

public class FirstActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must be requested before setContentView, because the platform rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first);
		Toast.makeText(FirstActivity.this,"启动中...请稍等！",Toast.LENGTH_SHORT).show();
		ImageView iv = (ImageView) findViewById(R.id.first_bg);         
		// Alpha goes from 0 to 1, so the image fades from fully transparent to fully opaque.
		AlphaAnimation animation = new AlphaAnimation(0f,1f); 
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation){
				Intent intent = new Intent(FirstActivity.this, Peldara.class);  
				FirstActivity.this.startActivity(intent);  
				// Finishing after startActivity removes the splash from the back stack.
				FirstActivity.this.finish(); 
			}
			public void onAnimationRepeat(Animation animation){
			}
			public void onAnimationStart(Animation animation){
			}
		});
		iv.startAnimation(animation);	
  
	}
}
