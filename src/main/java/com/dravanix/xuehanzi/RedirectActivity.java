/*
 * Launches the module screen that matches a file and then closes itself. The FileName extra is
 * opened natively with the open-file password from the application config, its module id is read,
 * and the handle is closed again. A valid id selects the action in IntentActions.bookActions.
 * finish runs whether or not anything was launched.
 */
package com.dravanix.xuehanzi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravanix.common.utils.NativeMethodUtils;

public class RedirectActivity extends Activity {

	private String openPassword = null;

	private int getModuleIdForFile(String fileName) {
		int handle = NativeMethodUtils.Generalfopen(fileName, openPassword);
		int modId = NativeMethodUtils.GeneralGetModuleID(handle);
		NativeMethodUtils.Generalfclose(handle);
		return modId;
	}

	private void launchModule(Context context, int modId, String fileName, boolean newTask) {
		// modId indexes bookActions, so callers must pass an id within its bounds whose slot holds an
		// action.
		Intent intent = new Intent(IntentActions.bookActions[modId]);
		intent.putExtra("FileName", fileName);
		intent.putExtra("modID", modId);
		// onCreate passes newTask as false, so the new screen joins the current task.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redirect);
		Intent intent = getIntent();
		String fileName = intent.getStringExtra("FileName");
		this.openPassword = MyApplication.getInstance().getOpenFilePassword();
		int modId = getModuleIdForFile(fileName);
		if (modId != -1 && modId < IntentActions.bookActions.length && IntentActions.bookActions[modId] != null) {
			launchModule(this, modId, fileName, false);
		}
		finish();
	}
}
