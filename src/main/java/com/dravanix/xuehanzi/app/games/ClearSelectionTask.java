/*
 * Empties the game's selected-cell list; FlipStartTask posts it 700 ms after starting the flip of
 * eight cells.
 */
package com.dravanix.xuehanzi.app.games;

class ClearSelectionTask implements Runnable {
    final FlipStartTask task;

    ClearSelectionTask(FlipStartTask flipStartTask) {
        this.task = flipStartTask;
    }

    @Override
    public void run() {
        this.task.game.selectedCells.clear();
    }
}
