package com.baidu.autoupdatesdk;

/**
 * Part of the plain stand-in for Baidu's auto-update service (see c): an offered update, which
 * the stand-in downloads from the given address.
 */
public class AppUpdateInfo {
	final String url;

	public AppUpdateInfo(String url) {
		this.url = url;
	}
}
