/*
 * Lets a user choose local files and folders, lists them in a grid, then uploads them under a
 * server folder, in either the public area or the user's own documents. init reads the page
 * parameters, opens a session through KABus and builds the selection view; page script then calls
 * JS_DoSubmit or JS_DoSubmit_WithProps, which start a thread running doUpload. doUpload swaps the
 * view for a progress panel, counts the files, and passes each entry to doHandleFold or
 * doHandleFile, which recurse into folders, compare with existing server files and upload through
 * a token. The counters, the apply-to-all choices and the m_Canceled flag are shared across the
 * whole run, and m_Details gathers one row for each file whose handling reaches its end, for the
 * details page shown afterwards.
 */
package com.calrovik.applet.batchupload;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCProgressBar;
import com.calrovik.commons.kcomponents.KCSelectableLabel;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;

import netscape.javascript.JSObject;

/**
 * The selection view runs on event handlers, while the upload runs on a thread started from page
 * script; both read and write the same instance fields below.
 */
public class MainApplet  extends Applet { 
   
	/**
	 * Connection values read in init and passed to KABus.openSession and, on failure, to
	 * KALog.error.
	 */
	private String m_servername = "";
	private String m_BaseUrl = "";
	private String m_sessionid = "";
	private String m_userid = "";
	
	//其它参数
	private String m_KassParentPath="";       //存放的文件夹
	/**
	 * Picks the server model each KassFunc_ helper calls, PublicFileModel or PersonalFileModel,
	 * and gates doSaveProps; init overwrites the default, and any parameter value other than
	 * "true" in any case, including a missing one, gives false.
	 */
	private boolean m_IsPublicFile = true;    //true=存放公共文件,false=存放我的文档

	public MainApplet()
	{  }
	
	/**
	 * Called by the applet container before any page-script call; it must run first, because
	 * datagrid, which most methods read, is only created here.
	 */
	public void init() 
	{
		m_userid = getParameter("AppletUserId");
		m_servername = getParameter("AppletServerName");
		m_BaseUrl = getParameter("AppletBaseUrl");
		m_sessionid = getParameter("AppletSessionId");

		m_KassParentPath = getParameter("AppletParentPath");
		m_IsPublicFile = "true".equalsIgnoreCase(getParameter("AppletIsPublicFile"));
		int int_Width = KStringTools.toInt(getParameter("AppletWidth"));
		// The parameter names must be passed by the page exactly as spelled here, including
		// "AppletHieght".
		int int_Hieght = KStringTools.toInt(getParameter("AppletHieght"));

		// A failed session open is only logged; init still goes on to build the view.
		try {
	  		KABus.openSession(m_userid, m_sessionid, m_servername, m_BaseUrl);
		} catch (Exception e) {
			KALog.error(e, m_userid, m_sessionid, m_servername, m_BaseUrl);
		}
		
		// A one-cell GridLayout makes RootDiv, the applet's only child, fill the applet area.
		this.setLayout(new java.awt.GridLayout(1,1));
		this.setSize(int_Width, int_Hieght);
		
		RootDiv.KC_SetLayout_Top();
		RootDiv.KC_SetMargin(10, 10, 10, 10);
		
		add(RootDiv);

		RootDiv.KC_SetMargin(10, 10, 10, 10);
		
		KCDiv div = null;
		
		//绑定文件父文件夹路径
		div = new KCDiv();
		div.KC_SetLayout_Left();
		{
			div.KC_Add(new KCLabel("" + KABus.getLang("v.parentfold") + ":"), "25%");
			div.KC_Add(new KCSelectableLabel(m_KassParentPath), "75%");
		}
		RootDiv.KC_Add(div, "-1");
		
		//文件列表
		{
			RootDiv.KC_Add(new KCLabel("" + KABus.getLang("v.waituploadlist") + ":"), "-1");
			
			// Column 0 holds a KCCheckbox whose name carries the full local path; that name is the
			// row's key for duplicate checks, removal, the folder check and the upload list.
			datagrid = new KCDatagrid(new String[][]{{"","7%"},{KABus.getLang("v.name"),"40%"},{KABus.getLang("v.location"),"55%"}});
			RootDiv.KC_Add(datagrid, "-2");
			
			div = new KCDiv();
			div.KC_SetLayout_Right();
			div.KC_SetGap(5);
			RootDiv.KC_Add(div, "-1");
			
			//添加文件
			{
				KCButton btn = new KCButton(KABus.getLang("v.add+v.file"));
				btn.KC_OnClick(new java.awt.event.ActionListener() {public void actionPerformed(java.awt.event.ActionEvent arg0) {

					// The file dialog and the file-system checks run inside doPrivileged, so local
					// file access is checked against the applet's own permissions rather than
					// those of the calling code.
					AccessController.doPrivileged(new PrivilegedAction() {
		 				public Object run() {
		 			
		 					String files[] = KDialogTools.SelectLocalFiles(null, true, true);     //选择文件或文件夹
		 					if (files != null) {
		 						for (int i = 0; i < files.length; i++) {
		 							String f = files[i];
		 							boolean fFineded = false;
		 							// A path already in the grid, by exact string match, is not
		 							// added again, so picking the same file twice leaves a single
		 							// row.
		 							for (int j = datagrid.KC_GetRowCount()-1; j >= 0; j--) {
		 								String cur_f = ((KCCheckbox)datagrid.KC_GetValueAt(j,0)).KC_GetName();
		 								if (f.equals(cur_f)) {
		 									fFineded = true;
		 									break;
		 								}
		 							}
		 							if (!fFineded) {
		 								boolean isDir = KFileTools.isDir(f);
		 								String name = KStringTools.getName(f);
		 								String path = KStringTools.getParentPath(f);
		 								
		 								KCLabel lbl = new KCLabel(name);
		 								ImageIcon icon = null;
		 								// Folders get fold.gif; files ask for the system icon of
		 								// their extension and fall back to file.gif if that lookup
		 								// throws.
		 								if (isDir)
		 									icon = new ImageIcon(this.getClass().getResource("image/icon/fold.gif"));
		 								else {
		 				    		    	try {
		 				        		    	icon = KLocalTools.getLocalFileIcon(KStringTools.getFileExt(name));
		 				    		    	} catch (Exception e) {
		 										icon = new ImageIcon(this.getClass().getResource("image/icon/file.gif"));
		 				    		    	}
		 								}
		 								lbl.KC_SetIcon(icon);
		 								
		 								KCCheckbox ck = new KCCheckbox();
		 								ck.KC_SetName(f);
		 								
		 								// Each row holds the checkbox, the icon label with the
		 								// name, and the parent path as a plain string.
		 								datagrid.KC_AddRow(new Object[]{ck, lbl, path});
		 							}
		 						}
		 					}

		 					return null;
		 			
		 				}
		 				});
		 				
		 				}});
				div.KC_Add(btn, "-1");
			}
			
			//移除文件
			{
				KCButton btn = new KCButton(KABus.getLang("v.remove+v.file"));
				btn.KC_OnClick(new java.awt.event.ActionListener() {public void actionPerformed(java.awt.event.ActionEvent arg0) {
					// Runs from the last row down, so removing row i does not shift the rows still
					// to be visited; only rows whose checkbox is ticked are removed.
					for (int i = datagrid.KC_GetRowCount()-1; i >= 0; i--) {
		        		if ( ((KCCheckbox)datagrid.KC_GetValueAt(i,0)).KC_IsSelected() )
							datagrid.KC_RemoveRow(i);
					}
				}});
				div.KC_Add(btn, "-1");
			}
		}
	}

