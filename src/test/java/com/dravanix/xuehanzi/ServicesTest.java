package com.dravanix.xuehanzi;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.dravanix.xuehanzi.service.AudioPlayerService;
import com.dravanix.xuehanzi.service.PlayerService;
import com.dravanix.xuehanzi.service.PoetryPlayerService;
import com.dravanix.xuehanzi.service.TimeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services as the larger program starts them, by intent. The players play a WAV written for
 * the run, which the shadowed player plays for one second of the looper's time; their progress
 * threads sleep in real time, so the tests wait for those broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private static final String PROGRESS = "android.intent.action.DRAVANIX.AUDIOPROCESS";
	private static final String POETRY = "android.intent.action.DRAVANIX.OPENPOETRYBOOK";
	private static final String NEXT_PAGE = "android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE";
	private MyApplication app;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes one second of silent 8 kHz 16-bit mono WAV into the cache; the shadowed player plays
	 * it, by path or by file Uri, for 1000 ms.
	 */
	private File clip() throws IOException {
		File file = new File(app.getCacheDir(), "clip.wav");
		ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16);
		wav.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000);
		wav.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
		FileOutputStream out = new FileOutputStream(file);
		out.write(wav.array());
		out.close();
		ShadowMediaPlayer.MediaInfo second = new ShadowMediaPlayer.MediaInfo(1000, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), second);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), second);
		return file;
	}

	/** Starts the service with its first command, then lets 300 ms of the looper's time pass. */
	private <T extends Service> ServiceController<T> start(Class<T> type, Intent intent) {
		ServiceController<T> controller = Robolectric.buildService(type, intent);
		controller.create().startCommand(0, 1);
		idle(300);
		return controller;
	}

	private static Intent msg(int msg) {
		return new Intent().putExtra("MSG", msg);
	}

	/** Hands a further command to the started service, as another startService does. */
	private static void send(ServiceController<? extends Service> controller, Intent intent) {
		controller.withIntent(intent).startCommand(0, 1);
	}

	/** Counts the broadcasts of the action, with the location when it is not -1. */
	private int count(String action, int location) {
		int n = 0;
		for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction()) && (location == -1 || intent.getIntExtra("PlayLocation", -1) == location))
				n++;
		}
		return n;
	}

	/** Waits up to 30 s of real time for the count-th such broadcast. */
	private void await(String action, int location, int count) throws InterruptedException {
		for (int i = 0; i < 3000 && count(action, location) < count; i++)
			Thread.sleep(10);
		assertTrue(action + " " + location, count(action, location) >= count);
	}

	private void idle(int ms) {
		shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void audioPlayerServiceAnswersEachMessage() throws Exception {
		String path = clip().getPath();
		ServiceController<AudioPlayerService> controller = start(AudioPlayerService.class, msg(1).putExtra("FN", path));
		await(PROGRESS, 300, 1);
		send(controller, msg(2));
		assertFalse(AudioPlayerService.mediaPlayer.isPlaying());
		send(controller, msg(2));
		send(controller, msg(4).putExtra("SEEK", 800));
		await(PROGRESS, 800, 1);
		idle(200);
		assertEquals(1, count("android.intent.action.DRAVANIX.AUDIOCOMPLETE", -1));
		send(controller, msg(1).putExtra("FN", path));
		send(controller, msg(3));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	/** Plays, pauses, plays to the end (the next page) and stops through the given player. */
	private void playerAnswersEachMessage(Class<? extends PlayerService> type) throws Exception {
		String path = Uri.fromFile(clip()).toString();
		ServiceController<? extends PlayerService> controller = start(type, msg(1).putExtra("path", path));
		await(POETRY, 300, 1);
		send(controller, msg(2));
		assertFalse(PlayerService.mediaPlayer.isPlaying());
		send(controller, msg(1).putExtra("path", path));
		idle(1000);
		assertEquals(1, count(NEXT_PAGE, -1));
		send(controller, msg(1).putExtra("path", path));
		send(controller, msg(3));
		assertFalse(PlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void playerServiceAnswersEachMessage() throws Exception {
		playerAnswersEachMessage(PlayerService.class);
	}

	@Test
	public void poetryPlayerServiceAnswersEachMessage() throws Exception {
		playerAnswersEachMessage(PoetryPlayerService.class);
	}

	@Test
	public void playerServiceStillTurnsThePageAfterAFailedLoad() throws Exception {
		String path = Uri.fromFile(clip()).toString();
		Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.wav"));
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, missing), new IOException("missing"));
		ServiceController<PlayerService> controller = start(PlayerService.class, msg(1).putExtra("path", missing.toString()));
		send(controller, msg(1).putExtra("path", path));
		idle(1000);
		assertEquals(1, count(NEXT_PAGE, -1));
	}

	@Test
	public void timeServiceTicksEveryTwentySeconds() throws Exception {
		// The service's Timer runs on the wall clock, not the looper's, so this waits in real time.
		// A second start command ticks at once and from then on only its own timer ticks.
		ServiceController<TimeService> controller = start(TimeService.class, null);
		await("com.jone.broad", -1, 1);
		send(controller, new Intent());
		await("com.jone.broad", -1, 2);
		long first = System.nanoTime();
		await("com.jone.broad", -1, 3);
		Thread.sleep(1000);
		controller.destroy();
		assertTrue(System.nanoTime() - first > 19000000000L);
		assertEquals(3, count("com.jone.broad", -1));
	}
}
