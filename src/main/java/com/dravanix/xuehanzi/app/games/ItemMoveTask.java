/*
 * Drives the item view stored in the public view field, which must be set before the first run.
 * For game type 1 it raises the view by stepY pixels on each tick. When the view reaches the top,
 * it is moved back below the screen with a new random background. For game type 2 it waits a
 * random time and then pops up a hidden, untagged TdishuView, giving the correct cell the target
 * word. A paused game is polled at longer intervals, and the loop ends when the activity finishes
 * or the view is detached.
 */
package com.dravanix.xuehanzi.app.games;

import android.os.SystemClock;
import android.view.View;

import com.dravanix.common.utils.DisplayScaler;

class ItemMoveTask implements Runnable {
    final TszGame game;
    ItemMoveTask(TszGame game) {this.game = game; view = null; waitTime = 10; offsetY = 0; stepY = 1;}
    public View view;
    private int waitTime, offsetY, stepY;

    @Override
    public void run() {
        if (!game.isFinishing() && view.getParent() != null) {
            if (1 == game.gameType) {
                if (game.paused) {
                    view.postDelayed(this, 700);
                    return;
                } else {
                    int delta = game.convertSize(game.gameHandle, 3);
                    offsetY = (int)view.getTranslationY() - stepY;
                    view.setTranslationY(offsetY);
                    // moved past the top: restart below the screen with a new random background
                    if (offsetY <= 0) {
                        view.animate().cancel();
                        view.setAlpha(1);
                        // Seeding with the view id keeps views that reset at the same moment from
                        // picking the same background. waitTime briefly holds that pick, which
                        // must be a valid index into drawables.
                        game.random.setSeed(SystemClock.elapsedRealtime() + view.getId());
                        waitTime = game.random.nextInt(6);
                        view.setBackground(game.drawables[waitTime]);
                        // Example: with a 1920 px screen, a 100 px view and pick 2, the view
                        // restarts at 1920 + 100 + 300 = 2320, so items enter at staggered
                        // heights.
                        offsetY = DisplayScaler.screenHeight + view.getHeight() + view.getHeight() * (waitTime + 1);
                        stepY = delta + waitTime % 3;
                        view.setTranslationY(offsetY);
                        // Returns to a 10 ms tick once the pick has been used.
                        waitTime = 10;
                    }
                }
            } else if (2 == game.gameType) {
                // The delay is 1 to 11 times 618 ms, doubled half the time, so it ranges from 618
                // to 13596 ms.
                waitTime = (game.random.nextInt(11) + 1) * 618 * (game.random.nextInt(2) + 1);
                if (game.paused) {
                    view.postDelayed(this, waitTime + 700);
                    return;
                } else {
                    if (view.getVisibility() != View.VISIBLE && view.getTag() == null) {
                        // An id of 1001 corresponds to cell 0.
                        if (game.correctCell == view.getId() -1001)
                            ((TdishuView) view).setWord(game.targetWord);
                        ((TdishuView) view).startScroll();
                    }
                }
            }
            view.postDelayed(this, waitTime);
        }
    }
}
