/*
 * Runs the speech bubble's intro as a Runnable that reposts itself on the R.id.vClick view and
 * reads the activity's paused, currentStep, introGif and mediaPlayer state on every tick. A null
 * introGif means the intro has not started, and the bubble's Integer tag holds the phase after
 * that: 2 while growing, 1 while speaking, 0 while shrinking. Each tick makes one scale step or
 * one phase change and then posts itself again, so the whole sequence runs on the UI thread
 * without blocking it. It stops reposting once the bubble has shrunk and been torn down, or once
 * the activity is finishing.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.ui.GifView;

class BubbleAnimator implements Runnable {
    final TheGJYB activity;

    BubbleAnimator(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            View bubble = this.activity.findViewById(R.id.vClick);
            // While paused it idles at 700 ms, except in step 5, where it keeps animating.
            if (this.activity.paused && 5 != this.activity.currentStep) {
                bubble.postDelayed(this, 700);
            } else if (this.activity.introGif == null) {
                bubble.setTag(Integer.valueOf(2));
                this.activity.layoutView(bubble, 490, 175, 300, 450, this.activity.fileHandle);
                bubble.setVisibility(View.VISIBLE);
                bubble.setClickable(true);
                bubble.setOnClickListener(this.activity);
                // Starts at a tenth of full size so the grow phase can scale it up in 0.1 steps.
                bubble.setScaleX(0.1f);
                bubble.setScaleY(0.1f);
                this.activity.introGif = new GifView(bubble.getContext(), NativeMethodUtils.MiaoHongGetImageData(this.activity.fileHandle, "说话", ""));
                this.activity.introGif.setTargetView(bubble);
                // The first grow step comes 200 ms after setup.
                bubble.postDelayed(this, 200);
                this.activity.loadSound(R.raw.fadein, 0);
            } else if (2 == ((Integer) bubble.getTag()).intValue()) {
                // Grows by 0.1 every 50 ms; once the scale reaches 1.2 it holds for 200 ms, and
                // the next tick falls through to start speaking.
                if (bubble.getScaleY() < 1.2d) {
                    bubble.setScaleX(bubble.getScaleX() + 0.1f);
                    bubble.setScaleY(bubble.getScaleY() + 0.1f);
                    if (bubble.getScaleX() >= 1.2f) {
                        bubble.postDelayed(this, 200);
                        return;
                    } else {
                        bubble.postDelayed(this, 50);
                        return;
                    }
                }
                this.activity.introGif.start();
                bubble.setTag(Integer.valueOf(1));
                String text = "进入导语-模块开始";
                // Steps 1 and 5 have their own intro key; every other step uses the default.
                if (1 == this.activity.currentStep) {
                    text = "进入导语-复习回顾";
                } else if (5 == this.activity.currentStep) {
                    text = "进入导语-趣味测验";
                }
                this.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(this.activity.fileHandle, text, ""));
                bubble.postDelayed(this, 50);
            } else if (this.activity.mediaPlayer.isPlaying()) {
                bubble.postDelayed(this, 50);
            } else if (1 == ((Integer) bubble.getTag()).intValue()) {
                this.activity.introGif.pause();
                this.activity.loadSound(R.raw.fadeout, 0);
                bubble.setTag(Integer.valueOf(0));
                bubble.postDelayed(this, 200);
            } else if (bubble.getScaleY() > 0.1d) {
                bubble.setScaleX(bubble.getScaleX() - 0.1f);
                bubble.setScaleY(bubble.getScaleY() - 0.1f);
                if (bubble.getScaleX() <= 0.1f) {
                    bubble.postDelayed(this, 200);
                } else {
                    bubble.postDelayed(this, 50);
                }
            } else {
                // Scale is reset to 1 after hiding. In step 0 wordVoiceTask runs next. Releasing the
                // sound pool makes the next animation start load it again.
                TheGJYB.gameState = 0;
                this.activity.introGif.release();
                // With introGif null again, a later post of this Runnable starts the sequence from
                // setup.
                this.activity.introGif = null;
                bubble.setBackground(null);
                bubble.setVisibility(View.INVISIBLE);
                bubble.setScaleX(1.0f);
                bubble.setScaleY(1.0f);
                if (this.activity.currentStep == 0) {
                    this.activity.handler.post(this.activity.wordVoiceTask);
                }
                if (this.activity.soundPool != null) {
                    this.activity.soundPool.release();
                    this.activity.soundPool = null;
                }
            }
        }
    }
}
