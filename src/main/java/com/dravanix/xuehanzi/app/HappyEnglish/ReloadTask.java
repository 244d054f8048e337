/*
 * Runnable that resets TheGJYB's drawing state and then hands off to playbackTask on a new thread,
 * working only through fields on the activity.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import com.dravanix.common.utils.NativeMethodUtils;

class ReloadTask implements Runnable {
   final TheGJYB activity;

   ReloadTask(TheGJYB activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Re-renders the current word, rebinds clickTarget and stops any playback before restarting
      // it.
      NativeMethodUtils.MiaoHongGetBmpDrawingChi(this.activity.fileHandle, 24, this.activity.currentWords[0].substring(this.activity.splitIndex + 2), this.activity.delayMs, this.activity.strokeColor, this.activity.drawColor, this.activity.highlightColor, this.activity.drawingData, 100, 0);
      this.activity.clickTarget = this.activity.findViewById(4000);
      // A failure in stop() is ignored, so the restart still happens.
      if(this.activity.mediaPlayer.isPlaying()){
         try {
            this.activity.mediaPlayer.stop();
         } catch (Exception e) {
         }
      }

      // Both fields are set before the thread starts, so playbackTask sees them.
      this.activity.lastDrawable = null;
      this.activity.drawing = true;
      (new Thread(this.activity.playbackTask)).start();
   }
   
}
