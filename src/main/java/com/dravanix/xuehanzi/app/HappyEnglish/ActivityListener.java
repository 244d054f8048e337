/*
 * Handles page-flip events for the TheGJYB activity. Moving to a page index stops the running word
 * voice, the player's completion callback and the red word highlight, empties the activity
 * handler's queue, disables the page widget and posts a PageReadyWaiter; a negative index only
 * shows the next-step button. A finished turn hides that button. A touch callback with a null
 * event plays a voice clip, whatever the step.
 */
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
		// Both handlers act only in step 0.
		if(0 == activity.currentStep)
		{
			if (0 <= tPage)
			{
				// The widget stays disabled until PageReadyWaiter finds loaded data for this page.
				activity.pageWidget.setEnabled(false);
				activity.currentPage = tPage;
				activity.handler.removeCallbacks(activity.wordVoiceTask);

				activity.drawing = false;

				if (null != activity.mediaPlayer)
				{
					activity.mediaPlayer.setOnCompletionListener(null);
				}
				if (null != activity.selectedTextView)
				{
					activity.selectedTextView.setTextColor(Color.BLACK);
				}
				activity.handler.removeCallbacksAndMessages(null);
				activity.pageWidget.post(new PageReadyWaiter(this));
			} else {
				activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageTurn(boolean isSuccess, int tpage)
	{
		if(0 == activity.currentStep)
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
		if (null == event)
		{
			activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(activity.fileHandle, "翻页", ""));
		}
	}
}
