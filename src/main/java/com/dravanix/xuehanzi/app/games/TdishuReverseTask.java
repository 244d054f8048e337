/*
 * Hides a TdishuView in two stages. First frameIndex steps back to 0 every 50 ms, then scrollY
 * grows by 6 every 10 ms up to viewHeight - 12. At that point the view turns invisible and its
 * rects are reset for the next start. It acts only in state 1 while the view is visible, and
 * retries every 500 ms while it is not shown.
 */
package com.dravanix.xuehanzi.app.games;

import android.graphics.Bitmap;
import android.view.View;

class TdishuReverseTask implements Runnable {
    final TdishuView view;
    TdishuReverseTask(TdishuView view) { this.view = view; }

    public void run() {
        if (1 == view.state && view.getVisibility() == View.VISIBLE)
            if (!view.isShown())
                view.postDelayed(this, 500);
            else if (view.frameIndex != 0 && view.scrollY == 0) {
                view.frameIndex -= 1;
                view.postInvalidate();
                view.postDelayed(this, 50);
            } else if (view.scrollY < view.viewHeight - 12) {
                view.scrollY += 6;
                // The clamp makes the last step land exactly on the limit; for example, a height
                // of 269 stops at 257.
                if (view.scrollY > view.viewHeight - 12)
                    view.scrollY = view.viewHeight - 12;
                view.postInvalidate();
                view.postDelayed(this, 10);
            } else {
                view.setVisibility(View.INVISIBLE);
                view.srcRect.bottom = ((Bitmap)TdishuView.bitmaps.get(0)).getHeight();
                view.dstRect.top = 0;
            }
    }
}
