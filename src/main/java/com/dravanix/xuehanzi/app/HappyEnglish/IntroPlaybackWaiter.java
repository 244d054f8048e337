package com.dravanix.xuehanzi.app.HappyEnglish;

import com.dravanix.xuehanzi.R;

class IntroPlaybackWaiter implements Runnable
{
	final TheGJYB activity;

	IntroPlaybackWaiter(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void run()
	{
		if (!activity.isFinishing())
		{
			// With no player, it clicks at once. In step 2 it waits in 100 ms steps until
			// playback stops. In any other step with a player it does nothing.
			if (null == activity.mediaPlayer)
			{
				activity.findViewById(R.id.vdhzz).performClick();
			}
			else if(2 == activity.currentStep)
			{
				if (activity.mediaPlayer.isPlaying())
				{
					activity.pageWidget.postDelayed(this, 100);
				}
				else
				{
					activity.findViewById(R.id.vdhzz).performClick();
				}
			}
		}
	}
}
