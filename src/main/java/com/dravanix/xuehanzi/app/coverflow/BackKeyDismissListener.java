/*
 * Dismisses the popup it holds whenever a back key event arrives, on both press and release, and
 * skips a null popup; it returns false, so the event stays unconsumed and other back handling
 * still runs.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class BackKeyDismissListener implements View.OnKeyListener {
	final CoverFlowActivity activity;
    private final PopupWindow window;

    BackKeyDismissListener(CoverFlowActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

	public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            if(window != null) {
                window.dismiss();
            }
        }
		 return false;
	}
}
