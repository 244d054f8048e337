package com.dravanix.xuehanzi;

import android.media.SoundPool;

/**
 * Plays each sample once it loads; any non-zero status unloads it instead. The loop count is
 * loadedIds[0] for the sample matching streamIds[0], else loadedIds[1].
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
    	   int audioType = activity.loadedIds[1];
    	   if (sampleId == activity.streamIds[0]) {
    		   audioType = activity.loadedIds[0];
    	   }
    	   float rate = 1f;
		   soundPool.play(sampleId, 1, 1, priority, audioType, rate);
       } else {
		   soundPool.unload(sampleId);
	   }	
	}
}
