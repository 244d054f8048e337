/*
 * Jiggles one random cell at a time for game types 3, 4, 7 and 8 as a loop that reposts itself on
 * the vbg view. While the game is paused or on its first run it only polls once a second;
 * otherwise each pass nudges one cell and reposts after 100 ms. For any other type nothing is
 * reposted, so the loop ends.
 */
package com.dravanix.xuehanzi.app.games;

import com.dravanix.xuehanzi.R;

class ShakeTask implements Runnable {
    final TszGame game;

    ShakeTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (4 == this.game.gameType || 3 == this.game.gameType || 8 == this.game.gameType || 7 == this.game.gameType) {
            if (this.game.paused || this.game.firstRun) {
                if (!this.game.isFinishing()) {
                    this.game.findViewById(R.id.vbg).postDelayed(this, 1000);
                }
            } else {
                // Types 4 and 7 pick among six cells; types 3 and 8 pick among eight and skip any
                // cell that is currently selected, zeroing its rotation so selected cards stay
                // still.
                int nextInt = this.game.random.nextInt(6);
                if (3 == this.game.gameType || 8 == this.game.gameType) {
                    nextInt = this.game.random.nextInt(8);
                    int i = 0;
                    while (i < this.game.selectedCells.size() && this.game.cells[nextInt] != this.game.selectedCells.get(i)) {
                        i++;
                    }
                    if (i < this.game.selectedCells.size()) {
                        this.game.cells[nextInt].setRotation(0.0f);
                        nextInt = -1;
                    }
                }
                // Only cells with zero vertical translation move. Each visit steps one offset
                // through 0, then -10, then 10, then back to 0: translation along x for type 7,
                // rotation for the others.
                if (-1 != nextInt && 0.0f == this.game.cells[nextInt].getTranslationY()) {
                    if (7 == this.game.gameType) {
                        if (0.0f == this.game.cells[nextInt].getTranslationX()) {
                            this.game.cells[nextInt].setTranslationX(-10.0f);
                        } else if (this.game.cells[nextInt].getTranslationX() < 0.0f) {
                            this.game.cells[nextInt].setTranslationX(10.0f);
                        } else {
                            this.game.cells[nextInt].setTranslationX(0.0f);
                        }
                    } else if (0.0f == this.game.cells[nextInt].getRotation()) {
                        this.game.cells[nextInt].setRotation(-10.0f);
                    } else if (this.game.cells[nextInt].getRotation() < 0.0f) {
                        this.game.cells[nextInt].setRotation(10.0f);
                    } else {
                        this.game.cells[nextInt].setRotation(0.0f);
                    }
                }
                if (!this.game.isFinishing()) {
                    this.game.findViewById(R.id.vbg).postDelayed(this, 100);
                }
            }
        }
    }
}
