/*
 * Downloads two versions of one server document into the temp directory and has Word compare them
 * through the JACOB COM bridge. init, which runs before start, opens the KABus session, builds
 * both local paths, downloads each version synchronously and makes sure jacob.dll exists in the
 * system directory. start then runs compareWord on a background thread. The volatile isLoadOver
 * flag is the state shared with that thread; it is set true only when the comparison succeeds, and
 * page JavaScript polls it through javascriptIsFinished. destroy removes the whole WORDDIFF folder
 * under the temp directory.
 */
package com.calrovik.applet.worddiff;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class WordDiffApplet extends java.applet.Applet {

	private String m_servername = "";
	private String m_baseurl = "";
	private String m_sessionid = "";
	private String m_userid = "";

	/**
	 * It is written by the compare thread and read by JavaScript calls, and it stays false if the
	 * comparison throws.
	 */
	private volatile boolean isLoadOver = false;

	private String m_LocalWorkSpace = "";

	/**
	 * 版本一的本地路径
	 */
	private String m_pathOne = "";
	/**
	 * 版本二的本地路径
	 */
	private String m_pathTwo = "";
	
	/**
	 * Library names that LoadDependLibs copies from the classpath root into SystemRoot/system32
	 * when they are absent there.
	 */
	private String [] LoadLibs = new String[]{"jacob.dll"};
	/**
	 * 加载依赖库
	 */
	private void LoadDependLibs(){
		try{
		 AccessController.doPrivileged(new PrivilegedAction() {
			 @Override
			public Object run() {
				 String SysPath = KStringTools.parsePath(System.getenv("SystemRoot") + "/system32");
				 if(LoadLibs!=null){
						for(int i=0;i<LoadLibs.length;i++){
							String path = KStringTools.parsePath(SysPath+"/"+LoadLibs[i]);
							// Existing files are never overwritten. A missing resource leaves in
							// null, the read then throws, and the error is only logged.
							if(!(new File(path)).exists()){
								InputStream in = null;
								OutputStream out = null;
								try{
									in=getClass().getResourceAsStream("/"+LoadLibs[i]);
									out = new FileOutputStream(path);
									byte buffer[] = new byte[1024];
									int len = 0;
									while((len=in.read(buffer))!=-1){
										out.write(buffer,0,len);
									}
									out.close();
									in.close();
								}catch(Exception e){
									KALog.error(e);
								}finally{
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
							}
						}
					}
					return null;
			 }
		 });
		}catch(Exception e){
			KALog.error(e);
		}
	}

	public WordDiffApplet() {
		super();
	}

	public void init() {
		m_baseurl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");
		m_servername = getParameter("AppletServerName");
		m_userid = getParameter("AppletUserId");

		setLayout(null);
		setVisible(true);
		try {
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);

		} catch (Exception e) {
			KALog.error(e);
		}

		m_LocalWorkSpace = KStringTools.parsePath(System.getProperty("java.io.tmpdir"));

		String versionTwo = getParameter("versionTwo");
		String versionOne = getParameter("versionOne");
		String txPath = getParameter("Tx_Path");

		// Example: Tx_Path "report.DOCX" with versionOne "3" gives
		// <tmp>/KASS/WORDDIFF/<millis>/version_3.docx. The clock is read separately for each path,
		// so the two files can land in different timestamp folders; compareWord takes full paths
		// either way.
		m_pathOne = m_LocalWorkSpace + "/KASS/WORDDIFF/" + System.currentTimeMillis() + "/version_" + versionOne + "."
				+ KStringTools.getFileExt(txPath).toLowerCase();
		m_pathTwo = m_LocalWorkSpace + "/KASS/WORDDIFF/" + System.currentTimeMillis() + "/version_" + versionTwo + "."
				+ KStringTools.getFileExt(txPath).toLowerCase();

		// Versions are parsed to int for the download but kept as text in the file names. Both
		// downloads run on the init thread, so init blocks until each one finishes or fails.
		doDownloadFile(txPath, KStringTools.toInt(versionOne), m_pathOne);
		doDownloadFile(txPath, KStringTools.toInt(versionTwo), m_pathTwo);

		// The flag is reset before the compare thread started by start can set it.
		isLoadOver = false;
		LoadDependLibs();
	}

	public void start() {
		// The comparison runs on a new thread so start returns at once. A failure is shown in a
		// dialog and leaves isLoadOver false.
		new Thread(new Runnable() {
			public void run() {
				try {
					compareWord(m_pathOne, m_pathTwo);
					isLoadOver = true;
				} catch (Exception e) {
					e.printStackTrace();
					KALog.error(e);
					javax.swing.JOptionPane.showMessageDialog(WordDiffApplet.this, e.getMessage());
				}
			}
		}).start();
	}

	public void stop() {
	}

	public void destroy() {
		AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run() {
				try {
					// Removes every timestamp folder under WORDDIFF, including those left by
					// earlier runs.
					KFileTools.deleteDirAll(KStringTools.parsePath(m_LocalWorkSpace + "/KASS/WORDDIFF"));
				} catch (Exception e) {
					KALog.error(e);
				}
				return null;
			}
		});
	}

	public boolean javascriptIsFinished() {
		return isLoadOver;
	}

	/**
	 * Resolves the download in two KABus calls, first a token for the path and version and then a
	 * transfer URL for that token, and streams the result to localpath. Each failure, including a
	 * parent directory that cannot be made, is logged and swallowed. A missing file therefore
	 * shows up later as compareWord's file-not-found exception.
	 */
	private void doDownloadFile(final String Tx_Path, final int version, final String localpath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					// 啮合当前转正文档的本地对应目录路径存在
					try {
						if (!KFileTools.isDir(KStringTools.getParentPath(localpath))) {
							KFileTools.createDirs(KStringTools.getParentPath(localpath));
							if (KFileTools.isDir(KStringTools.getParentPath(localpath)) == false) {
								KALog.info("Download File, parent dir not exist : "
										+ KStringTools.getParentPath(localpath));
							}
						}
					} catch (Exception e) {
						KALog.error(e, Tx_Path, localpath);
					}

					InputStream in = null;
					OutputStream out = null;
					try {
						String Tx_DownloadToken = (String) KABus.invoke("PublicFileModel",
								"acquireDownloadToken", new Object[] { Tx_Path, String.valueOf(version) });
						String Tx_TransferURL = (String) KABus.invoke("KFSModel",
								"KFS_GetTokenTransferUrl", new Object[] { Tx_DownloadToken });

						// A transfer URL that does not start with http, compared
						// case-insensitively, is treated as relative, so /kfs/abc becomes the base
						// URL plus /kfs/abc. An empty URL is left as it is.
						if (Tx_TransferURL.length() > 0 && Tx_TransferURL.toLowerCase().startsWith("http") == false) {
							Tx_TransferURL = KABus.getBaseUrl() + Tx_TransferURL;
						}

						in = KStreamTools.DoDownloadStream(Tx_TransferURL,
								KABus.getHttpClient());
						out = new FileOutputStream(localpath);
						byte buffer[] = new byte[1024];
						int len = 0;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						in.close();
						out.close();
					} catch (Exception ex) {
						throw ex;
					} finally {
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

				} catch (Exception exx) {
					exx.printStackTrace();
					KALog.error(exx);
				}
				return null;
			}
		});
	}

	/**
	 * 在 Word 中比较两个 doc,docx 文档并显示修订
	 * 
	 * @param path1
	 *            版本一
	 * @param path2
	 *            版本二
	 * @throws Exception
	 */
	public static void compareWord(String path1, String path2) throws Exception {

		// Checks run in this order: a non-Windows OS throws, an empty path returns silently with
		// nothing compared, and a path that is not an existing file throws with that path in the
		// message.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
			throw new Exception("不支持在非windows下对此类文件执行转换操作");
		}

		if (path1 == null || path1.length() == 0) {
			return;
		}
		if (path2 == null || path2.length() == 0) {
			return;
		}

		path1 = KStringTools.parsePath(path1);
		path2 = KStringTools.parsePath(path2);

		if (KFileTools.isFile(path1) == false) {
			throw new Exception("文件不存在 : " + path1);
		}

		if (KFileTools.isFile(path2) == false) {
			throw new Exception("文件不存在 : " + path2);
		}

		Exception ex = null;
		Dispatch activeDoc1 = null;
		Dispatch activeDoc2 = null;
		ActiveXComponent componentObj = null;
		try {
			try {
				// A failure to create the Word COM object is logged and replaced by a message
				// asking the user to check that Office is installed.
				componentObj = ActiveXComponent.createNewInstance("Word.Application");
			} catch (Exception exx) {
				KLog.error(exx);
				throw new Exception("请检查服务器上是否安装OFFICE软件");
			}
			// Word is made visible and is not quit in this method, so the application stays open
			// after the comparison.
			componentObj.setProperty("DisplayAlerts", new Variant(true));
			Dispatch dicomapp = componentObj.getObject();
			Dispatch.put(dicomapp, "Visible", new Variant(true));
			Dispatch docts = componentObj.getProperty("Documents").toDispatch();

			activeDoc1 = openDocument(docts, path1);
			activeDoc2 = openDocument(docts, path2);

			try {
				Dispatch.invoke(
						dicomapp,
						"CompareDocuments",
						Dispatch.Method,
						new Object[] { new Variant(activeDoc1), new Variant(activeDoc2), new Variant(2),
								new Variant(1),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(true),
								new Variant(""),
								new Variant(true),
						}, new int[1]);
			} catch (Exception exx) {
				throw exx;
			} finally {
				// Both source documents are closed without saving whether or not the comparison
				// succeeded. Close errors are ignored, so the comparison's own exception is the
				// one passed on.
				try {
					Dispatch.invoke(activeDoc1, "Close", Dispatch.Method, new Object[] { new Variant(false) },
							new int[1]);
				} catch (Exception exxx) {
				}
				try {
					Dispatch.invoke(activeDoc2, "Close", Dispatch.Method, new Object[] { new Variant(false) },
							new int[1]);
				} catch (Exception exxx) {
				}
			}
		} catch (Exception exx) {
			// Any exception from the COM work is kept and rethrown once the try block has
			// finished.
			ex = exx;
		}
		if (ex != null) {
			throw ex;
		}
	}

	/**
	 * Opens the file in Word's Documents collection, using the path form returned by
	 * KLocalTools.parse2LocalPath, and returns the document handle. Exceptions pass straight to
	 * compareWord.
	 */
	private static Dispatch openDocument(Dispatch docts, String path) throws Exception {
		Dispatch activeDoc = null;
		Variant unknownVar = null;
		try {
			Variant documentNameVar = new Variant(KLocalTools.parse2LocalPath(path));
			unknownVar = Dispatch.invoke(docts, "Open", Dispatch.Method, new Variant[] { documentNameVar }, new int[1]);
		} catch (Exception exx) {
			throw exx;
		}
		activeDoc = unknownVar.toDispatch();
		return activeDoc;
	}
}
