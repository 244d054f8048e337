package com.dravanix.xuehanzi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.xuehanzi.app.StartupActivity;
import com.dravanix.xuehanzi.ui.GifView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher hands over to the start-up screen, which opens the shelf (STUDY) when
 * the power-on sound ends or after 5 s. Runs against the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private MyApplication app;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The player is process-wide; each test starts it afresh.
		BackgroundMusic.getInstance(app).release();
	}

	@Test
	public void applicationStartsThroughTheStandIns() {
		// The licence stand-in refuses, so the toast shows and start-up goes on to the server.
		assertEquals(app.getString(R.string.app_name) + app.getString(R.string.validate_app),
				ShadowToast.getTextOfLatestToast());
		assertEquals("2", app.getRemoteCfgVersion());
		assertEquals(1, app.getResVersion());
		assertTrue(app.getModuleTableDownloaded());
		assertTrue(app.getDownloadQueue() != null);
	}

	@Test
	public void launcherHandsOverToTheStartupScreen() {
		Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(),
				app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startupScreenOpensTheShelfAfterFiveSeconds() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(startup).getNextStartedActivity());
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("android.intent.action.DRAVANIX.STUDY", shadowOf(startup).getNextStartedActivity().getAction());
		assertTrue(startup.isFinishing());
	}

	@Test
	public void startupScreenOpensTheShelfWhenTheSoundEnds() {
		Uri poweron = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.poweron);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, poweron), new ShadowMediaPlayer.MediaInfo(1000, 0));
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("android.intent.action.DRAVANIX.STUDY", shadowOf(startup).getNextStartedActivity().getAction());
		// The 5 s fallback was cancelled.
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertNull(shadowOf(startup).getNextStartedActivity());
	}

	@Test
	public void theSplashAnimationDrawsOnAnyViewPausesAndLeavesDataItDoesNotOwn() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		GifView splash = ReflectionHelpers.getField(startup, "splash");
		int handle = ReflectionHelpers.getField(splash, "nativeHandle");
		splash.ownsNativeData = false;
		// A view that is not an image takes each frame as its background.
		View target = new View(startup);
		splash.setTargetView(target);
		shadowOf(startup.getMainLooper()).idle();
		Drawable shown = target.getBackground();
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNotSame(shown, target.getBackground());
		// Paused, it stays on its frame.
		splash.pause();
		shown = target.getBackground();
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertSame(shown, target.getBackground());
		// Played on, its eight frames run out, and the data stays loaded for its owner.
		splash.playOnce();
		shadowOf(startup.getMainLooper()).idleFor(Duration.ofMillis(8000));
		assertEquals(8, NativeMethodUtils.zGifGetFrameNumber(handle));
	}
}
