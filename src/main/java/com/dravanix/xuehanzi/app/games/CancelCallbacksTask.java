/*
 * Removes all pending callbacks and messages from the handler of each of the game's first eleven
 * cells.
 */
package com.dravanix.xuehanzi.app.games;

class CancelCallbacksTask implements Runnable {
    final TszGame game;

    CancelCallbacksTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        for (int i = 0; i < 11; i++) {
            this.game.cells[i].getHandler().removeCallbacksAndMessages(null);
        }
    }
}
