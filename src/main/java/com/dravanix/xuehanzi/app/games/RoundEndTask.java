/*
 * Ends a round in one of two ways. When moduleId has reached daDiShuModuleId, score and
 * roundResults[0] are reset and the game is set up with the next type in the cycles 3→8→5→3 and
 * 4→6→7→4; any other type is kept. Otherwise the three wrong counts become scores placed in
 * resultIntent, which is returned as the activity result before finishing with a zoom transition.
 */
package com.dravanix.xuehanzi.app.games;

import android.app.Activity;

import com.dravanix.xuehanzi.R;

class RoundEndTask implements Runnable {
    final TszGame game;

    RoundEndTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (this.game.moduleId >= this.game.daDiShuModuleId) {
            this.game.score = 0;
            this.game.roundResults[0] = 0;
            switch (this.game.gameType) {
                case 3:
                    this.game.gameType = 8;
                    break;
                case 4:
                    this.game.gameType = 6;
                    break;
                case 5:
                    this.game.gameType = 3;
                    break;
                case 6:
                    this.game.gameType = 7;
                    break;
                case 7:
                    this.game.gameType = 4;
                    break;
                case 8:
                    this.game.gameType = 5;
                    break;
            }
            this.game.setupGame(this.game.gameType);
            return;
        }
        // The caps keep every score at 34 or above, since 22×3, 33×2 and 66×1 each remove 66 from
        // 100; for example, 25 first-gate errors are capped to 22, giving score0 of 34.
        if (this.game.wrongCounts[0] > 22) {
            this.game.wrongCounts[0] = 22;
        }
        if (this.game.wrongCounts[1] > 33) {
            this.game.wrongCounts[1] = 33;
        }
        if (this.game.wrongCounts[2] > 66) {
            this.game.wrongCounts[2] = 66;
        }
        this.game.resultIntent.putExtra("score0", 100 - (this.game.wrongCounts[0] * 3));
        this.game.resultIntent.putExtra("score1", 100 - (this.game.wrongCounts[1] * 2));
        this.game.resultIntent.putExtra("score2", 100 - (this.game.wrongCounts[2] * 1));
        this.game.setResult(Activity.RESULT_OK, this.game.resultIntent);
        this.game.finish();
        this.game.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
}
