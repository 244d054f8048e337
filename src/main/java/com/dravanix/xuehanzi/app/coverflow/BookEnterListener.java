package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.widget.PopupWindow;

import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.app.download.DownloadTask;
import com.dravanix.xuehanzi.db.store.CharRecord;

/**
 * Queues and starts the download of the matching book unless the activity already lists it.
 */
class BookEnterListener implements View.OnClickListener {
    final CoverFlowActivity activity;
    private final String bookName;
    private final DownloadItemView itemViews;
    private final PopupWindow popup;

    BookEnterListener(CoverFlowActivity activity, String bookName,
                      DownloadItemView itemViews, PopupWindow popup) {
        this.activity = activity;
        this.bookName = bookName;
        this.itemViews = itemViews;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        ((LauncherActivity) activity.context).loadSound(R.raw.clickenter,
                0);
        CharRecord charInfo = null;
        String filePath = null;
        // Picks the first matched word whose pinyin contains bookName. With no match, the last
        // entry stays selected and nothing is queued.
        for (int i = 0; i < ((LauncherActivity) activity.context).matchedWords
                .size(); i++) {
            charInfo = (CharRecord) ((LauncherActivity) activity.context).matchedWords
                    .get(i);
            filePath = charInfo.getPinyin();
            if (filePath.contains(bookName)) {
                break;
            }
        }
        // Books without a record or already listed are ignored, and the popup stays open in that
        // case.
        if (charInfo == null || !filePath.contains(bookName) || activity.isInNormalList(filePath) ||  activity.isInOtherList(filePath)) {
            return;
        }

        (itemViews)
                .getProgressBar().setVisibility(View.VISIBLE);
        (itemViews)
                .getProgressBackground().setVisibility(View.VISIBLE);
        (itemViews)
                .getStatusText().setVisibility(View.VISIBLE);
        // The waiting text is shown only when takenQueue holds entries.
        if (((LauncherActivity) activity.context).takenQueue
                .size() > 0) {
            (itemViews).getStatusText()
                    .setText("等待中");
        }

        // Flag 0 lets fillTasks give this record a task slot.
        charInfo.setFlag(0);
        ((LauncherActivity) activity.context).downloadQueue.addBook(charInfo);
        DownloadTask task = ((LauncherActivity) activity.context).downloadQueue
                .findTaskByName(filePath);
        // Null when the record is still pending because every slot is busy.
        if (task != null) {
            task.start();
        }

        popup.dismiss();
    }
}
