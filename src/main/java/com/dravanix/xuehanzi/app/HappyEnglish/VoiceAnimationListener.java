/*
 * Adds sound to a word animation: its start plays a short effect, and its end plays the activity's
 * voiceData and clears the background of view 4001.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.animation.Animation;

import com.dravanix.common.utils.NativeMethodUtils;

class VoiceAnimationListener implements Animation.AnimationListener {
    final TheGJYB activity;

    VoiceAnimationListener(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The first start only creates the sound pool by loading the effect and drops its
        // load-complete listener; each start after that plays sound 1 with 0.5f.
        if (this.activity.soundPool == null) {
            this.activity.loadSoundData(NativeMethodUtils.MiaoHongGetVoiceData(this.activity.fileHandle, "嗖一声音效", ""), 0);
            this.activity.soundPool.setOnLoadCompleteListener(null);
            return;
        }
        this.activity.playSound(1, 0.5f);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.playMusicBytes(this.activity.voiceData);
        this.activity.findViewById(4001).setBackground(null);
        System.gc();
    }
}
