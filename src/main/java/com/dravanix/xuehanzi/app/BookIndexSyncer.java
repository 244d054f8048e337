/*
 * Brings the book and download tables in line with the index file for one module. refreshBooks
 * reads the stored book rows through the content provider and parses the '@'-separated records of
 * the index file. It gathers inserts, updates and typeID or modID fixes into lists before it opens
 * the writable database. The writes then run in a fixed order, each batch in its own transaction
 * through one compiled statement: new books, new downloads, book and download updates, deletes of
 * books missing from the index, deletes of orphaned downloads, and then the typeID and modID
 * fixes.
 */
package com.dravanix.xuehanzi.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dravanix.common.utils.DataConstants;
import com.dravanix.common.utils.DataReader;
import com.dravanix.common.utils.FileConstants;
import com.dravanix.xuehanzi.db.DatabaseHelper;
import com.dravanix.xuehanzi.db.StudyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookIndexSyncer {
	private Context context = null;
	private static BookIndexSyncer instance = null;

	/**
	 * Creates the shared instance lazily. The context from the first call is kept, and the
	 * argument of later calls is ignored.
	 */
	public static BookIndexSyncer getInstance(Context context) {
		if (null == instance) {
			instance = new BookIndexSyncer(context);
		}
		return instance;
	}

	private BookIndexSyncer(Context context) {
		this.context = context;
	}

	/**
	 * Reads the index file through DataReader and decodes its bytes with the index charset
	 * constant.
	 */
	private StringBuilder readIndexFile() {

		byte[] b = DataReader.getInstance().readData(context,
				FileConstants.INDEX_FILE);
		return DataReader.getInstance().toStringBuilder(b, DataConstants.INDEX_CODING);

	}

	/**
	 * Syncs the book and download tables with the index file. Only records whose modID field
	 * equals moduleId are applied, and all parsing finishes before the first write.
	 */
	public void refreshBooks(int moduleId) {
		StringBuilder sb = readIndexFile();
		// String.split drops trailing empty strings, so a final '@' adds no record. An empty
		// record between two '@' has no '|' and throws at num.get(0).
		String[] records = sb.toString().split("@");// 通过@来获取书的信息
		// storedTimes, storedNames and the two unset maps are keyed by the last path segment of a
		// stored name, so a record matches a row by file name whatever its directory.
		HashMap<String, String> storedTimes = new HashMap<String, String>();
		HashMap<String, String> seenPaths = new HashMap<String, String>();
		HashMap<String, String> update_index = new HashMap<String, String>(); // 去除重复的
		HashMap<String, String> storedNames = new HashMap<String, String>();
		ArrayList<ContentValues> bookUpdates = new ArrayList<ContentValues>();
		ArrayList<ContentValues> newBooks = new ArrayList<ContentValues>();
		ArrayList<ContentValues> newDownloads = new ArrayList<ContentValues>();
		HashMap<String, String> types = new HashMap<String, String>();
		HashMap<String, Integer> indexedBooks = new HashMap<String, Integer>();
		ArrayList<ContentValues> deleteBooks = new ArrayList<ContentValues>();
		HashMap<String, Integer> unsetTypeIDs = new HashMap<String, Integer>();
		ArrayList<ContentValues> updateTypeID = new ArrayList<ContentValues>();
		HashMap<String, Integer> unsetModIDs = new HashMap<String, Integer>();
		ArrayList<ContentValues> updateModID = new ArrayList<ContentValues>();
		// group by name gives one row per distinct non-empty name, and empty names are never
		// considered.
		Cursor cursor = context.getContentResolver().query(StudyProvider.BOOK_URI,
				new String[] { "name", "time", "typeID", "modID" }, "name!=\"\" group by name", null, null);

		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			// Strips the directory, e.g. books/a.zip gives a.zip. If two stored names share a file
			// name, the later row overwrites the earlier one in these maps.
			int cachLast = name.lastIndexOf(File.separator);
			if (cachLast != -1) {
				name = name.substring(cachLast + 1, name.length());
			}
			storedTimes.put(name, cursor.getString(1));
			storedNames.put(name, cursor.getString(0));
			int typeID = cursor.getInt(2);
			// -1 marks an unset typeID or modID, and the matching index record fills it in further
			// down.
			if (typeID == -1) {
				unsetTypeIDs.put(name, typeID);
			}
			int modID = cursor.getInt(3);
			if (modID == -1) {
				unsetModIDs.put(name, modID);
			}
		}
		cursor.close();
		List<Integer> num = new ArrayList<Integer>();
		for (int k = 0; k < records.length; k++) {
			String record = records[k];

			// num holds the offset of every '|' in the record, and each field is the text between
			// two offsets.
			num.clear();
			for (int p = 0; p < record.length(); p++) {
				if (record.charAt(p) == '|') {
					num.add(p);
				}
			}
			// Full layout is level|type|subtype|time|path|size|openmethod|typeID|modID. A record
			// with fewer than six '|' throws at num.get(5).
			int point = num.get(0);
			int firstPoint = num.get(1);
			int lastPoint = num.get(5);
			// trailing fields: openmethod|typeID|modID
			String temp = record.substring(lastPoint + 1, record.length());
			// For 1|poem|sub|t1|dir/a.zip|1024|2|7|3, temp is 2|7|3, so openMethod is 2, dtemp is
			// 7|3, typeID is 7 and modID is 3. Text after a further '|' is ignored, and a
			// non-numeric field makes Integer.valueOf throw NumberFormatException.
			int endPoint = temp.indexOf("|");
			int openMethod;
			int modID;
			int typeID;
			// Without the trailing typeID/modID fields, both default to -1. Such a record applies
			// only when moduleId is -1.
			if (endPoint != -1) {
				openMethod = Integer.valueOf(temp.substring(0, endPoint));
				String dtemp = temp.substring(endPoint + 1, temp.length());
				int openPoint = dtemp.indexOf("|");
				if (openPoint != -1) {
					typeID = Integer.valueOf(dtemp.substring(0, openPoint));
					int download = dtemp.substring(openPoint + 1, dtemp.length()).indexOf("|");
					if (download != -1) {
						modID = Integer.valueOf(dtemp.substring(openPoint + 1, openPoint + 1 + download));
					} else {
						modID = Integer.valueOf(dtemp.substring(openPoint + 1, dtemp.length()));
					}
				} else {
					// With only openmethod|typeID, e.g. 2|7, typeID is 7 and modID stays -1.
					typeID = Integer.valueOf(dtemp);
					modID = -1;
				}
			} else {
				openMethod = Integer.valueOf(temp);
				modID = -1;
				typeID = -1;
			}
			// Records of any other module add nothing to any list.
			if (modID == moduleId) {
				int sencondPoint = num.get(2);
				int thirdPoint = num.get(3);
				int fourPoint = num.get(4);
				String path = record.substring(thirdPoint + 1, fourPoint);
				String bookKey = record.substring(thirdPoint + 1, fourPoint);
				// seenPaths keeps the first matching record for each full path, and later ones
				// with the same path are dropped even if their level differs.
				if (!seenPaths.containsKey(bookKey)) {
					seenPaths.put(bookKey, null);
					String time = record.substring(sencondPoint + 1, thirdPoint);
					String level = record.substring(0, point);
					String type = record.substring(point + 1, firstPoint);
					String tempp;
					int last = path.lastIndexOf(File.separator);
					if (last != -1) {
						tempp = path.substring(last + 1, path.length());
					} else {
						tempp = path;
					}
					// Only a stored row with typeID -1 is queued. The update matches on the
					// record's full path, not the stored name.
					if (unsetTypeIDs.containsKey(tempp)) {
						ContentValues values = new ContentValues();
						values.put("name", path);
						values.put("typeID", Integer.valueOf(typeID));
						updateTypeID.add(values);
					}
					if (unsetModIDs.containsKey(tempp)) {
						ContentValues values = new ContentValues();
						values.put("name", path);
						values.put("modID", Integer.valueOf(modID));
						updateModID.add(values);
					}
					// The key is path + "_" + level. collectStaleBooks deletes every book row whose
					// name + "_" + type name is not among these keys, so rows for records skipped
					// by the moduleId filter are deleted too.
					indexedBooks.put(path + "_" + level, k);// 电子书使用 教材名表
					int size;
					if (num.size() > 5) {
						// size is the field between the fifth and sixth '|'.
						size = Integer.valueOf(record.substring(fourPoint + 1, lastPoint));
					} else {
						size = Integer.valueOf(record.substring(fourPoint + 1, record.length()));
					}
					// Keeps the last path segment, e.g. dir/sub/a.zip becomes a.zip, the key of
					// the existing rows.
					int index = path.lastIndexOf(File.separator);
					if (index != -1) {
						bookKey = path.substring(index + 1, path.length());
					}
					if (!types.containsKey(type)) {
						types.put(type, type);
					}

					// No stored row has this file name, so a book row (class 0, not downloaded)
					// and a download row whose title and url are the path are both queued.
					if (!storedTimes.containsKey(bookKey)) {
						String subtype = record.substring(firstPoint + 1, sencondPoint);
						ContentValues values = new ContentValues();
						values.put("name", path);
						values.put("class", Integer.valueOf(0));
						values.put("type", type);
						values.put("subtype", subtype);
						values.put("time", time);
						values.put("size", Integer.valueOf(size));
						values.put("isdownload", Integer.valueOf(0));
						values.put("isupdata", Integer.valueOf(0));
						values.put("openmethod", Integer.valueOf(openMethod));
						values.put("typeID", Integer.valueOf(typeID));
						values.put("modID", Integer.valueOf(modID));

						newBooks.add(values);

						values = new ContentValues();
						values.put("title", path);
						values.put("url", path);
						values.put("size", Integer.valueOf(size));
						values.put("isupdata", Integer.valueOf(0));
						newDownloads.add(values);

					}
					// update_index keeps only the first record per file name. subName is the
					// stored full name and serves as the WHERE key, so the row is renamed to the
					// record path. A stored old/a.zip at time t1 and a record new/a.zip at time t2
					// become new/a.zip with isupdata 1, and an equal time gives 0.
					if (storedTimes.containsKey(bookKey)) {
						String subtype = record.substring(firstPoint + 1, sencondPoint);
						if (!update_index.containsKey(bookKey)) {// 去除重复资源

							ContentValues values = new ContentValues();
							values.put("name", path);
							values.put("time", time);
							values.put("size", Integer.valueOf(size));
							if (!storedTimes.get(bookKey).equals(time)) {
								values.put("isupdata", Integer.valueOf(1));
							} else
								values.put("isupdata", Integer.valueOf(0));
							values.put("subName", storedNames.get(bookKey));
							values.put("type", type);
							values.put("subtype", subtype);
							bookUpdates.add(values);
							update_index.put(bookKey, time);
						}
					}
				}
			}
		}
		SQLiteDatabase db;
		
		db = DatabaseHelper.getInstance(context).getWritableDatabase();

		if (newBooks.size() > 0) {
			insertBooks(newBooks, db);
		}
		if (newDownloads.size() > 0) {
			insertDownloads(newDownloads, db);
		}
		// The same list drives both tables, so the download row titled with the old stored name is
		// renamed and flagged together with its book row.
		if (bookUpdates.size() > 0) {
			updateBooks(bookUpdates, db);
			updateDownloads(bookUpdates, db);

		}
		// Runs after the inserts and updates. The type-name map passed in starts empty and is
		// filled by the call.
		collectStaleBooks(indexedBooks, deleteBooks, new HashMap<Integer, String>());
		if (deleteBooks.size() > 0) {
			deleteBooks(deleteBooks, db);
		}
		// bookNames is filled inside collectStaleDownloads, which reads book names after
		// deleteBooks has run.
		HashMap<String, String> bookNames = new HashMap<String, String>();
		ArrayList<ContentValues> deleteDownload = new ArrayList<ContentValues>();
		collectStaleDownloads(bookNames, deleteDownload);
		if (deleteDownload.size() > 0) {
			deleteDownloads(db, deleteDownload);
		}
		// The typeID and modID fixes run after updateBooks has set each updated row's name to its
		// record path. This lets WHERE name=path find rows whose stored name had another
		// directory.
		if (updateTypeID.size() > 0) {
			updateBookTypes(updateTypeID, db);
		}
		if (updateModID.size() > 0) {
			// Follows the same batch pattern as updateBookTypes. The value written is always
			// moduleId, since only matching records reach updateModID.
			String sql = "update book set modID=? where name=?";
			SQLiteStatement statement = db.compileStatement(sql);
			db.beginTransaction();
			ContentValues[] args = new ContentValues[updateModID.size()];
			ContentValues[] values = updateModID.toArray(args);
			for (ContentValues value : values) {
				statement.bindLong(1, Integer.valueOf(value.getAsInteger("modID")));
				statement.bindString(2, value.getAsString("name"));
				statement.executeUpdateDelete();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			statement.close();
		}
		db.close();
	}

	/**
	 * Binds the ten columns of each queued book in order and inserts them all in one transaction,
	 * reusing one compiled statement.
	 */
	private void insertBooks(ArrayList<ContentValues> insertBooks, SQLiteDatabase db) {
		String sql = "insert into book (name,class,type,subtype,time,size,isdownload,openmethod,typeID,modID) values(?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		ContentValues[] args = new ContentValues[insertBooks.size()];
		ContentValues[] values = insertBooks.toArray(args);
		for (ContentValues value : values) {
			statement.bindString(1, value.getAsString("name"));
			statement.bindLong(2, value.getAsInteger("class"));
			statement.bindString(3, value.getAsString("type"));
			statement.bindString(4, value.getAsString("subtype"));
			statement.bindString(5, value.getAsString("time"));
			statement.bindLong(6, value.getAsInteger("size"));
			statement.bindLong(7, value.getAsInteger("isdownload"));
			statement.bindLong(8, value.getAsInteger("openmethod"));
			statement.bindLong(9, value.getAsInteger("typeID"));
			statement.bindLong(10, value.getAsInteger("modID"));
			statement.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}

	/**
	 * Copies the list into an array, then inserts title, url and size for each entry in one
	 * transaction.
	 */
	private void insertDownloads(ArrayList<ContentValues> insertDownloads, SQLiteDatabase db) {
		ContentValues[] value = new ContentValues[insertDownloads.size()];
		int i = 0;
		for (ContentValues values : insertDownloads) {
			value[i] = values;
			i++;
		}
		String sql = "insert into download (title,url,size) values(?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);

		db.beginTransaction();
		for (ContentValues values : value) {
			statement.bindString(1, values.getAsString("title"));
			statement.bindString(2, values.getAsString("url"));
			statement.bindLong(3, values.getAsInteger("size"));
			statement.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}

	/**
	 * Matches each row by its old stored name (subName) and overwrites time, size, isupdata, type,
	 * subtype and the name itself with the record's values.
	 */
	private void updateBooks(ArrayList<ContentValues> bookUpdates, SQLiteDatabase db) {
		String sql = "update book set time=?,size=?,isupdata=?,type=?,subtype=?,name=? where name=?";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		ContentValues[] args = new ContentValues[bookUpdates.size()];
		ContentValues[] values = bookUpdates.toArray(args);
		for (ContentValues value : values) {
			statement.bindString(1, value.getAsString("time"));
			statement.bindLong(2, value.getAsInteger("size"));
			// isupdata is bound as its text form, "0" or "1".
			statement.bindString(3, value.getAsString("isupdata"));
			statement.bindString(4, value.getAsString("type"));
			statement.bindString(5, value.getAsString("subtype"));
			statement.bindString(6, value.getAsString("name"));
			statement.bindString(7, value.getAsString("subName"));
			statement.executeUpdateDelete();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}

	/**
	 * Applies the same change to download rows whose title equals the old stored book name,
	 * setting both title and url to the new path.
	 */
	private void updateDownloads(ArrayList<ContentValues> bookUpdates, SQLiteDatabase db) {
		String sql = "update download set isupdata=?,size=?,title=?,url=? where title=?";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		ContentValues[] args = new ContentValues[bookUpdates.size()];
		ContentValues[] values = bookUpdates.toArray(args);
		for (ContentValues value : values) {
			statement.bindLong(1, value.getAsLong("isupdata"));
			statement.bindLong(2, value.getAsInteger("size"));
			statement.bindString(3, value.getAsString("name"));
			statement.bindString(4, value.getAsString("name"));
			statement.bindString(5, value.getAsString("subName"));
			statement.executeUpdateDelete();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}

	/**
	 * Deletes by the name and class pair, so rows with the same name but another class stay.
	 */
	private void deleteBooks(ArrayList<ContentValues> delete_books, SQLiteDatabase db) {
		String sql = "Delete from book where  name=? and class=?";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		ContentValues[] args = new ContentValues[delete_books.size()];
		ContentValues[] values = delete_books.toArray(args);
		for (ContentValues value : values) {
			statement.bindString(1, value.getAsString("name"));
			statement.bindLong(2, value.getAsInteger("class"));
			statement.executeUpdateDelete();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}

	/**
	 * Fills deleteBooks with every book row whose name + "_" + type name has no key in
	 * indexedBooks. The type name is looked up by class id in the type table. A class id with no
	 * type row gives the suffix "_null".
	 */
	private void collectStaleBooks(HashMap<String, Integer> indexedBooks, ArrayList<ContentValues> deleteBooks,
			HashMap<Integer, String> typeNames) {
		Cursor subCursor = context.getContentResolver().query(StudyProvider.TYPE_URI, new String[] { "type", "name" }, null,
				null, null);
		String name;
		String subType;
		int id;
		// The type column is read as the numeric class id and name as its text. A later row with
		// the same id overwrites the earlier one.
		while (subCursor.moveToNext()) {
			id = subCursor.getInt(0);
			name = subCursor.getString(1);
			typeNames.put(id, name);
		}
		subCursor.close();

		Cursor cursor = context.getContentResolver().query(StudyProvider.BOOK_URI,
				new String[] { "name", "class", "path" }, "name!=\"\" group by name,class", null, null);
		while (cursor.moveToNext()) {
			name = cursor.getString(0);

			id = cursor.getInt(1);
			subType = typeNames.get(id);
			if (!indexedBooks.containsKey(name + "_" + subType)) {
				String path = cursor.getString(2);
				ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("class", id);
				values.put("path", path);
				deleteBooks.add(values);
			}
		}
		cursor.close();
	}

	/**
	 * Queues every distinct download title that equals no book name. bookNames is filled here from
	 * the book table before the download titles are read.
	 */
	private void collectStaleDownloads(HashMap<String, String> bookNames, ArrayList<ContentValues> deleteDownloads) {
		Cursor cursor = context.getContentResolver().query(StudyProvider.BOOK_URI, new String[] { "name" },
				"name!=\"\" group by name", null, null);
		String path;
		while (cursor.moveToNext()) {
			path = cursor.getString(0);
			bookNames.put(path, "");
		}
		cursor.close();
		cursor = context.getContentResolver().query(StudyProvider.DOWNLOAD_URI, new String[] { "title" },
				"title!=\"\" group by title", null, null);
		while (cursor.moveToNext()) {
			path = cursor.getString(0);
			if (!bookNames.containsKey(path)) {
				ContentValues values = new ContentValues();
				values.put("title", path);
				deleteDownloads.add(values);
			}
		}
		cursor.close();
	}

	private void deleteDownloads(SQLiteDatabase db, ArrayList<ContentValues> deleteDownloads) {
		String sql = "Delete from download where  title=?";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		ContentValues[] args = new ContentValues[deleteDownloads.size()];
		ContentValues[] values = deleteDownloads.toArray(args);
		for (ContentValues value : values) {
			statement.bindString(1, value.getAsString("title"));
			statement.executeUpdateDelete();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}

	/**
	 * Writes each queued typeID to the book rows whose name equals the record's full path, in one
	 * transaction.
	 */
	private void updateBookTypes(ArrayList<ContentValues> updateTypeID, SQLiteDatabase db) {
		String sql = "update book set typeID=? where name=?";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		ContentValues[] args = new ContentValues[updateTypeID.size()];
		ContentValues[] values = updateTypeID.toArray(args);
		for (ContentValues value : values) {
			statement.bindLong(1, value.getAsInteger("typeID"));
			statement.bindString(2, value.getAsString("name"));
			statement.executeUpdateDelete();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		statement.close();
	}
}
