/*
 * Advances the follow-reading round each time the media player finishes a clip, using the vly tag
 * and whether lyFile exists to choose the next action. From tag 0 it plays the model voice (tag
 * 1), then the record-start effect (tag 2), then starts recording and posts RecordCheckTask. After
 * a kept take it plays the recording (tag 3), and once that finishes it either starts another
 * round or moves on. The vNextStep tag counts the rounds left, and bubbleTalk is paused at each
 * completion and restarted with each spoken clip.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;

class RecordStepListener implements MediaPlayer.OnCompletionListener {
    final TheGJYB activity;

    RecordStepListener(TheGJYB gjyb) {
        this.activity = gjyb;
    }

    // The tag of R.id.vly holds the current step of the follow-reading sequence.
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!this.activity.paused && !this.activity.isFinishing()) {
            this.activity.bubbleTalk.pause();
            if (((Integer) this.activity.findViewById(R.id.vly).getTag()).intValue() == 0) {
                this.activity.findViewById(R.id.vly).setTag(Integer.valueOf(1));
                this.activity.playMusicBytes(this.activity.voiceData);
                this.activity.bubbleTalk.start();
            } else if (this.activity.lyFile.exists()) {
                int step;
                if (3 == ((Integer) this.activity.findViewById(R.id.vly).getTag()).intValue()) {
                    this.activity.lyFile.delete();
                    step = ((Integer) this.activity.findViewById(R.id.vNextStep).getTag()).intValue();
                    // Example: a vNextStep tag of 2 is lowered to 1 after the first round, and the
                    // second round ends the sequence here.
                    if (1 == step) {
                        // Detaching the listener stops later clips, such as those of the next
                        // step, from reaching this method.
                        this.activity.mediaPlayer.setOnCompletionListener(null);
                        this.activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
                        this.activity.findViewById(R.id.vNextStep).performClick();
                        this.activity.findViewById(R.id.vly).setTag(Integer.valueOf(-1));
                        return;
                    }
                    this.activity.findViewById(R.id.vNextStep).setTag(Integer.valueOf(step - 1));
                    this.activity.findViewById(R.id.vly).setTag(Integer.valueOf(0));
                    this.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(this.activity.fileHandle, "进入导语-跟读对比", ""));
                    this.activity.bubbleTalk.start();
                    return;
                }
                this.activity.findViewById(R.id.vly).setTag(Integer.valueOf(3));
                this.activity.playMusic(this.activity.lyFile.getAbsolutePath());
                this.activity.bubbleTalk.start();
            } else if (1 == ((Integer) this.activity.findViewById(R.id.vly).getTag()).intValue()) {
                // Hidden while recording; RecordCheckTask shows it again after the check.
                this.activity.findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
                this.activity.findViewById(R.id.vly).setTag(Integer.valueOf(2));
                this.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(this.activity.fileHandle, "录音开始音效", ""));
            } else {
                try {
                    this.activity.recorder = ExAudioRecorder.getInstance(Boolean.valueOf(false));
                    this.activity.recorder.setOutputFile(this.activity.lyFile.getAbsolutePath());
                    this.activity.recorder.prepare();
                    this.activity.recorder.start();
                } catch (Exception ex) {
                    Log.e("xxxxxxxxx", "ly is error" + ex);
                }
                // The take is checked after 3000 ms. If starting fails, it is logged and the
                // check still follows, so the sequence goes on.
                this.activity.findViewById(R.id.vly).postDelayed(new RecordCheckTask(this), 3000);
            }
        }
    }
}
