/*
 * Turns download callbacks into broadcasts on the queue's shared broadcastIntent, each tagged with
 * an action code: 2 downloading, 3 finished, 4 paused, 12 stopped. onReady only logs, and onIdle
 * does nothing. Because the same Intent is reused, extras such as a size set by an earlier
 * broadcast stay on later ones.
 */
package com.dravanix.xuehanzi.app.download;

import android.util.Log;

import com.dravanix.xuehanzi.db.store.CharRecord;

class BroadcastDownloadListener implements DownloadListener {
    final DownloadQueue queue;

    BroadcastDownloadListener(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onFinished(CharRecord info) {
        // Refilling first lets a freed slot take the next pending record before the finish
        // broadcast goes out.
        queue.refillTasks();
        queue.broadcastIntent.putExtra("action", 3);
        queue.broadcastIntent.putExtra("name", info.getPinyin());
        queue.hostContext.sendBroadcast(queue.broadcastIntent);
        if (DownloadQueue.logEnabled)
            Log.i(DownloadQueue.logTag, "--finished");

    }

    @Override
    public void onReady(String name) {
        if (DownloadQueue.logEnabled)
            Log.i(DownloadQueue.logTag, "--Ready to download--");
    }

    @Override
    public void onDownloading(String name) {
        queue.broadcastIntent.putExtra("action", 2);
        queue.broadcastIntent.putExtra("name", name);
        queue.hostContext.sendBroadcast(queue.broadcastIntent);
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onStopped(String file) {
        queue.broadcastIntent.putExtra("name", file);
        queue.broadcastIntent.putExtra("action", 12);
        queue.hostContext.sendBroadcast(queue.broadcastIntent);
    }

    @Override
    public void onPaused(String name) {
        queue.broadcastIntent.putExtra("action", 4);
        queue.broadcastIntent.putExtra("name", name);
        queue.hostContext.sendBroadcast(queue.broadcastIntent);
    }
}
