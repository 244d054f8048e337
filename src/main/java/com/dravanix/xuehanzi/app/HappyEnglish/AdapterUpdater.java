/*
 * Runs after a word is picked. It reposts itself on the page widget until the current page's
 * PageData exists, then reattaches the adapter at that page, hides the word list and shows the
 * page.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

import com.dravanix.xuehanzi.R;

class AdapterUpdater implements Runnable
{
	final ItemClickListener owner;

	AdapterUpdater(final ItemClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		PageData pd = (PageData)owner.activity.pageDataList.get(owner.activity.currentPage);
		if (null == pd)
		{
			owner.activity.pageWidget.post(this);
		}
		else
		{
			owner.activity.pageWidget.setAdapter(owner.activity.pageFlipAdapter, owner.activity.currentPage);
			owner.activity.findViewById(R.id.rlSelectWord).setVisibility(View.INVISIBLE);

			owner.activity.showCurrentPage();
		}
	}
}
