/*
 * Lazily creates one HttpClient on a thread-safe connection manager and returns that same instance
 * on every call; the synchronized method keeps concurrent first calls from creating two.
 */
package com.calrovik.commons.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * 共用的 HttpClient (多线程可用)
 */
public class KHttpClientConnectionManager {

	private static HttpClient m_HttpClient = null;

	public static synchronized HttpClient getHttpClient() {
		if( m_HttpClient==null ) m_HttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		return m_HttpClient;
	}
}
