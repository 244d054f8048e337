package com.dravanix.xuehanzi.app.HappyEnglish;

/**
 * Enables the view with id 4001 and clicks it.
 */
class AutoClickRunnable implements Runnable {
  final TheGJYB activity;

  AutoClickRunnable(TheGJYB activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // The view is enabled first and stays enabled after the click.
    activity.findViewById(4001).setEnabled(true);
    activity.findViewById(4001).performClick();
  }
}
