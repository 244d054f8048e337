/*
 * On a player error, resets the activity's media player to idle and returns false, so Android then
 * calls that player's completion listener.
 */
package com.dravanix.xuehanzi;

import android.media.MediaPlayer;

class MediaErrorResetListener implements MediaPlayer.OnErrorListener{
	final BaseActivity activity;
	MediaErrorResetListener(BaseActivity baseactivity){
		activity = baseactivity;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		activity.mediaPlayer.reset();
		return false;
	}

}
