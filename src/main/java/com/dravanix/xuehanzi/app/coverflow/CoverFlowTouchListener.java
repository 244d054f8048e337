/*
 * On touch-up, performs a click on the touched view and clears the pending transition on the
 * adapter's activity; it returns false, so the event is never consumed here.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.MotionEvent;
import android.view.View;

class CoverFlowTouchListener implements View.OnTouchListener {
    final CoverFlowBookAdapter adapter;

    CoverFlowTouchListener(CoverFlowBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int eventAction = event.getAction();
        switch (eventAction) {
            // 用户按下屏幕
            case MotionEvent.ACTION_DOWN:
                // The posted runnable does nothing.
                v.post(new EmptyRunnable(this));
                break;
            // 用户抬起触点，就是松开
            case MotionEvent.ACTION_UP:
                v.performClick();
            	// Called after performClick, so any activity that click starts opens without
            	// animation.
            	adapter.activity.overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
        return false;
    }
}
