/*
 * Empties the game's selected-cell list; MatchCheckTask posts it 500 ms after flipping a failed
 * pair back.
 */
package com.dravanix.xuehanzi.app.games;

class ClearMatchTask implements Runnable {
    final MatchCheckTask task;

    ClearMatchTask(MatchCheckTask matchCheckTask) {
        this.task = matchCheckTask;
    }

    @Override
    public void run() {
        this.task.game.selectedCells.clear();
    }
}
