/*
 * Updates the cover flow from messages whose obj carries a book key. A message with what 1 sets a
 * download percentage, and 3 refreshes the shelf after a book finishes. 8 empties takenQueue and
 * pendingQueue, calls refillTasks and resets every visible cover, and 100 captures the activity
 * and starts an ActivityTask. Views are matched by the book key that CoverFlowBookAdapter put in
 * each status text's tag. The activity field is assigned only while handling a 100 message, so
 * cases 1, 3 and 8 do nothing until one has been handled.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.xuehanzi.app.task.ActivityTask;

import java.lang.ref.WeakReference;

class CoverFlowHandler extends Handler {
    /**
     * Weak holder set by the constructor and read only in case 100.
     */
    WeakReference activityRef;
    CoverFlowActivity activity;
    /**
     * Fetched again from the activity in each case before use.
     */
    CoverFlow coverFlow;

    CoverFlowHandler(CoverFlowActivity activity) {
        activityRef = new WeakReference<CoverFlowActivity>(activity);
    }

    public void handleMessage(Message msg) {
        // Cast for every message, so obj must be a String or null whatever the what code is.
        String bookKey = (String) msg.obj;
        switch (msg.what) {
            case 1:
                // arg1 is a percentage against the bar maximum of 100 set in DownloadItemView:
                // arg1 42 fills the bar to 42 and writes "42%".
                final int progress = msg.arg1;
                if (activity != null) {
                    coverFlow = activity.coverFlow;
                    if (coverFlow != null) {
                        // Only covers currently laid out as children are visited; the others are
                        // bound again by the adapter when they scroll in.
                        for (int i = 0; i < coverFlow.getChildCount(); i++) {
                            // Children are cast straight to CoverFlowItemWrapper and their first
                            // child to DownloadItemView, the structure the adapters build.
                            final CoverFlowItemWrapper item = (CoverFlowItemWrapper) coverFlow.getChildAt(i);
                            final DownloadItemView view = (DownloadItemView) item.getChildAt(0);
                            if (view != null) {
                                final TextView textView = view.getStatusText();
                                if (textView != null) {
                                    final String currentId = (String) textView.getTag();
                                    // A substring test, not equality: the view matches whenever
                                    // its tag occurs anywhere inside the message's key.
                                    if (bookKey.contains(currentId)) {
                                        final ProgressBar progressBar = view.getProgressBar();
                                        if (progressBar != null) {
                                            progressBar.setProgress(progress);
                                        }
                                        textView.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                if (activity != null) {
                    // refresh downloaded item
                    activity.loadItems(activity.moduleId);
                    // The cover flow's adapter must be a CoverFlowBookAdapter for this cast.
                    final CoverFlowBookAdapter adapter = (CoverFlowBookAdapter) activity.coverFlow.getAdapter();
                    adapter.setBooks(activity.shelfItems);

                    // A small book's finish can arrive before its first progress message, so the
                    // visible views are looked up here as well.
                    coverFlow = activity.coverFlow;
                    if (coverFlow != null) {
                        for (int i = 0; i < coverFlow.getChildCount(); i++) {
                            final CoverFlowItemWrapper item = (CoverFlowItemWrapper) coverFlow.getChildAt(i);
                            if (item != null) {
                                final DownloadItemView view = (DownloadItemView) item.getChildAt(0);
                                if (view != null) {
                                    final TextView textView = view.getStatusText();
                                    if (textView != null) {
                                        final String currentId = (String) textView.getTag();
                                        if (bookKey.contains(currentId)) {
                                            final ProgressBar progressBar = view.getProgressBar();
                                            if (progressBar != null) {
                                                // Only the progress bar, its background and the
                                                // status text are hidden; the download icon is left
                                                // as it is.
                                                progressBar.setVisibility(ProgressBar.GONE);
                                            }
                                            final ImageView imageView = view.getProgressBackground();
                                            if (imageView != null) {
                                                imageView.setVisibility(ImageView.GONE);
                                            }
                                            textView.setVisibility(TextView.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 8:
                // Nothing is cancelled unless downloadQueue exists.
                if (activity != null && activity.downloadQueue != null) {
                    if (activity.takenQueue != null) {
                        // Empties the queue, one record at a time from its head.
                        while (!activity.takenQueue.isEmpty()) {
                            // poll removes the head each time, so the loop ends with the queue
                            // empty; these are the same queues the adapter checks for pending and
                            // taken books.
                            activity.takenQueue.poll();
                        }
                    }
                    if (activity.pendingQueue != null) {
                        while (!activity.pendingQueue.isEmpty()) {
                            activity.pendingQueue.poll();
                        }
                    }

                    // Sync is stopped only after both lists have been cancelled: with nothing
                    // pending, refillTasks finishes every finished task slot and restarts none.
                    activity.downloadQueue.refillTasks();
                    // A failure can come before any progress message.
                    coverFlow = activity.coverFlow;
                    if (coverFlow != null) {
                        // Every visible cover is reset to the default overlay, whichever book the
                        // message named, which matches the adapter's not-downloaded state.
                        for (int i = 0; i < coverFlow.getChildCount(); i++) {
                            final CoverFlowItemWrapper item = (CoverFlowItemWrapper) coverFlow.getChildAt(i);
                            final DownloadItemView view = (DownloadItemView) item.getChildAt(0);
                            if (view != null) {
                                final ProgressBar progressBar = view.getProgressBar();
                                if (progressBar != null) {
                                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                                }
                                final ImageView downloadIcon = view.getDownloadIcon();
                                if (downloadIcon != null) {
                                    downloadIcon.setVisibility(ImageView.VISIBLE);
                                }
                                final ImageView imageView = view.getProgressBackground();
                                if (imageView != null) {
                                    imageView.setVisibility(ImageView.INVISIBLE);
                                }
                                final TextView textView = view.getStatusText();
                                if (textView != null) {
                                    textView.setVisibility(TextView.INVISIBLE);
                                }
                            }
                        }
                    }
                }
                break;
            case 100:
                // The weakly held activity becomes the strong activity field that cases 1, 3 and 8
                // use.
                activity = (CoverFlowActivity) activityRef.get();
                ActivityTask task = new ActivityTask(activity);
                task.execute();
            default:
                break;
        }
    }
}
