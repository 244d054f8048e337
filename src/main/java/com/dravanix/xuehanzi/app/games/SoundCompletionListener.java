/*
 * When the media player finishes a clip, clears its completion listener so it runs once per
 * install; at a score of 100 or more it calls finishRound(100), otherwise it returns the correct
 * cell to its place, loads new words and replays voiceData.
 */
package com.dravanix.xuehanzi.app.games;

import android.media.MediaPlayer;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final TszGame game;

    SoundCompletionListener(TszGame game) {
        this.game = game;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.game.mediaPlayer.setOnCompletionListener(null);
        if (this.game.score >= 100) {
            this.game.finishRound(100);
            return;
        }
        this.game.cells[this.game.correctCell].setTranslationY(0.0f);
        this.game.fillWords();
        this.game.playMusicBytes(this.game.voiceData);
    }
}
