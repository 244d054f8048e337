package com.baidu.mobstat;

import android.content.Context;

/**
 * Plain stand-in for Baidu's statistics service, which is not in the project: the app reports
 * each screen's resume and pause here, and the stand-in records nothing and sends nothing.
 */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
