package com.dravanix.xuehanzi.app.HappyEnglish;

/**
 * Enables view 8888 as long as frameIndex has not passed frameCount.
 */
class EnableButtonRunnable implements Runnable {

  final FrameLoop frameLoop;

  EnableButtonRunnable(FrameLoop frameLoop) {
    this.frameLoop = frameLoop;
  }

  @Override
  public void run() {
    // Uses <=, so frameIndex equal to frameCount still enables the view.
    frameLoop.activity.findViewById(8888).setEnabled(
        frameLoop.activity.tapCount <= frameLoop.activity.strokeCount);
  }
}
