/*
 * A view that shows an image sliding up into place with a word on it, steps through three image
 * frames, and can play a wrong-answer or right-answer GIF. The three bitmaps and both GIF byte
 * arrays are static: loadImages loads them once and every instance shares them until release
 * clears them. startScroll, startReverse and playGif set state, scrollY and frameIndex, then post
 * tasks that change those fields and invalidate; onDraw only reads them.
 */
package com.dravanix.xuehanzi.app.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.BaseActivity;

import java.util.ArrayList;

public class TdishuView extends View {
    private static byte[] wrongGifData = null;
    private static byte[] rightGifData = null;
    /**
     * Index 0 is the sliding image, and indexes 0 to 2 are the frames chosen by frameIndex. Fewer
     * than three entries disables drawing and animation.
     */
    static ArrayList bitmaps = null;
    private int resHandle = 0;
    /**
     * Offset in bitmap rows, where 0 means fully raised; startScroll begins it at the bitmap
     * height.
     */
    public int scrollY = -1;
    int frameIndex = 0;
    private String word = null;
    Bitmap gifFrame = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These defaults are replaced by the real size in onDraw whenever needsLayout is set.
     */
    private int viewWidth = 186;
    int viewHeight = 269;
    private int phase = 1;
    Rect srcRect = null;
    Rect dstRect = null;
    public int state = 1; // 0 released, 1 scrolling, 2 wrong-answer gif, 3 right-answer gif
    private boolean needsLayout = true;
    private int textX = 0, textY = 206;
    /**
     * gifHandle is 0 when no GIF is loaded.
     */
    int gifHandle = 0, frameCount = 0;

