package com.dravanix.common.utils;

import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PathUtils {
	private static final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/dravanix/xuehanzi/";
	public static final String dataDir = rootDir + "data/";
	/**
	 * Downloaded book packs are kept here.
	 */
	public static final String resourceDir = rootDir + "resource/";
	/**
	 * A bare name: the app-private copy is written with openFileOutput, and the shipped asset of
	 * the same name is read until one exists.
	 */
	public static final String configFile = "config.xml";

	/**
	 * Turns a URL-encoded file name back into the name it stands for; a plain name comes back as
	 * it is.
	 */
	public static String convertFileName(String fileName) {
		try {
			return URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return fileName;
		}
	}
}
