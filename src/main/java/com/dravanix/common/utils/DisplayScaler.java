package com.dravanix.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Maps the 1280x800 design canvas onto the screen. scaleX and scaleY stretch each axis on its own;
 * getScale, and the static scale and density, give the uniform factor, the smaller of the two, so
 * sizes keep their proportions.
 */
public class DisplayScaler {
	public static int screenWidth = 1280;
	public static int screenHeight = 800;
	public static float scale = 1.0f;
	public static float density = 1.0f;
	private static DisplayScaler instance = null;
	private float xScale;
	private float yScale;

	public static DisplayScaler getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayScaler(context);
		}
		return instance;
	}

	private DisplayScaler(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The app runs in landscape, so the longer side is the width.
		screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		xScale = screenWidth / 1280f;
		yScale = screenHeight / 800f;
		scale = Math.min(xScale, yScale);
		density = scale;
	}

	public float getScale() {
		return scale;
	}

	public float scaleX(int x) {
		return x * xScale;
	}

	public float scaleY(int y) {
		return y * yScale;
	}

	/**
	 * The room a design length gains on a screen taller than the design's proportions, where the
	 * height scales more than the uniform factor; 0 on a screen of the design's shape or wider.
	 */
	public float scale(int value) {
		return value * (yScale - scale);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * The position follows each axis and the size the uniform scale; right and bottom hold the
	 * width and height, not the far edges.
	 */
	public static Rect computeRect(View view, int x, int y, int width, int height) {
		DisplayScaler scaler = getInstance(view.getContext());
		return new Rect((int) scaler.scaleX(x), (int) scaler.scaleY(y), (int) (width * scale),
				(int) (height * scale));
	}
}
