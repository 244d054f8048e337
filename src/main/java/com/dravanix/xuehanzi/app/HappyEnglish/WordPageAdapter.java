/*
 * Lays out the book's words in a ViewPager, ten per page, each as a box with the word text and
 * three stars that reflect the word's entry in the activity's scores array. Pages are built when
 * the pager instantiates them and removed when it destroys them. selectIndex marks one word red
 * across this lifecycle: it restyles boxes that already exist, and because the index is stored,
 * pages built later also show that word red.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.NativeMethodUtils;

class WordPageAdapter extends PagerAdapter {
    final TheGJYB activity;
    /**
     * Shared by every word box and decoded once in the constructor.
     */
    private Drawable boxBackground = null;
    private Drawable starBackground = null;
    /**
     * Read when a page is built, so it must be set before the pager instantiates pages; pages
     * built earlier keep the listener that was set then.
     */
    public View.OnClickListener clickListener = null;
    private int pageCount = 0;
    /**
     * -1 means no word is selected; otherwise it is a word index across all pages.
     */
    private int selectedIndex = -1;
    /**
     * Used for the word text, while the images are read through the activity's handle.
     */
    private int fileHandle = 0;
    private int wordCount = 0;

    public WordPageAdapter(TheGJYB gjyb, int handle, int totalWords) {
        this.activity = gjyb;
        this.fileHandle = handle;
        // Rounds up: 23 words give 2 full pages plus 1, so 3 pages.
        this.pageCount = totalWords / 10;
        if (totalWords % 10 != 0) {
            this.pageCount++;
        }
        this.wordCount = totalWords;
        this.boxBackground = BitmapUtils.decodeDrawable(NativeMethodUtils.MiaoHongGetImageData(gjyb.fileHandle, "xuanzige", ""));
        this.starBackground = BitmapUtils.decodeDrawable(NativeMethodUtils.MiaoHongGetImageData(gjyb.fileHandle, "xingxing", ""));
    }

    // Builds one page of ten word boxes in two rows of five; box ids are the word index plus 20000.
    private RelativeLayout buildPage(Context ctx, int pageIndex) {
        RelativeLayout pageView = new RelativeLayout(ctx);
        pageView.setClickable(true);
        pageView.setOnClickListener(this.clickListener);
        // Every size is a dp value scaled by the display density.
        int wordBoxWidth = (int) (189.0f * DisplayScaler.density);
        int wordBoxHeight = (int) (220.0f * DisplayScaler.density);
        int spaceX = (int) (48.0f * DisplayScaler.density);
        int startY = (int) (48.0f * DisplayScaler.density);
        // Centers five boxes and four gaps; at density 1 on a 1280-wide screen, (1280 - 945 - 192)
        // / 2 = 71.
        int startX = ((DisplayScaler.screenWidth - (wordBoxWidth * 5)) - (spaceX * 4)) / 2;
        // Centers two rows and one 48 dp gap, reusing startY as that gap; at density 1 on an
        // 800-high screen the top row sits at (800 - 440 - 48) / 2 = 156 and the second at 156 +
        // 220 + 48 = 424.
        int startY2 = ((DisplayScaler.screenHeight - (wordBoxHeight * 2)) - startY) / 2;
        int startY3 = startY2 + wordBoxHeight + startY;
        int textSize = this.activity.convertSize(this.activity.fileHandle, 100);
        int paddingTop = 0;
        int wordLeft = (int) (32.0f * DisplayScaler.density);
        int wordTop = (int) (20.0f * DisplayScaler.density);
        int wordWidth = (int) (126.0f * DisplayScaler.density);
        int wordHeight = (int) (126.0f * DisplayScaler.density);
        // Text size is 64 for characters (ShiZi), otherwise 100. Pinyin syllables get 72, with a
        // wider text area raised by 14.
        if (this.activity.moduleShiZi == this.activity.moduleId) {
            textSize = this.activity.convertSize(this.activity.fileHandle, 64);
        } else if (this.activity.modulePinYin == this.activity.moduleId) {
            textSize = this.activity.convertSize(this.activity.fileHandle, 72);
            wordLeft = (int) (8.0f * DisplayScaler.density);
            wordWidth = (int) (174.0f * DisplayScaler.density);
            paddingTop = -this.activity.convertSize(this.activity.fileHandle, 14);
        }
        int starWidth = (int) (53.0f * DisplayScaler.density);
        int starHeight = (int) (52.0f * DisplayScaler.density);
        int starTop = (int) (158.0f * DisplayScaler.density);
        int starLeft = (int) (17.0f * DisplayScaler.density);
        int starSpace = (int) (2.0f * DisplayScaler.density);
        // First word of the page: page 2 starts at word 20. Both row loops stop at wordCount, so
        // with 23 words page 2 has three boxes in its top row and an empty bottom row.
        int index = pageIndex * 10;
        int i = 0;
        int i2 = 0;
        while (i2 < 5 && index < this.wordCount) {
            RelativeLayout wordParent = new RelativeLayout(ctx);
            wordParent.setId(index + 20000);
            pageView.addView(wordParent);
            wordParent.setClickable(true);
            wordParent.setOnClickListener(this.clickListener);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordParent.getLayoutParams();
            params.leftMargin = ((wordBoxWidth + spaceX) * i2) + startX;
            params.topMargin = startY2;
            params.width = wordBoxWidth;
            params.height = wordBoxHeight;
            wordParent.setBackground(this.boxBackground);
            TextView wordView = new TextView(ctx);
            wordView.setIncludeFontPadding(false);
            wordView.setGravity(Gravity.CENTER);
            wordView.setPadding(0, paddingTop, 0, 0);
            if (index == this.selectedIndex) {
                wordView.setTextColor(Color.RED);
            } else {
                wordView.setTextColor(Color.BLACK);
            }
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Always true under the loop condition, so index advances once per box and then points
            // one past this box's word.
            if (index < this.wordCount) {
                wordView.setText(NativeMethodUtils.MiaoHongGetWordOne(this.fileHandle, index));
                index++;
            }
            wordParent.addView(wordView);
            RelativeLayout.LayoutParams wordParams = (RelativeLayout.LayoutParams) wordView.getLayoutParams();
            wordParams.leftMargin = wordLeft;
            wordParams.topMargin = wordTop;
            wordParams.width = wordWidth;
            wordParams.height = wordHeight;
            // Stars are added after the text, so child 0 is the TextView and children 1 to 3 are
            // the stars; selectIndex relies on this order.
            for (i = 0; i < 3; i++) {
                View star = new View(ctx);
                wordParent.addView(star);
                params = (RelativeLayout.LayoutParams) star.getLayoutParams();
                params.leftMargin = (starLeft + ((starWidth + starSpace) * i));
                params.topMargin = starTop;
                params.width = starWidth;
                params.height = starHeight;
                star.setBackground(this.starBackground);
                // Star i hides below 60 + 20i, with 95 as a cap: a score of 85 shows two stars, 95
                // or more shows all three, and under 60 shows none. index - 1 is this box's word
                // because index has already advanced.
                if (this.activity.scores[index - 1] < (i * 20) + 60 && this.activity.scores[index - 1] < 95) {
                    star.setVisibility(View.INVISIBLE);
                }
            }
            i2++;
        }
        int startY4 = startY3;
        i2 = 0;
        // The second row continues from the index where the first row stopped.
        while (i2 < 5 && index < this.wordCount) {
            RelativeLayout wordParent = new RelativeLayout(ctx);
            wordParent.setId(index + 20000);
            pageView.addView(wordParent);
            wordParent.setClickable(true);
            wordParent.setOnClickListener(this.clickListener);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordParent.getLayoutParams();
            params.leftMargin = ((wordBoxWidth + spaceX) * i2) + startX;
            params.topMargin = startY4;
            params.width = wordBoxWidth;
            params.height = wordBoxHeight;
            wordParent.setBackground(this.boxBackground);
            TextView wordView = new TextView(ctx);
            wordView.setIncludeFontPadding(false);
            wordView.setGravity(Gravity.CENTER);
            wordView.setPadding(0, paddingTop, 0, 0);
            if (index == this.selectedIndex) {
                wordView.setTextColor(Color.RED);
            } else {
                wordView.setTextColor(Color.BLACK);
            }
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (index < this.wordCount) {
                wordView.setText(NativeMethodUtils.MiaoHongGetWordOne(this.fileHandle, index));
                index++;
            }
            wordParent.addView(wordView);
            RelativeLayout.LayoutParams wordParams = (RelativeLayout.LayoutParams) wordView.getLayoutParams();
            wordParams.leftMargin = wordLeft;
            wordParams.topMargin = wordTop;
            wordParams.width = wordWidth;
            wordParams.height = wordHeight;
            for (i = 0; i < 3; i++) {
                View star = new View(ctx);
                wordParent.addView(star);
                params = (RelativeLayout.LayoutParams) star.getLayoutParams();
                params.leftMargin = (starLeft + ((starWidth + starSpace) * i));
                params.topMargin = starTop;
                params.width = starWidth;
                params.height = starHeight;
                star.setBackground(this.starBackground);
                if (this.activity.scores[index - 1] < (i * 20) + 60 && this.activity.scores[index - 1] < 95) {
                    star.setVisibility(View.INVISIBLE);
                }
            }
            i2++;
        }
        return pageView;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Object instantiateItem(View container, int index) {
        RelativeLayout pageView = buildPage(container.getContext(), index);
        // Integer.MIN_VALUE is the ARGB color 0x80000000, a half-transparent black behind the
        // page.
        pageView.setBackgroundColor(Integer.MIN_VALUE);
        ((ViewPager) container).addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(View container, int index, Object view) {
        ((ViewPager) container).removeView((View) view);
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its own view.
        return view == object;
    }

    public void selectIndex(int index) {
        if (-1 != this.selectedIndex) {
            // findViewById finds only boxes on pages the pager currently holds; on other pages
            // nothing is restyled, but selectedIndex still updates so buildPage colors the word
            // red when its page is built.
            RelativeLayout old = (RelativeLayout) this.activity.viewPager.findViewById(this.selectedIndex + 20000);
            if (old != null) {
                ((TextView) old.getChildAt(0)).setTextColor(Color.BLACK);
                for (int i = 0; i < 3; i++) {
                    // Stars are recomputed from the current score, so a score that changed after
                    // the page was built shows here.
                    if (this.activity.scores[this.selectedIndex] < (i * 20) + 60 && this.activity.scores[this.selectedIndex] < 95) {
                        old.getChildAt(i + 1).setVisibility(View.INVISIBLE);
                    } else {
                        old.getChildAt(i + 1).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        this.selectedIndex = index;
        RelativeLayout current = (RelativeLayout) this.activity.viewPager.findViewById(this.selectedIndex + 20000);
        if (current != null) {
            ((TextView) current.getChildAt(0)).setTextColor(Color.RED);
            for (int i2 = 0; i2 < 3; i2++) {
                if (this.activity.scores[this.selectedIndex] < (i2 * 20) + 60 && this.activity.scores[this.selectedIndex] < 95) {
                    current.getChildAt(i2 + 1).setVisibility(View.INVISIBLE);
                } else {
                    current.getChildAt(i2 + 1).setVisibility(View.VISIBLE);
                }
            }
            // Spins the new selection once around its vertical axis, from -360 to 0 degrees over
            // 700 ms.
            ObjectAnimator.ofFloat(current, "rotationY", new float[]{-360.0f, 0.0f}).setDuration(700).start();
        }
    }
}
