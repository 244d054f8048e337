package com.baidu.autoupdatesdk;

/**
 * Part of the plain stand-in for Baidu's auto-update service (see c): the answer of a check, the
 * offered update or null, and an already downloaded one or null.
 */
public interface d {
	void a(AppUpdateInfo info, b result);
}
