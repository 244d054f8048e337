package com.dravanix.xuehanzi.app.HappyEnglish;

import android.os.SystemClock;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

/**
 * The continuous-frame rendering loop for animation playback.
 */
class FrameLoop implements Runnable {

  final TheGJYB activity;

  FrameLoop(TheGJYB activity) {
    this.activity = activity;
  }

  /**
   * Runs blocking sleeps, so views are changed only through runnables posted to uiHandler or a
   * view.
   */
  @Override
  public void run() {
    if (this.activity.autoPlay) {
      this.activity.uiHandler.post(new DisableButtonsRunnable(this));
    }
    int frameResult = -1;
    // In state 4, any track already playing finishes before the first frame is fetched.
    if (4 == this.activity.gameState) {
      while (this.activity.mediaPlayer.isPlaying()) {
        SystemClock.sleep(10L);
      }
    }
    // The loop also stops when controlPanel is no longer VISIBLE (0).
    while (!this.activity.isFinishing() && this.activity.running
        && this.activity.controlPanel.getVisibility() == 0) {
      if (this.activity.paused) {
        SystemClock.sleep(900L);
      } else if (this.activity.frameBitmap != null) {
        // The previous frame has not been drawn yet.
        SystemClock.sleep(10L);
      } else {
        // Segment sound plays only at a segment start, while frameIndex is below frameCount and
        // nothing else is playing.
        if (-1 == frameResult
            && 4 == this.activity.gameState
            && this.activity.frameIndex < this.activity.frameCount
            && !this.activity.mediaPlayer.isPlaying()
            ) {
          byte[] soundBytes = NativeMethodUtils.MiaoHongBiHuaGetSND(
              this.activity.fileHandle, this.activity.frameIndex);
          this.activity.playMusicBytes(soundBytes);
        }
        // -1 ends a segment and advances frameIndex; 0 ends playback and resets it to 0; other
        // values draw another frame.
        frameResult = NativeMethodUtils.MiaoHongGetNextFrameData(
            this.activity.fileHandle, -65536, 48, this.activity.frameBuffer);
        this.activity.frameData = this.activity.toFrameData(this.activity.frameBuffer);
        this.activity.frameBitmap = BitmapUtils.toBitmap(this.activity.frameData);
        this.activity.uiHandler.post(this.activity.frameUpdater);
        if (-1 == frameResult) {
          this.activity.frameIndex++;
          // In autoplay the loop stops after each segment and re-enables 8888 to continue.
          if (this.activity.autoPlay) {
            this.activity.findViewById(8888)
                .post(new EnableButtonRunnable(this));
            this.activity.running = false;
          } else if (this.activity.running) {
            SystemClock.sleep(500L);
            if (4 == this.activity.gameState) {
              while (this.activity.mediaPlayer.isPlaying()) {
                SystemClock.sleep(10L);
              }
            }
          } else {
            break;
          }
        } else if (frameResult == 0) {
          this.activity.running = false;
          // PageBitmapTask follows after 1000 ms, or 10 ms in autoplay.
          int bitmapTaskDelay = 1000;
          if (this.activity.autoPlay) {
            bitmapTaskDelay = 10;
          }
          this.activity.uiHandler.postDelayed(new PageBitmapTask(this), bitmapTaskDelay);
          this.activity.frameIndex = 0;
          break;
        }
      }
    }
    // Buttons are re-enabled in state 4 however the loop ended.
    if (4 == this.activity.gameState) {
      this.activity.uiHandler.post(new ButtonEnableTask(this));
    }
  }
}
