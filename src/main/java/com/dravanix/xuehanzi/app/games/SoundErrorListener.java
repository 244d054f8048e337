/*
 * On a media player error, resets the game's bgmPlayer, whichever player reported it, and returns
 * false, so Android then calls the completion listener.
 */
package com.dravanix.xuehanzi.app.games;

import android.media.MediaPlayer;

class SoundErrorListener implements MediaPlayer.OnErrorListener {
    final TszGame game;

    SoundErrorListener(TszGame game) {
        this.game = game;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.game.bgmPlayer.reset();
        return false;
    }
}
