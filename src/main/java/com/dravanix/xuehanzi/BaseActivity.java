/*
 * Base activity that locks the window to sensor landscape with the soft keyboard hidden. It sets
 * up screen-scaling helpers and gives subclasses shared helpers for loading images through
 * NativeMethodUtils, sizing and placing views, and playing audio. Short effects go through a
 * SoundPool that is created on first use and keeps samples in fixed slots of sampleIds: slot 0 for
 * resource sounds, slot 1 for byte data. Longer audio goes through one MediaPlayer, fed from a
 * file path or from bytes written to the external cache. onCreate must run before the layout
 * helpers because it sets displayScaler.
 */
package com.dravanix.xuehanzi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.ui.FixedWidthHelper;
import com.dravanix.xuehanzi.ui.StateDrawables;
import com.dravanix.xuehanzi.ui.callback.SoundCallback;

import org.apache.commons.io.IOUtils;

import java.io.RandomAccessFile;

//app基类
@SuppressLint("NewApi")
public class BaseActivity extends Activity implements View.OnClickListener, SoundCallback {

	public static String statAppId = "204046330839890";
	public static String defaultChannel = "0";
	public static String channelName = "sampleChannel";
	public static String encodedTitle = "%E8%94%B5%E9%AD%ED";
	private static final char[] lookupChars = "91258976455555550abcdef".toCharArray();
	
	protected DisplayScaler displayScaler = null;			//屏幕缩放器
	protected FixedWidthHelper fixedWidthHelper = null;
	protected double scaleFactor;
	protected float density = 1.0f;
	public  MediaPlayer mediaPlayer = null;		//媒体播放器
	private BitmapFactory.Options bitmapOptions = null;	//bitmap解码配置

	public boolean paused = false;							// 窗口已暂停
	protected Resources resources = null;					// 当前资源
	private long lastClickTime = 0;							//上一次点击的时间

	public SoundPool soundPool = null;						//音效播放器
	/**
	 * Loop values stored per slot, indexed like sampleIds; only slots 0 and 1 are written in this
	 * class.
	 */
	int[] loopCounts = new int[7];
	/**
	 * SoundPool sample ids by slot; 0 until something is loaded, and playSound treats any id below
	 * the array length as a slot index.
	 */
	int[] sampleIds = new int[7];		//已加载音效的Id
	
	public final SoundPool.OnLoadCompleteListener loadListener = new SoundLoadCompleteListener(this);
	
	/**
	 * Created along with the activity on the main thread, so runnables posted here, such as the
	 * delayed back action, run on that thread.
	 */
	private Handler handler = new Handler();


	//加载bitmap
	public static Bitmap loadBitmap(int moduleId,String textId,String resKey) {
		// Returns null if the native lookup gives no bytes or the bytes fail to decode; each
		// failure is logged, so callers must handle a null bitmap.
		byte[] data = NativeMethodUtils.GeneralGetImageData(moduleId, textId,resKey);
		if (data == null)
			Log.e("com.dravanix.xxxxxxxx", "base get " + textId + " fail");

		Bitmap bitmap = null;
		if (data != null) {
			bitmap = BitmapUtils.decode(data);
			if (bitmap == null) {
				Log.e("com.dravanix.xxxxxxx", "base decode bitmap fail");
			}
		}
		return bitmap;
	}

	@Override
	public void onBackPressed() {
		//播放返回音效
		loadSound(R.raw.clickreturn, 0);
		//延时0.2秒后退
		Runnable runnable = new FinishActivityRunnable(this);
		// The runnable runs 200 ms later on the main thread, giving the return sound that long to
		// load and play before it runs.
		handler.postDelayed(runnable,200);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// The player is kept across pause and resume and is released only when finishing, so this
		// creates it once per instance; playMusic recreates it after a release.
		if (mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(new SoundErrorResetListener(this));
			mediaPlayer.setOnPreparedListener(new SoundPlayOnPreparedListener(this));
		}
		initResources();
	}
	
