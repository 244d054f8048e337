/*
 * Checks a follow-reading take 3000 ms after RecordStepListener started recording, in step 3 only.
 * It stops the recorder, reads the recorded file whole and lets the native check classify its
 * volume. A take of class 2 or more is kept and the model voice replays, so the next completion in
 * RecordStepListener finds the file and plays the take back. A quiet (1) or silent (0) take is
 * deleted, the vly tag returns to 0 and a prompt plays, so that completion restarts the round from
 * the model voice.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;

import java.io.RandomAccessFile;

class RecordCheckTask implements Runnable {
    final RecordStepListener outer;

    RecordCheckTask(RecordStepListener recordStepListener) {
        this.outer = recordStepListener;
    }

    @Override
    public void run() {
        // Acts only in step 3; in other steps the recorder is left as it is.
        if (3 == this.outer.activity.currentStep) {
            try {
                this.outer.activity.recorder.stop();
                // Cleared right after stopping, so a later round creates a new recorder.
                this.outer.activity.recorder = null;
                RandomAccessFile is = new RandomAccessFile(this.outer.activity.lyFile, "r");
                byte[] buf = new byte[((int) is.length())];
                is.read(buf);
                is.close();
                int volumeType = NativeMethodUtils.MusicCheckRecordVolume(buf, buf.length);
                if (volumeType >= 2) {
                    this.outer.activity.playMusicBytes(this.outer.activity.voiceData);
                    this.outer.activity.bubbleTalk.start();
                } else if (1 == volumeType) {
                    this.outer.activity.lyFile.delete();
                    this.outer.activity.findViewById(R.id.vly).setTag(Integer.valueOf(0));
                    this.outer.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(this.outer.activity.fileHandle, "跟读对比-声音小", ""));
                    this.outer.activity.bubbleTalk.start();
                } else if (volumeType == 0) {
                    this.outer.activity.lyFile.delete();
                    this.outer.activity.findViewById(R.id.vly).setTag(Integer.valueOf(0));
                    this.outer.activity.playMusicBytes(NativeMethodUtils.MiaoHongGetVoiceData(this.outer.activity.fileHandle, "跟读对比-无声音", ""));
                    this.outer.activity.bubbleTalk.start();
                }
            } catch (Exception e) {
            }
            // Shown for every volume class, and also when a step above throws, such as for a
            // take that did not start.
            this.outer.activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
        }
    }
}
