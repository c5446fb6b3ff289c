/*
 * Downloads one remote file into a temporary folder and opens it with the local default program
 * from a browser applet. init reads the page parameters, opens the shared KABus session and fixes
 * the local path. start then downloads, opens and reports the path on a background thread before
 * raising m_LoadFinished for page script to poll. stop deletes the file and destroy deletes the
 * workspace, both using the paths set by init.
 */
package com.calrovik.applet.downloadopen;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

public class DownloadOpenApplet extends Applet {

	private String m_servername = "";
	private String m_BaseUrl = "";
	private String m_sessionid = "";
	private String m_userid = "";

	private String m_RemoteKassPath = "";
	private String m_RemoteKassFileVersion = "";
	private String m_LocalFilePath = "";

	/**
	 * Defaults to true. init changes it only when AppletIsPublicFile is non-empty, and then any
	 * value other than "true" (in any case) makes it false, which selects the personal file model.
	 */
	private boolean b_IsPublicFile = true;

	/**
	 * Written by the download thread and read through javascriptIsFinished on another thread, so
	 * volatile makes the final write visible. It becomes true even when the download failed,
	 * because doDownloadFile catches every exception.
	 */
	private volatile boolean m_LoadFinished = false;

	public DownloadOpenApplet() {
	}

	private String m_LocalWorkSpace = "";
	private String m_LocalRelativeDir = "/KASS/DOWNLOADOPEN";

