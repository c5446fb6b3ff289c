/*
 * Maps a path to its place under KASSANDBOX in the JVM temp directory by dropping every colon; for
 * example, C:/a/b.txt becomes <tmp>/KASSANDBOX/C/a/b.txt, which KStringTools.parsePath then
 * normalizes.
 */
package com.calrovik.applet.secretfile;

import com.calrovik.commons.utils.KStringTools;

/**
 * 沙箱的重定向路径: 沙箱内的程序看到的文件实际存放在 <临时目录>/KASSANDBOX 下, 按原路径 (去掉盘符的冒号) 排列.
 */
public class PathManager {

	private static String getRedirectRoot() {
		return System.getProperty("java.io.tmpdir") + "/KASSANDBOX";
	}

	public static String getRedirectPath(String path) {
		return KStringTools.parsePath(getRedirectRoot() + "/" + path.replace(":", ""));
	}

	/**
	 * Folders map the same way as files.
	 */
	public static String getFoldRedirectPath(String path) {
		return getRedirectPath(path);
	}
}
