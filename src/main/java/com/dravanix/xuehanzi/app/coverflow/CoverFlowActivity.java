/*
 * Shows the books of one study module as a horizontal cover-flow shelf and opens or downloads the
 * book under a tapped cover. loadItems reads the module's class 0 rows from the content provider
 * into slot-indexed arrays and a map. It takes each cover from a password-opened image pack, and
 * onCreate falls back to bundled covers when slot 0 has none. openItem either starts a reading or
 * game activity for a file that opens, or queues the matching character record for download. The
 * activity also lays out scaled title, cloud and animation views, shows popup dialogs, and tracks
 * a DownloadManager download whose id lives in the default SharedPreferences. onCreate builds
 * flowHelper, bottomImage, downloadManager and prefs, which onResume, onPause, checkDownload and
 * onDestroy later use.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DataUtils;
import com.dravanix.common.utils.DbQueryUtils;
import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.NetworkUtils;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.xuehanzi.BackgroundMusic;
import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.app.download.DownloadTask;
import com.dravanix.xuehanzi.app.resource.ImageResources;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.CharRecord;
import com.dravanix.xuehanzi.ui.GifView;
import com.dravanix.xuehanzi.ui.ViewInflater;
import com.dravanix.xuehanzi.ui.ViewScroller;
import com.dravanix.xuehanzi.ui.sound.SoundBinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The queues (takenQueue, pendingQueue, matchedWords, downloadQueue), displayScaler, loadSound and
 * the create*Params layout helpers are not declared here, so they come from LauncherActivity.
 */
public class CoverFlowActivity extends LauncherActivity {
    /**
     * shelfItems and bitmaps are parallel arrays indexed by shelf slot, and itemMap holds the same
     * entries keyed by slot. Both stay empty when the module query gives no cursor.
     */
    BookEntry[] shelfItems = new BookEntry[0];
    Bitmap[] bitmaps = new Bitmap[0];
    String pendingName = null;
    private boolean loadComplete = false;

    /**
     * Set by layoutTitleViews and used as the target view for the GIF animation in
     * updateAnimation.
     */
    ImageView bottomImage;
    /**
     * Holds the scaled layout height of the right title image, stored from its layout params
     * rather than from a measured view.
     */
    int titleHeight = 0;
    /**
     * Created lazily by updateAnimation. onPause releases it and sets it back to null only while
     * it is playing.
     */
    GifView animView;

    public static String numericKey = "204046330839890";
    public static String zeroValue = "0";
    public static String brandName = "mingDianKK";
    public static String encodedLabel = "%E8%94%B5%E9%AD%ED";

    CoverFlow coverFlow;

    /**
     * Scrolls the two cloud views. It is built in layoutClouds, started in onResume and stopped in
     * both onPause and onStop.
     */
    private ViewScroller flowHelper;

    /**
     * Registered in onCreate for the "zhihuihanzi" action and unregistered in onDestroy, so each
     * registration has exactly one matching removal.
     */
    BroadcastReceiver dravanixReceiver = new ActionReceiver(this);
    /**
     * Unregistered only while receiverRegistered is true, and the flag is cleared each time, so
     * unregisterReceiver is never called twice for it.
     */
    BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
    /**
     * Receives message 100 the first time the window gains focus.
     */
    CoverFlowHandler shelfHandler = new CoverFlowHandler(this);

    Context context;
    /**
     * Set in onCreate before loadItems runs. hasItems reads it again later for the same module
     * filter.
     */
    String moduleId = null;

    /**
     * Lets onWindowFocusChanged act only on the first focus gain.
     */
    private boolean focusPending = true;
    private boolean resumed = true;

    /**
     * Only index 0 is read, as the background of the container view.
     */
    int[] resourceIds = ImageResources.backgroundIds;
    /**
     * Built in onCreate with density scaling turned off, so the fallback covers decode at their
     * stored pixel size.
     */
    BitmapFactory.Options decodeOptions;
    DownloadManager downloadManager;
    SharedPreferences prefs;
    /**
     * Guards every unregisterReceiver call for downloadReceiver. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;
    /**
     * Cleared by checkDownload when the stored download is pending, paused, successful or failed.
     */
    boolean downloading = false;

    private final boolean unusedFlag = false;

    /**
     * Places both clouds at 202x96 design units, at tops 40 and 180, and hands them to flowHelper:
     * cloud1 starts half a screen width in and cloud2 starts at 0. On a repeat call, clear() first
     * empties the helper so the same clouds are not added twice. clear() returns the helper, which
     * lets addView be chained.
     */
    private void layoutClouds() {
        final ImageView cloud1View = (ImageView) this.findViewById(R.id.flowC1);
        RelativeLayout.LayoutParams cloud1Params = createRelativeParams(202, 96, 0, 40);
        cloud1View.setLayoutParams(cloud1Params);
        final ImageView cloud2View = (ImageView) this.findViewById(R.id.flowC2);
        RelativeLayout.LayoutParams cloud2Params = createRelativeParams(202, 96, 0, 180);
        cloud2View.setLayoutParams(cloud2Params);

        if (flowHelper == null) {
            flowHelper = new ViewScroller(cloud1View, DisplayScaler.screenWidth / 2);
        } else {
            flowHelper.clear().addView(cloud1View, DisplayScaler.screenWidth / 2);
        }

        flowHelper.addView(cloud2View, 0);
        // Queues the background music start on the cover flow's message queue instead of running
        // it inline during layout.
        this.coverFlow.postDelayed(new BackgroundMusicRunnable(this), 0);
    }

