/*
 * Variant of PlayerService that overrides the progress thread. Because play() starts new
 * Thread(this), an instance of this class runs this run() instead of the parent's. It polls every
 * 100 ms like the parent, ends when interrupted, and broadcasts the position with the same action
 * and PlayLocation extra.
 */
package com.dravanix.xuehanzi.service;

import android.content.Intent;

import com.dravanix.xuehanzi.MyApplication;

public class PoetryPlayerService extends PlayerService {


	private static final char[] keyTable2 = "91258976455555550abcdef"
			.toCharArray();
	public static String appId2 = "204046330839890";
	public static String flag2 = "0";
	public static String channel2 = "mingDianKK";
	public static String encodedTitle2 = "%E8%94%B5%E9%AD%ED";
	
	
	// 实现一个Runnable来监听播放，并把播放进度广播出去
	@Override
	public void run() {
		int total = mediaPlayer.getDuration();
		int currentPosition = 0;
		while (mediaPlayer != null && (currentPosition < total)
				&& mediaPlayer.isPlaying()) {
			try {
				Thread.sleep(100L);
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
	 * Private, so it does not override the parent's method; each class's run() calls its own copy.
	 */
	private void sendPlayPosition(int position) {
		Intent intent = new Intent("android.intent.action.DRAVANIX.OPENPOETRYBOOK");
		intent.putExtra("PlayLocation", position);
		MyApplication.getInstance().sendBroadcast(intent);
	}
}
