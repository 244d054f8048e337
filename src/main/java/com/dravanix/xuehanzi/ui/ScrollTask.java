/*
 * Ticker step for ViewScroller. While the first view's window is visible, it shifts every view 1
 * pixel left each 30 ms and wraps a view to the screen's right edge once it has left on the left.
 * Otherwise it rechecks every 700 ms.
 */
package com.dravanix.xuehanzi.ui;

import android.view.View;

import com.dravanix.common.utils.DisplayScaler;

class ScrollTask implements Runnable {
	final ViewScroller scroller;
	ScrollTask(ViewScroller scroller) {
		this.scroller=scroller;
	}
	@Override
	public void run() {
		int count = scroller.views.size();
		int wait = 700;
		if (count > 0) {
			View firstView = scroller.views.get(0);
			if (firstView.getWindowVisibility() == View.VISIBLE) {
				for (int i = 0; i < count; ++i) {
					View view = scroller.views.get(i);
					// wrap to the right edge once fully scrolled out on the left
					if (view.getRight() + view.getTranslationX() < 0) {
						// Example: a view with left 0 gets translationX equal to screenWidth,
						// placing it just past the right edge.
						view.setTranslationX(DisplayScaler.screenWidth
								- view.getLeft());
					} else {
						view.setTranslationX(view.getTranslationX() - 1);
					}
				}
				wait = 30;
			}
			if (scroller.running) {
				// Removing the task first keeps only one copy pending on the queue.
				scroller.views.get(0).removeCallbacks(this);
				scroller.views.get(0).postDelayed(this, wait);
			}
		}
	}
}
