/*
 * Checks out a server file into a local temporary workspace, opens it with the local application
 * and later uploads it back. init opens the KABus session and derives the workspace and local
 * path. start runs a background thread. In checkout mode the thread takes the lock and reconciles
 * any existing local copy with the server version by download, open or a user dialog; in
 * select-only mode it just keeps an existing file. Either way the thread then reports the final
 * path to the page and sets m_LoadFinished, which the page reads through javascriptIsFinished
 * before using the other javascript methods.
 */
package com.calrovik.applet.checkoutmodify;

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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

@SuppressWarnings("serial")
public class CheckoutModifyApplet extends Applet
{
	private String m_servername = "";
	private String m_baseurl = "";
 	private String m_sessionid = "";
 	private String m_userid = "";
 	
 	private boolean m_IsCheckoutModifyOperation = true;		// checout modify operation or select file only
 	private String m_RemoteKassPath = "";
 	private String m_RemoteKassFileVersion = "";
 	private String m_LocalFilePath = "";
 	/**
 	 * Written by the start thread and read by page calls on another thread; volatile makes the
 	 * final true visible there.
 	 */
 	private volatile boolean m_LoadFinished = false;
 	
 	private String m_LocalWorkSpace = "";
 	private String m_LocalRelativeDir = "/KASS/CHECKOUTMODIFY";

 	public CheckoutModifyApplet() 
	{
		super();
	}
	
   /*
	* Create and initialize.
	*/
	public void init() 
	{
		m_userid=getParameter("AppletUserId") ;
		m_servername=getParameter("AppletServerName") ;
		m_baseurl=getParameter("AppletBaseUrl") ;
		m_sessionid=getParameter("AppletSessionId") ;
		m_RemoteKassPath=getParameter("AppletKassPath") ;
		m_RemoteKassFileVersion=getParameter("AppletKassFileVersion") ;
		String Tx_IsCheckoutModify=getParameter("AppletIsCheckoutModify") ;
		
		try 
		{
			KABus.openSession(
					m_userid,
					m_sessionid,
					m_servername,
					m_baseurl);
		} catch (Exception e) 
		{
			KALog.error(e);
		}
		
		// The workspace is the JVM temp directory plus m_LocalRelativeDir, and the local file
		// takes the name KStringTools.getName derives from m_RemoteKassPath inside it.
		m_LocalWorkSpace = KStringTools.parsePath(System.getProperty("java.io.tmpdir")+m_LocalRelativeDir);
		m_LocalFilePath = KStringTools.parsePath(m_LocalWorkSpace + "/" +KStringTools.getName(m_RemoteKassPath));	
		
		// AppletIsCheckoutModify must be present, since a null parameter makes this call throw.
		m_IsCheckoutModifyOperation = Tx_IsCheckoutModify.equalsIgnoreCase("true");
	}

