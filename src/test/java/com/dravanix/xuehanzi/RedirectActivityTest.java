package com.dravanix.xuehanzi;

import android.app.Activity;
import android.content.Intent;

import com.dravanix.common.zhenum.MODULE_ID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RedirectActivity opens a pack by the module id it carries: the lesson's and the games' packs
 * start the activities the manifest declares for their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

	/** Starts RedirectActivity with a pack of the module and returns it once it has finished. */
	private Activity open(int module) throws Exception {
		File pack = new File(RuntimeEnvironment.getApplication().getCacheDir(), module + ".zpf");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
		zip.putNextEntry(new ZipEntry("module"));
		zip.write(String.valueOf(module).getBytes());
		zip.close();
		Intent intent = new Intent().putExtra("FileName", pack.getPath());
		Activity redirect = Robolectric.buildActivity(RedirectActivity.class, intent).setup().get();
		assertTrue(redirect.isFinishing());
		return redirect;
	}

	/** The activity that a pack of the module opens. */
	private String redirect(int module) throws Exception {
		Activity redirect = open(module);
		Intent next = shadowOf(redirect).getNextStartedActivity();
		assertTrue(next.getStringExtra("FileName").endsWith(module + ".zpf"));
		assertEquals(module, next.getIntExtra("modID", -1));
		return redirect.getPackageManager().resolveActivity(next, 0).activityInfo.name;
	}

	@Test
	public void packsOpenTheLessonAndTheGames() throws Exception {
		assertEquals("com.dravanix.xuehanzi.app.HappyEnglish.TheGJYB", redirect(MODULE_ID.MODID_ShiZiMiaoHong.getValue()));
		assertEquals("com.dravanix.xuehanzi.app.games.TszGame", redirect(MODULE_ID.MODID_GameDaQiQiu.getValue()));
	}

	@Test
	public void aModuleWithoutAnActionOpensNothing() throws Exception {
		assertNull(shadowOf(open(MODULE_ID.MODID_ZiMuMiaoHong.getValue())).getNextStartedActivity());
	}
}
