package com.dravanix.xuehanzi.app.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravanix.common.utils.DbQueryUtils;
import com.dravanix.common.utils.HttpClientHelper;
import com.dravanix.xuehanzi.db.StudyProvider;
import com.dravanix.xuehanzi.db.store.CharRecord;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads one record at a time on its own thread: serverBase + the record's pinyin (the book's
 * path) is saved under the storage path by the path's last segment. Progress goes to the handler as
 * what 1 with the percent in the record's level; a file that cannot be written ends in what 6, any
 * other failure in what 8. A finished download marks the book's row downloaded and up to date at its
 * local path, and the listener hears of it through the handler, after the progress.
 */
public class DownloadTask implements Runnable {
	private Context context;
	private String serverBase;
	private CharRecord record;
	private DownloadListener listener;
	private Handler handler;
	private boolean finished = false;

	public DownloadTask(Context context, String serverBase) {
		this.context = context;
		this.serverBase = serverBase;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void prepare(CharRecord record, DownloadListener listener, Handler handler) {
		this.record = record;
		this.listener = listener;
		this.handler = handler;
		finished = false;
		listener.onReady(getName());
	}

	public void start() {
		new Thread(this).start();
	}

	public void restart() {
		finished = false;
		start();
	}

	/**
	 * Leaves the slot idle until the queue prepares it again.
	 */
	public void finish() {
		finished = true;
		listener.onIdle();
	}

	public void reload(String name) {
		if (name.equals(getName())) {
			restart();
		}
	}

	public String getName() {
		return record.getPinyin();
	}

	public CharRecord getRecord() {
		return record;
	}

	public boolean isFinished() {
		return finished;
	}

	private void send(int what) {
		Message message = handler.obtainMessage(what, record);
		message.sendToTarget();
	}

	@Override
	public void run() {
		String name = getName();
		File file = new File(DownloadPathUtil.getStoragePath(context), name.substring(name.lastIndexOf('/') + 1));
		// The pack is written beside its final name, so a failed download leaves an older copy whole.
		File part = new File(file.getPath() + ".part");
		listener.onDownloading(name);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(serverBase + name));
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			long total = entity.getContentLength();
			file.getParentFile().mkdirs();
			try {
				out = new FileOutputStream(part);
			} catch (IOException e) {
				finished = true;
				send(6);
				return;
			}
			byte[] buffer = new byte[8192];
			long read = 0;
			int n;
			int percent = -1;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				read += n;
				// Each whole percent is reported once; an unknown length reports 0.
				int now = total > 0 ? (int) (read * 100 / total) : 0;
				if (now != percent) {
					percent = now;
					record.setLevel(percent);
					send(1);
				}
			}
			out.close();
			part.renameTo(file);
			ContentValues values = new ContentValues();
			values.put("path", file.getPath());
			values.put("isdownload", Integer.valueOf(1));
			// The copy on disk is now the index's version.
			values.put("isupdata", Integer.valueOf(0));
			DbQueryUtils.update(context, StudyProvider.downloadUri, values, DbQueryUtils.whereEquals("name", name));
			finished = true;
			handler.post(new FinishNotifyTask(listener, record));
		} catch (Exception e) {
			part.delete();
			finished = true;
			send(8);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
