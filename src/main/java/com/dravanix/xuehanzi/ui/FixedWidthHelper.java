package com.dravanix.xuehanzi.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.dravanix.common.utils.FontLoader;

/**
 * Holds the fixed-width typeface loaded from the font asset of the given name.
 */
public class FixedWidthHelper {
	public Typeface typeface;

	public FixedWidthHelper(Context context, String fontName) {
		typeface = FontLoader.getTypeface(context, fontName);
	}
}
