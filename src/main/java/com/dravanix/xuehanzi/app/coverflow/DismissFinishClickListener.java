/*
 * Dismisses the popup first and then finishes the activity, so the window is closed before the
 * activity goes away.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;

class DismissFinishClickListener implements View.OnClickListener {
	final CoverFlowActivity activity;
    private final PopupWindow window;

    DismissFinishClickListener(CoverFlowActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

	public void onClick(View v) {
		window.dismiss();
		activity.finish();
	}
}
