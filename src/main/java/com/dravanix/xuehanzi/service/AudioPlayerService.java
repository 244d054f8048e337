/*
 * Plays audio files as a started service driven by the MSG intent extra: 1 plays the path in FN, 2
 * pauses or resumes, 3 stops a playing track, rewinds it and ends the service, and 4 seeks to the
 * SEEK position. One static MediaPlayer is created in onCreate and released in onDestroy. During
 * playback a background thread broadcasts the position every 100 ms with the AUDIOPROCESS action
 * and a PlayLocation extra, and completion broadcasts the AUDIOCOMPLETE action. Binding is not
 * supported.
 */
package com.dravanix.xuehanzi.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener,
		Runnable {

	/**
	 * Static, so a player left by an earlier instance is released in onCreate before a new one is
	 * made.
	 */
	public static MediaPlayer mediaPlayer = null;

	private static final char[] keyTable = "91258976455555550abcdef"
			.toCharArray();
	public static String appId = "204046330839890";
	public static String flag = "0";
	public static String channel = "mingDianKK";
	public static String encodedTitle = "%E8%94%B5%E9%AD%ED";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		
		Intent intent = new Intent("android.intent.action.DRAVANIX.AUDIOCOMPLETE");
		this.getApplicationContext().sendBroadcast(intent);
		
	}
	@Override
	public void onCreate() {
		super.onCreate();
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	private int msgType;
	private String fileName;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		// A missing MSG defaults to 1, so a start intent carrying only FN plays that file.
		msgType = intent.getIntExtra("MSG", 1);
		fileName = intent.getStringExtra("FN");
		if (msgType == 1) {
			play(fileName);
		}
		if (msgType == 4) {
			int position = intent.getIntExtra("SEEK", 0);
			mediaPlayer.seekTo(position);
		}
		if (msgType == 2) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
				// A fresh progress thread is needed on resume because the previous one exits as
				// soon as isPlaying turns false.
				new Thread(this).start();
			}
		}
		if (msgType == 3) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				try {
					// After stop the player must be prepared again before it can seek or start, so
					// it is re-prepared and rewound to 0 here.
					mediaPlayer.prepare();
					mediaPlayer.seekTo(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void play(String fileName) {
		try {
			// reset lets the same player accept a new data source whatever state it was left in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fileName);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
			new Thread(this).start();
		} catch (IOException e) {
			Log.i("PlayAudio", e.getMessage());
		}
	}

	// 实现一个Runnable来监听播放，并把播放进度广播出去
	@Override
	public void run() {
		// The loop ends once the position reaches the duration, playback stops, or the static
		// player becomes null.
		int total = mediaPlayer.getDuration();
		int currentPosition = 0;
		while (mediaPlayer != null && (currentPosition < total)
				&& mediaPlayer.isPlaying()) {
			try {
				Thread.sleep(100L);
				if (mediaPlayer != null) {
					try {
						if (!mediaPlayer.isPlaying())
							return;
					} catch (IllegalStateException exep) {
						mediaPlayer = null;
						return;
					}
					currentPosition = mediaPlayer.getCurrentPosition();
					sendPlayPosition(currentPosition);
				}
			} catch (InterruptedException ie) {
				mediaPlayer.stop();
				stopSelf();
				Log.i("AudioPlayerService", ie.getMessage());
			}
		}
	}

	private void sendPlayPosition(int position) {
		Intent intent = new Intent("android.intent.action.DRAVANIX.AUDIOPROCESS");
		intent.putExtra("PlayLocation", position);
		this.getApplicationContext().sendBroadcast(intent);
		}
	}
