/*
 * Reposts itself on the page widget until the current page's entry is non-null, then attaches the
 * adapter at that page and shows the next-step button.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

import com.dravanix.xuehanzi.R;

class AdapterRefresher implements Runnable
{
	final TheGJYB activity;

	AdapterRefresher(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void run()
	{
		if (null == activity.pageDataList.get(activity.currentPage))
		{
			activity.pageWidget.post(this);
		}
		else
		{
			activity.pageWidget.setAdapter(activity.pageFlipAdapter, activity.currentPage);
			activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
		}
	}
}
