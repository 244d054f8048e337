package com.dravanix.xuehanzi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper for the process. BookIndexSyncer writes the book, download and type tables with its
 * own SQL; everything else goes through StudyProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance = null;

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, "xuehanzi.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table book (_id integer primary key autoincrement, name text, class integer,"
				+ " type text, subtype text, time text, size integer, isdownload integer default 0,"
				+ " isupdata integer default 0, openmethod integer, typeID integer default -1,"
				+ " modID integer default -1, path text)");
		db.execSQL("create table download (_id integer primary key autoincrement, title text, url text,"
				+ " size integer, isupdata integer default 0)");
		db.execSQL("create table type (type integer, name text)");
		db.execSQL("create table studytime (_id integer primary key autoincrement, date text, time text,"
				+ " name text, count integer)");
		db.execSQL("create table schedule (_id integer primary key autoincrement, name text, week text,"
				+ " time text, alreadylearn integer default 0)");
		// Books are filed under class 0, whose name is the level the index gives them; a book is
		// kept only while its name and level stand in the index.
		db.execSQL("insert into type (type, name) values (?, ?)", new Object[] { 0, "0" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
