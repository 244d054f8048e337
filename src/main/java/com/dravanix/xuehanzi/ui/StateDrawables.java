/*
 * Builds a two-image state background. The pressed drawable shows when an enabled view is pressed,
 * focused or selected, and the normal drawable shows otherwise. The Bitmap overload wraps both
 * bitmaps in BitmapDrawables and delegates to the Drawable overload.
 */
package com.dravanix.xuehanzi.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawables {
	public static StateListDrawable createStateDrawable(Context context,
			Bitmap normalBitmap, Bitmap pressedBitmap) {
		return createStateDrawable(context, new BitmapDrawable(
				context.getResources(), normalBitmap), new BitmapDrawable(
				context.getResources(), pressedBitmap));
	}

	public static StateListDrawable createStateDrawable(Context context,
			Drawable normalDrawable, Drawable pressedDrawable) {
		StateListDrawable myDrawable = new StateListDrawable();
		// StateListDrawable picks the first matching entry, so the pressed states must precede the
		// plain enabled entry, and the empty state set last catches every remaining state.
		myDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, pressedDrawable);
		myDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, pressedDrawable);
		myDrawable.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_selected }, pressedDrawable);
		myDrawable.addState(new int[] { android.R.attr.state_enabled },
				normalDrawable);
		myDrawable.addState(new int[] { android.R.attr.state_window_focused },
				normalDrawable);
		myDrawable.addState(new int[] {}, normalDrawable);
		return myDrawable;
	}
}
