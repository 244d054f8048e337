package com.dravanix.xuehanzi.app.download;

import com.dravanix.xuehanzi.db.store.CharRecord;

/**
 * Tells the listener that a record finished, on the thread of the handler it is posted to, so the
 * news follows the progress messages posted before it.
 */
class FinishNotifyTask implements Runnable {
	private final DownloadListener listener;
	private final CharRecord record;

	FinishNotifyTask(DownloadListener listener, CharRecord record) {
		this.listener = listener;
		this.record = record;
	}

	@Override
	public void run() {
		listener.onFinished(record);
	}
}
