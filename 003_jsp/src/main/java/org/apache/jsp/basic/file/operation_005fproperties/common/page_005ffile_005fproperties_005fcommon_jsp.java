/*
 * Renders an HTML properties panel for the file or folder named by the Tx_Path request parameter.
 * _jspService first normalises the path and checks that it exists. It then gathers owner, time,
 * version, size, lock, workflow, link and permission data through KBus model calls and folds them
 * into display strings. Next it writes one of two table layouts, chosen by whether the path is a
 * folder. Finally it emits script that turns the permission flags into a localized list and opens
 * dialogs. Paths placed inside script string literals go through jsString, while paths placed in
 * element text or attributes go through htmlESC.
 */
package org.apache.jsp.basic.file.operation_005fproperties.common;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005ffile_005fproperties_005fcommon_jsp extends HttpJspBase
    implements JspSourceDependent {



	/**
	 * Shared factory that hands out the per-request PageContext in _jspService and takes it back
	 * in the finally block.
	 */
	private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

	/**
	 * Returned by getDependants but never assigned in this class, so it stays null.
	 */
	private static List _jspx_includes;

	public Object getDependants() {
		return _jspx_includes;
	}
	
	private ExpressionFactory _el_expressionfactory;
	private AnnotationProcessor _jsp_annotationprocessor;
	
	/**
	 * Runs once before any request and caches the EL expression factory and the annotation
	 * processor from the servlet context; _jspService reads neither field.
	 */
	public void _jspInit() {
		_el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
		_jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
	}
	public void _jspDestroy() {
	}

	private static String jsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Single request path: set up the page context, load all data, return early if the path is
	 * missing, then write the markup and script, with errors handled in catch and cleanup in
	 * finally.
	 */
	public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
		throws IOException, ServletException {

		final PageContext pageContext;
		javax.servlet.http.HttpSession session = null;
		final javax.servlet.ServletContext application;
		final javax.servlet.ServletConfig config;
		JspWriter out = null;
		final Object page = this;
		JspWriter _jspx_out = null;
		PageContext _jspx_page_context = null;


		try {
			// The content type is set before the page context is created, so the writer obtained
			// below encodes in UTF-8.
			response.setContentType("text/html; charset=utf-8");
			// Arguments: no error page URL, session required, an 8192-byte buffer and autoflush
			// on; the buffer is what the catch block can still clear.
			pageContext = _jspxFactory.getPageContext(this, request, response,
						null, true, 8192, true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

out.write("\r\n\r\n\r\n");

	// getPara is read twice, and calling length() on its result means a null parameter value would
	// throw here. Both arms of the ternary pass a string to parsePath, so an empty parameter
	// yields parsePath("").
	String Tx_Path = KStringTools.parsePath(JspTools.getPara(request, "Tx_Path").length()==0?"":JspTools.getPara(request, "Tx_Path"));

	//--是否是文件夹--//
	boolean isDir = (Boolean)KBus.invoke( "PublicFileModel", "isDir", new Object[]{Tx_Path});
	
	//--文件--//
	String Tx_ExistItem = KStringTools.getName(Tx_Path);
	String Tx_FileExt = KStringTools.getFileExt(Tx_Path);	
	// Parent folder used by the file layout's "parent folder" link; it is replaced with "/" when
	// the path is the root.
	String Tx_UpperPath = KStringTools.getParentPath(Tx_Path);
	
	//--判断资源是否存在--//
	if(	!(Boolean)KBus.invoke( "PublicFileModel", "isExist", new Object[]{Tx_Path}) ) {
		// The missing-path case stops here with a warning that contains the escaped path. The
		// isDir lookup above has already run by this point, but none of the metadata, permission
		// or lock calls below have.
		JspTools.warn(out, KBus.getLang("v.pathnotexist")+": "+JspTools.htmlESC(Tx_Path));
		// Returning inside the try still runs the finally block, so the page context is released
		// on this path too.
		return;
	}
	
	
	String Tx_ExtMemo = "";
	String Tx_UpdateTime = "";
	String Tx_UpdateUserName = "";
	String Tx_User_1 = "";
	String Tx_Size = "";
	String Tx_ValidityTime = "";	
	
	// Creator name, later rendered through getUserHtml in both layouts and blanked for the root.
	String Tx_CreatUserName = (String)KBus.invoke( "PublicFileModel", "getCreateUser", new Object[]{Tx_Path});	
	// The (Long) cast unboxes, so a null time from the model would throw NullPointerException. The
	// epoch value is turned into a string, and parseTime then reformats it for display.
	String Tx_CreatTime = KTimeTools.Long2String((Long)KBus.invoke( "PublicFileModel", "getCreateTime", new Object[]{Tx_Path}));
	Tx_CreatTime = KTimeTools.parseTime(Tx_CreatTime);
	
	String Tx_ModifyUserName = (String)KBus.invoke( "PublicFileModel", "getModifyUser", new Object[]{Tx_Path});	
	String Tx_ModifyTime = KTimeTools.Long2String((Long)KBus.invoke( "PublicFileModel", "getModifyTime", new Object[]{Tx_Path}));
	Tx_ModifyTime = KTimeTools.parseTime(Tx_ModifyTime);
	
// Current version, shown in the file layout and passed to FileIdModel together with the path.
String Tx_Version = (String)KBus.invoke( "PublicFileModel", "getVersion", new Object[]{Tx_Path});
	//--文件大小--//
	long fileSize = (Long)KBus.invoke( "PublicFileModel", "getFileSize", new Object[]{Tx_Path});
	// Exact byte count with thousands grouping, e.g. 1536 becomes "1,536"; it is shown in
	// parentheses beside the scaled size.
	String Tx_FileSize1 = new DecimalFormat("###,###,###,###").format(fileSize);
	// Two fixed decimals with grouping. Both scaled branches divide values of at least 1024 bytes,
	// so d is always at least 1.0.
	DecimalFormat df = new DecimalFormat("###,###.00");
	// The three ranges cover every long: values below 1024 (negatives included) stay as bytes,
	// values from 1024 up to 1048575 become KB, and larger values become MB. For example,
	// 2,621,440 bytes gives 2621440/1024/1024 = 2.5, which is shown as "2.50 MB". 1024*1024 is
	// computed as an int, 1048576, and does not overflow.
	if (fileSize < 1024){
		 Tx_Size = String.valueOf(fileSize)+" "+KBus.getLang("v.byte");
	}else if((fileSize >= 1024) && (fileSize < (1024*1024))){
		double d = (double)fileSize / 1024.0;
		Tx_Size=df.format(d)+" KB";
	}else if(fileSize >= (1024*1024)){
		double d = ((double)fileSize/1024.0)/1024.0;
		Tx_Size=df.format(d)+" MB";
	}
	
	
	String Tx_Size1 = "";

	
	//--图标--//
	String Tx_Url = "";
	// Files get an icon chosen from their path; folders get a fixed folder image. The URL is
	// HTML-escaped later because it sits in a quoted img src attribute.
	if(!isDir) {
		Tx_Url = JspTools.getFileIconUrl_Big(Tx_Path);
	} else {
		Tx_Url = "/kass/basic/file/image/icon_big/fold.gif";
	}
	//--根目录信息--//
	if(Tx_Path.equals("/")){
		// The root has no name segment, so the localized root label is used instead; a null or
		// empty label is normalized to "" so later output never receives null.
		Tx_ExistItem = KBus.getLang("v.rootdir");
		if(Tx_ExistItem==null || Tx_ExistItem.length()==0)
			Tx_ExistItem = "";	
		// The root's parent link points back to the root itself.
		Tx_UpperPath = "/";
		Tx_CreatUserName = "";
	}
	
	
//--当前用户权限--//
	String threadUserId = KBus.getThreadUserId();
	// Each flag calls hasPermission with the thread's user, the path and its own numeric code.
	// canModifyPermission uses a separate model method instead. Every (Boolean) cast unboxes, so a
	// null reply would throw. All ten results are printed into the script block near the end.
	boolean canVisible = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 1});
	boolean canPreview = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 8});
	boolean canPrint = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 16});
	boolean canCreateDir = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 2});
	boolean canCreateFile = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 4});
	boolean canDownloadFile = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 32});
	boolean canModifyFile = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 64});
	boolean canDeleteFile = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 128});
	boolean canModifyPermission = (Boolean)KBus.invoke( "PermissionModel", "canModefyPermission", new Object[]{threadUserId, Tx_Path});
	boolean canFullControl = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{threadUserId, Tx_Path, 512});//全部控制
 
	//--状态--//
	String Tx_Status = "";

	// Lock state applies to files only; the short-circuit && means LockModel is never called for
	// folders. Each status segment ends with ";<br> " so that segments stack vertically in the
	// status cell.
	if(!isDir && (Boolean)KBus.invoke( "LockModel", "isCheckedout", new Object[]{Tx_Path})) {
		String Tx_CheckOutUser = (String)KBus.invoke( "LockModel", "getCheckoutUser", new Object[]{Tx_Path});
		String Tx_CheckOutTime = (String)KBus.invoke( "LockModel", "getCheckoutTime", new Object[]{Tx_Path});
		// parseTime runs only on a non-empty checkout time; a null time is concatenated into the
		// status as the text "null".
		if(Tx_CheckOutTime!=null && Tx_CheckOutTime.length()>0) {
			Tx_CheckOutTime = KTimeTools.parseTime(Tx_CheckOutTime);
		}
		Tx_Status += KBus.getLang( "m.000318" )+", "+KBus.getLang( "m.000053" )+": "+JspTools.getUserHtml(Tx_CheckOutUser)+", "+KBus.getLang( "m.000054" )+": "+Tx_CheckOutTime+";<br> ";
	}
	
	
	//--显示流程状态--//
	if( KBus.hasModel("FileStatusModel") ) {
		// The workflow status is read only when KBus reports that FileStatusModel is present. A
		// null status would throw at length() below, and an empty status adds nothing.
		String Tx_FileStatus = (String)KBus.invoke("FileStatusModel", "getFileStatus", new Object[]{Tx_Path});
		String Tx_StatusUser = (String)KBus.invoke("FileStatusModel", "getStatusUser", new Object[]{Tx_Path});
		String Tx_StatusTime = (String)KBus.invoke("FileStatusModel", "getStatusTime", new Object[]{Tx_Path});
		if(Tx_FileStatus.length()>0) {			
			Tx_Status += KBus.getLang("v.flagstatus")+": "+Tx_FileStatus+", "+KBus.getLang("m.000319")+": "+
			JspTools.getUserHtml(Tx_StatusUser)+", "+KBus.getLang("m.000320")+": "+Tx_StatusTime+";<br> ";
		}
	}
	//--显示关联状态--//
	if(KBus.hasModel("FileLinkModel") && !isDir) {
		// Becomes true if any linked file reports an unconfirmed status; the loop checks every
		// link, and a null link array counts as having no links.
		boolean IsUnConfirmLink = false;
		String[] LinkFiles = (String[])KBus.invoke("FileLinkModel", "getLinkFiles", new Object[]{Tx_Path});
		if(LinkFiles!=null) {
			for(int i=0; i<LinkFiles.length; i++) {
				boolean result = (Boolean)KBus.invoke("FileLinkModel", "isConfirmStatus", new Object[]{Tx_Path,LinkFiles[i]});
				if(!result) {
					IsUnConfirmLink = true;
				}
			}
		}
		// One message is appended no matter how many links are unconfirmed.
		if(IsUnConfirmLink) {
			Tx_Status += KBus.getLang("m.000321")+";<br> ";
		}
	}
						

