/*
 * A Gallery that draws each CoverFlowItemWrapper child faded and shrunk according to how far its
 * center lies from the view's center, and turns swipes into single-step moves. Settings come from
 * Styleable.CoverFlow attributes at construction and from the setters. The reflection setters ask
 * the CoverFlowAdapter to fetch its items again, which is why setAdapter rejects any other
 * adapter. getChildStaticTransformation recomputes a child's alpha and scale matrix on every call.
 * Flings play a sound through the hosting LauncherActivity, so the context must be one.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.Styleable;

public class CoverFlow extends Gallery {

    /**
     * Horizontal offset in pixels at which a child reaches full unselected alpha and scale.
     * Integer.MAX_VALUE makes the code use half of the view width plus the child width instead.
     */
    private int actionDistance;

    private Camera camera;
    /**
     * readAttributes always replaces this initializer and scaleDownGravity's, defaulting them to
     * 45 and 1.0 when the attribute is absent.
     */
    private int maxRotation = 75;

    private float reflectionRatio = 0.40f;
    private int reflectionGap = 20;

    private boolean reflectionEnabled = false;

    private float scaleDownGravity = 0.5f;

    private float unselectedAlpha;
    private float unselectedSaturation;
    private float unselectedScale;
    private Context context;

    public CoverFlow(Context context) {
        super(context);

        initView();
        readAttributes(null);
        // This is stored after readAttributes. onFling casts it to LauncherActivity, so under any
        // other context the first fling throws ClassCastException.
        this.context = context;
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        readAttributes(attrs);
        this.context = context;
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        readAttributes(attrs);
        this.context = context;
    }

    /**
     * Each value is read at its Styleable.CoverFlow_ index. Integer.MAX_VALUE for actionDistance
     * means unset. The one-argument constructor passes no attributes, so it gets these defaults.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, Styleable.CoverFlow);
        actionDistance = arr.getInteger(Styleable.CoverFlow_actionDistance, Integer.MAX_VALUE);
        scaleDownGravity = arr.getFloat(Styleable.CoverFlow_scaleDownGravity, 1.0f);
        maxRotation = arr.getInteger(Styleable.CoverFlow_maxRotation, 45);
        unselectedAlpha = arr.getFloat(Styleable.CoverFlow_unselectedAlpha, 0.3f);
        unselectedSaturation = arr.getFloat(Styleable.CoverFlow_unselectedSaturation, 0.0f);
        unselectedScale = arr.getFloat(Styleable.CoverFlow_unselectedScale, 0.65f);

        arr.recycle();
    }

    private void initView() {
        this.camera = new Camera();

        // The gap between items is 45 times DisplayScaler's factor, truncated; a factor of 1.5
        // gives 67 pixels.
        int xd = (int) (DisplayScaler.getInstance(this.getContext()).getScale() * 45);
        setSpacing(xd);
        setAnimationDuration(600);
        setCallbackDuringFling(false);
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public int getActionDistance() {
        return actionDistance;
    }

    @Override
    protected boolean getChildStaticTransformation(View child,
                                                   Transformation transformation) {
        // Every child must be a CoverFlowItemWrapper, or this cast throws.
        CoverFlowItemWrapper item = (CoverFlowItemWrapper) child;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            item.invalidate();
        }

        int coverFlowWidth = getWidth();
        int coverFlowCenter = coverFlowWidth / 2;
        int childWidth = item.getWidth();
        int childHeight = item.getHeight();
        int childCenter = item.getLeft() + childWidth / 2;

        float x = (childCenter - coverFlowCenter);

        // without a configured distance, half of the combined widths is used
        int distance = actionDistance == Integer.MAX_VALUE
                ? (int) ((coverFlowWidth + childWidth) / 2.0f) : actionDistance;

        // Example: a view width of 800 and a child width of 200 give a distance of 500. A child
        // centered at 650 has x 250, so translationValue is 0.5; one centered at 1400 clamps to 1.
        float scale = 1 / (float) distance * x;
        float translationValue = Math.min(1f, Math.max(-1f, scale));

        // clear() resets the matrix to identity and alpha to 1, so values from earlier calls don't
        // compound.
        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_BOTH);

        // Alpha
        if (unselectedAlpha != 1.0f) {
            // Alpha runs linearly from 1 at the center to unselectedAlpha at full offset; with 0.3
            // at offset 0.5 it is 0.65.
            float alphaValue = (unselectedAlpha - 1.0f)
                    * Math.abs(translationValue) + 1.0f;
            transformation.setAlpha(alphaValue);
        }

        // Transform
        Matrix imageMatrix = transformation.getMatrix();
        if (unselectedScale != 1.0f) {
            // Size uses the same interpolation: unselectedScale 0.65 at offset 0.5 gives 0.825.
            float scaleAmount = (unselectedScale - 1.0f)
                    * Math.abs(translationValue) + 1.0f;

            float translateX = childWidth / 2.0f;
            // On the identity matrix these three calls scale around a pivot at the horizontal
            // center and 1.1 times scaleDownGravity of the height. With gravity 1.0 the pivot lies
            // just below the bottom edge, so shrunk items keep their bottoms near one line.
            float translateY = childHeight * scaleDownGravity * 1.1f;
            imageMatrix.preTranslate(-translateX, -translateY);
            imageMatrix.postScale(scaleAmount, scaleAmount);
            imageMatrix.postTranslate(translateX, translateY);
        }
        return true;
    }

    public int getMaxRotation() {
        return maxRotation;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public float getScaleDownGravity() {
        return scaleDownGravity;
    }

    public float getUnselectedAlpha() {
        return unselectedAlpha;
    }

    public float getUnselectedSaturation() {
        return unselectedSaturation;
    }

    public float getUnselectedScale() {
        return unselectedScale;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int keyCode;
        // Only the start and end x decide the direction, and equal x counts as rightward key. A
        // rightward swipe sends DPAD_LEFT, so each fling moves exactly one step whatever its
        // velocity.
        if (e2.getX() > e1.getX()) {
            ((LauncherActivity) context).loadSound(R.raw.selectbook, 0);
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            ((LauncherActivity) context).loadSound(R.raw.selectbook, 0);
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Each scroll event moves a fixed 16 pixels in its direction, so drag speed doesn't
        // matter; a distanceX of zero counts as -16.
        float factor = distanceX > 0 ? 16.0f : -16.0f;
        return super.onScroll(e1, e2, factor, distanceY);
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Rejecting other adapters keeps the CoverFlowAdapter casts in the reflection setters
        // valid.
        if (!(adapter instanceof CoverFlowAdapter)) {
            throw new ClassCastException(CoverFlow.class.getSimpleName()
                    + " only works in conjunction with a "
                    + CoverFlowAdapter.class.getSimpleName());
        }
        super.setAdapter(adapter);
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;

        // Notifying the adapter makes the gallery fetch its items again with the new setting.
        // Without an adapter the value is only stored.
        if (getAdapter() != null) {
            ((CoverFlowAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;

        if (getAdapter() != null) {
            ((CoverFlowAdapter) getAdapter()).notifyDataSetChanged();
        }

    }

    public void setReflectionRatio(float reflectionRatio) {
        // Zero, negative values and values above 0.5 throw before anything is stored; 0.5 itself
        // is accepted.
        if (reflectionRatio <= 0 || reflectionRatio > 0.5f) {
            throw new IllegalArgumentException(
                    "reflectionRatio may only be in the interval (0, 0.5]");
        }

        this.reflectionRatio = reflectionRatio;

        if (getAdapter() != null) {
            ((CoverFlowAdapter) getAdapter()).notifyDataSetChanged();
        }

    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        // The value goes to Gallery and is also kept here, where getChildStaticTransformation
        // reads it.
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }
}
