/*
 * When run, gets the BackgroundMusic instance for the activity's context and plays the main
 * background track, passing true as playTrack's second argument.
 */
package com.dravanix.xuehanzi.app.coverflow;

import com.dravanix.xuehanzi.BackgroundMusic;
import com.dravanix.xuehanzi.R;

class BackgroundMusicRunnable implements Runnable {
    final CoverFlowActivity activity;

    BackgroundMusicRunnable(CoverFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final BackgroundMusic backgroundMusic = BackgroundMusic.getInstance(activity.context);
        backgroundMusic.playTrack(R.raw.mainbg, true);
    }
}
