/*
 * Runs a paste of the user's clipboard. It reads the cached list of source paths (from the
 * personal file store) and the target folder, then clears the clipboard entries. It then copies
 * each item into the public file store, with doCopyFold and doCopyFile recursing into each other,
 * copyFile moving the content through tokens, and doSaveProps binding category properties when a
 * CategoryModel exists. Progress exists only as cache entries keyed by user id and
 * Pk_CopyOperationId, so other requests can read or change it while this one blocks. The status
 * string goes from "0" (preparing) to "1" (copying), "2" means waiting for an overwrite answer,
 * and the end states are "4" (done), "-1" (error, with a message) and "3" (cancelled or timed
 * out).
 */
package org.apache.jsp.units.mydocument.operation_005fcopy;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

public final class action_005fdo_005fcopy_005ffile_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html; charset=utf-8");
      // Obtains a session-enabled page context with an 8192-byte autoflush buffer; the early
      // returns below still pass through the finally that releases it.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

// The user id prefixes every cache key, so clipboard and progress entries belong to one user; the
// copy operation id further separates that user's concurrent copies.
String userId=KBus.getThreadUserId();

/*
 * 拷贝的操作ID
 */
String copyOperationId = JspTools.getPara(request , "Pk_CopyOperationId");

/*
 * 属性的操作id
 */
String propOperationId = JspTools.getPara(request , "Pk_PropOperationId" );



/*
 * 从剪贴板取得信息
 */
String cacheKey = null ;
String[]pathList =null;
String copyFold=null;
String isCopy = null;



//取得剪贴板的信息：路径列表以及要复制到的文件夹
cacheKey = userId + "_MyDocument_PasteBoard_PathList";
// The path list is cached as a String array and the target folder as a String; the null check
// below handles a missing entry.
pathList = (String[])KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});


cacheKey = userId + "_MyDocument_PasteBoard_CopyFold";
copyFold = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});



//清理剪贴板
cacheKey = userId + "_MyDocument_PasteBoard_PathList" ;
// The clipboard is cleared right after reading and before any validation, so even a rejected paste
// consumes it; a repeated request then finds null and ends with status -1.
KBus.invoke("CacheModel", "remove", new Object[]{null,cacheKey});
cacheKey = userId + "_MyDocument_PasteBoard_IsCopy" ;
KBus.invoke("CacheModel", "remove", new Object[]{null,cacheKey});
cacheKey = userId + "_MyDocument_PasteBoard_CopyFold" ;
KBus.invoke("CacheModel", "remove", new Object[]{null,cacheKey});



/*
 * 使用的缓存key
 */
String cacheStateKey = null;					//拷贝操作状态缓存Key
String cacheToCopyKey = null;					//需要拷贝的文件或者文件夹数量缓存key
String cacheCopyedKey = null;					//已经拷贝的文件或者文件夹数量缓存key

String cacheCurrentSourcePathKey = null;		//当前操作的源文件路径的缓存Key
String cacheCurrentTargetPathKey = null;		//当前操作的目标文件路径的缓存Key

String cacheErrorMsgKey = null;  				//存放错误异常信息的缓存Key
String cacheIsOverWriteAllKey = null;			//复制到存在相同文件夹下，是否全部覆盖的缓存key


//初始化unit内使用的相关缓存键值名称
cacheStateKey = userId + "_MyDocument_Copy_Status_" + copyOperationId;
cacheToCopyKey = userId + "_MyDocument_Copy_TotalCount_" + copyOperationId;
cacheCopyedKey = userId + "_MyDocument_Copy_CopyedCount_" + copyOperationId;
cacheCurrentSourcePathKey = userId + "_MyDocument_Copy_SourcePath_" + copyOperationId;
cacheCurrentTargetPathKey = userId + "_MyDocument_Copy_TargetPath_" + copyOperationId;
cacheErrorMsgKey = userId+"_MyDocument_Copy_Error_" + copyOperationId;
cacheIsOverWriteAllKey = userId+"_MyDocument_Copy_IsOverWriteAll_" + copyOperationId;


/** 设定缓存信息的初始值 **/
KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"0"});  //告知操作者开始准备拷贝，初始化中
KBus.invoke("CacheModel", "put", new Object[]{null,cacheToCopyKey,"0"});
KBus.invoke("CacheModel", "put", new Object[]{null,cacheCopyedKey,"0"});
KBus.invoke("CacheModel", "put", new Object[]{null,cacheCurrentSourcePathKey,""});
KBus.invoke("CacheModel", "put", new Object[]{null,cacheCurrentTargetPathKey,""});
KBus.invoke("CacheModel", "put", new Object[]{null,cacheErrorMsgKey,""});
KBus.invoke("CacheModel", "put", new Object[]{null,cacheIsOverWriteAllKey,"false"});



