package com.dravanix.xuehanzi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the display's part for a started activity. Robolectric draws no window by itself, so views
 * that set themselves up while drawing (the games' moles) and view animations would never run;
 * here each 16 ms frame lets the main looper run and then draws the window at that frame's time,
 * as a screen does. The clock moves only with the frames.
 */
public class Frames {
	private final View window;
	private Bitmap screen = null;

	public Frames(Activity activity) {
		window = activity.getWindow().getDecorView();
		ShadowChoreographer.setPaused(true);
	}

	/** Runs ms of frames. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 16) {
			shadowOf(window.getContext().getMainLooper()).idleFor(Duration.ofMillis(16));
			draw();
		}
	}

	/** Draws the window as it is now; null while it has no size. */
	public Bitmap draw() {
		if (window.getWidth() == 0 || window.getHeight() == 0) {
			return null;
		}
		if (screen == null) {
			screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// The time a view animation reads; the window's own drawing would set it.
		ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		window.draw(new Canvas(screen));
		return screen;
	}
}