// Outer table: the left column holds the large icon and the right column holds the property table
// written by one of the two branches below.
out.write("\r\n\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/TabControl.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n\r\n<html>\r\n<body >\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% height=100% >\r\n\t<tr height=10><td width=100></td><td></td></tr>\r\n\t<tr>\r\n\t<td align=center valign=top><img src='");
out.print(JspTools.htmlESC(Tx_Url));
out.write("'></td>\r\n\t<td align=left valign=top>\r\n\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% valign=top style='table-layout:fixed;'>\r\n\t\t\t");
// The folder layout uses two columns per row, while the file layout uses four so that size and
// version, and user and time, can share a row.
if(isDir) { 
out.write("\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td width=\"150px\">");
out.print(KBus.getLang("v.name"));
out.write(":</td>\r\n\t\t\t\t\t<td  ><span><a href='#' onclick='OpenFold(\"");
// The path sits in a double-quoted JavaScript string inside a single-quoted onclick attribute, so
// jsString must escape both quote kinds.
out.print(jsString(Tx_Path));
out.write("\")' >");
 // The root shows the localized root label; any other folder shows only its escaped last path
 // segment.
 if(Tx_Path.equals("/")) {
						out.write(KBus.getLang("v.rootdir"));
					} else {
						out.write(JspTools.htmlESC(KStringTools.getName(Tx_Path)));
					}
				
out.write("</a></span></td>\r\n\t\t\t\t</tr>\r\n\t\t\t\t<tr height=10><td colspan=\"2\"></td></tr>\t\t\t\t\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td  >");
out.print(KBus.getLang("v.parentfold"));
out.write(":</td>\r\n\t\t\t\t\t<td  ><span><a href='#' onclick='OpenFold(\"");
// The parent link is recomputed from Tx_Path here rather than taken from Tx_UpperPath.
out.print(jsString(KStringTools.getParentPath(Tx_Path)));
out.write("\")' >");
out.print( JspTools.htmlESC(KStringTools.getParentPath(Tx_Path)) );
out.write("</a></span></td>\r\n\t\t\t\t</tr>\t\t\t\t\r\n\t\t\t\t<tr height=20><td colspan=\"2\"><div class=\"SplitLine\" style='text-align:left; width:90%;'></div></td></tr>\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.createuser"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(JspTools.getUserHtml(Tx_CreatUserName));
out.write("</td>\r\n\t\t\t\t</tr>\t\t\t\r\n\t\t\t\t<tr height=10><td colspan=\"2\"></td></tr>\t\t\t\t\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.createtime"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(Tx_CreatTime);
out.write("</td>\r\n\t\t\t\t</tr>\t\t\t\t\t\r\n\t\t\t\t<tr height=10><td colspan=\"2\"></td></tr>\t\t\t\t\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.modifyuser"));
out.write(":</td>\r\n\t\t\t\t\t<td>");
out.print(JspTools.getUserHtml(Tx_ModifyUserName));
out.write("</td>\r\n\t\t\t\t</tr>\t\t\t\r\n\t\t\t\t<tr height=10><td colspan=\"2\"></td></tr>\t\t\t\t\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.modifytime"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(Tx_ModifyTime);
out.write("</td>\r\n\t\t\t\t</tr>\r\n\t\t\t\t<tr height=20><td colspan=\"2\"><div class=\"SplitLine\" style='text-align:left; width:90%;'></div></td></tr>\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td  valign=top>");
out.print(KBus.getLang("v.foldstatus"));
out.write(":</td>\r\n\t\t\t\t\t<td ><font color=\"green\">");
// Tx_Status is printed without escaping because it carries <br> tags and the markup built by
// getUserHtml.
out.print(Tx_Status);
out.write("</font></td>\r\n\t\t\t\t</tr>\t\r\n\t\t\t\t<tr height=10><td colspan=\"2\"></td></tr>\t\t\t\t\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.mypermission"));
// This cell is left empty and filled by the ready handler further down. Both layouts use the id
// PermissionList, and only one of them is rendered.
out.write(":</td>\r\n\t\t\t\t\t<td  id=\"PermissionList\">\t\t\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\t\t\t\t\r\n\t\t\t\t<tr height=20><td colspan=\"2\"><div class=\"SplitLine\" style='text-align:left; width:90%;'></div></td></tr>\r\n\t\t\t\t<tr height=25>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.size"));
// The button calls OpenFoldSize, defined in the last script block, which opens the folder-size
// detail dialog for this path.
out.write(":</td>\r\n\t\t\t\t\t<td >\r\n\t\t\t\t\t\t<div style='float:left; width:20%; text-align:left;'>\r\n\t\t\t\t\t\t\t<button onclick='OpenFoldSize()'>");
out.print(KBus.getLang("v.view"));
out.write("</button>\t\r\n\t\t\t\t\t\t</div>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\r\n\r\n\t\t\t");
 } else { 
out.write("\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"150\">");
out.print(KBus.getLang("v.file+v.name"));
out.write(":</td>\r\n\t\t\t\t\t<td colspan=3>");
out.print( JspTools.htmlESC(Tx_ExistItem) );
out.write("</td>\r\n\t\t\t\t</tr>\t\t\t\t\r\n\t\t\t\t<tr height=10><td colspan=\"4\"></td></tr>\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.parentfold"));
out.write(":</td>\r\n\t\t\t\t\t<td colspan=3><span><a href='#' onclick='OpenFold(\"");
out.print(jsString(Tx_UpperPath));
out.write("\")'>");
out.print( JspTools.htmlESC(Tx_UpperPath) );
out.write("</a></span></td>\t\t\t\t\r\n\t\t\t\t</tr>\t\t\t\t\r\n\t\t\t\t<tr height=20><td colspan=\"4\"><div class=\"SplitLine\" style='text-align:left; width:90%;'></div></td></tr>\t\t\t\t\r\n\t\t\t\t");
// The file number row appears only when FileIdModel exists; the number is looked up by path and
// current version.
if( KBus.hasModel("FileIdModel") ) { 
				
					String Tx_FileId = (String)KBus.invoke("FileIdModel", "getFileId", new Object[]{Tx_Path,Tx_Version});
					
out.write("\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.filenumber"));
out.write(":</td>\r\n\t\t\t\t\t<td colspan=3>");
out.print(Tx_FileId);
out.write("</td>\r\n\t\t\t\t</tr>\r\n\t\t\t\t<tr height=10><td colspan=\"4\"></td></tr>\r\n\t\t\t\t");
 } 
