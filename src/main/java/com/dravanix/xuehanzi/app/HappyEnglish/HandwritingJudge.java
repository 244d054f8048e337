/*
 * Judges a finished stroke on the writing view with id 8888. While the activity is still drawing
 * it returns 0. Outside step 4 the stroke is accepted at once. In step 4 the written points are
 * scored natively and the voice clip for that score plays; a score of 1 or more is accepted, and a
 * lower one returns -1 with the view left enabled. An accepted stroke returns 1, disables the view
 * and clicks view 4002 after 200 ms. After the last stroke it also fades view 4000 and runs
 * ScoreRunnable at 1200 ms.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.animation.ObjectAnimator;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.ui.myControl.HandwritingCallback;
import com.dravanix.xuehanzi.ui.myControl.TztMiaoHong;

class HandwritingJudge implements HandwritingCallback
{
	final TheGJYB activity;

	HandwritingJudge(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public int onWriteFinished()
	{
		int status = -1;

		if (!activity.drawing)
		{
			final TztMiaoHong view = ((TztMiaoHong) activity.findViewById(8888));
			// Step 4 with an empty stroke list takes the else branch, so it is accepted without
			// scoring.
			if (4 == activity.currentStep
				&& 0 != view.strokes.size())
			{
				int score = -1;
				if (null != view.points)
				{
					score = NativeMethodUtils.MiaoHongBiHuaVerifyXY(activity.fileHandle,
							0, 0, view.getWidth(), view.getHeight(),
							view.points, view.points.length);
				}
				String voiceKey = "书写演练-书写不好";
				if (1 == score)
				{
					voiceKey = "书写演练-书写一般";
				}
				else if (2 == score)
				{
					voiceKey = "书写演练-书写很好";
				}
				activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(activity.fileHandle, voiceKey, ""));
				if (1 <= score)
				{
					view.setEnabled(false);
					activity.findViewById(4002).postDelayed(new StepClickRunnable(this), 200);
					if (activity.strokeIndex + 1 >= activity.strokeCount)
					{
						ObjectAnimator animator = ObjectAnimator.ofFloat(activity.findViewById(4000), "alpha", 1, 0.1F);
						animator.setDuration(700);
						animator.start();
						activity.findViewById(4002).postDelayed(new ScoreRunnable(this), 1200);
					}
					status = 1;
				}
				else
				{
					status = -1;
				}
			}
			else
			{
				view.setEnabled(false);
				activity.findViewById(4002).postDelayed(new StepClickRunnable(this), 200);
				if (activity.strokeIndex + 1 >= activity.strokeCount)
				{
					ObjectAnimator animator = ObjectAnimator.ofFloat(activity.findViewById(4000), "alpha", 1, 0.1F);
					animator.setDuration(700);
					animator.start();
					activity.findViewById(4002).postDelayed(new ScoreRunnable(this), 1200);
				}
				status = 1;
			}
		}
		else
		{
			status = 0;
		}

		return status;
	}
}
