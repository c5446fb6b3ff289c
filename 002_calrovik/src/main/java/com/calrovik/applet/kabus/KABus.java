/*
 * Static front for one shared KABusConnector: openSession replaces it and the other calls delegate
 * to it. Each method except invoke returns a fallback (the model name, false, an empty string or
 * null) while no session has been opened.
 */
package com.calrovik.applet.kabus;

import org.apache.http.client.HttpClient;

public class KABus {

	private static KABusConnector connector = null;

	/**
	 * The new connector is stored before open runs, so each call replaces the previous session for
	 * all users of this class.
	 */
	public static boolean openSession(String userid, String sessionid,
			String servername, String baseurl) throws Exception {
		connector = new KABusConnector(userid, sessionid, servername, baseurl);
		return connector.open();
	}

	/**
	 * Unlike the other methods, this one needs openSession to have run first, because it calls the
	 * connector without a null check.
	 */
	public static Object invoke(String model, String method, Object[] args)
			throws Exception {
		return connector.invoke(model, method, args);
	}

	public static String getLang(String model) {
		if (connector == null) {
			return model;
		} else {
			return connector.getLang(model);
		}
	}

	public static boolean hasModel(String model) {
		if (connector == null) {
			return false;
		} else {
			return connector.hasModel(model);
		}
	}

	public static String getThreadUserId() {
		if (connector == null) {
			return "";
		} else {
			return connector.getUserId();
		}
	}

	public static String getBaseUrl() {
		if (connector == null) {
			return "";
		} else {
			return connector.getBaseUrl();
		}
	}

	public static HttpClient getHttpClient() {
		if (connector == null) {
			return null;
		} else {
			return connector.getHttpClient();
		}
	}

	public static String doRequest(String url, String[][] params)
			throws Exception {
		if (connector == null) {
			return null;
		} else {
			return connector.doRequest(url, params);
		}
	}
}
