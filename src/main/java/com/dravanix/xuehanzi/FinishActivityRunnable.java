/*
 * Finishes the activity it was built with each time it runs.
 */
package com.dravanix.xuehanzi;

class FinishActivityRunnable implements Runnable{
	final BaseActivity activity;
	
	FinishActivityRunnable(BaseActivity baseactivity){
		activity = baseactivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
