/*
 * Steps a slideshow on the activity handler, moving to the next fuxiData id every 3 s. For each id
 * it draws the words of the content's first line into drawingData natively and shows the bitmap on
 * view 4000. View 4001 takes 4000's old background and plays an animation, and the id's voice data
 * goes into voiceData. While vClick is visible or the activity is paused, it retries every 100 ms.
 * Past the last id it clears every animation, shows and clicks the next-step button, and stops
 * reposting.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;

class SlideshowRunnable implements Runnable
{
	final TheGJYB activity;

	SlideshowRunnable(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void run()
	{
		if (!activity.isFinishing())
		{
			if (View.VISIBLE != activity.findViewById(R.id.vClick).getVisibility() && !activity.paused)
			{
				if (activity.fuxiStartIndex >= activity.fuxiData.length)
				{
					for (int i = 0; i < activity.animations.length; i++)
					{
						activity.animations[i].setAnimationListener(null);
						activity.animations[i] = null;
					}
					activity.findViewById(R.id.ll).setTag(null);
					activity.findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
					activity.findViewById(R.id.vNextStep).performClick();
					return;
				}
				// 返回ID===内容，得到相关字符串
				String string = NativeMethodUtils.MiaoHongGetContent(activity.fileHandle, activity.fuxiData[activity.fuxiStartIndex]);
				// 取第一行
				String lines[] = string.split("\\n");
				// The loop reads only lines[0], so w is the index of '||' there. 'ab||cd' gives w
				// 2, words 'cd', and voice key parts 'cd' and 'ab'.
				int w = 0;
				for (String line : lines)
				{
					w = line.indexOf("||");
					break;
				}

				String words = lines[0].substring(w + 2);

				// 绘制词语
				NativeMethodUtils.MiaoHongGetBmpDrawingChi(activity.fileHandle, 24,
						words,

						activity.delayMs, activity.strokeColor, activity.drawColor, activity.highlightColor,
						activity.drawingData, 100, 0);
				//生成位图
				Bitmap bitmap = activity.decodeBitmap(activity.drawingData);
				Drawable background = BitmapUtils.toDrawable(bitmap);
				activity.findViewById(4001).setBackground(activity.findViewById(4000).getBackground());
				activity.findViewById(4000).setBackground(background);
				// Picks one of the first five animations, so animations needs at least five
				// entries.
				activity.findViewById(4001).startAnimation(activity.animations[(int) SystemClock.currentThreadTimeMillis() % 5]);

				activity.voiceData = NativeMethodUtils.MiaoHongGetVoiceData(activity.fileHandle,
						lines[0].substring(w + 2),
						lines[0].substring(0, w));

				activity.fuxiStartIndex++;
				activity.handler.postDelayed(this, 3000);
			}
			else
			{
				activity.handler.postDelayed(this, 100);
			}
		}
	}
}
