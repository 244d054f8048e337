package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;

class ActivityListener implements PageFlipListener
{
	final TheGJYB activity;

	ActivityListener(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void onPageMove(int direction, int tPage)
	{
		// Both handlers act only in state 0.
		if(0 == activity.currentState)
		{
			if (0 <= tPage)
			{
				// Stays disabled until PageReadyWaiter finds data for the new page.
				activity.pageView.setEnabled(false);
				activity.pageIndex = tPage;
				activity.uiHandler.removeCallbacks(activity.clickWaiter);

				activity.busy = false;

				if (null != activity.mediaPlayer)
				{
					// Detached so that the old page's audio finishing cannot act on the new page.
					activity.mediaPlayer.setOnCompletionListener(null);
				}
				if (null != activity.scoreText)
				{
					activity.scoreText.setTextColor(Color.BLACK);
				}
				// Drops every pending handler task, including any queued click confirmation.
				activity.uiHandler.removeCallbacksAndMessages(null);
				activity.rootView.post(new PageReadyWaiter(this));
			} else {
				activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageTurn(boolean isSuccess, int tpage)
	{
		if(0 == activity.currentState)
		{
			if (null != activity.mediaPlayer)
			{
				activity.mediaPlayer.setOnCompletionListener(null);
			}
			activity.findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageTouch(MotionEvent event)
	{
		// A null event plays the page-turn sound.
		if (null == event)
		{
			byte[] bf = NativeMethodUtils.MiaoHongGetVoiceData(activity.nativeData, "翻页", "");
			activity.playMusicBytes(bf);
		}
	}
}
