/*
 * Plays the activity's currentWords one after another: each finished clip advances playCount and
 * fetches the next word's voice data from the book file, stopping after the last word or while
 * paused or finishing.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.media.MediaPlayer;

import com.dravanix.common.utils.NativeMethodUtils;

class NextClipListener implements MediaPlayer.OnCompletionListener {
    final TheGJYB activity;

    NextClipListener(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.activity.playCount++;
        if (!this.activity.paused && !this.activity.isFinishing() && this.activity.playCount < this.activity.currentWords.length) {
            String token = this.activity.currentWords[this.activity.playCount];
            // A token such as "a||b" is voiced by the part after the separator, "b"; a token
            // without it is used whole.
            int offset = token.indexOf("||");
            if (offset >= 0) {
                token = token.substring(offset + 2);
            }
            this.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(this.activity.fileHandle, token, ""));
        }
    }
}
