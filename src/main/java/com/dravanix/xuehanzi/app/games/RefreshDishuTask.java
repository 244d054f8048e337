/*
 * Refills the eleven mole cells that carry a tag, each only once it is no longer visible: the
 * correct cell gets targetWord, any other takes a random word removed from wordPool, which is
 * refilled from a clone of wrongWords when empty. Clearing the tag marks a cell done.
 */
package com.dravanix.xuehanzi.app.games;

import android.view.View;

import java.util.ArrayList;

class RefreshDishuTask implements Runnable {
    final TszGame game;

    RefreshDishuTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        int pending = 0;
        for (int index = 0; index < 11; index++) {
            if (this.game.cells[index].getTag() != null) {
                if (this.game.wordPool.size() == 0) {
                    this.game.wordPool = (ArrayList) this.game.wrongWords.clone();
                }
                pending++;
                if (this.game.cells[index].getVisibility() != View.VISIBLE) {
                    int nextInt = this.game.random.nextInt(this.game.wordPool.size());
                    if (index == this.game.correctCell) {
                        ((TdishuView) this.game.cells[index]).setWord(this.game.targetWord);
                    } else {
                        ((TdishuView) this.game.cells[index]).setWord((String) this.game.wordPool.get(nextInt));
                        this.game.wordPool.remove(nextInt);
                    }
                    this.game.cells[index].setEnabled(true);
                    this.game.cells[index].setTag(null);
                    // Pending counts tagged cells still visible; three tagged cells with one
                    // visible leave 1, so the task reposts itself on cell 0 after 10 ms unless the
                    // activity is finishing.
                    pending--;
                }
            }
        }
        if (pending > 0 && !this.game.isFinishing()) {
            this.game.cells[0].postDelayed(this, 10);
        }
    }
}
