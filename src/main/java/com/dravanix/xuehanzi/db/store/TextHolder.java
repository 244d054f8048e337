/*
 * Mutable text holder whose text starts as an empty string rather than null.
 */
package com.dravanix.xuehanzi.db.store;

public class TextHolder {
	private String text="";
	private int count=0;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
