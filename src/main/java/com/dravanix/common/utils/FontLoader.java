/*
 * Loads typefaces from the app's font assets by name and caches them, so each font file is read
 * once per process and the same object is shared afterwards.
 */
package com.dravanix.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontLoader {
	private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * Loads the asset fonts/<name>.ttf once; later calls share the same typeface.
	 */
	public static Typeface getTypeface(Context context, String name) {
		Typeface typeface = typefaces.get(name);
		if (typeface == null) {
			// For example, the name "kai" reads the asset fonts/kai.ttf.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
			typefaces.put(name, typeface);
		}
		return typeface;
	}
}
