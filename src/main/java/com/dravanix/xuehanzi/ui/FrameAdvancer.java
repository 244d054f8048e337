/*
 * Single-step playback task used as GifView's stepFrameTask. Each run advances the native decoder
 * one frame, decodes and shows it, and reposts itself after the frame delay minus the time spent
 * decoding.
 */
package com.dravanix.xuehanzi.ui;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.dravanix.common.utils.NativeMethodUtils;

class FrameAdvancer implements Runnable {
	final GifView gifView;

	FrameAdvancer(GifView gifView) {
		this.gifView = gifView;
	}
	@Override
	public void run() {
		int result = NativeMethodUtils.zGifGetNextFrame(gifView.nativeHandle);
		// End of the animation: stop, free the decoder if the view owns it and send what 1 to the
		// handler.
		if (result == 0) {
			gifView.playing = false;
			gifView.removeCallbacks(gifView.stepFrameTask);
			// Unloads only when the view owns the native data; otherwise the decoder and
			// nativeHandle are left as they are.
			if (gifView.ownsNativeData) {
				NativeMethodUtils.zGifUnloadData(gifView.nativeHandle);
				gifView.nativeHandle = 0;
			}
			if (gifView.handler != null) {
				Message msg = gifView.handler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}
		} else {
			byte[] data = NativeMethodUtils.zGifGetFrameData(gifView.nativeHandle);
			if (data != null) {
				final long startTime = System.currentTimeMillis();
				gifView.showFrame(BitmapFactory.decodeByteArray(data, 0, data.length));
				final long endTime = System.currentTimeMillis();
				// Example: with frameDelay 100 and 30 ms spent decoding and showing, the next step
				// is posted 70 ms later.
				gifView.postDelayed(gifView.stepFrameTask, gifView.frameDelay
						- (endTime - startTime));
			}
		}
	
	}

}