	public void start() 
	{   					
		new Thread(new Runnable() 
		{
			public void run() 
			{
				if(m_IsCheckoutModifyOperation)
				{
					try 
					{
						// The file is checked out only when not already checked out; a failure
						// here is logged and the local copy is still prepared and opened.
						boolean isCheckedout = (Boolean)KABus.invoke("LockModel","isCheckedout",new Object[]{m_RemoteKassPath});
						
						if(!isCheckedout)
						{					
							KABus.invoke("LockModel","checkout",new Object[]{m_RemoteKassPath});
												
						}
					} catch (Exception e) 
					{
						KALog.error(e);
					}	
			
					AccessController.doPrivileged(new PrivilegedAction() 
					{
						public Object run() 
						{			
							// Without a local copy the file is simply downloaded and opened; with
							// one, its size and MD5 go to KCF_CheckLocalVersion to learn which
							// server version it matches.
							if(KFileTools.isFile(m_LocalFilePath))
							{
								long fileSize = KFileTools.getFileSize(m_LocalFilePath);
								String md5 = "";
								try {
									md5 = KFileTools.getFileMD5(m_LocalFilePath);
								} catch (Exception e1) {
									KALog.error(e1);
								}			
								
								String localVersion = "";
								try 
								{
									// A failed call leaves localVersion empty, which sends control
									// to the dialog branch below.
									localVersion = (String)KABus.invoke("ClientFunctionsModel","KCF_CheckLocalVersion",
											new Object[]{m_RemoteKassPath,fileSize,md5});
								} catch (Exception e) 
								{	
								}
								
								if(localVersion!=null && localVersion.length()>0)
								{
									// A known but different version is deleted and replaced by a
									// fresh download; a matching version is opened as it is.
									if(!localVersion.equalsIgnoreCase(m_RemoteKassFileVersion))
									{
										try 
										{
											KFileTools.deleteFile(m_LocalFilePath);
										} catch (Exception e) 
										{
											e.printStackTrace();
										}
										doDownloadFile(m_RemoteKassPath,m_LocalFilePath);
									}
									doOpenLocalFile(m_LocalFilePath);
								}
								else
								{
									// The message lists the local path, the local version and the
									// server version so the user can decide what to do with the
									// copy.
									String content = KABus.getLang("v.localfileexist")+":\r\n"+KLocalTools.parse2LocalPath(m_LocalFilePath)+"\r\n";
									if(localVersion!=null && localVersion.length()>0)
									{
										content = content + KABus.getLang("v.local+v.file+v.version")+":"+localVersion+"\r\n";
									}
									else
									{
										content = content + KABus.getLang("v.local+v.file+v.version")+":"+KABus.getLang("v.unknown")+"\r\n";
									}
									content = content + KABus.getLang("v.server+v.file+v.version")+":"+m_RemoteKassFileVersion;
									int selectedIndex = KDialogTools.getSelectButtonIndex(KDialogTools.SelectOperation(
											KABus.getLang("v.selectoperationtype"),
											content, 
											null,
											new String[]{KABus.getLang("v.overwritelocalfile"),
											 KABus.getLang("v.openlocalfile"),
											 KABus.getLang("v.downloadtootherdir"),
											 KABus.getLang("v.viewlocaldir")}, false));
									// Button order fixes the indexes: 0 overwrite and reopen, 1
									// open the existing copy, 2 download to another folder, 3 show
									// the folder; any other index leaves the file alone.
									if(selectedIndex==0)
									{
										KALog.info("delete file: " + m_LocalFilePath);
										try 
										{
											KFileTools.deleteFile(m_LocalFilePath);
										} catch (Exception e) 
										{
											KALog.error(e);
										}
										doDownloadFile(m_RemoteKassPath,m_LocalFilePath);
										doOpenLocalFile(m_LocalFilePath);
									}
									else if(selectedIndex==1)
									{
										doOpenLocalFile(m_LocalFilePath);
									}
									
									else if(selectedIndex==2)
									{
										KDialogTools.SetLanguage("SelectFolder",KABus.getLang("v.select+v.fold"));
	 									String LocalPath = KDialogTools.SelectLocalFolder(null);
										if(LocalPath!=null && LocalPath.length()>0)
										{
											// The path now lies outside the workspace, so a later
											// javascriptUploadFile keeps this file after uploading
											// it.
											m_LocalFilePath = KStringTools.parsePath(LocalPath+"/"+KStringTools.getName(m_RemoteKassPath));
											doDownloadFile(m_RemoteKassPath,m_LocalFilePath);
											doOpenLocalFile(m_LocalFilePath);
										}
										else
										{
											// Cancelling the folder choice clears the path, so the
											// page is shown an empty local path.
											m_LocalFilePath="";
										}
									}
									else if(selectedIndex==3)
									{
										KLocalTools.openExplorer(KLocalTools.parse2LocalPath(KStringTools.getParentPath(m_LocalFilePath)));
									}
	
								}
							}
							else
							{
								doDownloadFile(m_RemoteKassPath,m_LocalFilePath);
								doOpenLocalFile(m_LocalFilePath);
							}
							
							return null;
						}
					});
				}
				else
				{
					AccessController.doPrivileged(new PrivilegedAction() 
					{
						public Object run() 
						{
							// Select-only mode keeps the derived path only when a file already
							// exists there.
							if(!KFileTools.isFile(m_LocalFilePath))
							{
								m_LocalFilePath="";
							}
							return null;
						}
					});
				}
				// This runs in both modes, and the flag is set only afterwards, so
				// javascriptIsFinished never reports true before the page received the path.
				doShowLocalFilePath(m_LocalFilePath);
				m_LoadFinished=true;
			}
		}).start();
	}
 
