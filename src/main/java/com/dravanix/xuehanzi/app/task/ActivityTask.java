package com.dravanix.xuehanzi.app.task;

import com.dravanix.xuehanzi.app.coverflow.CoverFlowActivity;
import com.dravanix.xuehanzi.app.update.AppVersionManager;

/**
 * The work the shelf runs once, after its window first gains focus: the app update check, which
 * shows the update dialog over the shelf when a newer version is offered.
 */
public class ActivityTask {
	private final CoverFlowActivity activity;

	public ActivityTask(CoverFlowActivity activity) {
		this.activity = activity;
	}

	public void execute() {
		new AppVersionManager(activity).checkUpdate();
	}
}
