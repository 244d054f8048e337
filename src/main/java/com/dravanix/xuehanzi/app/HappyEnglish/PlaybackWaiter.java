package com.dravanix.xuehanzi.app.HappyEnglish;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;

/**
 * Polls every 100 ms until the media player is idle, then plays the first clip. In any non-zero
 * step it clicks R.id.vdh instead.
 */
class PlaybackWaiter implements Runnable {
    final TheGJYB activity;

    PlaybackWaiter(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void run() {
        if (this.activity.currentStep != 0) {
            this.activity.findViewById(R.id.vdh).performClick();
        } else if (this.activity.mediaPlayer == null || !this.activity.mediaPlayer.isPlaying()) {
            if (this.activity.currentWords != null) {
                String voice = this.activity.currentWords[0];
                // A clip is split at splitIndex around a two-character separator. For example,
                // "ab||cd" with splitIndex 2 passes "cd" and then "ab".
                this.activity.voiceData = NativeMethodUtils.MiaoHongGetVoiceData(this.activity.fileHandle, voice.substring(this.activity.splitIndex + 2), voice.substring(0, this.activity.splitIndex));
                this.activity.playMusicBytes(this.activity.voiceData);
            }
        } else if (!this.activity.isFinishing() && !this.activity.paused) {
            // Polling stops once the activity finishes or pauses, and nothing here restarts it.
            this.activity.handler.postDelayed(this, 100);
        }
    }
}
