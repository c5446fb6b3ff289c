/*
 * Downloads a server file into a local temp workspace, opens it in the desktop application, and
 * lets page JavaScript upload the edited copy back. init reads the page parameters, opens a bus
 * session and derives the local path from the temp directory plus the remote file name. start then
 * works on a background thread: it compares the local and server versions and, when they differ,
 * asks the user whether to overwrite, reopen, save elsewhere or browse. m_LocalFilePath is shared
 * state: start's save-elsewhere branch and javascriptSelectFile rewrite it, and the JavaScript
 * open and upload calls read it.
 */
package com.calrovik.applet.localmodifyupload;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Applet本地文件修改上传程序
 */
public class LocalModifyUploadApplet extends Applet {

	private String m_servername = "";	//服务器名称
	private String m_baseurl = "";		//处理程序路径
	private String m_sessionid = "";	//SESSION序列号
	private String m_userid = "";		//用户ID
	
	private String m_RemoteKassPath = "";			//远程文件KASS路径
	private String m_RemoteKassFileVersion = "";	//远程文件KASS路径版本号	
	
	private String m_LocalFilePath = "";	//本地文件路径
	/**
	 * Volatile because the background thread in start writes it while javascriptIsFinished reads
	 * it from the JavaScript caller's thread.
	 */
	private volatile boolean m_LoadFinished = false;	//文件加载状态
	
	private String m_LocalWorkSpace = "";	//本地工作空间路径
	/**
	 * Appended to java.io.tmpdir to form m_LocalWorkSpace; uploads delete the local copy only when
	 * its path starts with that workspace.
	 */
	private String m_LocalRelativeDir = "/KASS/LOCALMODIFYUPLOAD";	//本地工作空间相对路径
	
	//applet初始化
	@Override
	public void init() {
		//获取参数
		m_userid = this.getParameter("AppletUserId");
		m_servername = this.getParameter("AppletServerName");
		m_baseurl = this.getParameter("AppletBaseUrl");
		m_sessionid = this.getParameter("AppletSessionId");
		m_RemoteKassPath = this.getParameter("AppletKassPath");
		m_RemoteKassFileVersion = this.getParameter("AppletKassFileVersion");
		
		// A failed session open is only logged, and the path setup below still runs.
		try{
			//打开用户session
			KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		}catch(Exception e){
			KALog.error(e);
		}

		//获得工作目录
		m_LocalWorkSpace = KStringTools.parsePath(System.getProperty("java.io.tmpdir") + m_LocalRelativeDir);
		
		//获得本地文件路径
		m_LocalFilePath = KStringTools.parsePath(m_LocalWorkSpace + "/" + KStringTools.getName(m_RemoteKassPath));
	}
	
