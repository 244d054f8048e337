package com.baidu.autoupdatesdk;

/**
 * Part of the plain stand-in for Baidu's auto-update service (see c): a check's answer that an
 * update is already downloaded; a() is the package's path. The stand-in keeps no package between
 * runs, so its check never gives one.
 */
public interface b {
	String a();
}
