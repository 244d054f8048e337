package com.dravanix.xuehanzi;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused clock moves on whenever any thread calls SystemClock.sleep, so a background
 * thread that polls with short sleeps (the lesson's page loader) races the main looper's time
 * ahead. With this shadow a background thread's sleep takes real time, as on a device, and the
 * main looper's time stays with the test; the main thread's sleep still moves the clock.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
