/*
 * Dismisses the popup it was built with on any click; window must be non-null, because dismiss is
 * called without a check.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;

class CancelClickListener implements View.OnClickListener {
	final CoverFlowActivity activity;
    private final PopupWindow window;

    CancelClickListener(CoverFlowActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

	public void onClick(View v) {
		window.dismiss();
    }
}
