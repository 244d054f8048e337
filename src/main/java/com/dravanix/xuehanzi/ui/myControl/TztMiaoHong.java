package com.dravanix.xuehanzi.ui.myControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.dravanix.common.utils.DisplayScaler;

import java.util.ArrayList;

/**
 * The tracing pad laid over a word: a finger draws one stroke at a time in blue ink. At each
 * stroke's end the callback judges it; the pad keeps the stroke on 1 and wipes it otherwise.
 * A disabled pad takes no input.
 */
public class TztMiaoHong extends View {
	/** The strokes on the pad; while the callback runs, the last one is the stroke just drawn. */
	public ArrayList<Path> strokes = new ArrayList<Path>();
	/** The stroke just drawn, as x,y pairs in pad pixels; null before the first one. */
	public int[] points = null;
	private ArrayList<Integer> drawn = new ArrayList<Integer>();
	private Path current = null;
	private HandwritingCallback callback = null;
	private Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TztMiaoHong(Context context) {
		super(context);
		ink.setColor(0xFF1E64FF);
		ink.setStyle(Paint.Style.STROKE);
		ink.setStrokeCap(Paint.Cap.ROUND);
		ink.setStrokeJoin(Paint.Join.ROUND);
		ink.setStrokeWidth(18 * DisplayScaler.scale);
	}

	public void setOnNextStep(HandwritingCallback callback) {
		this.callback = callback;
	}

	/** Wipes the pad for a new tracing of the word. */
	public void startTracing() {
		strokes.clear();
		points = null;
		current = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Path();
			current.moveTo(x, y);
			drawn.clear();
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (null == current) {
				return false;
			}
			current.lineTo(x, y);
			break;

		default:
			current = null;
			invalidate();
			return true;
		}
		drawn.add(x);
		drawn.add(y);
		if (MotionEvent.ACTION_UP == event.getAction()) {
			endStroke();
		}
		invalidate();
		return true;
	}

	private void endStroke() {
		points = new int[drawn.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = drawn.get(i);
		}
		strokes.add(current);
		current = null;
		if (1 != callback.onWriteFinished()) {
			strokes.remove(strokes.size() - 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < strokes.size(); i++) {
			canvas.drawPath(strokes.get(i), ink);
		}
		if (null != current) {
			canvas.drawPath(current, ink);
		}
	}
}
