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
		// Reposts until the selected page's data exists, then resets the adapter at that index and
		// hides the selector.
		PageData pd = (PageData)owner.activity.pageList.get(owner.activity.pageIndex);
		if (null == pd)
		{
			owner.activity.pageView.post(this);
		}
		else
		{
			owner.activity.pageView.setAdapter(owner.activity.pageAdapter, owner.activity.pageIndex);
			owner.activity.findViewById(R.id.rlSelectWord).setVisibility(View.INVISIBLE);

			owner.activity.onPageReady();
		}
	}
}
