/*
 * Drives GIF playback onto another view through a native decoder addressed by nativeHandle. Data
 * arrives either as bytes through a LoadTask posted on the view's queue, or from an asset read
 * synchronously in the constructor. setTargetView then shows a frame via FirstFrameTask. start()
 * loops frames with FrameUpdater (nextFrameTask), while playOnce() steps with FrameAdvancer
 * (stepFrameTask) and reports to handler with what 0 when started and what 1 at the end. Decoded
 * frames sit in a WeakHashMap keyed by frame index. pause and release cancel both tasks, and
 * release also unloads the decoder when ownsNativeData is set.
 */
package com.dravanix.xuehanzi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.common.utils.NativeMethodUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.WeakHashMap;

@SuppressLint("NewApi")
public class GifView extends BaseView {
	int nativeHandle = 0;
	int frameDelay = 0;
	boolean playing = false;
	View targetView = null;
	int frameCount = 1;
	public boolean stopOnEnd = false;
	Bitmap currentBitmap = null;
	public Handler handler;
	WeakHashMap frameCache = null;
	int frameIndex = 0;

	/**
	 * When false, release and the end of playOnce leave the native decoder loaded and nativeHandle
	 * unchanged.
	 */
	public boolean ownsNativeData = true;

	public GifView(Context context, byte[] fileData) {
		super(context);
		if (frameCache == null) {
			frameCache = new WeakHashMap(frameCount);
		} else {
			frameCache.clear();
		}

		setData(fileData);
	}

	public GifView(Context context, String assetPath) {
		super(context);
		AssetManager assets = context.getAssets();
		try {
			InputStream fis;
			fis = assets.open(assetPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;
			byte[] buffer = new byte[1024];
			// Reads the asset in 1024-byte chunks until end of stream so the decoder gets the
			// whole file.
			while ((read = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			baos.close();
			fis.close();
			buffer = baos.toByteArray();
			nativeHandle = NativeMethodUtils.zGifLoadData(buffer, buffer.length);

			frameCount = NativeMethodUtils.zGifGetFrameNumber(nativeHandle);
			if (frameCache == null) {
				frameCache = new WeakHashMap(frameCount);
			} else {
				frameCache.clear();
			}
		} catch (Exception e) {
		}
		frameDelay = NativeMethodUtils.zGifGetFrameDelay(nativeHandle);
		NativeMethodUtils.zGifGetFirstFrame(nativeHandle);
		frameIndex = 0;
	}

	public void start() {
		playing = true;
		NativeMethodUtils.zGifGetFirstFrame(nativeHandle);
		frameIndex = 0;
		// post runs the loop on the view's message queue rather than on the caller's stack.
		post(nextFrameTask);
	}

	public void setTargetView(View target) {
		targetView = target;
		if (nativeHandle != 0) {
			// Runs only once a decoder is loaded; if it is not, LoadTask calls this again after
			// loading.
			post(new FirstFrameTask(this));
		}
	}

	public void setData(byte[] data) {
		// Stops playback and frees any previous decoder before the new data is queued for loading.
		release();
		post(new LoadTask(this, data));
	}

	public void playOnce() {
		playing = true;
		post(stepFrameTask);
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.sendToTarget();
		}
	}

	public void pause() {
		playing = false;
		// Both tasks are removed so that neither looping nor single-step playback continues.
		removeCallbacks(nextFrameTask);
		removeCallbacks(stepFrameTask);
	}

	/**
	 * An ImageView gets the frame directly; any other view gets it as its background.
	 */
	void showFrame(Bitmap frame) {
		if (targetView instanceof ImageView) {
			((ImageView) targetView).setImageBitmap(frame);
		} else {
			targetView.setBackground(new BitmapDrawable(targetView.getResources(), frame));
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void release() {
		pause();
		if (ownsNativeData) {
			NativeMethodUtils.zGifUnloadData(nativeHandle);
			nativeHandle = 0;
		}
	}

	Runnable nextFrameTask = new FrameUpdater(this);

	Runnable stepFrameTask = new FrameAdvancer(this);
}
