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
		// Reposts itself until the entry at currentPage is non-null. The page view is re-enabled
		// only after showCurrentPage.
		PageData pd = (PageData)owner.activity.pageDataList.get(owner.activity.currentPage);
		if (null == pd)
		{
			owner.activity.pageWidget.post(this);
		}
		else
		{
			owner.activity.showCurrentPage();
			owner.activity.pageWidget.setEnabled(true);
		}
	}
}
