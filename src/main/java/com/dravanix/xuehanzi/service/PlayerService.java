/*
 * Plays a URI given in the path extra as a started service, controlled by the MSG extra: 1 plays,
 * 2 pauses if playing, 3 stops if playing. Like AudioPlayerService, it keeps one static
 * MediaPlayer built in onCreate and released in onDestroy. A background thread started by play()
 * broadcasts the position every 100 ms with the OPENPOETRYBOOK action. When a track completes
 * after passing a tenth of its length, a STORYBOOKNEXTPAGE broadcast is sent.
 */
package com.dravanix.xuehanzi.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.dravanix.xuehanzi.MyApplication;

import java.io.IOException;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener,
		Runnable {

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
	public void onCompletion(MediaPlayer player) {
		// Only playback that got past a tenth of the track counts; for a 30000 ms track the
		// position must exceed 3000 ms.
		if (player.getCurrentPosition() > player.getDuration() / 10) {
			Intent intent = new Intent("android.intent.action.DRAVANIX.STORYBOOKNEXTPAGE");
			MyApplication.getInstance().sendBroadcast(intent);
		}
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
	private boolean autoPlay;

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
		autoPlay = intent.getBooleanExtra("AUTO", true);
		// A missing MSG defaults to 1, so the path is played.
		msgType = intent.getIntExtra("MSG", 1);
		String fileName = intent.getStringExtra("path");
		if (msgType == 1) {
			play(fileName);
		}
		if (msgType == 2) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		if (msgType == 3) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void play(String fileName) {
		try {
			mediaPlayer.reset();
			// Uri.parse lets fileName be any URI the platform player can open through the
			// application context.
			mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(fileName));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
			new Thread(this).start();
		} catch (IOException e) {
			// A failed setDataSource or prepare leaves the player in an error state, so it is
			// replaced with a fresh one that carries the same completion listener.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		}
	}

	// 实现一个Runnable来监听播放，并把播放进度广播出去
	@Override
	public void run() {
		// Reports the position every 100 ms until the end is reached, playback stops or the thread
		// is interrupted.
		int total = mediaPlayer.getDuration();
		int currentPosition = 0;
		while (mediaPlayer != null && (currentPosition < total)
				&& mediaPlayer.isPlaying()) {
			try {
				Thread.sleep(100L);
				// Re-checked after the sleep because onDestroy may set the static player to null
				// in the meantime.
				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();
					sendPlayPosition(currentPosition);
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Progress goes out through MyApplication.getInstance() rather than through this service's own
	 * context.
	 */
	private void sendPlayPosition(int position) {
		Intent intent = new Intent("android.intent.action.DRAVANIX.OPENPOETRYBOOK");
		intent.putExtra("PlayLocation", position);
		MyApplication.getInstance().sendBroadcast(intent);
	}
}
