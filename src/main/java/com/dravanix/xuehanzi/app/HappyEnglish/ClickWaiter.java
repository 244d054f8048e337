/*
 * Checks every 10 ms until vClick's integer tag is below 2, then calls initResources once and
 * stops.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import com.dravanix.xuehanzi.R;

class ClickWaiter implements Runnable
{
	final TheGJYB activity;

	ClickWaiter(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void run()
	{
		if (2 > (int)activity.findViewById(R.id.vClick).getTag())
		{
			activity.initResources();
		}
		else
		{
			activity.handler.postDelayed(this, 10);
		}
	}
}
