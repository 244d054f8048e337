package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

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
   * Runs blocking sleeps, so views are changed only through runnables posted to handler or a
   * view.
   */
  @Override
  public void run() {
    if (this.activity.steppedDemo) {
      this.activity.handler.post(new DisableButtonsRunnable(this));
    }
    int frameResult = -1;
    // In step 4, any track already playing finishes before the first frame is fetched.
    if (4 == this.activity.currentStep) {
      while (this.activity.mediaPlayer.isPlaying()) {
        SystemClock.sleep(10L);
      }
    }
    // The loop also stops when clickTarget is no longer visible.
    while (!this.activity.isFinishing() && this.activity.drawing
        && this.activity.clickTarget.getVisibility() == View.VISIBLE) {
      if (this.activity.paused) {
        SystemClock.sleep(900L);
      } else if (this.activity.lastDrawable != null) {
        // The previous frame has not been drawn yet.
        SystemClock.sleep(10L);
      } else {
        // Segment sound plays only at a segment start, while strokeIndex is below strokeCount and
        // nothing else is playing.
        if (-1 == frameResult
            && 4 == this.activity.currentStep
            && this.activity.strokeIndex < this.activity.strokeCount
            && !this.activity.mediaPlayer.isPlaying()
            ) {
          byte[] soundBytes = NativeMethodUtils.MiaoHongBiHuaGetSND(
              this.activity.fileHandle, this.activity.strokeIndex);
          this.activity.playMusicBytes(soundBytes);
        }
        // -1 ends a segment and advances strokeIndex; 0 ends playback and resets it to 0; other
        // values draw another frame.
        frameResult = NativeMethodUtils.MiaoHongGetNextFrameData(
            this.activity.fileHandle, Color.RED, 48, this.activity.drawingData);
        this.activity.cachedBitmap = this.activity.decodeBitmap(this.activity.drawingData);
        this.activity.lastDrawable = BitmapUtils.toDrawable(this.activity.cachedBitmap);
        this.activity.handler.post(this.activity.showFrameTask);
        if (-1 == frameResult) {
          this.activity.strokeIndex++;
          // In a stepped demo the loop stops after each segment and re-enables 8888 to continue.
          if (this.activity.steppedDemo) {
            this.activity.findViewById(8888)
                .post(new EnableButtonRunnable(this));
            this.activity.drawing = false;
          } else if (this.activity.drawing) {
            SystemClock.sleep(500L);
            if (4 == this.activity.currentStep) {
              while (this.activity.mediaPlayer.isPlaying()) {
                SystemClock.sleep(10L);
              }
            }
          } else {
            break;
          }
        } else if (frameResult == 0) {
          this.activity.drawing = false;
          // PageBitmapTask follows after 1000 ms, or 10 ms in a stepped demo.
          int bitmapTaskDelay = 1000;
          if (this.activity.steppedDemo) {
            bitmapTaskDelay = 10;
          }
          this.activity.handler.postDelayed(new PageBitmapTask(this), bitmapTaskDelay);
          this.activity.strokeIndex = 0;
          break;
        }
      }
    }
    // Buttons are re-enabled in step 4 however the loop ended.
    if (4 == this.activity.currentStep) {
      this.activity.handler.post(new ButtonEnableTask(this));
    }
  }
}
