/*
 * Runs after the last accepted stroke. In step 4 it plays the voice clip for its fixed key; in
 * other steps it fades view 4000 from 0.1 back to full opacity over 500 ms.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.animation.ObjectAnimator;

import com.dravanix.common.utils.NativeMethodUtils;

class ScoreRunnable implements Runnable
{
	final HandwritingJudge owner;

	ScoreRunnable(final HandwritingJudge owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (4 == owner.activity.currentStep)
		{
			owner.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(owner.activity.fileHandle, "书写演练-书写评价", ""));
		}
		else
		{
			ObjectAnimator animator = ObjectAnimator.ofFloat(owner.activity.findViewById(4000), "alpha", 0.1F, 1);
			animator.setDuration(500);
			animator.start();
		}
	}
}
