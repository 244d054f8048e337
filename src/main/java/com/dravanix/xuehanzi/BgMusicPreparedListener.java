/*
 * Once asynchronous preparation ends, restarts the owner's player from position 0 and clears
 * paused, so resume does nothing until pause runs again.
 */
package com.dravanix.xuehanzi;

import android.media.MediaPlayer;

class BgMusicPreparedListener implements MediaPlayer.OnPreparedListener {
	final BackgroundMusic owner;

	BgMusicPreparedListener(BackgroundMusic backgroundmusic) {
		owner = backgroundmusic;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		owner.mediaPlayer.seekTo(0);
		owner.mediaPlayer.start();
		owner.paused = false;
	}
}
