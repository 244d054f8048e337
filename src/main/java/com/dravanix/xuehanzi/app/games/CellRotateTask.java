/*
 * Periodically tilts one randomly chosen cell about its vertical axis, only while gameType is 6
 * and the activity is not finishing. The task reposts itself on the vyun1 view every 200 ms, or
 * every 900 ms while the game is paused.
 */
package com.dravanix.xuehanzi.app.games;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dravanix.xuehanzi.R;

class CellRotateTask implements Runnable {
    final TszGame game;
    CellRotateTask(TszGame game){this.game = game;}
    @Override
    public void run() {
        if (6 == game.gameType && !game.isFinishing()) {
            // Picks a cell from indexes 0 to 5, so game.cells must hold at least six cells.
            int n = game.random.nextInt(6);
            View top = game.findViewById(R.id.vyun1);
            if (game.paused)
                top.postDelayed(this, 900);
            else {
                // cycle the rotation 30 -> 0 -> -30 -> 30
                int angle = -1;
                if (30.0f == game.cells[n].getRotationY())
                    angle = 0;
                else if (0.0f == game.cells[n].getRotationY())
                    angle = -30;
                else if (-30.0f == game.cells[n].getRotationY())
                    angle = 30;
                // A cell that is still being moved (nonzero translation) or sits at an angle
                // outside the cycle is skipped for this tick.
                if (-1 != angle && 0.0f == game.cells[n].getTranslationY() && 0.0f == game.cells[n].getTranslationX())
                    ObjectAnimator.ofFloat(game.cells[n], "RotationY", angle).setDuration(700).start();
                top.postDelayed(this, 200);
            }
        }
    }
}
