/*
 * Robolectric tests that launch TszGame with an intent naming a zip pack built in the cache, then
 * drive it with touches dispatched to the activity and with time let pass through Frames. Each
 * test asserts on the game's fields (cells, correctCell, score, wrongCounts, roundCount, gameType,
 * gateIndex) and on the activity's result intent. setUp resets the shared static TheGJYB.gameState
 * and registers media durations, pack builds the archive, start launches the screen, and tap, drag
 * and touch aim each event at a view's centre in window coordinates. Sounds are checked through
 * the shadow of the game's soundPlayer.
 */
package com.dravanix.xuehanzi.app.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravanix.xuehanzi.Frames;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.app.HappyEnglish.TheGJYB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The games screen started as the app starts it, on packs made here: each game family plays its
 * right and wrong moves, stages follow one another, and the result carries the scores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TszGameTest {
	/**
	 * With wordindex 0 the first word, "大", is the one the first round asks for, as the apple and
	 * balloon tests assert.
	 */
	private static final String[] WORDS = { "大", "小", "多", "少", "上" };
	/**
	 * For each of these nine names pack writes a background, a wrong and a right sound entry.
	 */
	private static final String[] GAMES = { "摘苹果", "打气球", "打地鼠", "高级贝壳", "中级贝壳", "高级水果", "中级水果", "中级玩具", "高级小鸟" };
	private ActivityController<TszGame> controller;
	private TszGame game;
	private Frames frames;

	@Before
	public void setUp() {
		// The field is static, so the 5 set by the stages test would otherwise carry into later
		// tests run in the same JVM.
		TheGJYB.gameState = 0;
		// The game's media paths live under the external cache, so their durations are registered
		// under the same directory before any player is created.
		String cache = RuntimeEnvironment.getApplication().getExternalCacheDir().getPath();
		// Spoken words and effects last 300 ms; the music plays on.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache + "/tmpsnd.mp3"), new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache + "/gamebg.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** A pack of the module: the words and their voices, every game's sounds and the pictures that must decode. */
	private String pack(int module) throws Exception {
		// The module number picks the game family, as the tests show: 4 gives gameType 0, 11 gives
		// 2, 13 gives 5 and 14 gives 4.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game" + module + ".zpf");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		put(zip, "module", ("" + module).getBytes());
		// The words are encoded as UTF-8 because they are Chinese, and they are joined by
		// newlines, one word per line.
		put(zip, "words", String.join("\n", WORDS).getBytes("UTF-8"));
		for (String word : WORDS) {
			put(zip, "voice/" + word, word.getBytes("UTF-8"));
		}
		for (String name : GAMES) {
			put(zip, "voice/" + name + "-背景音效", name.getBytes("UTF-8"));
			put(zip, "voice/" + name + "-答错音效", name.getBytes("UTF-8"));
			put(zip, "voice/" + name + "-答对音效", name.getBytes("UTF-8"));
		}
		put(zip, "voice/游戏过关音效", "pass".getBytes());
		// One real PNG of 186 by 269 pixels is reused for all five mole pictures.
		byte[] mole = png(186, 269);
		for (String name : new String[] { "地鼠0", "地鼠1", "地鼠2", "地鼠正确", "地鼠错误" }) {
			put(zip, "image/" + name, mole);
		}
		put(zip, "image/游戏-气泡-bg", png(1280, 800));
		// Closing the stream writes the zip's central directory; without it the game could not
		// read the archive.
		zip.close();
		return file.getPath();
	}

	/**
	 * The previous entry is not closed here, because putNextEntry closes it and zip.close() closes
	 * the last one.
	 */
	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
	}

	/**
	 * Encodes a single opaque colour as PNG, so every picture decodes to an image of the given
	 * size.
	 */
	private static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF996633);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * gates sets the number of stages, 0 in most tests, and whichgame picks a game within the
	 * family, for example 1 for balloons instead of apples.
	 */
	private void start(String file, int gates, int whichGame) {
		Intent intent = new Intent("com.dravanix.action.games.TszGame").putExtra("FileName", file)
				.putExtra("gates", gates).putExtra("wordindex", 0).putExtra("whichgame", whichGame).putExtra("mhTag", "test");
		// setup() takes the activity through create, start and resume, so its views are laid out
		// before the first touch.
		controller = Robolectric.buildActivity(TszGame.class, intent).setup();
		game = controller.get();
		// A new Frames is made for each launch because the stages test starts the game twice.
		frames = new Frames(game);
		// Lets the first 1000 ms of the game run before the test looks at it.
		frames.run(1000);
	}

	private void touch(int action, float[] at) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and metaState is 0; sending the event
		// through the activity hit-tests it against the window's views as a real touch would be.
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Example: a view placed at (100, 200) in the window with a size of 80 by 60 gives (140, 230).
	 */
	private static float[] centre(View view) {
		int[] place = new int[2];
		view.getLocationInWindow(place);
		return new float[] { place[0] + view.getWidth() / 2f, place[1] + view.getHeight() / 2f };
	}

	/** A finger's tap; the game takes no second tap within 300 ms. */
	private void tap(View view) {
		touch(MotionEvent.ACTION_DOWN, centre(view));
		touch(MotionEvent.ACTION_UP, centre(view));
		// After the 50 ms wait, callers wait a further 300 ms whenever a second tap follows.
		frames.run(50);
	}

	private void drag(View view, View to) {
		touch(MotionEvent.ACTION_DOWN, centre(view));
		// The card is held for 50 ms before the single jump to the target's centre.
		frames.run(50);
		touch(MotionEvent.ACTION_MOVE, centre(to));
		touch(MotionEvent.ACTION_UP, centre(to));
		frames.run(50);
	}

	private String word(int cell) {
		return ((TextView) game.cells[cell]).getText().toString();
	}

	/** The game sound of the given slot was played (slot 1 wrong, 2 right). */
	private boolean played(int slot) {
		// The game's sounds are played from game1.mp3 and game2.mp3 in the external cache.
		return shadowOf(game.soundPlayer).wasPathPlayed(game.getExternalCacheDir() + "/game" + slot + ".mp3");
	}

	@Test
	public void applesDropOnRightTapsAndFiveRoundsEndTheGame() throws Exception {
		start(pack(4), 0, 0);
		assertEquals("大", word(game.correctCell));
		// Seven cells are used; adding 1 and wrapping modulo 7 always gives a cell other than the
		// correct one.
		tap(game.cells[(game.correctCell + 1) % 7]);
		assertEquals(1, game.wrongCounts[0]);
		assertTrue(played(1));
		// Waits out the 300 ms during which a second tap is ignored.
		frames.run(300);
		View apple = game.cells[game.correctCell];
		tap(apple);
		assertEquals(20, game.score);
		assertTrue(apple.getTranslationY() > 0);
		// The drop's sound ends, the apple is back and the next round is dealt.
		frames.run(2000);
		assertEquals(0, apple.getTranslationY(), 0);
		assertEquals(2, game.roundCount);
		// The prompt is spoken again on request.
		assertFalse(game.mediaPlayer.isPlaying());
		tap(game.findViewById(R.id.vSound));
		assertTrue(game.mediaPlayer.isPlaying());
		frames.run(300);
		// Four more right taps finish rounds 2 to 5, each followed by 2000 ms for the drop and the
		// next deal.
		for (int round = 2; round <= 5; round++) {
			tap(game.cells[game.correctCell]);
			frames.run(2000);
		}
		frames.run(3000);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		// The result holds 97 because the one miss recorded in wrongCounts[0] costs 3 points from
		// 100.
		assertEquals(97, shadowOf(game).getResultIntent().getIntExtra("score0", 0));
	}

	@Test
	public void balloonsRiseAndAHitOneIsRefilled() throws Exception {
		start(pack(4), 0, 1);
		View balloon = game.cells[game.correctCell];
		float height = balloon.getTranslationY();
		frames.run(100);
		assertTrue(balloon.getTranslationY() < height);
		// Waits, for at most 1000 frames of 16 ms each, until the balloon's centre is between y
		// 100 and y 700, so the tap lands on it.
		for (int i = 0; i < 1000 && !(centre(balloon)[1] > 100 && centre(balloon)[1] < 700); i++) {
			frames.run(16);
		}
		tap(balloon);
		assertEquals(20, game.score);
		// After a hit, each of the first six balloons is tilted.
		for (int i = 0; i < 6; i++) {
			assertNotEquals(0, game.cells[i].getRotation(), 0);
		}
		// Each balloon gets its new word on its way up again.
		frames.run(12000);
		for (int i = 0; i < 6; i++) {
			assertEquals(0, game.cells[i].getRotation(), 0);
		}
		assertEquals("大", word(game.correctCell));
	}

	@Test
	public void molesPopUpAndAnswerHitsAndMisses() throws Exception {
		start(pack(11), 0, 0);
		// Module 11 gives the mole game, which loops its background music.
		assertEquals(2, game.gameType);
		assertTrue(game.bgmPlayer.isPlaying());
		assertTrue(game.bgmPlayer.isLooping());
		TdishuView mole = (TdishuView) game.cells[game.correctCell];
		// Waits until the target mole is visible and fully up (scrollY 0).
		for (int i = 0; i < 1000 && !(mole.getVisibility() == View.VISIBLE && mole.scrollY == 0); i++) {
			frames.run(16);
		}
		tap(mole);
		assertEquals(20, game.score);
		assertFalse(mole.isEnabled());
		// After a hit, every one of the 11 moles carries a tag.
		for (int i = 0; i < 11; i++) {
			assertNotNull(game.cells[i].getTag());
		}
		// Hidden moles are refilled, the target among them, and answer again.
		frames.run(1500);
		assertEquals(2, game.roundCount);
		TdishuView miss = null;
		// Looks for a mole that is fully up, has no tag and is not the target; tapping it must
		// count as a miss.
		for (int i = 0; i < 3000 && miss == null; i++) {
			frames.run(16);
			for (int cell = 0; cell < 11; cell++) {
				TdishuView other = (TdishuView) game.cells[cell];
				if (cell != game.correctCell && other.getTag() == null && other.getVisibility() == View.VISIBLE && other.scrollY == 0) {
					miss = other;
				}
			}
		}
		tap(miss);
		assertEquals(1, game.wrongCounts[0]);
		assertTrue(played(1));
	}

	@Test
	public void pairsTurnFaceDownAndMatchByTwoTaps() throws Exception {
		start(pack(13), 0, 0);
		assertEquals(5, game.gameType);
		// At the start, eight cards are shown face up in black.
		assertEquals(8, game.selectedCells.size());
		assertEquals(0xFF000000, ((TextView) game.cells[0]).getCurrentTextColor());
		frames.run(4000);
		// After 4000 ms no card is selected, and the transparent text colour 0 means the cards are
		// face down.
		assertEquals(0, game.selectedCells.size());
		assertEquals(0, ((TextView) game.cells[0]).getCurrentTextColor());
		int other = 1;
		// Finds a card whose word differs from card 0, so the second tap is a mismatch.
		while (word(other).equals(word(0))) {
			other++;
		}
		tap(game.cells[0]);
		frames.run(300);
		tap(game.cells[other]);
		assertEquals(1, game.wrongCounts[0]);
		// Within 1900 ms the mismatched cards turn face down again.
		frames.run(1900);
		assertEquals(0, game.selectedCells.size());
		assertEquals(0, ((TextView) game.cells[0]).getCurrentTextColor());
		int pair = 1;
		while (!word(pair).equals(word(0))) {
			pair++;
		}
		tap(game.cells[0]);
		frames.run(300);
		tap(game.cells[pair]);
		assertEquals(13, game.score);
		frames.run(1400);
		assertEquals(View.INVISIBLE, game.cells[0].getVisibility());
		assertEquals(View.INVISIBLE, game.cells[pair].getVisibility());
	}

	@Test
	public void cardsDroppedOnTheirBasketStayAndOthersGoHome() throws Exception {
		start(pack(14), 0, 0);
		assertEquals(4, game.gameType);
		View card = game.cells[0];
		View right = null;
		View wrong = null;
		// Cells 6 to 8 are the baskets; one holds card 0's word and the others do not.
		for (int basket = 6; basket < 9; basket++) {
			if (word(basket).equals(word(0))) {
				right = game.cells[basket];
			} else {
				wrong = game.cells[basket];
			}
		}
		drag(card, wrong);
		assertEquals(1, game.wrongCounts[0]);
		assertEquals(0, card.getTranslationY(), 0);
		frames.run(400);
		drag(card, right);
		// A card kept by its basket is shrunk to 0.4 of its size and moved.
		assertEquals(0.4f, card.getScaleX(), 0);
		assertNotEquals(0, card.getTranslationY(), 0);
		assertTrue(played(2));
	}

	@Test
	public void cardsFindTheirBasketWhenTheScreenIsOffset() throws Exception {
		start(pack(14), 0, 0);
		// The game's content starts 100 px from the screen's left edge, as beside a side bar.
		game.findViewById(android.R.id.content).setPadding(100, 0, 0, 0);
		frames.run(50);
		View card = game.cells[0];
		int basket = 6;
		while (!word(basket).equals(word(0))) {
			basket++;
		}
		View right = game.cells[basket];
		// A release just left of the basket misses it; one on the basket keeps the card.
		touch(MotionEvent.ACTION_DOWN, centre(card));
		frames.run(50);
		// This point is 40 px left of the basket's left edge, at the height of its centre.
		float[] beside = { centre(right)[0] - right.getWidth() / 2f - 40, centre(right)[1] };
		touch(MotionEvent.ACTION_MOVE, beside);
		touch(MotionEvent.ACTION_UP, beside);
		frames.run(400);
		assertEquals(1f, card.getScaleX(), 0);
		assertEquals(0, card.getTranslationX(), 0);
		drag(card, right);
		assertEquals(0.4f, card.getScaleX(), 0);
	}

	@Test
	public void stagesFollowTheGatesAndTheResultScoresTheMisses() throws Exception {
		// A pack that does not exist makes the game finish at once.
		start("/no/such.zpf", 3, 0);
		assertTrue(game.isFinishing());
		// The game waits for the lesson to let it start.
		TheGJYB.gameState = 5;
		start(pack(4), 3, 0);
		// With gameState 5 no cells have been made yet.
		assertNull(game.cells[0]);
		TheGJYB.gameState = 0;
		frames.run(100);
		assertEquals(0, game.gameType);
		// Worked example: 30 misses are capped at 22, which gives 100 - 66 = 34; 10 misses give
		// 100 - 20 = 80; 70 misses are capped at 66, which gives 100 - 66 = 34.
		game.wrongCounts = new int[] { 30, 10, 70 };
		game.finishRound(0);
		// 3100 ms lets the change to the next stage complete; gateIndex counts down from 2.
		frames.run(3100);
		assertEquals(2, game.gateIndex);
		assertTrue(game.gameType == 4 || game.gameType == 6 || game.gameType == 7);
		game.finishRound(0);
		frames.run(3100);
		assertEquals(1, game.gateIndex);
		assertTrue(game.gameType == 3 || game.gameType == 5 || game.gameType == 8);
		game.finishRound(0);
		frames.run(3100);
		// Misses are capped at 22, 33 and 66 and cost 3, 2 and 1 points.
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		Intent result = shadowOf(game).getResultIntent();
		assertEquals(34, result.getIntExtra("score0", 0));
		assertEquals(80, result.getIntExtra("score1", 0));
		assertEquals(34, result.getIntExtra("score2", 0));
	}

	@Test
	public void gameModulesPlayOnWithTheNextGame() throws Exception {
		start(pack(14), 0, 0);
		// With gates 0 and module 14, finishing a round moves on to gameType 6 instead of ending
		// the game.
		game.finishRound(0);
		frames.run(3100);
		assertFalse(game.isFinishing());
		assertEquals(6, game.gameType);
	}

	@Test
	public void musicPausesWithTheScreenAndExitReturnsNoScores() throws Exception {
		start(pack(11), 0, 0);
		controller.pause();
		assertFalse(game.bgmPlayer.isPlaying());
		controller.resume();
		assertTrue(game.bgmPlayer.isPlaying());
		tap(game.findViewById(R.id.vExit));
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		// A default of -1 tells an exit's score of 0 apart from a missing extra.
		assertEquals(0, shadowOf(game).getResultIntent().getIntExtra("score0", -1));
		controller.pause();
		// Once the game has finished, pausing releases both players and sets their fields to null.
		assertNull(game.bgmPlayer);
		assertNull(game.soundPlayer);
	}
}
