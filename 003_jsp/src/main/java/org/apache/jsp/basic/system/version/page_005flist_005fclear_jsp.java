/*
 * Renders a paged listing of one directory's entries for history-version management, and emits the
 * browser script that drives it. The service method reads the path and paging parameters and asks
 * the PublicFileModel bus service for the directory's entries. It sorts folders before files and
 * cuts out the requested page. It then writes HTML plus jQuery calls that fill a Datagrid with one
 * row per entry, showing the current version and the count of stored older versions for each file.
 * The emitted functions reload this same page for paging and navigation, and open dialogs for
 * viewing or clearing versions of the checked entries.
 */
package org.apache.jsp.basic.system.version;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

/**
 * 版本列表
 */
public final class page_005flist_005fclear_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every request; it supplies and releases the PageContext used in _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Never assigned here, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Both fields are set once per servlet instance and are not read again by the service method.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static String jsString(String s) {
    if (s == null) return null;
    // The builder gets 16 spare chars up front because each escape grows the output.
    StringBuilder b = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': b.append("\\\\"); break;
        case '"': b.append("\\\""); break;
        case '\'': b.append("\\'"); break;
        case '\r': b.append("\\r"); break;
        case '\n': b.append("\\n"); break;
        case '<': b.append("\\u003c"); break;
        case '>': b.append("\\u003e"); break;
        case '\u2028': b.append("\\u2028"); break;
        case '\u2029': b.append("\\u2029"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Builds the whole response in one pass; the Java values computed at the top are spliced into
   * both the HTML and the script blocks written later.
   */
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
      // No error page, a session, an 8192-char buffer and auto-flush; the buffer is what lets the
      // catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

	// Set before the first bus call below.
	KBus.setThreadOfSystem(true);	
	// getPara is called twice; an absent parameter becomes an empty string.
	String Tx_Path_U = JspTools.getPara(request, "Tx_Path")==null ? "" : JspTools.getPara(request, "Tx_Path");
	if(Tx_Path_U==null || Tx_Path_U.length()==0){
		Tx_Path_U = "";
	}
	final String rootPath = KStringTools.parsePath(Tx_Path_U);
	// Path is the normalised path with any trailing slash dropped, except for "/" itself, so
	// "/a/b/" becomes "/a/b"; it is joined with "/" + name below.
	String Path = rootPath;
	if( !Path.equals("/") && Path.endsWith("/") ){
		Path = Path.substring(0,Path.length()-1);
	}	
	
	
	/** 分页信息 ***/
	final int I_PageIndex = JspTools.getPara(request, "I_PageIndex")==null ? 1 : KStringTools.toInt(JspTools.getPara(request, "I_PageIndex"),1);
	// A non-numeric or non-positive limit ends up as 20. That keeps the page-count division below
	// away from zero; the page index falls back to 1 in the same way.
	int I_PageLimit = JspTools.getPara(request, "I_PageLimit")==null ? 20 : KStringTools.toInt(JspTools.getPara(request, "I_PageLimit"),20);
	if( I_PageLimit <= 0 ) I_PageLimit = 20;
	
	/***** 加载文件夹和文件 *****/
	/*** 文件夹  */
	String[] folds_Value = null;	
	// Any failure listing the directory is treated as an empty directory, so the page still
	// renders with no entry rows.
	try{
		if(Path==null || Path.length()==0){
			folds_Value = null;
		}else{
			folds_Value = (String[])KBus.invoke("PublicFileModel", "getDirList", new Object[]{Path});
		}
	}catch(Exception e){
		folds_Value = null;
	}
	
	int I_TotalCount = 0;
	if(folds_Value==null){
		I_TotalCount = 0;
	}else{
		// This raw entry count is what the pager is given below.
		I_TotalCount = folds_Value.length;
	}
	
	/** 先加载文件夹 ****/
	String[] dirLoc = null;
	String[] fileLoc = null;
	// Each entry is classified into the slot of the same index in either dirLoc or fileLoc,
	// leaving the other slot null; entries that are neither stay null in both.
	if(folds_Value!=null){
		dirLoc = new String[folds_Value.length];
		fileLoc = new String[folds_Value.length];
		for(int i=0;i<folds_Value.length;i++){			
			String NodePath = KStringTools.parsePath(Path+"/"+folds_Value[i]);		
			// The Boolean results are unboxed directly, so each probe must return a non-null
			// Boolean.
			boolean isDir = (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{NodePath});				
			
			if(isDir){
				dirLoc[i] = NodePath;			
			}else{
				boolean isFile = (Boolean)KBus.invoke("PublicFileModel", "isFile", new Object[]{NodePath});
				if(isFile){
					fileLoc[i] = NodePath;
				}
			}
		}
		// Both arrays pass through stringsClear before being sorted by name.
		dirLoc = KStringTools.sortName(KStringTools.stringsClear(dirLoc));
		fileLoc = KStringTools.sortName(KStringTools.stringsClear(fileLoc));
	}	
	
	// Folders come first, then files, so paging walks the directories before any file.
	String[] locations = KStringTools.stringsAdd(dirLoc, fileLoc);
	int allSize = locations==null ? 0 : locations.length;
	
	int PageCount = 1;	
	// Out-of-range or non-positive page numbers fall back to page 1. With 45 entries and a limit
	// of 20, (45-1)/20+1 gives 3 pages, so index 5 becomes 1. With 0 entries, (0-1)/20 is 0 in
	// integer division, which still allows page 1.
	if(I_PageIndex>(allSize-1)/I_PageLimit+1 || I_PageIndex<=0){
		PageCount = 1;
	}else{
		PageCount = I_PageIndex;
	}
	
	/**** 截取list ****/	
	int BeginIndex = (PageCount-1)*I_PageLimit;
	// EndIndex is an inclusive last position. With 45 entries, page 3 and limit 20, BeginIndex is
	// 40; 60 exceeds 45, so EndIndex is 44. With no entries, both indices are 0.
	int EndIndex = BeginIndex+I_PageLimit>allSize ? (allSize>0 ? allSize-1 : 0) :  BeginIndex+I_PageLimit-1;
	locations = KStringTools.stringsSub(locations,BeginIndex,EndIndex);
	

      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<div style='margin-bottom:3px;'>");
      out.print(KBus.getLang("v.currentbrowselocation") );
      out.write(":&nbsp;&nbsp;");
      out.print( JspTools.htmlESC(Path) );
      out.write("</div>\r\n<div id=\"DataGrid_Div\" style=\"width:100%;height:300;background-color:#ffffff;\"></div>\r\n<div style='margin-top:5px;'>\r\n\t<!-- 分页区域 -->\r\n\t<div style='float:left;' >\r\n\t\t<button onclick='Select_All()'>");
      out.print(KBus.getLang("v.selectall") );
      out.write("</button>\r\n\t\t<button onclick='Select_Invert()'>");
      out.print(KBus.getLang("v.selectinvert") );
      out.write("</button>\r\n\t</div>\r\n\t<div id=\"PageBarDiv\" align=right></div>\r\n</div>\t\t\r\n\r\n<div style='width:100%;' class='Div_Button_Container'>\r\n\t<button id='Btn_ViewDetail' onclick=\"doViewVersions()\" disabled=true>");
      out.print(KBus.getLang("v.view+v.historyversion") );
      out.write("</button>\t\t\r\n\t<button id='Btn_ClearAll' onclick=\"doClearAll()\" disabled=true>");
      out.print(KBus.getLang("v.clearallhistoryversions") );
      out.write("</button>\r\n\t&nbsp;&nbsp;\r\n\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print(KBus.getLang("v.close") );
      out.write("</button>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-120);\r\n\t\r\n\t/**** 初始化分页器 ****/\r\n\t$('#PageBarDiv').html(\"\");\r\n\t$('#PageBarDiv').Datagrid_PageBar(\"");
      out.print( I_TotalCount );
      out.write("\", \"");
      out.print( I_PageLimit );
      out.write("\", \"");
      out.print( PageCount );
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n\t\r\n\t\r\n\t/** 初始化电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\",\"7%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.name") );
      out.write("\", \"40%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.currentversion") );
      out.write("\", \"15%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.historyversion+v.count") );
      out.write("\", \"15%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("m.000085") );
      out.write("\", \"10%\", \"\");\t//m.000085=更多操作\r\n\r\n\t");
      // A non-empty Path gives an "up" row followed by the page's entries; otherwise only a single
      // root-directory row is written.
      if(Path !=null && Path.length()>0 && !Path.equals("")){
      out.write("\r\n\t$('#DataGrid_Div').Datagrid_AddRow(\"\", \"<img src='/kass/basic/file/image/icon/fold.gif' >&nbsp;<a href='#' onclick='doUp()'>");
      out.print(KBus.getLang("v.uptoparentdir") );
      out.write("</a>\", \"\", \"\", \"\");\t\r\n\t/*** 先加载文件夹 ****/\r\n\t");

	if(locations!=null){
		for(int i=0;i<locations.length;i++){
			
			String NodePath = locations[i];
			if(NodePath==null || NodePath.length()==0){
				continue;
			}
	
			// Recomputed per row because the merged list no longer records which array an entry
			// came from.
			boolean isFile = (Boolean)KBus.invoke("PublicFileModel", "isFile", new Object[]{NodePath});
			
			String iconImageSrc = "/kass/basic/file/image/icon/fold.gif";
			if(isFile){
				iconImageSrc = JspTools.getFileIconUrl(NodePath);
			}
			
			
			String VersionCurrent = "";
			int historyVersionCount = 0;
			// Only files get version data. Every number from 1 up to one below the current version
			// is probed; a current version of "4" checks 1, 2 and 3 and counts those that exist.
			if(isFile){
				/** 当前版本  */
				VersionCurrent = (String)KBus.invoke("PublicFileModel", "getVersion", new Object[]{NodePath});
				
				/** 历史版本数目 */
				for(int j=1;j<KStringTools.toInt(VersionCurrent);j++){
					boolean isVersion = (Boolean)KBus.invoke("PublicFileModel", "isVersion", new Object[]{NodePath, String.valueOf(j)});
					if(isVersion){
						historyVersionCount++;
					}
				}
			}
		    

      out.write("\t\t\r\n\t\t\t\r\n\t\t    var location = \"");
      // The path is HTML-escaped, then JS-escaped, because it lands inside a double-quoted script
      // literal that is later concatenated into HTML attributes.
      out.print( jsString(JspTools.htmlESC(NodePath)) );
      out.write("\";\r\n\t\t    var name = location.substring(location.lastIndexOf(\"/\")+1);\r\n\t\t\tvar data1 = \"<input type='checkbox' id='check_location' name='check_location' onclick='doCheckBox()' NodePath=\\\"\"+location+\"\\\" IsFile=\\\"");
      // The boolean prints as true or false; the script compares it as the string "true" to choose
      // between a folder link and plain text.
      out.print( isFile );
      out.write("\\\">\";\r\n\t\t\t\r\n\t\t\tvar data2 = \"\";\t\t\t\r\n\t\t\tif(\"");
      out.print(isFile);
      out.write("\"!=\"true\"){\r\n\t\t\t\tdata2 = \"<img src='");
      out.print( iconImageSrc );
      out.write("' >&nbsp;<a href='#' onclick='doOpenDir(\\\"\"+location+\"\\\")'>\"+name+\"</a>\";\r\n\t\t\t}else{\r\n\t\t\t\tdata2 = \"<img src='");
      out.print(  iconImageSrc );
      out.write("' >&nbsp;<span>\"+name+\"</span>\";\r\n\t\t\t}\t\t\r\n\t\t\t\t\t\t\t\t\r\n\t\t\tvar data3=\"\";\r\n\t\t\tvar data4=\"\";\r\n\t\t\tif(\"");
      out.print(isFile);
      out.write("\"==\"true\"){\r\n\t\t\t\tdata3 = \"");
      out.print( VersionCurrent );
      out.write("\";\r\n\t\t\t\tdata4 = \"");
      out.print( historyVersionCount );
      out.write("\";\r\n\t\t\t}\r\n\t\t\t\r\n\t\t\tvar data5 = \"<a href='#' onclick=doViewDetail(this) value=\\\"\"+location+\"\\\" >");
      out.print(KBus.getLang("v.viewdetail"));
      out.write("</a>\";\r\n\t\t\t\r\n\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1, data2, data3, data4, data5);\t\r\n\t");

		}
	}

      out.write("\r\n\t");
      }else{
	String iconImageSrc = "/kass/basic/file/image/icon/fold.gif";                 

      // The root row's checkbox carries NodePath "/" and IsFile false, so only the clear button
      // can be enabled for it.
      out.write("\r\n\t\t\tvar data1 = \"<input type='checkbox' id='check_location' name='check_location' onclick='doCheckBox()' NodePath=\\\"/\\\" IsFile='false'>\";\r\n\t\t\tvar name='");
      out.print( KBus.getLang("v.rootdir") );
      out.write("';\r\n\t\t\tvar data2 = \"<img src='");
      out.print( iconImageSrc );
      out.write("' >&nbsp;<a href='#' onclick=doOpenDir('/')>\"+name+\"</a>\";\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t\t\r\n\t\t\tvar data3=\"\";\r\n\t\t\tvar data4=\"\";\r\n\r\n\t\t\t\r\n\t\t\tvar data5 = \"<a href='#' onclick=doViewDetail(this) value='/' >");
      out.print( KBus.getLang("v.viewdetail") );
      out.write("</a>\";\r\n\t\t\t\r\n\t\r\n\t$('#DataGrid_Div').Datagrid_AddRow(data1, data2, data3, data4, data5);\t\r\n\t\r\n\t");
	
	}

      // doSelectPageIndex reloads this page with the same path and limit plus the chosen index.
      // doSelectPageLimit omits the index, so the server falls back to page 1.
      out.write("\r\n\r\n\t\r\n});\r\n\r\n\tfunction doViewDetail(obj){\r\n\t\tif(obj.getAttribute(\"value\").length>0)\r\n\t\t\tKWin.Page_FileDetail(obj.getAttribute(\"value\"));\r\n\t}\r\n\t\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/** 翻到第几页(从1开始计算) ***/\r\nfunction doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"page_list_clear.jsp\");\r\n\turl.put(\"Tx_Path\",\"");
      out.print( jsString(Path) );
      out.write("\");\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print( I_PageLimit );
      out.write(");\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"page_list_clear.jsp\");\r\n\turl.put(\"Tx_Path\",\"");
      out.print( jsString(Path) );
      out.write("\");\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\n/*** 向上按钮 ***/\r\nfunction doUp(){\r\n\tvar path = \"");
      // doUp navigates to the parent of Path, as computed on the server, and keeps the current
      // page size.
      out.print( jsString(KStringTools.getParentPath(Path)) );
      out.write("\";\r\n\tvar url = new KUrl(\"page_list_clear.jsp\");\t\r\n\turl.put(\"Tx_Path\", path);\r\n\turl.put(\"I_PageLimit\", ");
      out.print( I_PageLimit );
      out.write(");\r\n\twindow.location = url.toString();\r\n}\r\n\r\n/*** 双击进入文件夹 ***/\r\nfunction doOpenDir(location){\r\n\tvar url = new KUrl(\"page_list_clear.jsp\");\r\n\turl.put(\"Tx_Path\",location);\r\n\turl.put(\"I_PageLimit\", ");
      out.print( I_PageLimit );
      // doViewVersions opens the version dialog for the first checked entry. doClearAll joins all
      // checked paths with "#@#" into a single parameter. doCheckBox disables both buttons with no
      // selection, enables clearing for one or more checked boxes, and enables viewing only when
      // exactly one file is checked.
      out.write(");\r\n\twindow.location = url.toString();\r\n}\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n/** 按钮：查看版本列表 ***/\r\nfunction doViewVersions(){\r\n\tvar path = $(\"input[type=checkbox]:checked\").attr(\"NodePath\");\r\n\tif(path.length>0){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/version/page_version.jsp\");\r\n\t\turl.put(\"Tx_Path\", path);\t\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t}\r\n}\r\n/** 按钮：清除所有历史版本  ***/\r\nfunction doClearAll(){\r\n\t/** 获取选中的节点 ****/\r\n\tvar SelectLocation = new Array();\t\r\n\t$(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tSelectLocation.push( $(this).attr(\"NodePath\") );\r\n\t});\r\n\tif(SelectLocation.length>0){\t\t\r\n\t\tvar url = new KUrl(\"/kass/basic/system/version/operation_clearall/page_select_clear_type.jsp\");\r\n\t\turl.put(\"Tx_NodePaths\", SelectLocation.join(\"#@#\"));\t\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t}\r\n\t\r\n}\r\n\r\n/** 点击 checkbox ***/\r\nfunction doCheckBox(){\r\n\tif(\t$(\"input[type=checkbox]:checked\").length==0 ){\t\r\n\t\t$('#Btn_ViewDetail').attr('disabled', true);\r\n\t\t$('#Btn_ClearAll').attr('disabled', true);\t\t\r\n\t}else if( $(\"input[type=checkbox]:checked\").length==1 ){\t\t\r\n");
      // Both select helpers call doCheckBox afterwards so the button states follow the new
      // checkbox states.
      out.write("\t\t$('#Btn_ClearAll').attr('disabled', false);\t\t\r\n\t\t\r\n\t\tif( $(\"input[type=checkbox]:checked\").attr(\"IsFile\")==\"true\" ){\r\n\t\t\t$('#Btn_ViewDetail').attr('disabled', false);\r\n\t\t}else{\r\n\t\t\t$('#Btn_ViewDetail').attr('disabled', true);\r\n\t\t}\r\n\t}else if( $(\"input[type=checkbox]:checked\").length>1 ){\r\n\t\t$('#Btn_ViewDetail').attr('disabled', true);\r\n\t\t$('#Btn_ClearAll').attr('disabled', false);\t\t\r\n\t}\r\n}\r\n\r\n</script>\r\n\r\n\r\n\r\n<script>\r\n/************************** 全选 **********************/\r\nfunction Select_All(){\t\r\n\t$(\"input[type=checkbox]\").each(function(){\r\n\t \t$(this).attr('checked',true);\r\n\t});\r\n\tdoCheckBox();\r\n}\r\n\r\n/************************** 反选 **********************/\r\nfunction Select_Invert(){\r\n\t$(\"input[type=checkbox]\").each(function(){\t\t\r\n\t\tif( $(this).attr('checked') ){\r\n\t\t\t$(this).attr('checked',false);\r\n\t\t}else{\r\n\t\t\t$(this).attr('checked',true);\r\n\t\t}\r\n\t});\t\r\n\tdoCheckBox();\r\n}\r\n</script>\r\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException passes through silently. Any other error discards buffered output, if a
      // buffer exists, before the page context handles it.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including failures before the page context was obtained, in which case
      // null is passed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
