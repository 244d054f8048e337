/*
 * Runs a seven-step lesson screen for one content file, which it opens through native calls.
 * onCreate opens the file handle, builds the fixed controls and starts ScoreLoaderThread.
 * initResources then wires the page-flip widget, the word picker and the step tab bar. Each click
 * on the next-step button moves currentStep from 0 up to 6 and then back to 0. For each step,
 * showStep rebuilds the children of stepLayout that sit above its first three. Per-page lines are
 * parsed by loadPageData into pageDataList, and the steps share one media player, one handler and
 * the drawing flags with helper runnables built around this activity.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.DisplayScaler;
import com.dravanix.common.utils.FontLoader;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.zhenum.MAINK_MOD;
import com.dravanix.common.zhenum.MODULE_ID;
import com.dravanix.common.zhenum.SUBKEY;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.RecordStudyTimeActivity;
import com.dravanix.xuehanzi.ui.GifView;
import com.dravanix.xuehanzi.ui.StateDrawables;
import com.dravanix.xuehanzi.ui.myControl.FixedTextView;
import com.dravanix.xuehanzi.ui.myControl.TztMiaoHong;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TheGJYB extends RecordStudyTimeActivity {
	/**
	 * Static, so other classes can read it without an instance; showStep sets it to 0 in step 0
	 * and to 5 in step 5.
	 */
	public static int gameState = 0;
	private MediaPlayer bgMusicPlayer;

	/**
	 * Native handle from MiaoHongfopen, where 0 means the open failed; onPause closes it and sets
	 * it back to 0 when the activity finishes, and layoutView treats 0 as "place with
	 * DisplayScaler".
	 */
	int fileHandle = 0;
	/**
	 * Shared scratch buffer: loadImage stores image bytes here and the click handlers store voice
	 * clips, so each caller overwrites what the previous one left.
	 */
	byte[] voiceData = null;

	private Bitmap bgBitmap = null;

	/**
	 * Upper bound for the "n/total" label and for the lowest-score search in step 6.
	 */
	int pageCount = 0;// 页数
	private int freeNum = 0;//免费页数
	private TextView pageLabel = null;
	RelativeLayout stepLayout = null;
	private RelativeLayout.LayoutParams pageLayoutParams = null;

	/**
	 * Index both of the tab in the step bar and of the case in showStep; updateStepTab treats 0 as
	 * tab 6.
	 */
	int currentStep = 0;// 0~6
	int currentPage = 0;// 0~
	/**
	 * Filled in step 4 from the native file, with a different native count for the character
	 * module than for the others.
	 */
	int strokeCount = 0;// 笔画总数
	int strokeIndex = 0;
	int moduleId = 0;

	Handler handler = new Handler();
	
	/**
	 * These ordinals are compared with moduleId, which comes from MiaoHongGetModuleID, to pick
	 * layouts and visible controls per module.
	 */
	final int moduleShiZi = MODULE_ID.MODID_ShiZiMiaoHong.ordinal();// 识字描红
	private final int moduleShuZi = MODULE_ID.MODID_ShuZiMiaoHong.ordinal();// 数字描红
	final int moduleZiMu = MODULE_ID.MODID_ZiMuMiaoHong.ordinal();// 字母描红
	final int modulePinYin = MODULE_ID.MODID_PinYinMiaoHong.ordinal();// 拼音描红
	private final int moduleDanCi = MODULE_ID.MODID_DanCiMiaoHong.ordinal();//单词描红
	private final int moduleYinBiao = MODULE_ID.MODID_YinBiaoMiaoHong.ordinal();//音标描红
	String shelfType;

	/**
	 * Page indices read as 2-byte values from "fuxi.<shelfType>"; stays null until step 1 or step
	 * 6 reads the file, and once it is non-null the next-step button skips step 1.
	 */
	short[] fuxiData = null;
	int fuxiStartIndex = 0;
	View clickTarget = null;
	String[] currentWords = null;
	private LinearInterpolator interpolator = new LinearInterpolator();
	/**
	 * Moves a view 25 scaled pixels right and 10 up; onCreate sets it to 200 ms with one reversed
	 * repeat, so the view returns to its start.
	 */
	private TranslateAnimation shakeAnimation = new TranslateAnimation(0, 25 * DisplayScaler.scale, 0, -10 * DisplayScaler.scale);
	ViewPager viewPager = null;
	WordPageAdapter pageAdapter = null;
	int splitIndex = 0;
	/**
	 * Passed as the timing value to MiaoHongGetBmpDrawingChi; onCreate lowers it to 500 for every
	 * module except the character module.
	 */
	int delayMs = 1000;
	/**
	 * These three colours feed every MiaoHongGetBmpDrawingChi call, and steps 4 and 5 reassign
	 * them before drawing.
	 */
	int strokeColor = 0xFF000000;
	int drawColor = 0x9C9C9C;
	int highlightColor = 0xFFFFFFFF;
	PageFlipAdapter pageFlipAdapter = null;
	PageWidget pageWidget = null;
	private Drawable backgroundDrawable = null;

	@SuppressWarnings("rawtypes")
	ArrayList pageDataList = new ArrayList();
	/**
	 * One score byte per page; step 6 writes the new best at byte offset currentPage of
	 * "scores.<shelfType>".
	 */
	byte[] scores = null;
	private final int fontSize = 24;
	private BitmapFactory.Options bitmapOptions = null;
	/**
	 * Lets onWindowFocusChanged run its start-up branch at most once.
	 */
	private boolean firstFocus = true;
	private final String musicPath = "/szmhbg.mp3";
	private PageFlipListener pageTurnListener = new ActivityListener(this);
	/**
	 * True while a playbackTask thread is running; clearing it is how the step code and onPause
	 * ask that work to stop.
	 */
	boolean drawing = false;
	/**
	 * Set while the step-by-step demo (button 4002) is active, and consulted by buttons 4001 and
	 * 4002 to decide whether to start or stop.
	 */
	boolean steppedDemo = false;
	Runnable playbackTask = new FrameLoop(this);
	byte[] drawingData = null;
	Drawable lastDrawable = null;
	Bitmap cachedBitmap = null;
	Runnable showFrameTask = new ResetBackgroundTask(this);
	Runnable wordVoiceTask = new PlaybackWaiter(this);
	int playCount = 0;
	FixedTextView selectedTextView = null;
	private MediaPlayer.OnCompletionListener wordCompletionListener = new NextClipListener(this);
	/**
	 * lyFile is the "ly.wav" file in the external cache dir; it is deleted before each new
	 * follow-reading round.
	 */
	ExAudioRecorder recorder = null;
	File lyFile = null;
	private MediaPlayer.OnCompletionListener lyCompletionListener = new RecordStepListener(this);
	GifView bubbleTalk = null;
	ProgressBar progressBar = null;
	String ratingLabel = null;
	int score = 0;
	/**
	 * The three sub-scores returned by the game activity in step 5; onActivityResult combines them
	 * into score.
	 */
	private int[] scoreParts = new int[3];
	int bonusCount = 0;
	/**
	 * Five animations for the review slideshow, all reporting to animationListener; showStep
	 * builds them when review data exists.
	 */
	Animation[] animations = new Animation[5];
	private Animation.AnimationListener animationListener = new VoiceAnimationListener(this);
	GifView introGif = null;
	private Runnable bubbleTask = new BubbleAnimator(this);

	/**
	 * Returns the bitmap named by imageName and postfix from the open file, or null when the bytes
	 * are missing or cannot be decoded, logging each case. It also overwrites voiceData and
	 * bgBitmap, so the background bitmap field holds whichever image was loaded last.
	 */
	private Bitmap loadImage(String imageName, String postfix) {
		voiceData = NativeMethodUtils.MiaoHongGetImageData(fileHandle, imageName, postfix);
		
		if (null == voiceData) {
			Log.e("com.zhihui.*****", "get " + imageName + " fail");
		}
		
		bgBitmap = null;
		
		if (null != voiceData) {
			bgBitmap = BitmapUtils.decode(voiceData);
			
			if (null == bgBitmap) {
				Log.e("com.zhihui.*****", "decode bitmap fail");
			}
		}
		
		return bgBitmap;
	}

	/**
	 * Moves the highlight in the step bar from the current tab to newStep and then stores newStep
	 * in currentStep. It needs initResources to have run first, because the tag drawables on
	 * children 0 and 6 come from there. A currentStep of 0 is treated as 6, so leaving step 0
	 * clears the tab 6 highlight.
	 */
	private void updateStepTab(int newStep) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll);
		
		if (0 == currentStep) {
			currentStep = 6;
		}
		
		TextView oldTab = (TextView) layout.getChildAt(currentStep);
		TextView newTab = (TextView) layout.getChildAt(newStep);
		Drawable bg6 = (Drawable) layout.getChildAt(6).getTag();
		Drawable bg = (Drawable) layout.getChildAt(0).getTag();
		
		// The old tab turns grey; tab 6 gets back its own image background and the other tabs get
		// plain white.
		oldTab.setTextColor(0xFF999999);
		
		if (6 == currentStep) {
			oldTab.setBackground(bg6);
		} else {
			oldTab.setBackgroundColor(0xFFFFFFFF);
		}
		
		oldTab.setPadding(convertSize(fileHandle, 12), 0, 0, 0);
		newTab.setTextColor(0xFFFFFFFF);
		
		// Tab 6 is highlighted with only the image layer (index 1) of the LayerDrawable; the other
		// tabs get both layers, with white underneath.
		if (6 == newStep) {
			newTab.setBackground(((LayerDrawable) bg).getDrawable(1));
		} else {
			newTab.setBackground(bg);
		}
		
		newTab.setPadding(convertSize(fileHandle, 12), 0, 0, 0);
		currentStep = newStep;
	}

	/**
	 * Wires the page-flip widget, the word picker, the step bar and the page-flip adapter. It
	 * relies on onCreate having set fileHandle and pageWidget, and on pageCount being set.
	 */
	final void initResources() {
		pageWidget.setOnPageTurnListener(pageTurnListener);
		viewPager = (ViewPager) findViewById(R.id.vp);
		pageAdapter = new WordPageAdapter(this, fileHandle, pageCount);
		pageAdapter.selectIndex(0);
		pageAdapter.clickListener = new ItemClickListener(this);
		viewPager.setAdapter(pageAdapter);
		freeNum = NativeMethodUtils.MiaoHongGetFreeNum(fileHandle);
		pageLabel = (TextView) findViewById(R.id.tvPage);
		pageLabel.setOnClickListener(this);
		layoutView(pageLabel, 578, 754, 122, 40, fileHandle);
		pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 24));

		Drawable bg6 = BitmapUtils.toDrawable(this.loadImage("jindu-bg", ""));
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll);

		layoutView(layout, 80, 24, 1120, 48, fileHandle);

		// The string array must hold at least seven entries, one for the title and one for each of
		// the six steps.
		String [] steps = getResources().getStringArray(R.array.StudySteps);
		TextView v;

		// Builds seven tabs with ids 2001 to 2007. Tab 0 keeps white text, and tabs 1 to 6 share
		// the width equally through weight 1 with width 0.
		for (int i = 0; i < 7; ++i) {
			v = new TextView(this);
			v.setId(2001 + i);
			v.setIncludeFontPadding(false);
			v.setText(steps[i]);
			v.setTextColor(0xFFFFFFFF);
			v.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(v);
			
			if (i >= 1) {
				v.setPadding(convertSize(fileHandle, 12), 0, 0, 0);
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 22));
				v.setBackgroundColor(0xFFFFFFFF);
				v.setTextColor(0xFF999999);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
				
				params.weight = 1;
				params.width = 0;
				params.height = (int) (50 * DisplayScaler.scale);
				
				v.setLayoutParams(params);
			}
		}

		// Tab 0 is the bar title: it has no background, uses a larger font, and its tag holds the
		// highlight drawable that updateStepTab reads.
		v = (TextView) layout.getChildAt(0);
		v.setBackground(null);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 32));
		
		// White under the "jindu-bg02" image, so highlighted tabs are opaque even where the image
		// is transparent.
		LayerDrawable ld = new LayerDrawable(new Drawable[]{new ColorDrawable(0xFFFFFFFF), BitmapUtils.toDrawable(this.loadImage("jindu-bg02", ""))});
		
		v.setTag(ld);
		layout.getChildAt(6).setBackground(bg6);
		layout.getChildAt(6).setTag(bg6);
		findViewById(R.id.vClose).setOnClickListener(this);
		findViewById(R.id.vMulu).setOnClickListener(this);
		findViewById(R.id.vNextStep).setOnClickListener(this);
		findViewById(R.id.rlSelectWord).setOnClickListener(this);
		pageFlipAdapter = new PageFlipAdapter(this, pageCount, fileHandle);
		pageFlipAdapter.mode = moduleId;
		pageFlipAdapter.clickListener = this;
		pageFlipAdapter.textBackground = BitmapUtils.toDrawable(this.loadImage("bg_letter", ""));
		pageFlipAdapter.frameBackground = BitmapUtils.toDrawable(this.loadImage("donghua-bg", ""));
		
		// Only the pinyin module gets a prompt background on the adapter.
		if (this.modulePinYin == moduleId) {
			pageFlipAdapter.tipBackground = BitmapUtils.toDrawable(this.loadImage("prompt-bg", ""));
		}
		
		pageFlipAdapter.setPageSource(new PageListProvider(this));
		
		// With currentPage 0 and pageCount 12, the label reads "1/12".
		if (pageCount > 0) {
			pageLabel.setText(new StringBuilder(String.valueOf(currentPage + 1)).append("/").append(pageCount).toString());
		}
		
		pageWidget.post(new AdapterRefresher(this));
	}

	void loadPageData(int index) {
		synchronized (pageWidget) {
			PageData data = new PageData();

			data.words = NativeMethodUtils.MiaoHongGetContent(fileHandle, index).split("\\n");
			data.prefixLength = data.words[0].indexOf("||");
			
			if (this.modulePinYin == moduleId) {
				for (int i = 6; i <= 10; ++i) {
					data.words[i] = data.words[i].split("\\|\\|")[1];
				}
			} else {
				// Other modules render the drawing into drawingData and decode it as the page's
				// decor background.
				NativeMethodUtils.MiaoHongGetBmpDrawingChi(fileHandle, 24, data.words[0].substring(data.prefixLength + 2),
						delayMs, strokeColor, drawColor, highlightColor, drawingData, 100, 0);
				data.decorBackground = BitmapUtils.toDrawable(decodeBitmap(drawingData));
			}
			
			// The animation bytes are looked up with the word as the name and the prefix as the
			// postfix.
			data.gifData = NativeMethodUtils.MiaoHongGetImageData(fileHandle,
					data.words[0].substring(data.prefixLength + 2), data.words[0].substring(0, data.prefixLength));

			int handle = NativeMethodUtils.zGifLoadData(data.gifData, data.gifData.length);
			
			// An animation with fewer than two frames loses gifData, but its first frame is still
			// extracted below as a static overlay.
			if (NativeMethodUtils.zGifGetFrameNumber(handle) < 2) {
				data.gifData = null;
			}
			
			NativeMethodUtils.zGifGetFirstFrame(handle);
			
			byte[] frameData = NativeMethodUtils.zGifGetFrameData(handle);
			
			// The native gif handle is released only after the frame bytes have been copied out,
			// so frameData stays usable for decoding.
			NativeMethodUtils.zGifUnloadData(handle);
			data.overlayBackground = new BitmapDrawable(this.getResources(),
					BitmapFactory.decodeByteArray(frameData, 0, frameData.length));
			data.background = backgroundDrawable;
			pageDataList.set(index, data);
		}
	}

	/**
	 * Shows the page at currentPage: it stops pending playback and handler tasks, loads the page's
	 * words and prefix split, and updates the picker selection and the page label.
	 */
	final void showCurrentPage() {
		synchronized (pageWidget) {
			this.drawing = false;
			handler.removeCallbacksAndMessages(null);
			
			// The try keeps this from failing when the player is null, which onPause leaves behind
			// when the activity finishes.
			try {
				this.mediaPlayer.setOnCompletionListener(null);
			} catch (Exception e) {
			}
			
			pageAdapter.selectIndex(currentPage);
			handler.removeCallbacksAndMessages(null);
			currentWords = ((PageData) pageDataList.get(currentPage)).words;
			splitIndex = ((PageData) pageDataList.get(currentPage)).prefixLength;
			
			// The word voice is queued 100 ms later, except in step 6 or while the vClick overlay
			// is showing.
			if (6 != currentStep) {
				if (findViewById(R.id.vClick).getVisibility() != View.VISIBLE) {
					handler.removeCallbacks(wordVoiceTask);
					handler.postDelayed(wordVoiceTask, 100);
				}
			}
			
			if (pageCount >= 1) {
				pageLabel.setText(new StringBuilder(String.valueOf(currentPage + 1)).append("/").append(pageCount).toString());
			}
			
			findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores newStep and rebuilds the screen for that step. stepLayout keeps its first three
	 * children, and the other steps remove children from the end down to index 3.
	 */
	private void showStep(int newStep) {	
		currentStep = newStep;

		switch (currentStep) {
			case 0:
				gameState = 0;
				findViewById(R.id.vNextStep).setBackground(StateDrawables.createStateDrawable(this, 
						this.loadImage("开始", ""), this.loadImage("开始-bit", "")));
				
				if (null != this.soundPool) {
					this.soundPool.release();
					this.soundPool = null;
				}
				
				mediaPlayer.setLooping(false);
				pageWidget.setAdapter(pageFlipAdapter, currentPage);
				this.showCurrentPage();
				pageWidget.isTouchLocked = false;
				if (bubbleTalk != null) {
					bubbleTalk.release();
				}
				findViewById(R.id.vMulu).setVisibility(View.VISIBLE);
				findViewById(R.id.ll).setVisibility(View.INVISIBLE);
				findViewById(R.id.vLogo).setVisibility(View.VISIBLE);
				stepLayout.setBackground(null);
				steppedDemo = false;
				findViewById(R.id.vxxdh).setBackground(null);
				findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
				// Removing from the end keeps the indices of the remaining children stable while
				// the loop runs.
				for (int i = stepLayout.getChildCount() - 1; i > 2; --i) {
					stepLayout.removeViewAt(i);
				}
				pageWidget.setEnabled(true);
				pageWidget.setVisibility(View.VISIBLE);
				
				break;

			case 1:
				if (null != this.soundPool) {
					this.soundPool.release();
					this.soundPool = null;
				}
				
				pageWidget.setEnabled(false);
				pageWidget.isTouchLocked = true;
				
				if (bubbleTalk != null) {
					bubbleTalk.release();
				}
				
				findViewById(R.id.vMulu).setVisibility(View.INVISIBLE);
				findViewById(R.id.vLogo).setVisibility(View.INVISIBLE);
				findViewById(R.id.ll).setVisibility(View.VISIBLE);

				// Read only once. Opening in "rw" mode creates the file if it is absent, and an
				// exception leaves fuxiData null or only partly filled.
				if (null == fuxiData) {
					try {
						RandomAccessFile raf = new RandomAccessFile(
								this.getExternalFilesDir(null) + "/fuxi." + shelfType, "rw");
						int len = (int) raf.length() / 2;
						fuxiData = new short[len];
						
						if (len >= 1) {
							for (int i = 0; i < fuxiData.length; ++i) {
								fuxiData[i] = raf.readShort();
							}
						}
						
						raf.close();
					} catch (Exception e) {
					}
				}
				
				if (null == fuxiData || fuxiData.length < 1) {
					// nothing to review: continue with step 2
					this.updateStepTab(2);
				} else {
					// Review mode: the page widget is hidden, the overlay shows, and two views
					// with ids 4000 and 4001 go in at indices 3 and 4.
					findViewById(R.id.vClick).setVisibility(View.VISIBLE);
					stepLayout.post(bubbleTask);
					stepLayout.setBackground(BitmapUtils.toDrawable(this.loadImage("daditu", "")));
					pageWidget.setVisibility(View.INVISIBLE);
					mediaPlayer.setOnCompletionListener(null);
					handler.removeCallbacksAndMessages(null);
					findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
					
					View view = new View(this);
					view.setId(4000);
					stepLayout.addView(view, 3);
					
					if (moduleZiMu == moduleId) {
						layoutView(view, 183, 110, 914, 420, fileHandle);
					} else if (modulePinYin == moduleId) {
						layoutView(view, 133, 110, 1014, 420, fileHandle);
					} else if (moduleShiZi == moduleId) {
						// Equal width and negated height make this a 500×500 square box.
						layoutView(view, 390, 70, 500, -500, fileHandle);
					}
					
					view = new View(this);
					view.setId(4001);
					stepLayout.addView(view, 4);
					
					if (moduleZiMu == moduleId) {
						layoutView(view, 183, 110, 914, 420, fileHandle);
					} else if (modulePinYin == moduleId) {
						layoutView(view, 133, 110, 1014, 420, fileHandle);
					} else if (moduleShiZi == moduleId) {
						layoutView(view, 390, 70, 500, -500, fileHandle);
					}
					
					// Review starts from the last ten entries: a length of 25 starts at 15, while
					// a length of 4 gives -6, which is clamped to 0.
					fuxiStartIndex = fuxiData.length - 10;
					
					if (fuxiStartIndex < 0) {
						fuxiStartIndex = 0;
					}
					
					// The bar keeps the page that was current when review began, so it can be read
					// back later.
					findViewById(R.id.ll).setTag(Integer.valueOf(currentPage));
					
					if (null != this.soundPool) {
						this.soundPool.release();
						this.soundPool = null;
					}

					// Animations 0 to 2 come from animation resources; 3 and 4 slide the view one
					// parent width left or right over 700 ms.
					animations[0] = AnimationUtils.loadAnimation(this, R.anim.alpha);
					animations[0].setAnimationListener(animationListener);
					animations[1] = AnimationUtils.loadAnimation(this, R.anim.xuanzhuan);
					animations[1].setAnimationListener(animationListener);
					animations[2] = AnimationUtils.loadAnimation(this, R.anim.zoom);
					animations[2].setAnimationListener(animationListener);
					animations[3] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1,
							Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
					animations[3].setAnimationListener(animationListener);
					animations[3].setDuration(700);
					animations[4] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
							Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
					animations[4].setAnimationListener(animationListener);
					animations[4].setDuration(700);
					handler.post(new SlideshowRunnable(this));
					
					break;
				}

			// Reached both for step 2 and by falling through from case 1 when there is nothing to
			// review; in that case updateStepTab(2) has already set currentStep to 2.
			case 2:
				findViewById(R.id.vNextStep).setBackground(StateDrawables.createStateDrawable(this, 
						this.loadImage("xiayibu", ""), this.loadImage("xiayibu-bit", "")));
				
				if (null != this.soundPool) {
					this.soundPool.release();
					this.soundPool = null;
				}
				
				byte [] data = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, "进入导语-整体认读", "");
				this.playMusicBytes(data);
				drawing = false;
				handler.removeCallbacksAndMessages(null);
				pageWidget.isTouchLocked = true;
				findViewById(R.id.vMulu).setVisibility(View.INVISIBLE);
				findViewById(R.id.vLogo).setVisibility(View.INVISIBLE);
				findViewById(R.id.ll).setVisibility(View.VISIBLE);
				
				if (bubbleTalk != null) {
					bubbleTalk.release();
				}
				
				stepLayout.setBackground(null);
				steppedDemo = false;
				findViewById(R.id.vxxdh).setBackground(null);
				findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
				
				for (int i = stepLayout.getChildCount() - 1; i > 2; --i) {
					stepLayout.removeViewAt(i);
				}
				
				pageWidget.setEnabled(true);
				pageWidget.setVisibility(View.VISIBLE);
				// The delay gives the intro clip started above time to begin before
				// IntroPlaybackWaiter runs.
				pageWidget.postDelayed(new IntroPlaybackWaiter(this), 500);
				
				break;

			// Follow-reading step: the page's word controls are hidden, a demonstration panel with
			// id 3000 is placed at index 1, and the word clip is loaded into voiceData while the
			// intro clip plays.
			case 3:
				drawing = false;

				if (bubbleTalk != null) {
					bubbleTalk.release();
				}
				
				// Removes only the callbacks posted with pageWidget as their token, leaving other
				// handler work alone.
				pageWidget.getHandler().removeCallbacksAndMessages(this.pageWidget);
				
				try {
					mediaPlayer.setOnCompletionListener(null);
					mediaPlayer.reset();
				} catch (Exception e) {
				}
				
				pageWidget.setEnabled(false);
				View child = pageWidget.getChildAt(0);
				
				child.findViewById(R.id.vdh).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.vdhzz).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.ftvcz1).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.ftvcz2).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.ftvcz3).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.ftvcz4).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.tvpy).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.ftvjz).setVisibility(View.INVISIBLE);
				
				// The drawing view moves right and down for letters; pinyin hides its syllable
				// views 80000 to 80003 and view 80010; the other modules shift it 100 units left.
				if (moduleZiMu == moduleId) {
					child.findViewById(R.id.vzc).setTranslationX(convertSize(fileHandle, 480));
					child.findViewById(R.id.vzc).setTranslationY(convertSize(fileHandle, 117));
				} else if (modulePinYin == moduleId) {
					child.findViewById(80010).setVisibility(View.INVISIBLE);
					
					for (int i = 0; i < 4; ++i) {
						child.findViewById(80000 + i).setVisibility(View.INVISIBLE);	
					}
				}else{
					child.findViewById(R.id.vzc).setTranslationX(0 - convertSize(fileHandle, 100));
				}

				View demonstrateView = new View(this);
				
				demonstrateView.setId(3000);
				demonstrateView.setEnabled(false);
				demonstrateView.setBackground(BitmapUtils.toDrawable(this.loadImage("gendubg", "")));
				// Inserting at index 1 shifts the page widget and the later children up by one;
				// step 4 relies on this when it removes indices 2 and 1.
				stepLayout.addView(demonstrateView, 1);
				layoutView(demonstrateView, 60, 0, 580, 630, fileHandle);
				layoutView(findViewById(R.id.vly), 80, 110, 104, 106, fileHandle);
				layoutView(findViewById(R.id.vxxdh), 300, 100, 300, 450, fileHandle);
				findViewById(R.id.vxxdh).setClickable(false);
				
				// Pinyin also shows the word as large text at index 2, using the adapter's letter
				// background and a fixed-width typeface.
				if (modulePinYin == moduleId) {
					TextView textView = new TextView(this);
					
					textView.setIncludeFontPadding(false);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(0xFF000000);
					textView.setBackground(pageFlipAdapter.textBackground);
					textView.setPadding(0, -convertSize(fileHandle, 46), 0, 0);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 200));
					textView.setTypeface(FontLoader.getTypeface(this, "dravanix_fixedwidth"));
					textView.setText(currentWords[0].substring(splitIndex + 2));
					stepLayout.addView(textView, 2);
					layoutView(textView, 620, 160, 500, 340, fileHandle);
				}
				
				data = NativeMethodUtils.MiaoHongGetImageData(fileHandle, "说话", "");

				// The talking animation is created once and afterwards reused, by releasing it and
				// loading new data.
				if (null == bubbleTalk) {
					bubbleTalk = new GifView(this, data);
					bubbleTalk.stopOnEnd = false;
					bubbleTalk.setTargetView(findViewById(R.id.vxxdh));
					bubbleTalk.start();
				} else {
					bubbleTalk.release();
					bubbleTalk.stopOnEnd = false;
					bubbleTalk.setData(data);
					bubbleTalk.start();
				}
				
				findViewById(R.id.vxxdh).setVisibility(View.VISIBLE);
				findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
				// vly's tag starts at 0 here; clicking vly or vxxdh sets it to 1 when a new round
				// begins.
				findViewById(R.id.vly).setTag(Integer.valueOf(0));
				findViewById(R.id.vNextStep).setTag(Integer.valueOf(3));
				// Any recording left from an earlier round is deleted.
				lyFile = new File(getExternalCacheDir() + "/ly.wav");
				
				if (lyFile.exists()) {
					lyFile.delete();
				}
				
				mediaPlayer.setOnCompletionListener(lyCompletionListener);
				String curText = currentWords[0];
				voiceData = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, curText.substring(splitIndex + 2),
						curText.substring(0, splitIndex));
				
				data = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, "进入导语-跟读对比", "");
				this.playMusicBytes(data);
				handler.removeCallbacks(showFrameTask);
				// Draws the word into drawingData and shows it on the page's drawing view.
				NativeMethodUtils.MiaoHongGetBmpDrawingChi(fileHandle, 24, curText.substring(splitIndex + 2),
						delayMs, strokeColor, drawColor, highlightColor, drawingData, 100, 0);
				pageWidget.getChildAt(0).findViewById(R.id.vzc).setBackground(
						BitmapUtils.toDrawable(decodeBitmap(drawingData)));
				
				break;

			// Writing-practice step. It shows the page's word controls again, takes away the
			// follow-reading panels, and places a preview view (4000), a tracing view (8888) and
			// four buttons (4001 to 4004).
			case 4:
				if (null != mediaPlayer) {
					mediaPlayer.setOnCompletionListener(null);
					mediaPlayer.reset();
				}
				
				strokeColor = 0xFF000000;
				drawColor = 0x9C9C9C;
				highlightColor = 0xFFFFFE;
				drawing = false;
				child = pageWidget.getChildAt(0);
				child.findViewById(R.id.vdh).setVisibility(View.VISIBLE);
				child.findViewById(R.id.vdhzz).setVisibility(View.VISIBLE);
				child.findViewById(R.id.ftvcz1).setVisibility(View.VISIBLE);
				child.findViewById(R.id.ftvcz2).setVisibility(View.VISIBLE);
				child.findViewById(R.id.ftvcz3).setVisibility(View.VISIBLE);
				child.findViewById(R.id.ftvcz4).setVisibility(View.VISIBLE);
				
				if (moduleShiZi == moduleId) {
					child.findViewById(R.id.tvpy).setVisibility(View.VISIBLE);
				} else if (modulePinYin == moduleId) {
					child.findViewById(80010).setVisibility(View.VISIBLE);
					
					for (int i = 0; i < 4; ++i) {
						child.findViewById(80000 + i).setVisibility(View.VISIBLE);
					}
				}
				
				child.findViewById(R.id.ftvjz).setVisibility(View.VISIBLE);
				child.findViewById(R.id.vzc).setTranslationX(0);
				child.findViewById(R.id.vzc).setTranslationY(0);
				findViewById(R.id.vNextStep).setVisibility(View.VISIBLE);
				
				if (null != bubbleTalk) {
					bubbleTalk.release();
				}
				
				stepLayout.setBackground(BitmapUtils.toDrawable(this.loadImage("daditu", "")));
				findViewById(R.id.vly).setBackground(null);
				findViewById(R.id.vxxdh).setBackground(null);
				findViewById(R.id.vly).setVisibility(View.INVISIBLE);
				findViewById(R.id.vxxdh).setVisibility(View.INVISIBLE);
				
				// Index 2 is removed before index 1, because removing 1 first would shift the
				// pinyin text view down to index 1.
				if (modulePinYin == moduleId) {
					stepLayout.removeViewAt(2);
				}
				
				stepLayout.removeViewAt(1);
				pageWidget.setVisibility(View.INVISIBLE);
				
				View view = new View(this);
				view.setId(4000);
				
				PageData pageData = (PageData) pageDataList.get(currentPage);
				
				NativeMethodUtils.MiaoHongGetBmpDrawingChi(fileHandle, 24,
						pageData.words[0].substring(pageData.prefixLength + 2), delayMs, strokeColor, drawColor,
						highlightColor, drawingData, 100, 0);
				view.setBackground(BitmapUtils.toDrawable(decodeBitmap(drawingData)));
				view.setClickable(true);
				stepLayout.addView(view, 3);
				
				if (moduleZiMu == moduleId) {
					layoutView(view, 183, 60, 914, 420, fileHandle);
				} else if (modulePinYin == moduleId) {
					layoutView(view, 133, 60, 1014, 420, fileHandle);
				} else if (moduleShiZi == moduleId) {
					layoutView(view, 390, 20, 500, -500, fileHandle);
				}
				
				if (moduleShiZi == moduleId) {
					strokeCount = NativeMethodUtils.MiaoHongBiHuaGetTotalNum(fileHandle);
				} else {
					strokeCount = NativeMethodUtils.MiaoHongBmpDrawingGetBiHuaNum(fileHandle);
				}
				
				// The tracing view sits at index 4 and stays hidden until button 4003 is pressed;
				// onClick finds it through getChildAt(4).
				TztMiaoHong tztView = new TztMiaoHong(this);
				
				tztView.setId(8888);
				tztView.setOnNextStep(new HandwritingJudge(this));
				tztView.setVisibility(View.INVISIBLE);
				stepLayout.addView(tztView, 4);
				
				if (moduleZiMu == moduleId) {
					layoutView(tztView, 183, 60, 914, 420, fileHandle);
				} else if (modulePinYin == moduleId) {
					this.layoutView(tztView, 133, 60, 1014, 420, fileHandle);
				} else if (moduleShiZi == moduleId) {
					this.layoutView(tztView, 390, 20, 500, -500, fileHandle);
				}
				
				// Four buttons with ids 4001 to 4004 are placed 200 units apart, at x = 259, 459,
				// 659 and 859.
				for (int i = 0; i < 4; ++i) {
					view = new View(this);
					view.setClickable(true);
					view.setOnClickListener(this);
					view.setId(4001 + i);
					stepLayout.addView(view, 5 + i);
					layoutView(view, 259 + i * 200, 546, 163, 67, fileHandle);
				}
				
				findViewById(4001).setBackground(StateDrawables.createStateDrawable(this, 
						this.loadImage("yanshi", ""), this.loadImage("yanshi-bit", "")));
				findViewById(4002).setBackground(StateDrawables.createStateDrawable(this, 
						this.loadImage("fenbu", ""), this.loadImage("fenbu-bit", "")));
				findViewById(4003).setBackground(StateDrawables.createStateDrawable(this, 
						this.loadImage("miaohong", ""), this.loadImage("miaohong-bit", "")));
				findViewById(4004).setBackground(StateDrawables.createStateDrawable(this, 
						this.loadImage("fayin", ""), this.loadImage("fayin-bit", "")));

				data = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, "进入导语-书写演练", "");
				this.playMusicBytes(data);

				break;

			// Hands the practice over to a game activity started with request code 100;
			// onActivityResult reads its result and moves on to the next step or back to step 0.
			case 5:
				if (null != mediaPlayer) {
					mediaPlayer.reset();
				}
				
				strokeColor = 0xFF000000;
				drawColor = 0xFFFFFFFF;
				highlightColor = 0xFFFFFFFF;
				findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
				gameState = 5;
				findViewById(R.id.vClick).setVisibility(View.VISIBLE);
				stepLayout.post(bubbleTask);
				score = 0;
				
				for (int i = stepLayout.getChildCount() - 1; i > 2; --i) {
					stepLayout.removeViewAt(i);
				}
				
				Intent intent = new Intent("com.dravanix.action.games.TszGame");
				intent.putExtra("FileName", "" + getIntent().getStringExtra("FileName"));
				intent.putExtra("gates", 3);
				intent.putExtra("wordindex", currentPage);
				intent.putExtra("mhTag", shelfType);
				
				// Picks game 0, 1 or 2 from the elapsed time modulo 3.
				intent.putExtra("whichgame", (int) (SystemClock.elapsedRealtime() % 3));
				startActivityForResult(intent, 100);
				overridePendingTransition(0, 0);
				break;

			// Result step: it plays looping background music, stores the best score and the review
			// list, and builds the flowers, progress bar and rating animation.
			case 6:
				if (null == bgMusicPlayer) {
					bgMusicPlayer = new MediaPlayer();
					bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					bgMusicPlayer.setLooping(true);
					bgMusicPlayer.setOnPreparedListener(new PlayerStarter(this));
					
					// The music is written to the cache file only when that file is missing, and
					// it is then played from that path through prepareAsync and PlayerStarter.
					String tunePath = this.getExternalCacheDir() + this.musicPath;
					
					if (!new File(tunePath).exists()) {
						data = NativeMethodUtils.MiaoHongGetVoiceData(this.fileHandle, "过关背景音效", "");
						
						if (null != data) {
							try {
								RandomAccessFile raf = new RandomAccessFile(tunePath, "rw");
								
								raf.setLength(0);
								raf.write(data);
								raf.close();
							} catch (Exception e) {
							}
						}
					}
				} else {
					bgMusicPlayer.reset();
				}

				try {
					mediaPlayer.reset();
					bgMusicPlayer.setDataSource(this.getExternalCacheDir() + musicPath);
					bgMusicPlayer.prepareAsync();
				} catch (Exception e) {
				}
				
				for (int i = stepLayout.getChildCount() - 1; i > 2; --i) {
					stepLayout.removeViewAt(i);
				}
				
				// The earlier best score is read before any update, so the label below shows the
				// value from before this round.
				int previousBest = scores[currentPage];
				byte[] imageData = null;

				try {
					// A higher score replaces the stored byte; if the earlier best was not zero,
					// the record-break animation and label are chosen.
					if (scores[currentPage] < score) {
						if (scores[currentPage] != 0) {
							imageData = NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "吐红心", "");
							ratingLabel = "学习评价-评价破记录";
						}
						
						scores[currentPage] = (byte) score;
						RandomAccessFile raf = new RandomAccessFile(
								this.getExternalFilesDir(null) + "/scores." + shelfType, "rw");
						raf.seek(currentPage);
						raf.writeByte(score);
						raf.close();
					}
					
					// Without a new record, the score picks the rating: 85 falls in the 80 to 94
					// band and gives two stars, and 59 gives none.
					if (null == imageData) {
						if (score >= 95) {
							imageData = NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "打招呼", "");
							ratingLabel = "学习评价-评价3星";
						} else if (score >= 80) {
							imageData = NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "小熊卖萌", "");
							ratingLabel = "学习评价-评价2星";
						} else if (score >= 60) {
							imageData = NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "说话", "");
							ratingLabel = "学习评价-评价1星";
						} else {
							imageData = NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "不开心", "");
							ratingLabel = "学习评价-评价0星";
						}
					}
					
					// Re-reads the review file and appends currentPage as a 2-byte value unless it
					// is already listed; after the reads the file pointer is at the end, and the
					// seek makes that explicit.
					RandomAccessFile raf = new RandomAccessFile(
							this.getExternalFilesDir(null) + "/fuxi." + shelfType, "rw");
					int len = (int) raf.length() / 2;
					
					if (len >= 1) {
						fuxiData = new short[len];
						
						for (int i = 0; i < len; ++i) {
							fuxiData[i] = raf.readShort();
						}
					}
					
					int i = 0;
					
					for (; i < len; ++i) {
						if (currentPage == fuxiData[i]) {
							break;
						}
					}
					
					if (i >= len) {
						raf.seek(raf.length());
						raf.writeShort(currentPage);
					}
					
					raf.close();
				} catch (Exception e) {
				}
				
				findViewById(R.id.vxxdh).setOnClickListener(null);
				findViewById(R.id.vxxdh).setVisibility(View.VISIBLE);
				layoutView(findViewById(R.id.vxxdh), 240, 120, 400, 400, fileHandle);
				bonusCount = 0;
				
				Drawable hb = BitmapUtils.toDrawable(loadImage("huabg", ""));

				// Three flower slots with ids 5001 to 5003, placed at x = 600, 700 and 800.
				for (int i = 0; i < 3; ++i) {
					View v = new View(this);
					v.setOnClickListener(this);
					v.setId(5001 + i);
					v.setBackground(hb);
					stepLayout.addView(v, 3 + i);
					layoutView(v, 600 + i * 100, 160, 92, 128, fileHandle);
				}
				
				Drawable hpb = BitmapUtils.toDrawable(loadImage("hua", ""));
				TextView tv =  new TextView(this);
				
				tv.setId(7001);
				tv.setIncludeFontPadding(false);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(0xFFFF0000);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 36));
				stepLayout.addView(tv);
				layoutView(tv, 820, 315, 200, 70, fileHandle);
				tv =  new TextView(this);
				tv.setId(8001);
				tv.setBackground(BitmapUtils.toDrawable(this.loadImage("高分榜", "")));
				stepLayout.addView(tv);
				layoutView(tv, 600, 410, 167, 58, fileHandle);
				tv =  new TextView(this);
				tv.setId(8002);
				tv.setIncludeFontPadding(false);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(0xFFB73609);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSize(fileHandle, 36));
				tv.setText(String.valueOf(previousBest));
				stepLayout.addView(tv);
				layoutView(tv, 820, 410, 167, 58, fileHandle);
			
				// The progress bar is created once; later rounds only add it again, since the
				// clearing loop above removed it from stepLayout.
				if (null == progressBar) {
					progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
					progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.jindutiao));
					progressBar.setProgress(0);
					progressBar.setId(7000);
					stepLayout.addView(progressBar);
					layoutView(progressBar, 600, 335, 200, 30, fileHandle);
				} else {
					stepLayout.addView(progressBar);
				}
				
				// The tag carries the filled-flower drawable for the code that animates the
				// progress.
				progressBar.setTag(hpb);

				if (null == bubbleTalk) {
					bubbleTalk = new GifView(this, NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "唱歌", ""));
					bubbleTalk.setTargetView(findViewById(R.id.vxxdh));
					bubbleTalk.start();
				} else {
					bubbleTalk.release();
					bubbleTalk.setData(NativeMethodUtils.MiaoHongGetImageData(this.fileHandle, "唱歌", ""));
					bubbleTalk.start();
				}
				
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setLooping(false);
				
				data = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, "过关计分音效", "");
				// The scoring effect is loaded with -1 as its second argument; the flower effect
				// is passed to ProgressTicker, which starts 50 ms later.
				this.loadSoundData(data, -1);
				data = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, "过关得红花音效", "");
				progressBar.postDelayed(new ProgressTicker(this, data, imageData), 50);
				// Moves currentPage to the page with the lowest stored score, keeping the first
				// one on ties: scores {90, 40, 40} pick page 1.
				int lowestScore = 1000;
				
				for (int i = 0; i < pageCount; ++i) {
					if (scores[i] < lowestScore) {
						lowestScore = scores[i];
						currentPage = i;
					}
				}
				
				System.gc();

				break;

			// Any other step only clears the children above index 2.
			default:
				for (int i = stepLayout.getChildCount() - 1; i > 2; --i) {
					stepLayout.removeViewAt(i);
				}

				break;
		}
	}

	/**
	 * Places a view from design coordinates. Handle 0 uses DisplayScaler; any other handle asks
	 * the native file to convert them. The Rect that comes back holds width in right and height in
	 * bottom. A height equal to -width means a square: it is placed with the absolute height and
	 * then cut to its smaller side, so (390, 70, 500, -500) converted to 640 by 600 ends up 600 by
	 * 600.
	 */
	@Override
	public void layoutView(View v, int left, int top, int width, int height, int handle) {
		int refHeight = height < 0 ? -height : height;
		Rect rc = null;
		
		if (0 == handle) {
			rc = DisplayScaler.computeRect(v, left, top, width, refHeight);
		} else {
			int layout[] = NativeMethodUtils.MiaoHongConvertPosition(handle, left, top, Math.abs(width) + left, Math.abs(refHeight) + top);
			
			rc = new Rect(layout[0], layout[1], Math.abs(layout[2] - layout[0]), Math.abs(layout[3] - layout[1]));
		}
		
		// A view without a parent gets its bounds set directly; an attached view gets
		// RelativeLayout margins and a size instead.
		if (null == v.getParent()) {
			if (width == -height) {
				if (rc.right < rc.bottom) {
					rc.bottom = rc.right;
				} else {
					rc.right = rc.bottom;
				}
			}
			
			v.setLeft(rc.left);
			v.setTop(rc.top);
			v.setRight(rc.left + rc.right);
			v.setBottom(rc.top + rc.bottom);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			params.leftMargin = rc.left;
			params.topMargin = rc.top;
			params.width = rc.right;
			params.height = rc.bottom;

			if (width == -height) {
				if (params.width < params.height) {
					params.height = params.width;
				} else {
					params.width = params.height;
				}
			}

			v.setLayoutParams(params);
		}
	}

	/**
	 * Converts a design size through the native file, so text and padding scale the same way as
	 * layoutView positions.
	 */
	@Override
	public int convertSize(int handle, int size) {
		return NativeMethodUtils.MiaoHongConvertSize(handle, size);
	}

	/**
	 * Returns null for null or empty input; otherwise it decodes at full size as ARGB_8888, with
	 * options built on the first use and then reused.
	 */
	public Bitmap decodeBitmap(byte[] data) {
		Bitmap bm = null;
		
		if (null != data && 0 != data.length) {
			if (bitmapOptions == null) {
				this.bitmapOptions = new BitmapFactory.Options();
				this.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				this.bitmapOptions.inPurgeable = true;
				this.bitmapOptions.inInputShareable = true;
				this.bitmapOptions.inSampleSize = 1;
			}

			bm = BitmapFactory.decodeByteArray(data, 0, data.length, this.bitmapOptions);
		}
		
		return bm;
	}

	@Override
	public StateListDrawable loadStateDrawable(int handle, String resName, String pressedResName) {
		return StateDrawables.createStateDrawable(this, loadImageFrom(handle, resName, ""),
				loadImageFrom(handle, pressedResName, ""));
	}

	/**
	 * Like loadImage, but takes the handle as a parameter and leaves voiceData and bgBitmap
	 * untouched.
	 */
	public Bitmap loadImageFrom(int handle, String resName, String postfix) {
		byte[] data = NativeMethodUtils.MiaoHongGetImageData(handle, resName, postfix);
		
		if (null == data) {
			Log.e("xxxxxxxxxxxxx", "miaohong get " + resName + " fail");
		}
		
		Bitmap bm = null;
		
		if (null != data) {
			bm = BitmapUtils.decode(data);
			
			if (null == bm) {
				Log.e("xxxxxxxxxx", "miaohong decode bitmap fail");
			}
		}
		
		return bm;
	}

	/**
	 * Takes the game result for request 100. Each non-zero sub-score is raised to at least 33 and
	 * divided by 3: parts 90, 20 and 60 become 30 + 11 + 20 = 61. Three parts of 100 would sum to
	 * 99, so that case is set to 100. If any part is zero, score keeps the 0 that step 5 set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (100 == requestCode) {
			if (null != data) {
				this.scoreParts[0] = data.getIntExtra("score0", 0);
				this.scoreParts[1] = data.getIntExtra("score1", 0);
				this.scoreParts[2] = data.getIntExtra("score2", 0);
				
				if (scoreParts[0] != 0 && scoreParts[1] != 0 && scoreParts[2] != 0) {
					scoreParts[0] = scoreParts[0] > 33 ? scoreParts[0] : 33;
					scoreParts[1] = scoreParts[1] > 33 ? scoreParts[1] : 33;
					scoreParts[2] = scoreParts[2] > 33 ? scoreParts[2] : 33;
					score = scoreParts[0] / 3 + scoreParts[1] / 3 + scoreParts[2] / 3;
	
					if (100 == scoreParts[0] && 100 == scoreParts[1] && 100 == scoreParts[2]) {
						score = 100;
					}
				}
			}
			
			// In step 5, a first part of zero returns to step 0 with tab 2 highlighted; otherwise
			// a simulated next-step click goes on to step 6.
			if (5 == currentStep) {
				if (0 == scoreParts[0]) {
					this.updateStepTab(2);
					showStep(0);
				} else {
					findViewById(R.id.vNextStep).performClick();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		findViewById(R.id.vClose).performClick();
	}

	/**
	 * step defaults to 2 for the next-step case. Every action is skipped for rapid clicks and
	 * while the vClick overlay is visible; in step 0, only the close, menu, next-step, picker and
	 * pager views respond.
	 */
	@Override
	public void onClick(View v) {
		int step = 2;

		// A tap on the overlay marks its tag with 1 and stops the player before the visibility
		// check below.
		if (R.id.vClick == v.getId()) {
			v.setTag(Integer.valueOf(1));
			mediaPlayer.reset();
		}
		
		if (!isRapidClick() && findViewById(R.id.vClick).getVisibility() != View.VISIBLE) {
			if (0 != currentStep || R.id.vClose == v.getId() || R.id.vMulu == v.getId() 
					|| R.id.vNextStep == v.getId() || R.id.rlSelectWord == v.getId() 
					|| R.id.vp == v.getId()) {
				switch (v.getId()) {
				// Full demonstration: if the stepped demo is running, it is stopped and
				// AutoClickRunnable is posted 300 ms later; otherwise the drawing is re-rendered
				// and a playbackTask thread draws from stroke 0 onto view 4000.
				case 4001:
					v.setEnabled(false);
					
					if (steppedDemo && drawing) {
						drawing = false;
						v.postDelayed(new AutoClickRunnable(this), 300);
						break;
					}
					
					if (!drawing) {
						drawing = true;
						stepLayout.getChildAt(4).setVisibility(View.INVISIBLE);
						steppedDemo = false;
						handler.removeCallbacks(showFrameTask);
						selectedTextView = null;
						mediaPlayer.setOnCompletionListener(null);
						strokeIndex = 0;
						NativeMethodUtils.MiaoHongGetBmpDrawingChi(fileHandle, 24, currentWords[0].substring(splitIndex + 2),
								delayMs, strokeColor, drawColor, highlightColor, drawingData, 100, 0);
						clickTarget = findViewById(4000);
						lastDrawable = null;
						
						if (mediaPlayer.isPlaying()) {
							try {
								mediaPlayer.stop();
							} catch (Exception e) {
							}
						}
						
						new Thread(playbackTask).start();
					}
					
					break;
					
				// Stepped demonstration: the first press resets the stroke and posts ReloadTask
				// after 70 ms; later presses start a playback thread when none is running.
				case 4002:
					if (v.isEnabled() && steppedDemo && stepLayout.getChildAt(4).getVisibility() == View.VISIBLE) {
						steppedDemo = false;
						stepLayout.getChildAt(4).setVisibility(View.INVISIBLE);
					}
					
					handler.removeCallbacks(showFrameTask);
					selectedTextView = null;
					mediaPlayer.setOnCompletionListener(null);
					
					if (!steppedDemo) {
						steppedDemo = true;
						drawing = false;
						strokeIndex = 0;
						handler.removeCallbacksAndMessages(null);
						v.postDelayed(new ReloadTask(this), 70);
						break;
					}
					
					steppedDemo = true;
					
					if (!drawing) {
						clickTarget = findViewById(4000);
						lastDrawable = null;
						drawing = true;
						new Thread(playbackTask).start();
					}
					
					break;
					
				// Tracing: this button and 4001 are disabled until EnableButtonTask runs 1.2 s
				// later, and the tracing view is shown and started with any demo stopped.
				case 4003: {
					v.setEnabled(false);
					findViewById(4001).setEnabled(false);
					v.postDelayed(new EnableButtonTask(this), 1200);
					
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.reset();
					}
					
					TztMiaoHong tztView = (TztMiaoHong) stepLayout.getChildAt(4);
					
					tztView.setEnabled(true);
					tztView.setVisibility(View.VISIBLE);
					drawing = false;
					steppedDemo = false;
					strokeIndex = 0;
					tztView.startTracing();
					
					break;
				}
					
				// Plays the page word through the sound loader rather than the media player.
				case 4004: {
					String text = currentWords[0];
					voiceData = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, text.substring(splitIndex + 2),
							text.substring(0, splitIndex));
					this.loadSoundData(voiceData, 0);
					
					break;
				}
					
				// A view with this id removes itself from stepLayout when tapped.
				case 10086:
					v.setBackground(null);
					v.setClickable(false);
					stepLayout.removeView(v);
					
					break;
					
				case 80010: {
					mediaPlayer.setOnCompletionListener(null);
					String s = currentWords[10];
					
					voiceData = NativeMethodUtils.MiaoHongGetVoiceData(this.fileHandle, s, "");
					this.playMusicBytes(voiceData);
					
					break;
				}
					
				case R.id.vdh:
				case R.id.vdhzz:
					mediaPlayer.setOnCompletionListener(wordCompletionListener);
					playCount = 0;
					String wordText = currentWords[0];
					voiceData = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, wordText.substring(splitIndex + 2),
							wordText.substring(0, splitIndex));
					this.playMusicBytes(voiceData);
					break;

				case R.id.ftvcz1:
				case R.id.ftvcz2:
				case R.id.ftvcz3:
				case R.id.ftvcz4:
					// While selectedTextView is set, further taps on these word views are ignored.
					if (null == selectedTextView) {
						selectedTextView = (FixedTextView) v;
						mediaPlayer.setOnCompletionListener(null);
						
						String s;
						
						if (v.getId() < 10000) {
							s = this.currentWords[v.getId() - 1000];
						} else {
							s = this.currentWords[v.getId() - R.id.ftvcz1 + 1];
						}
						
						int p = s.indexOf("||");
						
						v.startAnimation(shakeAnimation);
						voiceData = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, s.substring(p + 2), "");
						this.playMusicBytes(voiceData);
					}
					
					break;
					
				case R.id.ftvjz:
					if (null == selectedTextView) {
						this.selectedTextView = (FixedTextView) v;
						mediaPlayer.setOnCompletionListener(null);
						String w = this.currentWords[5];
						final int t = w.indexOf("||");
						v.startAnimation(shakeAnimation);
						
						voiceData = NativeMethodUtils.MiaoHongGetVoiceData(this.fileHandle, w.substring(t + 2), "");
						this.playMusicBytes(voiceData);
					}
					
					break;
					
				// Starts a drawing playback on the tapped view, or on view 4000 in step 4, when
				// none is running, and plays the word clip in any case.
				case R.id.vzc:
					mediaPlayer.setOnCompletionListener(null);
					
					if (!drawing) {
						steppedDemo = false;
						NativeMethodUtils.MiaoHongGetBmpDrawingChi(fileHandle, 24, currentWords[0].substring(splitIndex + 2),
								delayMs, strokeColor, drawColor, highlightColor, drawingData, 100, 0);
						lastDrawable = null;
						drawing = true;
						
						clickTarget = v;
						
						if (4 == currentStep) {
							clickTarget = this.findViewById(4000);
						}
						
						new Thread(playbackTask).start();
					}
					
					wordText = currentWords[0];
					voiceData = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, wordText.substring(splitIndex + 2), wordText.substring(0, splitIndex));
					this.playMusicBytes(voiceData);
					
					break;

				case 80000:
				case 80001:
				case 80002:
				case 80003: {
					mediaPlayer.setOnCompletionListener(null);
					
					String s = currentWords[v.getId() - 80000 + 6];
					
					voiceData = NativeMethodUtils.MiaoHongGetVoiceData(this.fileHandle, s, "");
					this.playMusicBytes(voiceData);
					
					TextView t = (TextView) v;
					
					t.bringToFront();
					ObjectAnimator.ofInt(t, "textColor", 
							new int[]{0xFF0000FF, 0xFF000000}).setDuration(700).start();
					ObjectAnimator.ofFloat(t, "ScaleX", 2.0f, 1.0f).setDuration(700).start();
					ObjectAnimator.ofFloat(t, "ScaleY", 2.0f, 1.0f).setDuration(700).start();
					
					break;
				}
					
				case R.id.vly:
				case R.id.vxxdh:
					// A new reading round starts only when the next-step button is visible, and
					// hiding that button keeps a second tap from starting another.
					if (findViewById(R.id.vNextStep).getVisibility() == View.VISIBLE) {
						findViewById(R.id.vNextStep).setVisibility(View.INVISIBLE);
						findViewById(R.id.vly).setTag(Integer.valueOf(1));
						
						if (this.lyFile.exists()) {
							this.lyFile.delete();
						}
						
						mediaPlayer.setOnCompletionListener(lyCompletionListener);
						wordText = this.currentWords[0];
						voiceData = NativeMethodUtils.MiaoHongGetVoiceData(fileHandle, wordText.substring(splitIndex + 2),
								wordText.substring(0, splitIndex));
						this.playMusicBytes(voiceData);
					}

					break;

				case R.id.vClose:
					// With the word picker open, close only hides the picker.
					if (findViewById(R.id.rlSelectWord).getVisibility() == View.VISIBLE) {
						findViewById(R.id.rlSelectWord).setVisibility(View.GONE);
						break;
					}
					
					try {
						mediaPlayer.stop();
					} catch (Exception e) {
					}
					
					this.finish();

					break;

				case R.id.vMulu:
					loadSound(R.raw.clickenter, 0);
					
					if (0 == currentStep) {
						pageAdapter.selectIndex(currentPage);
						// The picker shows ten pages per item, so page 23 opens item 2.
						viewPager.setCurrentItem(currentPage / 10);
						findViewById(R.id.rlSelectWord).setVisibility(View.VISIBLE);
					}
					
					break;

				case R.id.vNextStep:
					if (null != this.bgMusicPlayer) {
						bgMusicPlayer.reset();
					}
					
					this.loadSound(R.raw.clickentermoudle, 0);
					// Steps wrap after 6: from step 6, nextStep is 7 and becomes 0, and moving to
					// step 0 leaves the tab bar alone.
					int nextStep = currentStep + 1;
					
					if (nextStep >= 7) {
						nextStep = 0;
					}
					
					// once the review list has been loaded, step 1 is replaced by step 2
					if (1 != nextStep || null == fuxiData) {
						step = nextStep;
					}
					
					if (0 != step) {
						this.updateStepTab(step);
					}
					
					this.showStep(step);
					
					break;

				case R.id.rlSelectWord:
					this.loadSound(R.raw.clickreturn, 0);
					Log.e("++++++", "clickreturn");
					v.setVisibility(View.INVISIBLE);
					
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Opens the content file and builds the fixed controls. It finishes early if the file cannot
	 * be opened or if the background data is missing or cannot be decoded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shelfType = this.getIntent().getStringExtra("ShelfType");
		
		studyRecord.setText(shelfType);
		
		String fname = "" + getIntent().getStringExtra("FileName");
		
		this.shakeAnimation.setDuration(200);
		this.shakeAnimation.setRepeatCount(1);
		this.shakeAnimation.setStartOffset(0);
		this.shakeAnimation.setRepeatMode(Animation.REVERSE);
		this.shakeAnimation.setInterpolator(interpolator);
		this.shakeAnimation.setAnimationListener(new TextColorAnimationListener(this));
		fileHandle = NativeMethodUtils.MiaoHongfopen(fname, MyApplication.getInstance().getOpenFilePassword());
		
		if (fileHandle == 0) {
			Log.e("xxxxxxxxxxxx", new StringBuilder(String.valueOf(this.getClass().getName())).append(" open file error:").append(fname).toString());
			Toast.makeText(this, "文件访问失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			moduleId = NativeMethodUtils.MiaoHongGetModuleID(fileHandle);
			
			// Every module except the character module uses the shorter 500 timing value.
			if (moduleShiZi != moduleId) {
				delayMs = 500;
			}
			
			this.setContentView(R.layout.activity_hegjyb);
			NativeMethodUtils.MiaoHongInitializePosition(fileHandle, DisplayScaler.screenWidth, DisplayScaler.screenHeight);
			NativeMethodUtils.MiaoHongSetGradeGroup(fileHandle, 1);
			voiceData = NativeMethodUtils.MiaoHongGetData(fileHandle, MAINK_MOD.SCRIPT_HEAD_SCENEID.getValue(), 
					SUBKEY.SUBK_BACKGROUND.getValue());
			
			if (null == voiceData) {
				Log.e("xxxxxxxxxxxxxxxx", new StringBuilder(String.valueOf(this.getClass().getName())).append(" get background fail").toString());
				this.finish();
			} else {
				bgBitmap = BitmapUtils.decode(voiceData);
				
				if (null == bgBitmap) {
					Log.e("xxxxxxxxxxxxxxxx", new StringBuilder(String.valueOf(this.getClass().getName())).append(" decode bitmap fail").toString());
					finish();
				} else {
					if (null != bgBitmap) {
						// Crops a 1158 by 640 area at (60, 115) from the background, so the
						// decoded background must be at least 1218 by 755.
						this.backgroundDrawable = BitmapUtils.toDrawable(Bitmap.createBitmap(bgBitmap, 60, 115, 1158, 640));
					}
					
					findViewById(R.id.rlbg).layout(0, 0, DisplayScaler.screenWidth, DisplayScaler.screenHeight);
					stepLayout = (RelativeLayout) findViewById(R.id.rlStep1);
					stepLayout.setClickable(true);
					// Handle 0 places this with DisplayScaler instead of the file's native
					// coordinates.
					layoutView(stepLayout, 0, 115, 1280, 640, 0);
					pageWidget = (PageWidget) findViewById(R.id.pwPage);
					pageWidget.setEnabled(false);
					pageLayoutParams = (RelativeLayout.LayoutParams) pageWidget.getLayoutParams();
					// Side margins of 60 scaled pixels, kept equal on both sides.
					pageLayoutParams.leftMargin = (int) (DisplayScaler.scale * 60);
					pageLayoutParams.rightMargin = pageLayoutParams.leftMargin;
					pageWidget.requestLayout();
					new ScoreLoaderThread(this).start();	

					findViewById(R.id.rlbg).setBackground(BitmapUtils.toDrawable(bgBitmap));
					View logoView = findViewById(R.id.vLogo);
					
					logoView.setBackground(BitmapUtils.toDrawable(this.loadImage("logo", "")));
					layoutView(logoView, 519, 5, 242, 87, fileHandle);
					View closeView = findViewById(R.id.vClose);
					closeView.setBackground(StateDrawables.createStateDrawable(this, 
							this.loadImage("fanhui", ""), this.loadImage("fanhui-bit", "")));
					// A height of -77 makes the close button a 77-unit square, as the menu button
					// is below.
					layoutView(closeView, 3, 6, 77, -77, fileHandle);
					View menuView = findViewById(R.id.vMulu);
					menuView.setBackground(StateDrawables.createStateDrawable(this, 
							this.loadImage("mulu", ""), this.loadImage("mulu-bit", "")));
					layoutView(menuView, 1190, 6, 77, -77, fileHandle);
					View nextView = findViewById(R.id.vNextStep);
					nextView.setBackground(StateDrawables.createStateDrawable(this, 
							this.loadImage("开始", ""), this.loadImage("开始-bit", "")));
					layoutView(nextView, 920, 719, 167, 82, fileHandle);
				}
			}
		}
	}

	/**
	 * Pauses or resets the players on every pause. When the activity is finishing, it also stops
	 * drawing, closes the native handle and releases both players and both animations, marking the
	 * animations as owning their native data before release.
	 */
	@Override
	protected void onPause() {
		try {
			// A clip that is playing is only paused, so that onResume can go on with it in step 3.
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else if (null != mediaPlayer) {
				mediaPlayer.reset();
			}

			if (null != bgMusicPlayer) {
				bgMusicPlayer.pause();
			}
		} catch (Exception e) {
		}

		if (this.isFinishing()) {
			drawing = false;
			handler.removeCallbacksAndMessages(null);
			NativeMethodUtils.MiaoHongfclose(fileHandle);
			fileHandle = 0;

			if (null != mediaPlayer) {
				mediaPlayer.reset();
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (null != bgMusicPlayer) {
				bgMusicPlayer.release();
				bgMusicPlayer = null;
			}

			if (null != bubbleTalk) {
				bubbleTalk.ownsNativeData = true;
				bubbleTalk.release();
			}

			if (null != introGif) {
				introGif.ownsNativeData = true;
				introGif.release();
			}
		}

		super.onPause();
	}

	/**
	 * Resumes the clip only in step 3, along with any background music.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			if (null != mediaPlayer && 3 == currentStep) {
				mediaPlayer.start();
			}

			if (null != bgMusicPlayer) {
				bgMusicPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * On the first focus change while the overlay is hidden, it shows the overlay with tag 2,
	 * posts bubbleTask and queues ClickWaiter 50 ms later; firstFocus keeps this from running
	 * again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (this.firstFocus && findViewById(R.id.vClick).getVisibility() != View.VISIBLE) {
			this.firstFocus = false;
			findViewById(R.id.vClick).removeCallbacks(bubbleTask);
			findViewById(R.id.vClick).setVisibility(View.VISIBLE);
			findViewById(R.id.vClick).setTag(Integer.valueOf(2));
			findViewById(R.id.vClick).post(bubbleTask);
			handler.postDelayed(new ClickWaiter(this), 50);
		}
	}
}