	//applet启动
	@Override
	public void start() {
		//在新线程中以特权方式处理本地文件
		new Thread(new Runnable(){
			// The version check, dialogs and download run here so that start returns at once; each
			// step needs doPrivileged for file and network access.
			public void run(){
				AccessController.doPrivileged(new PrivilegedAction(){
					public Object run(){
						
						//判断文件是否存在
						if(KFileTools.isFile(m_LocalFilePath)){
							KFileTools.getFileSize(m_LocalFilePath);							
							
							String LocalFileVersionMD5 = "";
							String RemoteFileVersionMD5 = "";
							String RemoteServerFileVersion = "";
							// Each lookup has its own try, so a failure leaves an empty string and
							// the flow continues to the prompt below.
							try{
								LocalFileVersionMD5 = KFileTools.getFileMD5(m_LocalFilePath);
							}catch(Exception e){
								KALog.error(e);
							}
							try{
								// The server is given the remote path, its file size and the local
								// MD5; its answer is compared with getVersion below.
								RemoteFileVersionMD5 = getMyDocumentVersionMD5(m_RemoteKassPath, LocalFileVersionMD5);
								RemoteServerFileVersion = (String) KABus.invoke("PersonalFileModel", "getVersion", new Object[]{m_RemoteKassPath});
							}catch(Exception e){
								KALog.error(e);
							}
							
							// The file opens without a prompt only when getVersion is non-empty
							// and matches the check case-insensitively, e.g. both "3"; an empty or
							// failed answer always leads to the dialog.
							if(RemoteServerFileVersion != null && RemoteServerFileVersion.length() > 0 
									&& RemoteServerFileVersion.equalsIgnoreCase(RemoteFileVersionMD5)){
								//处理打开本地文件
								doOpenLocalFile(m_LocalFilePath);
							}else
							{
								//本地文件与服务器版本不一致,提示用户选择操作类别:是否覆盖/另存/查看路径?
								String MessageText = KABus.getLang("v.localfileexist") + ":\r\n" + KLocalTools.parse2LocalPath(m_LocalFilePath) + "\r\n";
								
								// Shows the value returned by the version check as the local
								// version, or the unknown text when it is null or empty.
								if(RemoteFileVersionMD5 != null && RemoteFileVersionMD5.length() > 0){
									MessageText += KABus.getLang("v.local+v.file+v.version") + ":" + RemoteFileVersionMD5 + "\r\n";
								}else{
									MessageText += KABus.getLang("v.local+v.file+v.version") + ":" + KABus.getLang("v.unknown") + "\r\n";
								}
								
								MessageText += KABus.getLang("v.server+v.file+v.version") + ":" + m_RemoteKassFileVersion;
								
								// Button order fixes the indices: 0 overwrite, 1 open local, 2
								// download to another folder, 3 view folder; any other index does
								// nothing here but still shows the path and sets the finished
								// flag.
								int index = KDialogTools.getSelectButtonIndex(
									KDialogTools.SelectOperation(KABus.getLang("v.selectoperationtype"), MessageText, null, new String[]{KABus.getLang("v.overwritelocalfile"),KABus.getLang("v.openlocalfile"),KABus.getLang("v.downloadtootherdir"),KABus.getLang("v.viewlocaldir")}, false));
								
								if(index == 0){
									//覆盖
									
									//删除文件
									KALog.info("delete file: " + m_LocalFilePath);
									// A failed delete is only logged; the download and open still
									// run.
									try{
										KFileTools.deleteFile(m_LocalFilePath);
									}catch(Exception e){
										KALog.error(e);
									}
									
									//update file 
									doDownloadFile(m_RemoteKassPath, m_LocalFilePath);

									//打开文件
									doOpenLocalFile(m_LocalFilePath);
								}
								else if(index == 1){
									//打开已存在的本地文件
									doOpenLocalFile(m_LocalFilePath);
								}else if(index == 2){
									//另存本地文件路径
									KDialogTools.SetLanguage("SelectFolder", KABus.getLang("v.select+v.fold"));
									// Choosing a folder moves m_LocalFilePath outside the
									// workspace, so a later upload will not delete that copy.
									String _localdir = KDialogTools.SelectLocalFolder(null);
									if(_localdir != null && _localdir.length() > 0){
										//获得本地文件路径
										m_LocalFilePath = KStringTools.parsePath(_localdir + "/" + KStringTools.getName(m_RemoteKassPath));
										
										//download
										doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
										
										//打开
										doOpenLocalFile(m_LocalFilePath);
									}else
									{
										// A cancelled folder choice clears the path, so the path
										// display and later JavaScript calls work on an empty
										// path.
										m_LocalFilePath = "";
									};
								}else if(index == 3){
									//浏览文件路径
									KLocalTools.openExplorer(KLocalTools.parse2LocalPath(KStringTools.getParentPath(m_LocalFilePath)));	
								}
							}
						}
						else
						{
							//下载文件
							doDownloadFile(m_RemoteKassPath, m_LocalFilePath);
							//下载完成,打开文件
							doOpenLocalFile(m_LocalFilePath);
						}
						
						//显示本地目录到页面
						doShowLocalFilePath(m_LocalFilePath);
						
						//设置Javascript调用端, 程序处理已经完成
						m_LoadFinished = true;
						
						// Reached on every branch, after the path is shown and the flag is set.
						return null;
					}
				});
			}
		}).start();
	}
	
	//applet停止
	@Override
	public void stop() {
		
	}
	
	//applet销毁
	@Override
	public void destroy() {
		
	}
	
	//是否准备好,可以进行javascript调用，按钮状态的转变
	public boolean javascriptIsFinished(){
		// Stays false until start's background thread has finished every branch.
		return m_LoadFinished;
	}
	
