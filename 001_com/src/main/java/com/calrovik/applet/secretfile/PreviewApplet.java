/*
 * Lets page JavaScript preview a server file inside a local sandbox. init reads page parameters,
 * opens a KABus session, picks a workspace directory and recreates an empty preview folder under
 * it; stop removes that folder and its redirect counterpart. The public doJavascript methods are
 * the script entry points. doJavascriptOpenPreviewFile rejects '..' segments, creates parent
 * folders, and refuses if the file type's open program is already running. It then starts the
 * sandbox if needed, streams the server response through RC4CryptInputStream into the redirect
 * path, and hands the local path and password to the sandbox. File and native work runs inside
 * AccessController.doPrivileged blocks.
 */
package com.calrovik.applet.secretfile;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.swing.JOptionPane;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class PreviewApplet extends Applet {
	private String			m_servername      = "";
	private String			m_baseurl         = "";
	private String			m_sessionid       = "";
	private String			m_userid          = "";
	private String			m_previewuri      = "";
	private String			m_PreviewDir      = "";
	private String			m_LocalWorkSpace  = "";

	/**
	 * Appended to the workspace root when KABus supplies none, e.g. HOME=/home/u gives
	 * /home/u/KASSFILE.
	 */
	private String			defalutLocalDir   = "/KASSFILE";

	/**
	 * Appended to the workspace to form m_PreviewDir, e.g. /home/u/KASSFILE/KASS.TEMP/Preview.
	 */
	private String			defalutTempDir    = "/KASS.TEMP/Preview";
	// Without a secret-file password from the server, encrypting and opening in the sandbox share this random one.
	private final String	m_DefaultCryptPassword = KStringTools.getRandomId();

	@Override
	public void init() {

		setLayout(null);

		// Values come from the embedding page's applet parameters; a missing parameter leaves its
		// field null, not the empty default.
		m_baseurl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		m_servername = getParameter("AppletServerName");

		m_userid = getParameter("AppletUserId");
		m_previewuri = getParameter("AppletPreviewURI");

		// A failed session open is only logged, so init goes on and can still fall back to a local
		// workspace below.
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e) {
			KALog.error(e);
		}

		m_LocalWorkSpace = KABus.getLocalWorkSpace();

		// Fallback workspace: on Windows the parent path of SystemRoot, otherwise HOME, otherwise
		// the bare /KASSFILE path, each with /KASSFILE appended.
		if (m_LocalWorkSpace == null || m_LocalWorkSpace.length() == 0) {
			if (KLocalTools.isWindowsOS()) {
				m_LocalWorkSpace = KStringTools.getParentPath(System.getenv("SystemRoot")) + defalutLocalDir;
			} else {
				String home = System.getenv("HOME");
				if (home != null && home.length() > 0) {
					m_LocalWorkSpace = home + defalutLocalDir;
				} else {
					m_LocalWorkSpace = defalutLocalDir; // '/KASSFILE'
				}
			}
		}

		m_PreviewDir = m_LocalWorkSpace + defalutTempDir;

		// try delete m_PreviewDir
		try { // delete the folder
			// Clearing before recreating gives each applet load an empty preview folder; errors
			// are swallowed so init never throws from here.
			tryDeleteDirAll(m_PreviewDir);
			KFileTools.createDirs(m_PreviewDir);
		} catch (Exception e) {
			// do nothing
		}

	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
		try { // delete the folder
			// The redirect copy of the folder is removed too, because downloads are written to
			// redirect paths rather than to m_PreviewDir itself.
			tryDeleteDirAll(m_PreviewDir);
			tryDeleteDirAll(PathManager.getFoldRedirectPath(m_PreviewDir));
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void destroy() {
	}

	/**
	 * Depth-first delete: each entry is either recursed into or deleted as a file, then the folder
	 * itself is removed. Every error is swallowed so one locked file does not stop the rest. A
	 * path that is not a directory is a no-op.
	 */
	private void tryDeleteDirAll(final String dirpath) {

		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				if (!KFileTools.isDir(dirpath)) {
					return null;
				}
				String[] dirList = KFileTools.getDirList(dirpath, true, true);
				if (dirList != null) {
					for (int index = 0; index < dirList.length; index++) {
						try {
							String path = dirpath + "/" + dirList[index];
							if (KFileTools.isDir(path)) {
								tryDeleteDirAll(path);
							} else {
								KFileTools.deleteFile(path);
							}
						} catch (Exception e) {
							// do nothing
						}
					}
				}
				try {
					KFileTools.deleteDir(dirpath);
				} catch (Exception e) {
					// do nothing
				}
				return null;
			}
		});
		
	}

	private String getLocalPath(String relativePath)
	{
		return KStringTools.parsePath(m_PreviewDir + relativePath);
	}

	// --- javascript methods ---

	public boolean doJavascriptIsLoadOver() {
		return true;
	}

	public boolean doJavascriptIsRunsandbox() {
		return isKassandboxReady();
	}

	private boolean isKassandboxReady() {
		// The native readiness call returns an int; any value above zero counts as ready.
		return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return (kassandboxjni.isKassandboxReady() > 0);
			}
		});
	}

	/**
	 * Returns early when the sandbox is already ready; otherwise it makes one start attempt, and a
	 * second readiness check decides the result.
	 */
	public boolean doJavascriptTryStartSandbox() {

		if (isKassandboxReady()) {
			return true;
		}

		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				// The native start's own return value is ignored; only the readiness check after
				// it counts.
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

	public boolean doJavascriptIsLocalSandboxFileExist(String kassPath) {
		final String localpath = getLocalPath(kassPath);
		final String redirectpath = PathManager.getRedirectPath(localpath);
		// True if the file exists at either the plain preview path or its redirect path.
		return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return KFileTools.isFile(localpath) || KFileTools.isFile(redirectpath);
			}
		});
		
	}

	/**
	 * Derives an executable name from the native shell-open command for a file type by taking its
	 * first token. That token is a quoted path up to its closing quote, else the text up to the
	 * first space, else the whole command. For example, "C:\App\v.exe" "%1" yields C:\App\v.exe,
	 * which KStringTools.getName then reduces. Returns an empty string when nothing is found.
	 */
	public String doJavascriptGetLocalProcessName(String Tx_FileType) {
		String processName = "";
		final String fileType = Tx_FileType;
		String commond = (String) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return kassandboxjni.getShellOpenCommand(fileType);
			}
		});
		if (commond != null && commond.length() > 0) {
			if (commond.startsWith("\"")) {
				// "C:\Programs Files (x86)\..." "%1" ...
				String tcom = commond.substring(1);
				// indexOf > 0 requires a non-empty quoted path; an unclosed or empty quote leaves
				// processName empty.
				if (tcom.indexOf("\"") > 0) {
					processName = tcom.substring(0, tcom.indexOf("\""));
				}
			} else if (commond.indexOf(" ") > 0) {
				// open like: C:\Progrmas Files (x86)\Intel\open.exe "%1"
				processName = commond.substring(0, commond.indexOf(" "));
			} else {
				// just process name
				processName = commond;
			}
		}
		if (processName != null && processName.length() > 0) {
			return KStringTools.getName(processName);
		}
		return "";
	}

	public boolean doJavascriptIsExistNormalProcess(String Tx_ExeFileName) {
		if (Tx_ExeFileName == null || Tx_ExeFileName.length() == 0) {
			return false;
		}
		final String ExeFileName = Tx_ExeFileName;
		// A native result above zero means a matching normal process was found.
		int findResult = (Integer) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return kassandboxjni.isExistNormalProcess(ExeFileName);
			}
		});
		if (findResult > 0) {
			if (Tx_ExeFileName.equalsIgnoreCase("iexplore.exe")) {
				// iexplore.exe is never reported as a running process
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Empty paths and '..' segments return false without a dialog, while later refusals show one.
	 * The process check and the sandbox start both come before the download, so nothing is written
	 * when either fails.
	 */
	public boolean doJavascriptOpenPreviewFile(final String Tx_KassPath) throws Exception {
		if (Tx_KassPath == null || Tx_KassPath.length() == 0) {
			return false;
		}

		// Splits on both slash kinds so a '..' segment is caught in either style, e.g. a\..\b is
		// rejected.
		for (String segment : Tx_KassPath.split("[/\\\\]")) {
			if (segment.trim().equals("..")) {
				return false;
			}
		}

		final String localpath = getLocalPath(Tx_KassPath);
		final String redirectpath = PathManager.getRedirectPath(localpath);
		// Both folder trees are needed: the download writes to redirectpath while the sandbox is
		// opened on localpath.
		AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				// create parent folders
				if (!KFileTools.isDir(KStringTools.getParentPath(localpath))) {
					KFileTools.createDirs(KStringTools.getParentPath(localpath));
				}
				if (!KFileTools.isDir(KStringTools.getParentPath(redirectpath))) {
					KFileTools.createDirs(KStringTools.getParentPath(redirectpath));
				}
				return null;
			}
		});
		
		// Check if the same program running?
		String processName = doJavascriptGetLocalProcessName(KStringTools.getFileExt(localpath));
		if (processName != null && processName.length() > 0) {
			if (doJavascriptIsExistNormalProcess(processName)) {
				// if found the same running process,showMessageDialog error!
				String message = KABus.getLang("m.000827") + ":" + processName;
				KALog.error("[ERROR]" + message);
				JOptionPane.showMessageDialog(null, message);
				return false;
			}
		}

		// Check if KASSANDBOX starting ...
		if (!isKassandboxReady()) {
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					kassandboxjni.doKassandboxStart(0);
					return null;
				}
			});
			if (!isKassandboxReady()) {
				KALog.error("[ERROR]" + "kassandbox is not started");
				JOptionPane.showMessageDialog(null, KABus.getLang("m.000826"));
				return false;
			}
		}

		KALog.info("[doJavascriptOpenFile begin] " + Tx_KassPath);

		// Download file to local machine
		if (!(Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				HttpPost method = null;
				InputStream instream = null;
				OutputStream outstream = null;
				Exception kexception = null;
				KALog.info("[Download file] Src=" + Tx_KassPath + ", Dest=" + redirectpath);
				try {
					// The request posts to m_baseurl plus m_previewuri with no body; Tx_KassPath
					// is only logged, not sent.
					String requrl = m_baseurl + m_previewuri;
					method = new HttpPost(requrl);
					HttpResponse response = KABus.getHttpClient().execute(method);
					instream = response.getEntity().getContent();

					// if encrypt
					String password = "";
					// Same lookup order as doOpenLocalKassandboxFile, model password first and
					// m_DefaultCryptPassword otherwise, so the stream writer and the sandbox get
					// the same password.
					if (KABus.hasModel("SecretFileModel")) {
						password = (String) KABus.invoke("SecretFileModel", "getKassandboxCryptPassword", null);
					}
					if (password.length() == 0) {
						password = m_DefaultCryptPassword;
					}
					RC4CryptInputStream rcis = new RC4CryptInputStream(instream, password);

					outstream = new FileOutputStream(new File(redirectpath));
					// Copies in 1024-byte chunks until the RC4 stream reports end of input.
					byte[] data = new byte[1024];
					int readstep = 0;
					while ((readstep = rcis.read(data)) != -1) {
						outstream.write(data, 0, readstep);
					}
					outstream.flush();
				} catch (Exception e) {
					kexception = e;
				} finally {
					// abort releases the connection whether or not the copy finished; close errors
					// are ignored so the copy's own exception is what gets logged.
					if (method != null) {
						method.abort();
					}
					try {
						if (instream != null) {
							instream.close();
						}
					} catch (Exception e2) {
					}
					try {
						if (outstream != null) {
							outstream.close();
						}
					} catch (Exception e3) {
					}
				}
				// A false result leads the caller to show the generic download-failure dialog.
				if (kexception != null) {
					KALog.error(kexception);
					return false;
				}
				return true;
			}
		})) {

			JOptionPane.showMessageDialog(null, "Failed to download file to local machine.");
			return false;
		}

		// Open file in sandbox
		if (doOpenLocalKassandboxFile(localpath)) {
			KALog.info("[doJavascriptOpenFile end]");
			return true;
		} else {
			KALog.error("[doJavascriptOpenFile Faild end]");
			return false;
		}
	}

	/**
	 * Turns forward slashes into backslashes for the native call, e.g. C:/K/a.doc becomes
	 * C:\K\a.doc. It passes the same password as the download, and a native result above zero
	 * means the file opened.
	 */
	private boolean doOpenLocalKassandboxFile(String localPath) throws Exception {

		KALog.info("[Try to open file in kassandbox] Path=" + localPath);

		final String windowsPath = localPath.replaceAll("/", "\\\\");
		boolean ret = (Boolean) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {

				String password = "";
				if (KABus.hasModel("SecretFileModel")) {
					password = (String) KABus.invoke("SecretFileModel", "getKassandboxCryptPassword", null);
				}
				if (password.length() == 0) {
					password = m_DefaultCryptPassword;
				}
				return (kassandboxjni.openPreviewFile(windowsPath, password) > 0);
			}
		});

		if (!ret) {
			KALog.error("[openFileInKassandbox failed] Path=" + localPath);
		}
		return ret;
	}
}
