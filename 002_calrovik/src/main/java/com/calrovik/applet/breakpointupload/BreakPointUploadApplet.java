/*
 * Embeds a file picker and a resumable uploader in a web page. init reads sizing, colour and
 * session parameters and opens the KABus session; start lays out a read-only text field and a
 * button, and the file chosen through that button is stored and passed to the page's setName
 * function. The page later calls doJavascriptBreakPointUploadFile. It stores the remote path,
 * local path and byte offset in fields, then uploads on a background thread: it first registers
 * those values with the server and then posts the file content.
 */
package com.calrovik.applet.breakpointupload;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

@SuppressWarnings("serial")
public class BreakPointUploadApplet extends Applet
{
	private String m_servername = "";
	private String m_baseurl = "";
 	private String m_sessionid = "";
 	private String m_userid = "";
 	private long startPosition = 0;
 	private String m_LocalFile = "";
 	private String m_RemotePath = "";
 
	/**
	 * These fields are static, so every instance of this applet in one JVM shares them, and each
	 * init overwrites them from page parameters.
	 */
	private static int i_Width = 400;
	private static int i_Hiehgt = 30;
	private static String colorString = "d4d0c8";
	private String ButtonName = "";
	private int  FileWidth = 0;
	private int ButtonWidth = 0;
	private boolean isShowUI  = true;

 	public BreakPointUploadApplet() 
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
		
		i_Width = KStringTools.toInt(getParameter("AppletWidth"));
		i_Hiehgt = KStringTools.toInt(getParameter("AppletHieght"));
		colorString = getParameter("AppletColor");
		ButtonName = getParameter("AppletButtonName");
		FileWidth = KStringTools.toInt(getParameter("AppletFileWidth"));
		ButtonWidth = KStringTools.toInt(getParameter("AppletButtonWidth"));
		// AppletShowUI must be supplied: getParameter returns null for a missing parameter, this
		// call would then throw, and openSession would not run.
		isShowUI = getParameter("AppletShowUI").equalsIgnoreCase("true");
		
 		try 
 		{
			KABus.openSession(
					m_userid,
					m_sessionid,
					m_servername,
					m_baseurl);
		} catch (Exception e) 
		{
			KALog.error(e,
				m_userid,
				m_sessionid,
				m_servername,
				m_baseurl);
		}
 		
 		
	}

	public void start() 
	{   
		this.setLayout(null);
		this.setSize(i_Width,i_Hiehgt);
		// colorString is read as hexadecimal RGB, so d4d0c8 gives red 212, green 208, blue 200; a
		// missing AppletColor makes parseInt throw.
		int color = Integer.parseInt(colorString, 16);
		this.setBackground(new Color(color));
		if(isShowUI)
		{
			final TextField inputLocalFile = new TextField();
			
			// With the null layout the controls are placed by hand: the 20 px high field spans x 0
			// to FileWidth and the button starts right after it, so FileWidth 300 and ButtonWidth
			// 100 fill x 0 to 400.
			inputLocalFile.setBounds(0, 0, FileWidth, 20);
			inputLocalFile.setEditable(false);
	 		add(inputLocalFile); 
	 		
			final Button button= new Button(ButtonName); 
			button.setBounds(FileWidth, 0, ButtonWidth, 20);
			
			add(button);    
	 		
			button.addActionListener(new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					KDialogTools.SetLanguage("SelectFile",KABus.getLang("v.select+v.file"));
					String LocalPath = KDialogTools.SelectLocalFile(null);
					// A cancelled or empty choice leaves m_LocalFile and the field unchanged and
					// does not notify the page.
					if(LocalPath!=null&&LocalPath.length()>0)
					{
						m_LocalFile=LocalPath;
						inputLocalFile.setText(m_LocalFile);
						setJavascriptFileName();
					}
				}
				
			}); 			
		}
	}
 
	public void stop() 
	{
	}

 
	public void destroy() 
	{

	}
 
	public void setJavascriptFileName()
	{
		JSObject win = JSObject.getWindow(this);

		// escape the name so it stays inside the JavaScript string literal
		String name = KStringTools.getName(m_LocalFile);
		if(name!=null)
			name = name.replace("\\","\\\\").replace("'","\\'");
		win.eval("setName('"+name+"')");
	}

	public String doJavascriptLocalFile() throws Exception
	{
		
		return m_LocalFile;
	}

	public void doJavascriptBreakPointUploadFile(
			final String RemotePath,
			final String LocalFile,
			final String BreakNum) throws Exception 
	{
		m_RemotePath=RemotePath;
		m_LocalFile=LocalFile;
		// BreakNum is the byte offset the upload resumes from; the caller gets control back at
		// once, and failures of the background upload are only logged.
		startPosition=KStringTools.toLong(BreakNum);
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// doPrivileged makes file and network access be checked against this applet's own
				// permissions rather than those of the calling page script.
				AccessController.doPrivileged(new PrivilegedAction() 
				{
					public Object run() 
					{
						try
						{
							uploadFile();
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

	// registers the upload parameters, then posts the file content from startPosition on
	private void uploadFile() throws Exception
	{
		Exception exception=null;
		HttpPost postmethod=null;
		// When the local path is not an existing file, the reported size stays 0, no binary part
		// is added, and after the post the path is passed to KFileTools.deleteFile.
		boolean isFile=new File(m_LocalFile).isFile();
		try
		{       
			long localfilesize=0;
			if(isFile)
				localfilesize=new File(m_LocalFile).length();
			String url=m_baseurl+"/kass/basic/file/applet_breakpointupload/common/ajax_put_upload_parameters.jsp";
			// The first request registers the transfer: for a 1000-byte file resumed at BreakNum
			// 400 it sends F_LocalFileSize 1000 and F_UploadSize 400 with both paths.
			String[][] models=new String[4][2];
			models[0][0]="Tx_RemotePath";models[0][1]=m_RemotePath;
			models[1][0]="Tx_LocalPath";models[1][1]=m_LocalFile;
			models[2][0]="F_LocalFileSize";models[2][1]=String.valueOf(localfilesize);
			models[3][0]="F_UploadSize";models[3][1]=String.valueOf(startPosition);
			KABus.doRequest(url, models);

			url=m_baseurl+"/kass/basic/file/applet_breakpointupload/operation_upload/action_upload.jsp";	
			postmethod = new HttpPost(url);
		 
			MultipartEntity  entity = new MultipartEntity();
			if(isFile)
			{
				RandomAccessFile randFile=new RandomAccessFile(m_LocalFile,"rw");
				RandomAccessFileInputStream raip=new RandomAccessFileInputStream(randFile,startPosition);
				entity.addPart("binary", new InputStreamBody(raip,""));
			}
			
			postmethod.setEntity(entity);
			
			HttpClient httpclient = KABus.getHttpClient();
			httpclient.execute(postmethod);			
			if(!isFile)
			{
				KFileTools.deleteFile(m_LocalFile);
			}			
		} catch (Exception e) 
		{
			// The exception is held so that abort in finally always runs first; it is then
			// rethrown to the upload thread, which logs it.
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
			throw exception;
		}
	}
	
}
