package com.dravanix.xuehanzi.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dravanix.xuehanzi.ui.animation.FlipProgressListener;

/**
 * Turns a view about its Y axis through a card flip: edge-on at half time, where the face is
 * swapped, and flat again at the end. The listener hears the progress on every frame.
 */
public class FlipAnimation extends Animation {
	/** The turning axis, in the view's own pixels; callers set it to the view's centre. */
	public float pivotX, pivotY;
	/** Left to the listener: 0 before the face swap of a flip, 1 after it. */
	public int flipPhase = 0;
	private final boolean clockwise;
	private final Camera camera = new Camera();
	private FlipProgressListener listener = null;

	/**
	 * clockwise picks the way the view turns; duration is in ms.
	 */
	public FlipAnimation(float pivotX, float pivotY, boolean clockwise, int duration) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.clockwise = clockwise;
		setDuration(duration);
	}

	public void setFlipProgressListener(FlipProgressListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.onFlipProgress(interpolatedTime);
		}
		// 0 to 90 degrees in the first half, then -90 back to 0, so the new face is never mirrored.
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180;
		}
		if (!clockwise) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
