/*
 * Builds one cover cell in code, sized from the display scale: a cover image with a download icon,
 * a progress background, a status label and a horizontal progress bar stacked over it. Children
 * are added bottom to top, so the progress bar draws last. At first the download icon is visible
 * and the progress parts invisible, as in the adapter's default branch.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.xuehanzi.R;

class DownloadItemView extends FrameLayout {
    private TextView statusText;
    private ImageView coverImage;
    private ImageView progressBackground;
    private ImageView downloadIcon;
    private ProgressBar progressBar;

    DownloadItemView(Context context) {
        super(context);
        final float sf = DisplayScaler.getInstance(context).getScale();
        // note the values are doubled
        final Gallery.LayoutParams params = new Gallery.LayoutParams((int) (198.5f * 2 * sf), (int) (211.5f * 2 * sf));
        // Set before the getLayoutParams calls below, which would otherwise return null.
        setLayoutParams(params);
        statusText = new TextView(context);
        coverImage = new ImageView(context);
        progressBackground = new ImageView(context);
        downloadIcon = new ImageView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        coverImage.setLayoutParams(params);

        // Half the cell width: at scale 1 the bar is 198 by 20, with left margin (397 - 198) * 3 /
        // 10 = 59.
        final LayoutParams pbParams = new LayoutParams(params.width * 2 / 4, (int) (20 * sf));
        pbParams.leftMargin = (params.width - pbParams.width) * 3 / 10;
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.download_progressbar));
        // Max 100, so progress values from CoverFlowHandler read as percentages.
        progressBar.setMax(100);

        final LayoutParams pbBgParams = new LayoutParams(params.width * 8 / 10, (int) (50 * sf));
        // The background's margin uses the progress bar's width: (397 - 198) * 2 / 10 = 39 at
        // scale 1, for a background 317 wide.
        pbBgParams.leftMargin = (params.width - pbParams.width) * 2 / 10;
        // Places the background 1.6 of its heights above the bottom, 423 - 80 = 343 at scale 1;
        // the bar is then centred in it at 343 + 15 = 358.
        pbBgParams.topMargin = (int) ((getLayoutParams().height - pbBgParams.height * 1.6));
        pbParams.topMargin = pbBgParams.topMargin + (pbBgParams.height - pbParams.height) * 1 / 2;

        progressBar.setLayoutParams(pbParams);

        final LayoutParams statusParams = new LayoutParams(params.width * 1 / 5, (int) (50 * sf));
        // At scale 1 the label is 79 wide at left 262, on the same row as the background.
        statusParams.leftMargin = (int) ((params.width - pbParams.width) * 1.32);
        statusParams.topMargin = (int) (getLayoutParams().height - pbBgParams.height * 1.6);
        statusText.setLayoutParams(statusParams);

        statusText.setText("下载中");
        statusText.setTextColor(Color.WHITE);
        // Text size is half the label height in pixels, 25 at scale 1.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusParams.height * 1 / 2);
        statusText.setGravity(Gravity.CENTER);

        progressBackground.setBackgroundColor(Color.BLACK);
        progressBackground.setLayoutParams(pbBgParams);
        progressBackground.setBackgroundResource(R.drawable.hanzi_bg_pb_bg);

        final LayoutParams dlParams = new LayoutParams((int) (107 * sf), (int) (107 * sf));
        dlParams.leftMargin = (params.width - dlParams.width) / 2;
        // The icon's bottom lines up with the background's bottom: at scale 1 its top is 343 + 50
        // - 107 = 286 and its left is 145.
        dlParams.topMargin = pbBgParams.topMargin + pbBgParams.height - dlParams.height;
        downloadIcon.setLayoutParams(dlParams);
        downloadIcon.setBackgroundResource(R.drawable.hanzi_bg_can_download);

        coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        coverImage.setAdjustViewBounds(true);

        downloadIcon.setVisibility(ImageView.VISIBLE);
        progressBackground.setVisibility(ImageView.INVISIBLE);
        statusText.setVisibility(TextView.INVISIBLE);
        progressBar.setVisibility(ProgressBar.INVISIBLE);

        addView(coverImage);
        addView(downloadIcon);
        addView(progressBackground);
        addView(statusText);
        addView(progressBar);
    }

    public TextView getStatusText() {
        return statusText;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getProgressBackground() {
        return progressBackground;
    }

    public ImageView getDownloadIcon() {
        return downloadIcon;
    }
}
