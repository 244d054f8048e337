/*
 * Animates a reward counter. Each unpaused tick adds one to bonusCount, mirrors it on the progress
 * bar and label 7001, and reposts itself every 50 ms. When the count lands on a star threshold, it
 * plays soundData and puts the progress bar's tag drawable on the matching view 5001–5003. While
 * paused, it pauses the sound pool and retries every 500 ms. When counting ends, it hands gifData
 * to an AudioWaiter, releases the sound pool and gives vNextStep its two-image state background.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.ui.StateDrawables;

/**
 * A progress ticker runnable — drives the reward progress bar.
 */
class ProgressTicker implements Runnable {

  /**
   * Shared with AudioWaiter and NextStepReveal, which reach the activity through this field.
   */
  final TheGJYB activity;
  private final byte[] soundData;
  private final byte[] gifData;

  ProgressTicker(TheGJYB activity, byte[] soundData, byte[] gifData) {
    this.activity = activity;
    this.soundData = soundData;
    this.gifData = gifData;
  }

  @Override
  public void run() {
    if (this.activity.paused) {
      if (this.activity.soundPool != null) {
        this.activity.soundPool.autoPause();
      }
      this.activity.progressBar.postDelayed(this, 500L);
    } else {
      this.activity.soundPool.autoResume();
      this.activity.bonusCount++;
      this.activity.progressBar.setProgress(this.activity.bonusCount);
      ((TextView) this.activity.findViewById(7001))
          .setText("" + this.activity.bonusCount);
      // The star thresholds are 60, 80 and 95; the one reached by the target is moved onto it.
      int milestone1;
      int milestone2;
      int preferredThreshold;
      if (this.activity.score >= 95) {
        preferredThreshold = this.activity.score;
        milestone1 = 80;
        milestone2 = 60;
      } else if (this.activity.score >= 80) {
        milestone1 = this.activity.score;
        preferredThreshold = 95;
        milestone2 = 60;
      } else if (this.activity.score >= 60) {
        milestone2 = this.activity.score;
        milestone1 = 80;
        preferredThreshold = 95;
      } else {
        milestone2 = 60;
        milestone1 = 80;
        preferredThreshold = 95;
      }
      // The three thresholds are always distinct, so at most one star view changes per tick.
      if (this.activity.bonusCount == preferredThreshold) {
        this.activity.playMusicBytes(this.soundData);
        this.activity.findViewById(5003)
            .setBackground((Drawable) this.activity.progressBar.getTag());
      } else {
        if (this.activity.bonusCount == milestone1) {
          this.activity.playMusicBytes(this.soundData);
          this.activity.findViewById(5002)
              .setBackground((Drawable) this.activity.progressBar.getTag());
        } else if (this.activity.bonusCount == milestone2) {
          this.activity.playMusicBytes(this.soundData);
          this.activity.findViewById(5001)
              .setBackground((Drawable) this.activity.progressBar.getTag());
        }
      }
      // Counting stops at the lower of score and 100, or as soon as the activity is finishing.
      if (this.activity.bonusCount < this.activity.score
          && this.activity.bonusCount < 100 && !this.activity.isFinishing()) {
        this.activity.progressBar.postDelayed(this, 50L);
      } else {
        this.activity.bubbleTalk.pause();
        if (this.activity.mediaPlayer != null) {
          // Turning looping off and dropping the completion listener lets the current track end,
          // which AudioWaiter waits for by polling isPlaying.
          this.activity.mediaPlayer.setLooping(false);
          this.activity.mediaPlayer.setOnCompletionListener(null);
          this.activity.progressBar.postDelayed(new AudioWaiter(this, this.gifData), 200L);
        }
        // Nulling the field after release makes the paused branch's null check skip the released
        // pool.
        if (this.activity.soundPool != null) {
          this.activity.soundPool.release();
          this.activity.soundPool = null;
        }
        // The tag is cleared only after the last star has used it as a background.
        this.activity.progressBar.setTag(null);
        this.activity.findViewById(R.id.vNextStep)
            .setBackground(
                StateDrawables.createStateDrawable(this.activity,
                    this.activity.loadImageFrom(this.activity.fileHandle, "继续", ""),
                    this.activity.loadImageFrom(this.activity.fileHandle, "继续-bit", "")));
      }
    }
  }
}
