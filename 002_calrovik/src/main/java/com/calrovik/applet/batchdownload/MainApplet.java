/*
 * Downloads a list of server file-space paths, public or personal, into a local folder the user
 * picks, as a browser applet. init reads the applet parameters, opens a KABus session and builds a
 * form that lists each path with its icon and parent folder. The download button checks the local
 * folder with elevated permissions, stores it in m_LocalDir and runs doDownload on a new thread.
 * doDownload swaps the form for a progress view, counts the files and walks each path through
 * doHandleFold and doHandleFile. Shared flags carry the user's cancel and apply-to-all choices
 * from one file to the next. Every server call goes through a KassFunc_ wrapper that picks the
 * public or personal model.
 */
package com.calrovik.applet.batchdownload;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCProgressBar;
import com.calrovik.commons.kcomponents.KCSelectableLabel;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;

import java.applet.Applet;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;

import netscape.javascript.JSObject;

/**
 * 
 * 应用程序: 下载
 *
 */
public class MainApplet extends Applet {

	/**---------------------- 变量 ----------------------**/
	private String  m_servername  = "";
    private String  m_BaseUrl     = "";
    private String  m_sessionid   ="";
    private String  m_userid      ="";
    private boolean m_IsPublicFile = true;//  true为公有文件空间, false为私有文件空间
    private String[] m_KassPathList = null;//  要下载的卡斯路径
    private String   m_LocalDir = ""; //   本地点断存目录
    /**
     * Both buttons read this field; its trimmed value, passed through parsePath, becomes
     * m_LocalDir when a download starts.
     */
    private KCText text_localdir = new KCText();
    
    /**
     * The single top-level container: init fills it with the form, and doDownload clears it and
     * refills it with the progress view.
     */
    private KCDiv RootDiv = new KCDiv();


