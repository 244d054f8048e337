package com.dravanix.xuehanzi;

import android.content.Context;

import com.dravanix.common.utils.PreferenceUtils;
import com.dravanix.xuehanzi.app.BookIndexSyncer;

public class LauncherInitTask implements Runnable {
	final LauncherActivity activity;
	private Context context;
	private int modId;

	public LauncherInitTask(LauncherActivity activity, Context context, int modId) {
		this.activity = activity;
		this.context = context;
		this.modId = modId;
	}

	@Override
	public void run() {
		// The flag is cleared once the config version is stored, so this block runs once per
		// downloaded table. A modId of -1 stores the version without a book refresh.
		if (MyApplication.getInstance().getModuleTableDownloaded()) {
			if (modId != -1) {
				BookIndexSyncer.getInstance(context).refreshBooks(modId);
			}

			PreferenceUtils
					.putValue(context, PreferenceUtils.KEY_CFG_VERSION, MyApplication.getInstance()
							.getCfgVersion());
			MyApplication.getInstance().setModuleTableDownloaded(false);
		}
		activity.loadWords();
		activity.getOnlineMenuVersion();
	}
}
