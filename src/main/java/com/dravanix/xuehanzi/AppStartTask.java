/*
 * When run, calls markFilesDownloaded on the application it was built with.
 */
package com.dravanix.xuehanzi;

class AppStartTask implements Runnable {

	final MyApplication application;

	AppStartTask(MyApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		application.markFilesDownloaded();
	}

}
