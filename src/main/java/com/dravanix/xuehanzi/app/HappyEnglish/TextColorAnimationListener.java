/*
 * Highlights the selected text view for the length of an animation: orange at 0xCC alpha when it
 * starts, black when it ends, and the reference is then cleared so a later animation leaves that
 * view alone.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.Color;
import android.view.animation.Animation;

class TextColorAnimationListener implements Animation.AnimationListener {
    final TheGJYB activity;

    TextColorAnimationListener(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.activity.selectedTextView != null) {
            this.activity.selectedTextView.setTextColor(0xCCFF8C00);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view already reset by an earlier end is skipped because the reference is null.
        if (this.activity.selectedTextView != null) {
            this.activity.selectedTextView.setTextColor(Color.BLACK);
            this.activity.selectedTextView = null;
        }
    }
}
