/*
 * Writes tagged log lines: info goes to standard output, and errors go to standard error, with the
 * stack trace when a Throwable is given.
 */
package com.calrovik.applet.kabus;

/**
 * 小程序日志: 写到浏览器的Java控制台 (标准输出/错误).
 */
public class KALog {

	public static void info(String... params) {
		System.out.println("[KASS INFO] " + join(params));
	}

	public static void error(String param) {
		System.err.println("[KASS ERROR] " + param);
	}

	public static void error(Throwable th, String... params) {
		System.err.println("[KASS ERROR] " + join(params));
		if (th != null) th.printStackTrace();
	}

	private static String join(String[] params) {
		StringBuilder sb = new StringBuilder();
		// A null varargs array prints an empty message, and null elements print as "null".
		for (int i = 0; params != null && i < params.length; i++) {
			if (i > 0) sb.append(", ");
			sb.append(params[i]);
		}
		return sb.toString();
	}
}
