/*
 * Runnable that, for an active clickTarget, calls TheGJYB.free on it when its background is not
 * the current page's decorBackground (compared by reference). It then restores lastDrawable as the
 * background if one is pending.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

class ResetBackgroundTask implements Runnable
{
	final TheGJYB activity;

	ResetBackgroundTask(TheGJYB activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Acts only when clickTarget is enabled and visible.
		if (this.activity.clickTarget.isEnabled() && this.activity.clickTarget.getVisibility() == View.VISIBLE)
		{
			if (((PageData) this.activity.pageDataList.get(this.activity.currentPage)).decorBackground != this.activity.clickTarget.getBackground())
			{
				TheGJYB.free(this.activity.clickTarget);
			}
			if (this.activity.lastDrawable != null)
			{
				this.activity.clickTarget.setBackground(this.activity.lastDrawable);
			}
		}
		 // Cleared in every case, so a pending drawable is applied at most once.
		 this.activity.lastDrawable = null;
	}
	
	
}
