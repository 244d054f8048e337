/*
 * Deferred step, posted by TdishuScrollTask, that starts the view's reverse animation.
 */
package com.dravanix.xuehanzi.app.games;

class TdishuReverseStarter implements Runnable {
    final TdishuScrollTask task;
    TdishuReverseStarter(TdishuScrollTask task){this.task = task;}
    public void run() { task.view.startReverse(); }
}
