package com.dravanix.xuehanzi.db;

import android.content.Context;

/**
 * Opens the database once at start-up, so its tables exist before any screen reads them.
 */
public class DbInitializer {
	public DbInitializer(Context context) {
		DatabaseHelper.getInstance(context).getWritableDatabase();
	}
}
