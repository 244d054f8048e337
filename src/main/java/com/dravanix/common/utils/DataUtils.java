package com.dravanix.common.utils;

public class DataUtils {
	/**
	 * The image pack with the shelf's book covers, one image a book under the book's key, is
	 * read from dataPath + imagePackName; without it the shelf shows its built-in covers.
	 */
	public static final String dataPath = PathUtils.dataDir;
	public static final String imagePackName = "bookcovers.zpf";

	/**
	 * The file name a stored book name stands for: its last path segment, URL-decoded, e.g.
	 * "shizi/a%20b.zpf" gives "a b.zpf".
	 */
	public static String decodeFileName(String name) {
		return PathUtils.convertFileName(name.substring(name.lastIndexOf('/') + 1));
	}
}
