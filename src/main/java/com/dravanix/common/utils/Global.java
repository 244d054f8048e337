package com.dravanix.common.utils;

public class Global {
	/**
	 * Where downloads are saved: the resource folder.
	 */
	public static String storagePath = PathUtils.resourceDir;
}
