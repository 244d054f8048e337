/*
 * Loads GIF bytes into the native decoder for a GifView on the view's queue. It stores the handle
 * and frame count, resets the frame cache, reads the first delay and rewinds to frame 0. It then
 * re-applies an already set target view so a frame appears.
 */
package com.dravanix.xuehanzi.ui;

import com.dravanix.common.utils.NativeMethodUtils;

import java.util.WeakHashMap;

class LoadTask implements Runnable {
	final GifView gifView;
	private final byte[] data;
	LoadTask(GifView gifView, byte[] data) {
		this.gifView = gifView;
		this.data = data;
	}
	
	@Override
	public void run() {
		try {
			gifView.nativeHandle = NativeMethodUtils.zGifLoadData(data, data.length);
			gifView.frameCount = NativeMethodUtils.zGifGetFrameNumber(gifView.nativeHandle);
			if (gifView.frameCache == null) {
				gifView.frameCache = new WeakHashMap(gifView.frameCount);
			} else {
				gifView.frameCache.clear();
			}
		} catch (Exception e) {
		}
		gifView.frameDelay = NativeMethodUtils.zGifGetFrameDelay(gifView.nativeHandle);
		NativeMethodUtils.zGifGetFirstFrame(gifView.nativeHandle);
		gifView.frameIndex = 0;
		// setTargetView posts FirstFrameTask now that nativeHandle has been set.
		if (gifView.targetView != null) {
			gifView.setTargetView(gifView.targetView);
		}
	}
}
