/*
 * Gives each thread its own lazily created string map, so a parameter set while handling one
 * request is read back only on the same thread; getParameter returns null for a key never set.
 */
package com.calrovik.bus;

import java.util.HashMap;

/**
 * 线程参数: 每个请求线程自己的参数表 (如 Tx_Language, _TSLEVEL_)
 */
public class ThreadLocalOfParams {

	private static final ThreadLocal<HashMap<String, String>> Params = new ThreadLocal<HashMap<String, String>>() {
		protected HashMap<String, String> initialValue() {
			return new HashMap<String, String>();
		}
	};

	public static String getParameter(String key) {
		return Params.get().get(key);
	}

	public static void setParameter(String key, String value) {
		Params.get().put(key, value);
	}
}
