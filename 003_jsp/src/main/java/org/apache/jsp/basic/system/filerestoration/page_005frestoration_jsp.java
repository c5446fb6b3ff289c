/*
 * Renders a page for browsing recycled files and folders. It reads the browse path and paging
 * parameters from the request and asks KBus's "PublicFileModel" for the recycled entry names under
 * that path. It turns those names into full paths, puts directory entries ahead of file entries
 * and cuts out the requested page. It then writes HTML plus a script that fills a datagrid with
 * one row per entry and wires up paging, folder navigation, restore and delete. An empty path
 * shows only a single root row, and Restore stays disabled there.
 */
package org.apache.jsp.basic.system.filerestoration;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Request handler built on Jasper's HttpJspBase; each request runs through _jspService, and the
 * class keeps no per-request state in fields.
 */
public final class page_005frestoration_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * One factory shared by all instances; it hands out and takes back the PageContext on each
   * request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns _jspx_dependants, which nothing in this class assigns, so the result is null.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Called once before any request; it looks up the EL expression factory and the
   * AnnotationProcessor attribute from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static String jsESC(String s) {
    if (s == null)
      return null;
    // The extra 16 chars of capacity leave room for a few escapes before the builder has to grow.
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before getPageContext so the writer it creates uses UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // No error page, session taking part, an 8192-char buffer and autoflush on; the buffer is
      // what lets the catch block clear partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

	// A missing I_PageIndex defaults to 1, and 1 is also the fallback handed to toInt; a zero or
	// negative value is corrected after the total is known.
	int PageIndex  = (JspTools.getPara(request, "I_PageIndex")==null? 1:  KStringTools.toInt(JspTools.getPara(request, "I_PageIndex"), 1));	
	int PageLimit  = (JspTools.getPara(request, "I_PageLimit")==null? 20: KStringTools.toInt(JspTools.getPara(request, "I_PageLimit"), 20));
	// Also keeps the divisions below from dividing by zero.
	if( PageLimit <= 0 )
		PageLimit = 20;
	
	/********************** 当前所浏览的位置 *****************************/	
	String Tx_Path = JspTools.getPara(request, "Tx_Path");
	// Null and empty both become "" before parsePath, so later equals("") checks never meet null.
	if( Tx_Path == null || Tx_Path.length() == 0 )	
		Tx_Path = "";	
	Tx_Path = KStringTools.parsePath(Tx_Path);
	
	/***************** 当前数据++++++++++ 完整绝对路径 *********************/		
	String[] Paths = (String[])KBus.invoke("PublicFileModel", "getRecycledDirList", new Object[]{ Tx_Path });
	Paths = KStringTools.sortName(Paths);
	String[] FullPaths = null;
	if( Paths != null ){
		FullPaths = new String[Paths.length];
		for( int i=0; i<Paths.length; i++ ){
			// Avoids a double slash at the root: "/" with "a" gives "/a", while "/x" with "a"
			// gives "/x/a".
			if( Tx_Path.equals("/") )
				FullPaths[i] = Tx_Path+Paths[i];
			else
				FullPaths[i] = Tx_Path+"/"+Paths[i];
		}
	}
	
		
	/****************** 条目总数 *****************************/
	int PageCount =FullPaths==null? 0: FullPaths.length;		
	
	/****************** 页码修正 *****************************/	
	int pageindex =PageIndex;		
	// Out-of-range indexes go back to page 1. With 45 entries and a limit of 20 the last page is
	// (44/20)+1 = 3, so 4 or 0 becomes 1; with 0 entries (-1/20) truncates to 0, so only page 1 is
	// valid.
	if( pageindex > ((PageCount-1)/PageLimit)+1 || pageindex <= 0 )
		pageindex = 1;
	
	// endIndex is inclusive. Page 1 of 45 gives 0..19, and page 3 gives start 40; 60 exceeds 45,
	// so end is 44. With no entries both are 0.
	int startIndex = (pageindex-1)*PageLimit;
	int endIndex = startIndex + PageLimit > PageCount? PageCount>0? PageCount-1: 0: (startIndex + PageLimit)-1;
	
	/********************** 文件夹序列+++++文件序列 ****************************/
	String[] DirPaths = null;
	String[] FilePaths = null;	
	
	// Each slot index is filled in just one of the two arrays and left null in the other;
	// stringsClear is then applied to both.
	if( FullPaths != null ){
		DirPaths  = new String[FullPaths.length];
		FilePaths = new String[FullPaths.length];
		for( int i=0; i<FullPaths.length; i++ ){			
			// Unboxing a null reply here would throw, which ends up in the page exception handler.
			Boolean Tx_IsDir = (Boolean)KBus.invoke("PublicFileModel", "isRecycledDir", new Object[]{FullPaths[i]});
			if( Tx_IsDir)
				DirPaths[i] = FullPaths[i];
			else
				FilePaths[i] = FullPaths[i];
		}
		DirPaths  = KStringTools.stringsClear(DirPaths);
		FilePaths = KStringTools.stringsClear(FilePaths);
	}		
	
	/****************** 装入结果集 *************************/		
	String[] NodePaths = KStringTools.stringsAdd(DirPaths, FilePaths);
	// Takes the inclusive range startIndex..endIndex worked out above.
	NodePaths = KStringTools.stringsSub(NodePaths, startIndex, endIndex);

      out.write("\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n<script type='text/javascript' src='/kass/common_js/Timer.js'></script>\r\n\r\n<html>\r\n<body>\r\n<!-- 页面标题 !-->\r\n<div class='TitleDiv'><img class='TitleDom' src='image/restoration_main.gif'></img><label class='TitleDom'>");
      out.print( KBus.getLang("v.controlpanel"));
      out.write(" > ");
      out.print( KBus.getLang("m.000138"));
      out.write("</label></div>\r\n<center>\r\n<div class='BodyDiv' style='width:95%; margin-top:20px;'>\t\r\n\t<table width=100% align=center valign=top border=0px>\t\t\t\t\r\n\t\t<tr height='20px'>\r\n\t\t\t<td valign='top'>\r\n\t\t\t\t<table border=0px width='100%'>\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td>");
      out.print(KBus.getLang("v.currentbrowselocation"));
      out.write(":&nbsp;&nbsp;");
      // The path is HTML-escaped because it is written straight into markup.
      out.print( JspTools.htmlESC(Tx_Path));
      out.write("</td>\t\t\t\t\t\t\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t</table>\r\n\t\t\t</td>\t\t\t\r\n\t\t</tr>\t\t\r\n\t\t<tr>\r\n\t\t\t<td >\r\n\t\t\t\t<div id=\"DataGrid_Div\" style=\"width:100%;height:300;background-color:#ffffff;\"></div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr height=5></tr>\r\n\t\t<tr>\r\n\t\t\t<!-- 分页区域 -->\r\n\t\t\t<td align=right>\r\n\t\t\t\t<div style='float:left; ' >\r\n\t\t\t\t\t<button onclick=\"Select_All()\">");
      out.print( KBus.getLang("v.selectall"));
      out.write("</button>\r\n\t\t\t\t\t<button onclick=\"Select_Invert()\">");
      out.print( KBus.getLang("v.selectinvert"));
      out.write("</button>\r\n\t\t\t\t</div>\r\n\t\t\t\t<div id='PageBarDiv'></div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t</table>\t\r\n\r\n\t<!-- 按钮区域 --->\r\n\t<div class=\"Div_Button_Container\">\r\n\t\t<button id='Btn_Restore' onclick=\"doRestoration()\" disabled=true>");
      out.print( KBus.getLang("m.000139"));
      out.write("</button>\r\n\t\t<button id='Btn_Delete' onclick=\"doDelete()\" disabled=true>");
      out.print( KBus.getLang("v.completedelete"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print( KBus.getLang("v.close"));
      out.write("</button>\r\n\t</div>\r\n</div>\r\n</center>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-200);\r\n\t\r\n\t/** 初始化电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\",\"4%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print( KBus.getLang("v.name") );
      out.write("\", \"50%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print( KBus.getLang("v.version") );
      out.write("\", \"10%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print( KBus.getLang("m.000140") );
      out.write("\", \"16%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print( KBus.getLang("m.000141") );
      out.write("\", \"20%\", \"\");\r\n\r\n\t");
 // Below the root the entries of the current page are listed under an "up" row; at the root only a
 // fixed root-directory row is written, even though the entries were fetched.
 if( !Tx_Path.equals("") ){ 
      out.write("\r\n\t$('#DataGrid_Div').Datagrid_AddRow(\"\", \"<img src='/kass/basic/file/image/icon/fold.gif'>&nbsp;<a href='#' onclick='doUp()'>");
      out.print(KBus.getLang("v.uptoparentdir"));
      out.write("</a>\", \"\", \"\", \"\");\t\r\n\t\t/*** 先加载文件夹 ****/\r\n\t\t");
	// Null slots in the page slice are skipped, so a row is written only for a real path.
	if( NodePaths!= null ){
			for( int i=0; i<NodePaths.length; i++ ){
				if( NodePaths[i] == null )
					continue;
				
				String Tx_FullPath = NodePaths[i];
				// The directory test is asked of the bus again for each row shown, to pick the
				// icon, the link and whether a version is fetched.
				boolean Tx_IsDir = (Boolean)KBus.invoke("PublicFileModel", "isRecycledDir", new Object[]{Tx_FullPath});
				
				String icon = "/kass/basic/file/image/icon/fold.gif";
				if( !Tx_IsDir )
					icon = JspTools.getFileIconUrl(Tx_FullPath);
				
				// Folders have no version; the value stays "" for them.
				String Tx_Version = "";
				if( !Tx_IsDir )
					Tx_Version = (String)KBus.invoke("PublicFileModel", "getRecycledFile_Version", new Object[]{Tx_FullPath});
							
				String Tx_DeleteUser= (String)KBus.invoke("PublicFileModel", "getRecycledFile_DeleteUser", new Object[]{Tx_FullPath});
				// Unboxed straight to long, so a null delete time throws like the directory check
				// above.
				long Tx_DeleteTime= (Long)KBus.invoke("PublicFileModel", "getRecycledFile_DeleteTime", new Object[]{Tx_FullPath});
				
      out.write("\t\t\r\n\t\t\t    var location = \"");
      // HTML-escaped first, because location is later joined into checkbox markup, then JS-escaped
      // to sit safely inside the double-quoted literal.
      out.print( jsESC(JspTools.htmlESC(Tx_FullPath)));
      out.write("\";\r\n\t\t\t    var name = location.substring(location.lastIndexOf(\"/\")+1);\t\t    \r\n\t\t\t\tvar data1 = \"<input type='checkbox' id='check_location' name='check_location' onclick='doCheckBox()' NodePath=\\\"\"+location+\"\\\">\";\r\n\t\t\t\t\t\t\t\r\n\t\t\t\tvar data2 = \"\";\r\n\t\t\t\t");
 if( Tx_IsDir ){ 
      out.write("\r\n\t\t\t\t\tdata2 = \"<img src='");
      out.print( icon);
      out.write("' >&nbsp;<a href='#' onclick=\\\"doOpenDir('");
      // Three layers: the inner jsESC for the single-quoted doOpenDir argument, htmlESC for the
      // onclick attribute, and the outer jsESC for the enclosing JS string; the order matches how
      // each layer is undone when the browser reads it.
      out.print( jsESC(JspTools.htmlESC(jsESC(Tx_FullPath))) );
      out.write("')\\\">\"+name+\"</a>\";\r\n\t\t\t\t");
 }else{ 
      out.write("\r\n\t\t\t\t\tdata2 = \"<img src='");
      out.print( icon);
      out.write("' >&nbsp;<span>\"+name+\"</span>\";\r\n\t\t\t\t");
 } 
      // data3 is a single-quoted literal; jsESC escapes single quotes too.
      out.write("\r\n\t\t\t\tvar data3 ='");
      // A null version is written as an empty cell.
      out.print(Tx_Version == null ? "" : jsESC(JspTools.htmlESC(Tx_Version)));
      out.write("';\r\n\t\t\t\tvar data4 = \"");
      // getUserHtml already returns markup, so it is only JS-escaped and not HTML-escaped.
      out.print( jsESC(JspTools.getUserHtml(Tx_DeleteUser)) );
      out.write("\";\r\n\t\t\t\tvar data5 = \"");
      // The raw delete time is turned into a string by Long2String and then formatted by
      // parseTime.
      out.print( KTimeTools.parseTime(KTimeTools.Long2String(Tx_DeleteTime)) );
      out.write("\";\t\r\n\t\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1,data2,data3,data4,data5);\t\r\n\t\t");
				
			}
	 	}
	 
      // These three writes emit CR, LF and a tab that end the listing branch.
      out.write('\r');
      out.write('\n');
      out.write('\t');
 }else{ 

      // The root row's checkbox carries NodePath '/', so delete can still be chosen for the whole
      // root.
      out.write("\r\n\t\t\t\tvar data1 = \"<input type='checkbox' id='check_location' name='check_location' onclick='doCheckBox()' NodePath='/'>\";\r\n\t\t\t\t\t\t\r\n\t\t\t\tvar data2 = \"\";\r\n\t\t\t\tvar name='");
      out.print( KBus.getLang("v.rootdir") );
      out.write("';\r\n\t\t\t\tdata2 = \"<img src='");
      out.print( "/kass/basic/file/image/icon/fold.gif");
      out.write("' >&nbsp;<a href='#' onclick=doOpenDir('/')>\"+name+\"</a>\";\r\n\t\t\t\t\r\n\t\t\t\tvar data3 ='';\r\n\t\t\t\tvar data4 = \"\";\r\n\t\t\t\tvar data5 = \"\";\t\r\n\t\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1,data2,data3,data4,data5);\t\r\n\t");
 } 
      // The first argument is the total entry count, not a page count; the bar gets the limit, the
      // corrected page index and the names of the two callbacks below.
      out.write("\r\n\t\r\n\t\r\n\t\r\n\t/**** 初始化分页器 ****/\r\n\t$('#PageBarDiv').html(\"\");\r\n\t$('#PageBarDiv').Datagrid_PageBar(\"");
      out.print( PageCount);
      out.write("\", \"");
      out.print( PageLimit);
      out.write("\", \"");
      out.print( pageindex);
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n});\r\n/** 翻到第几页(从1开始计算) ***/ \r\nfunction doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"page_restoration.jsp\");\r\n\turl.put(\"Tx_Path\",\"");
      // Paging keeps the current path and limit. doSelectPageLimit leaves out I_PageIndex, so a
      // new limit always starts at page 1.
      out.print( jsESC(Tx_Path) );
      out.write("\");\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print( PageLimit);
      out.write(");\t\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"page_restoration.jsp\");\r\n\turl.put(\"Tx_Path\",\"");
      out.print( jsESC(Tx_Path) );
      out.write("\");\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\n\r\n/** 选中某个checkbox ***/\r\nfunction doCheckBox(){\r\n\tif( $(\"input[type=checkbox]:checked\").length>0 ){\r\n\t\t");
 // Restore is turned on only below the root; Delete is turned on whenever a box is checked.
 if( !Tx_Path.equals("") ){ 
      out.write("\r\n\t\t\t$('#Btn_Restore').attr('disabled', false);\r\n\t\t");
 } 
      out.write("\t\t\r\n\t\t$('#Btn_Delete').attr('disabled', false);\r\n\t}else{\r\n\t\t$('#Btn_Restore').attr('disabled', true);\r\n\t\t$('#Btn_Delete').attr('disabled', true);\r\n\t}\r\n}\r\n\r\n\r\n\r\n/*** 向上按钮 ***/\r\nfunction doUp(){\r\n\tvar url = new KUrl(\"page_restoration.jsp\");\t\r\n\turl.put(\"Tx_Path\", \"");
      // The parent path is computed on the server and escaped into the doUp script.
      out.print( jsESC(KStringTools.getParentPath(Tx_Path)) );
      out.write("\");\r\n\turl.put(\"I_PageLimit\", ");
      out.print( PageLimit);
      out.write(");\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\n/*** 双击进入文件夹 ***/\r\nfunction doOpenDir(location){\r\n\tvar url = new KUrl(\"page_restoration.jsp\");\r\n\turl.put(\"Tx_Path\",location);\r\n\turl.put(\"I_PageLimit\", ");
      out.print( PageLimit);
      // The paths picked in the grid are joined with "#@#" and sent with the chosen target folder;
      // the 100 ms delay lets the folder picker finish before the confirm box opens.
      out.write(");\t\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\nvar SelectLocation;\r\n/**** 执行选择一个文件夹,将用户选择的恢复到该文件夹下面去 ***/\r\nfunction doRestoration(){\r\n\t/** 获取选中的节点 ****/\r\n\tSelectLocation = new Array();\t\r\n\t$(\"input[id=check_location]:checked\").each(function(){\r\n\t\tSelectLocation.push($(this).attr(\"NodePath\"));\r\n\t});\r\n\t\r\n\tif(SelectLocation.length==0)\r\n\t\treturn;\t\r\n\tKWin.OpenSelectOneFold(window,\"doOpenRestoration()\");\t\r\n}\r\n\r\nfunction doOpenRestoration(){\r\n\tif(SelectLocation.length==0)\r\n\t\treturn;\r\n\tvar Tx_TargetFold = KWin.GetResultOfSelectOne();\r\n\t/*** 延迟100MS执行,等选择文件夹完毕后才提示是否需要执行该操作 ***/\t\r\n\t$(document).oneTime(100, function(){\r\n\t\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      out.write("\", function(){\t\t\t\r\n\t\t\tvar url = new KUrl(\"/kass/basic/system/filerestoration/page_do_restoration.jsp\");\r\n\t\t\turl.put(\"Tx_PathList\",SelectLocation.join(\"#@#\"));\r\n\t\t\turl.put(\"Tx_TargetFold\",Tx_TargetFold);\r\n\t\t\tKWin.Dialog_Open(window, url);\t\t\t\r\n\t\t});\t\r\n\t});\r\n\t\r\n}\r\nfunction doDelete(){\t\r\n\tSelectLocation = new Array();\t\r\n\t$(\"input[id=check_location]:checked\").each(function(){\r\n\t\tSelectLocation.push($(this).attr(\"NodePath\"));\r\n\t});\r\n\tif(SelectLocation.length==0)\r\n\t\treturn;\r\n\tvar url = new KUrl(\"/kass/basic/system/filerestoration/operation_delete/page_select_deletetype.jsp\");\r\n\t\turl.put(\"Tx_NodePaths\",SelectLocation.join(\"#@#\"));\t\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n<script>\r\n/************************** 全选 **********************/\r\nfunction Select_All(){\t\r\n\t$(\"input[type=checkbox]\").each(function(){\r\n\t \t$(this).attr('checked',true);\r\n\t});\r\n\tdoCheckBox();\r\n}\r\n\r\n/************************** 反选 **********************/\r\nfunction Select_Invert(){\r\n\t$(\"input[type=checkbox]\").each(function(){\t\t\r\n\t\tif( $(this).attr('checked') ){\r\n");
      out.write("\t\t\t$(this).attr('checked',false);\r\n\t\t}else{\r\n\t\t\t$(this).attr('checked',true);\r\n\t\t}\r\n\t});\t\r\n\tdoCheckBox();\r\n}\r\n</script>\r\n\r\n");
    } catch (Throwable t) {
      // SkipPageException passes silently; for any other error the buffered output is dropped
      // before handlePageException, so a half-written page is not sent.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path so the pooled PageContext is always given back, even when its creation
      // failed and the value is null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
