/*
 * Builds a Jasper-served page that emits no visible markup of its own: it writes two script blocks
 * that drive a right-click style operation menu for files and folders, plus the action functions
 * each menu item calls. Server-side option values from UIModel and `KBus.hasModel` checks are
 * resolved once per render and baked into the script as boolean variables or as included or
 * omitted code. The client then fetches a per-path detail map, clears the menu, adds items in a
 * fixed order and shows the menu. Many items are hidden or disabled according to the permission
 * flags in that map. Separately, `getPropHtmls` renders the property cells of one file or folder,
 * and its name cell carries the `Tx_Path` and `B_IsDir` attributes that the menu script reads
 * back.
 */
package org.apache.jsp.basic.file.common;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.publics.KassClientConstants;
import com.calrovik.util.JspTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Extends `HttpJspBase`, whose servlet lifecycle calls `_jspInit` once and `_jspService` for each
 * request; `getPropHtmls` and the two static helpers sit beside that lifecycle and share no
 * instance state with it.
 */
@SuppressWarnings({ "serial", "unchecked" })
public final class file_005foperation_jsp extends HttpJspBase
    implements JspSourceDependent {

   
// Turns null into an empty string, so a missing value leaves the cell empty.
private static String escapeText(String s)
{
	// Non-null input is passed through `JspTools.htmlESC` before it reaches markup, and every
	// user- or store-supplied text placed in a cell by `getPropHtmls` goes through here.
	return s==null ? "" : JspTools.htmlESC(s);
}

// Percent-encodes a value for use inside a handler's decodeURIComponent("...") argument.
private static String jsArg(String s) throws UnsupportedEncodingException
{
	// `URLEncoder` writes a space as "+", which `decodeURIComponent` would keep as a literal plus,
	// so each "+" is turned into "%20". Example: "a b&c" encodes to "a+b%26c", becomes
	// "a%20b%26c", and decodes in the browser back to "a b&c". A literal plus in the input is
	// already encoded as "%2B" before the replace, so it survives. The encoded text holds only
	// letters, digits, ".", "-", "*", "_" and "%", so it cannot end the surrounding quoted
	// argument.
	return s==null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
}

/** Builds the HTML of each requested property column for the file or folder at Tx_Path. */
public String[] getPropHtmls(String Tx_Path, String[] Tx_Names, String[] Tx_Types, String[] Tx_Properties) throws Exception 
{
	// Read once and reused by every `Tx_Permission` column; it is the user whose rights
	// `PermissionModel.hasPermission` is asked about.
	String Tx_LoginUserId = KBus.getThreadUserId();
	// Computed once per call and shared by all columns, so the folder and file branches below
	// agree. The cast unboxes the `Boolean` result, so `invoke` must return a non-null value here
	// or a `NullPointerException` ends the whole call.
	boolean isDir = (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{Tx_Path});	
	// The last path segment as computed by `KStringTools.getName`. It is shown as the link text
	// and also feeds the file extension in the `Tx_FileType` column.
	String Tx_Name = KStringTools.getName(Tx_Path);	

	// One output slot per requested column, in the same order as `Tx_Names`. `Tx_Types` and
	// `Tx_Properties` are indexed in parallel, so each must be at least as long as `Tx_Names`, or
	// an `ArrayIndexOutOfBoundsException` is thrown.
	String[] Ts = new String[Tx_Names.length];
	// Each iteration builds exactly one cell. `Tx_Type` selects the branch, and `Tx_Property` is
	// read only by the `Tx_Property`, `Tx_Meta` and `Tx_CategoryProperty` branches. `Tx_Name2` is
	// read but not used in any branch.
	for(int i=0; i<Tx_Names.length; i++)
	{
		// Set before the `continue` below, so a column with a null or empty type yields "" rather
		// than null in the returned array.
		Ts[i] = "";
		// A fresh buffer per column means the trailing-comma trimming in the `Tx_Category` branch
		// only ever sees that column's own text.
		StringBuffer sb = new StringBuffer();
		String Tx_Name2 = Tx_Names[i];
		String Tx_Type = Tx_Types[i];
		String Tx_Property = Tx_Properties[i];
		// Skips blank types. A non-blank type that matches no branch also falls through every
		// `else if`, leaves the buffer empty and stores "".
		if(Tx_Type==null || Tx_Type.length()==0){
			continue;
		}
		
		// The name cell is the anchor for the client menu: its outer span carries `Tx_Path` and
		// `B_IsDir`, which `showOperationMenu` reads with `$(obj).attr(...)` and which
		// `_doMoveFile` and `_doCopyFile` query with an attribute selector to learn whether the
		// moved item is a folder.
		if(Tx_Type.equals("Tx_Name")){
			// `isDir` is concatenated as a Java boolean, so the attribute is the text "true" or
			// "false". The script compares it to the string "true" rather than treating it as a
			// boolean.
			sb.append("<span class='Span_ContextMenu' Tx_Path=\\\"" + escapeText(Tx_Path) +"\\\" B_IsDir='" + isDir + "'>");
			// Folders always get the fixed folder icon; only files ask `JspTools.getFileIconUrl`
			// for a per-path icon.
			String url = "/kass/basic/file/image/icon/fold.gif";
			if(!isDir){
				url = JspTools.getFileIconUrl(Tx_Path);
			}
			sb.append("<span >");
			sb.append("<img src='" + url + "' width=16 height=16>");
			
			// Checkout state is asked only for files. A folder never gets the lock image, even
			// though the `I_CheckoutStatus` column below asks `LockModel` for any path.
			boolean isCheckout = false;
			if(!isDir){
				isCheckout = (Boolean)KBus.invoke("LockModel", "isCheckedout", new Object[]{Tx_Path});
			}

			boolean hasFileStatus = false;
			// `FileStatusModel` may be absent, so it is called only after `hasModel` confirms it.
			// Otherwise no status marker is drawn.
			if(KBus.hasModel("FileStatusModel")){
				String Tx_FileStatus = (String)KBus.invoke("FileStatusModel", "getFileStatus", new Object[]{Tx_Path});
				// A null or empty status string counts as "no status", so the marker appears only
				// when some text is set.
				if(Tx_FileStatus!=null && Tx_FileStatus.length()>0){
					hasFileStatus = true;
				}			
			}

			// The status marker is appended before the lock marker, so a checked-out file that
			// also has a status shows both images in that order.
			if(hasFileStatus){
				sb.append("<img src='/kass/basic/file/image/filestatus.gif' style='width:16; height:16;'>");
			}
			if(isCheckout){
				sb.append("<img src='/kass/basic/file/image/lock.gif' style='width:16; height:16;'>");
			}
			sb.append("</span>");				
			// Double-clicking a folder opens it through `_doOpenFold`; double-clicking a file goes
			// through `doDbclickFile`, which asks the server which action to run. In both cases
			// the path is passed percent-encoded through `jsArg` and decoded in the browser, so
			// quotes or spaces in the path do not break the handler attribute.
			if(isDir){
				sb.append("<span>&nbsp;<a href='#' ondblclick='_doOpenFold(decodeURIComponent(\\\"" + jsArg(Tx_Path) + "\\\"))' >" + escapeText(Tx_Name) + "</a></span>");
			}else{
				sb.append("<span>&nbsp;<a href='#' ondblclick='doDbclickFile(decodeURIComponent(\\\"" + jsArg(Tx_Path) + "\\\"))' >" + escapeText(Tx_Name) + "</a></span>");
			}
			// Closes the outer span carrying `Tx_Path` and `B_IsDir`, so the icons and the name
			// link both lie inside the element the menu script inspects.
			sb.append("</span>");
		}
		else if(Tx_Type.equals("Tx_Location")){
			// The location column shows the parent folder and links to it. The visible text uses
			// HTML escaping, while the handler argument uses percent-encoding, because the two sit
			// in different contexts.
			String Tx_ParentPath = KStringTools.getParentPath(Tx_Path);
			sb.append("<a href='#' onclick='KWin.Page_DirBrowser(decodeURIComponent(\\\"").append(jsArg(Tx_ParentPath)).append("\\\"))' >")
					.append(escapeText(Tx_ParentPath)).append("</a>");
		}
		else if(Tx_Type.equals("Tx_FileType")){
			// Folders show only the localized folder word. Files show their extension followed by
			// the localized file word; for example "report.pdf" gives the extension text and then
			// the `v.file` label, with no separator added here.
			if(isDir){
				sb.append(KBus.getLang("v.fold"));
			}else{			
				sb.append(escapeText(KStringTools.getFileExt(Tx_Name))).append(KBus.getLang("v.file"));
			}
		}
		else if(Tx_Type.equals("Pk_FileId")){
			// Blank for folders and when `FileIdModel` is not present. Otherwise the id is looked
			// up for the path together with its current version, so it follows the latest version.
			if(!isDir && KBus.hasModel("FileIdModel")){
				String Tx_Version = (String)KBus.invoke("PublicFileModel", "getVersion", new Object[]{Tx_Path});
				String Pk_FileId = (String)KBus.invoke("FileIdModel", "getFileId", new Object[]{ Tx_Path,  Tx_Version});
				sb.append(escapeText(Pk_FileId));
			}
		}
		else if(Tx_Type.equals("Dt_CreateTime")){
			// The `Long` from the store is cast and unboxed, turned into text by
			// `KTimeTools.Long2String` and then formatted by `KTimeTools.parseTime`. A null
			// timestamp would fail at the unboxing. The modify-time branch below works the same
			// way.
			sb.append(KTimeTools.parseTime(KTimeTools.Long2String((Long)KBus.invoke("PublicFileModel", "getCreateTime", new Object[]{Tx_Path}))));
		}
		else if(Tx_Type.equals("Dt_ModifyTime")){
			sb.append(KTimeTools.parseTime(KTimeTools.Long2String((Long)KBus.invoke("PublicFileModel", "getModifyTime", new Object[]{Tx_Path}))));
		}
		else if(Tx_Type.equals("Pk_CreateUser")){
			// The user id returned for the path is rendered by `JspTools.getUserHtml` and appended
			// as is, not through `escapeText`. The modify-user branch below works the same way.
			sb.append(JspTools.getUserHtml((String)KBus.invoke("PublicFileModel", "getCreateUser", new Object[]{Tx_Path})));
		}
		else if(Tx_Type.equals("Pk_ModifyUser")){
			sb.append(JspTools.getUserHtml((String)KBus.invoke("PublicFileModel", "getModifyUser", new Object[]{Tx_Path})));
		}
		else if(Tx_Type.equals("Do_Size")){
			// Size is shown only for files. Folders leave the cell empty rather than showing "0
			// K".
			if(!isDir){
				long B_Size = (Long)KBus.invoke("PublicFileModel", "getFileSize", new Object[]{Tx_Path});
				String Tx_Output = "";
				// Sizes up to zero show "0 K", and any size from 1 to 1023 bytes is rounded up to
				// "1 K", so a small non-empty file never reads as empty.
				if(B_Size<=0){
					Tx_Output = "0 K";
				}else if(B_Size>0 && B_Size<1024){
					Tx_Output = "1 K";
				}
				// A non-empty `Tx_Output` means one of the two small-size cases was chosen.
				// Otherwise the size is divided down to kilobytes.
				if(Tx_Output.length()>0){
					sb.append(Tx_Output);
				}else{
					// Integer division truncates. For example, 5000 bytes gives 5000/1024 = 4,
					// shown as "4 K", and 2,500,000 bytes gives 2441.
					long K_Size = B_Size/1024;
					// `NumberFormat.getInstance()` uses the default locale, so large values gain
					// grouping separators, for example "2,441 K" in an English locale.
					sb.append(NumberFormat.getInstance().format(K_Size) + " K");
				}
			}
		}
		else if(Tx_Type.equals("Tx_Version")){
			// The version and version-description columns are file-only. The description is looked
			// up for the path at its current version, which takes two calls.
			if(!isDir){
				String Tx_Version = (String)KBus.invoke("PublicFileModel", "getVersion", new Object[]{Tx_Path});
				sb.append(escapeText(Tx_Version));
			}
		}
		else if(Tx_Type.equals("Tx_CurrentversionDesc")){
			if(!isDir){
				String Tx_Version = (String)KBus.invoke("PublicFileModel", "getVersion", new Object[]{Tx_Path});
				String versionDesc = (String)KBus.invoke("PublicFileModel", "getVersionDesc", new Object[]{Tx_Path, Tx_Version});
				sb.append(escapeText(versionDesc));
			}
		}
		else if(Tx_Type.equals("Tx_Permission")){
			// Permission labels are collected in their own buffer, each followed by a comma. The
			// final comma is removed afterwards, so one label reads "X" and three read "X,Y,Z".
			StringBuffer sb_Permission = new StringBuffer();
			// Each mask passed to `hasPermission` is paired with the label appended when that
			// check succeeds. The checks are independent, so a user may get several labels; they
			// always appear in the order written here.
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 512})){
				sb_Permission.append(KBus.getLang("v.pfullcontrol")).append(",");
			}
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 128})){
				sb_Permission.append(KBus.getLang("v.pdeletefile")).append(",");
			}
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 64})){
				sb_Permission.append(KBus.getLang("v.pmodifyfile")).append(",");
			}
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 32})){
				sb_Permission.append(KBus.getLang("v.pdownloadfile")).append(",");
			}
			// Two of the masks are tested only for folders, so a file never lists those two labels
			// even if the permission store would grant them.
			if(isDir){
				if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 4})){
					sb_Permission.append(KBus.getLang("v.pcreatefile")).append(",");
				}
				if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 2})){
					sb_Permission.append(KBus.getLang("v.pcreatefold")).append(",");
				}
			}
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 16})){
				sb_Permission.append(KBus.getLang("v.pprintfile")).append(",");
			}
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 8})){
				sb_Permission.append(KBus.getLang("v.ppreviewfile")).append(",");
			}
			if((Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_LoginUserId, Tx_Path, 1})){
				sb_Permission.append(KBus.getLang("v.pvisible")).append(",");
			}
			// Guards the trim so that a user with no matching permission gets an empty cell
			// instead of a `deleteCharAt(-1)` exception.
			if(sb_Permission.length()>0){
				sb_Permission.deleteCharAt(sb_Permission.length()-1);
			}
			sb.append(sb_Permission);			
		}
		else if(Tx_Type.equals("I_FileStatus")){
			// Status text is shown escaped when `FileStatusModel` exists. A null status becomes ""
			// through `escapeText`.
			if(KBus.hasModel("FileStatusModel")){
				String Tx_FileStatus = (String)KBus.invoke("FileStatusModel", "getFileStatus", new Object[]{Tx_Path});
				sb.append(escapeText(Tx_FileStatus));
			}			
		}
		else if(Tx_Type.equals("I_CheckoutStatus")){
			// Unlike the name column, this check runs for folders too. Only a true result appends
			// the localized `m.000051` text; false leaves the cell empty.
			boolean isCheckout = (Boolean)KBus.invoke("LockModel", "isCheckedout", new Object[]{Tx_Path});
			if(isCheckout){
				sb.append(KBus.getLang("m.000051"));
			}
		}
		else if(Tx_Type.equals("Tx_Category")){
			// Category names are joined with commas and the trailing comma is dropped. A null
			// array or an empty array leaves the cell blank, because the buffer holds only this
			// column's text.
			if(KBus.hasModel("CategoryModel")){
				String[] n2vs = (String[])KBus.invoke("CategoryModel", "getFileCategories", new Object[]{Tx_Path});
				if(n2vs!=null){
					for(int j=0; j<n2vs.length; j++){
						String n2v = n2vs[j];
						sb.append(escapeText(n2v)).append(",");
					}
					if(sb.length()>0){
						sb.deleteCharAt(sb.length()-1);
					}
				}			
			}
		}
		else if(Tx_Type.equals("Tx_Property")){
			// `Tx_Property` names which property to read from `CategoryModel`. The value is
			// escaped, and null shows as empty.
			if(KBus.hasModel("CategoryModel")){
				String Tx_FileProperty = (String)KBus.invoke("CategoryModel", "getFileProperty", new Object[]{Tx_Path, Tx_Property});
				sb.append(escapeText(Tx_FileProperty));
			}
		}
		else if(Tx_Type.equals("Tx_Meta")){
			// Metadata is read from `PublicFileModel` by the key in `Tx_Property`. This branch
			// does not check `hasModel`, since `PublicFileModel` is used unconditionally
			// throughout this method.
			String metas = (String)KBus.invoke("PublicFileModel", "getMeta", new Object[]{Tx_Path, Tx_Property});
			sb.append(escapeText(metas));			
		}
		else if(Tx_Type.equals("Tx_CategoryProperty")){
			// The middle argument is passed as an empty string, and the property key again comes
			// from `Tx_Property`.
			String propvalue = (String)KBus.invoke("CategoryModel", "getFileCategoryProperty", new Object[]{Tx_Path, "", Tx_Property});
			sb.append(escapeText(propvalue));
		}
		// Stores the finished cell; branches that matched but added nothing, such as size for a
		// folder, store "".
		Ts[i] = sb.toString();
	}	
	return Ts;
}
  
  
  // The shared factory from which each request obtains and releases its `PageContext`.
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  // Nothing in this class assigns it, so `getDependants` returns null.
  private static List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Runs once before any request. It resolves the expression factory and the annotation processor
  // from the servlet context so they are held per servlet instance rather than per request.
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Each request writes the same two script blocks. The only values that vary between requests are
  // the option flags, the localized labels, which models are present, the requesting user id, the
  // server address used for the WebDAV link and a fresh random operation id.
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter  _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before `getPageContext` so that the writer it creates encodes the page as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // The arguments request no error page, a session, an 8192-character buffer and auto-flush.
      // The buffer lets the catch block below discard partial output when rendering fails.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

		//Web_DownAndOpen,Web_OfficeOnlineModify,Web_CheckoutAndModify Web_ContextMenuNoPermissionIsForbid
		boolean display_DownAndOpen = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"Web_DownAndOpen"}), true);
		// Each UI option is read as a string from `UIModel` and converted by
		// `KStringTools.toBoolean` with `true` passed as the second argument. The same pattern is
		// used for every flag in this block.
		boolean display_CheckoutAndModify = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"Web_CheckoutAndModify"}), true);		
		boolean display_OfficeOnlineModify = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"Web_OfficeOnlineModify"}), true);
		boolean Web_ContextMenuNoPermissionIsForbid = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"Web_ContextMenuNoPermissionIsForbid"}), true);
		
		//WebCM_DownloadAndOpen WebCM_PreviewFile WebCM_PrintFile WebCM_OfficeRemoteModify WebCM_OfficeOnlineModify WebCM_TxtOnlineModify WebCM_CheckoutModify
		boolean MenuWebCM_DownloadAndOpen = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_DownloadAndOpen"}), true);		
		boolean MenuWebCM_PreviewFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_PreviewFile"}), true);		
		boolean MenuWebCM_PrintFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_PrintFile"}), true);		
		boolean MenuWebCM_CheckoutModify = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_CheckoutModify"}), true);		
		boolean MenuWebCM_OfficeRemoteModify = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_OfficeRemoteModify"}), true);		
		boolean MenuWebCM_OfficeOnlineModify = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_OfficeOnlineModify"}), true);		
		boolean MenuWebCM_TxtOnlineModify = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_TxtOnlineModify"}), true);
		
		//WebCM_FlagFileStatus WebCM_RecommendFile WebCM_ReleaseFile WebCM_LauncherWorkflow WebCM_GuestAccessFile WebCM_SubscribeFile WebCM_FavoriteFile
		boolean MenuWebCM_FlagFileStatus = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_FlagFileStatus"}), true);		
		boolean MenuWebCM_RecommendFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_RecommendFile"}), true);		
		boolean MenuWebCM_ReleaseFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_ReleaseFile"}), true);		
		boolean MenuWebCM_LauncherWorkflow = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_LauncherWorkflow"}), true);
		boolean MenuWebCM_GuestAccessFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_GuestAccessFile"}), true);		
		boolean MenuWebCM_SubscribeFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_SubscribeFile"}), true);
		// The variable name differs from its option key, `WebCM_FavoriteFile`; it feeds the script
		// variable `Menu_FavoriteFile` below.
		boolean MenuWebMC_FavoriteFile = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_FavoriteFile"}), true);
		
		//WebCM_OfficeSaveAsPDF
		boolean MenuWebCM_OfficeSaveAsPDF = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_OfficeSaveAsPDF"}), true);	

		//WebCM_Download WebCM_Checkout
		boolean MenuWebCM_Download = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_Download"}), true);
		boolean MenuWebCM_Checkout = KStringTools.toBoolean((String)KBus.invoke("UIModel", "getOptionValue", new Object[]{"WebCM_Checkout"}), true);

      out.write("\r\n");
      // The script variables below are produced by printing a Java boolean inside quotes and
      // comparing it with "true", so in the browser each is a real boolean. For example, `var
      // Menu_PrintFile = "false"=="true";` gives false.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script type='text/javascript' src='/kass/common_js/ContextMenu.js'></script>\r\n\r\n<script>\r\nvar Menu_IsHidden = \"");
      // This one is inverted with `!=`. When `Web_ContextMenuNoPermissionIsForbid` is true,
      // `Menu_IsHidden` becomes false, and items the user lacks rights for are still added but
      // disabled. When the option is false, `Menu_IsHidden` is true, and those items are left out
      // entirely.
      out.print(Web_ContextMenuNoPermissionIsForbid);
      out.write("\"!=\"true\";\r\nvar Menu_DownloadAndOpen = \"");
      out.print(MenuWebCM_DownloadAndOpen);
      out.write("\"==\"true\";\r\nvar Menu_PreviewFile = \"");
      out.print(MenuWebCM_PreviewFile);
      out.write("\"==\"true\";\r\nvar Menu_PrintFile = \"");
      out.print(MenuWebCM_PrintFile);
      out.write("\"==\"true\";\r\nvar Menu_CheckoutModify = \"");
      out.print(MenuWebCM_CheckoutModify);
      out.write("\"==\"true\";\r\nvar Menu_OfficeRemoteModify = \"");
      out.print(MenuWebCM_OfficeRemoteModify);
      out.write("\"==\"true\";\r\nvar MenuWebCM_OfficeOnlineModify = \"");
      out.print(MenuWebCM_OfficeOnlineModify);
      out.write("\"==\"true\";\r\nvar Menu_RecommendFile = \"");
      out.print(MenuWebCM_RecommendFile);
      out.write("\"==\"true\";\r\nvar Menu_ReleaseFile = \"");
      out.print(MenuWebCM_ReleaseFile);
      out.write("\"==\"true\";\r\nvar Menu_FlagFileStatus = \"");
      out.print(MenuWebCM_FlagFileStatus);
      out.write("\"==\"true\";\r\nvar Menu_LauncherWorkflow = \"");
      out.print(MenuWebCM_LauncherWorkflow);
      out.write("\"==\"true\";\r\nvar Menu_GuestAccessFile = \"");
      out.print(MenuWebCM_GuestAccessFile);
      out.write("\"==\"true\";\r\nvar Menu_SubscribeFile = \"");
      out.print(MenuWebCM_SubscribeFile);
      out.write("\"==\"true\";\r\nvar Menu_FavoriteFile = \"");
      out.print(MenuWebMC_FavoriteFile);
      out.write("\"==\"true\";\r\nvar Menu_OfficeSaveAsPDF = \"");
      out.print(MenuWebCM_OfficeSaveAsPDF);
      out.write("\"==\"true\";\r\nvar IsOpenDownAndOpen = \"");
      out.print(display_DownAndOpen);
      out.write("\"==\"true\";\r\nvar IsOpenCheckoutAndModify = \"");
      out.print(display_CheckoutAndModify);
      out.write("\"==\"true\";\r\nvar IsOpenOfficeOnlineModify = \"");
      out.print(display_OfficeOnlineModify);
      out.write("\"==\"true\";\r\nvar MenuWebCM_TxtOnlineModify= \"");
      out.print(MenuWebCM_TxtOnlineModify);
      out.write("\"==\"true\";\r\n\r\nvar Menu_Download= \"");
      out.print(MenuWebCM_Download);
      out.write("\"==\"true\";\r\nvar Menu_Checkout= \"");
      out.print(MenuWebCM_Checkout);
      // The first part of the script disables the browser's own context menu for the whole
      // document. `doDbclickFile` asks the server which action a double-click should run and
      // compares the reply with the fixed names printed here. Any reply that matches none of them,
      // including an empty one, falls back to the properties page.
      out.write("\"==\"true\";\r\n\r\n$(document).ready(function(){\t\r\n\t/**** 禁止页面中的右键 *****/\r\n\t$(document).bind('contextmenu', function(evt) {\t\t\r\n\t\treturn false;\r\n\t});\r\n});\r\n\r\n/** 双击某个文件时执行的操作 ***/\r\nfunction doDbclickFile(Tx_Path){\r\n\tvar dbclickOperation = Ajax(\"/kass/basic/file/common/ajax_get_file_dbclick_operation.jsp\",{\"Tx_Path\": Tx_Path});\r\n\tif( dbclickOperation==\"");
      out.print("Preview");
      out.write("\" ){\r\n\t\t_doPreviewFile(Tx_Path);\r\n\t}else if( dbclickOperation==\"");
      out.print("Download");
      out.write("\" ){\r\n\t\t_doDownloadFile(Tx_Path);\r\n\t}else if( dbclickOperation==\"");
      out.print("DownloadOpen");
      out.write("\" ){\r\n\t\t_doDownloadAndOpenFile(Tx_Path);\r\n\t}else if( dbclickOperation==\"");
      out.print("RemoteModify");
      out.write("\" ){\r\n\t\t_doRemoteModifyFile(Tx_Path);\r\n\t}else if( dbclickOperation==\"");
      out.print("CheckOutModify");
      // `showOperationMenu` reads the path and folder flag from the clicked element's attributes
      // and places the menu 5 pixels below it. `showOperationMenuAt` fetches the detail map once,
      // clears any previous menu and then builds the items. Folders get open and WebDAV items;
      // files get preview, download, print, modify and check submenus. Both then get the daily and
      // manage submenus, recommend, favorite and details, with separators between groups.
      out.write("\" ){\r\n\t\t_doCheckOutModify(Tx_Path);\r\n\t}else{\r\n\t\t_doProperties(Tx_Path);\r\n\t}\r\n}\r\n\r\n/** 点击 “更多操作” 图标时执行该函数 (要求： 该图标有属性 Tx_Path / B_IsDir ) ***/\r\nfunction showOperationMenu(obj){\r\n\tvar NodePath = $(obj).attr(\"Tx_Path\");\r\n\tvar isDir = $(obj).attr(\"B_IsDir\");\r\n\tvar left = $(obj).offset().left;\r\n\tvar top = $(obj).offset().top+5;\r\n\tshowOperationMenuAt(NodePath, isDir, left, top);\r\n}\r\n\r\n\r\n/*** 弹出用户点击更多操作的按钮 ****/\r\nfunction showOperationMenuAt(NodePath, isDir, left, top){\t\r\n\tvar details = Ajax(\"/kass/basic/file/common/ajax_get_file_detail.jsp\",{\"Tx_Path\":NodePath});\t\t\r\n\t/** 清理右键菜单 ***/\r\n\t$(document).ContextMenu_clear();\r\n\r\n\t/**** 构建右键菜单内容 *************/\r\n\tif(isDir==\"true\"){\r\n\t\t/** 打开文件夹 ***/\r\n\t\tAddMenu_OpenDir(NodePath,details);\r\n\t\tAddMenu_OpenWebDav(NodePath,details);\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\r\n\t\t/** 日常操作(含二级菜单) ***/\r\n\t\tAddSubMenu_DailyOperation(NodePath,details);\r\n\t\t/** 管理操作(含二级菜单) ***/\r\n\t\tAddSubMenu_ManageOperation(NodePath,details);\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\r\n\t\t/** 推荐 ***/\r\n");
      out.write("\t\tAddMenu_RecommendFile(NodePath,details);\r\n\t\t/** 收藏 ***/\r\n\t\tAddMenu_Favorite(NodePath,details);\t\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\r\n\t\t/** 查看详情 ***/\r\n\t\tAddMenu_Detail(NodePath,details);\r\n\t}else{\r\n\t\tAddMenu_PreviewFile(NodePath,details);\r\n\t\tAddMenu_DownLoadFile(NodePath,details);\r\n\t\tAddMenu_DownLoadFileAndOpen(NodePath,details);\r\n\t\tAddMenu_PrintFile(NodePath,details);\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\t\t\r\n\t\t /** 修改(含二级菜单) ***/\r\n\t\tAddSubMenu_ModifyOperation(NodePath,details);\r\n\t\tAddSubMenu_CheckOperation(NodePath,details);\t\t\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\t\t\r\n\t\t/** 日常操作(含二级菜单) ***/\r\n\t\tAddSubMenu_DailyOperation(NodePath,details);\r\n\t\t/** 管理操作(含二级菜单) ***/\r\n\t\tAddSubMenu_ManageOperation(NodePath,details);\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\r\n\t\t/** 推荐 ***/\r\n\t\tAddMenu_RecommendFile(NodePath,details);\r\n\t\t/** 收藏 ***/\r\n\t\tAddMenu_Favorite(NodePath,details);\t\r\n\t\t$(document).ContextMenu_addSeperator(null);\r\n\r\n\t\t/** 查看详情 ***/\r\n\t\tAddMenu_Detail(NodePath,details);\r\n\t}\r\n");
      // The menu is shown only after every item has been added and enabled or disabled, so its
      // state reflects the single detail map fetched above. The detail item is always added and is
      // disabled when `canVisible` is not "true".
      out.write("\r\n\t/** 显示此菜单 **/\t\r\n\t$(this).ContextMenu_showAt(left, top);\t\t\r\n}\r\n\r\n/******************************** 添加右键菜单函数 ****************************/\r\n/*** 查看详情 ***/\r\nfunction AddMenu_Detail(NodePath,Map){\r\n\t$(document).ContextMenu_addItem(null, 'Id_Viewdetail',  \"");
      out.print(KBus.getLang("v.viewdetail"));
      // Each detail-map flag is compared with the string "true", so a missing key reads as false.
      // The open-folder item does not consult the map at all.
      out.write("\", \"/kass/basic/file/image/details.gif\", \"_doProperties(\\\"\"+NodePath+\"\\\")\");\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Viewdetail', false);\r\n\t}\r\n}\r\n/*** 打开文件夹 ***/\r\nfunction AddMenu_OpenDir(NodePath,Map){\r\n\t$(document).ContextMenu_addItem(null, 'Id_OpenFold',  \"");
      out.print(KBus.getLang("v.open+v.fold"));
      out.write("\", \"/kass/basic/file/image/openfold.gif\", \"_doOpenFold(\\\"\"+NodePath+\"\\\")\");\t\r\n}\r\n/*** 打开WEBDAV文件夹 ***/\r\nfunction AddMenu_OpenWebDav(NodePath,Map){\r\n\t");
      // This Java test runs at render time, not when the menu opens. When `WebdavModel` is missing
      // or reports disabled, the emitted `AddMenu_OpenWebDav` has an empty body. The same
      // render-time pattern decides the `hasModel` blocks that follow.
      if(KBus.hasModel("WebdavModel") && (Boolean)KBus.invoke("WebdavModel", "isWebdavEnabled", null)){
      out.write("\r\n\t\t$(document).ContextMenu_addItem(null, 'Id_WebdavView',  \"");
      out.print(KBus.getLang("v.webdav"));
      out.write("\", \"/kass/basic/file/image/webdav.gif\", \"_doWebdav(\\\"\"+NodePath+\"\\\")\");\r\n\t");
      }
      // Recommend is skipped when the option is off. When `FileRecommendModel` is absent, an
      // unconditional `return` is emitted, so the item can never be added.
      out.write("\r\n}\r\n/** 推荐 **/\r\nfunction AddMenu_RecommendFile(NodePath,Map){\t\r\n\tif(!Menu_RecommendFile){\r\n\t\treturn;\r\n\t}\r\n\t");
      if(!KBus.hasModel("FileRecommendModel")){
      out.write("\r\n\t\treturn;\r\n\t");
      }
      out.write("\r\n\t$(document).ContextMenu_addItem(null, \"Id_FileRecommend\", \"");
      out.print(KBus.getLang("v.recommend"));
      // The favorite item follows the same option and model gating as recommend, and both are
      // disabled rather than hidden when `canVisible` is false.
      out.write("\", \"/kass/basic/file/image/recommend.gif\",\"_doRecommend(\\\"\"+NodePath+\"\\\")\");\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_FileRecommend', false);\r\n\t}\r\n}\r\n/** 添加到收藏夹 ***/\r\nfunction AddMenu_Favorite(NodePath,Map){\t\r\n\tif(!Menu_FavoriteFile){\r\n\t\treturn;\r\n\t}\r\n\t");
      if(!KBus.hasModel("FavoriteModel")){
      out.write("\r\n\t\treturn;\r\n\t");
      }
      out.write("\r\n\t\r\n\t/*** m.00910=收藏 ***/\r\n\t$(document).ContextMenu_addItem(null, 'Id_Favorite',  \"");
      out.print(KBus.getLang("m.00910"));
      // Download needs `Menu_Download`. When `Menu_IsHidden` is true, a user without download
      // rights gets no item; otherwise the item is added and then disabled.
      out.write("\", \"/kass/basic/file/image/addfavorite.gif\", \"_AddFileToFavorite(\\\"\"+NodePath+\"\\\")\");\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Favorite', false);\r\n\t}\r\n}\r\n/*** 下载文件 (需要权限————下载) ***/\r\nfunction AddMenu_DownLoadFile(NodePath,Map){\r\n\tif(!Menu_Download){\r\n\t\treturn;\r\n\t}\r\n\tvar canDownloadFile =  Map.get(\"canDownloadFile\")=='true';\t\r\n\tif(Menu_IsHidden && !canDownloadFile){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar jsFunction = \"_doDownloadFile(\\\"\"+NodePath+\"\\\")\"\r\n\t$(document).ContextMenu_addItem(null, \"Id_DownFile\",\"");
      out.print(KBus.getLang("v.download"));
      // Download-and-open needs two flags, the `WebCM_DownloadAndOpen` menu option and the
      // `Web_DownAndOpen` feature option. If either is false the item is never added, whatever the
      // permissions are.
      out.write("\", \"/kass/basic/file/image/download.gif\",jsFunction);\r\n\tif(!canDownloadFile){\r\n\t\t$(document).ContextMenu_setEnabled('Id_DownFile', false);\t\t\r\n\t}\t\t\r\n}\r\n/*** 下载并打开文件 (需要权限————下载) ***/\r\nfunction AddMenu_DownLoadFileAndOpen(NodePath,Map){\r\n\tvar canDownloadFile =  Map.get(\"canDownloadFile\")=='true';\r\n\tif(!Menu_DownloadAndOpen || !IsOpenDownAndOpen){\r\n\t\treturn;\r\n\t}\r\n\tif(Menu_IsHidden && !canDownloadFile){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.downloadandopenfile"));
      // Preview needs both the permission and `isSupportPreview` from the detail map. Either one
      // false hides the item when `Menu_IsHidden` is true, and otherwise disables it.
      out.write("\";\r\n\tvar jsFunction = \"_doDownloadAndOpenFile(\\\"\"+NodePath+\"\\\")\";\r\n\t$(document).ContextMenu_addItem(null, \"Id_DownAndOpenFile\",menuname, \"/kass/basic/file/image/downloadopen.gif\",jsFunction);\r\n\tif(!canDownloadFile ){\r\n\t\t$(document).ContextMenu_setEnabled('Id_DownAndOpenFile', false);\t\t\r\n\t}\r\n}\r\n/*** 预览文件 (需要权限————预览，需要文件类型支持打印) ***/\r\nfunction AddMenu_PreviewFile(NodePath,Map){\t\t\r\n\tvar canPreviewFile =  Map.get(\"canPreviewFile\")=='true';\r\n\tvar isSupportPreview =  Map.get(\"isSupportPreview\")=='true';\r\n\tif(!Menu_PreviewFile){\r\n\t\treturn;\r\n\t}\r\n\tif(Menu_IsHidden && (!canPreviewFile || !isSupportPreview) ){\r\n\t\treturn;\r\n\t}\r\n\t");
      if(!KBus.hasModel("PreviewModel")){
      out.write("\r\n\t\treturn;\r\n\t");
      }
      out.write("\t\r\n\t$(document).ContextMenu_addItem(null, 'Id_Preview',  \"");
      out.print(KBus.getLang("v.preview"));
      // Printing mirrors preview with its own permission and support flags, and it is emitted only
      // when `PrintModel` is present at render time.
      out.write("\", \"/kass/basic/file/image/ppreview.gif\", \"_doPreviewFile(\\\"\"+NodePath+\"\\\")\");\r\n\tif(!canPreviewFile || !isSupportPreview ){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Preview', false);\r\n\t}\r\n}\r\n/*** 打印文件 (需要权限————打印，需要文件类型支持打印) ***/\r\nfunction AddMenu_PrintFile(NodePath,Map){\r\n\tvar canPrintFile =  Map.get(\"canPrintFile\")=='true';\r\n\tvar isSupportPrint =  Map.get(\"isSupportPrint\")=='true';\r\n\tif(!Menu_PrintFile){\r\n\t\treturn;\r\n\t}\r\n\tif(Menu_IsHidden && (!canPrintFile || !isSupportPrint) ){\r\n\t\treturn;\r\n\t}\r\n\t");
      if(!KBus.hasModel("PrintModel")){
      out.write("\r\n\t\treturn;\r\n\t");
      }
      out.write("\r\n\t$(document).ContextMenu_addItem(null, 'Id_Print',  \"");
      out.print(KBus.getLang("v.print"));
      // The daily submenu always holds rename, copy, move and delete, subject to their own checks.
      // The export-to-PDF item is added only when `canExportPdf` is "true".
      out.write("\", \"/kass/basic/file/image/pprint.gif\", \"_doPrintFile(\\\"\"+NodePath+\"\\\")\");\r\n\tif(!canPrintFile || !isSupportPrint ){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Print', false);\r\n\t}\r\n}\r\n\r\n\r\n\r\n/******************************************* 二级菜单--日常操作 *******************************************/\r\nfunction AddSubMenu_DailyOperation(NodePath,Map){\t\r\n\t$(document).ContextMenu_addMenu('Id_Operation', '");
      out.print(KBus.getLang("v.daily+v.operation"));
      // The separator before export is kept in the visible case whenever export itself will
      // appear, that is for files or for folders the user may download. The export item is then
      // enabled exactly when `canDownloadFile` is true, including for files the user cannot
      // download.
      out.write("', '');\r\n\t\r\n\t\r\n\tAddSubMenu_DailyOperation_Rename('Id_Operation', NodePath, Map);\r\n\tAddSubMenu_DailyOperation_Copy('Id_Operation', NodePath, Map);\r\n\tAddSubMenu_DailyOperation_Move('Id_Operation', NodePath, Map);\r\n\tAddSubMenu_DailyOperation_Delete('Id_Operation', NodePath, Map);\r\n\t\r\n\tvar canExportPdf = Map.get(\"canExportPdf\")=='true';\t\r\n\tif(canExportPdf){\r\n\t\tvar canDownloadFile = Map.get(\"canDownloadFile\")=='true';\r\n\t\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\t\tif(Menu_IsHidden){\r\n\t\t\tif(!isDir || canDownloadFile){\r\n\t\t\t\t$(document).ContextMenu_addSeperator('Id_Operation');\r\n\t\t\t}\r\n\t\t}else{\r\n\t\t\t$(document).ContextMenu_addSeperator('Id_Operation');\r\n\t\t}\r\n\t\tAddSubMenu_DailyOperation_ExprotPdf('Id_Operation', NodePath, Map);\r\n\t}\r\n}\r\n/** 导出为PDF (需要权限————下载) **/\r\nfunction AddSubMenu_DailyOperation_ExprotPdf(ParentMenuId, NodePath, Map){\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canDownloadFile = Map.get(\"canDownloadFile\")=='true';\t\r\n\tif(Menu_IsHidden){\r\n\t\tif(isDir && !canDownloadFile){\r\n\t\t\treturn;\t\t\r\n\t\t}\r\n\t}\r\n\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_ExprotPdf',  \"");
      out.print(KBus.getLang("v.exportpdf"));
      // Rename needs full control on a folder but only modify rights on a file. A false
      // `canVisible` disables it afterwards in either case, overriding the first enable call.
      out.write("\", \"\", \"_doExportPdf(\\\"\"+NodePath+\"\\\")\");\r\n\t$(document).ContextMenu_setEnabled('Id_ExprotPdf', canDownloadFile);\r\n}\r\n\r\n/** 重命名 (需要权限————修改) **/\r\nfunction AddSubMenu_DailyOperation_Rename(ParentMenuId, NodePath, Map){\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canFullControl = Map.get(\"canFullControl\")=='true';\t\r\n\tvar canModifyFile = Map.get(\"canModifyFile\")=='true';\t\t\r\n\tif(Menu_IsHidden){\r\n\t\tif(isDir && !canFullControl)\r\n\t\t\treturn;\r\n\t\tif(!isDir && !canModifyFile)\r\n\t\t\treturn;\r\n\t}\r\n\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_Rename',  \"");
      out.print(KBus.getLang("v.rename"));
      // Copy restricts only files, which need download rights; a folder can always be copied
      // unless `canVisible` is false.
      out.write("\", \"\", \"_doRename(\\\"\"+NodePath+\"\\\")\");\r\n\tif( isDir){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Rename', canFullControl);\r\n\t}else{\r\n\t\t$(document).ContextMenu_setEnabled('Id_Rename', canModifyFile);\r\n\t}\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Rename', false);\r\n\t}\t\r\n}\r\n/** 复制 (需要权限————下载) **/\r\nfunction AddSubMenu_DailyOperation_Copy(ParentMenuId, NodePath,Map){\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canDownloadFile = Map.get(\"canDownloadFile\")=='true';\t\r\n\tif(Menu_IsHidden){\r\n\t\tif(!isDir && !canDownloadFile)\r\n\t\t\treturn;\t\t\r\n\t}\r\n\r\n\tvar jsFunction = \"_doCopy(\\\"\"+NodePath+\"\\\")\";\t\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_Copy\",  \"");
      out.print(KBus.getLang("v.copy"));
      // Move and the delete function after it share one rule: folders need full control and files
      // need delete rights. A missing right hides the item when `Menu_IsHidden` is true and
      // otherwise disables it.
      out.write("\", \"\",jsFunction );\r\n\tif(!isDir && !canDownloadFile){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Copy', false);\t\t\r\n\t}\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Copy', false);\r\n\t}\r\n}\r\n/** 移动 (需要权限————删除文件) **/\r\nfunction AddSubMenu_DailyOperation_Move(ParentMenuId, NodePath,Map){\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canDeleteFile = Map.get(\"canDeleteFile\")=='true';\r\n\tvar canFullControl = Map.get(\"canFullControl\")=='true';\t\r\n\tif(Menu_IsHidden){\r\n\t\tif(isDir && !canFullControl)\r\n\t\t\treturn;\t\t\r\n\t\tif(!isDir && !canDeleteFile)\r\n\t\t\treturn;\t\t\r\n\t}\r\n\r\n\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_Move',  \"");
      out.print(KBus.getLang("v.move"));
      out.write("\", \"\", \"_doMove(\\\"\"+NodePath+\"\\\")\");\r\n\tif( isDir){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Move', canFullControl);\r\n\t}else{\r\n\t\t$(document).ContextMenu_setEnabled('Id_Move', canDeleteFile);\r\n\t}\r\n}\r\n/** 删除 (需要权限————删除文件) ***/\r\nfunction AddSubMenu_DailyOperation_Delete(ParentMenuId, NodePath,Map){\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canDeleteFile = Map.get(\"canDeleteFile\")=='true';\r\n\tvar canFullControl = Map.get(\"canFullControl\")=='true';\t\r\n\tif(Menu_IsHidden){\r\n\t\tif(isDir && !canFullControl)\r\n\t\t\treturn;\t\t\r\n\t\tif(!isDir && !canDeleteFile)\r\n\t\t\treturn;\t\t\r\n\t}\r\n\r\n\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_Delete',  \"");
      out.print(KBus.getLang("v.delete"));
      // In the manage submenu the version list is added only for files. A separator then precedes
      // the status, release, guest, workflow and subscribe items, in the order called here.
      out.write("\", \"\", \"_doDelete(\\\"\"+NodePath+\"\\\")\");\r\n\tif(isDir){\r\n\t\tif(!canFullControl){\r\n\t\t\t$(document).ContextMenu_setEnabled('Id_Delete', false);\r\n\t\t}\r\n\t}else{\r\n\t\tif(!canDeleteFile){\r\n\t\t\t$(document).ContextMenu_setEnabled('Id_Delete', false);\r\n\t\t}\r\n\t}\r\n}\r\n\r\n\r\n\r\n\r\n/******************************************* 二级菜单--管理操作 *******************************************/\r\nfunction AddSubMenu_ManageOperation(NodePath,Map){\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\t$(document).ContextMenu_addMenu('Id_Manage', '");
      out.print(KBus.getLang("v.manage+v.operation"));
      // The permission item is gated only by `canModifyPermission`; it has no UI option of its
      // own.
      out.write("', '');\r\n\tAddSubMenu_ManageOperation_Permission('Id_Manage', NodePath, Map);\r\n\tAddSubMenu_ManageOperation_Prop('Id_Manage', NodePath, Map);\r\n\tif(!isDir){\r\n\t\tAddSubMenu_ManageOperation_FileVersion('Id_Manage', NodePath, Map);\r\n\t}\r\n\t$(document).ContextMenu_addSeperator('Id_Manage');\r\n\tAddSubMenu_ManageOperation_FlagStatus('Id_Manage', NodePath, Map);\r\n\tAddSubMenu_ManageOperation_ReleaseFile('Id_Manage', NodePath, Map);\r\n\tAddSubMenu_ManageOperation_GuestAccess('Id_Manage', NodePath, Map);\r\n\tAddSubMenu_ManageOperation_Workflow('Id_Manage', NodePath, Map);\r\n\tAddSubMenu_ManageOperation_FileSubscribe('Id_Manage', NodePath, Map);\r\n}\r\n/*** 权限管理 ***/\r\nfunction AddSubMenu_ManageOperation_Permission(ParentMenuId, NodePath,Map){\t\r\n\tvar canModifyPermission =  Map.get(\"canModifyPermission\")=='true';\r\n\tif(Menu_IsHidden && !canModifyPermission ){\r\n\t\treturn;\t\t\r\n\t}\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.permission+v.manage"));
      out.write("\";\t\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_Permission\", menuname, \"\", \"_doPermission(\\\"\"+NodePath+\"\\\")\");\r\n\tif(!canModifyPermission){\r\n\t\t$(document).ContextMenu_setEnabled('Id_Permission', false);\r\n\t}\t\r\n}\r\n/*** 文件版本管理 ***/\r\nfunction AddSubMenu_ManageOperation_FileVersion(ParentMenuId, NodePath,Map){\t\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.version+v.list"));
      // When `CategoryModel` is absent at render time, folders get no properties item while files
      // still do. When it is present, both get the item.
      out.write("\";\t\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_FileVersion\", menuname, \"\", \"_doFileVersion(\\\"\"+NodePath+\"\\\")\");\r\n}\r\n\r\n/*** 属性管理 ***/\r\nfunction AddSubMenu_ManageOperation_Prop(ParentMenuId, NodePath,Map){\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\t");
      if(!KBus.hasModel("CategoryModel")){
      out.write("\r\n\t\tif(isDir){\r\n\t\t\treturn;\r\n\t\t}\r\n\t");
      }
      out.write("\t\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.prop+v.manage"));
      // Flagging a status needs the menu option, full control and, at render time,
      // `FileStatusModel`. The release and guest access functions below use the same three-part
      // check.
      out.write("\";\t\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_FileProp\", menuname, \"\", \"_doFileProp(\\\"\"+NodePath+\"\\\")\");\r\n\t\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_FileProp', false);\r\n\t}\r\n}\r\n\r\n/*** 标记状态 (需要权限————完全控制) ***/\r\nfunction AddSubMenu_ManageOperation_FlagStatus(ParentMenuId, NodePath,Map){\t\r\n\tif(!Menu_FlagFileStatus){\r\n\t\treturn;\r\n\t}\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canFullControl =  Map.get(\"canFullControl\")=='true';\r\n\tif(Menu_IsHidden && !canFullControl ){\r\n\t\treturn;\t\t\r\n\t}\r\n\t");
      if(!KBus.hasModel("FileStatusModel")){
      out.write("\r\n\t\treturn;\r\n\t");
      }
      out.write("\t\t\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.flagstatus"));
      out.write("\";\t\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_FileStatus\", menuname, \"\",\"_doFileStatus(\\\"\"+NodePath+\"\\\")\");\r\n\tif(!canFullControl){\r\n\t\t$(document).ContextMenu_setEnabled('Id_FileStatus', false);\r\n\t}\r\n}\r\nfunction AddSubMenu_ManageOperation_ReleaseFile(ParentMenuId, NodePath,Map){\r\n\tif(!Menu_ReleaseFile){\r\n\t\treturn;\r\n\t}\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canFullControl =  Map.get(\"canFullControl\")=='true';\r\n\tif(Menu_IsHidden && !canFullControl ){\r\n\t\treturn;\t\t\r\n\t}\r\n\t");
      if(!KBus.hasModel("FileReleaseModel")){
      out.write("\t\t\r\n\t\treturn;\r\n\t");
      }
      out.write("\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.release"));
      // Both branches assign the same `v.release` label, so folders and files show identical text.
      out.write("\";\r\n\tif(isDir){\r\n\t\tmenuname = \"");
      out.print(KBus.getLang("v.release"));
      // The workflow item is gated only by its option and `WorkflowModel`, and it is disabled when
      // `canVisible` is false.
      out.write("\";\r\n\t}\r\n\t/** 发布 **/\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_FileRelease\", menuname, \"\",\"_doRelease(\\\"\"+NodePath+\"\\\")\");\r\n\tif( !canFullControl){\r\n\t\t$(document).ContextMenu_setEnabled('Id_FileRelease', false);\r\n\t}\r\n}\r\n/** 发起流程 **/\r\nfunction AddSubMenu_ManageOperation_Workflow(ParentMenuId, NodePath,Map){\t\r\n\tif(!Menu_LauncherWorkflow){\r\n\t\treturn;\r\n\t}\r\n\t");
      if(!KBus.hasModel("WorkflowModel")){
      out.write("\t\t\r\n\t\treturn;\r\n\t");
      }
      out.write("\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_LaunchWorkflow\", \"");
      out.print(KBus.getLang("v.workflow"));
      // The subscribe item is added under the fixed id `Id_Manage`, which is the same parent
      // `AddSubMenu_ManageOperation` passes in. It exists only when `FileSubscribeModel` was
      // present at render time.
      out.write("\",  \"\",\"_doLauncherWorkflow(\\\"\"+NodePath+\"\\\")\");\r\n\t\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_LaunchWorkflow', false);\r\n\t}\t\t\r\n}\r\n/** 订阅 **/\r\nfunction AddSubMenu_ManageOperation_FileSubscribe(ParentMenuId, NodePath,Map){\r\n\tif(!Menu_SubscribeFile){\r\n\t\treturn;\r\n\t}\r\n\t\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar menuname = \"");
      out.print(KBus.getLang("v.message+v.subscribe"));
      out.write("\";\r\n \t\r\n\t");
      if(KBus.hasModel("FileSubscribeModel")){
      out.write("\r\n\t$(document).ContextMenu_addItem('Id_Manage', \"Id_FileSubscribe\", menuname, \"\", \"_doSubscribe(\\\"\"+NodePath+\"\\\")\");\t\t\r\n\t");
      }
      out.write("\t\r\n\t\r\n\tvar canVisible =  Map.get(\"canVisible\")=='true';\r\n\tif(!canVisible){\r\n\t\t$(document).ContextMenu_setEnabled('Id_FileSubscribe', false);\r\n\t}\t\t\t\r\n}\r\n/** 来宾访问 (需要权限————完全控制) ***/\r\nfunction AddSubMenu_ManageOperation_GuestAccess(ParentMenuId, NodePath,Map){\r\n\tif(!Menu_GuestAccessFile){\r\n\t\treturn;\r\n\t}\r\n\tvar isDir = Map.get(\"isDir\")=='true';\t\r\n\tvar canFullControl = Map.get(\"canFullControl\")=='true';\t\t\r\n\tif(Menu_IsHidden && !canFullControl ){\r\n\t\treturn;\t\t\r\n\t}\t\r\n\t");
      if(!KBus.hasModel("GuestAccessModel")){
      out.write("\t\t\r\n\t\treturn;\r\n\t");
      }
      out.write("\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_GuestAccess\",\"");
      out.print(KBus.getLang("v.outer+v.href"));
      // The modify submenu is created for every file. Each of its four items applies its own
      // option, permission, extension and lock checks, so the submenu can end up holding no items.
      out.write("\", \"\",\"_doPublishLinkManage(\\\"\"+NodePath+\"\\\")\");\r\n\tif( !canFullControl ){\r\n\t\t$(document).ContextMenu_setEnabled('Id_GuestAccess', false);\r\n\t}\r\n}\r\n\r\n\r\n\r\n\r\n/******************************************* 二级菜单--修改文件操作 *******************************************/\r\nfunction AddSubMenu_ModifyOperation(NodePath,Map){\r\n\t$(document).ContextMenu_addMenu('Id_Modify', '");
      out.print(KBus.getLang("v.modify"));
      out.write("', '');\r\n\tAddSubMenu_ModifyOperation_Uploadfile('Id_Modify', NodePath, Map);\r\n\tAddSubMenu_ModifyOperation_OfficeWebDavEdit('Id_Modify', NodePath, Map);\r\n\tAddSubMenu_ModifyOperation_OfficeEdit('Id_Modify', NodePath, Map);\r\n\tAddSubMenu_ModifyOperation_TxtEdit('Id_Modify', NodePath, Map);\r\n}\r\n/*** 上传新版本 (需要权限————修改权。需要文件未被他人锁定) ***/\r\nfunction AddSubMenu_ModifyOperation_Uploadfile(ParentMenuId, NodePath,Map){\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canModifyFile =  Map.get(\"canModifyFile\")=='true';\r\n\tvar isLocked =  Map.get(\"isLocked\")=='true';\r\n\tvar isLockedByMe =  Map.get(\"isLockedByMe\")=='true';\r\n\tif(Menu_IsHidden && !canModifyFile ){\r\n\t\treturn;\t\t\r\n\t}\t\r\n\tif(isDir){\t\t\r\n\t\treturn;\r\n\t}\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_UploadVersion\",\"");
      out.print(KBus.getLang("v.upload+v.update"));
      // Enabling follows `canModifyFile && (!isLocked || isLockedByMe)`. For example, a file
      // locked by another user with modify rights yields true && (false || false), so the item is
      // disabled; the same test is used by the other edit items.
      out.write("\", \"\",\"_doUpLoadVersion(\\\"\"+NodePath+\"\\\")\");\r\n\tif( canModifyFile && ( !isLocked || (isLocked && isLockedByMe)) ){\r\n\t}else{\r\n\t\t$(document).ContextMenu_setEnabled('Id_UploadVersion', false);\r\n\t}\r\n}\r\n/*** 远程修改 (需要权限————修改权。需要文件未被他人锁定) ***/\r\nfunction AddSubMenu_ModifyOperation_OfficeWebDavEdit(ParentMenuId, NodePath,Map){\r\n\tif(!Menu_OfficeRemoteModify){\r\n\t\treturn;\r\n\t}\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canModifyFile =  Map.get(\"canModifyFile\")=='true';\r\n\tvar isLocked =  Map.get(\"isLocked\")=='true';\r\n\tvar isLockedByMe =  Map.get(\"isLockedByMe\")=='true';\r\n\tif(Menu_IsHidden && !canModifyFile ){\r\n\t\treturn;\t\t\r\n\t}\r\n\tif(isDir){\r\n\t\treturn;\r\n\t}\t\r\n\t");
      if(!KBus.hasModel("WebdavModel")){
      out.write("\t\t\t\t\t\t\t\r\n\t\treturn;\r\n\t");
      }
      // Remote editing is offered only for the six listed Office extensions, compared in lower
      // case, so "Report.DOCX" qualifies.
      out.write("\t\r\n\tif(\tNodePath.toLowerCase().endWith(\".doc\")\r\n\t\t\t\t\t|| NodePath.toLowerCase().endWith(\".xls\")\r\n\t\t\t\t\t|| NodePath.toLowerCase().endWith(\".ppt\")\r\n\t\t\t\t\t|| NodePath.toLowerCase().endWith(\".docx\")\r\n\t\t\t\t\t|| NodePath.toLowerCase().endWith(\".xlsx\")\r\n\t\t\t\t\t|| NodePath.toLowerCase().endWith(\".pptx\")\r\n\t){\t\r\n\t}else{\r\n\t\treturn;\r\n\t}\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_RemoteEditFile\",\"");
      out.print(KBus.getLang("v.officeremotemodify"));
      // Text editing needs the `MenuWebCM_TxtOnlineModify` option and, if `Menu_IsHidden` is set,
      // modify rights. It is never offered for folders.
      out.write("\", \"\", \"_doRemoteModifyFile(\\\"\"+NodePath+\"\\\")\");\r\n\tif( canModifyFile && (!isLocked || (isLocked && isLockedByMe)) ){\r\n\t}else{\r\n\t\t$(document).ContextMenu_setEnabled('Id_RemoteEditFile', false);\r\n\t}\r\n}\r\n/*** 文本文件在线编辑 ***/\t\t\r\nfunction AddSubMenu_ModifyOperation_TxtEdit(ParentMenuId, NodePath,Map){\r\n\r\n\tif(!MenuWebCM_TxtOnlineModify){\r\n\t\treturn;\r\n\t}\t\r\n \r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canModifyFile =  Map.get(\"canModifyFile\")=='true';\r\n\tvar isLocked =  Map.get(\"isLocked\")=='true';\r\n\tvar isLockedByMe =  Map.get(\"isLockedByMe\")=='true';\r\n\tif(Menu_IsHidden && !canModifyFile ){\r\n\t\treturn;\t\t\r\n\t}\r\n\tif(isDir){\r\n\t\treturn;\r\n\t}\t\r\n\tif(\tNodePath.toLowerCase().endWith(\".txt\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".xml\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".h\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".c\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".cpp\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".jsp\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".java\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".asp\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".aspx\")\r\n");
      // Any extension not in this list, including one with no extension, returns before the item
      // is added.
      out.write("\t\t|| NodePath.toLowerCase().endWith(\".cs\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".js\")\r\n\t){\r\n\t}else{\r\n\t\treturn;\r\n\t}\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_OnlineEditTxtFile\",\"");
      out.print(KBus.getLang("v.online+v.modify"));
      // Office editing is emitted only when `PreviewModel` exists at render time, and after that
      // it applies the same option, permission, folder and extension checks as remote editing.
      out.write("\",\"\", \"_doEditorTxtFile(\\\"\"+NodePath+\"\\\")\");\r\n\tif( canModifyFile && ( !isLocked || (isLocked && isLockedByMe))  ){\t\t\r\n\t}else{\r\n\t\t$(document).ContextMenu_setEnabled('Id_OnlineEditTxtFile',false);\r\n\t}\r\n}\r\n/*** office文件在线编辑 ***/\t\t\r\nfunction AddSubMenu_ModifyOperation_OfficeEdit(ParentMenuId, NodePath,Map){\r\n\t");
      if(!KBus.hasModel("PreviewModel")){
      out.write("\r\n\t\treturn;\r\n\t");
      }
      out.write("\t\r\n\tif(!MenuWebCM_OfficeOnlineModify){\r\n\t\treturn;\r\n\t}\t\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canModifyFile =  Map.get(\"canModifyFile\")=='true';\r\n\tvar isLocked =  Map.get(\"isLocked\")=='true';\r\n\tvar isLockedByMe =  Map.get(\"isLockedByMe\")=='true';\r\n\tif(Menu_IsHidden && !canModifyFile ){\r\n\t\treturn;\t\t\r\n\t}\r\n\tif(isDir){\r\n\t\treturn;\r\n\t}\t\r\n\tif(\tNodePath.toLowerCase().endWith(\".doc\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".xls\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".docx\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".xlsx\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".ppt\")\r\n\t\t|| NodePath.toLowerCase().endWith(\".pptx\")\r\n\t){\r\n\t}else{\r\n\t\treturn;\r\n\t}\r\n\t$(document).ContextMenu_addItem(ParentMenuId, \"Id_OnlineEditFile\",\"");
      out.print(KBus.getLang("v.officeonlineedit"));
      // The check submenu is skipped only when both the checkout-modify and checkout options are
      // off; either one alone is enough to create it.
      out.write("\",\"\", \"_doEditorOfficeFile(\\\"\"+NodePath+\"\\\")\");\r\n\tif( canModifyFile && ( !isLocked || (isLocked && isLockedByMe))  ){\t\t\r\n\t}else{\r\n\t\t$(document).ContextMenu_setEnabled('Id_OnlineEditFile',false);\r\n\t}\r\n}\r\n\r\n\r\n\r\n\r\n\r\n/************************************************ 二级菜单--签出签入文件操作 ***************************/\r\nfunction AddSubMenu_CheckOperation(NodePath,Map){\r\n\tif(!Menu_CheckoutModify && !Menu_Checkout){\r\n\t\treturn;\r\n\t}\t\r\n\t$(document).ContextMenu_addMenu('Id_Check', '");
      out.print(KBus.getLang("v.checkout+v.checkin"));
      // A locked file shows check-in, enabled only when the current user holds the lock and has
      // modify rights. An unlocked file shows check-out, enabled only with modify rights.
      out.write("', '');\r\n\tAddSubMenu_CheckOperation_CheckFile('Id_Check', NodePath, Map);\r\n\tAddSubMenu_CheckOperation_CheckUploadFile('Id_Check', NodePath, Map);\r\n}\r\n\r\n\r\n/*** 签入/签出 (需要权限————修改权。签入操作需要文件正被自己签出且自己具备修改权。签出操作需要文件未被签出且自己具备修改权)  ***/\r\nfunction AddSubMenu_CheckOperation_CheckFile(ParentMenuId, NodePath,Map){\r\n\tif(!Menu_Checkout){\r\n\t\treturn;\r\n\t}\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canModifyFile =  Map.get(\"canModifyFile\")=='true';\r\n\tvar isLocked =  Map.get(\"isLocked\")=='true';\r\n\tvar isLockedByMe =  Map.get(\"isLockedByMe\")=='true';\r\n\tif(Menu_IsHidden && !canModifyFile ){\r\n\t\treturn;\t\t\r\n\t}\r\n\tif(isDir){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tif(isLocked){\r\n\t\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_CheckIn',  \"");
      out.print(KBus.getLang("v.checkin+v.file"));
      out.write("\", \"\", \"_doCheckIn(\\\"\"+NodePath+\"\\\")\");\r\n\t\tif(!isLockedByMe || !canModifyFile){\r\n\t\t\t$(document).ContextMenu_setEnabled('Id_CheckIn', false);\r\n\t\t}\r\n\t}else{\r\n\t\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_CheckOut',  \"");
      out.print(KBus.getLang("v.checkout+v.file"));
      // The combined item switches action by lock state. Locked by me gives upload-and-check-in;
      // locked by someone else gives a disabled checkout-modify; unlocked gives checkout-modify. A
      // later `!canModifyFile` test can disable any of the three.
      out.write("\", \"\", \"_doCheckOut(\\\"\"+NodePath+\"\\\")\");\r\n\t\tif(!canModifyFile){\r\n\t\t\t$(document).ContextMenu_setEnabled('Id_CheckOut', false);\r\n\t\t}\r\n\t}\r\n}\r\n/*** 签出并修改文件/上传并签入文件 (需要权限————修改。签入操作需要文件正被自己签出且自己具备修改权。签出操作需要文件未被签出且自己具备修改权)  ***/\r\nfunction AddSubMenu_CheckOperation_CheckUploadFile(ParentMenuId, NodePath,Map){\r\n\tif(!Menu_CheckoutModify){\r\n\t\treturn;\r\n\t}\t\r\n\tif(!IsOpenCheckoutAndModify)\r\n\t\treturn;\r\n\tvar isDir = Map.get(\"isDir\")=='true';\r\n\tvar canModifyFile =  Map.get(\"canModifyFile\")=='true';\r\n\tvar isLocked =  Map.get(\"isLocked\")=='true';\r\n\tvar isLockedByMe =  Map.get(\"isLockedByMe\")=='true';\r\n\tif(Menu_IsHidden && !canModifyFile ){\r\n\t\treturn;\t\t\r\n\t}\r\n\tif(isDir){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar jsFunction1 = \"_doUploadCheckIn(\\\"\"+NodePath+\"\\\")\";\r\n\tvar jsFunction2 = \"_doCheckOutModify(\\\"\"+NodePath+\"\\\")\";\r\n\tvar menuname_checkin = \"");
      out.print(KBus.getLang("v.checkinsavefile"));
      out.write("\";\r\n\tvar menuname_checkout = \"");
      out.print(KBus.getLang("v.checkoutmodifyfile"));
      // The second script block holds the actions the menu items call by name. Preview opens a
      // page with the path as a `KUrl` parameter, and the other page and dialog actions follow the
      // same pattern.
      out.write("\";\r\n\t\r\n\tif(isLocked){\t\t\t\r\n\t\tif(isLockedByMe){\r\n\t\t\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_LocalModifyFile',  menuname_checkin, \"\", jsFunction1);\t\t\t\t\r\n\t\t}else{\r\n\t\t\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_LocalModifyFile',  menuname_checkout, \"\", jsFunction2);\r\n\t\t\t$(document).ContextMenu_setEnabled('Id_LocalModifyFile',false);\r\n\t\t}\t\t\t\t\t\t\t\t\t\r\n\t}else{\r\n\t\t$(document).ContextMenu_addItem(ParentMenuId, 'Id_LocalModifyFile',  menuname_checkout, \"\", jsFunction2);\t\t\t\t\t\t\r\n\t}\t\t\r\n\tif( !canModifyFile ){\r\n\t\t$(document).ContextMenu_setEnabled('Id_LocalModifyFile',false);\r\n\t}\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/******************************************** 操作性函数  **********************************/\r\n/*** 预览文件操作 ***/\r\nfunction _doPreviewFile(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/preview/page_main.jsp\");\r\n\turl.put(\"Tx_Path\", Tx_Path);\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.ppreviewfile"));
      // Plain download navigates the current window to the download action. Download-and-open
      // hands the path to `KWin.KassWatcher_Invoke` with a command constant from
      // `KassClientConstants`.
      out.write("\", url.toString(),true);\t\r\n}\r\n\r\n/*** 打印文件操作 ***/\r\nfunction _doPrintFile(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/print/page_preview.jsp\");\r\n\turl.put(\"Tx_Path\", Tx_Path);\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.printfile"));
      out.write("\", url.toString());\t\r\n}\r\n\r\n/*** 下载文件操作 ***/\r\nfunction _doDownloadFile(Tx_Path){\r\n\tvar Tx_Path = Tx_Path;\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_download/action_file_download.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\twindow.location=url.toString();\r\n}\r\n/*** 下载并打开文件操作 ***/\r\nfunction _doDownloadAndOpenFile(Tx_Path){\t\t\r\n\tKWin.KassWatcher_Invoke(\"");
      out.print(KassClientConstants.KWIN_JSCMD_PublicFile_DownloadAndOpen);
      out.write("\", {\"Tx_Path\":Tx_Path} );\t\t\t\r\n\t/*\r\n\tvar Tx_Path = Tx_Path;\r\n\tvar url = new KUrl(\"/kass/basic/file/applet_downloadandopen/page_main.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, \"");
      out.print(KBus.getLang("v.downloadandopenfile"));
      // Check-out-and-modify sends `I_OperationType` "1" and upload-and-check-in sends "2" through
      // the same invoke mechanism, each with its own command constant.
      out.write("\", url.toString(), \"400\", \"150\");\r\n\t*/\t\r\n}\r\n\r\n/*** 上传新版本 ***/\r\nfunction _doUpLoadVersion(Tx_Path){\t\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_createfile/uploadversion/page_main.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url.toString());\t\r\n}\r\n\r\n/*** 签出并修改文件 ***/\r\nfunction _doCheckOutModify(Tx_Path){\r\n\t/*** 调用操作成功 ***/\t\t\r\n\tKWin.KassWatcher_Invoke(\"");
      out.print(KassClientConstants.KWIN_JSCMD_PublicFile_CheckoutAndModify);
      out.write("\", {\"Tx_Path\":Tx_Path,\"I_OperationType\":\"1\"});\t\r\n\t\t\r\n\t/*\r\n\tvar url = new KUrl(\"/kass/basic/file/applet_checkoutmodify/page_main.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\turl.put(\"I_OperationType\",\"1\");\r\n\tKWin.Dialog_Open(window, \"");
      out.print(KBus.getLang("v.modify+v.file"));
      out.write("\", url.toString(), \"450\", \"280\");\r\n\t*/\r\n}\r\n\r\n/*** 上传并签入文件 ***/\r\nfunction _doUploadCheckIn(Tx_Path){\r\n\t/*** 调用操作成功 ***/\r\n\tKWin.KassWatcher_Invoke(\"");
      out.print(KassClientConstants.KWIN_JSCMD_PublicFile_UploadAndCheckin);
      out.write("\", {\"Tx_Path\":Tx_Path,\"I_OperationType\":\"2\"});\t\r\n\t\t\t\r\n\t/*\r\n\tvar url = new KUrl(\"/kass/basic/file/applet_checkoutmodify/page_main.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\turl.put(\"I_OperationType\",\"2\");\r\n\tKWin.Dialog_Open(window, \"");
      out.print(KBus.getLang("v.checkinsavefile"));
      // Before the WebDAV URL is opened, the path is sent to `ajax_set_temp_path_visitor.jsp`, so
      // the server has that path recorded when the editor connects.
      out.write("\", url.toString(), \"450\", \"280\");\r\n\t*/\r\n}\r\n\r\n/*** 远程修改 ***/\r\nfunction _doRemoteModifyFile(Tx_Path)\r\n{\t\r\n\t/** 存储本次访问的临时用户ID信息 ***/\r\n\tAjax(\"/kass/units/webdav/ajax_set_temp_path_visitor.jsp\", {\"Tx_Path\": Tx_Path});\r\n\t\r\n\t/** 访问WEBDAV页面 ***/\r\n\t");
      String webdav = request.getScheme() + "://" + request.getServerName() + ":" + String.valueOf(request.getServerPort()) + request.getContextPath() + "/webdav";
      out.write("\r\n\tvar url = \"");
      out.print(webdav);
      // Editing relies on the `SharePoint.OpenDocuments.1` ActiveX object. Any failure to create
      // it or to call `EditDocument` is caught and shown as the localized `m.000217` alert.
      out.write("\"+Tx_Path;\t\r\n\ttry{\r\n\t\tvar openDocObj = new ActiveXObject(\"SharePoint.OpenDocuments.1\"); \r\n\t\topenDocObj.EditDocument(url);\r\n\t}catch(e){\r\n\t\t/** 客户端错误 ***/\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000217"));
      out.write("\");/*** m.000217=当前客户端找不到MS office的Share Point支持插件 ***/\r\n\t}\r\n}\r\n\r\nfunction _doEditorTxtFile(Tx_Path){\r\n\t/*** 执行移动操作 ***/\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_edittxt/page_edit_txt_file.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Page_Open('");
      out.print(KBus.getLang("v.online+v.modify"));
      out.write("',url.toString());\t\r\n}\r\n\r\nfunction _doEditorOfficeFile(Tx_Path){\t\r\n\t/*** 调用操作成功 ***/\t\r\n\tKWin.KassWatcher_Invoke(\"");
      out.print(KassClientConstants.KWIN_JSCMD_PublicFile_OfficeModifyOnline);
      out.write("\", {\"Tx_Path\":Tx_Path});\t\r\n\t\r\n\t/*\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_editoffice/page_editor.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Page_Open('");
      out.print(KBus.getLang("v.officeonlineedit"));
      // `CurrrentOperaPath` is a single page-wide variable shared by move and copy. It is set
      // before the folder picker opens and is read by the picker callback, so only one pending
      // move or copy is tracked at a time. Move and copy refuse the root path "/".
      out.write("',url.toString());\r\n\t*/\t\r\n}\r\n\r\n/** 打开文件夹 ***/\r\nfunction _doOpenFold(Tx_Path){\r\n\tKWin.Page_DirBrowser(Tx_Path);\r\n}\r\n\r\n\r\n\r\nvar CurrrentOperaPath;\r\n/** 剪切 ***/\r\nfunction _doMove(Tx_Path){\t\r\n\tif(Tx_Path=='/'){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000109"));
      out.write("\");/*** m.000109=系统禁止对根目录进行此操作 ***/\r\n\t\treturn;\r\n\t}\r\n\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      // The chosen target folder and the source path are stored in the client cache under keys
      // prefixed with the requesting user's id, for example "<id>_MovePathList". Category values
      // are then asked for only when the target reports that they are needed.
      out.write("\", function(){\r\n\t\tCurrrentOperaPath = Tx_Path;\r\n\t\tKWin.OpenSelectOneFold(window, \"_doMoveFile()\");\r\n\t});\r\n}\r\nfunction _doMoveFile(){\r\n\tvar SelectFold = KWin.GetResultOfSelectOne();\t\r\n\t\r\n\t/*** 将当前复制路径列表 ***/\t\t\r\n\tKWin.setCacheValue(\"");
      out.print(KBus.getThreadUserId());
      out.write("_MovePathList\",CurrrentOperaPath);\t\r\n\tKWin.setCacheValue(\"");
      out.print(KBus.getThreadUserId());
      // The folder flag passed to `_doSetValue` is read from whichever element carries the
      // matching `Tx_Path` and a `B_IsDir` attribute, as written by the name cell. `_doMoveFile2`
      // then opens the move page with the shared operation id.
      out.write("_MoveTargetFold\",SelectFold);\r\n\tvar needsetvalue = Ajax(\"/kass/units/category/common/ajax_check_need_setvalue.jsp\",{\"Tx_Path\": SelectFold});\r\n \tif(needsetvalue==\"true\"){\t\t\r\n \t\tvar hasFold = $(document).find(\"[Tx_Path='\"+CurrrentOperaPath+\"'][B_IsDir]\").attr(\"B_IsDir\");\r\n\t\t_doSetValue(SelectFold,\"_doMoveFile2()\", hasFold);\r\n\t}else{\r\n\t\t_doMoveFile2();\t\t\r\n\t}\r\n}\r\nfunction _doMoveFile2(){\r\n\t/** 执行粘贴操作 **/\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_move/page_do_move.jsp\");\t\r\n\turl.put(\"Pk_PropOperationId\", PropOperationId);\t\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\n\r\n/** 复制 ***/\r\nfunction _doCopy(Tx_Path){\t\r\n\tif(Tx_Path=='/'){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000109"));
      // Copy follows the same sequence as move but uses its own cache keys and pages, and it asks
      // for no confirmation first.
      out.write("\");/*** m.000109=系统禁止对根目录进行此操作 ***/\r\n\t\treturn;\r\n\t}\r\n\r\n\tCurrrentOperaPath = Tx_Path;\r\n\tKWin.OpenSelectOneFold(window, \"_doCopyFile()\");\r\n}\r\nfunction _doCopyFile(){\r\n\tvar SelectFold = KWin.GetResultOfSelectOne();\t\t\t\r\n\t/*** 将当前复制路径列表 ***/\t\t\r\n\tKWin.setCacheValue(\"");
      out.print(KBus.getThreadUserId());
      out.write("_CopyPathList\",CurrrentOperaPath);\t\r\n\tKWin.setCacheValue(\"");
      out.print(KBus.getThreadUserId());
      out.write("_CopyTargetFold\",SelectFold);\r\n\t\r\n\tvar needsetvalue = Ajax(\"/kass/units/category/common/ajax_check_need_setvalue.jsp\",{\"Tx_Path\": SelectFold});\r\n \tif(needsetvalue==\"true\"){\t\t\r\n \t\tvar hasFold = $(document).find(\"[Tx_Path='\"+CurrrentOperaPath+\"'][B_IsDir]\").attr(\"B_IsDir\");\r\n\t\t_doSetValue(SelectFold,\"_doCopyFile2()\",hasFold);\r\n\t}else{\r\n\t\t_doCopyFile2();\t\r\n\t}\r\n}\r\nfunction _doCopyFile2(){\r\n \t/** 执行粘贴操作 **/\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_copy/page_do_copy.jsp\");\r\n\turl.put(\"Pk_PropOperationId\", PropOperationId);\t\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\n\r\n/*** 设置分类属性 ***/\t\r\nvar PropOperationId = \"");
      // A random id is generated once per page render. `_doSetValue` sends it as `Pk_OperationId`,
      // and the later move or copy page receives the same value as `Pk_PropOperationId`, so both
      // steps of one operation share it.
      out.print(KStringTools.getRandomId());
      // The category dialog receives the callback name to run afterwards, which is
      // `_doMoveFile2()` or `_doCopyFile2()`, together with the target folder and the folder flag.
      out.write("\";\r\nfunction _doSetValue(Tx_TargetFold, jsFun, hasfold){\r\n\tvar url = new KUrl(\"/kass/units/category/common/page_set_categories_props_value.jsp\");\r\n\turl.put(\"Tx_SelectJs\", jsFun);\t\r\n\turl.put(\"Tx_TargetFold\", Tx_TargetFold);\r\n \turl.put(\"B_HasFold\", hasfold);\t\r\n\turl.put(\"Pk_OperationId\", PropOperationId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n\r\n\r\n/** 重命名 ***/\r\nfunction _doRename(Tx_Path){\r\n\tif(Tx_Path=='/'){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000109"));
      // Rename also rejects "/". After a successful rename the dialog calls `_doRename_After`,
      // which reloads the whole page so the list shows the new name.
      out.write("\");/*** m.000109=系统禁止对根目录进行此操作 ***/\r\n\t\treturn;\r\n\t}\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_rename/page_rename.jsp\");\r\n\turl.put(\"Tx_Path\", Tx_Path);\r\n\turl.put(\"Tx_JsFunction\", \"_doRename_After\");\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\nfunction _doRename_After(Tx_NewPath){\r\n\twindow.location.reload();\r\n}\r\n\r\n\r\n/**** 删除 ***/\r\nfunction _doDelete(NodePaths){\t\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      // Delete opens its dialog only after confirmation and passes the path as `Tx_NodePaths`.
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/basic/file/operation_delete/page_do_delete.jsp\");\r\n\t\turl.put(\"Tx_NodePaths\",NodePaths);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t});\r\n}\r\n\r\nfunction _doSubscribe(Tx_Path){\t\r\n\tvar IsDir = KWin.isDir(Tx_Path);\r\n\tvar title = \"");
      out.print(KBus.getLang("v.addfilesubscribe"));
      out.write("\";\r\n\tif(IsDir){\r\n\t\ttitle = \"");
      out.print(KBus.getLang("v.add+v.fold+v.subscribe"));
      out.write("\";\r\n\t}\r\n\tvar url = new KUrl(\"/kass/units/filesubscribe/operation_add/page_add_subscribe.jsp\");\t\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction _doRecommend(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/filerecommend/page_recommend.jsp\");\t\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction _doRelease(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/filerelease/page_add_release.jsp\");\t\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/***　设置文件状态 ***/\r\nfunction _doFileStatus(Tx_Path){\t\t\r\n\tvar url = new KUrl(\"/kass/units/filestatus/page_edit_filestatus.jsp\");\t\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tvar title  = \"");
      out.print(KBus.getLang("v.flagfilestatus"));
      // Checking out and checking in each open a dialog on their own lock action. The WebDAV
      // folder view opens in a new window at the "/kass/webdav" prefix followed by the path.
      out.write("\";\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n\r\n/***　锁定一个文件 ***/\r\nfunction _doCheckOut(Tx_Path){\t\t\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_lock/action_check_out_lock.jsp\");\t\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/***　解锁一个文件 ***/\r\nfunction _doCheckIn(Tx_Path){\t\t\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_lock/action_check_in_lock.jsp\");\t\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n\r\n/** webdav文件夹 ***/\r\nfunction _doWebdav(Tx_Path){\r\n\tvar url=\"/kass/webdav\"+Tx_Path;\r\n\twindow.open(url);\r\n}\r\n\r\n/** 来宾链接管理 ***/\r\nfunction _doPublishLinkManage(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/guestaccess/share/page_share.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\turl.put(\"I_FileType\",\"");
      // The file-type parameter for the guest sharing dialog is a fixed literal printed at render
      // time.
      out.print(1);
      // `Tx_LauncherFile` keeps the path while the template picker is open.
      // `doLaunchProcess_After` reads it back, together with the chosen template, to start the
      // workflow page.
      out.write("\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction _AddFileToFavorite(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/favorite/common/page_select_favorite.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n/** 查看属性 ***/\r\nfunction _doProperties(Tx_Path){\t\r\n\tKWin.Page_FileDetail(Tx_Path);\r\n}\r\n\r\n\r\nvar Tx_LauncherFile = \"\";\r\nfunction _doLauncherWorkflow(Tx_Path){\r\n\tTx_LauncherFile = Tx_Path;\r\n\tvar url = new KUrl(\"/kass/units/workflow/common/page_select_template.jsp\");\r\n\turl.put(\"Tx_SelectJs\", \"doLaunchProcess_After()\");\t\r\n\turl.put(\"B_IsLaunchProcessOfFile\", \"true\");\t\r\n\tKWin.Dialog_Open(window, url);\t\t\r\n}\r\n\r\nfunction doLaunchProcess_After(){\r\n\tvar templateName = KWin.GetResultOfSelectOne();\r\n\tvar url = new KUrl(\"/kass/units/workflow/task/page_task.jsp\");\t\t\r\n\turl.put(\"Tx_TemplateName\", templateName);\r\n\turl.put(\"B_IsLaunchProcess\", \"true\");\r\n\turl.put(\"Tx_LinkDataValue\", Tx_LauncherFile);\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.launchworkflow"));
      // The permission, version and property actions all open the same properties page, differing
      // only in which `B_Show...` flag they set.
      out.write("\", url);\r\n}\r\n\r\n\r\n\r\n\r\n/*** 权限管理 ***/\r\nfunction _doPermission(Tx_Path){\t\t\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_properties/page_file_properties.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\turl.put(\"B_ShowPermission\", \"true\");\r\n\tKWin.Page_Open( '");
      out.print(KBus.getLang("v.permission+v.manage"));
      out.write("', url);\t\r\n}\r\n/*** 文件版本管理 ***/\r\nfunction _doFileVersion(Tx_Path){\t\t\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_properties/page_file_properties.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\turl.put(\"B_ShowVersion\", \"true\");\r\n\tKWin.Page_Open( '");
      out.print(KBus.getLang("v.version+v.list"));
      out.write("', url);\t\r\n}\r\n\r\n/*** 文件属性管理 ***/\r\nfunction _doFileProp(Tx_Path){\t\t\r\n\tvar url = new KUrl(\"/kass/basic/file/operation_properties/page_file_properties.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\turl.put(\"B_ShowProp\", \"true\");\r\n\tKWin.Page_Open( '");
      out.print(KBus.getLang("v.prop+v.manage"));
      // Export to PDF opens its dialog with the path. It is the last action function, and the
      // script block closes right after it.
      out.write("', url);\t\r\n}\r\n\r\nfunction _doExportPdf(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/pdf/operation_export/page_export_pdf.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\tKWin.Dialog_Open(window, url);\t\t\t\r\n}\r\n</script>");
    } catch (Throwable t) {
      // A `SkipPageException` ends the page quietly. Any other throwable discards buffered output
      // when a writer exists, so no partial script is sent, and is then passed to the page
      // context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure alike, so the page context taken at the start of the
      // request is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
