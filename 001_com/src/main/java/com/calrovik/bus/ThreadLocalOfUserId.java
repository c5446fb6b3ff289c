/*
 * Holds one user id per thread; get returns null on any thread where set was never called.
 */
package com.calrovik.bus;

/**
 * 线程用户: 当前请求线程所属的登录用户
 */
public class ThreadLocalOfUserId {

	private static final ThreadLocal<String> UserId = new ThreadLocal<String>();

	public static String get() {
		return UserId.get();
	}

	public static void set(String userId) {
		UserId.set(userId);
	}
}