/*
 * 如果要复制到的位置是拷贝项本身或者包含在拷贝项的子目录里面，则不允许复制
 */


if (pathList == null || copyFold == null) {
	// An empty clipboard ends with status -1 while the error message stays empty.
	KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"-1"});  //剪贴板已清空，无法复制
	return;
}

boolean copytofoldhasfold = false;
for (int i=0;i<pathList.length;i++) {
	// Appending "/" keeps sibling names apart: with a selected item /a, the target /a or /a/b is
	// rejected while /ab is accepted.
	if (copyFold.equals(pathList[i]) || copyFold.startsWith(pathList[i]+"/")) {
		copytofoldhasfold = true;
	}
}

if (copytofoldhasfold) {
	// The message comes from the language resource e.100047 and is stored next to status -1 for
	// the poller.
	String errorMsg = KBus.getLang("e.100047");
	KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"-1"});  //告知复制过程中出现错误，终端复制过程
    KBus.invoke("CacheModel", "put", new Object[]{null,cacheErrorMsgKey,errorMsg});	//保存错误信息
    return; //如果有错误，则退出当前页面
}


try {
	// Status stays 0 while the counting pass below runs.
	KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"0"});  //告知操作者开始准备拷贝

	//统计文件的个数
	int fileCountInList = 0;
	// Only files are counted. A selected file adds 1, a folder adds its recursive file count and
	// an empty folder adds 0. A file plus a folder holding two files and a subfolder with one file
	// gives 1 + 3 = 4.
	for (int i=0;i<pathList.length;i++) {
	   if ((Boolean)KBus.invoke("PersonalFileModel", "isDir", new Object[]{pathList[i]})) {
		   fileCountInList = fileCountInList + getFileCount(pathList[i]);
	   } else {
		   fileCountInList =fileCountInList + 1;
	   }
	}
	// The total is published before status becomes 1, so a poller that sees 1 already has the
	// denominator for the copied count.
	KBus.invoke("CacheModel", "put", new Object[]{null,cacheToCopyKey,String.valueOf(fileCountInList)});  //设置将要拷贝的文件数量


	KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"1"});  //准备执行拷贝操作


	// Items are dispatched by isDir on the personal store; each helper rechecks its own
	// preconditions and returns silently when they fail.
	for ( int i=0;i<pathList.length;i++) {
		if ((Boolean)KBus.invoke("PersonalFileModel", "isDir", new Object[]{pathList[i]})) {
			doCopyFold(pathList[i] , copyFold , copyOperationId , propOperationId );
		} else {
			doCopyFile(pathList[i] , copyFold , copyOperationId , propOperationId);
		}
	}


	// Status is read again because doCopyFile or the cancel page may have changed it; only a run
	// still at 1 becomes 4, so a cancelled or timed-out copy keeps 3.
	String endStatus = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheStateKey});
	if ("1".equals(endStatus)) {
		KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"4"}); //拷贝完成
	}

} catch (Exception e) {
	// Any exception from counting, copying or property binding ends the whole paste; files already
	// copied stay in place and the exception message becomes the stored error text.
	KLog.error(e, userId,KStringTools.strings2string(pathList), copyFold  );
	String errorMsg = e.getMessage();

	KBus.invoke("CacheModel", "put", new Object[]{null,cacheStateKey,"-1"});  //告知复制过程中出现错误，终端复制过程
	KBus.invoke("CacheModel", "put", new Object[]{null,cacheErrorMsgKey,errorMsg});	//保存错误信息

}


      // Only whitespace is written; the result is reported solely through the cache entries.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException is ignored; any other throwable discards buffered output and goes to the
      // container's error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
    * 统计path文件夹下，所有的文件项数量
    * @param path
    */
   private int getFileCount(String path ) throws Exception{

	   // A non-folder returns 0, so single files are counted by the caller's file branch, not
	   // here.
	   boolean isdir = (Boolean)KBus.invoke("PersonalFileModel", "isDir", new Object[]{path});
	   if (!isdir) {
		   return 0;
	   }

	   int count = 0;
	   // A null listing counts as an empty folder. Child names are joined to the parent with "/"
	   // and normalized by parsePath before recursing.
	   String[]list = (String[])KBus.invoke("PersonalFileModel", "getDirList", new Object[]{path});

	   if (list==null) {
		   return 0;
	   }
	   for (int i=0;i<list.length;i++) {
		  String curpath = KStringTools.parsePath(path + "/" + list[i]);
		  if ((Boolean)KBus.invoke("PersonalFileModel", "isDir", new Object[]{curpath})) {
			  count = count + getFileCount(curpath);
		  } else {
			  count = count + 1;
		  }
	   }

	   return count;
   }



   /**
    * 将srcPath的文件夹复制到targetFold中
    * @param srcPath
    * @param targetFold
    * @throws Exception
    */
   private void  doCopyFold(String srcPath,String targetFold,String operationId,String propOperationId) throws Exception{

	   // The source is checked in the personal store and the target in the public store; if either
	   // check fails the item is skipped without error.
	   boolean srcIsDir = (Boolean)KBus.invoke("PersonalFileModel", "isDir", new Object[]{srcPath});
	   if (!srcIsDir) {
		   return;
	   }

	   boolean tagFoldIsDir = (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{targetFold});
	   if (!tagFoldIsDir) {
		   return;
	   }


	   String userId = "";
	   String foldName =  KStringTools.getName(srcPath);

	   // The folder keeps its source name under the target, e.g. /docs copied into /pub becomes
	   // /pub/docs.
	   String targetPath = KStringTools.parsePath(targetFold + "/" + foldName);

	   /*
	    * 判断目标文件夹在当前目录下是否存在，如果不存在则创建，并设置文件夹的属性信息。
	    */
	   boolean isExist = (Boolean)KBus.invoke("PublicFileModel", "isExist", new Object[]{targetPath});
	   // An existing folder of that name is merged into rather than replaced; an existing file of
	   // that name raises e.100505 and aborts the paste.
	   if (isExist) {
		   boolean isDir = (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{targetPath});
		   if (!isDir){
			   throw new Exception(KBus.getLang("e.100505")+":" + targetPath);
		   }
	   }  else {
		   // Category properties are bound only on a newly created folder, never on a merged
		   // existing one.
		   boolean fold = (Boolean)KBus.invoke("PublicFileModel", "createDir", new Object[]{targetPath});
		   if (!fold) {
			   throw new Exception(KBus.getLang("e.100504")+":"+targetPath);
		   }

		   //如果有分类器，则设置文件夹的属性值

		   if (KBus.hasModel("CategoryModel")) {
			   doSaveProps(targetPath, true, propOperationId);
		   }
	   }

	   // Rechecks the result so that a createDir reporting success without producing a folder
	   // still aborts with e.100504.
	   isExist = (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{targetPath});
	   if (!isExist) {
		   throw new Exception(KBus.getLang("e.100504")+":"+targetPath);
	   }


	   // Files go to doCopyFile and everything else recurses here. The status entry is read in
	   // doCopyFile, not here, so folders keep being created after status leaves 1 while their
	   // files are skipped.
	   String[] list = (String[])KBus.invoke("PersonalFileModel", "getDirList", new Object[]{srcPath});
	   if (list==null) {
		   return;
	   }
	   for (int i=0;i<list.length;i++) {
		  String curpath = KStringTools.parsePath(srcPath + "/" + list[i]);
		  boolean isfile =  (Boolean)KBus.invoke("PersonalFileModel", "isFile", new Object[]{curpath});
		  if (isfile) {
			  doCopyFile(curpath , targetPath ,operationId,propOperationId );
		  } else {
			  doCopyFold(curpath , targetPath,operationId,propOperationId );
		  }
	   }

   }


   /**
    * 拷贝文件srcPath到targetfold下面
    * 如果目标位置存在相同名称文件，且未设定全部覆盖，则等待用户确认是否覆盖
    * @param srcPath
    * @param targetFold
    * @throws Exception
    */
   private void doCopyFile(String srcPath,String targetFold , String operationId, String propOperationId) throws Exception{


	   //如果srcPath不是文件路径，则直接返回
	   boolean srcIsFile = (Boolean)KBus.invoke("PersonalFileModel", "isFile", new Object[]{srcPath});
	   // Skipped sources and targets do not add to the copied count.
	   if (!srcIsFile) {
		   return;
	   }

	   //如果targetfold 不是文件夹路径，则直接返回
	   boolean tagFoldIsDir =(Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{targetFold});
	   if (!tagFoldIsDir) {
		   return;
	   }


	   String userId = KBus.getThreadUserId() ;

	   String cacheKey = userId + "_MyDocument_Copy_Status_" + operationId;
	   String copyStatus =  (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});

	   // Any status other than 1, such as 3 after cancel or timeout, skips this file; later files
	   // are skipped too unless the status is set back to 1.
	   if (!copyStatus.equals("1")) {
		    return;
	   }

	   String fileName =  KStringTools.getName(srcPath);
	   String targetPath = KStringTools.parsePath(targetFold + "/" + fileName);

	   /**
	    * 如果要拷贝过去的文件存在，则检查该操作是否允许覆盖
	    * 如果不允许，则等待用户选择
	    */
	   boolean isExsit = (Boolean)KBus.invoke("PublicFileModel", "isExist", new Object[]{targetPath});
	   // An existing folder with the target name raises e.100506; an existing file leads either to
	   // an overwrite question or, with overwrite-all on, to deletion.
	   if (isExsit) {
		   boolean isdir = (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{targetPath});
		   if (isdir){
			   throw new Exception(KBus.getLang("e.100506") + ": " + targetPath);
		   }

			// The flag is compared with "true" ignoring case, so the initial "false" routes every
			// conflict to the question branch.
			cacheKey = userId+"_MyDocument_Copy_IsOverWriteAll_" + operationId;
			String isOverwriteAll = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});

		    //如果不是全部覆盖，则需要询问用户是否要覆盖该文件，用户也可以选择是覆盖全部文件
		   if (!isOverwriteAll.equalsIgnoreCase("true")) {

			    cacheKey = userId+"_MyDocument_Copy_Status_" + operationId;
			    // Status 2 together with the cached source and target paths tells a polling page
			    // which file needs an answer while this request thread blocks.
			    KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey,"2"});  //设定状态值有问题，等待用户确认反馈

			    /* 将当前拷贝文件的源文件和目标文件路径放入缓存 供用户选择是否覆盖时使用 */
			    cacheKey = userId+"_MyDocument_Copy_SourcePath_" + operationId;
			    String cacheKey1 = userId+"_MyDocument_Copy_TargetPath_" + operationId;
			    KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey,srcPath});
			    KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey1,targetPath});



			    /*
			     * 等待10分钟，直到用户确认
			     */
			    long starttime = System.currentTimeMillis();
			    // Polls once a second. Status 2 keeps waiting, 1 means overwrite approved, and any
			    // other value (3 from the cancel page, for instance) returns without copying this
			    // file.
			    while (true) {
			    	Thread.sleep(1 * 1 * 1000);

			    	cacheKey = userId+"_MyDocument_Copy_Status_" + operationId;
			    	String status = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});
			    	if (status.equals("2")) {
			    		//仍在等待用户确认
			    	} else if (status.equals("1")) {
			    		// The existing target is deleted before the copy; a failed delete raises
			    		// e.100507.
			    		boolean isdel = (Boolean)KBus.invoke("PublicFileModel", "deleteFile", new Object[]{targetPath});
			    		if (!isdel) {
			    			throw new Exception(KBus.getLang("e.100507")+"："+targetPath);
			    		}
			    		break;
			    	} else {
			    		return;
			    	}

			    	long currenttime = System.currentTimeMillis();
			    	// After more than 600000 ms (10 minutes) without an answer the status becomes
			    	// 3, which also makes every later doCopyFile call skip its file.
			    	if ((currenttime-starttime)>(60 * 10 * 1000)) {
			    		cacheKey = userId+"_MyDocument_Copy_Status_" + operationId;
			    		KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey,"3"});  //设定状态值有问题，等待用户确认反超时
			    		return;
			    	}
			    }
		   } else  {
			   	  // With overwrite-all on, the existing file is deleted without asking.
			   	  boolean isdel = (Boolean)KBus.invoke("PublicFileModel", "deleteFile", new Object[]{targetPath});
		    		if (!isdel) {
		    			throw new Exception(KBus.getLang("e.100507")+"："+targetPath);
		    	 }
		   }
	   }




		// The target must be gone before upload; a delete that reported success but left the file
		// raises e.100508.
		isExsit = (Boolean)KBus.invoke("PublicFileModel", "isExist", new Object[]{targetPath});
		if (isExsit) {
			throw new Exception(KBus.getLang("e.100508")+"："+targetPath);
		}



		 /* 将当前拷贝文件的源文件和目标文件路径放入缓存 */
	    cacheKey = userId+"_MyDocument_Copy_SourcePath_" + operationId;
	    // The current paths are published again so a poller shows the file now being copied, not
	    // only the one last asked about.
	    String cacheKey1 = userId+"_MyDocument_Copy_TargetPath_" + operationId;
	    KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey,srcPath});
	    KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey1,targetPath});

		// copyFile returns false only for empty paths; transfer failures arrive as exceptions and
		// propagate to the page's catch.
		boolean copy = copyFile(srcPath , targetPath);


		if (!copy){
			throw new Exception(KBus.getLang("e.100509")+"："+srcPath + " to " + targetPath);
		}

		//如果有分类器，则需要配置目标文件的属性
		if (KBus.hasModel("CategoryModel")) {
			// Files use the file variants of the cached property strings; doSaveProps still asks
			// CategoryModel whether binding applies.
			doSaveProps(targetPath, false, propOperationId);
		}

		// Only files actually transferred are counted, so skipped or declined files leave the
		// copied count below the total.
		String cacheKey2 = userId + "_MyDocument_Copy_CopyedCount_" + operationId;
		String toCopyCount_old = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey2});
		int copyedCount = KStringTools.toInt(toCopyCount_old);
		copyedCount = copyedCount + 1;
		KBus.invoke("CacheModel", "put", new Object[]{null,cacheKey2,String.valueOf(copyedCount)});

	}


   /**
    * 通过下载和上传token，将个人文件srcPath的内容拷贝到公共文件targetPath
    * @param srcPath
    * @param targetPath
    * @throws Exception
    */
	private static boolean copyFile(String srcPath,String targetPath) throws Exception{


		// Null or empty paths return false without contacting any store.
		if (srcPath==null || srcPath.length() == 0) {
			return false;
		}
		if (targetPath==null || targetPath.length() == 0) {
			return false;
		}


		Exception err = null;
		String downtoken = "";
		String uptoken = "";
		// Both flags are passed unchanged to acquireUploadToken and to submitUploadToken, and here
		// they are always true.
		boolean fileIsSecret = true;
		boolean fileIsChange = true;


		// Order matters: the download token comes from the personal store and the upload token
		// from the public store. KFS_CopyTokenData moves the data between them, and
		// submitUploadToken completes the target file.
		try {
			//获得文件下载token
			downtoken = (String) KBus.invoke("PersonalFileModel", "acquireDownloadToken",
										new Object[]{srcPath,""});

			//获得文件上传token
			uptoken =(String) KBus.invoke("PublicFileModel", "acquireUploadToken",
							   new Object[]{targetPath,fileIsSecret,fileIsChange });

			//对token所表示的文件内容进行拷贝
			KBus.invoke("KFSModel", "KFS_CopyTokenData",
						new Object[]{downtoken,uptoken });

			KBus.invoke("PublicFileModel", "submitUploadToken",
				                new Object[]{uptoken,targetPath,fileIsSecret,fileIsChange});
		} catch (Exception e) {
			err = e;
		} finally {
			// A download token that was obtained is released in every outcome; errors during
			// release are swallowed so they cannot replace the original exception.
			if (downtoken!=null && downtoken.length() > 0 ) {
				try {
					KBus.invoke("PersonalFileModel", "releaseToken", new Object[]{downtoken});
				} catch (Exception e) {
				}
			}
			// The upload token is released only on failure; on success submitUploadToken was the
			// last call made with it.
			if (err!=null) {
				if (uptoken!=null && uptoken.length() > 0 ) {
					try {
						KBus.invoke("PublicFileModel", "releaseToken", new Object[]{uptoken});
					} catch (Exception e) {

					}
				}
			}
		}

		// The first transfer failure is rethrown after cleanup.
		if (err!=null) {
			throw err;
		}
		return true;
	}


	 /**
     * 保存文件的属性信息
     *
     * @param filePath
     * @param isDir
     * @param propOperationId
     * @throws Exception
     */
    private void doSaveProps(String filePath , boolean isDir , String propOperationId ) throws Exception {

    	/*
    	 * 从cache 缓存中取得设定好的值
    	 */
    	String cacheKey = null;
    	// The four property strings are keyed by the property operation id, not the user id, with
    	// a plain and a category variant for both files and folders.
    	String fileCategoryProps = null;
    	String fileProps = null;
    	String dirCategoryProps = null;
    	String dirProps	= null;



    	cacheKey = propOperationId + "_File_CategoryProps";
    	fileCategoryProps = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});

    	cacheKey = propOperationId + "_File_FileProps";
    	fileProps = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});

    	cacheKey = propOperationId + "_Dir_CategoryProps";
    	dirCategoryProps = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});

    	cacheKey = propOperationId + "_Dir_FileProps";
    	dirProps = (String)KBus.invoke("CacheModel", "get", new Object[]{null,cacheKey});

    	/*
    	 * 判断是否需要设置属性。
    	 */
    	boolean isNeed = false;
    	// CategoryModel decides for the parent folder of the new item, with separate questions for
    	// subfolders and files; a false answer binds nothing.
    	if (isDir) {
    		if (KBus.hasModel("CategoryModel")) {
    			boolean need = (Boolean)KBus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubDir", new Object[]{KStringTools.getParentPath(filePath)});
    			if (need) isNeed = true;
    		}
    	} else {
    		if (KBus.hasModel("CategoryModel")) {
    			boolean need = (Boolean)KBus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubFile", new Object[]{KStringTools.getParentPath(filePath)});
    			if (need) isNeed = true;
    		}
    	}

    	if (!isNeed) {
    		return;
    	}


    	String props = (isDir?dirProps:fileProps);
    	String categoryProps = (isDir?dirCategoryProps:fileCategoryProps);

    	/*
    	 * 格式：propName.key=value#@#propName.key=value
    	 */
    	String[][] propList = null;

    	// A null string becomes empty. Entries split on #@# become name/value pairs at the first
    	// "=", so "a.k=1#@#b" gives [a.k, 1] and [b, ""]. An entry whose first "=" is its first
    	// character keeps the whole text as its name, since indexOf must be above 0.
    	if (props==null) { props=""; }
    	String[] temp1 = KStringTools.stringsClear(props.split("#@#"));
    	if (temp1 != null) {
    		propList = new String[temp1.length][2];
    		for (int i = 0; i < temp1.length; i++) {
    			if (temp1[i].indexOf("=") > 0) {
    				propList[i][0] = temp1[i].substring(0, temp1[i].indexOf("="));
    				propList[i][1] = temp1[i].substring(temp1[i].indexOf("=") + 1);
    			} else {
    				propList[i][0] = temp1[i];
    				propList[i][1] = "";
    			}
    		}
    	}

    	/*
    	 * 格式：cateName#@#propName.key=value#@#propName.key=value##@@##cateName#@#propName.key=value
    	 */

    	String[] bindCategoryNames = null;
    	String[][] bindCategoryItemProps = null;

    	if (categoryProps==null) { categoryProps=""; }
    	// Groups split on ##@@## and empty groups are skipped; within a group the first #@# field
    	// is the category name and the rest are its properties.
    	String[] temp2 = categoryProps.split("##@@##");
    	if (temp2 != null) {

    		for (int i = 0; i < temp2.length; i++) {

    			if (temp2[i]==null || temp2[i].length()==0) {
    				continue;
    			}

    			String[] temp = temp2[i].split("#@#");

    			String catename = temp[0];
    			String[][] catproplist = null;
    			// The name slot is blanked before stringsClear so the name is not parsed again as
    			// a property of its own category.
    			temp[0] = "";

    			String[] array = KStringTools.stringsClear(temp);

    			if (array != null) {
    				// Each row is [category, property, value], so the group "c1#@#p.k=v" yields
    				// the single row [c1, p.k, v].
    				catproplist = new String[array.length][3];
    				for (int k = 0; k < array.length; k++) {
    					catproplist[k][0] = catename;
    					if (array[k].indexOf("=") > 0) {
    						catproplist[k][1] = array[k].substring(0,array[k].indexOf("="));
    						catproplist[k][2] = array[k].substring(array[k].indexOf("=") + 1);
    					} else {
    						catproplist[k][1] = array[k];
    						catproplist[k][2] = "";
    					}
    				}
    			}
    			// Both arrays are extended once per non-empty group in the same order, so a name
    			// and its property table share an index; a group without properties adds a null
    			// table.
    			bindCategoryNames = KStringTools.stringsAppend(bindCategoryNames, catename);
    			bindCategoryItemProps = KStringTools.stringsAdd(bindCategoryItemProps, catproplist);
    		}
    	}


    		// Plain properties, category names and per-category rows are bound to the new item in
    		// one call.
    		KBus.invoke("CategoryModel", "batchBindPropsAfterCreateFile", new Object[]{filePath , propList , bindCategoryNames , bindCategoryItemProps });
    }


}
