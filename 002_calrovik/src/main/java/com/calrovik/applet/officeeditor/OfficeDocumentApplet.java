/*
 * Downloads a document to a temporary file, shows it through KOleEditor in an SWT shell embedded
 * in an AWT Canvas, and uploads it back when page script asks. init reads the page parameters,
 * opens the bus session, downloads the file and copies native libraries into the system folder.
 * start builds the shell and runs the SWT event loop on its own thread, and stop and destroy
 * release the editor. The doJavascript methods run editor work on that SWT thread through
 * display.syncExec, inside privileged blocks.
 */
package com.calrovik.applet.officeeditor;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OfficeDocumentApplet extends Applet {

	/**
	 * Filled from applet parameters in init; m_baseurl is prefixed to both the download and upload
	 * paths.
	 */
	private String m_servername = "";
	private String m_baseurl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	/**
	 * Temp path named by the current time in milliseconds. Only vsd gets an extension, so vsd
	 * gives <tmpdir>/<millis>.vsd while doc stays <tmpdir>/<millis>.
	 */
	private String m_LocalFile = "";
	private String m_DownloadUrl = "";
	private String m_UploadUrl = "";
	private String m_FileType = "";

	private String AppletKassPublicPath = "";
	/**
	 * When true and a public path is set, start invokes a checkout after the shell opens.
	 */
	private boolean AppletAutoCheckout = false;
	private boolean forbidSaveAs = false;
	private boolean forbidClipboard = false;
	private boolean forbidPrint = false;

	/**
	 * Created on the thread started in start, which then runs the event loop; other threads reach
	 * the editor only through display.syncExec.
	 */
	private Display display = null;
	private Shell shell = null;
	private Canvas awtParent = null;
	private KOleEditor editor = null;

	// 需要释放到系统目录的DLL
	private String[] LoadLibs = new String[] { 
			"swt-win32-4229.dll"  // -->32
			};

	/**
	 * Runs privileged. Each listed library missing from SystemRoot/system32 is copied there in 1
	 * KB chunks from the bundled classpath resource of the same name. Existing files are left
	 * alone, and errors are logged per file so the later names are still tried.
	 */
	private void LoadDependLibs() {
		try {
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					String syspath = KStringTools.parsePath(System.getenv("SystemRoot") + "/system32"); //$NON-NLS-1$ //$NON-NLS-2$
					if (LoadLibs != null) {
						for (int i = 0; i < LoadLibs.length; i++) {
							String checkpath = KStringTools.parsePath(syspath + "/" + LoadLibs[i]);
							if (new File(checkpath).exists() == false) {
								InputStream in = null;
								OutputStream out = null;
								try {
									in = this.getClass().getResourceAsStream("/" + LoadLibs[i]);
									out = new FileOutputStream(checkpath);
									byte[] buf = new byte[1024];
									int len = 0;
									while ((len = in.read(buf)) != -1) {
										out.write(buf, 0, len);
									}
									out.close();
									in.close();
								} catch (Exception e) {
									KALog.error(e);
								} finally {
									try {
										if (in != null)
											in.close();
									} catch (Exception e) {
									}
									try {
										if (out != null)
											out.close();
									} catch (Exception e) {
									}
								}
							}
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			KALog.error(e);
		}
	}

	@Override
	public void init() {
		// Missing parameters come back as null; m_FileType is dereferenced below, so
		// AppletFileType must be supplied.
		m_baseurl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		m_servername = getParameter("AppletServerName");
		m_userid = getParameter("AppletUserId");
		m_DownloadUrl = getParameter("AppletDownloadUrl");
		m_UploadUrl = getParameter("AppletUploadUrl");
		m_FileType = getParameter("AppletFileType");
		forbidSaveAs = KStringTools.toBoolean(getParameter("AppletForbidSaveAs"));
		forbidPrint = KStringTools.toBoolean(getParameter("AppletForbidPrint"));
		forbidClipboard = KStringTools.toBoolean(getParameter("AppletForbidClipboard"));
		AppletKassPublicPath = getParameter("AppletKassPublicPath");
		AppletAutoCheckout = KStringTools.toBoolean(getParameter("AppletAutoCheckout"));

		setLayout(null);

		// 初始化KABus
		try {
			// A session failure is only logged; the download below still runs, using the bus's
			// HTTP client.
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		} catch (Exception e) {
			KALog.error(e);
		}

		setVisible(true);
		m_LocalFile = KStringTools.parsePath(System.getProperty("java.io.tmpdir") + "/" + System.currentTimeMillis());
		if (m_FileType.equalsIgnoreCase("vsd"))
			m_LocalFile = m_LocalFile + "." + m_FileType;
		doDownloadFile();

		// 发布dll库
		LoadDependLibs();
	}

	@Override
	public void start() {
		// If the download in init left no file, the download is tried once more before the editor
		// is built.
		if (!(Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return new File(m_LocalFile).isFile();
			}
		}))
			doDownloadFile();
		// All SWT objects are created on this new thread, which stays alive pumping events and so
		// owns display.
		new Thread(new Runnable() {
			public void run() {
				try {

					// 创建用于显示内容的AWT组件
					awtParent = new Canvas();
					awtParent.setSize(getWidth(), getHeight());

					setLayout(new GridLayout(1, 1));
					add(awtParent);

					// 创建SWT窗口，并嵌入AWT组件内
					display = new Display();
					shell = SWT_AWT.new_Shell(display, awtParent);
					shell.setLayout(new FillLayout());

					editor = new KOleEditor();
					editor.createOleDocument(shell, m_FileType, m_LocalFile);

					// Restrictions are applied after creation because they hook the editor's
					// control site and Application object.
					if (forbidPrint)
						editor.forbidPrint();
					if (forbidSaveAs)
						editor.forbidSaveAs();
					if (forbidClipboard)
						editor.forbidClipboard();

					shell.setSize(getWidth(), getHeight());
					shell.open();

					// Set before the checkout, so script may see loading as finished while the
					// checkout call is still running.
					isLoadOver = true;// 加载成功标记

					// 检出文档
					if (AppletKassPublicPath != null && AppletKassPublicPath.length() > 0 && AppletAutoCheckout) {
						try {
							KABus.invoke("LockModel", "checkout", new Object[] { AppletKassPublicPath });
						} catch (Exception e) {
							KALog.error(e);
						}
					}

					// Dispatches pending events and sleeps when there are none; it exits once stop
					// disposes or nulls the shell.
					while (shell != null) {
						if (shell.isDisposed())
							break;
						if (!display.readAndDispatch())
							display.sleep();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void stop() {
		// Does nothing if the display was never created or is already disposed. Otherwise the
		// teardown runs on the SWT thread through syncExec, which ends the loop in start, and then
		// the canvas is removed and the temp file deleted.
		if (display != null && !display.isDisposed()) {
			display.syncExec(new Runnable() {
				public void run() {
					editor.destory();
					try {
						if (shell != null && !shell.isDisposed())
							shell.dispose();
						if (display != null && !display.isDisposed())
							display.dispose();
					} catch (Exception e) {
					}
					shell = null;
					display = null;
				}
			});
			remove(awtParent);
			awtParent = null;

			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					try {
						if (KFileTools.isFile(m_LocalFile))
							KFileTools.deleteFile(m_LocalFile);
					} catch (Exception e) {
					}
					return null;
				}
			});
		}
	}

	@Override
	public void destroy() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					// stop may already have torn the editor down; destory guards each disposal,
					// and errors here are logged.
					editor.destory();
				} catch (Exception e) {
					KALog.error(e);
				}
				return null;
			}
		});
	}

	/**
	 * 打印
	 */
	public void doJavascriptPrintFile() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					// 打印
					if (!display.isDisposed()) {
						Runnable runnable = new Runnable() {
							public void run() {
								try {
									editor.print();
								} catch (Exception e) {
									KALog.error(e);
								}
							}
						};
						display.syncExec(runnable);
					}
				} catch (Exception e) {
					KALog.error(e);
				}
				return null;
			}
		});
	}

	// 是否加载成功
	volatile boolean isLoadOver = false;

	/**
	 * Polled by page script; becomes true only after the shell has opened.
	 */
	public boolean doJavascriptLoadOver() {
		return isLoadOver;
	}

	/**
	 * 保存文件到远程
	 * 
	 * @return
	 * @throws Exception
	 */
	boolean IsSaveOver = false;
	boolean IsSaveFailed = false;

	/**
	 * syncExec blocks until the save runnable finishes, so the polling loop below only waits while
	 * IsSaveOver is still false. The file is uploaded only when the save finished without an
	 * exception. Returns false when the save threw or the upload threw; upload errors are logged.
	 */
	public boolean doJavascriptSaveToRemote() throws Exception {
		return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				boolean isok = false;
				try {
					IsSaveFailed = false;
					if (!display.isDisposed()) {
						Runnable runnable = new Runnable() {
							public void run() {
								try {
									editor.save();
								} catch (Exception e) {
									KALog.error(e);
									IsSaveFailed = true;
								}
								IsSaveOver = true;
							}
						};
						display.syncExec(runnable);
					}

					// 等待保存完成后再上传
					long timecount = System.currentTimeMillis();
					// 600000 ms is 600 seconds; with a 1000 ms sleep that is about 600 checks.
					long timeout = 600000;// 十分钟
					while (IsSaveOver == false && ((System.currentTimeMillis() - timecount) < timeout)) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
					if (IsSaveOver && !IsSaveFailed) {
						isok = doUploadFile();
					}
				} catch (Exception e) {
					KALog.error(e);
				}
				return isok;
			}
		});
	}

	/**
	 * 从远程下载文件
	 */
	private void doDownloadFile() {
		// Posts to m_baseurl + m_DownloadUrl and streams the body into m_LocalFile, creating its
		// parent folder first. If the folder still can't be created, the download ends quietly
		// with an info log.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					InputStream input = null;
					Exception downloaderr = null;
					OutputStream out = null;
					HttpPost httpPost = null;
					try {
						// 父目录不存在要创建，否则创建任务无法创建
						try {
							if (!KFileTools.isDir(KStringTools.getParentPath(m_LocalFile))) {
								KFileTools.createDirs(KStringTools.getParentPath(m_LocalFile));
								if (!KFileTools.isDir(KStringTools.getParentPath(m_LocalFile))) {
									KALog.info("location is error!");
									return null;
								}
							}
						} catch (Exception e) {
							KALog.error(e);
						}

						httpPost = new HttpPost(m_baseurl + m_DownloadUrl);
						HttpClient httpClient = KABus.getHttpClient();
						HttpResponse resp = httpClient.execute(httpPost);
						int status = resp.getStatusLine().getStatusCode();
						// Any status outside 200-299, such as 404 or 302, is a failure, and the
						// local file is never opened.
						if (status < 200 || status >= 300)
							throw new Exception("download failed, status " + status);
						HttpEntity entity = resp.getEntity();
						input = entity.getContent();
						out = new FileOutputStream(new File(m_LocalFile));
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = input.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					} catch (Exception e) {
						downloaderr = e;
					} finally {
						// abort releases the connection even after a full read. The streams close
						// next, and the stored exception is rethrown only after this cleanup so
						// that it reaches the outer log.
						if (httpPost != null)
							httpPost.abort();
						if (input != null)
							input.close();
						if (out != null)
							out.close();
					}
					// 抛出异常
					if (downloaderr != null)
						throw downloaderr;
				} catch (Exception e) {
					e.printStackTrace();
					KALog.error(e);
				}
				return null;
			}
		});
	}

	/**
	 * 上传文件
	 */
	private boolean doUploadFile() throws Exception {
		// Sends the editor's current file, which may be a renamed copy, as the multipart part
		// "binary". A non-2xx status or any request error is rethrown after the connection is
		// aborted.
		HttpPost httpPost = null;
		Exception uploaderr = null;
		try {
			httpPost = new HttpPost(m_baseurl + m_UploadUrl);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("binary", new FileBody(new File(editor.getPath())));
			httpPost.setEntity(entity);
			HttpClient httpClient = KABus.getHttpClient();
			HttpResponse resp = httpClient.execute(httpPost);
			int status = resp.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300)
				throw new Exception("upload failed, status " + status);

		} catch (Exception e) {
			uploaderr = e;
		} finally {
			if (httpPost != null)
				httpPost.abort();
		}
		// 抛出异常
		if (uploaderr != null)
			throw uploaderr;
		return true;
	}
}
