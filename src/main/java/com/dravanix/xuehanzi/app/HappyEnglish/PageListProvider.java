/*
 * Hands out the activity's pageDataList itself, ignoring position, as the adapter's page source.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import java.util.ArrayList;

class PageListProvider implements PageSource
{
	final TheGJYB activity;

	PageListProvider(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public ArrayList getPageItems(int position)
	{
		return activity.pageDataList;
	}
}