    public TdishuView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60 * DisplayScaler.scale);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public TdishuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60 * DisplayScaler.scale);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public TdishuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60 * DisplayScaler.scale);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /**
     * Because bitmaps is static, this recycles the frames shared by every instance. loadImages
     * must run again before any instance can draw or animate.
     */
    public void release() {
        NativeMethodUtils.zGifUnloadData(gifHandle);
        gifHandle = 0;
        state = 0;
        setVisibility(View.INVISIBLE);
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++)
                ((Bitmap) bitmaps.get(i)).recycle();
            bitmaps.clear();
            wrongGifData = null;
            rightGifData = null;
        }
        bitmaps = null;
    }

    /**
     * Loads the images only when the static list is missing, so later instances reuse them. Each
     * instance still builds its own srcRect, and a zero handle changes nothing.
     */
    public void loadImages(int rs_handle) {
        resHandle = rs_handle;
        if (resHandle != 0) {
            if (bitmaps == null) {
                bitmaps = new ArrayList();
                for (int i = 0; i < 3; i++)
                    bitmaps.add(BaseActivity.loadBitmap(resHandle, "地鼠" + i, ""));
                wrongGifData = NativeMethodUtils.GeneralGetImageData(resHandle, "地鼠错误", "");
                rightGifData = NativeMethodUtils.GeneralGetImageData(resHandle, "地鼠正确", "");
            }
            srcRect = new Rect(0, 0, ((Bitmap) bitmaps.get(0)).getWidth(), ((Bitmap) bitmaps.get(0)).getHeight());
        }
    }

    /**
     * Requires all three frames; it starts fully lowered on frame 0.
     */
    public void startScroll() {
        if (bitmaps != null && 3 <= bitmaps.size()) {
            state = 1;
            phase = 1;
            frameIndex = 0;
            scrollY = ((Bitmap) bitmaps.get(0)).getHeight();
            setVisibility(View.VISIBLE);
            postDelayed(new TdishuScrollTask(this), 10);
        }
    }

    /**
     * A nonzero ok selects the right-answer GIF and state 3; otherwise the wrong-answer GIF and
     * state 2. If the native load returns 0, no frame task is posted.
     */
    public void playGif(int ok) {
        state = 2;
        byte[] gif_data = wrongGifData;
        if (ok != 0) {
            gif_data = rightGifData;
            state = 3;
        }
        NativeMethodUtils.zGifUnloadData(gifHandle);
        try {
            gifHandle = NativeMethodUtils.zGifLoadData(gif_data, gif_data.length);
            if (gifHandle != 0) {
                frameCount = NativeMethodUtils.zGifGetFrameNumber(gifHandle);
                NativeMethodUtils.zGifGetFirstFrame(gifHandle);
                post(new GifFrameTask(this));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reverses from the fully raised last frame.
     */
    public void startReverse() {
        if (bitmaps != null && 3 <= bitmaps.size()) {
            phase = 0;
            frameIndex = 2;
            scrollY = 0;
            postDelayed(new TdishuReverseTask(this), 10);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsLayout) {
            needsLayout = false;
            viewWidth = getWidth();
            viewHeight = getHeight();
            textX = (int) ((viewWidth - paint.measureText(word)) / 2 + 6);
            // Centers the text vertically at 206 of a 269-high layout, scaled to the real height;
            // for example, a 538 px view gives 412.
            textY = (int) (206 * (viewHeight / 269.0f) - (paint.ascent() + paint.descent()) / 2);
        }
        if (bitmaps == null)
            super.onDraw(canvas);
        else if (state != 0 && 3 <= bitmaps.size()) {
            if (1 == state) {
                if (dstRect == null)
                    dstRect = new Rect(0, 0, viewWidth, viewHeight);
                // Fully raised and past frame 0: draws the whole current frame with the word at
                // its fixed place.
                if (scrollY == 0 && frameIndex != 0) {
                    srcRect.bottom = ((Bitmap) bitmaps.get(0)).getHeight();
                    dstRect.top = 0;
                    canvas.drawBitmap((Bitmap) bitmaps.get(frameIndex), srcRect, dstRect, paint);
                    canvas.drawText(word, textX, textY, paint);
                } else {
                    // Example: on a 538 px view, scrollY 100 shifts frame 0 down 200 px and drops
                    // its last 100 rows. The word moves with it, and is drawn only while that
                    // shift is below textY.
                    int sy = (int) (scrollY * viewHeight / 269.0f);
                    srcRect.bottom = ((Bitmap) bitmaps.get(0)).getHeight() - scrollY;
                    dstRect.top = sy;
                    canvas.drawBitmap((Bitmap) bitmaps.get(0), srcRect, dstRect, paint);
                    if (sy < textY)
                        canvas.drawText(word, textX, sy + textY, paint);
                }
            } else if (2 == state) {
                // Each decoded GIF frame is drawn once, below a scaled top margin, and then
                // recycled. Any redraw before the next frame shows plain frame 0.
                if (gifFrame != null) {
                    srcRect.bottom = gifFrame.getHeight();
                    dstRect.top = (int) (viewHeight * 46 / 269.0f);
                    canvas.drawBitmap(gifFrame, srcRect, dstRect, paint);
                    gifFrame.recycle();
                    gifFrame = null;
                } else {
                    srcRect.bottom = ((Bitmap) bitmaps.get(0)).getHeight();
                    dstRect.top = 0;
                    canvas.drawBitmap((Bitmap) bitmaps.get(0), srcRect, dstRect, paint);
                }
                canvas.drawText(word, textX, textY, paint);
            } else if (3 == state) {
                srcRect.bottom = ((Bitmap) bitmaps.get(0)).getHeight();
                dstRect.top = 0;
                canvas.drawBitmap((Bitmap) bitmaps.get(0), srcRect, dstRect, paint);
                canvas.drawText(word, textX, textY, paint);
                // For the right answer, the GIF frame is drawn over frame 0 and the word.
                if (gifFrame != null) {
                    canvas.drawBitmap(gifFrame, srcRect, dstRect, paint);
                    gifFrame.recycle();
                    gifFrame = null;
                }
            }
        } else
            super.onDraw(canvas);
    }

    public void setWord(String s) {
        word = s;
        if (bitmaps != null && bitmaps.size() >= 3)
            needsLayout = true;
    }
}
