/*
 * On any click, asks the activity's showPopupMenu to show the study-more dialog layout.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;

import com.dravanix.xuehanzi.R;

class StudyMoreClickListener implements View.OnClickListener {
	final CoverFlowActivity activity;

    StudyMoreClickListener(CoverFlowActivity activity) {
        this.activity = activity;
    }

	public void onClick(View v) {
		activity.showPopupMenu(R.layout.study_more_dialog);
	}
}
