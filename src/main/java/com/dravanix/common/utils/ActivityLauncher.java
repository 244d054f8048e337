package com.dravanix.common.utils;

import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {
	/**
	 * Starts the activity that answers action; newTask is needed when the caller finishes at once
	 * or is not an activity.
	 */
	public static void launch(Context context, String action, boolean newTask) {
		Intent intent = new Intent(action);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
