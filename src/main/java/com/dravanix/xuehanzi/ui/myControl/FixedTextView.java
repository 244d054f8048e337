package com.dravanix.xuehanzi.ui.myControl;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view for a word under its reading, such as pinyin over its characters.
 */
public class FixedTextView extends TextView {
	/**
	 * When set, the text shrinks until its lines fit the view; new text starts again from the set
	 * size.
	 */
	public boolean autoFit = false;
	private float baseSize = 0;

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
	}

	/**
	 * Shows "a||b" as two lines: a on top at ratio times the text size, and b under it at full
	 * size. Text without "||" is one line at full size.
	 */
	public void setWB(String text, float ratio) {
		int p = text.indexOf("||");
		SpannableString s = new SpannableString(p < 0 ? text : text.substring(0, p) + "\n" + text.substring(p + 2));

		// The line break belongs to the top line, so it takes the top line's size too.
		if (p >= 0) {
			s.setSpan(new RelativeSizeSpan(ratio), 0, p + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (autoFit && 0 != baseSize) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
		}
		setText(s);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	/** Shrinks the text by as much as its laid-out lines overflow the view. */
	private void fit() {
		Layout layout = getLayout();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();

		if (!autoFit || null == layout || width <= 0 || height <= 0) {
			return;
		}
		float wide = 0;

		for (int i = 0; i < layout.getLineCount(); i++) {
			wide = Math.max(wide, layout.getLineWidth(i));
		}
		float scale = Math.min(width / wide, (float) height / layout.getHeight());

		if (scale < 1F) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Math.floor(getTextSize() * scale));
		}
	}
}
