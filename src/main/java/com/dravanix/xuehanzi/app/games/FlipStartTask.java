/*
 * Starts the shared flip animation on the first eight cells, pivoting on the centre of cell 0,
 * then posts ClearSelectionTask 700 ms later to empty the selection.
 */
package com.dravanix.xuehanzi.app.games;

class FlipStartTask implements Runnable {
    final TszGame game;

    FlipStartTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        this.game.flipAnimation.pivotX = this.game.cells[0].getWidth() / 2.0f;
        this.game.flipAnimation.pivotY = this.game.cells[0].getHeight() / 2.0f;
        for (int i = 0; i < 8; i++) {
            this.game.cells[i].startAnimation(this.game.flipAnimation);
        }
        this.game.taskHandler.postDelayed(new ClearSelectionTask(this), 700);
    }
}