	//javascript调用，用其他程序打开文件
	public void javascriptOpenFile(){
		doOpenLocalFile(m_LocalFilePath);
	}
	
	//javascript调用，选择新的文件并显示出来
	public void javascriptSelectFile(){
		// A chosen file replaces m_LocalFilePath, so a later upload sends that file to
		// m_RemoteKassPath; a cancelled choice leaves the path unchanged.
		AccessController.doPrivileged(new PrivilegedAction(){
			public Object run(){
				KDialogTools.SetLanguage("SelectFile", KABus.getLang("v.select+v.file"));
				String _localfile = KDialogTools.SelectLocalFile(null);
				if(_localfile != null && _localfile.length() > 0){
					m_LocalFilePath = KStringTools.parsePath(_localfile);
					
					//显示本地目录到页面
					doShowLocalFilePath(m_LocalFilePath);
				}
				
				return null;
			}
		});
	}
	
	//显示本地文件路径
	public void doShowLocalFilePath(String LocalFilePath){
		// Backslashes are doubled first and quotes escaped after, so the path survives as a
		// single-quoted JavaScript literal, e.g. C:\a\b's becomes C:\\a\\b\'s.
		String str = KLocalTools.parse2LocalPath(LocalFilePath);
		if(KLocalTools.isWindowsOS()){
			// replaceAll takes regex patterns, so this pattern matches one backslash and the
			// replacement writes two.
			str = str.replaceAll("\\\\", "\\\\\\\\");
		}else{
			str = str.replace("\\", "\\\\");
		}
		//转义单引号,避免破坏javascript字符串
		str = str.replace("'", "\\'");
		JSObject jsobj = JSObject.getWindow(this);
		// The page must define Applet_ShowLocalFilePath to receive the path.
		jsobj.eval("Applet_ShowLocalFilePath('" + str + "')");
	}
	
	//获得BS端文件版本MD5
	private String getMyDocumengFileMD5(String KassPath, String FileVersion){
		// Returns the server MD5 for one version, or an empty string after logging if the call
		// fails.
		String MD5 = "";
		try{
			MD5 = (String) KABus.invoke("PersonalFileModel", "getVersionMD5", new Object[]{KassPath, FileVersion});
		}catch(Exception e){
			KALog.error(e, KassPath);
		}
		return MD5;
	}
	
	//获得BS端文件具体版本MD5
	private String getMyDocumentVersionMD5(String KFSPath, String LocalFileMD5){
		String RemoteFileMD5 = "";
		try{
			// A null size makes the Long unboxing throw, which is caught, so the method returns an
			// empty string.
			long FileSize = ((Long)KABus.invoke("PersonalFileModel", "getFileSize", new Object[]{KFSPath})).longValue();
			RemoteFileMD5 = (String) KABus.invoke("ClientFunctionsModel", "KCF_CheckMyDocumentLocalVersion", new Object[]{KFSPath, FileSize, LocalFileMD5});
		}catch(Exception e){
			KALog.error(e, KFSPath, LocalFileMD5);
		}
		return RemoteFileMD5;
	}

	//javascript调用，上传文件
	public void javascriptUploadFile(final boolean keeplocalfile){
		// Runs on its own thread, so the JavaScript call returns before the upload ends and gets
		// no result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						try {
							//上传文件
							doUploadFile(m_LocalFilePath, m_RemoteKassPath);

							// Deletes only when the caller does not keep the file, the path lies
							// under the temp workspace and doUploadFile did not throw, so files
							// the user picked elsewhere are kept.
							if(!keeplocalfile && m_LocalFilePath.startsWith(m_LocalWorkSpace)){
								//删除本地文件
								KFileTools.deleteFile(m_LocalFilePath);
							}
						} catch (Exception e) {
							KALog.error(e);
						}

