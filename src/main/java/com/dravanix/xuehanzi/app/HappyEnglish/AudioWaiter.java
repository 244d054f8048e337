package com.dravanix.xuehanzi.app.HappyEnglish;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;

/**
 * An audio waiter runnable — waits for the current audio to finish before
 * starting the next audio and showing the next step button.
 */
class AudioWaiter implements Runnable {

  final ProgressTicker ticker;
  private final byte[] gifData;

  AudioWaiter(ProgressTicker ticker, byte[] gifData) {
    this.ticker = ticker;
    this.gifData = gifData;
  }

  @Override
  public void run() {
    // With no media player, nothing further runs and vNextStep is not revealed here.
    if (this.ticker.activity.mediaPlayer != null) {
      // Polls every 200 ms until the current track ends, then plays gifData and the ratingLabel
      // voice before NextStepReveal takes over.
      if (!this.ticker.activity.mediaPlayer.isPlaying()) {
        this.ticker.activity.layoutView(this.ticker.activity.findViewById(R.id.vxxdh),
            310, 100, 267, 400, this.ticker.activity.fileHandle);
        this.ticker.activity.bubbleTalk.setData(this.gifData);
        this.ticker.activity.bubbleTalk.start();
        this.ticker.activity.playMusicBytes(
            NativeMethodUtils.MiaoHongGetVoiceData(
                this.ticker.activity.fileHandle,
                this.ticker.activity.ratingLabel, ""));
        this.ticker.activity.findViewById(R.id.vNextStep).postDelayed(new NextStepReveal(this), 200L);
      } else {
        this.ticker.activity.progressBar.postDelayed(this, 200L);
      }
    }
  }
}