	public void init() {

		m_userid = getParameter("AppletUserId");
		m_servername = getParameter("AppletServerName");
		m_BaseUrl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		m_RemoteKassPath = getParameter("AppletKassPath");
		m_RemoteKassFileVersion = getParameter("AppletKassFileVersion");
		String IsPublic = getParameter("AppletIsPublicFile");
		if (IsPublic != null && IsPublic.length() > 0) {
			this.b_IsPublicFile = IsPublic.equalsIgnoreCase("true");
		}

		// A failed session is only logged, so init still computes the paths and start still runs.
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_BaseUrl);
		} catch (Exception ex) {
			KALog.error(ex, m_userid, m_sessionid, m_servername, m_BaseUrl);
		}

		m_LocalWorkSpace = KStringTools.parsePath(System
				.getProperty("java.io.tmpdir") + this.m_LocalRelativeDir);

		// The string passed to parsePath is the workspace, then /<current millis>/, then
		// KStringTools.getName of the remote path. The millisecond folder keeps each run apart
		// inside the shared workspace that destroy removes.
		m_LocalFilePath = KStringTools.parsePath(m_LocalWorkSpace
				+ "/" + System.currentTimeMillis() + "/"
				+ KStringTools.getName(m_RemoteKassPath));
	}

	public void start() {

		// The work runs on its own thread so start returns to the browser at once. doPrivileged
		// stops permission checks at this frame, so the file and network calls use the applet's
		// own permissions.
		new Thread(new Runnable() {
			public void run() {
				AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {

						doDownloadFile(m_RemoteKassPath, m_LocalFilePath);

						// 简单的实现方式，下载完成，直接用本地工具，打开文件。
						doOpenLocalFile(m_LocalFilePath);

						// The path is shown only if the file exists, since doDownloadFile deletes
						// the local file when any step fails.
						if (m_LocalFilePath != null
								&& m_LocalFilePath.length() > 0
								&& KFileTools.isFile(m_LocalFilePath)) {
							doShowLocalFilePath(m_LocalFilePath);
						}

						m_LoadFinished = true;

						return null;
					}
				});
			}
		}).start();

	}

	public void stop() {
		// 停止时删除本次下载的临时文件。
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					KFileTools.deleteFile(m_LocalFilePath);
				} catch (Exception ex2) {
					KALog.error(ex2);
				}
				return null;
			}
		});
	}

	public void destroy() {
		// 销毁时删除本次使用的临时目录。
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					KFileTools.deleteDirAll(m_LocalWorkSpace);
				} catch (Exception ex2) {
					KALog.error(ex2);
				}
				return null;
			}
		});
	}

	public boolean javascriptIsFinished() {
		return m_LoadFinished;
	}

	public void javascriptOpenFile() {
		doOpenLocalFile(m_LocalFilePath);
	}

	public void doShowLocalFilePath(String filePath) {

		String _filePath = filePath;
		// 转义，使路径可安全放入JavaScript字符串
		_filePath = _filePath.replace("\\", "\\\\").replace("'", "\\'");
		// Done after the backslash doubling so the new backslashes are not doubled again. Each /
		// becomes two backslashes in the JavaScript source, which the JS string reads as one:
		// C:/tmp/a.doc is sent as 'C:\\tmp\\a.doc' and shown as C:\tmp\a.doc. The eight-backslash
		// Java literal is needed because replaceAll treats a backslash as an escape in the
		// replacement.
		if (KLocalTools.isWindowsOS()) {
			_filePath = _filePath.replaceAll("/", "\\\\\\\\");
		}

		JSObject win = JSObject.getWindow(this);
		win.eval("Applet_ShowLocalFilePath('" + _filePath + "')");
	}

	/**
	 * 下载完成文件后，直接通过本机默认工具打开文件
	 * 
	 * @param filePath
	 */
	private static void doOpenLocalFile(final String filePath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {

				if (!KFileTools.isFile(filePath)) {
					return null;
				}

				KLocalTools.openLocalFile(filePath);

				return null;
			}
		});
	}

	/**
	 * Never throws: every failure is logged and the local file is deleted, so callers learn the
	 * outcome only by checking whether the file exists.
	 */
	private void doDownloadFile(final String KassPath, final String LocalPath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {

				try {
					// 创建本地目录
					if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath))) {
						KFileTools.createDirs(KStringTools
								.getParentPath(LocalPath));
						if (!KFileTools.isDir(KStringTools
								.getParentPath(LocalPath))) {
							throw new Exception("Can't create dir: "
									+ KStringTools.getParentPath(LocalPath));
						}
					}

					KALog.info("download file: "
							+ KassPath
							+ " --> "
							+ m_LocalFilePath);

					Exception exception = null;

					InputStream in = null;
					OutputStream out = null;
					try {

						if (b_IsPublicFile) {
							String _tempToken = (String) KABus.invoke(
									"PublicFileModel",
									"acquireDownloadToken", new Object[] {
											KassPath, "" });
							String _tempUrl = (String) KABus
									.invoke("KFSModel",
											"KFS_GetTokenTransferUrl",
											new Object[] { _tempToken });

							// A relative URL gets the session base URL in front, so /file/1
							// becomes getBaseUrl() followed by /file/1. An empty URL, or one
							// starting with http in any case, is kept as it is.
							if (_tempUrl.length() > 0
									&& !_tempUrl.toLowerCase().startsWith(
											"http")) {
								_tempUrl = KABus.getBaseUrl() + _tempUrl;
							}

							in = KStreamTools.DoDownloadStream(_tempUrl,
									KABus.getHttpClient());
						} else {
							String _tempToken2 = (String) KABus.invoke(
									"PersonalFileModel",
									"acquireDownloadToken", new Object[] {
											KassPath, "" });
							String _tempUrl2 = (String) KABus
									.invoke("KFSModel",
											"KFS_GetTokenTransferUrl",
											new Object[] { _tempToken2 });

							if (_tempUrl2.length() > 0
									&& !_tempUrl2.toLowerCase().startsWith(
											"http")) {
								_tempUrl2 = KABus.getBaseUrl() + _tempUrl2;
							}

							in = KStreamTools.DoDownloadStream(_tempUrl2,
									KABus.getHttpClient());
						}

						out = KFileTools.getFileOutputStream(LocalPath);
						// Copies in 1024-byte chunks until read returns -1. Only len bytes of each
						// chunk are written, because a read may fill less than the whole buffer.
						byte[] b = new byte[1024];

						int len = 0;
						while ((len = in.read(b)) != -1) {
							out.write(b, 0, len);
						}
					} catch (Exception wexception) {
						// The error is held so both streams are closed first. It is then rethrown
						// below to reach the outer catch, which deletes the partial file.
						exception = wexception;
					} finally {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					}

					if (exception != null) {
						throw exception;
					}
				} catch (Exception ex) {
					KALog.error(ex);
					try {
						KFileTools.deleteFile(LocalPath);
					} catch (Exception ex2) {
						KALog.error(ex2);
					}
				}

				return null;
			}
		});
	}
}
