/*
 * Callbacks through which a download reports its state; BroadcastDownloadListener forwards them as
 * broadcasts.
 */
package com.dravanix.xuehanzi.app.download;

import com.dravanix.xuehanzi.db.store.CharRecord;

public interface DownloadListener {
    public void onFinished(CharRecord info);

    public void onReady(String file);

    public void onDownloading(String file);

    public void onStopped(String task);

    public void onIdle();

    public void onPaused(String task);
}
