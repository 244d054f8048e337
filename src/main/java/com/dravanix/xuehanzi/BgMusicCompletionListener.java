/*
 * Passes track completion to the handler set through BackgroundMusic.setHandler as a message with
 * what 1. When no handler is set, completion is ignored.
 */
package com.dravanix.xuehanzi;

import android.media.MediaPlayer;
import android.os.Message;

class BgMusicCompletionListener implements MediaPlayer.OnCompletionListener {
	final BackgroundMusic owner;

	BgMusicCompletionListener(BackgroundMusic backgroundmusic) {
		owner = backgroundmusic;
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		if (owner.callbackHandler != null) {
			Message msg = owner.callbackHandler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		}
	}

}
