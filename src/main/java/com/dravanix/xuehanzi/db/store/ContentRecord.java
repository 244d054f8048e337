/*
 * Public-field record of a titled text with dynasty, content and image bytes; index starts at -1
 * instead of Java's default 0.
 */
package com.dravanix.xuehanzi.db.store;

public class ContentRecord {
	public int index=-1;
	public String title;
	public String dynasty;
	public String content;
	public byte[] imageData;
}
