/*
 * Shows the startup screen: it lays out the logo, image and title, plays the power-on track and
 * the GIF once, and hands the handler to both players. Message 1 on StartupHandler, whether from
 * the five-second FinishSplashTask or another sender, starts the study activity. The study
 * activity returning result code 1 closes this one.
 */
package com.dravanix.xuehanzi.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravanix.xuehanzi.BackgroundMusic;
import com.dravanix.xuehanzi.BaseActivity;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.ui.GifView;

public class StartupActivity extends BaseActivity {

	GifView splash;
	Runnable timeoutTask = new FinishSplashTask(this);
	Handler startupHandler = new StartupHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		ImageView ivstartuplogo=(ImageView)findViewById(R.id.ivstartuplogo);
		LinearLayout.LayoutParams layoutParams=createLinearParams(244, 87, 0, 70);
		// Right-aligns the logo: with a params width of 244 on a 1280-wide screen, 1280 - 292.8
		// truncates to 987.
		layoutParams.leftMargin=(int) (displayScaler.getScreenWidth()-layoutParams
				.width*1.2);
		ivstartuplogo.setLayoutParams(layoutParams);
		ImageView ivstartupimg=(ImageView)findViewById(R.id.ivstartupimg);
		layoutParams=createLinearParams(270, 405, 0, -80);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.topMargin+= displayScaler.scale(510);
		ivstartupimg.setLayoutParams(layoutParams);
		splash = new GifView(this, "hello.zaf");
		splash.setTargetView(ivstartupimg);
		splash.handler = startupHandler;
		BackgroundMusic.getInstance(this).setHandler(startupHandler);
		
		BackgroundMusic.getInstance(getApplicationContext()).playTrack(R.raw.poweron, false);
		splash.playOnce();
		ImageView ivstartuptitle=(ImageView)findViewById(R.id.ivstartuptitle);
		layoutParams=createLinearParams(370, 137, 0, 20);
		layoutParams.gravity=Gravity.CENTER;
		ivstartuptitle.setLayoutParams(layoutParams);
		
		// Fallback after 5000 ms, which handling message 1 removes if it comes first.
		startupHandler.postDelayed(timeoutTask, 5*1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps Back from closing the startup screen.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			return  false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any result code 1 closes the screen.
		if(resultCode==1){
			finish();
		}
	}
}
