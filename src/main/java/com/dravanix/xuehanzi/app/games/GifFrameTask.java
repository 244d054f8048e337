/*
 * Plays the TdishuView's loaded GIF one frame at a time. Each run decodes the next native frame
 * into gifFrame, invalidates, and reposts itself after that frame's delay. When zGifGetNextFrame
 * returns 0, it frees the native GIF, sets state back to 1 and starts the view's reverse
 * animation. While the view is not shown, it only retries every 500 ms.
 */
package com.dravanix.xuehanzi.app.games;

import android.graphics.BitmapFactory;
import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;

class GifFrameTask implements Runnable {
    final TdishuView view;
    GifFrameTask(TdishuView view) { this.view = view; }

    public void run() {
        if (!view.isShown())
            view.postDelayed(this, 500);
        else if (NativeMethodUtils.zGifGetNextFrame(view.gifHandle) == 0) {
            NativeMethodUtils.zGifUnloadData(view.gifHandle);
            view.gifHandle = 0;
            System.gc();
            view.state = 1;
            view.startReverse();
        } else {
            int timeMilliSeconds = NativeMethodUtils.zGifGetFrameDelay(view.gifHandle);
            byte[] frame = NativeMethodUtils.zGifGetFrameData(view.gifHandle);
            if (frame != null && view.getVisibility() == View.VISIBLE) {
                view.gifFrame = BitmapFactory.decodeByteArray(frame, 0, frame.length);
                view.postInvalidate();
                // With a single frame or a zero delay, the loop ends after this frame.
                if (view.frameCount >= 2 && timeMilliSeconds > 0 && view.getVisibility() == View.VISIBLE)
                    view.postDelayed(this, timeMilliSeconds);
            }
        }
    }
}
