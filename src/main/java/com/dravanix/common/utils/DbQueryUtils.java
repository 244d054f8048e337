package com.dravanix.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;

public class DbQueryUtils {
	public static Uri insert(Context context, Uri uri, ContentValues values) {
		return context.getContentResolver().insert(uri, values);
	}

	public static int update(Context context, Uri uri, ContentValues values, String where) {
		return context.getContentResolver().update(uri, values, where, null);
	}

	/**
	 * The value is quoted as an SQL string literal, so a quote inside it stays in the literal.
	 */
	public static String whereEquals(String column, String value) {
		return column + "=" + DatabaseUtils.sqlEscapeString(value);
	}
}
