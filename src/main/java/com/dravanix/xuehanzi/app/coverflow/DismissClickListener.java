/*
 * Dismisses the held popup on any click; window must be non-null, because dismiss is called
 * unchecked.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;

class DismissClickListener implements View.OnClickListener {
	final CoverFlowActivity activity;
    private final PopupWindow window;

    DismissClickListener(CoverFlowActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

	public void onClick(View v) {
		window.dismiss();
	}
}
