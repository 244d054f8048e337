/*
 * Drops everything up to and including the first separator; with / as separator, a/b/c becomes
 * b/c, and a path without one is returned unchanged.
 */
package com.dravanix.xuehanzi.ui;

import java.io.File;

public class PathUtils {
	public static String stripFirstSegment(String path) {
		if (path.contains(File.separator)) {
			return path.substring(path.indexOf(File.separator) + 1, path.length());
		} else {
			return path;
		}
	}
}
