/*
 * Forwards every download-complete broadcast it receives to the activity's checkDownload; the
 * intent, and so which download finished, is not examined here.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final CoverFlowActivity activity;

    DownloadCompleteReceiver(CoverFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.checkDownload();
    }
}
