/*
 * Runnable that refreshes the image for the activity's current word. The native call fills
 * drawingData, which is decoded into cachedBitmap and shown as clickTarget's background. It reads
 * and writes only fields held on the owner's activity.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;

class PageBitmapTask implements Runnable {
   final FrameLoop owner;

   PageBitmapTask(FrameLoop owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // Renders the current word into drawingData, turns it into a bitmap and sets it as
      // clickTarget's background.
      NativeMethodUtils.MiaoHongGetBmpDrawingChi(
		   this.owner.activity.fileHandle,
		   24,
		   this.owner.activity.currentWords[0].substring(this.owner.activity.splitIndex + 2),
		   this.owner.activity.delayMs,
		   this.owner.activity.strokeColor,
		   this.owner.activity.drawColor,
		   this.owner.activity.highlightColor, this.owner.activity.drawingData,
		   100,
		   0);
      this.owner.activity.cachedBitmap=this.owner.activity.decodeBitmap(this.owner.activity.drawingData);
      this.owner.activity.clickTarget.setBackground(BitmapUtils.toDrawable(this.owner.activity.cachedBitmap));
      // Clears lastDrawable so that a later ResetBackgroundTask run does not put an older drawable
      // back over this bitmap.
      this.owner.activity.lastDrawable= null;
   }
   
}
