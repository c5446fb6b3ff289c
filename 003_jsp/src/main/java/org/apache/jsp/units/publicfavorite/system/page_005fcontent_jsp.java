/*
 * Renders a checkbox list of the favorite entries in the category given by Tx_Category, meant to
 * run inside a frame of a parent page. The service method fetches the entries from
 * PublicFavoriteModel, splits them with PublicFileModel.isDir into folders and plain files, and
 * writes a script that fills a Datagrid with folder rows, then file rows. Once loaded, the page
 * registers itself as parent.ContentWindows and keeps the parent's delete button enabled only
 * while a box is checked. The parent can read the checked paths through getSelectFiles or move the
 * frame with gotoContent.
 */
package org.apache.jsp.units.publicfavorite.system;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

public final class page_005fcontent_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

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

  private static String jsString(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Quotes, backslash, the HTML-significant characters and the line terminators are escaped so
      // the result cannot end the literal it is written into.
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
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
 
	// A missing Tx_Category means the top level; the parameter is fetched twice, once for the test
	// and once for the value.
	String Category=JspTools.getPara(request, "Tx_Category")==null?"":JspTools.getPara(request, "Tx_Category");
	String []subFiles=(String [])KBus.invoke("PublicFavoriteModel", "getSubFavoriteFile",new Object[]{Category});	
	String []subFolders=null;
	String []subFiles_pure=null;
	if(subFiles!=null){
		// The parallel arrays keep each entry at its original index in exactly one of them, with
		// null in the other.
		subFolders=new String[subFiles.length];
		subFiles_pure=new String[subFiles.length];
		for(int i=0;i<subFiles.length;i++){
			// Each entry costs one isDir call, and its Boolean result is unboxed.
			boolean isDir=(Boolean)KBus.invoke("PublicFileModel", "isDir",new Object[]{subFiles[i]});
			if(isDir){
				subFolders[i]=subFiles[i];
			}else{
				subFiles_pure[i]=subFiles[i];
			}
		}
	}
	// Both arrays, with their null slots, are passed to stringsClear before rows are written.
	subFolders=KStringTools.stringsClear(subFolders);
	subFiles_pure=KStringTools.stringsClear(subFiles_pure);

      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n<html>\r\n<body style='margin-top:0px;margin-bottom:0px;margin-left:0px;margin-right:0px;'>\r\n<div id=\"DataGrid_Div\" style=\"width:100%; height:100%;\"></div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\nvar CurrentCategory=\"");
      // The category is exposed to the page script as the CurrentCategory global.
      out.print(jsString(Category));
      // Column 1 has no title and holds the checkboxes; the widths 5%, 50% and 45% add up to 100%.
      out.write("\";\r\n</script>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t\r\n\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.name"));
      out.write("\", \"50%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("m.000123"));
      out.write("\", \"45%\", \"\");/*** m.000123=所在文件夹 ***/\r\n\t\r\n\t\r\n\t");
if(subFolders!=null){	for(int i=0;i<subFolders.length;i++){		String Name 	= KStringTools.getName(subFolders[i]);
		String ParentPath 	= KStringTools.getParentPath(subFolders[i]);			
		String IconUrl 	= "/kass/basic/file/image/icon/fold.gif";
      out.write("\t\t\t\r\n\t\tvar data1= \"<input type='checkbox' id='CheckBox_Path' onclick='doClick(this)' value=\\\"");
      // The path is HTML-escaped for the checkbox value attribute and then JS-escaped for the
      // data1 literal; getSelectFiles later reads this value back.
      out.print(jsString(JspTools.htmlEscape(subFolders[i])));
      out.write("\\\" >\";\r\n\t\tvar data2= \"<img src='");
      out.print(IconUrl);
      out.write("'><span>");
      out.print(jsString(JspTools.htmlEscape(Name)));
      out.write("</span>\";\r\n\t\tvar data3= \"<span>");
      out.print(jsString(JspTools.htmlEscape(ParentPath)));
      out.write("</span>\";\t\t\r\n\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(data1, data2,data3);\r\n\t");
}}
      out.write("\r\n\t\r\n\t");
if(subFiles_pure!=null){
	for(int i=0;i<subFiles_pure.length;i++){
		String Name 	= KStringTools.getName(subFiles_pure[i]);
		String ParentPath 	= KStringTools.getParentPath(subFiles_pure[i]);
		// The icon is chosen from the file path, whereas folders always use the folder icon.
		String IconUrl 	= JspTools.getFileIconUrl(subFiles_pure[i]);
		
      out.write("\t\t\t\r\n\t\tvar data1= \"<input type='checkbox' id='CheckBox_Path' onclick='doClick(this)' value=\\\"");
      out.print(jsString(JspTools.htmlEscape(subFiles_pure[i])));
      out.write("\\\" >\";\r\n\t\tvar data2= \"<img src='");
      out.print(IconUrl);
      out.write("'><span>");
      out.print(jsString(JspTools.htmlEscape(Name)));
      out.write("</span>\";\r\n\t\tvar data3= \"<span>");
      out.print(jsString(JspTools.htmlEscape(ParentPath)));
      out.write("</span>\";\t\t\r\n\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(data1, data2,data3);\r\n\t");
}}
      // doClick retries every 100 ms until the parent sets TreeWindows, then disables the parent's
      // delete button when no box is checked. getSelectFiles joins the checked values with "#@#"
      // and removes the last three characters, so checked "a" and "b" give "a#@#b".
      out.write("\r\n\t\r\n\tparent.ContentWindows=window;\r\n\t\r\n\tdoClick();\r\n\t\r\n});\r\n</script>\r\n\r\n\r\n\r\n<script>\r\nfunction doClick(){\t\t\r\n\r\n\t\r\n\tif(parent.TreeWindows!=null){\t\r\n\t\tif( $('#DataGrid_Div').find(\"input:checked\").length <=0){\r\n\t\t\t$(parent.document).find(\"#btn_Delete_Prop\").attr(\"disabled\",true);\t\t\t\r\n\t\t}else if($('#DataGrid_Div').find(\"input:checked\").length ==1){\r\n\t\t\t$(parent.document).find(\"#btn_Delete_Prop\").attr(\"disabled\",false);\t\t\t\r\n\t\t}else{\r\n\t\t\t$(parent.document).find(\"#btn_Delete_Prop\").attr(\"disabled\",false);\t\t\t\r\n\t\t}\r\n\t}else{\r\n\t\tsetTimeout(\"doClick()\" , 100);\r\n\t}\r\n\t\r\n\t\r\n}\r\n\r\nfunction getSelectFiles(){\r\n\tif( $('#DataGrid_Div').find(\"input:checked\").length <=0){\r\n\t\treturn \"\";\r\n\t}\r\n\tvar result = \"\";\t\r\n\t\r\n\t$('#DataGrid_Div').find(\"input:checked\").each(function(){\r\n\t\tresult+=$(this).val()+\"#@#\";\r\n\t});\r\n\t\r\n\tif(result.length>0){\r\n\t\tresult=result.substring(0,result.length-3);\r\n\t}\r\n\treturn result;\r\n}\r\n\r\nfunction gotoContent(category){\t\t\r\n\tvar url = new KUrl(\"/kass/units/publicfavorite/system/page_content.jsp\");\r\n\turl.put(\"Tx_Category\",category);\r\n\twindow.location = url.toString();\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // Other than SkipPageException, any error discards the buffered output and is passed to
      // handlePageException.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs even after an error, so the page context is always released.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
 
  }
}
