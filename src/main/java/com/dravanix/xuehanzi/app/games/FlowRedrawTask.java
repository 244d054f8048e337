/*
 * Frame tick for a TflowView: it redraws, clicks the view when autoClick is set, and reposts
 * itself every frameDelay ms while the view is shown. Once the view is hidden, it sets animState
 * to 0.
 */
package com.dravanix.xuehanzi.app.games;

class FlowRedrawTask implements Runnable {
    final TflowView view;
    FlowRedrawTask(TflowView view) {this.view = view;}
    @Override
    public void run() {
        if (view.animState != 0 && view.mode != 0) {
            view.invalidate();
            if (view.autoClick)
                view.performClick();
            if (view.isShown())
                view.postDelayed(this, view.frameDelay);
            else
                view.animState = 0;
        }
    }
}
