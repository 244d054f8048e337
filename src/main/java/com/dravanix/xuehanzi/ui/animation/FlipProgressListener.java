package com.dravanix.xuehanzi.ui.animation;

/**
 * Told the progress of a flip, 0 to 1, on every frame of it.
 */
public interface FlipProgressListener {
	public void onFlipProgress(float progress);
}