	public void start() {  }
	public void stop() {  }
	/**
	 * Setting m_Canceled does not stop work at once; the upload thread sees it at its next check
	 * in doUpload, doHandleFold or doHandleFile.
	 */
	public void destroy() {
		//中断上传
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				m_Canceled = true;
				
				return null;
			}});
	  }
	
	//js接口----------------------------------------------------------------------------------------
	
	public void doClosePage() {
		// The page must define a JavaScript function Applet_ClosePage for this to work.
		JSObject.getWindow(this).eval("Applet_ClosePage()");
	}
	
	//被调用
	//是否列表为空
	public boolean JS_IsEmpty() {
		// Counts every row, ticked or not.
		return datagrid.KC_GetRowCount() == 0;
	}
	
	//是否有文件夹
	public boolean JS_HasFold() {
	   	// Returns true at the first row whose path is a local directory on disk at the time of the
	   	// call; it is privileged because page script calls it.
	   	return (Boolean)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				for (int i = 0; i < datagrid.KC_GetRowCount(); i++) {
					boolean isDir = KFileTools.isDir( ((KCCheckbox)datagrid.KC_GetValueAt(i,0)).KC_GetName() );
	        		if (isDir)
	        			return true;
				}
				
				return false;
			}});
	}

	//提交
	public void JS_DoSubmit() {
				// Returns at once; the upload runs on a new thread so the script call is not held
				// by dialogs and transfers, and the property strings keep their current values,
				// empty unless an earlier JS_DoSubmit_WithProps set them.
				new Thread(
					new Runnable() {
						public void run() {
							AccessController.doPrivileged(new PrivilegedAction() {
								public Object run() {
									doUpload();
									
									return null;
								}});
						}
					}).start();
	}
	
	
	//提交，并设置属性
	public void JS_DoSubmit_WithProps(String CategoryProps_File,String FileProps_File,String CategoryProps_Dir,String FileProps_Dir) {
		// Nulls become empty strings so doSaveProps can split them; the fields are written before
		// Thread.start, so the new thread sees these values.
		m_CategoryProps_File = CategoryProps_File;
		if(m_CategoryProps_File == null ) { m_CategoryProps_File = ""; }	
		m_FileProps_File = FileProps_File;
		if(m_FileProps_File == null ) { m_FileProps_File = ""; }	
		m_CategoryProps_Dir = CategoryProps_Dir;
		if(m_CategoryProps_Dir == null ) { m_CategoryProps_Dir = ""; }	
		m_FileProps_Dir = FileProps_Dir;
		if(m_FileProps_Dir == null ) { m_FileProps_Dir = ""; }	
		
		new Thread(
			new Runnable() {
				public void run() {
					AccessController.doPrivileged(new PrivilegedAction() {
						public Object run() {
							doUpload();
							
							return null;
						}});
				}
			}).start();
	}
	
	/**
	 * Property strings for new files and new folders; their format is parsed in doSaveProps.
	 */
	private String  m_CategoryProps_File = "";
	private String  m_FileProps_File = "";
	private String  m_CategoryProps_Dir = "";
	private String  m_FileProps_Dir = "";
	/**
	 * Binds properties only for the public area and only when CategoryModel reports that the
	 * parent folder of path needs binding for a new subfolder or subfile; otherwise it returns
	 * without calling the model.
	 */
	private void doSaveProps(String path ,boolean dir) throws Exception {
		if(!m_IsPublicFile) {return ;}//非公共文件不处理
		
		// 是否需要绑定属性
		boolean isNeedBindProps = false;
		if(dir) {
			if(KABus.hasModel("CategoryModel")) {
				isNeedBindProps = (Boolean)KABus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubDir", new Object[]{KStringTools.getParentPath(path)});
			}
		} else {
			if(KABus.hasModel("CategoryModel")) {
				isNeedBindProps = (Boolean)KABus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubFile", new Object[]{KStringTools.getParentPath(path)});
			}
		}
		if(!isNeedBindProps) {return ;}
		// 绑定属性 >>> 参数获取
		String props = dir ? m_FileProps_Dir : m_FileProps_File;
		String categoryprop = dir ? m_CategoryProps_Dir : m_CategoryProps_File;		
		// 文件属性
		String[][] file_props = null;
		{ 
			if(props == null	) { props = ""; }
			// Entries are "name=value" separated by "#@#" and split at the first '=':
			// "a=1#@#b#@#c=x=y" gives rows {a,1}, {b,""}, {c,"x=y"}; an entry starting with '='
			// keeps its whole text as the name, because indexOf must be above 0.
			String  arr[] = KStringTools.stringsClear(props.split("#@#"));
			// If stringsClear returns null, file_props stays null and is passed on as null.
			if (arr != null) {
				file_props = new String[arr.length][2];
			    for (int i = 0; i < arr.length; i++) {
			    	if(arr[i].indexOf("=")>0){
				    	file_props[i][0] = arr[i].substring(0, arr[i].indexOf("="));
				    	file_props[i][1] = arr[i].substring(arr[i].indexOf("=")+1);
			    	} else {
				    	file_props[i][0] = arr[i];
				    	file_props[i][1] = "";
			    	}
				}
			}
		}
		// 文件夹属性   
		String[] categoryid=null;
		String[][] category_props=null;
		{ 
			if(categoryprop == null) { categoryprop = ""; }
			// Groups are separated by "##@@##" and the first "#@#" field of each group is the
			// category id: "c1#@#k=v##@@##c2#@#m" gives ids {c1,c2} and rows {c1,k,v}, {c2,m,""}.
			String mulProps[] = categoryprop.split("##@@##");
			if(mulProps != null) {
				for(int x=0;x<mulProps.length;x++) {
					// Empty groups, such as one after a trailing separator, are skipped and add no
					// id.
					if(mulProps[x] == null || mulProps[x].length() == 0) {
						continue;
					}
					String arr0[] = mulProps[x].split("#@#");
					String categoryIdtmp = arr0[0];
					String[][] category_props_next=null;
					
					// The id slot is blanked so it is not parsed as a property; the id itself is
					// kept in categoryIdtmp and written into column 0 of each row.
					arr0[0]="";//清除第一个属性标志
					String arr[] = KStringTools.stringsClear(arr0);
					if (arr != null) {
						category_props_next = new String[arr.length][3];
					    for (int i = 0; i < arr.length; i++) {
					    	category_props_next[i][0] = categoryIdtmp;
					    	if(arr[i].indexOf("=")>0){
					    		category_props_next[i][1] = arr[i].substring(0, arr[i].indexOf("="));
					    		category_props_next[i][2] = arr[i].substring(arr[i].indexOf("=")+1);
					    	} else {
					    		category_props_next[i][1] = arr[i];
					    		category_props_next[i][2] = "";
					    	}
						}
					}
					
					// categoryid gains one entry for each non-empty group, in input order,
					// alongside that group's rows.
					categoryid = KStringTools.stringsAppend(categoryid, categoryIdtmp);
					category_props = KStringTools.stringsAdd(category_props, category_props_next);
				}
			}
		}
		
		// 绑定属性
		KABus.invoke("CategoryModel", "batchBindPropsAfterCreateFile", new Object[]{path, file_props, categoryid, category_props});
	}

	//js接口----------------------------------------------------------------------------------------
	
	//界面初始化
	private KCDiv RootDiv = new KCDiv();
	/**
	 * label_1 shows the local path, label_2 the server path, label_3 the counts and label_4 the
	 * completion text; doUpload adds them to RootDiv.
	 */
	private KCSelectableLabel label_1 = new KCSelectableLabel("");
	private KCSelectableLabel label_2 = new KCSelectableLabel("");
	private KCSelectableLabel label_3 = new KCSelectableLabel("");
	private KCSelectableLabel label_4 = new KCSelectableLabel("");
	private KCProgressBar progressbar = new KCProgressBar();
	/**
	 * Holds the Cancel button during the run; doAfterUploadFinished replaces it with the details
	 * and close buttons.
	 */
	KCDiv div_buttons = new KCDiv();
	
	/**
	 * m_TotalFileCount is fixed before any file is handled and sizes m_Details; m_DealedFileCount
	 * is the number of rows already written to it.
	 */
	private int m_TotalFileCount = 0;  //总文件个数，包括跳过的
	private int m_DealedFileCount = 0; //已处理文件个数
	private int m_UploadFileCount = 0; //已上传文件个数
	private int m_SkipedFileCount = 0; //跳过的文件个数
	/**
	 * Rows of {server path, local path, operation text, status}, created by the first file that
	 * reaches the end of doHandleFile.
	 */
	private String m_Details[][] = null;
	
	/**
	 * Volatile because destroy, the Cancel button and the conflict dialog set it from other
	 * threads while the upload thread reads it.
	 */
	private volatile boolean m_Canceled = false;  //取消的标记，为true将要中断上传
	
	/**
	 * Apply-to-all answers from the conflict dialog; once set they decide later conflicts without
	 * asking, with skip checked first, then identical content, then create version, then
	 * overwrite.
	 */
	private boolean m_IsAll_OverwriteByCreateVersion = false;
	private boolean m_IsAll_OverwriteByWriteFile = false;
	private boolean m_IsAll_Skip = false;
	
	private KCDatagrid datagrid = null;

	/**
	 * Runs on the thread started by a JS_DoSubmit method; the whole run is synchronous on that
	 * thread, dialogs included.
	 */
	public void doUpload() {
		RootDiv.KC_RemoveAll();
		RootDiv.KC_Add(label_1, "-1");
		RootDiv.KC_Add(label_2, "-1");
		RootDiv.KC_Add(progressbar, "-1");
		RootDiv.KC_Add(label_3, "-1");
		RootDiv.KC_Add(label_4, "-1");
		RootDiv.KC_Add(new KCDiv(),"20");
		
		RootDiv.KC_Add(div_buttons, "-1");
		div_buttons.KC_SetLayout_Right();
		div_buttons.KC_SetGap(5);
			KCButton btn = new KCButton(KABus.getLang("v.cancel"));
       		// Cancel only sets the flag after the user confirms.
       		btn.KC_OnClick(new ActionListener() {public void actionPerformed(ActionEvent e) {
       			if (KDialogTools.Confirm(KABus.getLang("v.confirmdo")))
       				m_Canceled = true;
       		}});
       		div_buttons.KC_Add(btn, "-1");

		
		RootDiv.KC_Refresh();
		this.validate();
		this.repaint();
		
		
		
		//the selected files
		String files[] = null;

		// Every row's path is collected, whether or not its checkbox is ticked.
		for (int i = 0; i < datagrid.KC_GetRowCount(); i++) {
			files = KStringTools.stringsAppend(files, ((KCCheckbox)datagrid.KC_GetValueAt(i,0)).KC_GetName());
		}
		files = KStringTools.stringsClear(files, true);  //将选中的文件组织到 files
		
		//计录文件个数
		label_3.KC_SetText("" + KABus.getLang("v.wait") + "...");
		// A file counts as one and a folder adds getSubFileCount; if counting throws, the trace is
		// printed and the upload goes on with the count reached so far.
		try {
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (KFileTools.isFile(files[i]))
						m_TotalFileCount++;
					else
						m_TotalFileCount += KFileTools.getSubFileCount(files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		{   //"文件总数: 0"
			String textTotalFileCount = KABus.getLang("v.file+v.count") + ": " + m_TotalFileCount;
			label_3.KC_SetText(textTotalFileCount);
		}
		
		//上传
		try {
			if (files != null) {
				// Each top-level entry is placed under m_KassParentPath by its own name, and the
				// loop stops before the next entry once m_Canceled is set.
				for (int i = 0; i < files.length && !m_Canceled; i++) {
					String localpath = files[i];
					String kasspath = KStringTools.parsePath( m_KassParentPath + "/" + KStringTools.getName(localpath) );
					
					if (KFileTools.isFile(files[i]))
						doHandleFile(localpath, kasspath);  //文件
					else
						doHandleFold(localpath, kasspath);  //文件夹
				}
			}
		} catch (Exception e) {
			// An exception from any file or folder ends the whole loop, so later entries are not
			// handled; the error is shown and the finishing buttons still appear.
			e.printStackTrace();
			KDialogTools.Error(e);
		}
		
		//查看 关闭 的按钮
		doAfterUploadFinished();
	}
	
	/**
	 * Also runs after a cancel or a failure; the details button passes m_Details, which is still
	 * null when no file reached the end of doHandleFile.
	 */
	public void doAfterUploadFinished() {
		label_4.KC_SetText(KABus.getLang("v.operationcompleted"));
		progressbar.KC_SetValue_100();
		
		div_buttons.KC_RemoveAll();
		{   //查看
			KCButton btn = new KCButton(KABus.getLang("v.viewdetail"));
			btn.KC_OnClick(new ActionListener() {public void actionPerformed(ActionEvent e) {
				new Page_ViewDetails(m_Details);
			}});
			
			div_buttons.KC_Add(btn, "-1");
		}
		{   //关闭
			KCButton btn = new KCButton(KABus.getLang("v.close"));
			btn.KC_OnClick(new ActionListener() {public void actionPerformed(ActionEvent e) {
				doClosePage();
			}});
			
			div_buttons.KC_Add(btn, "-1");
		}
		
		div_buttons.KC_Refresh();
		
		RootDiv.KC_Refresh();
		this.validate();
		this.repaint();
	}
	
	/**
	 * A missing server folder is created; if creation fails the exception ends the whole upload
	 * through doUpload's catch, and properties are bound only on folders created here.
	 */
	private void doHandleFold(String local, String kass) throws Exception {
		if (!KFileTools.isDir(local))
			return;
		if (m_Canceled)
			return;

		if (!KassFunc_IsDir(kass)) {  
				if (!KassFunc_CreateDir(kass)) {
					throw new Exception(KABus.getLang("e.100504") + "：" + kass);
				} else {
					//绑定属性
					if(KABus.hasModel("CategoryModel") && m_IsPublicFile) {//公共文件才有需要绑定属性的设置
						doSaveProps(kass,true);
					}
				}
		}
		
		// Children are handled depth-first, and cancellation is checked before each one, so
		// recursion depth follows the local folder depth.
		String list[] = KFileTools.getDirList(local, true, true);
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (m_Canceled)
					return;
				
				String localpath = KStringTools.parsePath(local + "/" + list[i]);
				String kasspath = KStringTools.parsePath(kass + "/" + list[i]);
				
				if (KFileTools.isFile(localpath))
					doHandleFile(localpath, kasspath);  //文件
				else
					doHandleFold(localpath, kasspath);  //文件夹
			}
		}
	}
	
	/**
	 * Decides whether to skip, create, add a version or overwrite, uploads if needed, then updates
	 * the counts and appends a row to m_Details.
	 */
	private void doHandleFile(String local, String kass) throws Exception {
		if (!KFileTools.isFile(local))
			return;
		if (m_Canceled)
			return;

		label_1.KC_SetText("" + KABus.getLang("v.local+v.file")+ ": " + KLocalTools.parse2LocalPath(local));
		label_2.KC_SetText("" + KABus.getLang("v.server+v.file")+ ": " + kass);
		long localFileSize = KFileTools.getFileSize(local);
		progressbar.KC_SetMinimum(0);
		// The bar runs in KiB, so a file under 1024 bytes gives a maximum of 0.
		progressbar.KC_SetMaximum((int)(localFileSize / 1024));
		progressbar.KC_SetValue(0);
		
		boolean doWriteFile = false;  //true表示上传, false表示不做任何处理
		
		// These defaults apply when the server has no file at kass: a new file is created.
		boolean isNewFile = true;
		boolean createVersion = true;
		
		if (isForbidUploadFile(local)) {
		}
		
		//如果是黑名单, 则跳过
		if (isForbidUploadFile(local)) {
			doWriteFile = false;
		} else {
			//如果是文件，并存在
			boolean exist = KassFunc_IsFile(kass);
			
			if (exist) {//如果在服务器上存在

				// Skip-all is applied before any size or MD5 comparison, so files that differ are
				// skipped too.
				if(m_IsAll_Skip) {
					doWriteFile = false;  //批量时已经选择了跳过
				} else {
					long sizeServer = KassFunc_GetFileSize(kass);
					
					String versionServer = KassFunc_GetVersion(kass);
					String md5Server = "";
					
					long sizeLocal = KFileTools.getFileSize(local);
					String md5Local = "";
					
					boolean isSame = false;
					
					//先比较大小
					if (sizeServer == sizeLocal) {
							md5Server = KassFunc_GetVersionMD5(kass, versionServer);
							md5Local = KFileTools.getFileMD5(local);
							
							if (md5Local.equals(md5Server))
								isSame = true;
					}
					
					if (isSame) {
						doWriteFile = false;  // 内容相同
					} else if (m_IsAll_OverwriteByCreateVersion) {
						doWriteFile = true;
						isNewFile = false;
						createVersion = true;
					} else if (m_IsAll_OverwriteByWriteFile) {
						doWriteFile = true;
						isNewFile = false;
						createVersion = false;
					} else {
						// An empty string marks an MD5 not yet computed, so the hashes skipped by
						// the size check are filled in here before the version lookup.
						if (md5Server.length() == 0)
							md5Server = KassFunc_GetVersionMD5(kass, versionServer);
						if (md5Local.length() == 0)
							md5Local = KFileTools.getFileMD5(local);
						
						// An empty result is shown in the dialog as unknown.
						String localVersion = KassFunc_CheckLocalVersion(kass, sizeLocal, md5Local);
						
						if (true) {//对话框选择操作
							String btns[] = new String[]{ KABus.getLang("v.createnewversion"), KABus.getLang("v.overwrite+v.currentversion"), KABus.getLang("v.skip+v.file"), KABus.getLang("v.cancel") };
							String msg = KABus.getLang("v.server+v.existfile")+":\r\n" + kass + "\r\n";
							msg += KABus.getLang("v.server+v.file+v.version") + ": " + versionServer + "\r\n";
							if (localVersion.length() > 0)
								msg += KABus.getLang("v.local+v.file+v.version") + ": " + localVersion + "\r\n";
							else
								msg += KABus.getLang("v.local+v.file+v.version") + ": " + KABus.getLang("v.unknown") + "\r\n";
							// operation packs the button index and the apply-to-all choice,
							// unpacked by the next two calls; buttons are 0 create version, 1
							// overwrite current version, 2 skip, 3 cancel, and any other index
							// leaves doWriteFile false, so the file is counted as skipped.
							int operation = KDialogTools.SelectOperation(KABus.getLang("v.confirmoperation"), msg, null, btns, true);
							
							int index = KDialogTools.getSelectButtonIndex(operation);
							boolean isApply = KDialogTools.isSelectApplyToAll(operation);
							
										if (index == 0) {
												doWriteFile = true;
												isNewFile = false;
												createVersion = true;
												
												if (isApply)
													m_IsAll_OverwriteByCreateVersion = true;
										} else if (index == 1) {
												doWriteFile = true;
												isNewFile = false;
												createVersion = false;
												
												if (isApply)
													m_IsAll_OverwriteByWriteFile = true;
										} else if (index == 2) {
												doWriteFile = false;
												
												if (isApply)
													m_IsAll_Skip = true;
										} else if (index == 3) {
												doWriteFile = false;  //不做任何处理
												
												m_Canceled = true;
										}
						}
					}//重名比较
				}//m_IsAll_Skip
			} else { //如果在服务器上不存在
				doWriteFile = true;
			}
		}//黑名单

		boolean writeFileSuccess = true;  //写文件成功
		Exception failReason = null;      ///失败的原因
		
		// A cancel, including one chosen in the dialog, returns before the counters or m_Details
		// are touched.
		if (m_Canceled)
			return ;
		
		//执行替换文件
		if (doWriteFile) {
				System.out.println("文件上传开始: " + local + "-->" + kass);
				
				InputStream in = null;
    			String token = "";
				try {
    				
	    			// Order matters: acquire a token, ask KFSModel for its transfer URL, stream
	    			// the file there, then submit the token; a relative URL such as "/up/t" is
	    			// prefixed with the base URL, while a URL starting with http or https in any
	    			// case, or an empty one, is left as it is.
	    			token = KassFunc_AcquireUploadToken(kass,isNewFile,createVersion);
		    		String tokenTransferUrl = (String)KABus.invoke("KFSModel", "KFS_GetTokenTransferUrl", new Object[]{token});
		    		if (tokenTransferUrl.length() > 0 && !tokenTransferUrl.toLowerCase().startsWith("http"))
		    			tokenTransferUrl = KABus.getBaseUrl() + tokenTransferUrl;

		    		in = new InputStreamWithProgress(KFileTools.getFileInputStream(local), progressbar);
		    		KStreamTools.DoUploadStream(in, tokenTransferUrl, KABus.getHttpClient());
		    		// A cancel during the stream returns before the token is submitted, so the
		    		// file is neither counted nor recorded.
		    		if (m_Canceled)
		    			return ;
		    		
		    		KassFunc_SubmitUploadToken(token,kass,isNewFile,createVersion);
		    		//新文件绑定属性
		    		if (isNewFile && KABus.hasModel("CategoryModel"))
		    			doSaveProps(kass, false);
    			} catch (Exception e) {
    				// On failure the token, if one was acquired, is released with errors ignored,
    				// the stream is closed, and the exception is kept.
    				if (token != null && token.length() > 0) {
    		    		try {
    		    			KassFunc_ReleaseToken(token);
    		    		} catch (Exception te) {}
    				}
					if (in != null) in.close();
 					failReason = e;
    			}
    			
    			if (failReason == null) {
    				writeFileSuccess = true;  //写文件成功
    				System.out.println("文件上传成功: " + local + "-->" + kass);
    			} else
    				writeFileSuccess = false; //写文件失败
		}
			
			// Rethrowing ends the whole upload through doUpload's catch.
			if (failReason != null)
				throw failReason;
			
			//上传数量显示
			if (doWriteFile) {
				if (writeFileSuccess) {
					m_UploadFileCount++;
				}
			} else { //跳过
				m_SkipedFileCount++;
			}
		// After each file the bar is shown full and label_3 shows the totals so far.
		progressbar.KC_SetValue_100();
    	{   //"文件总数:, 上传(0), 跳过(0)"
    		String textTotalFileCount = "" + KABus.getLang("v.file+v.count") + ": " + m_TotalFileCount;
    		textTotalFileCount += ", " + KABus.getLang("v.uploadok") + ": " + m_UploadFileCount + ", " + KABus.getLang("v.skip+v.upload") + ": " + m_SkipedFileCount;
    		label_3.KC_SetText(textTotalFileCount);
    	}
		RootDiv.KC_Refresh();
    	this.repaint();
		
		// Created once with m_TotalFileCount rows and filled with empty strings, so rows not yet
		// reached read as "".
		if (m_Details == null) {
			m_Details = new String[m_TotalFileCount][4];
			for (int i = 0; i < m_Details.length; i++)
				for (int j = 0; j < m_Details[i].length; j++)
					m_Details[i][j] = "";
		}
		// Incremented before use, so the first file writes row 0.
		m_DealedFileCount++;
		//文件          本地路径       上传操作       状态
		m_Details[m_DealedFileCount - 1][0] = kass;    //文件  (全路径)
		m_Details[m_DealedFileCount - 1][1] = KLocalTools.parse2LocalPath(local);    //本地路径
		
		//上传操作, 状态
		String work = "", stat = "";
		// A new file is recorded as a create, an existing one as a new version when createVersion
		// is set, otherwise as an overwrite of the current version.
		if (doWriteFile) {
			if (writeFileSuccess) {
				String pr = "";
				if (isNewFile) {
					work = KABus.getLang("v.create+v.file");
				} else if (createVersion) {
					work = KABus.getLang("v.create+v.file+v.version");
				} else {
					work = pr + KABus.getLang("v.overwrite+v.currentversion");
				}
				stat = "sucess";
			} else {
				work = KABus.getLang("v.upload+v.fail");
				stat = "faild";
			}
		} else {
			work = KABus.getLang("v.skip");
			stat = "skip";
		}
		m_Details[m_DealedFileCount - 1][2] = work;  //上传操作
		m_Details[m_DealedFileCount - 1][3] = stat;  //状态
	}
	
	//禁止上传的文件名
	private static final String ForbidUploadFileNames[] = {"Thumbs.db"};
	/**
	 * Hidden files are refused first; names are matched ignoring case, so "thumbs.DB" is refused
	 * as well.
	 */
	private boolean isForbidUploadFile(String localpath) {
		boolean isForbid = false;
		
		if (KFileTools.isHidden(localpath))
			return true;
		
		String name = KStringTools.getName(localpath);
		if (ForbidUploadFileNames != null) {
			for (int i =0; i < ForbidUploadFileNames.length; i++) {
				if (ForbidUploadFileNames[i].equalsIgnoreCase(name))
					return true;
			}
		}

		return isForbid;
	}
	
	/**
	 * Each KassFunc_ helper sends the same arguments to PublicFileModel or PersonalFileModel
	 * depending on m_IsPublicFile and casts the result to the expected type.
	 */
	private boolean KassFunc_IsDir(String kasspath) throws Exception {
		boolean retval = false;
		
		if (m_IsPublicFile) {
			retval = (Boolean)KABus.invoke("PublicFileModel", "isDir", new Object[]{kasspath});
		} else {
			retval = (Boolean)KABus.invoke("PersonalFileModel", "isDir", new Object[]{kasspath});
		}
		
		return retval;
	}
	
	private boolean KassFunc_IsFile(String kasspath) throws Exception {
		boolean retval = false;
		
		if (m_IsPublicFile) {
			retval = (Boolean)KABus.invoke("PublicFileModel", "isFile", new Object[]{kasspath});
		} else {
			retval = (Boolean)KABus.invoke("PersonalFileModel", "isFile", new Object[]{kasspath});
		}
		
		return retval;
	}
	
	private long KassFunc_GetFileSize(String kasspath) throws Exception {
		long retval = -1;
		
		if (m_IsPublicFile) {
			retval = (Long)KABus.invoke("PublicFileModel", "getFileSize", new Object[]{kasspath});
		} else {
			retval = (Long)KABus.invoke("PersonalFileModel", "getFileSize", new Object[]{kasspath});
		}
		
		return retval;
	}
	
	private String KassFunc_GetVersion(String kasspath) throws Exception {
		String retval = null;
		
		if (m_IsPublicFile) {
			retval = (String)KABus.invoke("PublicFileModel", "getVersion", new Object[]{kasspath});
		} else {
			retval = (String)KABus.invoke("PersonalFileModel", "getVersion", new Object[]{kasspath});
		}
		
		return retval;
	}
	
	private String KassFunc_GetVersionMD5(String kasspath,String version) throws Exception {
		String retval = null;
		
		if (m_IsPublicFile) {
			retval = (String)KABus.invoke("PublicFileModel", "getVersionMD5", new Object[]{kasspath,version});
		} else {
			retval = (String)KABus.invoke("PersonalFileModel", "getVersionMD5", new Object[]{kasspath,version});
		}
		
		return retval;
	}
	
	private String KassFunc_AcquireUploadToken(String kasspath,boolean NewFile,boolean CreateNewVersion) throws Exception {
		String retval = null;
		
		if (m_IsPublicFile) {
			retval = (String)KABus.invoke("PublicFileModel", "acquireUploadToken", new Object[]{kasspath,NewFile,CreateNewVersion});
		} else {
			retval = (String)KABus.invoke("PersonalFileModel", "acquireUploadToken", new Object[]{kasspath,NewFile,CreateNewVersion});
		}
		
		return retval;
	}
	
	private void KassFunc_SubmitUploadToken(String token,String kasspath,boolean NewFile,boolean CreateNewVersion) throws Exception {
		
		if (m_IsPublicFile) {
			KABus.invoke("PublicFileModel", "submitUploadToken", new Object[]{token,kasspath,NewFile,CreateNewVersion});
		} else {
			KABus.invoke("PersonalFileModel", "submitUploadToken", new Object[]{token,kasspath,NewFile,CreateNewVersion});
		}
	}
		
	private void KassFunc_ReleaseToken(String token) throws Exception {
		if (m_IsPublicFile) {
			KABus.invoke("PublicFileModel", "releaseToken", new Object[]{token});
		} else {
			KABus.invoke("PersonalFileModel", "releaseToken", new Object[]{token});
		}
	}
	
	/**
	 * Unlike the other helpers this one always calls ClientFunctionsModel, choosing between two
	 * method names by area.
	 */
	private String KassFunc_CheckLocalVersion(String kasspath,long length,String md5) throws Exception {
		String retval = null;
		
		if (m_IsPublicFile) {
			retval = (String)KABus.invoke("ClientFunctionsModel", "KCF_CheckLocalVersion", new Object[]{kasspath,length,md5});
		} else {
			retval = (String)KABus.invoke("ClientFunctionsModel", "KCF_CheckMyDocumentLocalVersion", new Object[]{kasspath,length,md5});
		}
		return retval;
	}

	private boolean KassFunc_CreateDir(String kasspath) throws Exception {
		boolean retval = false;
		
		if (m_IsPublicFile) {
			retval = (Boolean)KABus.invoke("PublicFileModel", "createDir", new Object[]{kasspath});
		} else {
			retval = (Boolean)KABus.invoke("PersonalFileModel", "createDir", new Object[]{kasspath});
		}
		
		return retval;
	}

}
