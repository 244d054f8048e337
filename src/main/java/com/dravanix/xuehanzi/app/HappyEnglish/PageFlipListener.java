/*
 * Callbacks through which a page-turning view reports finger moves, raw touch events and finished
 * turns with a direction flag and page index.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.MotionEvent;

public interface PageFlipListener {
    void onPageMove(int x, int y);

    void onPageTouch(MotionEvent event);

    void onPageTurn(boolean forward, int index);
}
