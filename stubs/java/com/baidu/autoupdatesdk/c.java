package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * A plain stand-in for Baidu's auto-update service, which is not in the project, under the
 * obfuscated names the app calls (c, b, d, e, AppUpdateInfo). The check answers "no update"
 * unless a test's own call to setUpdate has offered one. The download really copies the offered
 * file (from the stand-in content server) into the app's cache and reports start, progress and
 * completion on the main thread; install starts the system's view intent for the file.
 */
public class c {
	private static AppUpdateInfo offered = null;

	/** For tests: the update the next checks offer; null offers none again. */
	public static void setUpdate(AppUpdateInfo info) {
		offered = info;
	}

	/** Checks for an update and answers on the caller's thread. */
	public static void a(Context context, d callback) {
		callback.a(offered, null);
	}

	/** Installs a downloaded package: the system's installer is asked to view it. */
	public static void a(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** Downloads the update on its own thread. */
	public static void a(Context context, AppUpdateInfo info, e callback) {
		File file = new File(context.getCacheDir(), info.url.substring(info.url.lastIndexOf('/') + 1));
		new Thread(new Download(info.url, file, callback)).start();
	}

	private static class Download implements Runnable {
		private final String url;
		private final File file;
		private final e callback;
		private final Handler main = new Handler(Looper.getMainLooper());

		Download(String url, File file, e callback) {
			this.url = url;
			this.file = file;
			this.callback = callback;
		}

		public void run() {
			report(0, 0, 0, null);
			try {
				URLConnection connection = new URL(url).openConnection();
				long size = connection.getContentLength();
				InputStream in = connection.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				long received = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					received += n;
					report(1, received, size, null);
				}
				out.close();
				in.close();
				report(2, received, size, null);
			} catch (Exception ex) {
				report(3, 0, 0, ex);
			}
		}

		/** Posts one report to the main thread: 0 start, 1 progress, 2 complete, 3 failure. */
		private void report(final int kind, final long received, final long size, final Exception error) {
			main.post(new Runnable() {
				public void run() {
					if (kind == 0) {
						callback.a();
					} else if (kind == 1) {
						callback.a(size > 0 ? (int) (received * 100 / size) : 0, received, size);
					} else if (kind == 2) {
						callback.a(file.getPath());
					} else {
						callback.a(error, error.toString());
					}
				}
			});
		}
	}
}
