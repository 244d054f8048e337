/*
 * Returns the shared Global.storagePath; the context argument is never read.
 */
package com.dravanix.xuehanzi.app.download;

import android.content.Context;

import com.dravanix.common.utils.Global;

public class DownloadPathUtil {
    public static String getStoragePath(Context context)
    {
        return Global.storagePath;
    }
}
