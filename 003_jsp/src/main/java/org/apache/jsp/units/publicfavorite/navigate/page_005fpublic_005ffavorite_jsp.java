/*
 * Renders the public favorites browser for one category, taken from the Tx_Category request
 * parameter, where an empty value means the top level. The service method asks PublicFavoriteModel
 * for the child categories, dropping any that the current thread user may not view. It also asks
 * for the category's favorite entries, which PublicFileModel.isDir splits into folders and plain
 * files. It then climbs getFavoriteParentCategory to build a breadcrumb and writes a page whose
 * script fills a Datagrid with child category rows, then folder rows, then file rows; category
 * links call OpenCategory, which reloads this same page with a new Tx_Category.
 */
package org.apache.jsp.units.publicfavorite.navigate;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

public final class page_005fpublic_005ffavorite_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared factory that hands out the PageContext at the start of each request and takes it back
   * in the finally block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before the first request: it looks up the EL expression factory for this servlet
   * context and the annotation processor stored as a context attribute keyed by its class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static String jsString(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Both quote kinds, the backslash, the HTML-significant characters and the line terminators
      // (control characters, U+2028, U+2029) are escaped, so the result can neither close the
      // surrounding literal nor be altered when an enclosing HTML attribute is decoded.
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html; charset=utf-8");
      // Arguments are: no error page URL, a session is required, an 8192-byte buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
 
	// User id bound to the current thread, used below for the per-category view check.
	String UserId = KBus.getThreadUserId();

	String Category=JspTools.getPara(request, "Tx_Category");
	// A missing parameter is treated as the top level; with an empty Category the breadcrumb loop
	// below does not run, so only the root link is shown.
	if(Category==null)Category="";
	String []subCategory=(String [])KBus.invoke("PublicFavoriteModel", "getSubFavoriteCategory",new Object[]{Category});
	if(subCategory!=null){
		for(int i=0;i<subCategory.length;i++){
			// The result is unboxed, so the model must return a non-null Boolean; a denied
			// category has its slot set to null rather than being removed, which keeps the loop
			// indexes valid.
			boolean b_hasPrivilege=(Boolean)KBus.invoke("PublicFavoriteModel", "canViewCategory",new Object[]{subCategory[i],UserId});
			if(!b_hasPrivilege){
				subCategory[i]=null;
			}
		}
	}
	// The array, including the slots nulled above, is passed to stringsClear before any row is
	// written.
	subCategory=KStringTools.stringsClear(subCategory);
	
	
	String []subFiles=(String [])KBus.invoke("PublicFavoriteModel", "getSubFavoriteFile",new Object[]{Category});	
	String []subFolders=null;
	String []subFiles_pure=null;
	if(subFiles!=null){
		// Two arrays of the same length as subFiles are filled in parallel, and each index goes to
		// exactly one of them: for [dirA, f.txt], subFolders gets [dirA, null] and subFiles_pure
		// gets [null, f.txt].
		subFolders=new String[subFiles.length];
		subFiles_pure=new String[subFiles.length];
		for(int i=0;i<subFiles.length;i++){
			// Each entry costs one isDir call, and the Boolean result is unboxed.
			boolean isDir=(Boolean)KBus.invoke("PublicFileModel", "isDir",new Object[]{subFiles[i]});
			if(isDir){
				subFolders[i]=subFiles[i];
			}else{
				subFiles_pure[i]=subFiles[i];
			}
		}
	}
	subFolders=KStringTools.stringsClear(subFolders);
	subFiles_pure=KStringTools.stringsClear(subFiles_pure);
	
	String ParentCategory=(String)KBus.invoke("PublicFavoriteModel", "getFavoriteParentCategory",new Object[]{Category});
	 
	String []category_path=null;
	String category_now=Category;
	// Walks up from the requested category and stops when getFavoriteParentCategory returns null
	// or an empty string.
	while(category_now!=null&&category_now.length()>0){
		String[] str={category_now};
		// The current level is passed to stringsAdd ahead of the path gathered so far, because the
		// walk visits the deepest category first.
		category_path=KStringTools.stringsAdd(str,category_path);
		category_now=(String)KBus.invoke("PublicFavoriteModel", "getFavoriteParentCategory",new Object[]{category_now});
	}

      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n<html>\r\n<body>\r\n<div class='TitleDiv' style='width:100%'>\r\n\t<img class='TitleDom' src='/kass/basic/desktop/image/list.png'></img><span class='TitleDom'>");
      out.print(KBus.getLang("v.mydesktop"));
      // The first breadcrumb link opens the top level by passing an empty category.
      out.write("&nbsp;&nbsp;></span><label id='TitleContent'><a href='#' style='text-decoration:underline;' onclick=\"OpenCategory('')\" >");
      out.print(KBus.getLang("v.publicfavorite"));
      out.write("</a></label>\r\n\t<label>\r\n\t");
if(category_path!=null){ 	for(int i=0;i<category_path.length;i++){	 
      // jsString keeps the path inside the single-quoted JS literal of the double-quoted onclick
      // attribute, while htmlESC escapes the same path for the visible link text.
      out.write(" > <a href='#' style='text-decoration:underline;' onclick=\"OpenCategory('" + jsString(category_path[i]) + "')\" >" + JspTools.htmlESC(category_path[i]) + "</a>");
 } }
      // The grid area is the body height less 90 pixels; the four column widths (22%, 20%, 50%,
      // 8%) add up to 100%.
      out.write("\r\n\t</label>\r\n</div>\r\n<div id=DataGrid_Div style='width100%'>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\t\r\n\t/** 设置电子表格区域的高度 ***/\r\n\tvar ContextHeight = document.body.clientHeight - 90;\r\n\t$('#DataGrid_Div').css(\"height\", ContextHeight);\r\n\t\r\n\t/** 初始化电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"");
      out.print(KBus.getLang("v.name"));
      out.write("\", \"22%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.type"));
      out.write("\", \"20%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.location"));
      out.write("\", \"50%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.operation"));
      out.write("\", \"8%\",\"\");\r\n\t\t\t\t\r\n\t");
