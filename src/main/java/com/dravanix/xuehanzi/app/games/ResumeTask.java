/*
 * Reloads the game's words with fillWords, then replays the stored voiceData clip through
 * playMusicBytes.
 */
package com.dravanix.xuehanzi.app.games;

class ResumeTask implements Runnable {
    final TszGame game;

    ResumeTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        this.game.fillWords();
        this.game.playMusicBytes(this.game.voiceData);
    }
}
