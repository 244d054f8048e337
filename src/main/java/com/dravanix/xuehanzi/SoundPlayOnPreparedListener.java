/*
 * Starts the player passed in as soon as its preparation completes.
 */
package com.dravanix.xuehanzi;

import android.media.MediaPlayer;

class SoundPlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
	final BaseActivity activity;
	SoundPlayOnPreparedListener(BaseActivity baseactivity){
		activity = baseactivity;
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
}
