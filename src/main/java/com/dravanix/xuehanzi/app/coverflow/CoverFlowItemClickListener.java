/*
 * Handles taps on covers. Side covers only play a sound, and the centre cover is resolved to its
 * BookEntry through the index the adapter stored in the cover image's tag. A book with update flag
 * 1 whose file exists opens directly when offline and shows the update prompt when online; any
 * other book goes to the activity's openItem.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;

import java.io.File;

class CoverFlowItemClickListener implements AdapterView.OnItemClickListener {
    final CoverFlowActivity activity;

    CoverFlowItemClickListener(CoverFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        final CoverFlow flow = (CoverFlow) parent;
        // 不能点击CoverFlow的两侧
        if ((position > flow.getFirstVisiblePosition()) && (position < flow.getLastVisiblePosition())) {
            final DownloadItemView view = (DownloadItemView) ((CoverFlowItemWrapper) itemView).getChildAt(0);
            final ImageView imageView = view.getCoverImage();
            // This is the wrapped index set by CoverFlowBookAdapter, not the raw gallery position.
            final Integer bookPosition = (Integer) imageView.getTag();
            final BookEntry bookInfo = activity.getItem(bookPosition);
            // The book must have update flag 1 (the adapter checks the download flag instead) and
            // its file must be on disk.
            final boolean exist = bookInfo != null && bookInfo.getUpdateFlag() == 1 && new File(bookInfo.getFilePath()).exists();
            if (exist) // 书籍所在的文件存在
            {
                if (!NetworkUtils.isConnected(activity.context)) // 非连网状态下点击可阅读的书籍，则直接打开阅读书籍
                {
            		// The handle serves only as a check: a non-zero handle is closed at once and
            		// the reader is launched, while a zero handle leaves the tap with no effect.
            		int nReadFile = NativeMethodUtils.Generalfopen(bookInfo.getFilePath(), MyApplication.getInstance().getOpenFilePassword());
            		
            		if (nReadFile != 0)
            		{
            			NativeMethodUtils.Generalfclose(nReadFile);
	                    Intent intent = new Intent();
	                    intent.putExtra("FileName", bookInfo.getFilePath());
						intent.putExtra("ShelfType", bookInfo.getBookKey());
						// Open method 4 uses a different action and gets no gates or wordindex
						// extras.
						if (4 == bookInfo.getOpenMethod()) {
							intent.setAction("com.dravanix.action.HappyEnglish.TheGJYB");
						}
						else {
							intent.setAction("com.dravanix.action.games.TszGame");
							intent.putExtra("gates", 0);
							intent.putExtra("wordindex", bookPosition);
						}
						((LauncherActivity) activity.context).loadSound(R.raw.clickentermoudle, 0);
						activity.context.startActivity(intent);
            		}
                }
                else {
                    activity.showUpdatePrompt(bookPosition, bookInfo, view);
                }
            }
            else {
                activity.openItem(bookPosition, view);
            }
        }
        else {
        	// 点击两侧封面时播放音效
        	activity.loadSound(R.raw.selectbook, 0);
        }
    }
}
