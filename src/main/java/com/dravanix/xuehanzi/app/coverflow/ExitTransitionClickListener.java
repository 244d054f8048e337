/*
 * Calls shareApp(false, null, false), then clears the pending transition so an activity started by
 * that call opens without animation, and then dismisses the popup.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;

class ExitTransitionClickListener implements View.OnClickListener {
	final CoverFlowActivity activity;
    private final PopupWindow window;

    ExitTransitionClickListener(CoverFlowActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

	public void onClick(View v) {
		activity.shareApp(false, null, false);
		activity.overridePendingTransition(0, 0);
		window.dismiss();
	}
}
