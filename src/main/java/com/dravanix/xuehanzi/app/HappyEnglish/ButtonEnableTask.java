/*
 * Runnable that re-enables the views with ids 4001, 4002 and 4003 in the owner's activity when it
 * runs.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

class ButtonEnableTask implements Runnable {
   final FrameLoop owner;

   ButtonEnableTask(FrameLoop owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.activity.findViewById(4001).setEnabled(true);
      this.owner.activity.findViewById(4002).setEnabled(true);
      this.owner.activity.findViewById(4003).setEnabled(true);
   }
   
}
