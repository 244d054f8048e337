/*
 * Timer task that, on each tick, sends an intent with only the com.jone.broad action from the
 * owning service.
 */
package com.dravanix.xuehanzi.service;

import android.content.Intent;

import java.util.TimerTask;

class TimeTask extends TimerTask {
	final TimeService service;
	TimeTask(TimeService service) {
		this.service=service;
	}
	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setAction("com.jone.broad");
		service.sendBroadcast(intent);
		
	}
}
