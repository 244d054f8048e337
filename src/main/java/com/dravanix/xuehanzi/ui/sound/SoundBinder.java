package com.dravanix.xuehanzi.ui.sound;

import android.view.MotionEvent;
import android.view.View;

import com.dravanix.xuehanzi.ui.callback.SoundCallback;

/**
 * Plays a raw sound when the view is pressed. It listens to touches, so the view keeps the click
 * listener set before or after it.
 */
public class SoundBinder implements View.OnTouchListener {
	private final int rawId;
	private final SoundCallback callback;

	private SoundBinder(int rawId, SoundCallback callback) {
		this.rawId = rawId;
		this.callback = callback;
	}

	public static void bindSound(View view, int rawId, SoundCallback callback) {
		view.setOnTouchListener(new SoundBinder(rawId, callback));
	}

	/**
	 * Returns false, so the view still handles the touch and its click.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			callback.loadSound(rawId, 0);
		}
		return false;
	}
}
