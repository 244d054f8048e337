package com.dravanix.xuehanzi.app.HappyEnglish;

/**
 * Disables the views 4002 and 4003 while a stepped demo draws a stroke.
 */
class DisableButtonsRunnable implements Runnable {

  final FrameLoop frameLoop;

  DisableButtonsRunnable(FrameLoop frameLoop) {
    this.frameLoop = frameLoop;
  }

  @Override
  public void run() {
    // Posted by FrameLoop only when steppedDemo is set; nothing here re-enables them.
    frameLoop.activity.findViewById(4002).setEnabled(false);
    frameLoop.activity.findViewById(4003).setEnabled(false);
  }
}
