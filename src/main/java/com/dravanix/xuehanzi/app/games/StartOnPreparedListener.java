/*
 * Starts playback as soon as the MediaPlayer finishes preparing.
 */
package com.dravanix.xuehanzi.app.games;

import android.media.MediaPlayer;

class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    final TszGame game;
    StartOnPreparedListener(TszGame game){this.game = game;}
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
