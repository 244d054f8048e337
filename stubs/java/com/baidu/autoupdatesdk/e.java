package com.baidu.autoupdatesdk;

/**
 * Part of the plain stand-in for Baidu's auto-update service (see c): a download's reports, on
 * the main thread: a() start, a(percent, received, size) progress, a(error, message) failure,
 * a(path) the file is complete, b() stopped (the stand-in never stops a download).
 */
public interface e {
	void a();

	void a(int percent, long rcvLen, long fileSize);

	void a(Throwable error, String content);

	void a(String filePath);

	void b();
}
