package com.dravanix.xuehanzi;

import android.media.SoundPool;

/**
 * Plays each sample once it loads; any non-zero status unloads it instead. The loop count is
 * loopCounts[0] for the sample matching sampleIds[0], else loopCounts[1].
 */
class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener{
	final BaseActivity activity;
	SoundLoadCompleteListener(BaseActivity baseactivity){
		activity = baseactivity;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
       if (status == 0) {
    	   int priority = 1;
    	   int loop = activity.loopCounts[1];
    	   if (sampleId == activity.sampleIds[0]) {
    		   loop = activity.loopCounts[0];
    	   }
    	   float rate = 1f;
		   soundPool.play(sampleId, 1, 1, priority, loop, rate);
       } else {
		   soundPool.unload(sampleId);
	   }	
	}
}
