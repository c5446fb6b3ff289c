/*
 * Lets page JavaScript preview a server file inside a local kassandbox sandbox. init opens the
 * KABus session from applet parameters and resets a workspace under the temp directory, and
 * destroy removes that workspace and its redirect folder. doJavascriptOpenPreviewFile drives the
 * main path: it checks and resolves the relative path, creates parent folders, and refuses if the
 * file type's default program is already running outside the sandbox. It then starts the sandbox
 * if needed, streams the preview URL response through RC4CryptInputStream into the redirect path,
 * and asks the native layer to open the local path. The stream and the native open get their
 * password the same way, so the two must stay in step.
 */
package com.calrovik.applet.secretfile;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.swing.JOptionPane;

import org.apache.http.client.methods.HttpPost;

public class PreviewApplet extends Applet {
	private String m_servername = "";
	private String m_baseurl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	private String m_previewuri = "";
	private String m_LocalWorkSpace = "";
	/**
	 * Appended to java.io.tmpdir in init to form m_LocalWorkSpace, the root that getLocalPath
	 * resolves relative paths against and confines them to.
	 */
	private String m_LocalRelativeDir = "/KASS/SANDBOX/PREVIEW";
	// 服务器没有保密文件密码时, 本小程序加密与沙箱打开共用的随机密码
	private final String m_DefaultCryptPassword = KStringTools.getRandomId();

	public PreviewApplet() {
		super();
	}

