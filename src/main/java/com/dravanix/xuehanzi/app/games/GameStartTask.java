/*
 * Polls every 50 ms until TheGJYB.gameState or the game's gateIndex is zero, then runs setupGame
 * for the current game type.
 */
package com.dravanix.xuehanzi.app.games;

import com.dravanix.xuehanzi.app.HappyEnglish.TheGJYB;

class GameStartTask implements Runnable {
    final TszGame game;
    GameStartTask(TszGame game){this.game = game;}
    @Override
    public void run() {
        if (!game.isFinishing()) {
            if (0 != TheGJYB.gameState && 0 != game.gateIndex)
                game.taskHandler.postDelayed(this, 50);
            else {
                game.firstRun = false;
                game.setupGame(game.gameType);
                if (game.paused) {
                    // With the listener removed, sounds that setup queued are not played when they
                    // finish loading, and autoPause stops any that are already playing.
                    game.soundPlayer.setOnLoadCompleteListener(null);
                    game.soundPlayer.autoPause();
                }
            }
        }
    }
}
