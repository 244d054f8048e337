package com.dravanix.xuehanzi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here, with Robolectric as its host: launches the activity the manifest names
 * for MAIN/LAUNCHER, follows each activity the app starts by resolving its intent, lets the main
 * looper run with the window drawn each frame (Frames), and saves a picture of each screen under
 * target/screens/. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealSleepClock.class)
public class AppStart {
	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// -Dstart.action=... (with -Dstart.file=... for its FileName extra) starts that screen
		// instead, as another part of the app would.
		if (System.getProperty("start.action") != null) {
			intent = new Intent(System.getProperty("start.action")).putExtra("FileName", System.getProperty("start.file"));
		}
		List<Intent> pending = new ArrayList<Intent>();
		pending.add(intent);
		Set<String> running = new HashSet<String>();
		new File("target/screens").mkdirs();
		for (int n = 0; n < pending.size() && n < MAX_SCREENS; n++) {
			Intent next = pending.get(n);
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
			if (info == null) {
				System.out.println("[start] nothing answers " + next);
				continue;
			}
			String name = info.activityInfo.name;
			// A singleTask activity that is already running takes the intent itself, as on a device.
			if (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && !running.add(name)) {
				System.out.println("[start] " + next.getAction() + " goes to the running " + name);
				continue;
			}
			System.out.println("[start] " + next.getAction() + " -> " + name);
			Class<?> type;
			try {
				type = Class.forName(name);
			} catch (ClassNotFoundException e) {
				System.out.println("[start] " + name + " is not built");
				continue;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup();
			Activity activity = controller.get();
			Frames frames = new Frames(activity);
			// The first frame attaches the window, which then takes the focus, as on a device.
			frames.run(16);
			if (!activity.isFinishing()) {
				controller.windowFocusChanged(true);
			}
			frames.run(1500);
			save(frames.draw(), n + "-" + type.getSimpleName());
			frames.run(5000);
			Intent started;
			while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
				pending.add(started);
			}
		}
	}

	private void save(Bitmap screen, String name) throws Exception {
		if (screen == null) {
			System.out.println("[start] " + name + " shows nothing");
			return;
		}
		File file = new File("target/screens/" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[start] screen saved: " + file);
	}
}