// Category rows leave the location and operation columns empty.
if(subCategory!=null){	for(int i=0;i<subCategory.length;i++){ 
		String Name 	= KStringTools.getName(subCategory[i]);
		String ParentPath 	= KStringTools.getParentPath(subCategory[i]);
		String Type=KBus.getLang("v.favoritecategory");
			
		String IconUrl = "/kass/basic/file/image/icon/fold.gif";
		String TypeIconUrl = "/kass/units/publicfavorite/image/publicfavorite.gif";
		
      out.write("\t\t\t\r\n\t\t\tvar data1= \"<img src='");
      out.print(TypeIconUrl);
      out.write("'>&nbsp;<a href='#' onclick='OpenCategory(\\\"");
      out.print(jsString(jsString(subCategory[i])));
      out.write("\\\")'>");
      // The name is HTML-escaped for the link text and then JS-escaped once for the outer data1
      // literal.
      out.print(jsString(JspTools.htmlESC(Name)));
      out.write("</a>\";\t\t\t\r\n\t\t\tvar data2= \"<span>");
      out.print(KBus.getLang("v.favoritecategory"));
      out.write("</span>\";\t\t\t\t\t\r\n\t\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(data1, data2,\"\",\"\");\r\n\t");
}}
      out.write("\r\n\t\r\n\t");