	public void init() {
		setLayout(null);
		m_baseurl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		m_servername = getParameter("AppletServerName");
		m_userid = getParameter("AppletUserId");
		m_previewuri = getParameter("AppletPreviewURI");
		try {
			// A failed session open is only logged, and init carries on; later KABus calls in this
			// class run without any further check.
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e) {
			KALog.error(e);
		}

		// The workspace is rebuilt on each init: leftovers from an earlier run are deleted before
		// the directory is recreated, and failures in either step are swallowed.
		m_LocalWorkSpace = KStringTools.parsePath(System.getProperty("java.io.tmpdir") + m_LocalRelativeDir);
		AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run() {
				try {
					KFileTools.deleteDirAll(m_LocalWorkSpace);
					KFileTools.createDirs(m_LocalWorkSpace);
				} catch (Exception ex) {
				}
				return null;
			}
		});
	}

	public void start() {
	}

	public void stop() {

	}

	public void destroy() {
		AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run() {
				try {
					KFileTools.deleteDirAll(m_LocalWorkSpace);
				} catch (Exception ex) {
				}
				try {
					// Each deletion has its own try, so a failure on the workspace still lets the
					// redirect folder be removed.
					KFileTools.deleteDirAll(PathManager.getFoldRedirectPath(m_LocalWorkSpace));
				} catch (Exception ex) {
				}
				return null;
			}
		});
	}

	/**
	 * Joins the relative path onto the workspace and accepts it only if its canonical form lies
	 * strictly under the workspace's canonical form. For example "/docs/a.doc" passes, while
	 * "/../x" canonicalises outside and throws IllegalArgumentException. A path equal to the
	 * workspace itself also fails, because a trailing separator is required.
	 */
	private String getLocalPath(String Tx_KassPath) {
		final String localpath = KStringTools.parsePath(m_LocalWorkSpace + Tx_KassPath);
		boolean inside = (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					String base = new File(m_LocalWorkSpace).getCanonicalPath();
					String target = new File(localpath).getCanonicalPath();
					return target.startsWith(base + File.separator);
				} catch (IOException e) {
					// If canonicalisation fails, the path is treated as outside the workspace.
					return false;
				}
			}
		});
		if (!inside) {
			throw new IllegalArgumentException("Invalid path: " + Tx_KassPath);
		}
		return localpath;
	}

	public boolean doJavascriptIsLoadOver() {
		return true;
	}

	public boolean doJavascriptIsRunsandbox() {
		return isKassandboxReady();
	}

	private boolean isKassandboxReady() {
		return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return kassandboxjni.isKassandboxReady() > 0;
			}
		});
	}

	/**
	 * 尝试启动kassandbox，如果无法启动，返回 false
	 */
	public boolean doJavascriptTryStartSandbox() {
		if (isKassandboxReady()) {
			return true;
		}

		// Start is tried once with argument 0, and readiness is then checked again, with no retry
		// or wait in between.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				kassandboxjni.doKassandboxStart(0);
				return null;
			}
		});

		if (!isKassandboxReady()) {
			KALog.error("TryStartSandbox Faild!");
			return false;
		}
		return true;
	}

	/**
	 * 判断文件是否在本地kassandbox文件系统上已存在
	 * 
	 * @param Tx_KassPath 本地文件路径 （相对根路径）
	 * @return boolean  true：文件已存在，false：文件未存在
	 */
	public boolean doJavascriptIsLocalSandboxFileExist(String Tx_KassPath) {
		// The file counts as present if it exists at either the workspace path or its redirect
		// path. An out-of-workspace path throws from getLocalPath rather than returning false.
		final String localpath = getLocalPath(Tx_KassPath);
		final String redirectpath = PathManager.getRedirectPath(localpath);

		return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return KFileTools.isFile(localpath) || KFileTools.isFile(redirectpath);
			}
		});

	}

	/*
	 * 获取当前扩展名的默认打开程序名称，参数：扩展名：例如DOC、TXT
	 */
	public String doJavascriptGetLocalProcessName(final String Tx_FileType) {
		String processName = "";
		String tmp = (String) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return kassandboxjni.getShellOpenCommand(Tx_FileType);
			}
		});
		// Takes the executable from the shell open command. A command starting with a quoted path
		// such as "C:\Apps\viewer.exe" /n yields C:\Apps\viewer.exe, and an unquoted one such as
		// notepad.exe %1 yields the text before the first space, notepad.exe.
		if (tmp != null && tmp.length() > 0) {
			if (tmp.startsWith("\"")) {
				String tmp2 = tmp.substring(1);
				// A missing closing quote, or an empty quoted part, leaves processName empty, so
				// the method returns an empty string.
				if (tmp2.indexOf("\"") > 0)
					processName = tmp2.substring(0, tmp2.indexOf("\""));
			} else {
				if (tmp.indexOf(" ") > 0) {
					processName = tmp.substring(0, tmp.indexOf(" "));
				} else
					processName = tmp;
			}
		}
		// The result of KStringTools.getName is what doJavascriptOpenPreviewFile passes on to
		// doJavascriptIsExistNormalProcess as the exe name.
		if (processName != null && processName.length() > 0)
			return KStringTools.getName(processName);
		return "";
	}

	/*
	 * 判断当前的进程在正常情况下是否已经存在 Tx_ExeFileName 参数为无路径的exe文件名称 ，可为空
	 */
	public boolean doJavascriptIsExistNormalProcess(final String Tx_ExeFileName) {
		if (Tx_ExeFileName == null || Tx_ExeFileName.length() == 0)
			return false;
		// Any native result above zero is taken as a matching process running outside the sandbox.
		if (((Integer) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return kassandboxjni.isExistNormalProcess(Tx_ExeFileName);
			}
		})).intValue() > 0) {
			// iexplore.exe 不视为已存在的进程
			if (Tx_ExeFileName.equalsIgnoreCase("iexplore.exe")) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 下载文件，并在kassandbox中打开
	 * 
	 * @param Tx_KassPath 待下载文件的路径
	 */
	public boolean doJavascriptOpenPreviewFile(final String Tx_KassPath) throws Exception {
		if (Tx_KassPath == null || Tx_KassPath.length() == 0) {
			return false;
		}

		// The path is split on both slash and backslash. Any segment that is ".." after trimming
		// makes the method return false before getLocalPath runs, which would otherwise throw.
		for (String segment : Tx_KassPath.split("[/\\\\]")) {
			if (segment.trim().equals("..")) {
				return false;
			}
		}

		final String localpath = getLocalPath(Tx_KassPath);
		final String redirectpath = PathManager.getRedirectPath(localpath);

		// 确保本地对应目录路径存在
		AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				if (!KFileTools.isDir(KStringTools.getParentPath(localpath))) {
					KFileTools.createDirs(KStringTools.getParentPath(localpath));
				}
				if (!KFileTools.isDir(KStringTools.getParentPath(redirectpath))) {
					KFileTools.createDirs(KStringTools.getParentPath(redirectpath));
				}
				return null;
			}
		});

		// 检查对应的打开程序在正常环境中没有正在运行
		String processName = doJavascriptGetLocalProcessName(KStringTools.getFileExt(localpath));
		// The file extension selects the handler program. If that program is already running
		// outside the sandbox, the user sees localized message m.000827 with the program name, and
		// nothing is downloaded.
		if (processName != null && processName.length() > 0 && doJavascriptIsExistNormalProcess(processName)) {
			String tmpError = KABus.getLang("m.000827") + ":" + processName;
			KALog.error("[ERROR]" + tmpError);
			JOptionPane.showMessageDialog(null, tmpError);
			return false;
		}

		// This uses the same single start attempt as doJavascriptTryStartSandbox, but a failure
		// here also shows localized message m.000826 to the user.
		if (!isKassandboxReady()) {
			// 自动启动kassandbox
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					kassandboxjni.doKassandboxStart(0);
					return null;
				}
			});
			if (!isKassandboxReady()) {
				String tmpError = "[ERROR]" + "kassandbox is not started";
				KALog.error(tmpError);
				JOptionPane.showMessageDialog(null,
						KABus.getLang("m.000826"));
				return false;
			}
		}

		KALog.info("[doJavascriptOpenFile begin] " + Tx_KassPath);

		int counter = 0;
		// Download and write happen in one privileged block that returns a Boolean. Any exception
		// is held in error and resources are released in finally; only after that is the error
		// logged and turned into false.
		boolean isSuccess = (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				HttpPost httppost = null;
				InputStream in = null;
				OutputStream out = null;
				Exception error = null;
				KALog.info("[Download file] Src=" + Tx_KassPath + ", Dest=" + redirectpath);
				try {
					String url = m_baseurl + m_previewuri;
					httppost = new HttpPost(url);
					in = KABus.getHttpClient().execute(httppost).getEntity().getContent();

					// The password comes from SecretFileModel when that model exists and returns a
					// non-empty value; otherwise the per-instance random default is used. A null
					// from the model throws at length() and fails the download.
					// doOpenLocalKassandboxFile repeats this choice.
					String password = "";
					if (KABus.hasModel("SecretFileModel")) {
						password = (String) KABus.invoke("SecretFileModel", "getKassandboxCryptPassword", null);
					}
					if (password.length() == 0) {
						password = m_DefaultCryptPassword;
					}
					RC4CryptInputStream cryptIn = new RC4CryptInputStream(in, password);

					// Received bytes go to the redirect path, while the later native open is given
					// localpath.
					out = new FileOutputStream(new File(redirectpath));
					byte buffer[] = new byte[1024];
					int len = 0;
					while ((len = cryptIn.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} catch (Exception ex) {
					error = ex;
				} finally {
					// Aborting the request releases the HTTP connection whether or not the copy
					// finished.
					if (httppost != null) {
						httppost.abort();
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ex) {
					}
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception ex) {
					}
				}
				if (error != null) {
					KALog.error(error);
					return false;
				}
				return true;
			}
		});

		if (!isSuccess) {
			JOptionPane.showMessageDialog(null,
					"Failed to download file to local machine.");
			return false;
		}

		if (doOpenLocalKassandboxFile(localpath)) {
			KALog.info("[doJavascriptOpenFile end]");
			return true;
		}

		KALog.error("[doJavascriptOpenFile Faild end]");
		return false;
	}

	private boolean doOpenLocalKassandboxFile(final String localPath) throws Exception {
		KALog.info("[Try to open file in kassandbox] Path=" + localPath);
		// Slashes become backslashes, so C:/Temp/KASS/a.doc becomes C:\Temp\KASS\a.doc. The native
		// open gets this path with the password chosen as during the download, and a result above
		// zero counts as opened.
		final String windowsPath = localPath.replaceAll("/", "\\\\");

		boolean booleanValue = (Boolean) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {

				String password = "";
				if (KABus.hasModel("SecretFileModel")) {
					password = (String) KABus.invoke("SecretFileModel", "getKassandboxCryptPassword", null);
				}
				if (password.length() == 0) {
					password = m_DefaultCryptPassword;
				}

				return kassandboxjni.openPreviewFile(windowsPath, password) > 0;
			}
		});

		if (!booleanValue) {
			KALog.error("[openFileInKassandbox failed] Path=" + localPath);
		}
		return booleanValue;
	}

}
