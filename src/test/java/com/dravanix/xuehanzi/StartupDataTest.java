package com.dravanix.xuehanzi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.dravanix.common.utils.PathUtils;
import com.dravanix.common.utils.PreferenceUtils;
import com.dravanix.xuehanzi.app.BookIndexSyncer;
import com.dravanix.xuehanzi.db.DatabaseHelper;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.CharRecord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up data against the stand-in content server: the version map and module table, the book
 * index sync, and a book pack downloaded through the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupDataTest {
	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		resetSingletons();
	}

	/** The process-wide singletons keep the first test's context; each test starts them afresh. */
	public static void resetSingletons() throws Exception {
		Class<?>[] types = { DatabaseHelper.class, BookIndexSyncer.class };
		for (Class<?> type : types) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Test
	public void startupCompletesWithTheServerDown() throws Exception {
		writeFile(PathUtils.configFile, "<config><serverurl>http://127.0.0.1:9/</serverurl></config>");
		MyApplication offline = startAgain();
		assertNull(offline.getRemoteCfgVersion());
		assertFalse(offline.getModuleTableDownloaded());
		assertFalse(offline.getResourceUpdated());
		assertTrue(offline.getDownloadQueue() != null);
	}

	@Test
	public void aFailedModuleTableKeepsTheLocalConfig() throws Exception {
		// The version map is served whole; the module table is an error page, under /missing/ with
		// status 404, under /cut/ as a 200 answer that ends before the length it announced.
		final byte[] version = FileUtils.readFileToByteArray(new File("stubs/server/version2.zmi"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				boolean table = path.endsWith("ModuleTable3.zmi");
				byte[] body = table ? "<html>Not Found</html>".getBytes("UTF-8") : version;
				exchange.sendResponseHeaders(table && path.startsWith("/missing/") ? 404 : 200,
						body.length + (table && path.startsWith("/cut/") ? 1 : 0));
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		for (String folder : new String[] { "missing", "cut" }) {
			String config = "<config><serverurl>http://127.0.0.1:" + server.getAddress().getPort() + "/" + folder
					+ "/</serverurl></config>";
			writeFile(PathUtils.configFile, config);
			MyApplication fresh = startAgain();
			assertEquals("2", fresh.getRemoteCfgVersion());
			assertFalse(folder, fresh.getModuleTableDownloaded());
			assertEquals(folder, config, FileUtils.readFileToString(new File(app.getFilesDir(), PathUtils.configFile), "UTF-8"));
		}
		server.stop(0);
	}

	@Test
	public void startupFetchesTheModuleTable() throws Exception {
		// The remote cfg version 2 differs from the stored 1, so the module table replaced the
		// private config.
		assertTrue(app.getModuleTableDownloaded());
		assertTrue(app.getResourceUpdated());
		assertTrue(new File(app.getFilesDir(), PathUtils.configFile).exists());
	}

	@Test
	public void launcherSyncsTheBookIndexAndDownloadsABook() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
		waitForWords(launcher);
		assertEquals(2, PreferenceUtils.getInt(app, PreferenceUtils.KEY_CFG_VERSION));
		assertFalse(app.getModuleTableDownloaded());
		assertEquals(4, count(StudyProvider.BOOK_URI, "modID=4 and class=0 and isdownload=0"));
		assertEquals(4, count(StudyProvider.DOWNLOAD_URI, null));
		assertEquals(4, launcher.matchedWords.size());

		CharRecord record = (CharRecord) launcher.matchedWords.get(0);
		assertEquals("shizi/shizi1.zpf", record.getPinyin());
		List<Integer> actions = listen();
		launcher.downloadQueue.addBook(record);
		launcher.downloadQueue.findTaskByName(record.getPinyin()).start();
		// Robolectric hands receivers the queue's one reused intent when it delivers, so each
		// delivery reads the last action set; the progress shows in the record.
		waitFor(actions, 3);
		assertFalse(actions.contains(8));
		assertEquals(100, record.getLevel());
		File pack = new File(PathUtils.resourceDir, "shizi1.zpf");
		assertTrue(pack.exists());
		assertEquals(1, count(StudyProvider.BOOK_URI, "isdownload=1 and path='" + pack.getPath() + "'"));
	}

	@Test
	public void downloadOfAMissingPackFails() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
		List<Integer> actions = listen();
		CharRecord record = new CharRecord("missing", "shizi/missing.zpf", 0);
		launcher.downloadQueue.addBook(record);
		launcher.downloadQueue.findTaskByName(record.getPinyin()).start();
		waitFor(actions, 8);
		assertFalse(actions.contains(3));
		assertFalse(new File(PathUtils.resourceDir, "missing.zpf").exists());
	}

	@Test
	public void aRefilledSlotSkipsARecordThatFillTasksSkips() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
		List<Integer> actions = listen();
		CharRecord first = new CharRecord("first", "shizi/shizi1.zpf", 0);
		// Flag 1 with type 0 gets no task; it waits while the one slot downloads the first record.
		CharRecord flagged = new CharRecord("flagged", "shizi/shizi2.zpf", 0);
		flagged.setFlag(1);
		launcher.downloadQueue.addBook(first);
		launcher.downloadQueue.addBook(flagged);
		launcher.downloadQueue.findTaskByName(first.getPinyin()).start();
		waitFor(actions, 3);
		assertNull(launcher.downloadQueue.findTaskByName(flagged.getPinyin()));
	}

	@Test
	public void indexSyncKeepsRenamesAndDeletesBooks() throws Exception {
		BookIndexSyncer syncer = BookIndexSyncer.getInstance(app);
		writeIndex("0|a|s|t1|d/keep.zpf|1|4|0|4@0|a|s|t1|d/old.zpf|1|4|0|4@0|a|s|t1|d/gone.zpf|1|4|0|4");
		syncer.refreshBooks(4);
		assertEquals(3, count(StudyProvider.BOOK_URI, null));
		// keep.zpf stays as it was, old.zpf moves to another folder with a new time, gone.zpf
		// leaves the index, and a record without typeID and modID belongs to no module.
		writeIndex("0|a|s|t1|d/keep.zpf|1|4|0|4@0|a|s|t2|e/old.zpf|2|4|0|4@0|a|s|t1|d/bare.zpf|1|4");
		syncer.refreshBooks(4);
		assertEquals(1, count(StudyProvider.BOOK_URI, "name='d/keep.zpf' and isupdata=0"));
		assertEquals(1, count(StudyProvider.BOOK_URI, "name='e/old.zpf' and isupdata=1 and time='t2'"));
		assertEquals(2, count(StudyProvider.BOOK_URI, null));
		assertEquals(1, count(StudyProvider.DOWNLOAD_URI, "title='e/old.zpf' and isupdata=1"));
		assertEquals(2, count(StudyProvider.DOWNLOAD_URI, null));
	}

	@Test
	public void indexSyncFindsABookTwoFoldersDeepAgain() throws Exception {
		writeIndex("0|a|s|t1|d/e/deep.zpf|1|4|0|4");
		BookIndexSyncer.getInstance(app).refreshBooks(4);
		BookIndexSyncer.getInstance(app).refreshBooks(4);
		assertEquals(1, count(StudyProvider.BOOK_URI, null));
		assertEquals(1, count(StudyProvider.DOWNLOAD_URI, null));
	}

	private void writeIndex(String text) throws Exception {
		writeFile("bookindex.txt", text);
	}

	private void writeFile(String name, String text) throws Exception {
		FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Runs start-up again in a new application on the test application's files and settings. */
	private MyApplication startAgain() throws Exception {
		MyApplication fresh = new MyApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(fresh, app.getBaseContext());
		fresh.onCreate();
		return fresh;
	}

	private int count(android.net.Uri uri, String where) {
		Cursor cursor = app.getContentResolver().query(uri, null, where, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	private List<Integer> listen() {
		final List<Integer> actions = new ArrayList<Integer>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getIntExtra("action", 0));
			}
		}, new IntentFilter("zhihuihanzi"));
		return actions;
	}

	/** Runs the main looper until the download thread's broadcasts bring the given action. */
	private void waitFor(List<Integer> actions, int action) throws Exception {
		for (int i = 0; i < 500 && !actions.contains(action); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("action " + action + " in " + actions, actions.contains(action));
	}

	/** Waits for the launcher's background task to load the matched words. */
	private void waitForWords(LauncherActivity launcher) throws Exception {
		for (int i = 0; i < 500 && launcher.matchedWords.isEmpty(); i++) {
			Thread.sleep(10);
		}
	}
}
