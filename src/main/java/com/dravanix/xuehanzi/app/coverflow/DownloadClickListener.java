/*
 * Starts one download of a package through the system DownloadManager from a popup button. It
 * refuses when offline or when the activity already marks a download as running, and every branch
 * dismisses the popup.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.xuehanzi.R;

class DownloadClickListener implements View.OnClickListener {
    final CoverFlowActivity activity;
    private final PopupWindow window;

    DownloadClickListener(CoverFlowActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    public void onClick(View v) {
        if (!NetworkUtils.isConnected(activity.context)) {
            Toast.makeText(activity.context, R.string.network_inactive, Toast.LENGTH_LONG).show();
            window.dismiss();
        }
        else if (activity.downloading) {
            Toast.makeText(activity.context, "正在下载巴比智慧园 ......", Toast.LENGTH_LONG).show();
            window.dismiss();
        }
        else {
            // Set before enqueueing, so a second tap takes the branch above.
            activity.downloading = true;
            final Uri uri = Uri.parse("https://openbox.mobilem.360.cn/index/d/sid/3003569");
            final DownloadManager.Request request = new DownloadManager.Request(uri);
            // 仅允许在WiFi下下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            MimeTypeMap.getSingleton();
            request.setMimeType("application/vnd.android.package-archive");
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            request.setTitle("巴比智慧园");
            // The returned id is saved under downloadId with commit, which writes synchronously,
            // so it is stored before the receiver can fire.
            final long id = activity.downloadManager.enqueue(request);
            activity.prefs.edit().putLong("downloadId", id).commit();
            // The receiver is registered only here, for download-complete broadcasts, and
            // receiverRegistered records that it now is.
            activity.registerReceiver(activity.downloadReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            activity.receiverRegistered = true;
            Toast.makeText(activity.context, "巴比智慧园开始下载 ......", Toast.LENGTH_LONG).show();
            window.dismiss();
        }
    }
}
