/*
 * A view that scrolls its own rendered content in an endless loop. onDraw takes the drawing cache
 * and draws it as two strips split at offset, so content leaving one edge comes back in at the
 * opposite edge. Each draw advances offset by step and reposts FlowRedrawTask after frameDelay ms.
 * FlowClickListener changes the direction on each click, and mode 0 halts the loop.
 */
package com.dravanix.xuehanzi.app.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TflowView extends View {
    public int mode = -1; // -1 left, 1 right, -2 up, 2 down, 0 stopped
    public int frameDelay = 50, step = 2;
    public boolean autoClick = false;
    /**
     * Kept in the range 0 to width or 0 to height by the wrap in onDraw.
     */
    int offset = 0;
    private Rect srcRect = new Rect(), dstRect = new Rect();
    /**
     * 0 means the frame loop has stopped; -1 means it is running.
     */
    int animState = -1;
    private Runnable frameTask = new FlowRedrawTask(this);
    private OnClickListener clickHandler = new FlowClickListener(this);

    public TflowView(Context context) {
        super(context);
        setup();
    }

    public TflowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TflowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // onDraw redraws from the cached bitmap, so caching must be on.
        setDrawingCacheEnabled(true);
        setWillNotDraw(false);

        animState = -1;
        postDelayed(frameTask, frameDelay);
        setClickable(true);
        setOnClickListener(clickHandler);
        autoClick = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap cache = getDrawingCache(true);
        // Without a cache, or in mode 0, the else branch halts the loop.
        if (cache != null && mode != 0) {
            if (animState == 0) {
                animState = -1;
            }
            postDelayed(frameTask, frameDelay);

            int w = getWidth();
            int h = getHeight();
            if (-1 == mode) {
                // Example: with width 300 and offset 100, source columns 100 to 300 are drawn at 0
                // to 200, and columns 0 to 100 are drawn at 200 to 300.
                offset += step;
                if (offset >= w)
                    offset = 0;
                srcRect.top = dstRect.top = 0;
                srcRect.bottom = dstRect.bottom = h;
                srcRect.left = offset;
                srcRect.right = w;
                dstRect.left = 0;
                dstRect.right = srcRect.width();
                canvas.drawBitmap(cache, srcRect, dstRect, null);

                dstRect.left = dstRect.right;
                srcRect.left = 0;
                srcRect.right = offset;
                dstRect.right = w;
                canvas.drawBitmap(cache, srcRect, dstRect, null);
            } else if (1 == mode) {
                // Mirror of the left case: columns 0 to w - offset move right by offset, and the
                // last offset columns wrap to the left edge.
                offset += step;
                if (offset >= w)
                    offset = 0;
                srcRect.top = dstRect.top = 0;
                srcRect.bottom = dstRect.bottom = h;
                srcRect.left = 0;
                srcRect.right = w - offset;
                dstRect.left = offset;
                dstRect.right = w;
                canvas.drawBitmap(cache, srcRect, dstRect, null);

                dstRect.left = 0;
                srcRect.left = srcRect.right;
                srcRect.right = w;
                dstRect.right = offset;
                canvas.drawBitmap(cache, srcRect, dstRect, null);
            } else if (-2 == mode) {
                // Up and down apply the same split on the vertical axis and wrap at the height.
                offset += step;
                if (offset >= h)
                    offset = 0;
                srcRect.left = dstRect.left = 0;
                srcRect.right = dstRect.right = w;
                srcRect.top = offset;
                srcRect.bottom = h;
                dstRect.top = 0;
                dstRect.bottom = h - offset;
                canvas.drawBitmap(cache, srcRect, dstRect, null);

                dstRect.top = dstRect.bottom;
                srcRect.top = 0;
                srcRect.bottom = offset;
                dstRect.bottom = h;
                canvas.drawBitmap(cache, srcRect, dstRect, null);
            } else if (2 == mode) {
                offset += step;
                if (offset >= h)
                    offset = 0;
                srcRect.left = dstRect.left = 0;
                srcRect.right = dstRect.right = w;
                srcRect.top = 0;
                srcRect.bottom = h - offset;
                dstRect.top = offset;
                dstRect.bottom = h;
                canvas.drawBitmap(cache, srcRect, dstRect, null);

                dstRect.top = 0;
                srcRect.top = srcRect.bottom;
                srcRect.bottom = h;
                dstRect.bottom = offset;
                canvas.drawBitmap(cache, srcRect, dstRect, null);
            }
        } else {
            // Halts the loop; when autoClick is set, the view restarts at once moving left.
            animState = 0;
            removeCallbacks(frameTask);

            if (autoClick) {
                animState = -1;
                mode = -1;
                postDelayed(frameTask, frameDelay);
            }
            super.onDraw(canvas);
        }
    }
}
