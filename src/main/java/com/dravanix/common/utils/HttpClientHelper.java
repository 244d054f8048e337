package com.dravanix.common.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class HttpClientHelper {
	private static HttpClient httpClient = null;

	/**
	 * One client for the whole process, so parameters set on it hold for every later request; its
	 * pooled connections let threads share it.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}
}
