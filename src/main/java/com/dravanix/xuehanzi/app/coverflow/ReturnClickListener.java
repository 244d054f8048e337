/*
 * On a click, checks through NativeMethodUtils that the shelf book's file opens with the
 * application's open-file password. If it does, an activity is started by action, with the file
 * path and book key as extras. Click sounds go through the hosting LauncherActivity, so the
 * context must be one.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;

class ReturnClickListener implements View.OnClickListener {
    final CoverFlowActivity activity;
    private final BookEntry shelfItem;
    private final int wordIndex;
    private final PopupWindow popup;

    ReturnClickListener(CoverFlowActivity activity, BookEntry shelfItem,
                        int wordIndex, PopupWindow popup) {
        this.activity = activity;
        this.shelfItem = shelfItem;
        this.wordIndex = wordIndex;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        ((LauncherActivity) activity.context).loadSound(R.raw.clickreturn, 0);

        // A nonzero handle means the file opened. It is closed at once, before anything is
        // launched.
        int fHandle = NativeMethodUtils.Generalfopen(
                shelfItem.getFilePath(),
                MyApplication.getInstance().getOpenFilePassword());
        if (fHandle != 0) {
            NativeMethodUtils.Generalfclose(fHandle);
            Intent it = new Intent();
            it.putExtra("FileName", shelfItem.getFilePath());
            it.putExtra("ShelfType", shelfItem.getBookKey());
            // Open method 4 uses the HappyEnglish action. Every other method opens the game at gate
            // 0 with this word index.
            if (4 == shelfItem.getOpenMethod()) {
                it.setAction("com.dravanix.action.HappyEnglish.TheGJYB");
            } else {
                it.setAction("com.dravanix.action.games.TszGame");
                it.putExtra("gates", 0);
                it.putExtra("wordindex", wordIndex);
            }
            ((LauncherActivity) activity.context).loadSound(
                    R.raw.clickentermoudle, 0);
            activity.context.startActivity(it);
        }
        // The popup closes whether or not the file opened, so a failed open just dismisses it.
        popup.dismiss();
    }
}
