/*
 * Any back key event, press or release, dismisses the held popup if there is one, and false is
 * returned so the key still reaches later handlers.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class BackKeyListener implements View.OnKeyListener {
    final CoverFlowActivity activity;
    private final PopupWindow window;

    BackKeyListener(CoverFlowActivity activity, PopupWindow window) {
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