out.write("\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"150\">");
out.print(KBus.getLang("v.currentversion"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(Tx_Version);
out.write("</td>\r\n\t\t\t\t\t\r\n\t\t\t\t\t<td width=\"150\">");
out.print(KBus.getLang("v.file+v.size"));
out.write(":</td>\r\n\t\t\t\t\t");
// Below 1024 bytes only the raw count is shown; otherwise the scaled size is shown with the exact
// grouped count, e.g. "1.50 KB (1,536 bytes)".
if(fileSize<1024) {
out.write("\r\n\t\t\t\t\t<td >");
out.print(fileSize);
out.write("&nbsp;");
out.print(KBus.getLang("v.byte"));
out.write("</td>\r\n\t\t\t\t\t");
} else {
out.write("\r\n\t\t\t\t\t<td >");
out.print(Tx_Size);
out.write("&nbsp;(");
out.print(Tx_FileSize1);
out.write("&nbsp;");
out.print(KBus.getLang("v.byte"));
out.write(")</td>\r\n\t\t\t\t\t");
}
out.write("\r\n\t\t\t\t</tr>\t\t\t\t\t\t\t\t\r\n\t\t\t\t<tr height=20><td colspan=\"4\"><div class=\"SplitLine\" style='text-align:left; width:90%;'></div></td></tr>\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.createuser"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(JspTools.getUserHtml(Tx_CreatUserName));
out.write("</td>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.createtime"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(Tx_CreatTime);
out.write("</td>\r\n\t\t\t\t</tr>\t\r\n\t\t\t\t<tr height=10><td colspan=\"4\"></td></tr>\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.modifyuser"));
out.write(":</td>\r\n\t\t\t\t\t<td>");
out.print( JspTools.getUserHtml(Tx_ModifyUserName) );
out.write("</td>\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.modifytime"));
out.write(":</td>\r\n\t\t\t\t\t<td >");
out.print(Tx_ModifyTime);
out.write("</td>\r\n\t\t\t\t</tr>\t\r\n\t\t\t\t<tr height=10><td colspan=\"4\"></td></tr>\t\t\t\t\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td valign=top>");
out.print(KBus.getLang("v.filestatus"));
out.write(":</td>\r\n\t\t\t\t\t<td colspan=3><font color=\"green\">");
out.print(Tx_Status);
out.write("</font></td>\r\n\t\t\t\t</tr>\t\t\r\n\t\t\t\t<tr height=10><td colspan=\"4\"></td></tr>\r\n\t\t\t\t<tr >\r\n\t\t\t\t\t<td >");
out.print(KBus.getLang("v.mypermission"));
out.write(":</td>\r\n\t\t\t\t\t<td colspan=3 id=\"PermissionList\">\t\t\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t\t\t\t\t\t\r\n\t\t\t");
 } 
// The server booleans are printed as the quoted strings "true" or "false", which is why the script
// compares each one against the string "true".
out.write("\r\n\t\t\t\r\n\t\t</table>\r\n\t</td>\r\n</tr>\r\n</table>\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n/*** 我对该文件/文件夹权限列表清单 ***/\r\nvar canVisible = \"");
out.print(canVisible);
out.write("\";\t\t\t\r\nvar canPreview = \"");
out.print(canPreview);
out.write("\"\r\nvar canPrint = \"");
out.print(canPrint);
out.write("\";\t\t\t\t\r\nvar canCreateDir = \"");
out.print(canCreateDir);
out.write("\";\t\t\t\r\nvar canCreateFile = \"");
out.print(canCreateFile);
out.write("\";\t\t\t\r\nvar canDownloadFile = \"");
out.print(canDownloadFile);
out.write("\";\t\t\t\r\nvar canModifyFile = \"");
out.print(canModifyFile);
out.write("\";\t\t\t\r\nvar canDeleteFile = \"");
out.print(canDeleteFile);
out.write("\";\r\nvar canModifyPermission = \"");
out.print(canModifyPermission);
out.write("\";\t\r\nvar canFullControl = \"");
out.print(canFullControl);
out.write("\";\t\r\n</script>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tvar PermissionList = \"\";\t\r\n\t");
// The server picks which permission checks are emitted. The folder branch adds create-file and
// create-folder entries, and the file branch leaves them out. Both keep the same order, with full
// control first and visible last.
if(isDir) {
out.write("\r\n\t\tif(canFullControl==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pfullcontrol" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\t\r\n\t\tif(canModifyPermission==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pmodifypermission" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canDeleteFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pdeletefile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canModifyFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pmodifyfile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canDownloadFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pdownloadfile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canCreateFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pcreatefile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canCreateDir==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pcreatefold" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\t");
 // The print and preview entries are emitted only when the matching model exists, so their flags
 // are otherwise ignored on the client.
 if( KBus.hasModel("PrintModel") ){ 
out.write("\t\t\t\t\r\n\t\tif(canPrint==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pprintfile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\t");
 } 
out.write("\r\n\t\t");
 if( KBus.hasModel("PreviewModel") ){ 
out.write("\t\t\t\t\r\n\t\tif(canPreview==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.ppreviewfile" ) );
out.write(",\";\r\n\t\t}\r\n\t\t");
 } 
out.write("\r\n\t\tif(canVisible==\"true\"){\r\n\t\t\t PermissionList+=\"");
out.print( KBus.getLang( "v.pvisible" ) );
out.write(",\";\t\t\r\n\t\t}\t\r\n\t");
} else{
out.write("\r\n\t\tif(canFullControl==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pfullcontrol" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canModifyPermission==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pmodifypermission" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canDeleteFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pdeletefile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canModifyFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pmodifyfile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\tif(canDownloadFile==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pdownloadfile" ) );
out.write(",\";\t\t\r\n\t\t}\r\n\t\t");
 if( KBus.hasModel("PrintModel") ){ 
out.write("\t\t\t\t\r\n\t\tif(canPrint==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.pprintfile" ) );
out.write(",\";\r\n\t\t}\r\n\t\t");
 } 
out.write("\r\n\t\t");
 if( KBus.hasModel("PreviewModel") ){ 
out.write("\t\t\t\t\r\n\t\tif(canPreview==\"true\"){\r\n\t\t\tPermissionList+=\"");
out.print( KBus.getLang( "v.ppreviewfile" ) );
out.write(",\";\r\n\t\t}\r\n\t\t");
 } 
out.write("\r\n\t\tif(canVisible==\"true\"){\r\n\t\t\t PermissionList+=\"");
out.print( KBus.getLang( "v.pvisible" ) );
out.write(",\";\t\t\r\n\t\t}\t\r\n\t");
}
// Every entry ends with a comma, so the last character is cut off when the list is not empty. The
// result is wrapped in a link that opens the permission detail dialog for this path.
out.write("\r\n\tif(PermissionList.length>0){\r\n\t\tPermissionList=PermissionList.substring(0,PermissionList.length-1)\r\n\t}\t\r\n\t$(\"#PermissionList\").html(\"<a href='#' onclick=doViewPermission()>\"+PermissionList+\"</a>\");\r\n});\t\r\nfunction doViewPermission(){\r\n\tvar url = new KUrl(\"/kass/basic/system/permission/page_detail_permission.jsp\");\t\r\n\turl.put(\"Tx_Path\", \"");
out.print(jsString(Tx_Path));
// The size dialog receives the server-side path through jsString, in the same way as the
// permission dialog above.
out.write("\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n</script>\r\n\r\n\r\n\r\n<script>\r\nfunction OpenFoldSize(path){\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_properties/common/page_do_fold_detail.jsp\");\r\n\turl.put(\"Tx_Path\",\"");
out.print(jsString(Tx_Path));
out.write("\");\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\nfunction OpenFold(path){\r\n\tKWin.Page_DirBrowser(path);\r\n}\r\n</script>");
        } catch( Throwable t ) {
            // SkipPageException ends the page without error handling. Any other throwable first
            // discards buffered output, when a buffer exists, and is then passed to
            // handlePageException. An IOException from clearBuffer is ignored.
            if( !(t instanceof SkipPageException)){
                out = _jspx_out;
                if( out != null && out.getBufferSize() != 0) {
                    try { out.clearBuffer(); } catch( IOException e ) { }
                }
                if( _jspx_page_context != null ) {
                    _jspx_page_context.handlePageException(t);
                }
            }
        } finally {
            // Runs on every exit, including the early return for a missing path, so each page
            // context obtained above is handed back to the factory.
            _jspxFactory.releasePageContext(_jspx_page_context);
        }
	}
}
