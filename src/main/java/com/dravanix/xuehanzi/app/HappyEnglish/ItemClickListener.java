/*
 * Handles taps in the word list. A view id minus 20000 gives the page: id 20003 selects page 3.
 * That page gets a click sound, adapter selection and red text before AdapterUpdater shows it. A
 * view with no id (-1) only hides the list.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.xuehanzi.R;

class ItemClickListener implements View.OnClickListener
{
	final TheGJYB activity;

	ItemClickListener(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void onClick(View view)
	{
		if(-1 != view.getId())
		{
			activity.loadSound(R.raw.clickselect, 0);
			activity.currentPage = view.getId() - 20000;
			activity.pageAdapter.selectIndex(activity.currentPage);
			((TextView)((RelativeLayout)view).getChildAt(0)).setTextColor(Color.RED);
			activity.pageWidget.post(new AdapterUpdater(this));
		}
		else
		{
			activity.findViewById(R.id.rlSelectWord).setVisibility(View.INVISIBLE);
		}
	}
}
