package com.dravanix.xuehanzi.ui.callback;

/**
 * Plays a raw sound resource; the second argument is the loop count.
 */
public interface SoundCallback {
	public void loadSound(int resId, int loop);
}
