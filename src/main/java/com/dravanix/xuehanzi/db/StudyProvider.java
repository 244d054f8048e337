package com.dravanix.xuehanzi.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves each table under content://com.dravanix.xuehanzi.provider/<table>. Several names stand
 * for the book table: the shelf's module content, the study data and the download state are all
 * book rows. A selection is passed on as it is, so callers may end it with a group by.
 */
public class StudyProvider extends ContentProvider {
	public static final String AUTHORITY = "com.dravanix.xuehanzi.provider";
	public static final Uri BOOK_URI = Uri.parse("content://" + AUTHORITY + "/book");
	public static final Uri TYPE_URI = Uri.parse("content://" + AUTHORITY + "/type");
	public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/download");
	public static final Uri downloadUri = BOOK_URI;
	public static final Uri MODULE_CONTENT_URI = BOOK_URI;
	public static final Uri STUDY_DATA_URI = BOOK_URI;
	public static final String[] STUDY_DATA_PROJECTION = { "name" };
	/**
	 * A download row read as a CharRecord: title, url (the book's path), size, isupdata as the
	 * flag, and a type the table does not keep, read as 0.
	 */
	public static final Uri WORD_URI = DOWNLOAD_URI;
	public static final String[] WORD_PROJECTION = { "title", "url", "size", "isupdata", "0 as type" };
	public static final Uri studyTimeUri = Uri.parse("content://" + AUTHORITY + "/studytime");
	public static final Uri scheduleUri = Uri.parse("content://" + AUTHORITY + "/schedule");

	@Override
	public boolean onCreate() {
		return true;
	}

	private String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return DatabaseHelper.getInstance(getContext()).getReadableDatabase()
				.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = DatabaseHelper.getInstance(getContext()).getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return DatabaseHelper.getInstance(getContext()).getWritableDatabase()
				.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return DatabaseHelper.getInstance(getContext()).getWritableDatabase()
				.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
