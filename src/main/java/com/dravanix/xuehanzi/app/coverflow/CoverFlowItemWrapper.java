/*
 * Wraps one child view, renders it into an offscreen ARGB bitmap, and draws that bitmap through a
 * saturation color filter, optionally with a faded mirror image below the child. onMeasure shrinks
 * the child by scaleFactor, derived from hiddenFraction and reflectionGap, so the reflection fits
 * in the height left over. onLayout allocates the bitmap and centers the child, and dispatchDraw
 * fills the bitmap and draws it. Layout must run before the first draw, because only onLayout
 * creates the bitmap and its canvas. Each setter recomputes the child size only when its value
 * changes.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

class CoverFlowItemWrapper extends ViewGroup {

    private Bitmap offscreenBitmap;
    /**
     * This starts true, so a new wrapper reserves reflection space until
     * setReflectionEnabled(false) is called.
     */
    private boolean reflectionEnabled = true;
    private float hiddenFraction;
    private float scaleFactor;
    private float saturation;
    private int reflectionGap;
    private Paint paint;
    private Canvas offscreenCanvas;
    private ColorMatrix colorMatrix;

    public CoverFlowItemWrapper(Context context) {
        super(context);
        initPaint();
    }

    public CoverFlowItemWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CoverFlowItemWrapper(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        colorMatrix = new ColorMatrix();
        // saturation starts at 0, so this call always builds the color filter; a value of 1.0
        // leaves colors unchanged.
        setSaturation(1.0f);
    }

    private void updateChildSize() {
        View child = getChildAt(0);
        if (child != null) {
            int parentHeight = getMeasuredHeight();
            float visibleFraction = 1.0f - hiddenFraction;
            // Example: a height of 400, hiddenFraction 0.25 and a gap of 20 give (300 - 20) / 400
            // = 0.7. Without a reflection the factor is 1.
            scaleFactor = (reflectionEnabled ? (visibleFraction
                    * parentHeight - reflectionGap)
                    / parentHeight : 1.0f);
            int childHeight = (int) (parentHeight * scaleFactor);
            int childWidth = (int) (getMeasuredWidth() * scaleFactor);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight,
                    MeasureSpec.AT_MOST);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth,
                    MeasureSpec.AT_MOST);
            getChildAt(0).measure(childWidthSpec, childHeightSpec);
        }
    }

    private void drawReflection() {
        final int childWidth = offscreenBitmap.getWidth();
        final int childHeight = offscreenBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(1f, -1f);

        // With a height of 400 and a scaleFactor of 0.7 there are 280 visible rows, endY is 100
        // and startY is 180, so rows 180 to 280 are flipped and drawn at y 300. createBitmap needs
        // endY above zero, so the settings must leave rows below the gap.
        final int visibleChildHeight = (int) (childHeight * scaleFactor);
        int endY = childHeight - visibleChildHeight - reflectionGap;

        int startY = visibleChildHeight - endY;

        Bitmap background = Bitmap.createBitmap(offscreenBitmap, 0, startY,
                childWidth, endY, matrix, true);

        offscreenCanvas.drawBitmap(background, 0, visibleChildHeight
                + reflectionGap, null);

        Paint fadePaint = new Paint();
        // DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, which fades from
        // 0x70 to transparent. In the example the gradient runs from y 120 to 400 and the
        // rectangle covers 300 to 400.
        fadePaint.setShader(new LinearGradient(0, childHeight
                * hiddenFraction + reflectionGap, 0, childHeight,
                0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        offscreenCanvas.drawRect(0, childHeight
                * (1 - hiddenFraction), childWidth, childHeight, fadePaint);
    }

    void setHiddenFraction(float heightFraction) {
        if (heightFraction != hiddenFraction) {
            hiddenFraction = heightFraction;
            updateChildSize();
        }
    }

    void setReflectionGap(int reflectionGap) {
        if (reflectionGap != this.reflectionGap) {
            this.reflectionGap = reflectionGap;
            updateChildSize();
        }
    }

    void setReflectionEnabled(boolean enabled) {
        if (enabled != reflectionEnabled) {
            reflectionEnabled = enabled;

            if (Build.VERSION.SDK_INT >= 11) {
                setLayerType(enabled ? View.LAYER_TYPE_SOFTWARE
                        : View.LAYER_TYPE_HARDWARE, null);
            }

            updateChildSize();
        }
    }

    public void setSaturation(float saturation) {
        if (saturation != this.saturation) {
            this.saturation = saturation;
            colorMatrix.setSaturation(saturation);
            this.paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    @TargetApi(11)
    protected void dispatchDraw(final Canvas canvas) {
        View view = getChildAt(0);
        if (view != null) {
            // On API 11 and later, the bitmap and its reflection are repainted only when the child
            // is dirty. Earlier versions repaint the child on every draw and never add a
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (view.isDirty()) {
                    view.draw(offscreenCanvas);
                    if (reflectionEnabled) {
                        drawReflection();
                    }
                }
            } else {
                view.draw(offscreenCanvas);
            }
        }
        // Centers the cached bitmap by the child's width; a wrapper 300 wide with a child 200 wide
        // gives x 50.
        int x = (getWidth() - view.getWidth()) / 2;
        canvas.drawBitmap(offscreenBitmap, x, 0, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // A new bitmap is made only when the measured size changes, so an unchanged layout
            // reuses the cached pixels.
            if (offscreenBitmap == null || offscreenBitmap.getWidth() != w
                    || offscreenBitmap.getHeight() != h) {
                offscreenBitmap = Bitmap.createBitmap(w, h,
                        Bitmap.Config.ARGB_8888);
                offscreenCanvas = new Canvas(offscreenBitmap);
            }
            View child = getChildAt(0);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The child sits at the top, centered: a width of 300 and a child width of 200 give
            // left 50 and right 250.
            int cl = (w - cw) / 2;
            child.layout(cl, 0, w - cl, ch);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateChildSize();
        // The height stays at the full measure so it can hold the reflection, while the width
        // shrinks by scaleFactor.
        if (reflectionEnabled)
            setMeasuredDimension((int) (getMeasuredWidth() * scaleFactor),
                    getMeasuredHeight());

    }

}
