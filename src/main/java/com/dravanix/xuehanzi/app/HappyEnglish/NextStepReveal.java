package com.dravanix.xuehanzi.app.HappyEnglish;

import android.view.View;

import com.dravanix.xuehanzi.R;

/**
 * A runnable that polls until mediaPlayer stops playing, then makes the
 * next-step (vNextStep) button visible.
 */
class NextStepReveal implements Runnable {

  final AudioWaiter audioWaiter;

  NextStepReveal(AudioWaiter audioWaiter) {
    this.audioWaiter = audioWaiter;
  }

  @Override
  public void run() {
    // Polls every 50 ms; the button stays hidden until the voice playback started by AudioWaiter
    // finishes.
    if (this.audioWaiter.ticker.activity.mediaPlayer.isPlaying()) {
      this.audioWaiter.ticker.activity.findViewById(R.id.vNextStep).postDelayed(this, 50L);
    } else {
      this.audioWaiter.ticker.activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
    }
  }
}
