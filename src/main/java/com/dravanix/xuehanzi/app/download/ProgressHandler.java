/*
 * Receives messages from download tasks and rebroadcasts them through the queue's shared Intent.
 * what 6 only logs, and what 8 sends action 8 at once. Every other message is a progress report,
 * sent as action 1 with the record's pinyin as name and its level as size, and throttled by
 * minInterval.
 */
package com.dravanix.xuehanzi.app.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravanix.xuehanzi.db.store.CharRecord;

class ProgressHandler extends Handler {
    final DownloadQueue queue;

    ProgressHandler(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // receive the progress
        if (message.what == 6) {
            if (DownloadQueue.logEnabled)
                Log.i(DownloadQueue.logTag, "File is Error");
            return;
        } else if (message.what == 8) {
            CharRecord info = (CharRecord) message.obj;
            queue.broadcastIntent.putExtra("action", 8);
            // With a null record, the name and size left on the shared Intent by an earlier
            // broadcast go out unchanged.
            if (info != null) {
                queue.broadcastIntent.putExtra("name", info.getPinyin());
                queue.broadcastIntent.putExtra("size", info.getLevel());
            }
            queue.hostContext.sendBroadcast(queue.broadcastIntent);
            return;
        }

        // A report is dropped unless more than minInterval ms have passed since the last one. With
        // minInterval 0, a second report in the same millisecond is dropped.
        if (System.currentTimeMillis() - queue.lastSendTime > queue.minInterval) {
            // Unlike the what 8 branch, this path needs a non-null record.
            CharRecord info = (CharRecord) message.obj;
            queue.broadcastIntent.putExtra("action", 1);
            queue.broadcastIntent.putExtra("name", info.getPinyin());
            queue.broadcastIntent.putExtra("size", info.getLevel());
            queue.hostContext.sendBroadcast(queue.broadcastIntent);
            queue.lastSendTime = System.currentTimeMillis();
        }
    }
}
