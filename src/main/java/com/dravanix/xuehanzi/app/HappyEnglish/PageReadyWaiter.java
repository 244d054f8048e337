package com.dravanix.xuehanzi.app.HappyEnglish;

class PageReadyWaiter implements Runnable
{
	final ActivityListener owner;

	PageReadyWaiter(final ActivityListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// Reposts itself until the entry at pageIndex is non-null. The page view is re-enabled
		// only after onPageReady.
		PageData pd = (PageData)owner.activity.pageList.get(owner.activity.pageIndex);
		if (null == pd)
		{
			owner.activity.rootView.post(this);
		}
		else
		{
			owner.activity.onPageReady();
			owner.activity.pageView.setEnabled(true);
		}
	}
}
