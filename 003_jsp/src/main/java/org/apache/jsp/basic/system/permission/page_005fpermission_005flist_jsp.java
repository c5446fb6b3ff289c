/*
 * Renders an administration page that lists the entries of one directory from the request path,
 * one page at a time, with their permission settings. _jspService normalizes the path and paging
 * parameters and fetches names through KBus.invoke on "PublicFileModel". It splits the names into
 * folders and files, orders folders first, and cuts out the current page. For each entry it asks
 * "PermissionModel" for the icon data, its own rule count, inheritance and priority flags. It then
 * writes HTML and a script that fills a Datagrid row by row, and further scripts that navigate,
 * page, select, and open the manage, report and clear dialogs.
 */
package org.apache.jsp.basic.system.permission;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

import java.io.IOException;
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

public final class page_005fpermission_005flist_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * The static factory is shared by every instance; it supplies the page context in _jspService
   * and the expression factory in _jspInit.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * _jspx_dependants is never assigned in this class, so this returns null.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Both values are read once per servlet instance from the servlet context; neither is used
    // again in this class.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static String jsString(String s) {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      response.setContentType("text/html; charset=utf-8");
      // The arguments are: no error page URL, a session is required, an 8192-character buffer, and
      // auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
	

	/** 设置系统线程执行身份 ***/
	KBus.setThreadOfSystem(true);	

	/*** 请求参数 ***/
	String path = KStringTools.parsePath( JspTools.getPara(request, "Tx_Path")==null ? "":JspTools.getPara(request, "Tx_Path") );
	// The trailing slash is removed from every path except the root, so "/docs/" becomes "/docs"
	// while "/" stays as it is.
	if( path.equals("/")==false ){
		if( path.endsWith("/") ){
			path = path.substring(0 , path.length()-1);
		}
	}
	/** 分页参数 ***/
	int pageIndex = JspTools.getPara(request, "I_PageIndex")==null ? 1 : KStringTools.toInt(JspTools.getPara(request, "I_PageIndex"), 1);
	int pageLimit = JspTools.getPara(request, "I_PageLimit")==null ? 20 : KStringTools.toInt(JspTools.getPara(request, "I_PageLimit"), 20);
	// A zero or negative limit would break the page-count division below and the slicing, so it is
	// reset to 20.
	if( pageLimit <= 0 ) pageLimit = 20;
	
	
	/*** 如果参数的路径为空, 则路径返回根目录 **/
	String[] dirs = null;
	// An empty path lists the root itself as the only entry. Any exception from getDirList is
	// swallowed and leaves dirs null, which later yields zero rows.
	try{
		if( path==null || path.length() == 0 ){
			dirs = new String[]{"/"};
		}else{
			dirs = (String[])KBus.invoke("PublicFileModel", "getDirList" , new Object[]{path} );	
		}
		
	}catch(Exception e){	
	}
	
	
	// dirCount holds the raw number of names returned, counted before they are sorted into folders
	// and files; the page bar script receives this value.
	int dirCount = 0;
	if( dirs != null ){
		dirCount = dirs.length;
	}
	/*** 路径转换, 转换为绝对路径 ***/
	String[] fs = null;
	String[] ds = null;
	if( dirs != null ){		
		String[] out_dirs = new String[dirs.length];
		String[] out_files = new String[dirs.length];
		
		// Each name is joined to the current path, and the result lands at the same index in
		// either out_dirs or out_files. isDir is checked first. A name that is neither leaves null
		// in both arrays.
		for( int ii=0 ; ii<(dirs.length); ii++ ){	
			String newpath = KStringTools.parsePath( path + "/" + dirs[ii] );
			if( (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{newpath} ) ){
				out_dirs[ii] = newpath;			
			}else if( (Boolean)KBus.invoke("PublicFileModel", "isFile", new Object[]{newpath} ) ){
				out_files[ii] = newpath;				
			}
		}
		
		
		/*** 文件夹, 文件 归类放 fs, ds 中 ***/
		ds = KStringTools.sortName( KStringTools.stringsClear(out_dirs) );
		fs = KStringTools.sortName(  KStringTools.stringsClear(out_files) );
	}
	
	
	/** 首先列出文件夹, 然后才是文件 ***/
	String[] pfds  = KStringTools.stringsAdd(ds,  fs);	

	
	/** 得到文件数量  ***/
	int MaxNumber = 0;
	// pfds may be null when there were no directory names, and then the count stays 0.
	if( pfds==null ){
		MaxNumber = 0;
	}else{	
		MaxNumber = pfds.length;
	}
	
	/** 最大页数  ***/
	int MaxPageIndex  = (MaxNumber-1)/pageLimit + 1;	
	/*** 当前页 pageIndex ***/
	if( pageIndex > MaxPageIndex ){
		// Any out-of-range page index, too high or below 1, falls back to the first page rather
		// than being clamped to the last.
		pageIndex = 1;		
	}else if( pageIndex <= 0 ){
		pageIndex = 1;
	}

	
	
	
	/************* 获取本页要显示的文件 ***********/
	int beginIndex = (pageIndex-1)*pageLimit  ;
	int endIndex = beginIndex + pageLimit;
	if( endIndex > MaxNumber ){
		endIndex = MaxNumber>0 ? MaxNumber-1:0;
	}else{
		endIndex = endIndex - 1;
	}
	pfds = KStringTools.stringsSub( pfds, beginIndex, endIndex );
	
	String[] Icons = null;	
	boolean[] IsDir = null;
	int[] PermissionRules = null;
	boolean[] IsInherits = null;
	boolean[] CanAdjustPrior = null;	
	// The five arrays run parallel to pfds by index. Entries skipped as null or empty keep default
	// values: null icon, false flags, a count of 0.
	if( pfds != null ){		
		Icons = new String[pfds.length];		
		PermissionRules = new int[pfds.length];
		IsInherits = new boolean[pfds.length];
		CanAdjustPrior = new boolean[pfds.length];
		IsDir = new boolean[pfds.length];		
		KBus.getAppPath();
		for( int ii=0 ; ii<(pfds.length); ii++ ){	
			if( pfds[ii] == null || pfds[ii].length() == 0 ){
				continue;
			}			
			
			/* 文件/文件夹图标 */
			if( (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{ pfds[ii] }) ){
				Icons[ii] = "/kass/basic/file/image/icon/fold.gif";
				IsDir[ii] = true;
			}else if( (Boolean)KBus.invoke("PublicFileModel", "isFile", new Object[]{ pfds[ii] }) ){
				Icons[ii] = JspTools.getFileIconUrl(pfds[ii]);
				IsDir[ii] = false;
			}
			
			/** 权限规则个数  ***/
			PermissionRules[ii] = 0;
			String[] ReportRuleUUIDs = (String[])KBus.invoke("PermissionModel", "getPermissionRules", new Object[]{pfds[ii]} );	
			if( ReportRuleUUIDs != null ){
				for(int jj=0; jj<ReportRuleUUIDs.length; jj++ ){					
					String NodePath = (String)KBus.invoke("PermissionModel", "getPermissionRule_Path", new Object[]{ ReportRuleUUIDs[jj] } );	
					if( NodePath.equals(pfds[ii]) ){
						PermissionRules[ii] ++;		
					}
				}
			}
			
			/** 判断是否继承 ***/
			IsInherits[ii] = (Boolean)KBus.invoke("PermissionModel", "isInheritFromParent", new Object[]{ pfds[ii] } );	
			/** 能否调整继承规则优先级 ***/
			CanAdjustPrior[ii] = (Boolean)KBus.invoke("PermissionModel", "canModifyInheritRulePrior", new Object[]{ pfds[ii] } );			
			
		}
	}

      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<style>\r\n</style>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<!-- 页面标题 !-->\r\n");
      out.write(" \r\n<div class='BodyDiv' style='width:100%;text-align:center'>\r\n\t<table width=100% align=center cellpadding=0 cellspacing=0 style='table-layout:fixed'>\t\r\n\t\t<tr height='20px'>\r\n\t\t\t<td valign='top'>\r\n\t\t\t\t<table border=0px width='100%'>\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>");
      out.print(KBus.getLang("v.currentbrowselocation"));
      out.write(":&nbsp;&nbsp;");
      // The path is HTML-escaped here because it goes directly into page markup rather than into a
      // script string.
      out.print(JspTools.htmlESC(path));
      out.write("</td>\t\t\t\t\t\t\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t</table>\r\n\t\t\t</td>\t\t\t\r\n\t\t</tr>\t\t\r\n\t\t<tr height=3></tr>\r\n\t\t<tr>\r\n\t\t\t<td >\r\n\t\t\t\t<div id=\"DataGrid_Div\" style=\"width:100%;height:300;background-color:#ffffff;\"></div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr height=3></tr>\r\n\t\t<tr>\r\n\t\t\t<!-- 分页区域 -->\r\n\t\t\t<td align=right>\r\n\t\t\t\t<div style='float:left;' >\r\n\t\t\t\t\t<button onclick='Select_All()'>");
      out.print(KBus.getLang("v.selectall"));
      out.write("</button>\r\n\t\t\t\t<button onclick='Select_Invert()'>");
      out.print(KBus.getLang("v.selectinvert"));
      out.write("</button>\r\n\t\t\t\t</div>\r\n\t\t\t\t<div id='PageBarDiv' style='float:right;'></div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr height=10></tr>\r\n\t\t<tr>\r\n\t\t\t<td>\r\n\t\t\t\t<!-- 按钮区域 --->\r\n\t\t\t\t<div align=\"right\" style='width:100%;'>\r\n\t\t\t\t\t<button id='Btn_Manager' onclick=\"doManager()\">");
      out.print(KBus.getLang("v.permission+v.manage"));
      out.write("</button>\t\t\r\n\t\t\t\t\t<button id=\"Btn_Report\" onclick=\"doReport()\">");
      out.print(KBus.getLang("v.permissionreport"));
      out.write("</button>");
      out.write("\r\n\t\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t\t<button id='Btn_Clear' onclick=\"doClear()\" disabled=true>");
      out.print(KBus.getLang("v.clearpermissions"));
      out.write("</button>\r\n\t\t\t\t\t<button id='Btn_ClearAll' onclick=\"doClearAll()\" disabled=true>");
      out.print(KBus.getLang("v.clearallpermissions"));
      out.write("</button>\t");
      out.write("\r\n\t\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print(KBus.getLang("v.close"));
      // The page bar receives three values, dirCount, pageLimit and pageIndex, together with the
      // names of the two callbacks defined in the later script, which reload the page.
      out.write("</button>\r\n\t\t\t\t</div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t</table>\t\r\n\t\r\n\t\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-120);\r\n});\r\n\r\n\r\n$(document).ready(function(){\r\n\t$('#Btn_Manager').attr('disabled', true);\r\n\t$('#Btn_Report').attr('disabled', true);\r\n\t$('#Btn_Clear').attr('disabled', true);\r\n\t$('#Btn_ClearAll').attr('disabled', true);\r\n});\r\n\r\n$(document).ready(function(){\r\n\t/**** 初始化分页器 ****/\r\n\t/**** 初始化分页器 ****/\r\n\t$('#PageBarDiv').html(\"\");\r\n\t$('#PageBarDiv').Datagrid_PageBar(\"");
      out.print(dirCount);
      out.write("\", \"");
      out.print(pageLimit);
      out.write("\", \"");
      out.print(pageIndex);
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n\t\r\n\t\r\n\t/** 初始化电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\",\"7%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.name"));
      out.write("\", \"41%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.local+v.permissiontotalnumber"));
      out.write("\", \"15%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.isinherit"));
      out.write("\", \"10%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.adjustpriority"));
      out.write("\", \"17%\", \"\");\t\r\n\r\n\t");
// The "up" row is added whenever a path is present. It has no checkbox, so the selection buttons
// never act on it.
if( path!=null && path.length()>0 ){
      out.write("\r\n\t$('#DataGrid_Div').Datagrid_AddRow(\"\", \"<img src='/kass/basic/file/image/icon/fold.gif' >&nbsp;<a href='#' onclick='doUp()'>");
      out.print(KBus.getLang("v.uptoparentdir"));
      out.write("</a>\", \"\", \"\", \"\");\t\r\n\t");
}
      out.write("\r\n\r\n\t/*** 先加载文件夹 ****/\r\n\t");
// This loop emits one script block per visible entry, in the same order and with the same
// null/empty skip as the data loop, so the index ii lines up with the parallel arrays.
if( pfds != null ){
		for( int ii=0 ; ii<(pfds.length); ii++ ){		
			if( pfds[ii] == null || pfds[ii].length() == 0 ){
				continue;
			}
			String nodePath = pfds[ii];
      out.write("\t\t\r\n\t\t\t\r\n\t\t    var location = \"");
      out.print(jsString(JspTools.htmlESC(nodePath)));
      out.write("\";\r\n\t\t    var name = location.substring(location.lastIndexOf(\"/\")+1);\t\t    \r\n\t\t    if(location=='/'){\r\n\t\t    \tname='");
      out.print(KBus.getLang("v.rootdir"));
      out.write("';\r\n\t\t    }\t\t    \r\n\t\t\tvar data1 = \"<input type='checkbox' id='check_location' name='check_location' onclick='doCheckBox()' NodePath=\\\"\"+location+\"\\\">\";\r\n\t\t\t\r\n\t\t\tvar data2 = \"\";\t\t\t\r\n\t\t\tif(\"");
      // The boolean prints as "true" or "false", and the emitted script compares it as a string.
      // Folders get a link that opens them; files get plain text.
      out.print(IsDir[ii]);
      out.write("\"==\"true\"){\r\n\t\t\t\tdata2 = \"<img src='");
      out.print(Icons[ii]);
      out.write("' >&nbsp;<a href='#' NodePath=\\\"\"+location+\"\\\" onclick='doOpenDir(this.getAttribute(\\\"NodePath\\\"))'>\"+name+\"</a>\";\r\n\t\t\t}else{\r\n\t\t\t\tdata2 = \"<img src='");
      out.print(Icons[ii]);
      out.write("' >&nbsp;<span>\"+name+\"</span>\";\r\n\t\t\t}\t\t\t\t\t\t\t\r\n\t\t\tvar data3 = ");
      out.print(PermissionRules[ii]);
      out.write(";\r\n\t\t\tvar data4 = \"\";\r\n\t\t\t");
 // The choice between the inherit and not-inherit labels is made on the server. Only the chosen
 // branch writes a data4 assignment into the script.
 if( IsInherits[ii] ){ 
      out.write("\r\n\t\t\t\tvar data4 = \"");
      out.print(KBus.getLang("v.inherit"));
      out.write("\";\r\n\t\t\t");
 }else{
 
      out.write("\r\n\t\t\t\tvar data4 = \"");
      out.print(KBus.getLang("v.notinherit"));
      out.write("\";\r\n\t\t\t");
  } 
      out.write("\r\n\t\t\tvar data5 = \"\";\r\n\t\t\t");
 if( CanAdjustPrior[ii] ){ 
      out.write("\r\n\t\t\t\tvar data5 = \"");
      out.print(KBus.getLang("v.allow"));
      out.write("\";\r\n\t\t\t");
 }else{
 
      out.write("\r\n\t\t\t\tvar data5 = \"");
      out.print(KBus.getLang("v.forbid"));
      out.write("\";\r\n\t\t\t");
 } 
      out.write("\r\n\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1, data2, data3, data4,data5);\t\r\n\t");
	}
}
      out.write("\r\n});\r\n\r\n\tfunction doViewDetail(obj){\r\n\t\tif(obj.value.length>0)\r\n\t\t\tKWin.Page_FileDetail(obj.value);\r\n\t}\r\n\t\r\n</script>\r\n\r\n\r\n\r\n<script>\r\n/** 翻到第几页(从1开始计算) ***/\r\n");
 // The relative URL reloads this same page. Each navigation function below rebuilds it with
 // Tx_Path and I_PageLimit, so the chosen page size survives folder changes.
 String Url = "page_permission_list.jsp"; 
      out.write("function doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"");
      out.print(Url);
      out.write("\");\r\n\turl.put(\"Tx_Path\",\"");
      out.print(jsString(path));
      out.write("\");\r\n\t\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print(pageLimit);
      out.write(");\t\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"");
      out.print(Url);
      out.write("\");\r\n\turl.put(\"Tx_Path\",\"");
      out.print(jsString(path));
      out.write("\");\r\n\t\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\n\r\n/*** 向上按钮 ***/\r\nfunction doUp(){\r\n\tvar path = \"");
      // The parent path is computed on the server from the normalized path, then
      // JavaScript-escaped into doUp.
      out.print(jsString(KStringTools.getParentPath(path)));
      out.write("\";\r\n\tvar url = new KUrl(\"");
      out.print(Url);
      out.write("\");\t\r\n\turl.put(\"Tx_Path\", path);\r\n\turl.put(\"I_PageLimit\", ");
      out.print(pageLimit);
      out.write(");\t\r\n\twindow.location = url.toString();\r\n}\r\n\r\n/*** 双击进入文件夹 ***/\r\nfunction doOpenDir(location){\r\n\tvar url = new KUrl(\"");
      out.print(Url);
      out.write("\");\r\n\turl.put(\"Tx_Path\",location);\r\n\turl.put(\"I_PageLimit\", ");
      out.print(pageLimit);
      out.write(");\t\t\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\n/** 按钮：清除权限 ***/\r\nfunction doClear(){\r\n\t/** 获取选中的节点 ****/\r\n\tvar SelectLocation = new Array();\t\r\n\t$(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tSelectLocation.push( $(this).attr(\"NodePath\") );\r\n\t});\r\n\tif(SelectLocation.length>0){\r\n\t\tKWin.Confirm(\"");
      out.print(KBus.getLang("m.000211"));
      // doClearAll differs from doClear only in its message key and in sending B_IsClearSubFiles
      // as "true". Both join the selected NodePath values with "#@#" into one Tx_NodePaths
      // parameter.
      out.write("\", function(){\t /*** m.000211=选中文件或文件夹本身的权限设置将全部被清除. 您确定需要执行该操作? ****/\t\r\n\t\t\tvar url = new KUrl(\"/kass/basic/system/permission/operation_clear/page_do_permission_clear.jsp\");\r\n\t\t\turl.put(\"Tx_NodePaths\",SelectLocation.join(\"#@#\"));\t\r\n\t\t\turl.put(\"B_IsClearSubFiles\", \"false\");\t\r\n\t\t\tKWin.Dialog_Open(window, url);\r\n\t\t});\r\n\t}\r\n}\r\n/** 按钮：清除所有权限  ***/\r\nfunction doClearAll(){\r\n\t/** 获取选中的节点 ****/\r\n\tvar SelectLocation = new Array();\t\r\n\t$(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tSelectLocation.push( $(this).attr(\"NodePath\") );\r\n\t});\r\n\tif(SelectLocation.length>0){\r\n\t\tKWin.Confirm(\"");
      out.print(KBus.getLang("m.000170"));
      // doManager and doReport read only SelectLocation[0]. The doCheckBox script enables their
      // buttons only when exactly one checkbox is checked.
      out.write("\", function(){\t /*** m.000170=选中文件或文件夹本身的权限设置将全部被清除. 如果是文件夹, 则其下级文件夹/子文件的权限设置也将全被清除. 您确定需要执行该操作？ ****/\t\r\n\t\t\tvar url = new KUrl(\"/kass/basic/system/permission/operation_clear/page_do_permission_clear.jsp\");\r\n\t\t\turl.put(\"Tx_NodePaths\",SelectLocation.join(\"#@#\"));\t\r\n\t\t\turl.put(\"B_IsClearSubFiles\", \"true\");\t\r\n\t\t\tKWin.Dialog_Open(window, url);\r\n\t\t});\r\n\t}\r\n}\r\n\r\n\r\n/** 按钮：添加权限规则 ***/\r\nfunction doManager(){\t\r\n\t/** 获取选中的节点 ****/\t\r\n\tvar SelectLocation = new Array();\t\r\n\t$(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tSelectLocation.push( $(this).attr(\"NodePath\") );\r\n\t});\r\n\tvar url = new KUrl(\"/kass/basic/system/permission/page_permission_manager.jsp\");\r\n\turl.put(\"Tx_Path\",SelectLocation[0]);\r\n\turl.put(\"B_IsAdmin\",\"true\");\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n/*** 权限报表 ****/\r\nfunction doReport(){\r\n\t/** 获取选中的节点 ****/\t\r\n\tvar SelectLocation = new Array();\t\r\n\t$(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tSelectLocation.push( $(this).attr(\"NodePath\") );\r\n\t});\r\n\tvar url = new KUrl(\"/kass/basic/system/permission/operation_report/page_report_permission.jsp\");\r\n");
      out.write("\turl.put(\"Tx_Path\", SelectLocation[0]);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/** 点击 checkbox ***/\r\nfunction doCheckBox(){\r\n\tif(\t$(\"input[type=checkbox]:checked\").length==0 ){\t\r\n\t\t$('#Btn_Manager').attr('disabled', true);\r\n\t\t$('#Btn_Report').attr('disabled', true);\r\n\t\t$('#Btn_Clear').attr('disabled', true);\r\n\t\t$('#Btn_ClearAll').attr('disabled', true);\r\n\t\t");
      // With more than one entry checked, only the two clear buttons stay enabled, because those
      // send every selected path.
      out.write("\r\n\t}else if( $(\"input[type=checkbox]:checked\").length==1 ){\t\t\r\n\t\t$('#Btn_Manager').attr('disabled', false);\r\n\t\t$('#Btn_Report').attr('disabled', false);\r\n\t\t$('#Btn_Clear').attr('disabled', false);\r\n\t\t$('#Btn_ClearAll').attr('disabled', false);\r\n\t\t");
      out.write("\r\n\t}else if( $(\"input[type=checkbox]:checked\").length>1 ){\t\r\n\t\t$('#Btn_Manager').attr('disabled', true);\r\n\t\t$('#Btn_Report').attr('disabled', true);\r\n\t\t$('#Btn_Clear').attr('disabled', false);\r\n\t\t$('#Btn_ClearAll').attr('disabled', false);\r\n\t}\r\n}\r\n\r\nfunction doConfig(){\r\n\tvar url = new KUrl(\"/kass/basic/system/permission/operation_config/page_config_permission.jsp\");\t \r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doAuthorize(){\r\n");
      out.write("\t KWin.Page_Open(\"");
      out.print(KBus.getLang("m.01470"));
      out.write("\", \"/kass/basic/system/permission/permissionauthorize/page_permissionauthorize.jsp\");\r\n}\r\n</script>\r\n\r\n\r\n\r\n<script>\r\n/************************** 全选 **********************/\r\nfunction Select_All(){\t\r\n\t$(\"input[type=checkbox]\").each(function(){\r\n\t \t$(this).attr('checked',true);\r\n\t});\r\n\tdoCheckBox();\r\n}\r\n\r\n/************************** 反选 **********************/\r\nfunction Select_Invert(){\r\n\t$(\"input[type=checkbox]\").each(function(){\t\t\r\n\t\tif( $(this).attr('checked') ){\r\n\t\t\t$(this).attr('checked',false);\r\n\t\t}else{\r\n\t\t\t$(this).attr('checked',true);\r\n\t\t}\r\n\t});\t\r\n\tdoCheckBox();\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other error discards buffered output when
      // there is a buffer, then goes to the page context's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // The page context is released whether the page finished or failed; a null context from an
      // early failure is passed as is.
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