						return null;
					}
				});
			}
		}).start();
	}
	
	/**
	 * 打开已存在的本地文件,不存在则不处理
	 * */
	private static void doOpenLocalFile(final String filePath){
		//打开已存在的本地文件
		AccessController.doPrivileged(new PrivilegedAction(){
			// A missing file is ignored without any message.
			public Object run(){
				//判断文件是否存在
				if(!KFileTools.isFile(filePath)){
					return null;
				}
				KLocalTools.openLocalFile(filePath);
				return null;
			}
		});
		
		return ;
	}
	
	/**
	 * 下载保存远程文件到本地
	 * */
	private void doDownloadFile(final String KassPath, final String LocalPath){
		//下载文件
		AccessController.doPrivileged(new PrivilegedAction(){
			public Object run(){
				try{
					//判断本地文件夹是否存在
					if(!KFileTools.isDir(KStringTools.getParentPath(LocalPath))){
						KFileTools.createDirs(KStringTools.getParentPath(LocalPath));
						if(!KFileTools.isDir(KStringTools.getParentPath(LocalPath))){
							throw new Exception("Can't create dir: " + KStringTools.getParentPath(LocalPath));
						}
					}
					
					KALog.info("download file: " + KassPath + " --> " + m_LocalFilePath);
					// The error is held until the finally block has closed both streams, then
					// rethrown and logged below, so download failures never reach the caller.
					Exception err = null;
					HttpPost httppost = null;
					
					InputStream in = null;
					OutputStream out = null;
					
					try{
						//获得下载文件的URL
						String tokencode = (String) KABus.invoke("PersonalFileModel", "acquireDownloadToken", new Object[]{KassPath, ""}); 
						String fileurl = (String) KABus.invoke("KFSModel", "KFS_GetTokenTransferUrl", new Object[]{tokencode});
						// A relative URL gets the bus base URL in front, e.g. "/kfs/t" becomes
						// base URL plus "/kfs/t"; a null URL throws here and is caught.
						if(fileurl.length() > 0){
							//格式化connecturl成为全路径地址
							if(!fileurl.toLowerCase().startsWith("http")){
								fileurl = KABus.getBaseUrl() + fileurl;
							}
						}
						
						//下载文件
						in = KStreamTools.DoDownloadStream(fileurl, KABus.getHttpClient());
						out = KFileTools.getFileOutputStream(LocalPath);
						int len = 0;
						byte[] buf = new byte[1024];
						// Copies in 1 KB chunks until read returns -1.
						while((len = in.read(buf)) != -1){
							out.write(buf, 0, len);
						}
					}catch(Exception e){
						err = e;
					}finally{
						//释放连接,关闭链接
						if(httppost != null){
							httppost.abort();
						}
						if(in != null){
							in.close();
						}
						if(out != null){
							out.close();
						}
					}
				
					//抛出下载异常
					if(err != null)throw err;
				}catch(Exception e){
					KALog.error(e);
				}

				return null;
			}
		});
	}
	
	/**
	 * 上传本地文件到远程
	 * */
	private void doUploadFile(final String LocalPath, final String KassPath)throws Exception{
		// A PrivilegedAction cannot throw checked exceptions, so a failure is returned as the
		// result and rethrown after the block.
		Object result = AccessController.doPrivileged(new PrivilegedAction(){
			public Object run(){
				//判断文件是否存在
				if(!KFileTools.isFile(LocalPath)){
					return null;
				}
				
				//上传文件
				KALog.info("upload file: " + LocalPath + " --> " + KassPath);
				Exception err = null;
				HttpPost httppost = null;
				try{
					//将上传路径发送给BS端
					KABus.doRequest(m_baseurl + "/kass/units/mydocument/applet_localmodifyupload/ajax_put_upload_parameters.jsp",
							new String[][] {{"Tx_Path", KassPath} });
					
					String url = m_baseurl + "/kass/units/mydocument/applet_localmodifyupload/action_upload_file.jsp";

					//上传文件内容
					httppost = new HttpPost(url);  
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addPart("binary", new FileBody(new File(LocalPath)));
					httppost.setEntity(mpEntity);
					
					//发送post请求
					int status = KABus.getHttpClient().execute(httppost).getStatusLine().getStatusCode();
					// Statuses of 400 and above become an exception; lower statuses count as
					// success.
					if(status >= 400){
						throw new Exception("upload file failed, status: " + status);
					}
				}catch(Exception e){
					err = e;
				}finally{
					//释放连接
					if(httppost != null){
						// Abort runs after success too, releasing the connection in every case.
						httppost.abort();
					}
				}
				
				// Logged here and again by javascriptUploadFile's catch once rethrown.
				if(err != null){
					KALog.error(err);
				}
				
				return err;
			}
		});
		if(result instanceof Exception){
			throw (Exception) result;
		}
	}
}
