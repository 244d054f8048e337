/*
 * Each click on a TflowView moves it to the next mode in the cycle left, up, right, down, stopped,
 * and back to left, and restarts the offset at zero.
 */
package com.dravanix.xuehanzi.app.games;

import android.view.View;

class FlowClickListener implements View.OnClickListener {
    final TflowView view;
    FlowClickListener(TflowView view){this.view = view;}
    @Override
    public void onClick(View v) {
        TflowView w = (TflowView) v;
        w.offset = 0;
        if (-1 == w.mode)
            w.mode = -2;
        else if (-2 == w.mode)
            w.mode = 1;
        else if (1 == w.mode)
            w.mode = 2;
        else if (2 == w.mode) {
            // Entering or leaving mode 0 needs a redraw, because onDraw is where the frame loop is
            // halted or restarted.
            w.mode = 0;
            w.postInvalidate();
        } else if (w.mode == 0) {
            w.mode = -1;
            w.postInvalidate();
        }
    }
}
