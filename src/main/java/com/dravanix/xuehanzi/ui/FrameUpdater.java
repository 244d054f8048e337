/*
 * Looping playback task used as GifView's nextFrameTask. Each run advances the native decoder,
 * then either wraps to the first frame or releases at the end. It shows the frame from the cache
 * or freshly decoded, then reposts itself after the decoder's frame delay.
 */
package com.dravanix.xuehanzi.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

class FrameUpdater implements Runnable {
	final GifView gifView;

	FrameUpdater(GifView gifView) {
		this.gifView = gifView;
	}
	@Override
	public void run() {
		if (gifView.targetView == null)
			return;
		// While the window is hidden it skips decoding and checks again every 700 ms.
		if (gifView.targetView.getWindowVisibility() != View.VISIBLE) {
			gifView.postDelayed(gifView.nextFrameTask, 700);
			return;
		}
		int next = NativeMethodUtils.zGifGetNextFrame(gifView.nativeHandle);
		// frameIndex follows the decoder position so it can key the bitmap cache.
		gifView.frameIndex++;
		if (next == 0) {
			// stopOnEnd chooses between ending playback and rewinding to frame 0 for another loop.
			if (gifView.stopOnEnd) {
				gifView.release();
				return;
			} else {
				NativeMethodUtils.zGifGetFirstFrame(gifView.nativeHandle);
				gifView.frameIndex = 0;
			}
		}

		gifView.currentBitmap = (Bitmap) gifView.frameCache
				.get(gifView.frameIndex);

		byte[] data = null;
		if (gifView.currentBitmap == null) {
			data = NativeMethodUtils.zGifGetFrameData(gifView.nativeHandle);
		}
		if (data != null) {

			gifView.currentBitmap = BitmapUtils.decode(data,
					gifView.targetView.getWidth(), gifView.targetView.getHeight());
			gifView.frameCache.put(gifView.frameIndex, gifView.currentBitmap);
		}

		if (gifView.currentBitmap != null) {
			gifView.showFrame(gifView.currentBitmap);
		} else {
			return;
		}

		gifView.frameDelay = NativeMethodUtils
				.zGifGetFrameDelay(gifView.nativeHandle);
		// Playback stops once paused, for images with fewer than 2 frames, or when the decoder
		// reports no positive delay.
		if (!gifView.playing || gifView.frameCount < 2 || gifView.frameDelay <= 0) {
			gifView.release();
			return;
		}
		gifView.postDelayed(gifView.nextFrameTask, gifView.frameDelay);

	}
}
