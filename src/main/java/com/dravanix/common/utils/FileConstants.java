package com.dravanix.common.utils;

public class FileConstants {
	/**
	 * The book index: records split on '@', fields on '|'.
	 */
	public static final String INDEX_FILE = "bookindex.txt";
}
