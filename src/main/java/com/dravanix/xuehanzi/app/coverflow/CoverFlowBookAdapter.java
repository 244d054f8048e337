/*
 * Binds an endless cover flow in which each position wraps onto the bitmaps array, and the book at
 * the same index picks which overlay its DownloadItemView shows. The checks run in order:
 * downloaded and on disk, then found in the activity's pendingQueue, then in its takenQueue;
 * otherwise the download icon shows. The status text is tagged with the book key, which
 * CoverFlowHandler matches against messages. The cover image is tagged with the wrapped index,
 * which the click listener reads back.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.db.store.CharRecord;

import java.io.File;

class CoverFlowBookAdapter extends CoverFlowAdapter {

    private BookEntry[] books;
    private Bitmap[] bitmaps;
    /**
     * Built with this adapter, through which it reaches activity on touch-up.
     */
    public View.OnTouchListener touchListener = new CoverFlowTouchListener(this);
    LauncherActivity activity;

    public CoverFlowBookAdapter(Context context, Bitmap[] bitmaps, BookEntry[] books) {
        // The context must be a LauncherActivity or this cast throws; its pendingQueue and
        // takenQueue decide the overlay state.
        activity = (LauncherActivity)context;
        this.bitmaps = bitmaps;
        this.books = books;
    }

    /**
     * Linear scan of pendingQueue, whose entries must be CharRecord; this is a substring test, so
     * a book key found anywhere inside a record's pinyin counts as a match.
     */
    private boolean isInNormalList(String bookKey) {
        boolean result = false;
        for(int index = 0; index < activity.pendingQueue.size(); index++) {
        	if (((CharRecord) activity.pendingQueue.get(index)).getPinyin().contains(bookKey)) {
        		result = true;
        		break;
        	}
        }
        return result;
    }
    
    /**
     * Same substring scan over takenQueue, stopping at the first record whose pinyin contains the
     * key.
     */
    private boolean isInOtherList(String bookKey) {
        boolean result = false;
        for(int index = 0; index < activity.takenQueue.size(); index++) {
        	if (((CharRecord) activity.takenQueue.get(index)).getPinyin().contains(bookKey)) {
        		result = true;
        		break;
        	}
        }
        return result;
    }

    @Override
    public View getCoverFlowItem(int position, View v, ViewGroup parent) {
    	
    	
        DownloadItemView view = null;

        // 如果该view是空的，则创建一个新的view返回，要不就只是改变一下图片，最后返回还是传递过来的调整过的view
        if (v != null) {
            view = (DownloadItemView) v;

        } else {
            view = new DownloadItemView(parent.getContext());
        }

        // 将负数位置转换为正数下标
        if (position < 0) {
            // Wraps only once: with 5 bitmaps, position -2 becomes 3.
            position += bitmaps.length;
        } // end if

        // bitmaps must not be empty. For example, position 12 with 5 bitmaps gives index 2, so the
        // covers repeat every 5 positions.
        int currentIndex = position % bitmaps.length;
        view.getCoverImage().setImageBitmap(bitmaps[currentIndex]);

        // now handle some item specific details

        if (books.length > 0) {
            // books is indexed by the bitmap index, so when it is not empty it needs at least as
            // many entries as bitmaps.
            BookEntry book = books[currentIndex];
            if (book != null) {
                // CoverFlowHandler finds this view for a book by this tag.
                view.getStatusText().setTag(book.getBookKey());
                // Downloaded means download flag 1 and the file still on disk; either one alone is
                // not enough.
                boolean exist = book.getDownloadFlag() == 1 && new File(book.getFilePath()).exists();

                // Just hide/show the views as needed 只是需要时隐藏和显示视图
                if (exist) {
                    view.getProgressBar().setVisibility(ProgressBar.GONE);
                    view.getDownloadIcon().setVisibility(ImageView.GONE);
                    view.getProgressBackground().setVisibility(ImageView.GONE);
                    view.getStatusText().setVisibility(TextView.GONE);
                }
                else if (isInNormalList(book.getBookKey())) {
                    // Pending books hide the download icon and show the overlay with the waiting
                    // label.
                    view.getDownloadIcon().setVisibility(ImageView.GONE);
                    view.getProgressBar().setVisibility(ProgressBar.VISIBLE);//设置此书为处理中
                    view.getProgressBackground().setVisibility(ImageView.VISIBLE);
                    view.getStatusText().setVisibility(TextView.VISIBLE);
                    view.getStatusText().setText("等待中");
                }
                else if(isInOtherList(book.getBookKey())) {
                	// Taken books show the overlay but keep whatever status text the view already
                	// has, such as the last percentage written by CoverFlowHandler.
                	view.getDownloadIcon().setVisibility(ImageView.GONE);
                    view.getProgressBar().setVisibility(ProgressBar.VISIBLE);//设置此书为处理中
                    view.getProgressBackground().setVisibility(ImageView.VISIBLE);
                    view.getStatusText().setVisibility(TextView.VISIBLE);
                }
                else {
                    // these elements should be set to the requisite default
                    view.getDownloadIcon().setVisibility(ImageView.VISIBLE);
                    // Matches the initial visibility set in DownloadItemView's constructor.
                    view.getProgressBar().setVisibility(ProgressBar.INVISIBLE);
                    view.getProgressBackground().setVisibility(ImageView.INVISIBLE);
                    view.getStatusText().setVisibility(TextView.INVISIBLE);
                }
            }
        }

        // the tag used to identify the book is the one on the wrapped position
        view.getCoverImage().setTag(Integer.valueOf(currentIndex));
        return view;
    }

    public Integer getWrappedPosition(int position) {

        // Positions below bitmaps.length are returned unchanged. From there on they wrap, for
        // example 7 with 5 bitmaps gives 2.
        if (position >= bitmaps.length) {
            int wrappedIndex = position % bitmaps.length;
            return Integer.valueOf(wrappedIndex);
        } else {
            return Integer.valueOf(position);
        }

    }

    public void setBooks(BookEntry[] books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        // Effectively unbounded so the gallery scrolls without end; getItem and getItemId map
        // positions back into the bitmap range.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return getWrappedPosition(position);
    }

    @Override
    public long getItemId(int position) {
        if (position >= bitmaps.length) {
            int wrappedIndex = position % bitmaps.length; // 当数据的数组数据选完以后，使其循环起来
            return wrappedIndex;
        } else {
            return position;
        }
    }

}
