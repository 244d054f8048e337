/*
 * Refills the first six text cells whose rotation is non-zero, each once its vertical translation
 * drops below cell 0's height. The correct cell gets targetWord; others take a random word removed
 * from wordPool, which is refilled from a clone of wrongWords when empty. Each refilled cell has
 * its running animation cancelled and its rotation, alpha and scale reset, and zero rotation marks
 * it done. While any rotated cell is still too low, the task reposts itself on cell 0 every 10 ms
 * unless the activity is finishing.
 */
package com.dravanix.xuehanzi.app.games;

import android.widget.TextView;

import java.util.ArrayList;

class RefreshTextTask implements Runnable {
    final TszGame game;

    RefreshTextTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        int pending = 0;
        for (int index = 0; index < 6; index++) {
            if (0.0f != this.game.cells[index].getRotation()) {
                if (this.game.wordPool.size() == 0) {
                    this.game.wordPool = (ArrayList) this.game.wrongWords.clone();
                }
                pending++;
                if (this.game.cells[index].getTranslationY() < ((float) this.game.cells[0].getHeight())) {
                    int nextInt = this.game.random.nextInt(this.game.wordPool.size());
                    this.game.cells[index].animate().cancel();
                    if (index == this.game.correctCell) {
                        ((TextView) this.game.cells[index]).setText(this.game.targetWord);
                    } else {
                        ((TextView) this.game.cells[index]).setText((CharSequence) this.game.wordPool.get(nextInt));
                        this.game.wordPool.remove(nextInt);
                    }
                    // The background index follows the random pick, also for the correct cell: a
                    // pick of 8 gives drawables[2].
                    this.game.cells[index].setBackground(this.game.drawables[nextInt % 6]);
                    this.game.cells[index].setEnabled(true);
                    this.game.cells[index].setRotation(0.0f);
                    this.game.cells[index].setAlpha(1.0f);
                    this.game.cells[index].setScaleX(1.0f);
                    this.game.cells[index].setScaleY(1.0f);
                    pending--;
                }
            }
        }
        if (pending > 0 && !this.game.isFinishing()) {
            this.game.cells[0].postDelayed(this, 10);
        }
    }
}
