package com.dravanix.common.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integer values in the app's default preferences; a value never stored reads as 0.
 */
public class PreferenceUtils {
	public static final String RES_VERSION_KEY = "res_version";
	public static final String KEY_CFG_VERSION = "cfg_version";

	public static int getInt(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public static void putValue(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
}