	/**-----------------------方法区----------------------**/
    public void init(){
    	
    	// Every value comes from the applet tag; the path list arrives as one string split on the
    	// "#@#" separator, so each element is one server path.
    	m_userid = this.getParameter("AppletUserId");
    	m_servername = this.getParameter("AppletServerName");
    	m_BaseUrl = this.getParameter("AppletBaseUrl");
    	m_sessionid = this.getParameter("AppletSessionId");
    	m_KassPathList = this.getParameter("AppletKassPathList").split("#@#");
    	// Any value other than "true" (case ignored), including a missing parameter, selects the
    	// personal file space.
    	m_IsPublicFile = "true".equalsIgnoreCase(this.getParameter("AppletIsPublicFile"))?true:false;
    	
    	// A failed session open is only logged, and init goes on building the UI regardless.
    	try{
    		KABus.openSession(m_userid, m_sessionid, m_servername, m_BaseUrl);
    	}catch(Exception e){
    		KALog.error(e, m_userid, m_sessionid, m_servername, m_BaseUrl);
    	}
    
        setLayout(new GridLayout(1,1));
        RootDiv.KC_SetLayout_Top();
    	RootDiv.KC_SetMargin(10, 10, 10, 10);
        add(RootDiv);
        
        
        //0.构建省略表格
        KCTable table = new KCTable(new String[]{"25%","75%"},5,5);
        RootDiv.KC_Add(table, "-1");
        
        // The first row, sized "200", holds the caption and the grid of selected server items; the
        // second row holds the local folder field.
        KCTr tr = table.KC_NewTr("200");
        KCDiv div3= new KCDiv();
        div3.KC_SetLayout_Top();
        div3.KC_Add(new KCLabel(KABus.getLang("v.server+v.location")+":"),"-1");
        tr.KC_NewTd().KC_Put(div3);
        
        // Each grid row is the entry's name, with an icon, plus its parent path on the server.
        KCDatagrid datagrid = new KCDatagrid(new String[][]{
        		{KABus.getLang("v.name"),"40%"},
        		{KABus.getLang("v.location"),"60%"}});
        if(m_KassPathList!=null){
        	for(int i=0;i<m_KassPathList.length;i++){
        		String path = m_KassPathList[i];
        		String name = KStringTools.getName(path);
        		String dir = KStringTools.getParentPath(path);
        		boolean isdir =false;
        		// If the server call fails, the entry is shown as a file, so the row still
        		// appears.
        		try{
        			isdir = this.KassFunc_IsDir(path);
        		}catch(Exception e){
        			isdir = false;
        		}
        		KCLabel label = new KCLabel(name);
        		ImageIcon icon = null;
        		if(isdir){
        			icon = new ImageIcon(this.getClass().getResource("image/icon/fold.gif"));
        		}else{
        			// The icon is looked up by extension on the local system; if that throws, the
        			// bundled generic file image is used instead.
        			try{
        				icon = KLocalTools.getLocalFileIcon(KStringTools.getFileExt(name));
        			}catch(Exception e){
        				icon = new ImageIcon(this.getClass().getResource("image/icon/file.gif"));
        			}
        		}
				label.KC_SetIcon(icon);
				datagrid.KC_AddRow(new Object[]{label,dir});
        	}
        }
        tr.KC_NewTd().KC_Put(datagrid);
        
        KCTr tr1 = table.KC_NewTr("-1");
        tr1.KC_NewTd().KC_Put(new KCLabel(KABus.getLang("v.local+v.location")+":"));
        KCDiv div6= new KCDiv();
        tr1.KC_NewTd().KC_Put(div6);
        div6.KC_SetLayout_Left();
        div6.KC_SetGap(5);
        div6.KC_Add(this.text_localdir, "-2");
        KCButton button = new KCButton(KABus.getLang("v.select"));
		button.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The folder dialog opens at the current text; a null or empty result, as from
				// cancelling, leaves the field unchanged.
				String dir= KDialogTools.SelectLocalFolder(MainApplet.this.text_localdir.KC_GetText());
				if(dir==null|| dir.length()==0)return;
				MainApplet.this.text_localdir.KC_SetText(KLocalTools.parse2LocalPath(dir));
			}
		});
        div6.KC_Add(button,"-1");
        
        KCButton button_download = new KCButton(KABus.getLang("v.batch+v.download"));
        button_download.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				final String localdir = KStringTools.parsePath(MainApplet.this.text_localdir.KC_GetText().trim());
				// An empty field is ignored silently, with no message.
				if(localdir.length()==0)return;
				
				// The folder check runs inside doPrivileged, so it uses the permissions granted to
				// the applet code rather than those of the calling event stack.
				final boolean isdir = (Boolean)AccessController.doPrivileged(new PrivilegedAction(){
					public Object run() {
						return KFileTools.isDir(localdir);
					}
				});
				if(!isdir){
					KDialogTools.Message(KABus.getLang("v.fold+v.notexist")+":"+localdir);
					return;
				}
				
				// m_LocalDir must be set before the thread starts, because doDownload builds every
				// target from it and isInsideLocalDir checks against it.
				MainApplet.this.m_LocalDir = localdir;
				// The download runs off the event thread, so the UI can still repaint progress and
				// answer the cancel button; the privileged block covers all local file access in
				// the run.
				Thread t = new Thread(new Runnable(){
					public void run() {
						AccessController.doPrivileged(new PrivilegedAction(){
							public Object run() {
								MainApplet.this.doDownload();
								return null;
							}
						});
					}
				});
				t.start();
			}
        });
        
        KCButton button_cancel = new KCButton(KABus.getLang("v.cancel"));
        button_cancel.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// Before any download has started, cancel only closes the page.
				MainApplet.this.doClosePage();
			}
        });
        
        
        KCDiv div10= new KCDiv();
        div10.KC_SetGap(5);
        div10.KC_SetLayout_Right();
        div10.KC_Add(button_download,"-1");
        div10.KC_Add(button_cancel,"-1");
        
        RootDiv.KC_Add(new KCDiv(), "5");
        RootDiv.KC_Add(div10, "-1");
    }
	
    public void start(){	
	}
    
    public void stop(){
    }
    
    public void destroy(){
    	// Destroying the applet raises the cancel flag, so a running download stops at its next
    	// check.
    	AccessController.doPrivileged(new PrivilegedAction(){
			public Object run() {
				MainApplet.this.m_Canceled = true;
				return null;
			}
    	});
    }
    
	public void doClosePage(){
		// Evaluates the JavaScript function Applet_ClosePage in the host page's window, so the
		// page must define it.
		JSObject.getWindow(this).eval("Applet_ClosePage()");
	}
	
	/**-----------下载函数---------------**/
	private KCSelectableLabel label_1 = new KCSelectableLabel("");
	private KCSelectableLabel label_2 = new KCSelectableLabel("");
	private KCSelectableLabel label_3 = new KCSelectableLabel("");
	private KCSelectableLabel label_4 = new KCSelectableLabel("");
	private KCProgressBar progressbar = new KCProgressBar();
	KCDiv div_buttons = new KCDiv();
	
	/**
	 * The total is counted once before downloading starts; the downloaded and skipped counts grow
	 * after each file that doHandleFile finishes.
	 */
	private int m_TotalFileCount = 0;
	private int m_DealedFileCount = 0;
	private int m_DownloadedFileCount = 0;
	private int m_SkipedDownloadFileCount = 0;
	private String[][] m_Details = null;//String[n][4];文件路径|本地路径|操作说明|操作结果(sucess|faild|skip)
	/**
	 * volatile because the event thread and destroy write it while the download thread reads it.
	 */
	private volatile boolean m_Canceled = false;
	/**
	 * Apply-to-all answers from the prompts; once set, they hold for the rest of the run.
	 */
	private boolean m_IsOverwriteAll = false;
	private boolean m_IsSkipAll = false;
	private boolean m_IsErrorAll=false;
	private boolean m_IsIgnoreErrorDownload = false;
	
	public void doDownload(){
		
		// Runs on the download thread; it replaces the form with the progress view before any
		// server work begins.
		RootDiv.KC_RemoveAll();
		RootDiv.KC_Add(label_1, "-1");
		RootDiv.KC_Add(label_2, "-1");
		RootDiv.KC_Add(this.progressbar, "-1");
		RootDiv.KC_Add(label_3, "-1");
		RootDiv.KC_Add(label_4, "-1");
        
		RootDiv.KC_Add(new KCDiv(), "20");
		RootDiv.KC_Add(this.div_buttons, "-1");
		this.div_buttons.KC_SetLayout_Right();
		this.div_buttons.KC_SetGap(5);
		KCButton button = new KCButton(KABus.getLang("v.cancel"));
		button.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// Only sets the flag; the loops check it between files, so a file that is already
				// streaming still finishes.
				if(KDialogTools.Confirm(KABus.getLang("v.confirmdo"))){
					m_Canceled=true;
				}
			}
		});
		this.div_buttons.KC_Add(button,"-1");
		
		RootDiv.KC_Refresh();
		this.validate();
		this.repaint();
		
		label_3.KC_SetText(KABus.getLang("v.wait")+"...");
		
		//计算要下载的文件个数
		try{
			// First pass: a file counts 1 and a folder adds the server's count of files beneath
			// it, so one file plus a folder reporting 12 gives 13. An exception stops the counting
			// with a partial total, but the download still proceeds.
			if(m_KassPathList!=null){
				for(int i=0;i<m_KassPathList.length;i++){
					if(m_KassPathList[i]==null||m_KassPathList[i].length()==0)continue;
					if(KassFunc_IsFile(m_KassPathList[i])){
						m_TotalFileCount++;
					}else{
						m_TotalFileCount += Integer.valueOf(KassFunc_GetSubFileCount(m_KassPathList[i]));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		//一个一个的下载文件
		try{
			if(m_KassPathList!=null){
				// Second pass: each top-level item goes directly under m_LocalDir by its name; for
				// example, "/docs/a/report.doc" becomes parsePath(m_LocalDir + "/report.doc").
				for(int i=0;i<m_KassPathList.length;i++){
					if(m_KassPathList[i]==null||m_KassPathList[i].length()==0)continue;
					if(m_Canceled)break;
					
					String file = m_KassPathList[i];
					String localfile = KStringTools.parsePath(m_LocalDir + "/" + KStringTools.getName(file));
					try{
						if(KassFunc_IsFile(file)){
							doHandleFile(file, localfile);
						}else{
							doHandleFold(file, localfile);
						}
					}catch(Exception e){
						// A failure anywhere under this item, even deep in a folder, is recorded
						// as one "faild" detail and ends the rest of that item.
						e.printStackTrace();
						String detail = KABus.getLang("v.download+v.fail")+":"+e.getMessage();
						this.refershDownloadDetails(file, localfile, detail, "faild");
						
						// Once continue has been chosen with apply-to-all, later errors are
						// recorded without a prompt. Any button other than index 0 stops the whole
						// batch.
						if(m_IsErrorAll)continue;
						String msg = file+"\r\n"+KABus.getLang("v.download+v.fail")+":"+e.getMessage();
						String[] options={KABus.getLang("v.continue+v.download"),KABus.getLang("v.cancel")};
						int result = KDialogTools.SelectOperation(KABus.getLang("v.confirmoperation"),msg,null,options,true);
						int buttonIndex = KDialogTools.getSelectButtonIndex(result);
						boolean applytoall = KDialogTools.isSelectApplyToAll(result);
						if(buttonIndex==0){
							if(applytoall)m_IsErrorAll= true;
						}else{
							break;
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Completion runs whether the loop ended normally, by cancel or after an error.
		this.doAfterDownloadFinished();
	}
	
	public void doAfterDownloadFinished(){
		label_4.KC_SetText(KABus.getLang("v.operationcompleted"));
		this.progressbar.KC_SetValue_100();
		
		this.div_buttons.KC_RemoveAll();
		
		KCButton button = new KCButton(KABus.getLang("v.viewdetail"));
		button.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// m_Details stays null if no item was ever recorded.
				new Page_ViewDetails(m_Details);
			}
		});
		div_buttons.KC_Add(button,"-1");
		
		KCButton button2 = new KCButton(KABus.getLang("v.close"));
		button2.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doClosePage();
			}
		});
		div_buttons.KC_Add(button2,"-1");
		
		div_buttons.KC_Refresh();
		this.RootDiv.KC_Refresh();
		this.validate();
		this.repaint();
	}
	
	private void doHandleFold(String server,String localpath)throws Exception{
		// A path that is not a folder on the server is skipped silently. The containment check
		// runs before anything is created locally.
		if(!KassFunc_IsDir(server))return;
		if(m_Canceled)return;
		if(!isInsideLocalDir(localpath)){
			throw new Exception(KABus.getLang("v.download+v.fail")+": "+localpath);
		}
		
		//如果本地文件夹不存在则创建文件夹
		if(!KFileTools.isDir(localpath)){
			// The folder is tested again after creating it, and a folder that is still missing
			// raises e.100024.
			KFileTools.createDirs(localpath);
		}
		if(!KFileTools.isDir(localpath)){
			throw new Exception(KABus.getLang("e.100024")+": "+localpath);
		}
		
		// Only one level is listed here; subfolders recurse back into this method, so the local
		// tree mirrors the server tree level by level. A null list means nothing to copy.
		String[] subnames = KassFunc_GetDirList(server);
		
		if(subnames!=null){
			for(int i=0;i<subnames.length;i++){
				// Checked for each child, so a cancel takes effect between files.
				if(m_Canceled)return;
				String sfile = KStringTools.parsePath(server+"/"+subnames[i]);
				String lfile = KStringTools.parsePath(localpath+"/"+subnames[i]);
				if(KassFunc_IsFile(sfile)){
					this.doHandleFile(sfile, lfile);
				}else{
					this.doHandleFold(sfile, lfile);
				}
			}
		}
	}
	
	private void doHandleFile(String serverfile,String localfile)throws Exception{
		// The same guards as for folders: a path of the wrong type is skipped, a cancel returns
		// before any work, and the target must resolve inside m_LocalDir.
		if(!KassFunc_IsFile(serverfile))return;
		if(m_Canceled)return;
		if(!isInsideLocalDir(localfile)){
			throw new Exception(KABus.getLang("v.download+v.fail")+": "+localfile);
		}
		
		// The parent is created on demand and checked again, so a missing parent raises e.100024.
		if(!KFileTools.isDir(KStringTools.getParentPath(localfile))){
			KFileTools.createDirs(KStringTools.getParentPath(localfile));
		}
		if(!KFileTools.isDir(KStringTools.getParentPath(localfile))){
			throw new Exception(KABus.getLang("e.100024")+": "+KStringTools.getParentPath(localfile));
		}
		
		// The labels are set before any prompt, so the dialog's context matches what is on screen.
		label_1.KC_SetText(KABus.getLang("v.server+v.file")+": "+serverfile);
		label_2.KC_SetText(KABus.getLang("v.local+v.file")+": "+KLocalTools.parse2LocalPath(localfile));
		
		//是否下载文件的标志
		boolean downloadflag = false;
		//是否下载成功
		boolean downloadsucess = false;
		
		//确定是否要下载
		//文件总大小
		long total_size = this.KassFunc_GetFileSize(serverfile);	
		progressbar.KC_SetMinimum(0);
		// Progress is counted in KB: 5,000,000 bytes gives a maximum of 4882, and the copy loop
		// sets size/1024 after each read.
		progressbar.KC_SetMaximum((int)(total_size/1024));
		progressbar.KC_SetValue(0);
		
		//本地文件存在
		if(KFileTools.isFile(localfile)){
			// When the local file exists, skip-all wins. Otherwise overwrite-all skips only if the
			// local MD5 equals the MD5 of the server's current version. Failing both, the server
			// is asked which version the local size and MD5 match.
			if(m_IsSkipAll){
				downloadflag = false;
			}else if(m_IsOverwriteAll){
				String server_md5 = KassFunc_GetVersionMD5(serverfile,KassFunc_GetVersion(serverfile));
				String file_md5 = KFileTools.getFileMD5(localfile);
				if(file_md5.equals(server_md5)){//完全一样
					downloadflag = false;
					System.out.println("服务器文件与本地文件相同, 跳过下载: "+serverfile+"-->"+localfile);
				}else{//全部覆盖
					downloadflag = true;
				}
			}else{
				// If the matched version equals the server's current version, the file is skipped
				// without a prompt; an empty match is shown as unknown in the message.
				String local_version = KassFunc_CheckLocalVersion(serverfile,KFileTools.getFileSize(localfile),KFileTools.getFileMD5(localfile));
				String server_version = KassFunc_GetVersion(serverfile);
				if(local_version.equals(server_version)){//完全一样
					downloadflag = false;
					System.out.println("服务器文件与本地文件相同, 跳过下载: "+serverfile+"-->"+localfile);
				}else{
					String message = KABus.getLang("v.localfileexist")+":\r\n";
					String file = KLocalTools.parse2LocalPath(localfile);
					// Long paths are wrapped into 60-character lines: a 130-character path gives
					// 0–60, 60–120 and 120–130. Clamping end keeps the last substring inside the
					// string, and the loop stops once begin reaches the length.
					if(file.length()<=60){
						message = message + file + "\r\n";
					}else{
						int begin = 0;
						int end = 60;
						while(true){
							if(file.length()<=begin){
								break;
							}
							String line = file.substring(begin,end);
							message = message + line + "\r\n";
							begin += 60;
							end += 60;
							if(end > file.length()){
								end=file.length();
							}
						}
					}
					
					if(local_version.length()>0){
						message = message + KABus.getLang("v.local+v.file+v.version")+": "+local_version+"\r\n";
					}else{
						message = message + KABus.getLang("v.local+v.file+v.version")+": "+KABus.getLang("v.unknown")+"\r\n";
					}
					message = message + "\r\n";
					message = message + KABus.getLang("v.server+v.file+v.version")+": "+server_version+"\r\n";
					String server_user = KassFunc_GetVersionCreateUser(serverfile,server_version);
					String server_desc = KassFunc_GetVersionDesc(serverfile,server_version);
					// The version's creation time, a long, goes through Long2String and then
					// parseTime before display.
					String server_time = KTimeTools.Long2String(KassFunc_GetVersionCreateTime(serverfile,server_version));
					server_time = KTimeTools.parseTime(server_time);
					message = message + KABus.getLang("v.createuser")+": "+server_user+"\r\n";
					message = message + KABus.getLang("v.createtime")+": "+server_time;
					if(server_desc!=null && server_desc.length()>0){
						message = message+"\r\n"+KABus.getLang("v.versiondesc")+": "+server_desc;
					}
					
					String[] options={KABus.getLang("v.overwrite+v.file"),KABus.getLang("v.skip+v.file"),KABus.getLang("v.cancel")};
					int result = KDialogTools.SelectOperation(KABus.getLang("v.confirmoperation"),message,null,options,true);
					int button = KDialogTools.getSelectButtonIndex(result);
					boolean applytoall = KDialogTools.isSelectApplyToAll(result);
					// Button 0 overwrites and button 1 skips; anything else sets m_Canceled and
					// returns without counting or recording this file.
					if(button==0){
						downloadflag = true;
						if(applytoall){
							m_IsOverwriteAll = true;
						}
					}else if(button==1){
						downloadflag = false;
						if(applytoall){
							m_IsSkipAll = true;
						}
					}else{
						m_Canceled = true;
						return;
					}
				}
			}
		}else{//本地文件不存在
			//再确认一下存不存在文件夹文件夹存在
			if(KFileTools.isDir(localfile)){
				throw new Exception(KABus.getLang("e.100020")+": "+localfile);
			}
			downloadflag = true;
		}

		//开始下载文件
		if(m_Canceled)return;
		if(downloadflag){
			System.out.println("文件下载开始: "+serverfile+"-->"+localfile);
			// An existing file is deleted before writing, and its absence is confirmed; if it is
			// still there, e.100039 is raised.
			if(KFileTools.isFile(localfile)){//如果本地文件存在,先删除本地文件
				KFileTools.deleteFile(localfile);
				if(KFileTools.isFile(localfile)){
					throw new Exception(KABus.getLang("e.100039")+": "+localfile);
				}
				System.out.println("文件下载 [删除本地已存在文件] "+localfile);
			}else if(KFileTools.isDir(localfile)){//本地文件夹存在
				throw new Exception(KABus.getLang("e.100020")+": "+localfile);
			}
			
			// 开始下载文件
			InputStream in = null;
			OutputStream out = null;
			try{
				// The token is requested with an empty version string; the resulting URL is made
				// absolute only when it is non-empty and lacks an http prefix.
				String token = KassFunc_AcquireDownloadToken(serverfile,"");
				String url = (String)KABus.invoke("KFSModel", "KFS_GetTokenTransferUrl", new Object[]{token});
				if(url.length()>0 && !url.toLowerCase().startsWith("http")){
					url = KABus.getBaseUrl() + url;
				}
				in = KStreamTools.DoDownloadStream(url, KABus.getHttpClient());
				
				out = new FileOutputStream(localfile);
				
				
				// A copy with a 1 KB buffer. On any failure both streams are closed quietly and
				// the original exception is rethrown, so doDownload records it.
				byte[] temp = new byte[1024];
				int bytesread = 0;
				long size = 0;
				while((bytesread=in.read(temp))!=-1){
					out.write(temp,0,bytesread);
					size += bytesread;
					progressbar.KC_SetValue((int)(size/1024));
				}
				in.close();
				out.close();
			}catch(Exception e){
				try{
					if(in!=null)in.close();
				}catch(Exception e6){}
				try{
					if(out!=null)out.close();
				}catch(Exception e7){}

				throw e;
			}
			System.out.println("文件下载成功: "+serverfile+"-->"+localfile);	
			downloadsucess=true;
			
		}
		// Only completed paths reach this point, because any exception leaves the method first;
		// failures are counted only in m_Details.
		if(downloadflag){
			this.m_DownloadedFileCount ++;
		}else{
			this.m_SkipedDownloadFileCount ++;
		}
		
		// The bar is forced full after every file, including skipped ones.
		this.progressbar.KC_SetValue_100();
		
		String s2 = KABus.getLang("v.file+v.count")+": "+m_TotalFileCount;
		s2 = s2+", "+KABus.getLang("v.downloadok")+": "+m_DownloadedFileCount+", "+KABus.getLang("v.skip+v.download")+": "+m_SkipedDownloadFileCount;
		label_3.KC_SetText(s2);
		this.RootDiv.KC_Refresh();
		this.repaint();
		
		// The detail is built with a trailing comma and then trimmed. The state strings "sucess",
		// "faild" and "skip" must match exactly whatever reads m_Details.
		String state = "sucess";
		String detail = "";
		if(downloadflag){
			if(downloadsucess){
				detail = detail + KABus.getLang("v.downloadok")+",";
				state = "sucess";
			}else{
				detail = detail + KABus.getLang("v.download+v.fail")+",";
				state = "faild";
			}
		}else{
			detail = detail + KABus.getLang("v.skip+v.download")+",";
			state = "skip";
		}
		if(detail.length()>0)detail=detail.substring(0,detail.length()-1);
		this.refershDownloadDetails(serverfile, localfile, detail, state);
		
		return;
	}
	
	private boolean isInsideLocalDir(String localpath) throws IOException{
		// Canonical paths resolve ".." and symbolic links, so a server name like "../x" that lands
		// outside m_LocalDir fails; getCanonicalPath can throw IOException.
		String base = new File(m_LocalDir).getCanonicalPath();
		String target = new File(localpath).getCanonicalPath();
		if(target.equals(base))return true;
		// The separator is added before the prefix test, so "C:\dl2\x" does not count as inside
		// "C:\dl"; the base folder itself counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	private void refershDownloadDetails(String serverfile,String localfile,String detail,String state){
		// Each call appends one row of server path, local path, detail and state; stringsAdd's
		// result is assigned back, so the array grows by one per call.
		m_Details = KStringTools.stringsAdd(m_Details, new String[][]{{serverfile,KLocalTools.parse2LocalPath(localfile),detail,state}});
	}
	
	
	
	/******************代理函数***********************/
	
	/**
	 * 判断是否是文件夹
	 * @param kasspath
	 * @return
	 * @throws Exception
	 */
	private boolean KassFunc_IsDir(String kasspath)throws Exception{
		// Each wrapper sends the same method name to PublicFileModel or PersonalFileModel
		// depending on m_IsPublicFile, then casts the Object result; a null or differently typed
		// result throws.
		if(this.m_IsPublicFile){
			return (Boolean)KABus.invoke("PublicFileModel", "isDir", new Object[]{kasspath});
		}else{
			return (Boolean)KABus.invoke("PersonalFileModel", "isDir", new Object[]{kasspath});
		}
	}
	
	/**
	 * 判断是否是文件
	 * @param kasspath
	 * @return
	 * @throws Exception
	 */
	private boolean KassFunc_IsFile(String kasspath)throws Exception{
		if(this.m_IsPublicFile){
			return (Boolean)KABus.invoke("PublicFileModel", "isFile", new Object[]{kasspath});
		}else{
			return (Boolean)KABus.invoke("PersonalFileModel", "isFile", new Object[]{kasspath});
		}
	}
	
	/**
	 * 获取文件夹下面一层文件名称
	 * @param kasspath
	 * @return
	 * @throws Exception
	 */
	private String[] KassFunc_GetDirList(String kasspath)throws Exception{
		if(this.m_IsPublicFile){
			return (String[])KABus.invoke("PublicFileModel", "getDirList", new Object[]{kasspath});
		}else{
			return (String[])KABus.invoke("PersonalFileModel", "getDirList", new Object[]{kasspath});
		}
	}
	
	
	/**
	 * 获取文件大小
	 * @param kasspath
	 * @return
	 * @throws Exception
	 */
	private long KassFunc_GetFileSize(String kasspath)throws Exception{
		if(this.m_IsPublicFile){
			return (Long)KABus.invoke("PublicFileModel", "getFileSize", new Object[]{kasspath});
		}else{
			return (Long)KABus.invoke("PersonalFileModel", "getFileSize", new Object[]{kasspath});
		}
	}
	
	/**
	 * 取得当前版本号
	 * @param kasspath
	 * @return
	 * @throws Exception
	 */
	private String KassFunc_GetVersion(String kasspath)throws Exception{
		if(this.m_IsPublicFile){
			return (String)KABus.invoke("PublicFileModel", "getVersion", new Object[]{kasspath});
		}else{
			return (String)KABus.invoke("PersonalFileModel", "getVersion", new Object[]{kasspath});
		}
	}

	
	/**
	 * 取得版本MD5
	 * @param kasspath
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private String KassFunc_GetVersionMD5(String kasspath,String version)throws Exception{
		if(this.m_IsPublicFile){
			return (String)KABus.invoke("PublicFileModel", "getVersionMD5", new Object[]{kasspath,version});
		}else{
			return (String)KABus.invoke("PersonalFileModel", "getVersionMD5", new Object[]{kasspath,version});
		}
	}
	
	/**
	 * 取得版本创建人
	 * @param kasspath
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private String KassFunc_GetVersionCreateUser(String kasspath,String version)throws Exception{
		if(this.m_IsPublicFile){
			return (String)KABus.invoke("PublicFileModel", "getVersionCreateUser", new Object[]{kasspath,version});
		}else{
			return (String)KABus.invoke("PersonalFileModel", "getVersionCreateUser", new Object[]{kasspath,version});
		}
	}
	
	/**
	 * 取得版本创建时间
	 * @param kasspath
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private long KassFunc_GetVersionCreateTime(String kasspath,String version)throws Exception{
		if(this.m_IsPublicFile){
			return (Long)KABus.invoke("PublicFileModel", "getVersionCreateTime", new Object[]{kasspath,version});
		}else{
			return (Long)KABus.invoke("PersonalFileModel", "getVersionCreateTime", new Object[]{kasspath,version});
		}
	}
	
	/**
	 * 获取版本描述
	 * @param kasspath
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private String KassFunc_GetVersionDesc(String kasspath,String version)throws Exception{
		if(this.m_IsPublicFile){
			return (String)KABus.invoke("PublicFileModel", "getVersionDesc", new Object[]{kasspath,version});
		}else{
			return (String)KABus.invoke("PersonalFileModel", "getVersionDesc", new Object[]{kasspath,version});
		}
	}
	
	/**
	 * 获取token
	 * @param kasspath
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private String KassFunc_AcquireDownloadToken(String kasspath,String version)throws Exception{
		if(this.m_IsPublicFile){
			return (String)KABus.invoke("PublicFileModel", "acquireDownloadToken", new Object[]{kasspath,version});
		}else{
			return (String)KABus.invoke("PersonalFileModel", "acquireDownloadToken", new Object[]{kasspath,version});
		}
	}
	
	/**
	 * 代理函数：获取文件夹下面文件个数
	 * @param kasspath
	 * @return
	 * @throws Exception
	 */
	private int KassFunc_GetSubFileCount(String kasspath)throws Exception{
		if(this.m_IsPublicFile){
			// Both spaces go through ClientFunctionsModel; only the method name differs, and the
			// Integer is unboxed to int.
			return (Integer)KABus.invoke("ClientFunctionsModel", "KCF_GetSubFileCount", new Object[]{kasspath});
		}else{
			return (Integer)KABus.invoke("ClientFunctionsModel", "KCF_MyDocGetSubFileCount", new Object[]{kasspath});
		}
	}
	
	/**
	 * 代理函数：判断本地文件是不是对应服务器文件版本
	 * @param filepath
	 * @param length
	 * @param md5
	 * @return
	 * @throws Exception
	 */
	private String KassFunc_CheckLocalVersion(String filepath,long length,String md5)throws Exception{
		if(this.m_IsPublicFile){
			// length and md5 are passed boxed in the argument array; the server returns the
			// matching version label, which doHandleFile compares with the current version.
			return (String)KABus.invoke("ClientFunctionsModel", "KCF_CheckLocalVersion", new Object[]{filepath,length,md5});
		}else{
			return (String)KABus.invoke("ClientFunctionsModel", "KCF_CheckMyDocumentLocalVersion", new Object[]{filepath,length,md5});
		}
	}
	
	
	
}
