/*
 * Moves to the next gate by decrementing gateIndex, then draws a game type at random and sets the
 * game up with it.
 */
package com.dravanix.xuehanzi.app.games;

class RoundAdvanceTask implements Runnable {
    final TszGame game;

    RoundAdvanceTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        this.game.gateIndex = this.game.gateIndex - 1;
        // At gate 2 a draw of 4 to 6 maps 5 to 7, giving 4, 6 or 7; otherwise a draw of 6 to 8
        // maps 6 to 3 and 7 to 5, giving 3, 5 or 8.
        if (2 == this.game.gateIndex) {
            this.game.gameType = this.game.random.nextInt(3) + 4;
            if (5 == this.game.gameType) {
                this.game.gameType = 7;
            }
        } else {
            this.game.gameType = this.game.random.nextInt(3) + 6;
            if (6 == this.game.gameType) {
                this.game.gameType = 3;
            } else if (7 == this.game.gameType) {
                this.game.gameType = 5;
            }
        }
        this.game.setupGame(this.game.gameType);
    }
}
