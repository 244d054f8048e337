/*
 * Starts playback as soon as a MediaPlayer reports it is prepared, with no further checks.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.media.MediaPlayer;

class PlayerStarter implements MediaPlayer.OnPreparedListener
{
	final TheGJYB activity;

	PlayerStarter(final TheGJYB owner)
	{
		activity = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		mediaPlayer.start();
	}
}
