/*
 * Counts each broadcast in the application's tickCount and re-reads study_time every time. It
 * shows the application's view only on the tick where the two are equal, so later ticks leave the
 * view as it is.
 */
package com.dravanix.xuehanzi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravanix.common.utils.PreferenceUtils;

class StudyTimeReceiver extends BroadcastReceiver {

	final MyApplication application;

	StudyTimeReceiver(MyApplication application) {
		this.application = application;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		application.tickCount++;
		application.studyTime = PreferenceUtils.getInt(MyApplication.instance,
				"study_time");
		if (application.studyTime == application.tickCount) {
			if (application.view != null)
				application.view.setVisibility(View.VISIBLE);
		}
	}

}
