/*
 * Runnable that, when run, re-enables the view with id 4001 in the given TheGJYB activity.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

class EnableButtonTask implements Runnable {
   final TheGJYB activity;

   EnableButtonTask(TheGJYB activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.findViewById(4001).setEnabled(true);
   }
   
}
