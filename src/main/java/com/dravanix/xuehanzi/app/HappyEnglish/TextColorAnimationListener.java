package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.animation.Animation;

class TextColorAnimationListener implements Animation.AnimationListener {
    final TheGJYB activity;

    TextColorAnimationListener(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.activity.highlightedText != null) {
            // 0xCCFF8C00, orange at 80% alpha, marks the text while the animation runs.
            this.activity.highlightedText.setTextColor(-855667712);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.activity.highlightedText != null) {
            // Back to opaque black. The reference is dropped so a later animation end leaves this
            // view alone.
            this.activity.highlightedText.setTextColor(-16777216);
            this.activity.highlightedText = null;
        }
    }
}
