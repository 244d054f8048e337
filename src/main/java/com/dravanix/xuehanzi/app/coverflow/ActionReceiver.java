package com.dravanix.xuehanzi.app.coverflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dravanix.xuehanzi.ui.PathUtils;

/**
 * Relays download broadcasts to shelfHandler: action becomes what, size becomes arg1, and name
 * minus its first path segment becomes obj.
 */
class ActionReceiver extends BroadcastReceiver {
    final CoverFlowActivity activity;

    ActionReceiver(CoverFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Message message = activity.shelfHandler.obtainMessage();
        // Every broadcast must carry an integer action extra.
        message.what = (Integer) intent.getExtras().get("action");
        String name = intent.getStringExtra("name");
        if (name != null) {
            Integer size = (Integer) intent.getExtras().get("size");
            if (size != null)
                message.arg1 = size.intValue();
            message.obj = PathUtils.stripFirstSegment(name);
        }
        message.sendToTarget();
    }
}