    /**
     * Builds the "study more" popup, 345x482 design units scaled uniformly by getScale(). It has a
     * close image and three buttons: download, help, and one that starts an exit transition. The
     * window is pinned to the right edge, just below the title area.
     */
    void showPopupMenu(final int popupViewResId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View popupView = layoutInflater.inflate(popupViewResId, null);
        final PopupWindow popupWin = new PopupWindow(popupView,
                (int) (345.0F * this.displayScaler.getScale()), (int) (482.0F * this.displayScaler.getScale()), true);
        FrameLayout frameLayout = (FrameLayout) popupView.findViewById(R.id.studymore);
        FrameLayout.LayoutParams menuParams = this.createFrameParams(321, 461, 0, 15);
        frameLayout.setLayoutParams(menuParams);
        FrameLayout part1Frame = (FrameLayout) popupView.findViewById(R.id.part1);
        // This and the next three lines swap the scaleX(280) share of the left margin for
        // getScale()*280. For example, with scaleX(280)=420 and a scale of 1.2, a margin of 420
        // becomes 420-420+336=336, so the horizontal offset uses the uniform scale.
        int axisLeft = (int) this.displayScaler.scaleX(280);
        int uniformLeft = (int) (this.displayScaler.getScale() * 280.0F);
        FrameLayout.LayoutParams part1Params = this.createFrameParams(50, 50, 280, 0);
        part1Params.leftMargin -= axisLeft;
        part1Params.leftMargin += uniformLeft;
        part1Frame.setLayoutParams(part1Params);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.close);
        FrameLayout.LayoutParams imageViewParams = this.createFrameParams(50, 50, 0, 0);
        imageView.setLayoutParams(imageViewParams);
        // The same swap as for part1, on the vertical axis: scaleY(185) is removed from part2's
        // top margin and getScale()*185 is added.
        int axisTop = (int) this.displayScaler.scaleY(185);
        int uniformTop = (int) (this.displayScaler.getScale() * 185.0F);
        FrameLayout part2Frame = (FrameLayout) popupView.findViewById(R.id.part2);
        FrameLayout.LayoutParams part2Params = this.createFrameParams(233, 270, 45, 185);
        part2Params.topMargin -= axisTop;
        part2Params.topMargin += uniformTop;
        part2Frame.setLayoutParams(part2Params);
        Button patriarchButton = (Button) popupView.findViewById(R.id.bpatriarch);
        FrameLayout.LayoutParams patriarchParams = this.createFrameParams(233, 73, 0, 0);
        patriarchButton.setLayoutParams(patriarchParams);
        patriarchButton.setOnClickListener(new DownloadClickListener(this, popupWin));
        // The help button's 90-unit top margin is rescaled with the uniform scale, like part2
        // above.
        int axisHelpTop = (int) this.displayScaler.scaleY(90);
        int uniformHelpTop = (int) (this.displayScaler.getScale() * 90.0F);
        Button helpButton = (Button) popupView.findViewById(R.id.bhelp);
        FrameLayout.LayoutParams helpParams = this.createFrameParams(233, 73, 0, 90);
        helpParams.topMargin -= axisHelpTop;
        helpParams.topMargin += uniformHelpTop;
        helpButton.setLayoutParams(helpParams);
        helpButton.setOnClickListener(new HelpClickListener(this, popupWin));
        Button shareButton = (Button) popupView.findViewById(R.id.bshare);
        FrameLayout.LayoutParams shareParams = this.createFrameParams(233, 73, 0, 180);
        // Every margin in a FrameLayout is measured from the frame top. The share button's top is
        // set to the help button's bottom plus the gap between the patriarch bottom and the help
        // top. For example, with patriarch at 0+88 and help at 108+88, the gap is 20 and share
        // starts at 196+20=216, keeping the three buttons evenly spaced.
        int helpBottom = helpParams.topMargin + helpParams.height;
        shareParams.topMargin = helpParams.topMargin - patriarchParams.topMargin - patriarchParams.height + helpBottom;
        shareButton.setLayoutParams(shareParams);
        shareButton.setOnClickListener(new ExitTransitionClickListener(this, popupWin));
        // All four clickable views in the popup play the same enter sound.
        SoundBinder.bindSound(patriarchButton, R.raw.clickenter, this);
        SoundBinder.bindSound(helpButton, R.raw.clickenter, this);
        SoundBinder.bindSound(shareButton, R.raw.clickenter, this);
        SoundBinder.bindSound(imageView, R.raw.clickenter, this);
        popupWin.setOutsideTouchable(true);
        popupWin.update();
        popupWin.setTouchable(true);
        popupWin.setFocusable(true);
        // An empty BitmapDrawable background lets the PopupWindow react to outside touches and the
        // back key, together with setOutsideTouchable.
        BitmapDrawable drawable = new BitmapDrawable();
        popupWin.setBackgroundDrawable(drawable);
        int xOffset = this.displayScaler.getScreenWidth() - popupView.getWidth();
        // titleHeight comes from layoutTitleViews, so the popup opens just below the right title
        // image.
        int yOffset = this.titleHeight;
        popupWin.showAtLocation(popupView, Gravity.NO_GRAVITY, xOffset, yOffset);
        // The close image dismisses the popup through DismissClickListener. This listener is
        // attached after the window is shown.
        imageView.setOnClickListener(new DismissClickListener(this, popupWin));
    }

    /**
     * Linear scan of takenQueue for a record whose pinyin equals name. An empty queue gives false.
     * openItem uses it with isInNormalList so that a pinyin already held in either queue is not
     * queued again.
     */
    boolean isInOtherList(String name) {
        boolean match = false;

        for (int i = 0; i < this.takenQueue.size(); i++) {
            String other = ((CharRecord) this.takenQueue.get(i)).getPinyin();
            if (other.equals(name)) {
                match = true;
                break;
            }
        }

        return match;
    }

    /**
     * Handles a tap on shelf slot position. A slot with no entry only shows a network or no-data
     * toast. A book whose file path is missing or points to no file gets a download queued for the
     * first matching record, with entryView switched to progress display. A book whose file opens
     * with the app password is launched in its activity.
     */
    void openItem(int position, DownloadItemView entryView) {
        String fileName = null;
        Intent intent = new Intent();
        BookEntry bookEntry = this.getItem(position);
        // getItem gives null for any slot that has no map entry, such as fallback cover slots when
        // the module has no rows. When the network is up and the module does have rows, nothing
        // happens.
        if (bookEntry == null) {
            if (!NetworkUtils.isConnected(this.context)) {
                Toast.makeText(this.context, R.string.network_inactive, Toast.LENGTH_LONG).show();
            } else if (!this.hasItems()) {
                Toast.makeText(this.context, R.string.network_inactive_to_nodata, Toast.LENGTH_LONG).show();
            }
        } else {
            String bookKey = bookEntry.getBookKey();
            // The download branch is taken when the path is null or the file it names does not
            // exist. Only an existing file reaches the open branch.
            if (bookEntry.getFilePath() == null || bookEntry.getFilePath() != null && !(new File(bookEntry.getFilePath())).exists()) {
                int recordIndex = 0;
                CharRecord record = null;
                while (recordIndex < this.matchedWords.size()) {
                    record = (CharRecord) this.matchedWords.get(recordIndex);
                    fileName = record.getPinyin();
                    // Matches by substring, not equality, and stops at the first record whose
                    // pinyin contains the book key. With no such record nothing is queued.
                    if (fileName.contains(bookKey)) {
                        break;
                    }
                    ++recordIndex;
                }
                // The network is checked only after the search, so the loop runs even when
                // offline.
                if (!NetworkUtils.isConnected(this.context)) {
                    Toast.makeText(this.context, R.string.network_inactive, Toast.LENGTH_LONG).show();
                } else if (recordIndex < this.matchedWords.size() && !this.isInNormalList(fileName) && !this.isInOtherList(fileName)) {
                    // The download icon is swapped for the progress bar, its background and the
                    // status text.
                    entryView.getDownloadIcon().setVisibility(View.GONE);
                    entryView.getProgressBar().setVisibility(View.VISIBLE);
                    entryView.getProgressBackground().setVisibility(View.VISIBLE);
                    entryView.getStatusText().setVisibility(View.VISIBLE);
                    // With other records already pending, the status text reads the waiting label
                    // instead of staying blank.
                    if (this.pendingQueue.size() > 0) {
                        entryView.getStatusText().setText("等待中");
                    }
                    // Flag 0 is set before the record is queued, so it gets a task slot, and
                    // before its task is looked up by the same pinyin.
                    record.setFlag(0);

                    this.downloadQueue.addBook(record);

                    // The task is looked up by the same pinyin just queued. It is started only
                    // when addBook produced one.
                    DownloadTask dlTask = this.downloadQueue.findTaskByName(fileName);
                    if (dlTask != null) {
                        dlTask.start();
                    }

                    // The enter sound plays only when a download was actually queued.
                    this.loadSound(R.raw.clickenter, 0);
                }
            } else {
                // The file is opened only as a check that it exists and the password fits. A
                // handle of 0 means failure, and nothing is launched or played. A good handle is
                // closed at once.
                int fileHandle = NativeMethodUtils.Generalfopen(bookEntry.getFilePath(), MyApplication.getInstance().getOpenFilePassword());
                if (fileHandle != 0) {
                    NativeMethodUtils.Generalfclose(fileHandle);
                    intent.putExtra("FileName", bookEntry.getFilePath());
                    intent.putExtra("ShelfType", bookEntry.getBookKey());
                    // Open method 4 goes to its own action. Every other method opens the game with
                    // gates 0.
                    if (4 == bookEntry.getOpenMethod()) {
                        intent.setAction("com.dravanix.action.HappyEnglish.TheGJYB");
                    }else{
                        intent.setAction("com.dravanix.action.games.TszGame");
                        intent.putExtra("gates", 0);
                        /**
                         * 当前列表当前汉字序号
                         */
                        int currentcharindex = position;
                        // position is the shelf slot, and for more than three rows it does not
                        // follow the cursor order that loadItems read.
                        intent.putExtra("wordindex", currentcharindex);
                    }
                    // The module sound plays before the activity starts.
                    this.loadSound(R.raw.clickentermoudle, 0);
                    this.context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows a full-screen confirm dialog for a book. OK hands the book key and entryView to
     * BookEnterListener. Cancel hands the entry and slot to ReturnClickListener. The back key is
     * handled by BackKeyDismissListener. A null bookEntry shows nothing.
     */
    void showUpdatePrompt(final int position, final BookEntry bookEntry, final DownloadItemView entryView) {
        if (bookEntry != null) {
            View popupView = ViewInflater.inflate(this.context, com.dravanix.xuehanzi.R.layout.coverflow_update_prompt_dialog);
            // The window fills the screen.
            final PopupWindow modPopupWin = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            LinearLayout cancelTaskLayout = (LinearLayout) popupView.findViewById(R.id.cancletask);
            LinearLayout.LayoutParams cancelTaskParams = this.createLinearParams(686, 405, 0, 0);
            cancelTaskLayout.setLayoutParams(cancelTaskParams);
            LinearLayout modPart1 = (LinearLayout) popupView.findViewById(R.id.part1);
            LinearLayout.LayoutParams part1Params = this.createLinearParams(175, 50, 20, 15);
            part1Params.gravity = Gravity.CENTER_VERTICAL;
            modPart1.setLayoutParams(part1Params);
            LinearLayout part2Layout = (LinearLayout) popupView.findViewById(R.id.part2);
            LinearLayout.LayoutParams part2Params = this.createLinearParams(373, 43, 0, 90);
            part2Params.gravity = Gravity.CENTER_HORIZONTAL;
            part2Layout.setLayoutParams(part2Params);
            LinearLayout part4Layout = (LinearLayout) popupView.findViewById(R.id.part4);
            LinearLayout.LayoutParams part4Layoutparams = this.createLinearParams(336, 86, 0, 75);
            part4Layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
            part4Layout.setLayoutParams(part4Layoutparams);
            Button okButton = (Button) popupView.findViewById(R.id.bokpc);
            LinearLayout.LayoutParams okParams = this.createLinearParams(128, 67, 0, 0);
            okButton.setLayoutParams(okParams);
            Button cancleButton = (Button) popupView.findViewById(R.id.bcanclepc);
            LinearLayout.LayoutParams cancleParams = this.createLinearParams(128, 67, 65, 0);
            cancleButton.setLayoutParams(cancleParams);
            modPopupWin.setOutsideTouchable(true);
            modPopupWin.update();
            modPopupWin.setTouchable(true);
            modPopupWin.setFocusable(true);
            modPopupWin.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            // The content view must be focusable in touch mode to receive key events, so the
            // OnKeyListener can catch the back key.
            popupView.setFocusableInTouchMode(true);
            popupView.setOnKeyListener(new BackKeyDismissListener(this, modPopupWin));
            okButton.setOnClickListener(new BookEnterListener(this, bookEntry.getBookKey(), entryView, modPopupWin));
            cancleButton.setOnClickListener(new ReturnClickListener(this, bookEntry, position, modPopupWin));
        }
    }

    /**
     * Full-screen exit confirmation built like the update prompt but with a 586x385 box. OK goes
     * to DismissFinishClickListener, cancel to CancelClickListener, and the back key to
     * BackKeyListener. OK plays the enter sound and cancel plays the return sound.
     */
    private void showExitDialog(int layoutId) {
        View view = ViewInflater.inflate(this.context, layoutId);
        PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.cancletask);
        LinearLayout.LayoutParams linearLayoutParams = this.createLinearParams(586, 385, 0, 0);
        linearLayout.setLayoutParams(linearLayoutParams);
        LinearLayout wp1Layout = (LinearLayout) view.findViewById(R.id.part1);
        LinearLayout.LayoutParams l1Params = this.createLinearParams(175, 48, 20, 15);
        l1Params.gravity = Gravity.CENTER_VERTICAL;
        wp1Layout.setLayoutParams(l1Params);

        LinearLayout wp2Layout = (LinearLayout) view.findViewById(R.id.part2);
        LinearLayout.LayoutParams wp2LayParams = this.createLinearParams(376, 48, 0, 80);
        wp2LayParams.gravity = Gravity.CENTER_HORIZONTAL;
        wp2Layout.setLayoutParams(wp2LayParams);

        LinearLayout wp4Layout = (LinearLayout) view.findViewById(R.id.part4);
        LinearLayout.LayoutParams wp4Params = this.createLinearParams(LinearLayout.LayoutParams.WRAP_CONTENT, 85, 0, 50);
        wp4Params.gravity = Gravity.CENTER_HORIZONTAL;
        wp4Layout.setLayoutParams(wp4Params);
        Button okButton = (Button) view.findViewById(R.id.bokpc);
        LinearLayout.LayoutParams okParams = this.createLinearParams(128, 67, 0, 0);
        okButton.setLayoutParams(okParams);
        Button cancleButton = (Button) view.findViewById(R.id.bcanclepc);
        LinearLayout.LayoutParams cancleParams = this.createLinearParams(128, 67, 65, 0);
        cancleButton.setLayoutParams(cancleParams);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new BackKeyListener(this, popupWindow));
        okButton.setOnClickListener(new DismissFinishClickListener(this, popupWindow));
        cancleButton.setOnClickListener(new CancelClickListener(this, popupWindow));
        SoundBinder.bindSound(okButton, R.raw.clickenter, this);
        SoundBinder.bindSound(cancleButton, R.raw.clickreturn, this);
    }

    /**
     * The bottom animation plays only when the application reports updated resources or a
     * downloaded module table. In that case the GifView is created on first use from the named
     * asset and started on bottomImage. Otherwise the image is cleared and any existing GifView is
     * released.
     */
    private void updateAnimation() {
        if (!MyApplication.getInstance().getResourceUpdated() && !MyApplication.getInstance().getModuleTableDownloaded()) {
            this.bottomImage.setImageBitmap(null);
            if (this.animView != null) {
                this.animView.release();
            }
        } else {
            if (this.animView == null) {
                this.animView = new GifView(this.context, "xuehanzi.zaf");
            }

            this.animView.setTargetView(this.bottomImage);
            this.animView.start();
        }

    }

    /**
     * Looks up the slot in itemMap, with position autoboxed as an Integer key. Slots loadItems
     * never filled give null.
     */
    BookEntry getItem(int position) {
        return (BookEntry) this.itemMap.get(position);
    }

    /**
     * Keyed by the same slot numbers as shelfItems. Cleared at the start of every loadItems.
     */
    private HashMap itemMap = new HashMap();

    /**
     * Linear scan of pendingQueue for a record whose pinyin equals name. An empty queue gives
     * false.
     */
    boolean isInNormalList(String name) {
        boolean isMatched = false;

        for (int i = 0; i < this.pendingQueue.size(); i++) {
            String pinYin = ((CharRecord) this.pendingQueue.get(i)).getPinyin();
            if (pinYin.equals(name)) {
                isMatched = true;
                break;
            }
        }

        return isMatched;
    }

    /**
     * Queries rows for moduleId whose class column is 0. Each row becomes a BookEntry: its decoded
     * file name without extension is the book key, plus path, open method and download and update
     * flags. The entry is placed in a shelf slot, and then each slot's cover is read from the
     * image pack. With no cursor, the arrays from earlier stay as they were and itemMap stays
     * empty.
     */
    final void loadItems(String moduleId){

        itemMap.clear();
        Uri uri = StudyProvider.MODULE_CONTENT_URI;
        String[] bookColumns = new String[]{
                "name",
                "path",
                "openmethod",
                "isdownload",
                "isupdata"
        };

        // The selection is built as text, with modID matched through whereEquals and the class
        // filter appended.
        String bookSelect = com.dravanix.common.utils.DbQueryUtils.whereEquals("modID", moduleId);
        bookSelect += " and (" + "class" + "=" + 0 + ")";
        ContentResolver contentResolver = getContentResolver();
        Cursor bookCursor = contentResolver.query(uri, bookColumns, bookSelect, null, null);
        if(null != bookCursor){
            int currentIndex = 0;
            int highIndex = 0;
            int lowIndex = 0;
            int totalCount = bookCursor.getCount();
            shelfItems = new BookEntry[totalCount];
            bitmaps = new Bitmap[totalCount];

            while(bookCursor.moveToNext()) {
                String itemName = bookCursor.getString(0);
                itemName = DataUtils.decodeFileName(itemName);
                // Only a dot after the first character is cut off: "abc.png" becomes "abc", while
                // ".png" and "abc" stay whole.
                int dotIndex = itemName.lastIndexOf(".");
                if(dotIndex > 0) {
                    itemName = itemName.substring(0, dotIndex);
                }

                BookEntry bookEntry = new BookEntry();
                bookEntry.setBookKey(itemName);
                bookEntry.setFilePath(bookCursor.getString(1));
                bookEntry.setOpenMethod(bookCursor.getInt(2));
                bookEntry.setDownloadFlag(bookCursor.getInt(3));
                bookEntry.setUpdateFlag(bookCursor.getInt(4));
                // Stops filling if the cursor yields more rows than getCount reported, so the
                // arrays are never indexed past their end.
                if (currentIndex > totalCount - 1) {
                    break;
                }

                // Up to three rows keep cursor order, in slots 0, 1 and 2.
                if(totalCount <= 3) {
                    shelfItems[currentIndex] = bookEntry;
                    bitmaps[currentIndex] = null;
                    itemMap.put(currentIndex, bookEntry);
                    ++currentIndex;
                } else {
                    // Fill the slots from the middle to the end first, then the front slots
                    int mid = totalCount / 2;
                    // Worked example for 5 rows: mid is 2, so rows 0, 1 and 2 go to slots 2, 3 and
                    // 4. Rows 3 and 4 compute 5 and 6, which are out of range, and take slots 0
                    // and 1. The first row therefore sits at slot totalCount/2, the middle the
                    // cover flow is centered on.
                    int desIndex = highIndex + mid;
                    ++highIndex;
                    if(desIndex < totalCount) {
                        shelfItems[desIndex] = bookEntry;
                        bitmaps[desIndex] = null;
                        itemMap.put(desIndex, bookEntry);
                    } else {
                        desIndex = lowIndex;
                        shelfItems[desIndex] = bookEntry;
                        bitmaps[desIndex] = null;
                        itemMap.put(desIndex, bookEntry);
                        ++lowIndex;
                    }

                    ++currentIndex;
                }
            }

            // The image pack is opened once for all slots and closed after the loop. A slot whose
            // key has no image data keeps a null bitmap.
            String packPath = DataUtils.dataPath + DataUtils.imagePackName;
            int packHandle = NativeMethodUtils.Generalfopen(packPath, MyApplication.getInstance().getOpenFilePassword());

            for(currentIndex = 0; currentIndex < bitmaps.length; ++currentIndex) {
                byte[] data = NativeMethodUtils.GeneralGetImageData(packHandle, shelfItems[currentIndex].getBookKey(), "");
                if(data != null) {
                    bitmaps[currentIndex] = BitmapUtils.decode(data);
                }
            }

            NativeMethodUtils.Generalfclose(packHandle);
            bookCursor.close();
        }
    }

    /**
     * Runs the same query as loadItems again with the stored moduleId, but keeps only the row
     * count.
     */
    private boolean hasItems() {
        Uri bookUri = StudyProvider.MODULE_CONTENT_URI;
        String[] bookProjecttions = new String[]{
                "name",
                "path",
                "openmethod",
                "isdownload",
                "isupdata"
        };
        String bookSelection = null;
        String dataKey = "modID";
        bookSelection = com.dravanix.common.utils.DbQueryUtils.whereEquals(dataKey, moduleId);
        bookSelection += " and (" + "class" + "=" + 0 + ")";
        ContentResolver contentResolver = getContentResolver();
        Cursor bookCursor = contentResolver.query(bookUri, bookProjecttions, bookSelection, null, null);
        // Same filter as loadItems; true when the module has at least one class 0 row. No cursor
        // counts as no rows.
        boolean found = false;
        if (null != bookCursor) {
            found = bookCursor.getCount() != 0;
            bookCursor.close();
        }
        return found;
    }

    /**
     * Places the title, the clickable right title and the bottom animation image in design units.
     * The right title plays a pop sound and opens the study-more popup through
     * StudyMoreClickListener.
     */
    private void layoutTitleViews() {
        ImageView titleView = (ImageView) this.findViewById(R.id.title);
        RelativeLayout.LayoutParams titleParams = this.createRelativeParams(337, 87, 60, 40);
        titleView.setLayoutParams(titleParams);
        ImageView rightTitleView = (ImageView) this.findViewById(R.id.righttitle);
        RelativeLayout.LayoutParams rightTitleParams = this.createRelativeParams(186, 144, 1050, 15);
        rightTitleView.setLayoutParams(rightTitleParams);
        SoundBinder.bindSound(rightTitleView, R.raw.clickpop, this);
        rightTitleView.setOnClickListener(new StudyMoreClickListener(this));
        // Read from the layout params just set, so the value exists before any layout pass.
        // showPopupMenu uses it as its y offset.
        this.titleHeight = rightTitleView.getLayoutParams().height;
        this.bottomImage = (ImageView) this.findViewById(R.id.buttomimg);
        RelativeLayout.LayoutParams bottomParams = this.createRelativeParams(200, 300, 60, 500);
        this.bottomImage.setLayoutParams(bottomParams);
    }

    /**
     * Starts the system installer on the downloaded file, using a VIEW intent with the
     * package-archive MIME type and a file Uri. FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void installApk(String fileName) {
        File file = new File(fileName);
        Intent installApkIntent = new Intent();
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installApkIntent.setAction("android.intent.action.VIEW");
        installApkIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        this.startActivity(installApkIntent);
    }

    /**
     * Must run before checkDownload or onDestroy, which both read downloadManager and prefs.
     * onCreate calls it after the shelf is built.
     */
    private void initResources() {
        this.downloadManager = (DownloadManager) this.getSystemService("download");
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private static final char[] hexChars = "91258976455555550abcdef".toCharArray();

    /**
     * Looks up the download whose id is stored under "downloadId", with 0 when none is stored.
     * When the query finds no row, the cursor is closed and nothing else changes. Each branch that
     * returns closes the cursor itself, and the other paths close it at the end.
     */
    final void checkDownload() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(this.prefs.getLong("downloadId", 0L));
        Cursor cursor = this.downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("status");

            // Pending reaches the reset after the switch. Any other status, such as running,
            // returns with downloading unchanged.
            switch (cursor.getInt(columnIndex)) {
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_PAUSED:
                    this.downloading = false;
                    break;
                // On success the local file is handed to the installer, and the completion
                // receiver is removed because the download is finished.
                case DownloadManager.STATUS_SUCCESSFUL:
                    this.downloading = false;
                    columnIndex = cursor.getColumnIndex("local_filename");
                    String fileName = cursor.getString(columnIndex);
                    cursor.close();
                    this.installApk(fileName);
                    if (this.receiverRegistered) {
                        this.unregisterReceiver(this.downloadReceiver);
                        this.receiverRegistered = false;
                    }
                    return;
                // On failure the download record is removed and the receiver is dropped as well.
                case DownloadManager.STATUS_FAILED:
                    cursor.close();
                    this.downloading = false;
                    this.downloadManager.remove(this.prefs.getLong("downloadId", 0L));
                    SharedPreferences.Editor editor = this.prefs.edit();
                    // clear() wipes every entry in the default preferences, not just the download
                    // id.
                    editor.clear().commit();
                    if (this.receiverRegistered) {
                        this.unregisterReceiver(this.downloadReceiver);
                        this.receiverRegistered = false;
                    }
                    return;
                default:
                    cursor.close();
                    return;
            }
            this.downloading = false;
        }
        cursor.close();
    }

    /**
     * Order matters here: the views are laid out, the shelf is loaded and the adapter is set
     * before initResources and receiver registration. layoutClouds and layoutTitleViews must run
     * before onResume uses flowHelper and bottomImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.coverflow_activity);
        this.context = this;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        this.coverFlow = (CoverFlow) this.findViewById(R.id.fancyCoverFlow);
        // The cover flow is 1280x424 design units, centered on the screen, with the scaled -20 top
        // margin kept as an upward shift. For example, with an 800-pixel-high screen and a height
        // of 424, the top is (800-424)/2-20=168.
        RelativeLayout.LayoutParams params = this.createRelativeParams(1280, 424, 0, -20);
        int minusPx = params.topMargin;
        params.topMargin = (screenHeight - params.height) / 2 + minusPx;
        params.leftMargin = (screenWidth - params.width) / 2;
        coverFlow.setLayoutParams(params);
        this.layoutClouds();
        this.layoutTitleViews();
        this.setBackgroundRes(R.id.container, this.resourceIds[0]);
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inTargetDensity = 0;
        this.decodeOptions.inScaled = false;
        this.decodeOptions.inDensity = 0;
        this.decodeOptions.inPurgeable = true;
        // Fixes the shelf to one module, and hasItems later reuses this id.
        moduleId = String.valueOf(MODULE_ID.MODID_ShiZiMiaoHong.getValue());
        this.loadItems(moduleId);

        // Only slot 0 is tested, and other null slots are passed on as they are. The fallback
        // replaces bitmaps with the built-in covers, one a book for one to five books, so the
        // adapter never reads past the end of shelfItems.
        if (bitmaps.length == 0 || bitmaps[0] == null) {
            Resources mRes = this.getResources();
            bitmaps = new Bitmap[6];
            bitmaps[0] = BitmapFactory.decodeResource(mRes, R.drawable.shizi4, decodeOptions);
            bitmaps[1] = BitmapFactory.decodeResource(mRes, R.drawable.shizi5, decodeOptions);
            bitmaps[2] = BitmapFactory.decodeResource(mRes, R.drawable.shizi6, decodeOptions);
            bitmaps[3] = BitmapFactory.decodeResource(mRes, R.drawable.shizi1, decodeOptions);
            bitmaps[4] = BitmapFactory.decodeResource(mRes, R.drawable.shizi2, decodeOptions);
            bitmaps[5] = BitmapFactory.decodeResource(mRes, R.drawable.shizi3, decodeOptions);
            // An empty shelf keeps all six fallback covers. For example, 3 books keep shizi4,
            // shizi5 and shizi6, and 6 or more keep all six.
            if (shelfItems.length > 0 && shelfItems.length < bitmaps.length) {
                bitmaps = java.util.Arrays.copyOf(bitmaps, shelfItems.length);
            }
        }

        CoverFlowBookAdapter adapter = new CoverFlowBookAdapter(this, bitmaps, shelfItems);
        this.coverFlow.setAdapter(adapter);
        // Starting at the middle item matches loadItems, which puts the first row at the middle
        // slot.
        this.coverFlow.setSelection(adapter.getCount() / 2);
        this.coverFlow.setOnItemClickListener(new CoverFlowItemClickListener(this));

        initResources();
        // Registered once, so downloads that finish behind another screen still reach the shelf,
        // and unregistered in onDestroy.
        registerReceiver(this.dravanixReceiver, new IntentFilter("zhihuihanzi"));
    }

    /**
     * super is not called, so the back key only opens the exit dialog, and leaving is left to that
     * dialog's OK listener.
     */
    @Override
    public void onBackPressed() {
        this.showExitDialog(R.layout.study_exit_dialog);
        this.loadSound(R.raw.clickreturn, 0);
    }

    /**
     * Releases the background music, drops both receivers, removes the tracked download and clears
     * the preferences. It reloads system sound effects when the system setting has them on, then
     * kills the app process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BackgroundMusic.getInstance(this.context).release();
        this.unregisterReceiver(this.dravanixReceiver);
        if (this.receiverRegistered) {
            this.unregisterReceiver(this.downloadReceiver);
            this.receiverRegistered = false;
        }

        this.downloadManager.remove(this.prefs.getLong("downloadId", 0L));
        this.prefs.edit().clear().commit();

        try {
            // A missing sound-effects setting throws SettingNotFoundException, which is only
            // logged, and shutdown goes on.
            if (android.provider.Settings.System.getInt(this.getContentResolver(),
                    android.provider.Settings.System.SOUND_EFFECTS_ENABLED) == 1) {
                AudioManager audioManager = (AudioManager) this.getSystemService("audio");
                audioManager.loadSoundEffects();
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    /**
     * A GifView that is not playing is kept and reused on resume. Music pauses while resumed is
     * true, and resumed starts as true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.animView != null && this.animView.isPlaying()) {
            this.animView.pause();
            this.animView.release();
            this.animView = null;
        }

        if (this.resumed) {
            BackgroundMusic.getInstance(this.context).pause();
        }
        this.flowHelper.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // flowHelper is built in onCreate through layoutClouds, so it exists before the first
        // onResume.
        this.flowHelper.start();
        // bottomImage is set by layoutTitleViews in onCreate. This recreates the animation that
        // onPause may have released.
        this.updateAnimation();
        BackgroundMusic.getInstance(this.context).resume();
        this.resumed = true;
        MyApplication.getInstance().getAutoPlay();
        // XOR is true only when the stored flag differs from the application's module-table flag,
        // and in that case loadComplete is brought in line with it.
        boolean moduleTableChanged = loadComplete ^ MyApplication.getInstance().getModuleTableDownloaded();
        Bundle b = new Bundle();
        b.putInt("LoadComplete", 1);
        if (moduleTableChanged) {
            loadComplete = MyApplication.getInstance().getModuleTableDownloaded();
        }
    }

    /**
     * Also stopped in onPause, so a normal pause-then-stop sequence calls stop() twice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.flowHelper.stop();
    }

    /**
     * On the first focus gain only, message 100 goes to shelfHandler and result code 1 is set.
     * focusPending then stays false, so later focus changes do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (this.focusPending) {
                Message msg = this.shelfHandler.obtainMessage();
                msg.what = 100;
                msg.sendToTarget();
                this.focusPending = false;
                Intent data = new Intent();
                this.setResult(1, data);
            }
        }

    }

    /**
     * Opens a chooser for a plain-text SEND intent titled with the activity title. The subject is
     * the app name followed by the Chinese word for share, and the body is fixed text.
     */
    public void shareApp(boolean flag, String packageName, boolean hasEndpoint) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/*");
        String subject =
                String.valueOf(this.getResources().getString(R.string.app_name)) + "分享";
        shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
        String text =
                "儿童教育免费识字学习助手！" + " "
                        + "http://shouji.baidu.com/software/item?docid=7990946&from=as";
        shareIntent.putExtra("android.intent.extra.TEXT", text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(Intent.createChooser(shareIntent, this.getTitle()));
    }

    /**
     * Reads raw resource src together with its TypedValue so that density information reaches
     * createFromResourceStream, which decodes with decodeOptions. Any exception while opening or
     * decoding leaves drawable null. The stream is closed in finally, and errors while closing are
     * ignored.
     */
    public void setBackgroundRes(int background, int src) {
        InputStream inputStream = null;
        Drawable drawable = null;

        try {
            TypedValue typedValue = new TypedValue();
            inputStream =
                    this.getApplicationContext().getResources().openRawResource(src, typedValue);
            drawable = Drawable.createFromResourceStream(this.getResources(), typedValue, inputStream, "src", this.decodeOptions);
        } catch (Exception ignored) {
            // the background is still set below, with whatever was decoded
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
                ;
            }

        }

        // background is a view id. Its background is replaced even when decoding failed, which
        // sets it to null.
        View backgroundView = this.findViewById(background);
        backgroundView.setBackgroundDrawable(drawable);
    }

}
