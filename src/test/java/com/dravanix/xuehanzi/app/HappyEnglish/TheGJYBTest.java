package com.dravanix.xuehanzi.app.HappyEnglish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.RealSleepClock;
import com.dravanix.xuehanzi.ui.myControl.TztMiaoHong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson screen, started as the shelf starts it, on a two-word pack (人, 大) made for the
 * stand-in engine, in which no two sounds are the same bytes: what played is told by the bytes
 * the lesson handed to its player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealSleepClock.class)
public class TheGJYBTest {
	private static final int RED = 0xFFE02020;
	private static final int GREY = 0xFF505050;

	private String path;
	private ZipFile pack;
	private ActivityController<TheGJYB> controller;
	private TheGJYB a;
	private short loudness = 0;

	@Before
	public void setUp() throws Exception {
		path = new File(getClass().getResource("/lesson.zpf").toURI()).getPath();
		pack = new ZipFile(path);
		// Every clip plays for 400 ms. Robolectric's player never ends a loop, so step 6's looping
		// tune does not open.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(400, 0);
			}
		});
		ShadowMediaPlayer.addException(DataSource.toDataSource(cache("szmhbg.mp3").getPath()), new IOException("loops"));
		// The microphone hears a square wave at the test's loudness.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) (i % 40 < 20 ? loudness : -loudness);
					buffer[offset + i] = (byte) s;
					buffer[offset + i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Finishing ends the page loader's thread.
		if (null != a) {
			a.finish();
		}
		pack.close();
	}

	private File cache(String name) {
		return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
	}

	private File files(String name) {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
	}

	private byte[] entry(String name) throws IOException {
		InputStream in = pack.getInputStream(pack.getEntry(name));
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	/** The clip last handed to the player was this pack entry. */
	private void assertPlayed(String name) throws IOException {
		assertArrayEquals(name, entry(name), Files.readAllBytes(cache("tmpsnd.mp3").toPath()));
	}

	/** Settles until the player is handed this pack entry, for at most 10 s. */
	private void awaitPlayed(String name) throws IOException {
		byte[] clip = entry(name);
		File played = cache("tmpsnd.mp3");
		for (int i = 0; i < 200 && !(played.exists() && Arrays.equals(clip, Files.readAllBytes(played.toPath()))); i++) {
			settle(50);
		}
		assertPlayed(name);
	}

	/** Settles until the colour at (x, y) of the view's picture is this one, for at most 10 s. */
	private void awaitPixel(View v, float x, float y, int colour) {
		for (int i = 0; i < 200 && colour != pixel(v, x, y); i++) {
			settle(50);
		}
		assertEquals(colour, pixel(v, x, y));
	}

	private void launch(String file) {
		Intent intent = new Intent("com.dravanix.action.HappyEnglish.TheGJYB").putExtra("FileName", file)
				.putExtra("ShelfType", "lesson");
		controller = Robolectric.buildActivity(TheGJYB.class, intent).setup();
		a = controller.get();
	}

	/** Starts the lesson and lets its intro run to the first page. */
	private void start() {
		launch(path);
		controller.windowFocusChanged(true);
		settle(4000);
	}

	/** Runs the main looper for ms, giving the lesson's own threads real time alongside. */
	private void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		settle(400);
	}

	/** Goes on with Next as the learner can: once it shows, and in step 3 after a take. */
	private void toStep(int step) {
		View next = a.findViewById(R.id.vNextStep);
		while (a.currentStep != step) {
			if (3 == a.currentStep && View.VISIBLE != next.getVisibility()) {
				record(0);
			}
			for (int i = 0; i < 300 && View.VISIBLE != next.getVisibility(); i++) {
				settle(50);
			}
			click(R.id.vNextStep);
		}
	}

	private View page() {
		return a.pageWidget.getChildAt(0);
	}

	/** A scores file (a byte a word) or a review list (a short a page) the lesson finds. */
	private void writeFile(String name, int... values) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(files(name)));
			for (int v : values) {
				if (name.startsWith("fuxi")) {
					out.writeShort(v);
				} else {
					out.writeByte(v);
				}
			}
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The colour at (x, y) in 0..1 of a view's background picture; 0 without one. */
	private int pixel(View v, float x, float y) {
		if (!(v.getBackground() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
		return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
	}

	/** The lesson draws as the screen would; the page curl measures the drag while drawing. */
	private void draw() {
		View v = a.getWindow().getDecorView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger on the screen: the touch goes to the activity's window at the screen point. */
	private void finger(int action, long down, long time, float x, float y) {
		a.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** A finger's tap on the middle of the view, as the window receives it. */
	private void tap(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2F;
		float y = at[1] + v.getHeight() / 2F;
		long t = SystemClock.uptimeMillis();
		finger(MotionEvent.ACTION_DOWN, t, t, x, y);
		finger(MotionEvent.ACTION_UP, t, t + 50, x, y);
		// The view clicks from a message that the touch posts.
		shadowOf(a.getMainLooper()).idle();
	}

	/** A straight stroke on the pad from (x1, y1) to (x2, y2) in 0..1000 of the pad. */
	private void trace(int x1, int y1, int x2, int y2) {
		View pad = a.findViewById(8888);
		float w = pad.getWidth() / 1000f;
		float h = pad.getHeight() / 1000f;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 * w, y1 * h, 0));
		for (int i = 1; i <= 10; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, 10 == i ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					(x1 + (x2 - x1) * i / 10) * w, (y1 + (y2 - y1) * i / 10) * h, 0));
		}
	}

	/**
	 * Waits for the take to start and feeds it five buffers at the loudness; the platform tells
	 * the recorder's listener of each full buffer, which Robolectric does not, so the test does.
	 * Then lets the 3 s check run.
	 */
	private void record(int level) {
		for (int i = 0; i < 200 && null == a.recorder; i++) {
			settle(50);
		}
		loudness = (short) level;
		AudioRecord rec = a.recorder.audioRecord;
		AudioRecord.OnRecordPositionUpdateListener listener = ReflectionHelpers.getField(rec, "mPositionListener");
		for (int i = 0; i < 5; i++) {
			listener.onPeriodicNotification(rec);
		}
		settle(3050);
	}

	/**
	 * Step 5 ends with the game's result. The game starts once the intro bubble is gone, so its
	 * result comes after that; then step 6 runs to its end.
	 */
	private void gameResult(int score0, int score1, int score2) {
		toStep(5);
		Intent game = shadowOf(a).getNextStartedActivityForResult().intent;
		for (int i = 0; i < 200 && 0 != TheGJYB.gameState; i++) {
			settle(50);
		}
		shadowOf(a).receiveResult(game, Activity.RESULT_OK,
				new Intent().putExtra("score0", score0).putExtra("score1", score1).putExtra("score2", score2));
		settle(400);
		for (int i = 0; i < 300 && 6 == a.currentStep && View.VISIBLE != a.findViewById(R.id.vNextStep).getVisibility(); i++) {
			settle(50);
		}
	}

	/** A few frames, as the screen draws them, so that view animations run. */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
			draw();
		}
	}

	@Test
	public void opensThePackAtTheLowestScoredPage() {
		writeFile("scores.lesson", 90, 40);
		start();
		assertEquals(1, a.currentPage);
		assertEquals("2/2", ((TextView) a.findViewById(R.id.tvPage)).getText().toString());
		// A book of two words still loads both pages.
		assertNotNull(a.pageDataList.get(0));
		assertNotNull(a.pageDataList.get(1));
		assertNotNull(a.findViewById(R.id.rlbg).getBackground());
		assertNotNull(a.findViewById(R.id.vClose).getBackground());
		assertEquals("dà", ((TextView) page().findViewById(R.id.tvpy)).getText().toString());
	}

	@Test
	public void aPackThatDoesNotOpenToastsAndFinishes() {
		launch(path + ".missing");
		assertEquals("文件访问失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void introBubbleSpeaksAndATapSkipsIt() throws Exception {
		launch(path);
		controller.windowFocusChanged(true);
		awaitPlayed("voice/进入导语-模块开始");
		assertEquals(View.VISIBLE, a.findViewById(R.id.vClick).getVisibility());
		a.findViewById(R.id.vClick).performClick();
		settle(1500);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.vClick).getVisibility());
		assertEquals("1/2", ((TextView) a.findViewById(R.id.tvPage)).getText().toString());
		assertNotNull(page());
	}

	@Test
	public void aPageTurnsWithItsSoundAndShowsTheNextWord() throws Exception {
		start();
		assertPlayed("voice/rén/人");
		// A finger drags across the page from right to left.
		int[] at = new int[2];
		a.pageWidget.getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		finger(MotionEvent.ACTION_DOWN, t, t, at[0] + 1100, at[1] + 500);
		finger(MotionEvent.ACTION_MOVE, t, t + 50, at[0] + 900, at[1] + 500);
		finger(MotionEvent.ACTION_MOVE, t, t + 100, at[0] + 500, at[1] + 500);
		draw();
		finger(MotionEvent.ACTION_UP, t, t + 150, at[0] + 300, at[1] + 500);
		assertPlayed("voice/翻页");
		frames(2);
		awaitPlayed("voice/dà/大");
		assertEquals(1, a.currentPage);
		assertEquals("2/2", ((TextView) a.findViewById(R.id.tvPage)).getText().toString());
		assertEquals("dà xiǎo\n大小", ((TextView) page().findViewById(R.id.ftvcz1)).getText().toString());
		assertEquals("zhè kē shù hěn dà\n这棵树很大", ((TextView) page().findViewById(R.id.ftvjz)).getText().toString());
		assertNotNull(page().findViewById(R.id.vdh).getBackground());
		assertEquals(GREY, pixel(page().findViewById(R.id.vzc), 0.5F, 0.38F));
	}

	@Test
	public void thePickerShowsStarsAndJumpsToTheTappedWord() {
		writeFile("scores.lesson", 95, 70);
		start();
		assertEquals(1, a.currentPage);
		click(R.id.vMulu);
		View picker = a.findViewById(R.id.rlSelectWord);
		assertEquals(View.VISIBLE, picker.getVisibility());
		ViewGroup first = (ViewGroup) a.findViewById(20000);
		ViewGroup second = (ViewGroup) a.findViewById(20001);
		assertEquals("人", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, first.getChildAt(3).getVisibility());
		assertEquals(View.VISIBLE, second.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, second.getChildAt(2).getVisibility());
		first.performClick();
		settle(1000);
		assertEquals(0, a.currentPage);
		assertEquals(View.INVISIBLE, picker.getVisibility());
		assertEquals("1/2", ((TextView) a.findViewById(R.id.tvPage)).getText().toString());
		// The close button closes an open picker, not the lesson.
		click(R.id.vMulu);
		click(R.id.vClose);
		assertEquals(View.GONE, picker.getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void nextStepMovesTheTabsAndSkipsAnEmptyReview() throws Exception {
		start();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll).getVisibility());
		click(R.id.vNextStep);
		assertEquals(2, a.currentStep);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll).getVisibility());
		assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(2003)).getCurrentTextColor());
		assertEquals(0xFF999999, ((TextView) a.findViewById(2002)).getCurrentTextColor());
		assertPlayed("voice/进入导语-整体认读");
		click(R.id.vNextStep);
		assertEquals(3, a.currentStep);
		assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(2004)).getCurrentTextColor());
		assertEquals(0xFF999999, ((TextView) a.findViewById(2003)).getCurrentTextColor());
	}

	@Test
	public void reviewShowsTheLearnedWordsThenGoesOn() throws Exception {
		writeFile("fuxi.lesson", 1, 0);
		start();
		click(R.id.vNextStep);
		assertEquals(1, a.currentStep);
		awaitPlayed("voice/进入导语-复习回顾");
		for (int i = 0; i < 100 && 0 == a.fuxiStartIndex; i++) {
			settle(50);
		}
		assertEquals(GREY, pixel(a.findViewById(4000), 0.5F, 0.38F));
		frames(10);
		assertPlayed("voice/dà/大");
		settle(3000);
		assertEquals(2, a.fuxiStartIndex);
		assertEquals(GREY, pixel(a.findViewById(4000), 0.35F, 0.5F));
		settle(3000);
		assertEquals(2, a.currentStep);
	}

	@Test
	public void wholeReadingPlaysTheWordThenItsWordsAndAnswersTaps() throws Exception {
		start();
		click(R.id.vNextStep);
		awaitPlayed("voice/rén/人");
		awaitPlayed("voice/人民");
		awaitPlayed("voice/我是中国人");
		settle(600);
		tap(page().findViewById(R.id.ftvcz2));
		assertPlayed("voice/人口");
		// The phrase shakes; once it stops, the next tap is heard.
		frames(6);
		assertNull(a.selectedTextView);
		tap(page().findViewById(R.id.ftvjz));
		assertPlayed("voice/我是中国人");
		frames(6);
		// The stroke picture draws its strokes in red, one after the other.
		View strokes = page().findViewById(R.id.vzc);
		tap(strokes);
		assertPlayed("voice/rén/人");
		awaitPixel(strokes, 0.35F, 0.5F, RED);
		assertEquals(GREY, pixel(strokes, 0.65F, 0.65F));
		awaitPixel(strokes, 0.65F, 0.65F, RED);
	}

	@Test
	public void followReadRecordsThreeTakesAndGoesOn() throws Exception {
		start();
		toStep(3);
		assertPlayed("voice/进入导语-跟读对比");
		awaitPlayed("voice/rén/人");
		awaitPlayed("voice/录音开始音效");
		record(20000);
		// A loud take replays the original, then the take: a WAV of what was heard.
		assertPlayed("voice/rén/人");
		byte[] wav = Files.readAllBytes(a.lyFile.toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals(wav.length - 44, (wav[40] & 0xFF) | (wav[41] & 0xFF) << 8 | (wav[42] & 0xFF) << 16);
		assertTrue(wav.length > 44);
		settle(450);
		assertEquals(DataSource.toDataSource(a.lyFile.getAbsolutePath()), shadowOf(a.mediaPlayer).getDataSource());
		record(20000);
		record(20000);
		settle(2000);
		assertEquals(4, a.currentStep);
	}

	@Test
	public void quietAndSilentTakesAreSaidSoAndRetried() throws Exception {
		start();
		toStep(3);
		record(1000);
		assertPlayed("voice/跟读对比-声音小");
		assertFalse(a.lyFile.exists());
		record(0);
		assertPlayed("voice/跟读对比-无声音");
		assertEquals(3, a.currentStep);
		assertEquals(Integer.valueOf(3), a.findViewById(R.id.vNextStep).getTag());
	}

	/** A microphone that another app holds: the recorder does not open. */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone {
		@Implementation
		protected int native_setup(Object record, Object attributes, int[] rate, int mask, int indexMask, int format,
				int size, int[] session, Parcel source, long nativeRecord, int history, int flags) {
			return -1;
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aTakeThatCannotStartIsCheckedAndGoesOn() throws Exception {
		start();
		toStep(3);
		awaitPlayed("voice/录音开始音效");
		settle(3500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.vNextStep).getVisibility());
	}

	@Test
	public void followReadGoesOnAfterAPause() throws Exception {
		start();
		toStep(3);
		assertTrue(a.mediaPlayer.isPlaying());
		controller.pause();
		controller.resume();
		awaitPlayed("voice/rén/人");
	}

	@Test
	public void writingDemoSoundsEachStrokeAndStepDrawsOneATap() throws Exception {
		start();
		toStep(4);
		View word = a.findViewById(4000);
		assertEquals(GREY, pixel(word, 0.35F, 0.5F));
		a.findViewById(4001).performClick();
		awaitPlayed("strokes/人/1.mp3");
		awaitPixel(word, 0.35F, 0.5F, RED);
		awaitPlayed("strokes/人/2.mp3");
		awaitPixel(word, 0.65F, 0.65F, RED);
		// The demo ends on the whole word, with the buttons back.
		awaitPixel(word, 0.65F, 0.65F, GREY);
		settle(200);
		assertTrue(a.findViewById(4001).isEnabled());
		click(4002);
		awaitPixel(word, 0.35F, 0.5F, RED);
		assertEquals(GREY, pixel(word, 0.65F, 0.65F));
		settle(600);
		click(4002);
		awaitPixel(word, 0.65F, 0.65F, RED);
		assertEquals(2, a.strokeIndex);
		click(4004);
		assertArrayEquals(entry("voice/rén/人"), Files.readAllBytes(cache("qsnd.mp3").toPath()));
	}

	@Test
	public void tracingJudgesEachStroke() throws Exception {
		start();
		toStep(4);
		settle(600);
		click(4003);
		TztMiaoHong pad = (TztMiaoHong) a.findViewById(8888);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// Far from the first stroke: said so, and wiped.
		trace(850, 100, 950, 250);
		assertPlayed("voice/书写演练-书写不好");
		assertEquals(0, pad.strokes.size());
		// On the first stroke: kept, and the word inks it.
		trace(500, 120, 200, 880);
		assertPlayed("voice/书写演练-书写很好");
		assertEquals(1, pad.strokes.size());
		awaitPixel(a.findViewById(4000), 0.35F, 0.5F, RED);
		for (int i = 0; i < 100 && !pad.isEnabled(); i++) {
			settle(50);
		}
		// Beside the second stroke: fair, and kept. The last stroke fades the word, and the lesson
		// says how the writing went.
		trace(580, 420, 930, 880);
		assertPlayed("voice/书写演练-书写一般");
		awaitPlayed("voice/书写演练-书写评价");
		assertEquals(0.1F, a.findViewById(4000).getAlpha(), 0.01F);
		assertEquals(2, a.strokeIndex);
	}

	@Test
	public void quizStartsTheGameAndHoldsItUntilTheBubbleEnds() throws Exception {
		start();
		toStep(5);
		Intent game = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.dravanix.action.games.TszGame", game.getAction());
		assertEquals(path, game.getStringExtra("FileName"));
		assertEquals(3, game.getIntExtra("gates", 0));
		assertEquals(0, game.getIntExtra("wordindex", -1));
		assertEquals("lesson", game.getStringExtra("mhTag"));
		assertTrue(game.getIntExtra("whichgame", -1) >= 0 && game.getIntExtra("whichgame", -1) <= 2);
		assertEquals(5, TheGJYB.gameState);
		awaitPlayed("voice/进入导语-趣味测验");
		assertEquals(5, TheGJYB.gameState);
		settle(2500);
		assertEquals(0, TheGJYB.gameState);
		shadowOf(a).receiveResult(game, Activity.RESULT_OK,
				new Intent().putExtra("score0", 94).putExtra("score1", 90).putExtra("score2", 100));
		settle(400);
		assertEquals(6, a.currentStep);
		assertEquals(94, a.score);
	}

	@Test
	public void theGameScoreCombinesItsThreeParts() {
		start();
		// Each part counts a third and at least 11; three full parts make 100.
		gameResult(20, 50, 90);
		assertEquals(57, a.score);
		gameResult(100, 100, 100);
		assertEquals(100, a.score);
		// A part of 0 leaves the score at 0.
		gameResult(90, 0, 90);
		assertEquals(6, a.currentStep);
		assertEquals(0, a.score);
		// A first part of 0 goes back to the pages.
		gameResult(0, 90, 90);
		assertEquals(0, a.currentStep);
	}

	@Test
	public void evaluationCountsUpSavesTheBestAndMovesToTheWeakestWord() throws Exception {
		writeFile("scores.lesson", 50, 90);
		start();
		gameResult(94, 90, 100);
		assertEquals("94", ((TextView) a.findViewById(7001)).getText().toString());
		assertEquals(94, ((android.widget.ProgressBar) a.findViewById(7000)).getProgress());
		assertEquals("50", ((TextView) a.findViewById(8002)).getText().toString());
		// Flowers for 60 and 80, none for 95.
		assertNotEquals(a.findViewById(5003).getBackground(), a.findViewById(5001).getBackground());
		assertEquals(a.findViewById(5001).getBackground(), a.findViewById(5002).getBackground());
		assertPlayed("voice/学习评价-评价破记录");
		RandomAccessFile scores = new RandomAccessFile(files("scores.lesson"), "r");
		assertEquals(94, scores.readByte());
		scores.close();
		assertArrayEquals(new byte[] { 0, 0 }, Files.readAllBytes(files("fuxi.lesson").toPath()));
		assertEquals(1, a.currentPage);
	}

	@Test
	public void backClosesThePickerThenTheLessonAndItsPack() {
		start();
		click(R.id.vMulu);
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.rlSelectWord).getVisibility());
		assertFalse(a.isFinishing());
		settle(400);
		int handle = a.fileHandle;
		a.onBackPressed();
		assertTrue(a.isFinishing());
		controller.pause();
		assertEquals(0, a.fileHandle);
		assertNull(NativeMethodUtils.MiaoHongGetWordOne(handle, 0));
	}
}
