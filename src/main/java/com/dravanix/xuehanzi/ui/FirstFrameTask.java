/*
 * Shows a GifView frame on its target view. It reuses the bitmap cached under key 0 if present.
 * Otherwise it decodes the native decoder's current frame data scaled to the target's width and
 * height, caches it under frameIndex and displays it.
 */
package com.dravanix.xuehanzi.ui;

import android.graphics.Bitmap;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

class FirstFrameTask implements Runnable {
	final GifView gifView;

	FirstFrameTask(GifView gifView) {
		this.gifView = gifView;
	}

	@Override
	public void run() {
		gifView.currentBitmap = (Bitmap) gifView.frameCache.get(0);
		if (gifView.currentBitmap == null) {

			byte[] data = NativeMethodUtils.zGifGetFrameData(gifView.nativeHandle);
			// Null data leaves nothing to show, so no frame is drawn.
			if (data != null) {
				gifView.currentBitmap = BitmapUtils.decode(data,
						gifView.targetView.getWidth(), gifView.targetView.getHeight());
				gifView.frameCache.put(gifView.frameIndex, gifView.currentBitmap);
			}
		}
		if (gifView.currentBitmap != null) {
			gifView.showFrame(gifView.currentBitmap);
		}
	}

}
