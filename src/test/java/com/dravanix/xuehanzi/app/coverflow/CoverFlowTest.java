/*
 * Robolectric tests for the bookshelf screen that fill the book database by running the launcher's
 * sync, put chosen packs on disk and mark their rows downloaded, then launch the shelf. They drive
 * it by taps, flings, download broadcasts, popups and the more menu, and check tiles, queues,
 * started intents, toasts and sounds. The fields app, controller and shelf are shared by the
 * helpers. Every helper that reads shelf (tile, tap, popup, menu, awaitDownload, assertPlayed)
 * needs launch to have run first. Each test that calls store calls sync before it, since store
 * only updates rows that sync inserted.
 */
package com.dravanix.xuehanzi.app.coverflow;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.c;
import com.dravanix.common.utils.PathUtils;
import com.dravanix.xuehanzi.LauncherActivity;
import com.dravanix.xuehanzi.MyApplication;
import com.dravanix.xuehanzi.R;
import com.dravanix.xuehanzi.StartupDataTest;
import com.dravanix.xuehanzi.app.download.DownloadTask;
import com.dravanix.xuehanzi.app.task.ActivityTask;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.CharRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf as the splash starts it (action STUDY), against the stand-in content server and
 * the shipped book index: slots 0 to 3 hold shizi3, youxi1, shizi1 and shizi2, and the shelf
 * starts on shizi2.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
	/**
	 * Cast to MyApplication so tests can reach its module-table flag as well as the platform
	 * context; set anew before each test.
	 */
	private MyApplication app;
	/**
	 * Set by launch; the controller lets tests pause, resume and refocus the same shelf instance
	 * that shelf points to.
	 */
	private ActivityController<CoverFlowActivity> controller;
	private CoverFlowActivity shelf;

	@Before
	public void setUp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		StartupDataTest.resetSingletons();
	}

	@After
	public void tearDown() {
		// Passes null to the same call the update test uses to offer an update, so that offer does
		// not carry into later tests.
		c.setUpdate(null);
	}

	@Test
	public void shelfShowsTheBooksAndAFlingTurnsOne() throws Exception {
		// The sync must come first: store updates a row by name and changes nothing if the row is
		// absent.
		sync();
		store("shizi1", 0);
		launch();
		// The splash closes on result 1, sent on the first focus.
		assertEquals(1, shadowOf(shelf).getResultCode());
		// The status text's tag holds the book key. shizi2 was not stored, so its tile shows the
		// download icon; shizi1 was stored, so its left neighbour shows neither icon nor bar.
		assertEquals("shizi2", centre().getStatusText().getTag());
		assertEquals(View.VISIBLE, centre().getDownloadIcon().getVisibility());
		DownloadItemView left = tile(-1);
		assertEquals("shizi1", left.getStatusText().getTag());
		assertEquals(View.GONE, left.getDownloadIcon().getVisibility());
		assertEquals(View.GONE, left.getProgressBar().getVisibility());

		int position = shelf.coverFlow.getSelectedItemPosition();
		// A drag from x 800 to x 400 with a negative x velocity flings towards the next slot.
		shelf.coverFlow.onFling(touch(800), touch(400), -2000, 0);
		// The gallery's scroll reposts itself at once until its time is up, so the clock moves on
		// between its steps.
		for (int i = 0; i < 500 && shelf.coverFlow.getSelectedItemPosition() == position; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The loop stops as soon as the selection moves, after at most 500 steps of 5 ms, or 2.5 s
		// of clock time; exactly one slot is expected.
		assertEquals(position + 1, shelf.coverFlow.getSelectedItemPosition());
		// The gallery is endless: after the last slot comes the first.
		assertEquals("shizi3", centre().getStatusText().getTag());
		assertPlayed(R.raw.selectbook);
	}

	@Test
	public void aCoverFlowBuiltInCodeFadesItsItemsByDistance() throws Exception {
		launch();
		// Built in code rather than inflated, then measured and laid out at exactly 1280 by 424,
		// so several children exist without a window.
		CoverFlow flow = new CoverFlow(shelf);
		flow.setAdapter(new CoverFlowBookAdapter(shelf, shelf.bitmaps, shelf.shelfItems));
		flow.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(424, View.MeasureSpec.EXACTLY));
		flow.layout(0, 0, 1280, 424);
		assertTrue(flow.getChildCount() > 1);
		Transformation transformation = new Transformation();
		for (int i = 0; i < flow.getChildCount(); i++) {
			flow.getChildStaticTransformation(flow.getChildAt(i), transformation);
			// However far a child sits from the centre, its static transformation keeps alpha
			// between 0.3 and 1.
			assertTrue(transformation.getAlpha() >= 0.3f && transformation.getAlpha() <= 1f);
		}
	}

	@Test
	public void tappingABookThatIsNotDownloadedDownloadsIt() throws Exception {
		sync();
		launch();
		DownloadItemView tile = centre();
		// Without the book's download record, or with no records yet, a tap queues nothing.
		ArrayList records = new ArrayList(shelf.matchedWords);
		for (int i = shelf.matchedWords.size() - 1; i >= 0; i--) {
			if (((CharRecord) shelf.matchedWords.get(i)).getPinyin().contains("shizi2")) {
				shelf.matchedWords.remove(i);
			}
		}
		tap();
		shelf.matchedWords.clear();
		tap();
		assertTrue(shelf.pendingQueue.isEmpty() && shelf.takenQueue.isEmpty());
		assertEquals(View.VISIBLE, tile.getDownloadIcon().getVisibility());
		shelf.matchedWords.addAll(records);
		// With the records back, the tap queues the download and the tile swaps its icon for the
		// progress bar.
		tap();
		assertEquals(View.GONE, tile.getDownloadIcon().getVisibility());
		assertEquals(View.VISIBLE, tile.getProgressBar().getVisibility());
		awaitDownload();
		// The finished broadcast reloaded the shelf and took the overlay away.
		assertEquals(View.GONE, tile.getProgressBar().getVisibility());
		assertEquals(View.GONE, tile.getStatusText().getVisibility());
		// Slot 3 holds shizi2, the book that was downloaded here, and its reloaded entry now has a
		// download flag of 1 and a file on disk.
		BookEntry book = shelf.getItem(3);
		assertEquals(1, book.getDownloadFlag());
		assertTrue(new File(book.getFilePath()).exists());
	}

	@Test
	public void downloadBroadcastsShowProgressFinishAndFailure() throws Exception {
		sync();
		launch();
		// The shelf listens once however often it is paused and resumed.
		controller.pause().resume().pause().resume();
		// Two pause and resume rounds still leave one receiver for the shelf's broadcast action,
		// so registering does not stack.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("zhihuihanzi")).size());
		DownloadItemView tile = centre();
		// A failure, here before any progress, cancels every queued download and resets the
		// visible tiles.
		shelf.pendingQueue.add(shelf.matchedWords.get(0));
		shelf.takenQueue.add(shelf.matchedWords.get(1));
		tile.getDownloadIcon().setVisibility(View.GONE);
		tile.getProgressBar().setVisibility(View.VISIBLE);
		// As these assertions treat them, action 8 is a failure, 1 is progress with its percent in
		// size, and 3 is a finished download.
		broadcast(8, "shizi/shizi1.zpf", 0);
		assertTrue(shelf.pendingQueue.isEmpty());
		assertTrue(shelf.takenQueue.isEmpty());
		assertEquals(View.VISIBLE, tile.getDownloadIcon().getVisibility());
		assertEquals(View.INVISIBLE, tile.getProgressBar().getVisibility());

		tile.getProgressBar().setVisibility(View.VISIBLE);
		broadcast(1, "shizi/shizi2.zpf", 42);
		assertEquals(42, tile.getProgressBar().getProgress());
		assertEquals("42%", tile.getStatusText().getText().toString());
		// Progress for the centre book also sets the left tile's status text to the downloading
		// label.
		assertEquals("下载中", tile(-1).getStatusText().getText().toString());

		broadcast(3, "shizi/shizi2.zpf", 100);
		assertEquals(View.GONE, tile.getProgressBar().getVisibility());
		assertEquals(View.GONE, tile.getProgressBackground().getVisibility());
	}

	@Test
	public void tappingADownloadedBookOpensTheLessonOrTheGame() throws Exception {
		sync();
		String lesson = store("shizi2", 0);
		String game = store("youxi1", 0);
		launch();
		tap();
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals("com.dravanix.action.HappyEnglish.TheGJYB", started.getAction());
		assertEquals(lesson, started.getStringExtra("FileName"));
		assertEquals("shizi2", started.getStringExtra("ShelfType"));
		// A lesson intent carries no gates extra; only the game intent below has one.
		assertFalse(started.hasExtra("gates"));
		assertPlayed(R.raw.clickentermoudle);

		// From shizi2 in slot 3, two slots back is slot 1, the game youxi1; the idle lets the new
		// selection settle before the tap.
		shelf.coverFlow.setSelection(shelf.coverFlow.getSelectedItemPosition() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		tap();
		started = shadowOf(shelf).getNextStartedActivity();
		assertEquals("com.dravanix.action.games.TszGame", started.getAction());
		assertEquals(game, started.getStringExtra("FileName"));
		// The game starts at gate 0, and its wordindex is 1.
		assertEquals(0, started.getIntExtra("gates", -1));
		assertEquals(1, started.getIntExtra("wordindex", -1));
	}

	@Test
	public void aBookMarkedForUpdateAsksFirst() throws Exception {
		sync();
		// An update flag of 1 makes a tap on this stored book ask before opening it.
		String path = store("shizi2", 1);
		launch();
		tap();
		// The popup is told apart from others by its OK button; Back then closes it without
		// starting anything.
		PopupWindow prompt = popup(R.id.bokpc);
		back(prompt);
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(shelf).getNextStartedActivity());

		tap();
		// Cancel in the prompt opens the stored copy as it is.
		click(popup(R.id.bcanclepc), R.id.bcanclepc);
		assertEquals(path, shadowOf(shelf).getNextStartedActivity().getStringExtra("FileName"));

		tap();
		prompt = popup(R.id.bokpc);
		// With no download records yet, OK queues nothing.
		ArrayList records = new ArrayList(shelf.matchedWords);
		shelf.matchedWords.clear();
		// With the records list empty, OK in the prompt queues nothing; the second press after the
		// records come back starts the download.
		click(prompt, R.id.bokpc);
		assertTrue(shelf.pendingQueue.isEmpty() && shelf.takenQueue.isEmpty());
		shelf.matchedWords.addAll(records);
		click(prompt, R.id.bokpc);
		assertFalse(prompt.isShowing());
		assertEquals(View.VISIBLE, centre().getProgressBar().getVisibility());
		awaitDownload();
		assertEquals(1, shelf.getItem(3).getDownloadFlag());
	}

	@Test
	public void offlineTapsExplainOrOpenTheStoredCopy() throws Exception {
		sync();
		String path = store("shizi1", 1);
		launch();
		// With no active network, a tap on the book that is not stored toasts instead of queueing.
		offline();
		tap();
		assertEquals(app.getString(R.string.network_inactive), ShadowToast.getTextOfLatestToast());
		assertTrue(shelf.takenQueue.isEmpty());
		assertEquals(View.VISIBLE, centre().getDownloadIcon().getVisibility());

		// Offline, a book marked for update opens without asking.
		shelf.coverFlow.setSelection(shelf.coverFlow.getSelectedItemPosition() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		tap();
		assertEquals(path, shadowOf(shelf).getNextStartedActivity().getStringExtra("FileName"));
	}

	@Test
	public void anEmptyShelfSaysWhyATapDoesNothing() throws Exception {
		// No index sync: the module has no books, and the shelf shows its built-in covers.
		app.setModuleTableDownloaded(false);
		launch();
		tap();
		assertEquals(app.getString(R.string.network_inactive_to_nodata), ShadowToast.getTextOfLatestToast());
		offline();
		tap();
		assertEquals(app.getString(R.string.network_inactive), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCursorForTheBooksShowsAnEmptyShelf() throws Exception {
		// Registered under the app's authority, this provider answers every query with a null
		// cursor, so the shelf loads no books.
		ShadowContentResolver.registerProviderInternal(StudyProvider.AUTHORITY, new StudyProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return null;
			}
		});
		launch();
		tap();
		assertEquals(app.getString(R.string.network_inactive_to_nodata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreMenuSharesHelpsAndCloses() throws Exception {
		sync();
		launch();
		PopupWindow menu = menu();
		assertPlayed(R.raw.clickpop);
		click(menu, R.id.bshare);
		assertFalse(menu.isShowing());
		Intent chooser = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the plain-text send intent in its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());

		menu = menu();
		click(menu, R.id.bhelp);
		assertFalse(menu.isShowing());
		assertEquals(app.getString(R.string.study_help), ShadowToast.getTextOfLatestToast());

		menu = menu();
		click(menu, R.id.close);
		assertFalse(menu.isShowing());
	}

	@Test
	public void companionAppDownloadsOnceAndCleansUpAfterAFailure() throws Exception {
		sync();
		launch();
		// The menu button starts the companion app's download: one request is queued, its id goes
		// to the downloadId preference, and a receiver is registered.
		click(menu(), R.id.bpatriarch);
		DownloadManager manager = shelf.downloadManager;
		assertEquals(1, shadowOf(manager).getRequestCount());
		long id = shelf.prefs.getLong("downloadId", 0);
		assertTrue(shelf.receiverRegistered);
		assertEquals("巴比智慧园开始下载 ......", ShadowToast.getTextOfLatestToast());

		click(menu(), R.id.bpatriarch);
		// A second press while that download runs queues nothing more and only toasts.
		assertEquals(1, shadowOf(manager).getRequestCount());
		assertEquals("正在下载巴比智慧园 ......", ShadowToast.getTextOfLatestToast());

		// Marked failed and followed by the complete broadcast, the download is removed from the
		// manager, its saved id and flags are cleared and the receiver is dropped.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).getRequestCount());
		assertFalse(shelf.prefs.contains("downloadId"));
		assertFalse(shelf.downloading);
		assertFalse(shelf.receiverRegistered);

		offline();
		PopupWindow menu = menu();
		// Offline, the press closes the menu, toasts and makes no request.
		click(menu, R.id.bpatriarch);
		assertFalse(menu.isShowing());
		assertEquals(app.getString(R.string.network_inactive), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(manager).getRequestCount());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		sync();
		launch();
		shelf.onBackPressed();
		PopupWindow exit = popup(R.id.bokpc);
		click(exit, R.id.bcanclepc);
		assertFalse(exit.isShowing());

		shelf.onBackPressed();
		exit = popup(R.id.bokpc);
		back(exit);
		assertFalse(exit.isShowing());
		assertFalse(shelf.isFinishing());

		// Only finish: onDestroy ends the process.
		shelf.onBackPressed();
		// OK finishes the shelf; the test checks isFinishing only.
		click(popup(R.id.bokpc), R.id.bokpc);
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void anOfferedAppUpdateDownloadsAndInstalls() throws Exception {
		// The update offered points at the local content server.
		c.setUpdate(new AppUpdateInfo("http://127.0.0.1:18080/update/xuehanzi.apk"));
		sync();
		launch();
		// The check ran after the first focus.
		PopupWindow dialog = popup(R.id.update_content);
		TextView text = (TextView) dialog.getContentView().findViewById(R.id.update_content);
		assertEquals(app.getString(R.string.app_updata_title1) + "新增识字课本\n修正已知问题", text.getText().toString());
		click(dialog, R.id.bokpc);
		View cancel = dialog.getContentView().findViewById(R.id.bcancledownload);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// The download runs on its own thread, so real sleeps alternate with looper idles, for up
		// to about 5 s, until the dialog closes.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		Intent install = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served = Files.readAllBytes(new File("stubs/server/update/xuehanzi.apk").toPath());
		// The installed file's bytes must match the file that the local server serves.
		assertEquals(new String(served, "UTF-8"), new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		new ActivityTask(shelf).execute();
		dialog = popup(R.id.update_content);
		// Cancel before the download closes the dialog at once.
		click(dialog, R.id.bcanclepc);
		assertFalse(dialog.isShowing());

		// Cancelled during its download, the update is not installed when the download ends.
		File apk = new File(install.getData().getPath());
		// Deleted first, so the file's length grows from 0 as the second download writes it; the
		// loop waits until it reaches the served length.
		apk.delete();
		new ActivityTask(shelf).execute();
		dialog = popup(R.id.update_content);
		click(dialog, R.id.bokpc);
		click(dialog, R.id.bcancledownload);
		assertFalse(dialog.isShowing());
		for (int i = 0; i < 500 && apk.length() < served.length; i++) {
			Thread.sleep(10);
		}
		// The last sleep and idle let the download's end be delivered; no install intent must
		// follow.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	/** The launcher's start-up task syncs the shipped index into the database. */
	private void sync() throws Exception {
		// Only create runs; the launcher's task fills matchedWords on its own thread, polled for
		// up to 5 s, and four records mean four books.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
		for (int i = 0; i < 500 && launcher.matchedWords.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(4, launcher.matchedWords.size());
	}

	/** Starts the shelf as the splash does, and waits for its download records. */
	private void launch() throws Exception {
		controller = Robolectric.buildActivity(CoverFlowActivity.class, new Intent("android.intent.action.DRAVANIX.STUDY"));
		shelf = controller.setup().windowFocusChanged(true).get();
		// Waits, up to 5 s, until there is one download record for each shelf item, then idles so
		// posted work runs.
		for (int i = 0; i < 500 && shelf.matchedWords.size() < shelf.shelfItems.length; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts the book's pack on disk and marks its row downloaded, as a finished download does. */
	private String store(String key, int update) throws Exception {
		File file = new File(PathUtils.resourceDir, key + ".zpf");
		file.getParentFile().mkdirs();
		// The pack is copied from the server's files into the resource folder; copying again
		// replaces it.
		Files.copy(new File("stubs/server/shizi/" + key + ".zpf").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ContentValues values = new ContentValues();
		values.put("path", file.getPath());
		values.put("isdownload", 1);
		values.put("isupdata", update);
		// The row is matched by name, for example shizi/shizi1.zpf for key shizi1, and gets the
		// path, a download flag of 1 and the given update flag.
		app.getContentResolver().update(StudyProvider.BOOK_URI, values, "name=?", new String[] { "shizi/" + key + ".zpf" });
		return file.getPath();
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private DownloadItemView tile(int offset) {
		// The child index is the selected position minus the first visible one plus offset; for
		// example selected 7, first visible 5 and offset -1 gives child 1.
		int index = shelf.coverFlow.getSelectedItemPosition() - shelf.coverFlow.getFirstVisiblePosition() + offset;
		// Each gallery child is a wrapper whose first child is the tile.
		return (DownloadItemView) ((CoverFlowItemWrapper) shelf.coverFlow.getChildAt(index)).getChildAt(0);
	}

	private DownloadItemView centre() {
		return tile(0);
	}

	/** Taps the centre cover. */
	private void tap() {
		// A click on the selected view at its position, with id 0, as a tap on the centre cover.
		shelf.coverFlow.performItemClick(shelf.coverFlow.getSelectedView(), shelf.coverFlow.getSelectedItemPosition(), 0);
	}

	/**
	 * Waits for the centre book's download task to end before its broadcasts are delivered: the
	 * queue reuses one intent for them, and Robolectric hands receivers that same object later.
	 */
	private void awaitDownload() throws Exception {
		// The task name is built from the centre tile's tag, for example shizi/shizi2.zpf for
		// shizi2; the wait lasts up to 5 s.
		DownloadTask task = shelf.downloadQueue.findTaskByName("shizi/" + centre().getStatusText().getTag() + ".zpf");
		for (int i = 0; i < 500 && !task.isFinished(); i++) {
			Thread.sleep(10);
		}
		// The short sleep and idle then deliver the broadcasts the finished task sent.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Back on a popup, once it has taken the focus. */
	private void back(PopupWindow popup) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = popup.getContentView().getRootView();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private MotionEvent touch(float x) {
		// Only x matters to the fling; time 0 and y 400 are the same for both events.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 400, 0);
	}

	/** Presses the menu button as a finger does, so its sound plays, and returns the menu. */
	private PopupWindow menu() {
		View button = shelf.findViewById(R.id.righttitle);
		// A down and an up at the same point make a click, which plays the button's sound before
		// the menu opens.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return popup(R.id.bshare);
	}

	/** The popup on screen, checked by a view of its layout. */
	private PopupWindow popup(int viewId) {
		// The latest popup must be showing and contain the given view, or the test fails here.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(viewId) != null);
		return popup;
	}

	private void click(PopupWindow popup, int viewId) {
		popup.getContentView().findViewById(viewId).performClick();
	}

	private void broadcast(int action, String name, int size) {
		// The extras action, name and size are those the shelf's receiver reads; the idle delivers
		// the broadcast before the test checks.
		app.sendBroadcast(new Intent("zhihuihanzi").putExtra("action", action).putExtra("name", name).putExtra("size", size));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A sound the shelf loaded plays once the pool reports it loaded. */
	private void assertPlayed(int rawId) {
		// The shelf plays a sound only once the pool reports it loaded, so the load is reported
		// first and the play is checked after.
		shadowOf(shelf.soundPool).notifyResourceLoaded(rawId, true);
		assertTrue(shadowOf(shelf.soundPool).wasResourcePlayed(rawId));
	}
}
