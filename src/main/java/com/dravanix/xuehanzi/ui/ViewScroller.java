/*
 * Keeps a list of views for ScrollTask to slide leftwards. Each added view starts offset right by
 * the given width, and the task is posted to and removed from the first view's queue.
 */
package com.dravanix.xuehanzi.ui;

import android.view.View;

import java.util.ArrayList;

public class ViewScroller {
	ArrayList<View> views = new ArrayList<View>();
	public boolean running = false;

	public ViewScroller(View topOnStart, int width) {
		addView(topOnStart, width);
	}

	public ViewScroller addView(View newView, int width) {
		newView.setTranslationX(width);
		newView.setVisibility(View.VISIBLE);
		views.add(newView);
		return this;
	}

	public void start() {
		if (views.size() > 0) {
			// ScrollTask reads running to decide whether to repost itself, so stop() also ends the
			// loop on its next run.
			running = true;
			views.get(0).post(scrollTask);
		}
	}

	public void stop() {
		running = false;
		if (views.size() > 0) {
			views.get(0).removeCallbacks(scrollTask);
		}
	}

	public ViewScroller clear() {
		stop();
		views.clear();
		return this;
	}

	private Runnable scrollTask = new ScrollTask(this);
}