if(subFolders!=null){
	for(int i=0;i<subFolders.length;i++){
		String Name 	= KStringTools.getName(subFolders[i]);
		String ParentPath 	= KStringTools.getParentPath(subFolders[i]);
		String IconUrl = "/kass/basic/file/image/icon/fold.gif";
		String Type=KBus.getLang("v.fold"); 
      out.write("\t\t\t\r\n\t\t\r\n\t\tvar data1= \"<img src='");
      out.print(IconUrl);
      // Clicking a folder opens it in the directory browser rather than reloading this page.
      out.write("'>&nbsp;<a href='#' onclick='KWin.Page_DirBrowser(\\\"");
      out.print(jsString(jsString(subFolders[i])));
      out.write("\\\")'>");
      out.print(jsString(JspTools.htmlESC(Name)));
      out.write("</a></span>\";\r\n\t\tvar data2= \"<span>");
      out.print(Type);
      out.write("</span>\";\t\r\n\t\tvar data3= \"<span><a href='#' onclick='KWin.Page_DirBrowser(\\\"");
      out.print(jsString(jsString(ParentPath)));
      out.write("\\\")'>");
      out.print(jsString(JspTools.htmlESC(ParentPath)));
      // The details icon passes the full folder path to OpenFileDetail, escaped twice for the same
      // reason as the link.
      out.write("</a></span>\";\r\n\t\tvar data4 = \"<img src='/kass/basic/file/image/details.gif' style='cursor:pointer;' onclick='OpenFileDetail(\\\"");
      out.print(jsString(jsString(subFolders[i])));
      out.write("\\\");' title='");
      out.print(KBus.getLang("v.viewdetail"));
      out.write("'>&nbsp;&nbsp;\";\r\n\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(data1, data2,data3,data4);\r\n\t");
 }}
      out.write("\r\n\t\r\n\t");
if(subFiles_pure!=null){
	for(int i=0;i<subFiles_pure.length;i++){
		String Name 	= KStringTools.getName(subFiles_pure[i]);
		String ParentPath 	= KStringTools.getParentPath(subFiles_pure[i]);
		// Both the icon and the type label are derived from the file path; the type is its
		// extension followed by the localized word for file.
		String IconUrl = JspTools.getFileIconUrl(subFiles_pure[i]);
		String Type=KStringTools.getFileExt(subFiles_pure[i])+" "+KBus.getLang("v.file");
		
      out.write("\t\t\t\r\n\t\tvar data1= \"<img src='");
      out.print(IconUrl);
      out.write("'>&nbsp;<a href='#' onclick='OpenFileDetail(\\\"");
      out.print(jsString(jsString(subFiles_pure[i])));
      out.write("\\\")'>");
      out.print(jsString(JspTools.htmlESC(Name)));
      out.write("</a>\";\r\n\t\tvar data2= \"<span>");
      // The type is escaped like the name because its extension comes from the file name.
      out.print(jsString(JspTools.htmlESC(Type)));
      out.write("</span>\";\t\r\n\t\tvar data3= \"<span><a href='#' onclick='KWin.Page_DirBrowser(\\\"");
      out.print(jsString(jsString(ParentPath)));
      out.write("\\\")'>");
      out.print(jsString(JspTools.htmlESC(ParentPath)));
      out.write("</a></span>\";\r\n\t\tvar data4 = \"<img src='/kass/basic/file/image/details.gif' style='cursor:pointer;' onclick='OpenFileDetail(\\\"");
      out.print(jsString(jsString(subFiles_pure[i])));
      out.write("\\\");' title='");
      out.print(KBus.getLang("v.viewdetail"));
      out.write("'>&nbsp;&nbsp;\";\r\n\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(data1, data2,data3,data4);\r\n\t");
}}
      // OpenFileDetail delegates to KWin.Page_FileDetail, and OpenCategory reloads this page with
      // Tx_Category set, which feeds back into the parameter read at the top.
      out.write("\r\n});\r\n\r\n\r\n\r\n/************** 查看文件详情 *************/\r\nfunction OpenFileDetail(NodePath){\r\n\tKWin.Page_FileDetail(NodePath);\t\r\n}\r\n\r\nfunction OpenCategory(category){\r\n\tvar url = new KUrl(\"/kass/units/publicfavorite/navigate/page_public_favorite.jsp\");\r\n\turl.put(\"Tx_Category\",category);\r\n\twindow.location=url.toString();\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException is passed over; for any other error the buffered output is discarded
      // before the page context handles the exception.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on both success and failure, so the context taken from the factory is always
      // returned.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
 
  }
}
