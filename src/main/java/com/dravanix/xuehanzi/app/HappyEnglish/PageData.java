/*
 * Plain holder for one loaded page, read by PageFlipAdapter.bindItem; every field starts null or
 * 0.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.drawable.Drawable;

public class PageData
{
	public Drawable background = null;
	public String[] words = null;
	public int prefixLength = 0;
	public byte[] gifData = null;
	public Drawable overlayBackground = null;
	public Drawable decorBackground = null;
}
