package com.calrovik.applet.secretfile;

/**
 * Stand-in for kassandboxjni, the JNI bridge to the native Windows sandbox "kassandbox" that opens secret files.
 * The sandbox is a Windows program that is not here: this plain stand-in reports that no sandbox is ready or
 * can be started, so PreviewApplet takes its "kassandbox is not started" path.
 */
public class kassandboxjni {

	public static int isKassandboxReady() {
		return 0;
	}

	public static void doKassandboxStart(int mode) {
	}

	public static String getShellOpenCommand(String fileType) {
		return "";
	}

	public static int isExistNormalProcess(String exeFileName) {
		return 0;
	}

	public static int openPreviewFile(String path, String password) {
		return 0;
	}
}
