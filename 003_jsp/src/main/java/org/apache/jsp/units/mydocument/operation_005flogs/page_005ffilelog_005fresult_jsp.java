/*
 * Shows one page of the current user's file operation log, filtered by a date range and an
 * operation type taken from request parameters. It asks the bus for the total count and for one
 * page of rows with the same filters, then writes a script that builds a Datagrid, with a header,
 * a page bar and one row per log entry. The page-bar callbacks and the export button rebuild a URL
 * that carries the same filters, so every reload repeats the query with a new page index, page
 * limit or target page. Request text that is echoed into scripts goes through escapeJs, and text
 * shown as cell content goes through escapeHtml first.
 */
package org.apache.jsp.units.mydocument.operation_005flogs;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

/**
 * Servlet class for the log result page; all of its work happens in _jspService.
 */
public final class page_005ffilelog_005fresult_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_includes;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_includes;
  }

  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /** Escapes text for use in HTML content. */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Escapes text for use inside a quoted JavaScript string in a script block. */
  private static String escapeJs(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        // Angle brackets become unicode escapes so that text such as "</script>" in the data
        // cannot close the surrounding script block.
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        // U+2028 and U+2029 are escaped because JavaScript engines before ES2019 treat them as
        // line terminators that end a string literal.
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

	// A missing I_PageIndex gives page 1 and a missing I_PageLimit gives 20 rows; otherwise the
	// text is parsed by KStringTools.toInt, with the same value passed as its default.
	int pageindex = JspTools.getPara(request, "I_PageIndex") == null ? 1 : KStringTools.toInt(JspTools.getPara(request, "I_PageIndex"), 1);
	int pagelimit = JspTools.getPara(request, "I_PageLimit") == null ? 20 : KStringTools.toInt(JspTools.getPara(request, "I_PageLimit"), 20);
	String userid = KBus.getThreadUserId();
	//开始时间
	String Dt_StartTime = JspTools.getPara(request, "Dt_StartTime");	
	String StartTime = "";
	// The date gets " 00:00:00" appended and makes a round trip through a long, so the model
	// receives a normalised start-of-day string; an empty or absent date leaves "".
	if (Dt_StartTime != null && Dt_StartTime.length() > 0)
		StartTime = KTimeTools.Long2String(KTimeTools.String2Long(Dt_StartTime+" 00:00:00"));
	//结束时间	
	String Dt_EndTime = JspTools.getPara(request, "Dt_EndTime");
	String EndTime = "";
	if (Dt_EndTime != null && Dt_EndTime.length() > 0)
		EndTime = KTimeTools.Long2String(KTimeTools.String2Long(Dt_EndTime+" 00:00:00") + 60*60*24*1000);
	//操作类型	
	int type = KStringTools.toInt(JspTools.getPara(request, "I_Type") == null ? "":JspTools.getPara(request, "I_Type"));
	

	/** 取查询统计 **/
	String[][] result = null;

	// The count feeds the page bar and the second call returns only the visible rows. The offset
	// is (pageindex-1)*pagelimit, so page 3 with a limit of 20 starts at row 40 and returns up to
	// 20 rows.
	int count = (Integer)KBus.invoke("MyDocumentModel", "getFileLogCount", new Object[]{userid, StartTime, EndTime, type});
	result = (String[][])KBus.invoke("MyDocumentModel", "getFileLog", new Object[]{userid, StartTime, EndTime, type, (pageindex-1)*pagelimit, pagelimit});
	
	
		
      out.write("\r\n\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body >\r\n<!-- 页面标题 !-->\r\n<div class='TitleDiv' style='text-align: left'><img class='TitleDom' src='image/filelog.gif'></img><label class='TitleDom'>");
      out.print(KBus.getLang("m.000367"));
      out.write(' ');
      out.write('>');
      out.write(' ');
      out.print(KBus.getLang("v.query+v.result"));
      out.write("</label></div>\r\n<center>\r\n<br>\r\n<div class='BodyDiv' style='width: 95%;'>\r\n\t<table width=100% align=center valign=top >\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td height=300px>\r\n\t\t\t\t<div id=\"DataGrid_Div\" style=\"width:100%;height:100%;background-color:#ffffff;\"></div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr height=3></tr>\r\n\t\t<tr>\r\n\t\t\t<!-- 分页区域 -->\r\n\t\t\t<td align=right>\r\n\t\t\t\t<div id='PageBarDiv'></div>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t</table>\r\n\r\n\t<div class=\"Div_Button_Container\">\r\n\t\t<button id=\"query\" onclick=\"doBack();\">");
      out.print(KBus.getLang("v.return"));
      out.write("</button>\r\n\t\t<button onclick=\"reportrecode();\">");
      out.print(KBus.getLang("v.reportrecord"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print(KBus.getLang("v.close"));
      out.write("</button>\r\n\t</div>\r\n</div>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n<SCRIPT>\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-150);\r\n\t\r\n\t/** 初始化电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"");
      out.print(KBus.getLang("v.user"));
      out.write("\", \"15%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.file"));
      out.write('/');
      out.print(KBus.getLang("v.fold"));
      out.write("\", \"35%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.date"));
      out.write("\", \"15%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.operationtype"));
      out.write("\", \"10%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.desc"));
      out.write("\", \"25%\", \"\");\r\n\t\r\n\t$('#PageBarDiv').Datagrid_PageBar( '");
      // The page bar receives the total, the limit and the current index, plus the names of the
      // two JS functions it calls back when the user pages.
      out.print(count);
      out.write("', \"");
      out.print(pagelimit);
      out.write("\", \"");
      out.print(pageindex);
      // doSelectPageIndex keeps the current limit. doSelectPageLimit sends no I_PageIndex, so a
      // change of limit always lands back on page 1 through the default above.
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n});\t\r\n/** 翻到第几页(从1开始计算) ***/\r\nfunction doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"page_filelog_result.jsp\");\r\n\turl.put(\"Dt_StartTime\",\"");
      // The raw request date is echoed inside a double-quoted JS string, so it is script-escaped
      // rather than printed as it stands.
      out.print(escapeJs(Dt_StartTime));
      out.write("\");\r\n\turl.put(\"Dt_EndTime\",\"");
      out.print(escapeJs(Dt_EndTime));
      out.write("\");\r\n\turl.put(\"I_Type\",\"");
      // type is an int, so it can be printed without escaping.
      out.print(type);
      out.write("\");\r\n\t\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print(pagelimit);
      out.write(");\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"page_filelog_result.jsp\");\r\n\turl.put(\"Dt_StartTime\",\"");
      out.print(escapeJs(Dt_StartTime));
      out.write("\");\r\n\turl.put(\"Dt_EndTime\",\"");
      out.print(escapeJs(Dt_EndTime));
      out.write("\");\r\n\turl.put(\"I_Type\",\"");
      out.print(type);
      out.write("\");\r\n\t\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n</SCRIPT>\r\n\r\n\r\n\r\n\r\n<SCRIPT>\r\n$(document).ready(function(){\r\n\t/** 显示查询结果 ***/\r\n\t");
// With a null result no rows are added, and the grid shows only its header and page bar.
if (result != null) {
      out.write("\r\n\t");
 
		String line = "";
		// Row columns are 0 user id, 1 file or folder, 2 operation code, 3 time and 4 description;
		// the grid columns show them in the order 0, 1, 3, 2, 4.
		for (int ii = 0; ii < result.length; ii++) {	
			// A null user id is replaced with "" before it is passed to getUserHtml.
			if (result[ii][0] == null) 		result[ii][0] = "";
				
			String operation = "";
			// The code is compared as text, so "8" selects the create-directory label; any code
			// not listed here, including 12, 13 and 15 to 20, shows the v.other label.
			if (result[ii][2].equals(String.valueOf(1)))
				operation = KBus.getLang("v.logcreatefile");
			else if (result[ii][2].equals(String.valueOf(8)))
				operation = KBus.getLang("v.logcreatedir");
			else if (result[ii][2].equals(String.valueOf(6)))
				operation = KBus.getLang("v.logcreateversion");
			else if (result[ii][2].equals(String.valueOf(10)))
				operation = KBus.getLang("v.logdeletedir");
			else if (result[ii][2].equals(String.valueOf(7)))
				operation = KBus.getLang("v.logdeletefile");
			else if (result[ii][2].equals(String.valueOf(2)))
				operation = KBus.getLang("v.logreadfile");
			else if (result[ii][2].equals(String.valueOf(3)))
				operation = KBus.getLang("v.logreadversion");
			else if (result[ii][2].equals(String.valueOf(9)))
				operation = KBus.getLang("v.logrenamedir");
			else if (result[ii][2].equals(String.valueOf(4)))
				operation = KBus.getLang("v.logrenamefile");
			else if (result[ii][2].equals(String.valueOf(11)))
				operation = KBus.getLang("v.logrollbackversion");
			else if (result[ii][2].equals(String.valueOf(14)))
				operation = KBus.getLang("v.logdeletehistoryversion");
			else if (result[ii][2].equals(String.valueOf(5)))
				operation = KBus.getLang("v.logwritefile");
			else if (result[ii][2].equals(String.valueOf(21)))
				operation = KBus.getLang("v.add+v.share");
			else if (result[ii][2].equals(String.valueOf(22)))
				operation = KBus.getLang("v.delete+v.share");
			else if (result[ii][2].equals(String.valueOf(23)))
				operation = KBus.getLang("v.share+v.sign");
			else if (result[ii][2].equals(String.valueOf(24)))
				operation = KBus.getLang("v.share+v.receipt");
			else
				operation = KBus.getLang("v.other");
			
	
			
	
      out.write("\r\n\t\t$('#DataGrid_Div').Datagrid_AddRow(\"");
      out.print(JspTools.getUserHtml(result[ii][0]));
      out.write("\", \"");
      // HTML escaping comes first. The entities it produces contain only &, #, ; and letters or
      // digits, which escapeJs leaves alone, so "a<b" becomes "a&lt;b" and stays that way inside
      // the JS string.
      out.print(escapeJs(escapeHtml(result[ii][1])));
      out.write("\", \"");
      // KTimeTools.parseTime formats the time column before it becomes the third grid cell.
      out.print(KTimeTools.parseTime(result[ii][3]) );
      out.write("\", \"");
      out.print(operation);
      out.write("\", \"");
      out.print(escapeJs(escapeHtml(result[ii][4])));
      out.write("\");\r\n\t ");
		} 	} 
      // The export link carries the same date and type filters but no paging parameters, so the
      // report page gets the filters without the current page or limit.
      out.write("\r\n\r\n});\t\r\n</SCRIPT>\r\n\r\n<script>\r\n\r\n/**  导出结果 ***/\r\nfunction reportrecode(){\r\n\tvar url = new KUrl(\"/kass/units/mydocument/operation_logs/page_report_filelog_result.jsp\");\r\n\turl.put(\"Dt_StartTime\",\"");
      out.print(escapeJs(Dt_StartTime));
      out.write("\");\r\n\turl.put(\"Dt_EndTime\",\"");
      out.print(escapeJs(Dt_EndTime));
      out.write("\");\r\n\turl.put(\"I_Type\",\"");
      out.print(type);
      out.write("\");\r\n\twindow.location = url.toString();\r\n}\r\n\r\n/**  返回   **/\r\nfunction doBack(){\r\n\twindow.location = \"page_filelog.jsp\";\r\n}\r\n\r\n</script>");
    } catch (java.lang.Throwable t) {
      // Same error path as other pages: a SkipPageException is ignored, buffered output is cleared
      // and the throwable is passed to the page context.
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
}
