/*
 * Swaps the look of the selected cells at the halfway point of the flip animation, when the card
 * is edge-on. The flipPhase field on the game's flip animation ensures the swap happens once per
 * flip: progress below 0.1 resets it to 0, and the first report at or past 0.5 sets it to 1 and
 * swaps.
 */
package com.dravanix.xuehanzi.app.games;

import android.graphics.Color;
import android.widget.TextView;

import com.dravanix.xuehanzi.ui.animation.FlipProgressListener;

class FlipAnimationListener implements FlipProgressListener {
    final TszGame game;

    FlipAnimationListener(TszGame game) {
        this.game = game;
    }

    @Override
    public void onFlipProgress(float f) {
        if (f < 0.1f) {
            this.game.flipAnimation.flipPhase = 0;
        }
        if (f >= 0.5f && this.game.flipAnimation.flipPhase == 0) {
            this.game.flipAnimation.flipPhase = 1;
            // Needs at least one selected cell; the last one's text color picks the direction for
            // all of them.
            int currentTextColor = ((TextView) this.game.selectedCells.get(this.game.selectedCells.size() - 1)).getCurrentTextColor();
            for (int i = 0; i < this.game.selectedCells.size(); i++) {
                TextView textView = (TextView) this.game.selectedCells.get(i);
                if (textView != null) {
                    // Transparent text (0) means face-down, so the cells turn face-up with visible
                    // text, white for type 3, black otherwise, on drawables[6]; otherwise text is
                    // hidden on drawables[roundCount - 1].
                    if (currentTextColor == 0) {
                        if (3 == this.game.gameType) {
                            textView.setTextColor(Color.WHITE);
                        } else {
                            textView.setTextColor(Color.BLACK);
                        }
                        textView.setRotation(0.0f);
                        textView.setBackground(this.game.drawables[6]);
                    } else {
                        textView.setTextColor(0);
                        textView.setBackground(this.game.drawables[this.game.roundCount - 1]);
                    }
                }
            }
        }
    }
}