	@Override
	protected void onPause() {
		paused = true;
		// On an ordinary pause both players are kept so onResume can resume the pool; when
		// finishing they are released and nulled, and later sound calls create new ones.
		if (isFinishing()) {
			if (mediaPlayer != null){
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (soundPool != null){
				soundPool.release();
				soundPool = null;
			}

		}
		super.onPause();

		System.gc();
		
		StatService.onPause(this);
	}

	// 初始化资源
	private void initResources() {
		displayScaler = DisplayScaler.getInstance(this);	//屏幕缩放器
		fixedWidthHelper = new FixedWidthHelper(this, "dravanix_fixedwidth");
		
		// Divides the decoded height of monitor_time by 23 and rounds up: a height of 46 gives
		// 2.0, a height of 50 gives ceil(2.17) = 3.0.
		scaleFactor = Math.ceil(BitmapFactory.decodeResource(getResources(), R.drawable.monitor_time).getHeight()/23f);
		
		bitmapOptions = new BitmapFactory.Options();
		// A zero density with inScaled false asks for the bitmap at its raw pixel size, with no
		// scaling to the screen density.
		bitmapOptions.inTargetDensity = 0;
		bitmapOptions.inScaled = false;
		bitmapOptions.inDensity = 0;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;

		resources = this.getResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		paused = false;
		SoundPool pool = soundPool;
		// Resumes the streams the system paused with the activity; there is nothing to resume if
		// no sound has created the pool yet or it was released.
		if (pool != null)
			pool.autoResume();
	}

	public static void free(View view) {
		Drawable drawable = view.getBackground();
		// The background is detached before its bitmap is recycled so the view never draws a
		// recycled bitmap; a background that is not a BitmapDrawable is only detached.
		view.setBackground(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Returns 0 for null data or a failed write, otherwise the new sample id in slot 1; the slot's
	 * previous sample is unloaded first.
	 */
	public int loadSoundData(byte[] data, int loop) {
		if (data == null)
			return 0;

		loopCounts[1] = loop;
		if (soundPool == null) {
			// Same pool setup as loadSound: up to 9 streams on the music stream, so whichever of
			// the two methods runs first creates the pool they share.
			soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 100);
			if (soundPool != null){
				soundPool.setOnLoadCompleteListener(loadListener);
			}
		}
		if (soundPool != null){
			// Unloading first keeps slot 1 at one loaded clip, because each new clip is written
			// over the same cache file.
			soundPool.unload(sampleIds[1]);
			String path = this.getExternalCacheDir() + "/qsnd.mp3";
			RandomAccessFile file = null;
			try{
				file = new RandomAccessFile(path, "rw");
				// Truncating first stops bytes from a longer earlier clip from staying after the
				// new data.
				file.setLength(0);
				file.write(data);
				file.close();
			}catch(Exception e){
				// A failed write loads nothing, so no older or cut clip plays as the new sample.
				IOUtils.closeQuietly(file);
				return 0;
			}
			
			// Loading is asynchronous: the id is returned now, but the sample can be played only
			// once loadListener reports it loaded.
			sampleIds[1] = soundPool.load(path,1);
			return sampleIds[1];
		}
		return 0;
	}

	public StateListDrawable loadStateDrawable(int moduleId, String textId,String srcTextId) {
		// Both bitmaps are loaded with an empty resource key, and either may be null if its lookup
		// fails.
		return StateDrawables.createStateDrawable(this, loadBitmap(moduleId, textId, ""),loadBitmap(moduleId, srcTextId, ""));
	}

	public int convertSize(int moduleId, int size) {
		return NativeMethodUtils.GeneralConvertSize(moduleId, size);
	}

	public LinearLayout.LayoutParams createLinearParams(int width, int height,int x, int y) {
		// MATCH_PARENT and WRAP_CONTENT pass through unchanged; any other size is scaled and
		// truncated, so a width of 100 at scale 1.333 gives 133. Margins are scaled per axis.
		int w = width == LinearLayout.LayoutParams.MATCH_PARENT ? LinearLayout.LayoutParams.MATCH_PARENT
				: (width == LinearLayout.LayoutParams.WRAP_CONTENT ? LinearLayout.LayoutParams.WRAP_CONTENT
						: (int) (width * displayScaler.getScale()));
		int h = height == LinearLayout.LayoutParams.MATCH_PARENT ? LinearLayout.LayoutParams.MATCH_PARENT
				: (height == LinearLayout.LayoutParams.WRAP_CONTENT ? LinearLayout.LayoutParams.WRAP_CONTENT
						: (int) (height * displayScaler.getScale()));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.leftMargin  = (int) displayScaler.scaleX(x);
		params.topMargin   = (int) displayScaler.scaleY(y);
		
		return params;
	}

	public RelativeLayout.LayoutParams createRelativeParams(int width, int height,int x, int y) {
		// Same scaling as createLinearParams, for a RelativeLayout parent.
		int w = width == RelativeLayout.LayoutParams.MATCH_PARENT ? RelativeLayout.LayoutParams.MATCH_PARENT
				: (width == RelativeLayout.LayoutParams.WRAP_CONTENT ? RelativeLayout.LayoutParams.WRAP_CONTENT
						: (int) (width * displayScaler.getScale()));
		int h = height == RelativeLayout.LayoutParams.MATCH_PARENT ? RelativeLayout.LayoutParams.MATCH_PARENT
				: (height == RelativeLayout.LayoutParams.WRAP_CONTENT ? RelativeLayout.LayoutParams.WRAP_CONTENT
						: (int) (height * displayScaler.getScale()));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = (int) displayScaler.scaleX(x);
		params.topMargin = (int) displayScaler.scaleY(y);

		return params;
	}

	public FrameLayout.LayoutParams createFrameParams(int width, int height,
			int x, int y) {
		// Same scaling as createLinearParams, for a FrameLayout parent.
		int w = width == FrameLayout.LayoutParams.MATCH_PARENT ? FrameLayout.LayoutParams.MATCH_PARENT
				: (width == FrameLayout.LayoutParams.WRAP_CONTENT ? FrameLayout.LayoutParams.WRAP_CONTENT
						: (int) (width * displayScaler.getScale()));
		int h = height == FrameLayout.LayoutParams.MATCH_PARENT ? FrameLayout.LayoutParams.MATCH_PARENT
				: (height == FrameLayout.LayoutParams.WRAP_CONTENT ? FrameLayout.LayoutParams.WRAP_CONTENT
						: (int) (height * displayScaler.getScale()));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = (int) displayScaler.scaleX(x);
		params.topMargin = (int) displayScaler.scaleY(y);

		return params;
	}

	public void layoutView(View view, int x, int y, int width, int height,int type) {
		Rect rect;
		
		// A negative height only marks a square request; its magnitude is the height used to build
		// the rect.
		int h = height < 0?-height:height;
		if (type == 0){
			
			rect = DisplayScaler.computeRect(view, x, y, width, h);
		}else{
			// The native call takes both corners, (x, y) and (x+|width|, y+|h|); the Rect is then
			// filled as left, top, width, height to match what computeRect gives.
			int[] rst = NativeMethodUtils.GeneralConvertPosition(type,x,y,x + Math.abs(width),y + Math.abs(h));
			rect = new Rect(rst[0],rst[1],Math.abs(rst[2] - rst[0]),Math.abs(rst[3] - rst[1]));
		}

		// rect的right/bottom存放的是宽高
		if (view.getParent() == null) {
			// With width 80 and height -80 the view becomes a square: if the rect is 120 by 90,
			// both sides become 90.
			if (width == -height) {
				if (rect.right < rect.bottom)
					rect.bottom = rect.right;
				else
					rect.right = rect.bottom;
			}
			// Without a parent there are no layout params to apply, so the frame is set directly;
			// right and bottom are left and top plus the stored size.
			view.setLeft(rect.left);
			view.setTop(rect.top);
			view.setRight(rect.left + rect.right);
			view.setBottom(rect.top + rect.bottom);
		} else {
			// The cast requires RelativeLayout params on the view, so any other parent type throws
			// ClassCastException here.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			params.width = rect.right;
			params.height = rect.bottom;

			// 宽高按较小的那个边取正方形
			if (width == -height) {
				if (params.width < params.height)
					params.height = params.width;
				else
					params.width = params.height;
			}
			view.setLayoutParams(params);
		}
	}
	
	public Drawable loadDrawable(int moduleId, String textId,String srcKey) {
		return BitmapUtils.toDrawable(loadBitmap(moduleId, textId,srcKey));
	}

	@Override
	public void loadSound(int resId, int loop) {
		if (soundPool == null) {
			soundPool = new SoundPool(9,AudioManager.STREAM_MUSIC, 100);
			if (soundPool != null){
				soundPool.setOnLoadCompleteListener(loadListener);
			}
		}
		loopCounts[0] = loop;
		// Unloading the previous slot-0 sample keeps one resource sound loaded at a time; the new
		// one is ready only after loadListener is called.
		soundPool.unload(sampleIds[0]);
		sampleIds[0] = soundPool.load(this, resId, 1);
	}

	public void playSound(int soundId, float volume) {
		// Ids below 7 name a slot and play its sample once at the given volume on both channels;
		// larger values are taken as resource ids and only loaded into slot 0, not played here.
		if (soundId < sampleIds.length) {
			SoundPool pool = soundPool;
			if (pool != null) {
				pool.play(sampleIds[soundId], volume, volume, 1, 0, 1.0f);
			}
		} else {
			loadSound(soundId, 0);
		}
	}

	public void playMusic(String filePath) {
		try {
			if (mediaPlayer != null){
				// Stop and reset errors are ignored so that a player in a bad state still gets the
				// reset and a new source below.
				try {
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
					mediaPlayer.reset();
				} catch (Exception e) {

				}
			}
			// Null here means onPause released the player while finishing, so a new one is built
			// with its own error and prepared listeners.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnErrorListener(new MediaErrorResetListener(this));
				mediaPlayer.setOnPreparedListener(new MediaPlayOnPreparedListener(this));
			}
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(filePath);
			// Returns at once; preparation finishes later and is reported to the prepared
			// listener. Any exception in this setup is swallowed, so a bad path plays nothing and
			// does not throw.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {

		}
	}

	public void playMusicBytes(byte[] bytes) {
		RandomAccessFile file = null;
		try {
			if (bytes == null)
				return;
			// Uses a file separate from the one loadSoundData writes, so music bytes and a pool
			// clip never overwrite each other.
			String path = this.getExternalCacheDir() + "/tmpsnd.mp3";
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			file.write(bytes);
			// The file is closed before playMusic so the player reads the complete data.
			file.close();
			playMusic(path);
		} catch (Exception e) {
			IOUtils.closeQuietly(file);
		}
	}
	
	@Override
	public void onClick(View v){
	}

	public boolean isRapidClick(){
		 long currentClickTime =SystemClock. elapsedRealtime();
		 long elapsedTime=(currentClickTime-lastClickTime);
		 // The window runs from the last accepted click: clicks at 1000 and 1200 ms make the
		 // second rapid with no update, and one at 1350 ms is accepted and becomes the new
		 // reference.
		 if(elapsedTime<300){
		  return true;
		 }
		 lastClickTime=SystemClock.elapsedRealtime();
		 return false;
		}
}
