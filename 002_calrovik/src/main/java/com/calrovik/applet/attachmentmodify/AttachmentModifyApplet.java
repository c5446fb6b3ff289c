/*
 * Lets a web page open, replace and re-upload a server attachment through a local copy. init reads
 * the page parameters, opens a KABus session and builds a local path in a per-load folder under
 * the temp workspace. start downloads the file in a background thread, opens it and shows its
 * path, then sets the finished flag. The page drives the later steps: it polls
 * javascriptIsFinished, may pick another local file, and then uploads. stop deletes the current
 * local copy, and destroy removes the whole workspace.
 */
package com.calrovik.applet.attachmentmodify;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 可控制附件修改“打开/上传/删除”
 */
public class AttachmentModifyApplet extends Applet {
	
	private String  m_servername = "";		// 服务器后台Bean名					(AppletServerName)
	private String  m_baseurl = "";			// 当前服务器的baseurl				(AppletBaseUrl)
	private String  m_sessionid = "";		// 当前会话的SESSION_ID				(AppletSessionId)
	private String  m_userid = "";			// 当前会话登录人					(AppletUserId)
	private String  m_RemoteKassPath = "";	// 需要访问的KASS文件地址			(AppletKassPath)
	private String  m_LocalFilePath = "";	// 本地文件缓存地址
	/**
	 * Written by the download thread and polled through javascriptIsFinished from another thread,
	 * hence volatile.
	 */
	private volatile boolean m_LoadFinished = false;
	
	private String  m_LocalWorkSpace = "";	// 本地KASS工作区
	private String  m_LocalRelativeDir = "/KASS/ATTACHMENTMODIFY";
	
	public void init() {
		this.m_userid = this.getParameter("AppletUserId");
		this.m_servername = this.getParameter("AppletServerName");
		this.m_baseurl = this.getParameter("AppletBaseUrl");
		this.m_sessionid = this.getParameter("AppletSessionId");
		this.m_RemoteKassPath = this.getParameter("AppletKassPath");
		
		// try login to server
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		}
		catch (Exception e) {
			KALog.error(e, m_userid, m_sessionid, m_servername, m_baseurl);
		}
		
