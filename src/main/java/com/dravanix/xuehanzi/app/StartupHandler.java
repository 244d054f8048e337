/*
 * Handles startup messages. A what of 0 replays the power-on track, and 1 removes the pending
 * timeout, then starts the study activity for a result with request code 1. Other codes are
 * ignored.
 */
package com.dravanix.xuehanzi.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dravanix.xuehanzi.BackgroundMusic;
import com.dravanix.xuehanzi.R;

class StartupHandler extends Handler {

	final StartupActivity activity;

	StartupHandler(StartupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			BackgroundMusic.getInstance(activity.getApplicationContext())
					.playTrack(R.raw.poweron, false);
			break;
		case 1:
			removeCallbacks(activity.timeoutTask);
			Intent intent = new Intent("android.intent.action.DRAVANIX.STUDY");
			activity.startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

}
