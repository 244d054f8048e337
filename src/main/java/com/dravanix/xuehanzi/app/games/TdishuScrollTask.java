/*
 * Raises a TdishuView in two stages. scrollY drops by 6 every 10 ms to 0, then frameIndex climbs
 * from 0 to 2 every 50 ms. Once frame 2 is reached, the reverse animation is scheduled 500 ms
 * later. It acts only in state 1 while the view is visible, and waits 500 ms while it is not
 * shown.
 */
package com.dravanix.xuehanzi.app.games;

import android.view.View;

class TdishuScrollTask implements Runnable {
    final TdishuView view;
    TdishuScrollTask(TdishuView view) { this.view = view; }
    public void run() {
        if (1 == view.state && view.getVisibility() == View.VISIBLE)
            if (!view.isShown())
                view.postDelayed(this, 500);
            else if (view.scrollY > 0) {
                view.scrollY -= 6;
                if (view.scrollY < 0)
                    view.scrollY = 0;
                view.postInvalidate();
                view.postDelayed(this, 10);
            } else if (2 == view.frameIndex || view.scrollY != 0)
                view.postDelayed(new TdishuReverseStarter(this), 500);
            else {
                view.frameIndex += 1;
                view.postInvalidate();
                view.postDelayed(this, 50);
            }
    }
}
