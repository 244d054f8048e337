package com.dravanix.xuehanzi.app.HappyEnglish;

/**
 * Enables view 8888 as long as strokeIndex has not passed strokeCount.
 */
class EnableButtonRunnable implements Runnable {

  final FrameLoop frameLoop;

  EnableButtonRunnable(FrameLoop frameLoop) {
    this.frameLoop = frameLoop;
  }

  @Override
  public void run() {
    // Uses <=, so strokeIndex equal to strokeCount still enables the view.
    frameLoop.activity.findViewById(8888).setEnabled(
        frameLoop.activity.strokeIndex <= frameLoop.activity.strokeCount);
  }
}
