package com.dravanix.xuehanzi.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A view that may drive other views without being attached to a window itself: its posts run on
 * a main-thread handler instead of the window's queue, which a detached view does not have.
 */
public class BaseView extends View {
	private Handler handler = new Handler(Looper.getMainLooper());

	public BaseView(Context context) {
		super(context);
	}

	@Override
	public boolean post(Runnable action) {
		return handler.post(action);
	}

	@Override
	public boolean postDelayed(Runnable action, long delayMillis) {
		return handler.postDelayed(action, delayMillis);
	}

	@Override
	public boolean removeCallbacks(Runnable action) {
		handler.removeCallbacks(action);
		return true;
	}
}
