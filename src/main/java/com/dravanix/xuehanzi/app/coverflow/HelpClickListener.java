package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dravanix.xuehanzi.R;

/**
 * The menu's help button: a short note on how the shelf is used, then the menu closes.
 */
class HelpClickListener implements View.OnClickListener {
	final CoverFlowActivity activity;
	private final PopupWindow window;

	HelpClickListener(CoverFlowActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	public void onClick(View v) {
		Toast.makeText(activity.context, R.string.study_help, Toast.LENGTH_LONG).show();
		window.dismiss();
	}
}
