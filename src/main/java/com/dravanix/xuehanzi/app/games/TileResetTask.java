/*
 * Posted one second after all six tiles are placed in rounds below three: plays soundIds[2], the
 * sound used for a correct drop, then loads fresh words.
 */
package com.dravanix.xuehanzi.app.games;

class TileResetTask implements Runnable {
    final TileTouchListener listener;

    TileResetTask(TileTouchListener tileTouchListener) {
        this.listener = tileTouchListener;
    }

    @Override
    public void run() {
        this.listener.game.soundPlayer.play(this.listener.game.soundPlayer.soundIds[2], 1.0f, 1.0f, 1, 0, 1.0f);
        this.listener.game.fillWords();
    }
}