	public void stop() 
	{
	}

 
	public void destroy() 
	{

	}
	
	public boolean javascriptIsFinished()
	{
		return m_LoadFinished;
	}
	/**
	 * Runs on the calling page thread and blocks it until the dialog closes; a cancelled choice
	 * keeps the current path.
	 */
	public void javascriptSelectFile()
	{
		AccessController.doPrivileged(new PrivilegedAction() 
		{
			public Object run() 
			{
				KDialogTools.SetLanguage("SelectFile",KABus.getLang("v.select+v.file"));
				String LocalPath = KDialogTools.SelectLocalFile(null);
				if(LocalPath!=null&&LocalPath.length()>0)
				{
					m_LocalFilePath=LocalPath;
					doShowLocalFilePath(m_LocalFilePath);
				}
				
				return null;
			}
		});
	}
	public void javascriptUploadFile()
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				AccessController.doPrivileged(new PrivilegedAction() 
				{
					public Object run() 
					{
						try
						{
							doUploadFile(m_LocalFilePath,m_RemoteKassPath);
							try 
							{
								// Only files inside the workspace are removed after upload; a file
								// chosen by the user or saved to another folder stays, and a
								// failed upload skips the delete.
								if(m_LocalFilePath.startsWith(m_LocalWorkSpace)) KFileTools.deleteFile(m_LocalFilePath);
							} catch (Exception e) 
							{
								KALog.error(e);
							}
						} catch (Exception e) 
						{
							KALog.error(e);
						}
						return null;
					}
				});
			}
		}).start();
			
	}
	
	public void javascriptOpenFile()
	{
		// Does nothing when the path is not an existing file, since doOpenLocalFile checks that
		// first.
		doOpenLocalFile(m_LocalFilePath);
	}
 
	public void doShowLocalFilePath(String LocalPath)
	{
		String parsePath = KLocalTools.parse2LocalPath(LocalPath);
		// In replaceAll the pattern matches one backslash and the replacement writes two, so on
		// Windows C:\a becomes C:\\a and the JavaScript literal yields C:\a again; other systems
		// pass backslashes through.
		if(KLocalTools.isWindowsOS())
			parsePath = parsePath.replaceAll("\\\\","\\\\\\\\");
		// keep quotes in the path from ending the JavaScript string literal
		if(parsePath!=null)
			parsePath = parsePath.replace("'","\\'");
		JSObject win = JSObject.getWindow(this);
		win.eval("Applet_ShowLocalFilePath('" + parsePath + "')");
	}

	private static void doOpenLocalFile(final String filePath) 
	{
		AccessController.doPrivileged(new PrivilegedAction() 
		{
			public Object run() 
			{
				if(!KFileTools.isFile(filePath))
				{
					return null;
				}	
				KLocalTools.openLocalFile(filePath);
				return null;
			}
		});
	}
	private void doDownloadFile(final String KassPath,final String LocalPath )
	{
		AccessController.doPrivileged(new PrivilegedAction() 
		{
			public Object run() 
			{
				try
				{
					// A missing parent directory is created and checked again, so a failed
					// creation ends the download with an exception before any network request.
					if(!KFileTools.isDir(KStringTools.getParentPath(LocalPath)))
					{
						KFileTools.createDirs(KStringTools.getParentPath(LocalPath));
						if(!KFileTools.isDir(KStringTools.getParentPath(LocalPath)))
						{
							throw new Exception("Can't create dir: " +KStringTools.getParentPath(LocalPath));
						}
					}
					System.out.println("download file: " + KassPath + " --> " + m_LocalFilePath);
		
					Exception exception=null;
					HttpPost postmethod=null;
					InputStream in = null;
					OutputStream out = null;
					try
					{
						// a download token is exchanged for the transfer url of the file
						String token = (String)KABus.invoke("PublicFileModel","acquireDownloadToken",new Object[]{KassPath,""});
													
						// The download token is exchanged for a transfer url; one not starting
						// with http, compared in lower case, is treated as relative and prefixed
						// with the base url, while an empty one is left as is.
						String url = (String)KABus.invoke("KFSModel","KFS_GetTokenTransferUrl",new Object[]{token});
						if(url.length()>0 && !url.toLowerCase().startsWith("http"))
							url = KABus.getBaseUrl() + url;
						
						in = KStreamTools.DoDownloadStream(url, KABus.getHttpClient());
		
						out = KFileTools.getFileOutputStream(LocalPath);
	
					    byte[] buffer = new byte[1024]; 
					    int len = 0; 
					    // Copies in 1024-byte chunks until read returns -1 at end of stream.
					    while ((len = in.read(buffer)) != -1) 
					    { 
					        out.write(buffer, 0, len); 
					    }	
					} catch (Exception e) 
					{
						// The error is kept until both streams are closed, then rethrown to the
						// outer catch, which only logs it, so callers in start still go on to open
						// whatever file exists.
						exception=e;
					}finally
					{
						if(postmethod!=null)
						{
							postmethod.abort();
						}
						if(in!=null)
							in.close();
						if(out!=null)
							out.close();
					}
					if(exception!=null)
					{
						throw exception;
					}
				}catch(Exception e)
				{
					KALog.error(e);
				}
				return null;
			}
		});		

	}
	private void doUploadFile(final String LocalPath,final String KassPath) throws Exception
	{
		// PrivilegedAction.run cannot throw checked exceptions, so a failure comes back as the
		// returned object and is rethrown here; null means success or no local file.
		Object result = AccessController.doPrivileged(new PrivilegedAction() 
		{
			public Object run() 
			{
				// A missing local file makes the upload a silent no-op.
				if(!KFileTools.isFile(LocalPath))
				{
					return null;
				}
				
				System.out.println("upload file: " + LocalPath + " --> " + KassPath);
				
				Exception exception=null;
				HttpPost postmethod=null;
				try
				{     

					// The target path is registered with a first request before the file is posted
					// as the binary part of a multipart body.
					String url=m_baseurl+"/kass/basic/file/applet_checkoutmodify/ajax_put_upload_parameters.jsp";
					String[][] models=new String[1][2];
					models[0][0]="Tx_Path";models[0][1]=KassPath;
					KABus.doRequest(url, models);
					
					url=m_baseurl+"/kass/basic/file/applet_checkoutmodify/action_upload_file.jsp";	
					postmethod = new HttpPost(url);

					MultipartEntity  entity = new MultipartEntity();
					entity.addPart("binary", new FileBody(new File(LocalPath)));
					
					postmethod.setEntity(entity);
					HttpClient httpclient = KABus.getHttpClient();
					int statusCode = httpclient.execute(postmethod).getStatusLine().getStatusCode();
					// Any HTTP status of 400 or more counts as a failed upload.
					if(statusCode>=400)
					{
						throw new Exception("upload file failed, status: " + statusCode);
					}
				} catch (Exception e) 
				{
					exception=e;
				}finally
				{
					if(postmethod!=null)
					{
						postmethod.abort();
					}
				}
				if(exception!=null)
				{
					return exception;
				}
				return null;
			}
		});
		if(result instanceof Exception)
		{
			throw (Exception)result;
		}
	}

}
