package com.dravanix.xuehanzi.ui.myControl;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view for a word under its reading, such as pinyin over its characters.
 */
public class FixedTextView extends TextView {
	/**
	 * When set, the text shrinks until its widest line fits the width; it grows back to the set
	 * size for shorter text.
	 */
	public boolean autoFit = false;
	private float baseSize = 0;
	private float ratio = 1F;

	public FixedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The size set here is the full size; autoFit only ever shows it smaller.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		baseSize = getTextSize();
		fit();
	}

	/**
	 * Shows "a||b" as two lines: a on top at ratio times the text size, and b under it at full
	 * size. Text without "||" is one line at full size.
	 */
	public void setWB(String text, float ratio) {
		int p = text.indexOf("||");
		SpannableString s = new SpannableString(p < 0 ? text : text.substring(0, p) + "\n" + text.substring(p + 2));

		this.ratio = p < 0 ? 1F : ratio;
		if (p >= 0) {
			s.setSpan(new RelativeSizeSpan(ratio), 0, p, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(s);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();

		if (!autoFit || width <= 0 || 0 == baseSize) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		String[] lines = getText().toString().split("\n");
		float widest = 0;

		paint.setTextSize(baseSize);
		for (int i = 0; i < lines.length; i++) {
			// Only the top line of two is drawn at the ratio.
			widest = Math.max(widest, paint.measureText(lines[i]) * (0 == i && lines.length > 1 ? ratio : 1F));
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, widest > width ? baseSize * width / widest : baseSize);
	}
}
