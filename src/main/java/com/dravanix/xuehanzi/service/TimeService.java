/*
 * Started service that, once started, broadcasts a com.jone.broad intent immediately and then
 * every 20 seconds through a Timer, until it is destroyed.
 */
package com.dravanix.xuehanzi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

public class TimeService extends Service {
	Timer timer;
	private final int capacity = 32;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread, so no broadcast follows destruction.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A further start command replaces the running timer, so only one ever ticks.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// A delay of 0 fires the first tick at once, and the period is 20 * 1000 = 20000 ms.
		timer.schedule(new TimeTask(this), 0, 20 * 1000);
		return super.onStartCommand(intent, flags, startId);
	}
	
}
