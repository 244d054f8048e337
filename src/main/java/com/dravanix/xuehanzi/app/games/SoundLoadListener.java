/*
 * When a clip finishes loading, finds its slot by matching sample ids among the loaded clips. If
 * the status is 0, it plays the clip at full volume with the loop count stored for that slot
 * (SoundPool treats -1 as looping forever).
 */
package com.dravanix.xuehanzi.app.games;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final GameSoundPool soundPool;
    SoundLoadListener(GameSoundPool soundPool) {this.soundPool = soundPool;}
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        int index = 0;
        for (;index < this.soundPool.loadedCount; ++index)
            if (this.soundPool.soundIds[index] == sampleId)
                break;
        if (status == 0)
            soundPool.play(sampleId, 1, 1, 1, this.soundPool.soundLoops[index], 1);
    }
}
