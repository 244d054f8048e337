package com.dravanix.xuehanzi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewInflater {
	/**
	 * Inflates the layout with no parent, as the content of a popup window.
	 */
	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
