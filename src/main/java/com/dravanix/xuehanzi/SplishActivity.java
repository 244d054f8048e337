/*
 * Hands off to the startup action through ActivityLauncher, then finishes at once so this screen
 * leaves nothing in the back stack.
 */
package com.dravanix.xuehanzi;

import android.app.Activity;
import android.os.Bundle;

import com.dravanix.common.utils.ActivityLauncher;

public class SplishActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityLauncher.launch(this, "android.intent.action.DRAVANIX.STARTUP", true);
		finish();
	}
	
}
