/*
 * Disables view 4002, then runs its click listener through callOnClick, which ignores the enabled
 * state.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

class StepClickRunnable implements Runnable
{
	final HandwritingJudge owner;

	StepClickRunnable(final HandwritingJudge owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.findViewById(4002).setEnabled(false);
		owner.activity.findViewById(4002).callOnClick();
	}
}
