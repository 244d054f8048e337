package com.dravanix.common.utils;

public class VersionUtils {
	/**
	 * Joins the digits of a version into one number, e.g. "1.0.3" gives 103; a version without
	 * digits gives 0.
	 */
	public static int parseVersion(String version) {
		String digits = version.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
