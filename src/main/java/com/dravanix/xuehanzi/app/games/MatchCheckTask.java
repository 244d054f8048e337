/*
 * Judges the first two selected cells as a pair. If they are the same view or their texts differ,
 * every selected cell is flipped back and the selection is cleared 500 ms later through
 * ClearMatchTask; if they match, both are hidden, the selection is cleared at once, and fresh
 * words are loaded when the score is exactly 52.
 */
package com.dravanix.xuehanzi.app.games;

import android.view.View;
import android.widget.TextView;

import com.dravanix.xuehanzi.R;

class MatchCheckTask implements Runnable {
    final TszGame game;

    MatchCheckTask(TszGame game) {
        this.game = game;
    }

    @Override
    public void run() {
        // With zero or one selected cell nothing changes.
        if (1 != this.game.selectedCells.size() && this.game.selectedCells.size() >= 2) {
            if (this.game.selectedCells.get(0) == this.game.selectedCells.get(1) || !((TextView) this.game.selectedCells.get(0)).getText().equals(((TextView) this.game.selectedCells.get(1)).getText())) {
                int size = this.game.selectedCells.size();
                for (int i = 0; i < size; i++) {
                    ((TextView) this.game.selectedCells.get(i)).startAnimation(this.game.flipAnimation);
                }
                this.game.findViewById(R.id.vbg).postDelayed(new ClearMatchTask(this), 500);
                return;
            }
            // Only the first two cells are hidden; any further selected cells are dropped by the
            // clear below.
            for (int index = 0; index < 2; index++) {
                ((TextView) this.game.selectedCells.get(index)).setVisibility(View.INVISIBLE);
                ((TextView) this.game.selectedCells.get(index)).setEnabled(true);
            }
            this.game.selectedCells.clear();
            if (52 == this.game.score) {
                this.game.fillWords();
            }
        }
    }
}
