/*
 * Holds one shared constant: the charset name UTF-8, as a string.
 */
package com.dravanix.common.utils;

public class DataConstants {
	public static final String INDEX_CODING = "UTF-8";
}
