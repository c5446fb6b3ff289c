/*
 * Restores items from a per-user recycle area into a target folder, and records progress in a
 * shared cache so that other requests can poll it or cancel it. The page reads an operation id, a
 * target folder and a "#@#"-separated path list, then resets the cache entries for that user and
 * id. It counts the files to restore with getFileCount, sets the status to "1", and passes each
 * path to doRestorationFold (recursive for folders) or doRestorationFile. RestorationFile uploads
 * every stored version of a file and then deletes the recycled copy. The status ends at "3" when
 * the run completes, or at "-1" with the error message on any exception.
 */
package org.apache.jsp.basic.system.filerestoration;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class action_005fdo_005frestoration_005ffile_jsp extends HttpJspBase
    implements JspSourceDependent {



	// 获取目录内的文件数量
	private int getFileCount(String path) throws Exception{
		Boolean b = (Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", path);
		if( ! b.booleanValue() ) return 0;
		String[] dlist = (String[])KBus.invoke("PublicFileModel", "getRecycledDirList", path);
		if( dlist == null ) return 0;
		int count = 0;
		for (int i=0; i < dlist.length; i++) {
			String cpath = path + "/" + dlist[i];
			cpath = KStringTools.parsePath( cpath );
			b = (Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", cpath);
			if( b.booleanValue() ){
				count += getFileCount(cpath);
			}else{
				count ++;
			}
		}
		return count;
	}

	/**
	* 处理文件夹还原
	*/
	private void doRestorationFold(String spath, String dpath, String fid) throws Exception {
		Boolean bo = (Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", spath);
		if( ! bo.booleanValue() ) return;
		bo = (Boolean) KBus.invoke("PublicFileModel", "isDir", dpath);
		if( ! bo.booleanValue() ) return;

		String msg = "";

		String name = KStringTools.getName( spath );
		String filepath = dpath + "/" + name;
		filepath = KStringTools.parsePath( filepath );

		bo = (Boolean) KBus.invoke("PublicFileModel", "isExist", filepath);
		if( bo.booleanValue() ){
			bo = (Boolean) KBus.invoke("PublicFileModel", "isDir", filepath);
			if( ! bo.booleanValue() ) throw new Exception(KBus.getLang("e.100505") + ": " + filepath);
		}else{
			KBus.invoke("PublicFileModel", "createDir", filepath);
		}

		// Checks again after createDir, so a failed creation stops here with e.100531 and is not
		// passed on to each child.
		bo = (Boolean) KBus.invoke("PublicFileModel", "isDir", filepath);
		if( ! bo.booleanValue() ) throw new Exception(KBus.getLang("e.100531") + ": " + filepath);

		String[] dlist = (String[]) KBus.invoke("PublicFileModel", "getRecycledDirList", spath);
		if (dlist != null && dlist.length > 0) {
			for (int i=0; i <dlist.length; i++ ) {
				String cpath = spath +  "/"  + dlist[i];
				cpath = KStringTools.parsePath( cpath );
				bo = (Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", cpath);
				if (bo.booleanValue()) {
					doRestorationFold(cpath, filepath, fid );
				}else{
					doRestorationFile(cpath, filepath, fid );
				}
			}
		}
		// The recycled folder is deleted only while the status is still "1". After a cancel writes
		// "3", the folder is kept along with any children not yet restored.
		String cstatus = (String) KBus.invoke("CacheModel", "get", null, KBus.getThreadUserId() + "_Restoration_Status_" + fid);
		if( ! "1".equals(cstatus) ) return; //未在处理中，保留回收站文件夹
		//删除当前文件夹
		boolean rs = (Boolean) KBus.invoke("PublicFileModel", "deleteRecycledDir", spath);
		if( ! rs ){
			throw new Exception(KBus.getLang("e.100512") + ": " + filepath); //无法删除文件
		}
	}


	/**
	* 处理文件还原
	*/
	private void doRestorationFile(String spath, String dpath, String fid) throws Exception {
		Boolean bo = (Boolean) KBus.invoke("PublicFileModel", "isRecycledFile", spath);
		if( ! bo.booleanValue() ) return;
		bo = (Boolean) KBus.invoke("PublicFileModel", "isDir", dpath);
		if( ! bo.booleanValue() ) return;

		String uuid = KBus.getThreadUserId();
		String cstatus = "";

		String spStatus = uuid + "_Restoration_Status_" + fid;
		cstatus = (String) KBus.invoke("CacheModel", "get", null, spStatus);
		if( ! cstatus.equals("1") ) return; //未在处理中

		String msg = "";

		String name = KStringTools.getName( spath );
		String filepath = dpath + "/" + name;
		filepath = KStringTools.parsePath( filepath );


		bo = (Boolean) KBus.invoke("PublicFileModel", "isExist", filepath);
		if( bo.booleanValue() ){
			throw new Exception(KBus.getLang("e.100532") + ": " + filepath); //文件已存在
		}
		// Source and target are stored before the copy, so the progress page shows the file
		// currently being restored.
		String tempkey = uuid + "_Restoration_SourcePath_" + fid;
		KBus.invoke("CacheModel", "put", null, tempkey, spath);
		tempkey = uuid + "_Restoration_TargetPath_" + fid;
		KBus.invoke("CacheModel", "put", null, tempkey, filepath);

		boolean rs = RestorationFile( spath, filepath  );
		if( rs ){
		}else{
			throw new Exception(KBus.getLang("e.100533") + "："+ spath + " to " + filepath); //处理失败
		}

		// The counter is incremented only after a successful copy; it is parsed with toInt and
		// stored back, so "4" becomes "5".
		String skey = uuid + "_Restoration_RestorationedCount_" + fid;
		cstatus = (String)KBus.invoke("CacheModel", "get", null, skey);
		int fcount = KStringTools.toInt( cstatus );
		fcount ++;
		KBus.invoke("CacheModel", "put", null, skey, String.valueOf( fcount )  );
	}

    /**
     * 回收站内单文件还原， 源路径 --> 目标路径（包括文件名）
     * @param spath 源路径（回收站内文件）
     * @param dpath 目标路径
     * @return 是否还原成功
     */
    private static boolean RestorationFile(String spath, String dpath) throws Exception {
        if( spath == null || spath.length() == 0 ) return false;
        if( dpath == null || dpath.length() == 0 ) return false;

        boolean rs = false;
        try {
			int Ver = KStringTools.toInt((String) KBus.invoke("PublicFileModel", "getRecycledFile_Version", spath));
			boolean firstadd = false;
			for (int i=0; i<=Ver; i++) {
				String vtoken = "";
				InputStream readstrm = null;
				try {
					String vstr = String.valueOf(i);
					boolean bs = (Boolean)KBus.invoke("PublicFileModel", "isRecycledVersion", new Object[]{spath, vstr});
					if (bs) {
						readstrm = (InputStream)KBus.invoke("PublicFileModel", "readRecycledVersion", new Object[]{spath, vstr});
						if (readstrm == null) {
							throw new Exception(KBus.getLang("e.100510")+": " + spath); //无法读取文件
						}else{
							// 仅第一个存在的版本以 bi = true 提交
							boolean bi = true;
							boolean bc = true;
							// firstadd records that one version has already been sent. Example: if
							// version 0 is missing and versions 1 and 2 exist, version 1 is sent
							// with bi true and version 2 with bi false.
							if (firstadd == false) {
								firstadd = true;
							}else{
								bi = false;
							}
							// Each version goes through a token cycle: acquire a token for dpath,
							// stream the data with KFS_UploadTokenData, then submit the token with
							// the same flags.
							vtoken = (String)KBus.invoke("PublicFileModel", "acquireUploadToken", new Object[]{dpath, Boolean.valueOf(bi), Boolean.valueOf(bc)});
							KBus.invoke("KFSModel", "KFS_UploadTokenData", new Object[]{vtoken, readstrm});
							KBus.invoke("PublicFileModel", "submitUploadToken", new Object[] {vtoken,dpath,Boolean.valueOf(bi), Boolean.valueOf(bc)});
						}
					}
				}catch (Exception e) {
					throw e;
				}finally {
					// The token is released and the stream closed for every version, even after a
					// failure. Errors from these cleanup calls are ignored so they cannot replace
					// the original exception.
					if (vtoken != null && vtoken.length() > 0) {
						try {
							KBus.invoke("PublicFileModel", "releaseToken", vtoken);
						}catch (Exception e) {}
					}
					try {
						if (readstrm != null) {
							readstrm.close();
						}
					}catch (Exception ce) {}
				}

			}

           // The recycled file is deleted only after all of its versions are uploaded. If the
           // delete fails, the copy remains at the destination and e.100535 is thrown.
           boolean bv = (Boolean)KBus.invoke("PublicFileModel","deleteRecycledFile",spath);
			if( ! bv ) throw new Exception(KBus.getLang("e.100535")+ ": " + spath); //无法删除回收站文件
            rs = bv;


        } catch (Exception ioe) {

            throw ioe;
        }

        return rs;
    }

    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html; charset=utf-8");
      // Gets a page context with a session and an 8192-byte autoflush buffer; the finally block
      // releases it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

	String uuid = KBus.getThreadUserId();
	String fid = JspTools.getPara(request, "Pk_RestorationOperationId");
	String targetFold = JspTools.getPara(request, "Tx_TargetFold");
	String pathlist = JspTools.getPara(request, "Tx_PathList");
	// A missing Tx_PathList becomes "" so that split does not throw; split then yields one empty
	// entry.
	pathlist = pathlist == null ? "" :  pathlist;
	String [] paths = pathlist.split("#@#");
	//初始化当前的还原状态
	String spStatus = uuid + "_Restoration_Status_" + fid;
	// Every key has the user id as prefix and the operation id as suffix, so separate users or ids
	// use separate entries. The cancel and progress pages build the same keys.
	String skTotalCount = uuid + "_Restoration_TotalCount_" + fid;
	String skRestorationedCount = uuid + "_Restoration_RestorationedCount_" + fid;
	String spPath = uuid + "_Restoration_SourcePath_" + fid;
	String sdPath = uuid + "_Restoration_TargetPath_" + fid;
	String spErrmsg = uuid + "_Restoration_Error_" + fid;
	String spIsOverWriteAll = uuid + "_Restoration_IsOverWriteAll_" + fid;

	// Resets all progress entries before counting, so a poll during counting sees status "0" and
	// zero counts, not values left over from an earlier run with the same id.
	KBus.invoke("CacheModel", "put", null, spStatus, "0");
	KBus.invoke("CacheModel", "put", null, skTotalCount, "0");
	KBus.invoke("CacheModel", "put", null, skRestorationedCount, "0");
	KBus.invoke("CacheModel", "put", null, spPath, "");
	KBus.invoke("CacheModel", "put", null, sdPath, "");
	KBus.invoke("CacheModel", "put", null, spErrmsg, "");

	try {
		//重置当前状态
		KBus.invoke("CacheModel", "put", null, spStatus, "0");

		//遍历要还原的路径，获取文件总数
		int totalFile = 0;
		// A loose recycled file counts as 1; a path that is neither a recycled folder nor a
		// recycled file counts as 0.
		for (int i=0; i < paths.length; i++) {
			Boolean bo = (Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", paths[i]);
			if( bo.booleanValue()  ){
				totalFile += getFileCount( paths[i] );
			}else{
				bo = (Boolean) KBus.invoke("PublicFileModel", "isRecycledFile", paths[i]);
				if( bo.booleanValue() ){
					totalFile ++;
				}
			}
		}
		//缓存总文件数
		KBus.invoke("CacheModel", "put", null, skTotalCount, String.valueOf( totalFile )  );

		//开始处理文件
		KBus.invoke("CacheModel", "put", null, spStatus, "1");
		// Status "1" must be set before this loop because both restore methods check it. If a
		// cancel changes it, the loop still visits every path but copies nothing further.
		for (int i=0; i < paths.length; i++) {
			Boolean bo = (Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", paths[i]);
			if(  bo.booleanValue() ){
				doRestorationFold(paths[i], targetFold, fid );
			}else{
				doRestorationFile(paths[i], targetFold, fid );
			}
		}
		// Completion writes "3", the same value the cancel page writes.
		KBus.invoke("CacheModel", "put", null, spStatus, "3");

	} catch (Exception e) {
		// An exception stops the remaining paths, but files already restored stay where they are.
		// The status "-1" and the message are stored for the progress page, and return skips the
		// rest of the output.
		KLog.error(e, uuid, targetFold, pathlist);

		KBus.invoke("CacheModel", "put", null, spStatus, "-1");
		KBus.invoke("CacheModel", "put", null, spErrmsg, e.getMessage());
		return;
	}
	
	
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException is passed over. Any other error clears the buffered output and is
      // handed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
