/*
 * Plays a background track from the app's own resources through a single shared MediaPlayer.
 * playTrack builds a new player only when the requested resource differs from the last one. It
 * then restarts the player with an asynchronous prepare, whose listener starts playback from the
 * beginning. pause and resume toggle the paused flag, and release frees the player and returns
 * every field to its starting values.
 */
package com.dravanix.xuehanzi;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class BackgroundMusic {
	private final String defaultTrack = "mainbg.mp3";
	private Context context;
	private String uriPrefix = defaultTrack;
	private static BackgroundMusic instance = null;
	private float leftVolume;
	private float rightVolume;
	MediaPlayer mediaPlayer;
	private String currentSource;
	boolean paused;
	Handler callbackHandler = null;
	MediaPlayer.OnCompletionListener completionListener = new BgMusicCompletionListener(this);

	private MediaPlayer createPlayer(String uriPath) {
		MediaPlayer player = null;

		try {
			player = new MediaPlayer();
			player.setDataSource(context, Uri.parse(uriPath));
			player.prepare();
			player.setVolume(leftVolume, rightVolume);
		} catch (Exception e) {
			player = null;
			Log.e("Bg_Music", "error: " + e.getMessage(), e);
		}

		return player;
	}

	/**
	 * The context from the first call is kept for every later call; the con passed afterwards is
	 * ignored.
	 */
	public static BackgroundMusic getInstance(Context con) {

		if (instance == null) {
			instance = new BackgroundMusic(con);
		}

		return instance;
	}

	private BackgroundMusic(Context context) {
		super();
		this.context = context;
		resetState();
	}

	private void resetState() {
		leftVolume = 0.5f;
		rightVolume = 0.5f;
		mediaPlayer = null;
		paused = false;
		currentSource = null;
		uriPrefix = "android.resource://" + context.getPackageName() + "/";
	}

	public void pause() {

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	public void playTrack(int resId, boolean looping) {
		String resourceUri = uriPrefix + resId;

		if (currentSource == null) {
			mediaPlayer = createPlayer(resourceUri);
			currentSource = resourceUri;
		}
		else if (!currentSource.equals(resourceUri)) {
			if (mediaPlayer != null)
				mediaPlayer.release();

			mediaPlayer = createPlayer(resourceUri);
			currentSource = resourceUri;
		}

		if (mediaPlayer == null) {
			Log.e("Bg_Music", "playBackgroundMusic: background media player is null");
		}
		else {
			// A player from createPlayer is already prepared, and prepareAsync is valid only from
			// the stopped or initialized state, so stop has to come first.
			mediaPlayer.stop();
			mediaPlayer.setLooping(looping);

			try {
				mediaPlayer.setOnPreparedListener(new BgMusicPreparedListener(this));
				mediaPlayer.setOnCompletionListener(this.completionListener);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e("Bg_Music", "playBackgroundMusic: error state");
			}
		}
	}

	public void setHandler(Handler handler) {
		callbackHandler = handler;
	}

	public void resume() {

		if (mediaPlayer != null && paused) {
			mediaPlayer.start();
			paused = false;
		}
	}

	public void release() {

		if (mediaPlayer != null)
			mediaPlayer.release();

		resetState();
	}
}
