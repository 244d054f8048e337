/*
 * Runs an app update check and shows a full-screen popup for it. checkUpdate hands a CheckCallback
 * to the SDK, and that callback calls showUpdateDialog with the update info. The popup's buttons
 * get listeners that share this manager's popupWindow, progressBar and downloadCancelled fields,
 * and the download's callback reports into the same fields. Because of that, showUpdateDialog must
 * run before any listener or DownloadCallback touches them. Every size and margin passes through
 * createLinearParams, which scales design-pixel values with DisplayScaler.
 */
package com.dravanix.xuehanzi.app.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.ResourceUtils;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.ui.ViewInflater;

import java.util.HashMap;

/**
 * APP 下载的管理。
 */
@SuppressLint("NewApi")
public class AppVersionManager {
	private static String TAG = "AppVersionManager";
	Context context;
	PopupWindow popupWindow;
	/**
	 * Set by the cancel-download button; the download's completion then installs nothing.
	 */
	boolean downloadCancelled = false;
	private static boolean autoCheck = true;
	/**
	 * Taken from MyApplication at construction; only its "description" entry is read here.
	 */
	HashMap configMap;
	ProgressBar progressBar;
	DisplayScaler scaler;

	public AppVersionManager(Context context) {
		this.context = context;
		configMap = ((MyApplication) context.getApplicationContext()).getConfigMap();
		this.scaler = DisplayScaler.getInstance(this.context);
	}

	final void showUpdateDialog(final AppUpdateInfo updateInfo) {
		// 根据UpdateInfo弹出更新提示UI，调用SDK的接口进行下载
		LinearLayout.LayoutParams params;
		// Each "|" in the description becomes a line break before it is appended to the title
		// text, so "a|b" shows as two lines.
		String updateText = ResourceUtils.getString(context, R.string.app_updata_title1);
		if (configMap != null) {
			String description = (String) configMap.get("description");
			if (description != null) {
				description = description.replaceAll("\\|", "\n");
				updateText += description;
			}

		}
		View view = ViewInflater.inflate(context, R.layout.activity_upgrade);
		// Focusable and sized MATCH_PARENT in both directions, so the popup covers the screen and
		// takes input.
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

		params = createLinearParams(586, 385, 0, 0);
		LinearLayout cancletask = (LinearLayout) view.findViewById(R.id.cancletask);
		cancletask.setLayoutParams(params);

		params = createLinearParams(175, 48, 20, 15);
		params.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout part1 = (LinearLayout) view.findViewById(R.id.part1);
		part1.setLayoutParams(params);

		// part2 更新的文字信息
		params = createLinearParams(506, 102, 20, 40);
		LinearLayout part2 = (LinearLayout) view.findViewById(R.id.part2);
		part2.setLayoutParams(params);

		TextView texttip = (TextView) view.findViewById(R.id.update_content);

		Resources r = context.getResources();
		Bitmap bm = BitmapFactory.decodeResource(r, R.drawable.monitor_time);
		int bHeight = bm.getHeight();
		// Example: a 46-pixel-high bitmap gives ceil(46 / 23) = 2, so the text size becomes its
		// current size times the scale, divided by 2.
		double hHeight = Math.ceil(bHeight / 23f);
		texttip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (texttip.getTextSize() * scaler.getScale() / hHeight));

		params = createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, 102, 20 * 2, 0);
		texttip.setLayoutParams(params);
		texttip.setText(updateText);

		// part3 底部进度调
		params = createLinearParams(506, 25, 20 * 2, 20);
		LinearLayout part3 = (LinearLayout) view.findViewById(R.id.part3);
		part3.setLayoutParams(params);
		// Kept in a field so DownloadCallback can report download percent into it.
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		params = createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, 20, 0, 0);
		params.leftMargin = (int) (20.0F * scaler.getScale());
		params.rightMargin = params.leftMargin;
		progressBar.setLayoutParams(params);

		// part4 对话框按钮
		LinearLayout part4 = (LinearLayout) view.findViewById(R.id.part4);
		params = createLinearParams(506, 85, 20 * 2, 30);
		part4.setLayoutParams(params);

		final Button bok = (Button) view.findViewById(R.id.bokpc);
		final Button bclose = (Button) view.findViewById(R.id.bcanclepc);
		final Button bcanceldownload = (Button) view.findViewById(R.id.bcancledownload);

		params = createLinearParams(169, 67, 55, 0);
		bok.setLayoutParams(params);

		params = createLinearParams(169, 67, 0, 0);
		// The close button sits after a gap equal to part4's width minus twice the OK button's
		// margin plus width. At a scale of 1 with unscaled margins, that is 506 − (55 + 169) × 2 =
		// 58.
		params.leftMargin = part4.getLayoutParams().width
				- (((LinearLayout.LayoutParams) bok.getLayoutParams()).leftMargin + params.width) * 2;
		bclose.setLayoutParams(params);

		params = createLinearParams(169, 67, 0, 0);
		// Centres the cancel-download button in part4: at a scale of 1, (506 − 169) / 2 = 168 with
		// integer division.
		params.leftMargin = (part4.getLayoutParams().width - params.width) / 2;
		bcanceldownload.setLayoutParams(params);

		// The OK listener gets all three buttons so it can swap which ones are visible once a
		// download starts.
		bok.setOnClickListener(new UpdateClickListener(this, bok, bclose, bcanceldownload, updateInfo));

		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		bcanceldownload.setOnClickListener(new CancelDownloadListener(this));

		bclose.setOnClickListener(new CancelDialogListener(this));

	}

	/**
	 * MATCH_PARENT and WRAP_CONTENT pass through unchanged, because scaling those negative markers
	 * would make them meaningless. Other sizes are multiplied by getScale and truncated: at scale
	 * 1.5, a width of 169 becomes 253. Margins use scaleX and scaleY instead of getScale.
	 */
	public LinearLayout.LayoutParams createLinearParams(int width, int height, int leftMargin, int topMargin) {
		int w;
		if (width == LinearLayout.LayoutParams.MATCH_PARENT) {
			w = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if (width == LinearLayout.LayoutParams.WRAP_CONTENT) {
			w = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			w = (int) (scaler.getScale() * width);
		}
		int h;
		if (height == LinearLayout.LayoutParams.MATCH_PARENT) {
			h = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if (height == LinearLayout.LayoutParams.WRAP_CONTENT) {
			h = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			h = (int) (scaler.getScale() * height);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.leftMargin = (int) scaler.scaleX(leftMargin);
		params.topMargin = (int) scaler.scaleY(topMargin);
		return params;
	}

	/**
	 * 手动检查更新
	 */
	// 调用这个方法通过CheckCallback完成下载和弹出对话框
	public void checkUpdate() {
		CheckCallback callback = new CheckCallback(this);
		// The callback, not this method, decides whether the dialog is shown.
		com.baidu.autoupdatesdk.c.a(context, callback);
	}
}
