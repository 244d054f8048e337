/*
 * Builds and fills the page views for the flip widget. The first time, getView builds a page with
 * createItemView, which places each child in design coordinates for the current mode (the ziMu,
 * shiZi or pinYin module ordinal). bindItem then fills the page from the PageData at that position
 * in pageSource's list and drives a GifView in the animation area. mode, clickListener and the
 * three background drawables are read while views are built, so they must be set before the first
 * getView. Sizes and positions go through the native converter for fileHandle, or through
 * DisplayScaler when the handle is 0.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.FontLoader;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.ui.GifView;
import com.dravanix.xuehanzi.ui.myControl.FixedTextView;

public class PageFlipAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Page count fixed at construction; getCount returns it whatever the source holds.
	 */
	private int count = 0;

	public int mode = 0;

	private final int shiZiModuleId = MODULE_ID.MODID_ShiZiMiaoHong.ordinal();
	private final int shuZiModuleId = MODULE_ID.MODID_ShuZiMiaoHong.ordinal();
	private final int ziMuModuleId = MODULE_ID.MODID_ZiMuMiaoHong.ordinal();
	private final int pinYinModuleId = MODULE_ID.MODID_PinYinMiaoHong.ordinal();
	private final int danCiModuleId = MODULE_ID.MODID_DanCiMiaoHong.ordinal();
	private final int yinBiaoModuleId = MODULE_ID.MODID_YinBiaoMiaoHong.ordinal();

	private int lastPosition = -1;

	/**
	 * Null until setPageSource; while null, getItem returns null and bindItem leaves views
	 * unfilled.
	 */
	private PageSource pageSource = null;

	private Typeface typeface;
	/**
	 * Native handle for sizes and positions; 0 makes layoutView use DisplayScaler, though
	 * convertSize still calls the native method.
	 */
	private int fileHandle;

	/**
	 * 构造.
	 * @param context Context
	 */
	public PageFlipAdapter(Context context, int count, int fileHandle)
	{
		this.context = context;
		typeface = FontLoader.getTypeface(this.context, "dravanix_pinyin");
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.count = count;
		this.fileHandle = fileHandle;
	}

	public void setPageSource(PageSource pageSource)
	{
		this.pageSource = pageSource;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the source's whole list for any position, not one page's entry.
		return (null != pageSource) ? pageSource.getPageItems(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewGroup current;
		// A recycled view keeps the children and positions it was built with, so only bindItem
		// runs on it.
		if (convertView == null)
		{
			current  = createItemView();
		}
		else
		{
			current  = (ViewGroup) convertView;
		}
		bindItem(current, position);
		return current;
	}

	public int convertSize(int handle, int size)
	{
		return NativeMethodUtils.MiaoHongConvertSize(handle, size);
	}

	/**
	 * Places a view from design coordinates. A negative height asks for a square: with width 400
	 * and height -400, both sides become the smaller of the converted width and height. Handle 0
	 * scales with DisplayScaler and any other handle uses the native converter.
	 */
	public void layoutView(View view, int left, int top, int width, int height, int handle)
	{
		// Conversion uses the positive height; the sign only marks the square request.
		int refHeight = (0 > height) ? -height : height;
		Rect bounds;
		if (0 == handle)
		{
			bounds = DisplayScaler.computeRect(view, left, top, width, refHeight);
		}
		else
		{
			// The native call takes left, top, right and bottom and returns the converted corners.
			// The Rect then keeps width and height in right and bottom: corners 10, 20, 110, 70
			// give left 10, top 20, right 100, bottom 50.
			int[] cors = NativeMethodUtils.MiaoHongConvertPosition(handle, left, top, Math.abs(width) + left, Math.abs(refHeight) + top);
			bounds = new Rect(cors[0], cors[1], cors[2] - cors[0], cors[3] - cors[1]);
		}

		// A view without a parent has no layout params to edit, so its frame is set directly from
		// left and top plus the stored sizes.
		if (null == view.getParent())
		{
			if (width == -height)
			{
				// Both sides take the smaller converted size, so 300 by 280 becomes 280 by 280.
				if (bounds.right < bounds.bottom)
				{
					bounds.bottom = bounds.right;
				}
				else
				{
					bounds.right = bounds.bottom;
				}
			}
			view.setLeft(bounds.left);
			view.setTop(bounds.top);
			view.setRight(bounds.left + bounds.right);
			view.setBottom(bounds.top + bounds.bottom);
		}
		else
		{
			// The params must be RelativeLayout.LayoutParams; the margins carry the position, and
			// right and bottom carry the size.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			layoutParams.leftMargin = bounds.left;
			layoutParams.topMargin = bounds.top;
			layoutParams.width = bounds.right;
			layoutParams.height = bounds.bottom;

			if (width == -height)
			{
				if (layoutParams.width < layoutParams.height)
				{
					layoutParams.height = layoutParams.width;
				}
				else
				{
					layoutParams.width = layoutParams.height;
				}
			}
			view.setLayoutParams(layoutParams);
		}
	}

	private ViewGroup createItemView()
	{
		ViewGroup current;
		current   = (ViewGroup)inflater.inflate(R.layout.activity_hegjyb_pageitem_szmh, null);

		// Attaches the listener held at this moment to each direct child, so a later change to
		// clickListener misses views already built.
		for (int i = 0; i < current.getChildCount(); i++)
		{
			current.getChildAt(i).setOnClickListener(clickListener);
		}

		// textSize carries over between blocks, and a branch that assigns nothing reuses the last
		// value. In ziMu mode ftvcz2 to ftvcz4 take the 40 set for ftvcz1; in shiZi mode they take
		// 56.
		int textSize = convertSize(fileHandle, 60);

		//tvpy
		TextView tvpy = (TextView)current.findViewById(R.id.tvpy);

		// Only shiZi pages show tvpy, with the loaded typeface and textBackground; other modes
		// remove it from layout.
		if (shiZiModuleId == this.mode)
		{
			tvpy.setTypeface(typeface);
			layoutView(tvpy, 678, 30,  400, 90, fileHandle);
			tvpy.setBackground(textBackground);
			tvpy.setPadding(0, 0, 0, convertSize(fileHandle, 12));
			tvpy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		else
		{
			tvpy.setVisibility(View.GONE);
		}

		//vzc
		View vzc = current.findViewById(R.id.vzc);
		if (ziMuModuleId == this.mode)
		{
			layoutView(vzc, 90, 87,  400, 183, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			// Width 400 with height -400 makes vzc square at the smaller converted side.
			layoutView(vzc, 678, 130,  400, -400, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			// pinYin hides vzc and adds four text boxes in a 2 by 2 grid instead, with ids 80000
			// to 80003 that bindItem looks up.
			vzc.setVisibility(View.GONE);
			textSize = convertSize(fileHandle, 84);
			for (int i = 0; i < 4; i++)
			{
				TextView ftvv = new TextView(current.getContext());
				ftvv.setId(80000 + i);
				current.addView(ftvv);
				ftvv.setOnClickListener(clickListener);
				ftvv.setClickable(true);
				ftvv.setGravity(Gravity.CENTER_HORIZONTAL);
				ftvv.setBackground(textBackground);
				ftvv.setPadding(0, 0 - convertSize(fileHandle, 4), 0, 0);
				ftvv.setTextColor(Color.BLACK);
				ftvv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				// Worked positions: i 0 and 1 sit at top 69 with lefts 640 and 870; i 2 and 3
				// reuse those lefts at top 225.
				if (i < 2)
				{
					layoutView(ftvv, 640 + i * 230, 69, 200, 126, fileHandle);
				}
				else
				{
					layoutView(ftvv, 640 + (i - 2) * 230, 225, 200, 126, fileHandle);
				}
			}
		}

		//ftvjz
		View ftvjz = current.findViewById(R.id.ftvjz);
		if (ziMuModuleId == this.mode)
		{
			textSize = convertSize(fileHandle, 32);
			((FixedTextView)ftvjz).setGravity(Gravity.CENTER_HORIZONTAL);
			layoutView(ftvjz, 540, 465, 620, 86, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			textSize = convertSize(fileHandle, 36);
			((FixedTextView)ftvjz).autoFit = true;
			layoutView(ftvjz, 616, 536, 534, 80, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			textSize = convertSize(fileHandle, 40);
			((FixedTextView)ftvjz).autoFit = true;
			layoutView(ftvjz, 80, 400, 480, 90, fileHandle);
		}
		((FixedTextView)ftvjz).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		//ftvcz1
		View ftvcz1 = current.findViewById(R.id.ftvcz1);
		if (ziMuModuleId == this.mode)
		{
			((FixedTextView)ftvcz1).setGravity(Gravity.CENTER_HORIZONTAL);
			textSize = convertSize(fileHandle, 40);
			layoutView(ftvcz1, 90, 335, 200, 110, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			((FixedTextView)ftvcz1).autoFit = true;
			textSize = convertSize(fileHandle, 56);
			layoutView(ftvcz1, 120, 390, 175, 100, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			((FixedTextView)ftvcz1).autoFit = true;
			textSize = convertSize(fileHandle, 48);
			layoutView(ftvcz1, 610, 385, 245, 105, fileHandle);
		}
		((FixedTextView)ftvcz1).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		//ftvcz2
		View ftvcz2 = current.findViewById(R.id.ftvcz2);
		if (ziMuModuleId == this.mode)
		{
			((FixedTextView)ftvcz2).setGravity(Gravity.CENTER_HORIZONTAL);
			layoutView(ftvcz2, 290, 335, 200, 110, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			((FixedTextView)ftvcz2).autoFit = true;
			layoutView(ftvcz2, 315, 390, 175, 100, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			((FixedTextView)ftvcz2).autoFit = true;
			textSize = convertSize(fileHandle, 48);
			layoutView(ftvcz2, 855, 385, 245, 105, fileHandle);
		}
		((FixedTextView)ftvcz2).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		//ftvcz3
		View ftvcz3 = current.findViewById(R.id.ftvcz3);
		if (ziMuModuleId == this.mode)
		{
			((FixedTextView)ftvcz3).setGravity(Gravity.CENTER_HORIZONTAL);
			layoutView(ftvcz3, 90, 445, 200, 110, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			((FixedTextView)ftvcz3).autoFit = true;
			layoutView(ftvcz3, 120, 490, 175, 100, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			((FixedTextView)ftvcz3).autoFit = true;
			textSize = convertSize(fileHandle, 48);
			layoutView(ftvcz3, 610, 490, 245, 105, fileHandle);
		}
		((FixedTextView)ftvcz3).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		//ftvcz4
		View ftvcz4 = current.findViewById(R.id.ftvcz4);
		if (ziMuModuleId == this.mode)
		{
			((FixedTextView)ftvcz4).setGravity(Gravity.CENTER_HORIZONTAL);
			layoutView(ftvcz4, 290, 445, 200, 110, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			((FixedTextView)ftvcz4).autoFit = true;
			layoutView(ftvcz4, 315, 490, 175, 100, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			((FixedTextView)ftvcz4).autoFit = true;
			textSize = convertSize(fileHandle, 48);
			layoutView(ftvcz4, 855, 490, 245, 105, fileHandle);
		}
		((FixedTextView)ftvcz4).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		//vdh
		View vdh = current.findViewById(R.id.vdh);
		// vdh is 480 by 360 design units in all three modes, at 590, 65 for ziMu and at 80, 30
		// otherwise; vdhzz below repeats each rectangle.
		if (ziMuModuleId == this.mode)
		{
			layoutView(vdh, 590, 65, 480, 360, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			layoutView(vdh, 80, 30, 480, 360, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			layoutView(vdh, 80, 30, 480, 360, fileHandle);
		}


		//vdhzz
		View vdhzz = current.findViewById(R.id.vdhzz);
		vdhzz.setBackground(this.frameBackground);
		if (ziMuModuleId == this.mode)
		{
			layoutView(vdhzz, 590, 65, 480, 360, fileHandle);
		}
		else if (shiZiModuleId == this.mode)
		{
			layoutView(vdhzz, 80, 30, 480, 360, fileHandle);
		}
		else if (pinYinModuleId == this.mode)
		{
			layoutView(vdhzz, 80, 30, 480, 360, fileHandle);
		}

		if (pinYinModuleId == this.mode)
		{
			// The pinYin tip gets id 80010 so bindItem can put words[10] on it.
			TextView tvTip = new TextView(current.getContext());
			tvTip.setClickable(true);
			tvTip.setOnClickListener(clickListener);
			tvTip.setId(80010);
			tvTip.setBackground(tipBackground);
			tvTip.setIncludeFontPadding(false);
			tvTip.setTextColor(Color.WHITE);
			tvTip.setGravity(Gravity.CENTER_VERTICAL);
			tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 20));
			tvTip.setPadding(convertSize(fileHandle, 110), convertSize(fileHandle, 12), convertSize(fileHandle, 4), convertSize(fileHandle, 12));
			current.addView(tvTip);
			layoutView(tvTip, 100, 505, 447, 94, fileHandle);
		}
		return current;
	}

	private String formatText(String text, int mode)
	{
		String result = text;
		// Other modes return text unchanged. In ziMu mode the field picks this branch and the
		// parameter picks the format: 'a||b' becomes 'b||[a]' for 1 and 'b||a' for 0, and any
		// other value keeps the text. The text must contain '||', or array[1] is out of range.
		if (ziMuModuleId == this.mode)
		{
			String[] array = text.split("\\|\\|");
			if (1 == mode)
			{
				result = array[1] + "||[" + array[0] + "]";
			}
			else if (0 == mode)
			{
				result = array[1] + "||" + array[0];
			}
		}
		return result;
	}

	/**
	 * Fills the view from the source's list at position. A null source or null entry returns
	 * without touching the view, so a recycled view keeps its previous page.
	 */
	private void bindItem(ViewGroup current, int position)
	{
		if (null != pageSource)
		{
			// words uses fixed slots: 0 for tvpy, 1 to 4 for ftvcz1 to ftvcz4 and 5 for ftvjz. In
			// pinYin, 6 to 9 go to the boxes and 10 to the tip.
			PageData pd = ((PageData)pageSource.getPageItems(position).get(position));
			if (null != pd)
			{
				current.setBackground(pd.background);
				current.setTag(position);

				// tvpy shows the first prefixLength characters of words[0], so prefixLength must
				// not exceed its length.
				if (shiZiModuleId == mode)
				{
					((TextView)current.findViewById(R.id.tvpy)).setText(pd.words[0].substring(0, pd.prefixLength));
				}

				View vzc = current.findViewById(R.id.vzc);
				if (pinYinModuleId == mode)
				{
					for (int i = 0; i < 4; i++)
					{
						((TextView)current.findViewById(80000 + i)).setText(pd.words[6 + i]);
					}
				}
				else
				{
					// Outside pinYin, vzc shows the page's decorBackground.
					vzc.setBackground(pd.decorBackground);
				}

				((FixedTextView)current.findViewById(R.id.ftvjz)).setWB(formatText(pd.words[5], 0), 1F);
				((FixedTextView)current.findViewById(R.id.ftvcz1)).setWB(formatText(pd.words[1], 1), 0.6F);
				((FixedTextView)current.findViewById(R.id.ftvcz2)).setWB(formatText(pd.words[2], 1), 0.6F);
				((FixedTextView)current.findViewById(R.id.ftvcz3)).setWB(formatText(pd.words[3], 1), 0.6F);
				((FixedTextView)current.findViewById(R.id.ftvcz4)).setWB(formatText(pd.words[4], 1), 0.6F);

				if (pinYinModuleId == mode)
				{
					((TextView)current.findViewById(80010)).setText(pd.words[10]);
				}

				View vdh = current.findViewById(R.id.vdh);
				vdh.setBackground(pd.overlayBackground);

				// The GifView lives in vdh's tag, so a recycled view reuses one player.
				GifView gifMH = (GifView)vdh.getTag();

				if (null != pd.gifData)
				{
					if (null == gifMH)
					{
						gifMH = new GifView(vdh.getContext(), pd.gifData);
						gifMH.setTargetView(vdh);
						vdh.setTag(gifMH);
					}
					else
					{
						// Releases the previous animation before loading this page's data into the
						// same player.
						gifMH.release();
						gifMH.setData(pd.gifData);
					}
					// Starts only when vdh is on screen; otherwise the data is loaded but not
					// started here.
					if (vdh.isShown())
					{
						gifMH.start();
					}
				}
				else
				{
					// With no GIF data the old player is released but stays in the tag for a later
					// page.
					if (null != gifMH)
					{
						gifMH.release();
					}
				}
			}
		}
	}

	/**
	 * Read in createItemView; set it before the first view is built.
	 */
	public View.OnClickListener clickListener = null;

	/**
	 * Shared by every built view. textBackground serves tvpy and the pinYin boxes, frameBackground
	 * serves vdhzz, and tipBackground serves the pinYin tip.
	 */
	public Drawable textBackground = null;
	public Drawable frameBackground = null;
	public Drawable tipBackground = null;
}
