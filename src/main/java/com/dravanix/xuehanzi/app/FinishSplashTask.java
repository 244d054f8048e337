/*
 * On timeout, sends message 1 to the activity's handler to open the study screen, then finishes
 * the activity.
 */
package com.dravanix.xuehanzi.app;

import android.os.Message;

class FinishSplashTask implements Runnable {

	final StartupActivity activity;

	FinishSplashTask(StartupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.startupHandler != null) {
			Message message = activity.startupHandler.obtainMessage();
			message.what = 1;
			message.sendToTarget();
			activity.finish();
		}
	}

}