		// set workspace
		this.m_LocalWorkSpace = KStringTools.parsePath(System.getProperty("java.io.tmpdir") + this.m_LocalRelativeDir);
		// The millisecond folder keeps each load's copy apart: temp dir "/tmp", a remote path
		// ending in "report.doc" and time 123 give "/tmp/KASS/ATTACHMENTMODIFY/123/report.doc"
		// before parsePath.
		this.m_LocalFilePath = KStringTools.parsePath(this.m_LocalWorkSpace + "/" + System.currentTimeMillis() + "/" + KStringTools.getName(this.m_RemoteKassPath));
	}
	
	public void start() {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		Thread thread = new Thread(new Runnable() {
			public void run() {
				java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
					public Object run() {
						// Opening and showing need the downloaded file, so these steps keep this
						// order; download and open log or skip their own failures, so the flag is
						// still set when the file never arrived.
						doDownloadFile(m_RemoteKassPath, m_LocalFilePath); // download
						doOpenLocalFile(m_LocalFilePath);
						doShowLocalFilePath(m_LocalFilePath);
						m_LoadFinished = true;
						return null;
					}
				});
			}
		});
		thread.start();
	}
	
	public void stop() {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
				try {
					// Only a copy inside the workspace is deleted; a file the user picked
					// elsewhere is left alone.
					if (isWorkSpaceFile(m_LocalFilePath)) KFileTools.deleteFile(m_LocalFilePath); // delete local file
				}
				catch (Exception e) {KALog.error(e);}
				return null;
			}
		});
	}
	
	public void destroy() {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
				try {
					KFileTools.deleteDirAll(m_LocalWorkSpace); // delete local workspace
				}
				catch (Exception e) {KALog.error(e);}
				return null;
			}
		});
	}
	
	
	/* javascript* */
	/*************************************************************************************/
	
	/**
	 * 当前Applet是否载入完成
	 */
	public boolean javascriptIsFinished() {
		return this.m_LoadFinished ? true : false;
	}
	
	
	/**
	 * 打开本地修改过的文件
	 */
	public void javascriptOpenFile() {
		doOpenLocalFile(m_LocalFilePath);
	}
	
	
	/**
	 * 选择本地文件
	 */
	public void javascriptSelectFile() {
		java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
				com.calrovik.commons.utils.KDialogTools.SetLanguage("SelectFile", KABus.getLang("v.select+v.file"));
				String filename = com.calrovik.commons.utils.KDialogTools.SelectLocalFile(null);
				if (filename != null && filename.length() > 0) {
					// From here on, open and upload use the user's chosen file instead of the
					// downloaded copy.
					m_LocalFilePath = KStringTools.parsePath(filename);
					doShowLocalFilePath(m_LocalFilePath);
				}
				return null;
			}
		});
	}

	
	/**
	 * 提交修改过后的文件
	 */
	public void javascriptUploadFile() {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		Thread thread = new Thread(new Runnable() {
			public void run() {
				java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
					public Object run() {
						// upload file
						try {
							doUploadFile(m_LocalFilePath, m_RemoteKassPath);
							// Runs only if doUploadFile did not throw, so a failed upload keeps
							// the local copy for another try.
							if (isWorkSpaceFile(m_LocalFilePath)) KFileTools.deleteFile(m_LocalFilePath); // delete local file
						}
						catch (Exception e) {KALog.error(e);}
						return null;
					}
				});
			}
		});
		thread.start();
	}
	
	
	/*************************************************************************************/
	public void doShowLocalFilePath(String filepath) {
		String localfilepath = KLocalTools.parse2LocalPath(filepath);
		if (KLocalTools.isWindowsOS()) { // windows下路径反斜杠需替换
			// The regex turns each backslash into two, so "C:\a\b" becomes "C:\\a\\b" and reads
			// back unchanged inside the JavaScript string literal; it runs before quote escaping
			// so the backslash added before a quote is not doubled.
			localfilepath = localfilepath.replaceAll("\\\\", "\\\\\\\\");
		}
		localfilepath = localfilepath.replace("'", "\\'"); // 单引号需转义
		netscape.javascript.JSObject.getWindow(this).eval("Applet_ShowLocalFilePath('" + localfilepath + "')");
	}
	
	
	private boolean isWorkSpaceFile(String path) {
		// A prefix test on the workspace path, so any file under the temp KASS folder counts, and
		// a null path never matches.
		return path != null && path.startsWith(m_LocalWorkSpace);
	}
	
	
	private static void doOpenLocalFile(String filepath) {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
				// Does nothing when the file is missing, as after a failed download.
				if (!KFileTools.isFile(filepath)) {
					return null;
				}
				KLocalTools.openLocalFile(filepath);
				return null;
			}
		});
	}
	
	
	/**
	 * 下载文件
	 */
	private void doDownloadFile(String KassPath, String LocalPath) {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
				try {
					// Creates the parent folder when missing and checks again, turning a failed
					// creation into an error that the outer catch logs.
					if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath))) {
						KFileTools.createDirs(KStringTools.getParentPath(LocalPath));
						if (!KFileTools.isDir(KStringTools.getParentPath(LocalPath)))
							throw new Exception("Can't create dir: " + KStringTools.getParentPath(LocalPath));
					}
					
					KALog.info("download file: " + KassPath + " --> " + m_LocalFilePath);
					
					boolean success = false;
					Exception error = null;
					InputStream in = null;
			        OutputStream out = null;
					try {		        
				        in = (InputStream)KABus.invoke("SystemFileModel", "readFile", new Object[] { KassPath });
				        out = KFileTools.getFileOutputStream(LocalPath);
				        int readlen = -1;
				        byte[] buf = new byte[1024];
				        // Copies in 1 KB chunks until read returns -1; writing only readlen bytes
				        // keeps a short last chunk from writing stale buffer bytes.
				        while ((readlen=in.read(buf)) != -1) {
				        	out.write(buf, 0, readlen);
				        }
				        success = true;
					}
			        catch (Exception e) {
			        	error = e;
			        }
					finally {
						if (in != null) in.close();
				        if (out != null) out.close();
					}
					// The captured error is rethrown only after both streams are closed, and the
					// outer catch logs it, so the download never throws to its caller.
					if (!success && error!=null) {
						throw error;
					}
				}
				catch (Exception e) {KALog.error(e);}
				return null;
			}
		});
	}
	
	
	/**
	 * 上传文件
	 */
	private void doUploadFile(String LocalPath, String KassPath) throws Exception {
		// 参数化访问服务器、访问客户端本地目录、访问资源均需特殊申请权限
		Object result = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
			public Object run() {
				// A missing local file returns null, which the caller treats as success, so
				// nothing is uploaded and no error is raised.
				if (!KFileTools.isFile(LocalPath)) {
					return null;
				}
				
				KALog.info("upload file: " + LocalPath + " --> " + KassPath);
				
				Exception error = null;
				org.apache.http.client.methods.HttpPost httpPost = null;
				try {
					// send upload parameters
					KABus.doRequest(m_baseurl + "/kass/basic/file/applet_attachmentmodify/ajax_put_upload_parameters.jsp", 
									new String[][] { {"Tx_Path", KassPath} });
					// generate URL(post)
					String actionUrl = m_baseurl + "/kass/basic/file/applet_attachmentmodify/action_upload_file.jsp";
					// The target path was sent in the separate request above; this post carries
					// only the file, as the multipart part "binary".
					httpPost = new org.apache.http.client.methods.HttpPost(actionUrl);
					// actually, post file
					org.apache.http.entity.mime.MultipartEntity mpEntity = new org.apache.http.entity.mime.MultipartEntity();
					org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(new java.io.File(LocalPath));
					mpEntity.addPart("binary", fileBody);
					httpPost.setEntity(mpEntity);
					org.apache.http.HttpResponse response = KABus.getHttpClient().execute(httpPost);
					int status = response.getStatusLine().getStatusCode();
					if (status < 200 || status >= 300) throw new Exception("Upload failed, HTTP status: " + status);
					
				}
				catch (Exception e) {
					error = e;
				}
				finally {
					// abort() runs on success too, ending the request so its connection is not
					// left held.
					if (httpPost != null) httpPost.abort();
				}
				if (error != null) {
					KALog.error(error);
				}
				// PrivilegedAction.run cannot throw checked exceptions, so the error is returned
				// as the result and rethrown below.
				return error;
			}
		});
		// The rethrown error reaches javascriptUploadFile's catch, which logs it again and skips
		// deleting the local copy.
		if (result != null) throw (Exception) result;
	}
	
	/*************************************************************************************/
}
