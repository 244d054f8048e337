package com.dravanix.xuehanzi;

import android.content.Context;

import com.dravanix.common.utils.PreferenceUtils;
import com.dravanix.xuehanzi.app.BookIndexSyncer;

public class LauncherInitTask implements Runnable {
	final LauncherActivity activity;
	private Context context;
	private int position;

	public LauncherInitTask(LauncherActivity activity, Context context, int position) {
		this.activity = activity;
		this.context = context;
		this.position = position;
	}

	@Override
	public void run() {
		// The flag is cleared once the config version is stored, so this block runs once per
		// downloaded table. A position of -1 stores the version without a book refresh.
		if (MyApplication.getInstance().getModuleTableDownloaded()) {
			if (position != -1) {
				BookIndexSyncer.getInstance(context).refreshBooks(position);
			}

			PreferenceUtils
					.putValue(context, PreferenceUtils.KEY_CFG_VERSION, MyApplication.getInstance()
							.getCfgVersion());
			MyApplication.getInstance().setModuleTableDownloaded(false);
		}
		activity.initAudioPlaylists();
		activity.getOnlineMenuVersion();
	}
}
