/*
 * Renders an HTML page that lists the share rules applying to the path given in the Tx_Path
 * request parameter. Server-side code walks from that path up through its parent paths and fetches
 * each path's rule ids and details through KBus.invoke. For each rule it writes a JavaScript
 * Datagrid_AddRow call into a document-ready handler, so the rows are built in the browser. The
 * last script block defines the button handlers, which read the checked rule checkboxes and open
 * add, delete or detail dialogs carrying Tx_Path and the selected RuleId values.
 */
package org.apache.jsp.units.mydocument.properties.share;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

public final class page_005fshare_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Looks up the EL expression factory and the annotation processor once per servlet instance and
   * stores them in fields shared by every request.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes a value for use inside a double-quoted JavaScript string literal
  private static String jsString(String value) {
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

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
      // Null error page, session required, 8192-byte buffer, autoflush on; the buffer is what lets
      // the catch block clear partial output before handling an error.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");
	
	String userId = KBus.getThreadUserId(); 

	// Starting point of the upward path walk, and also echoed into the add and delete dialog URLs
	// further down.
	String para_Tx_Path = JspTools.getPara(request, "Tx_Path");

	
      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n\r\n<div style='margin-bottom:3px;'>");
      out.print(KBus.getLang("v.sharerulelist"));
      out.write(":</div>\r\n\r\n<!-- 共享规则 -->\r\n<div id=\"DataGrid_Div\" style=\"width:100%;height:300px;\"></div>\t\r\n\t\r\n<!-- 操作按钮 -->\r\n<div class=\"Div_Button_Container\">\r\n\t<button id=\"Button_Add\" onclick=\"permission_add()\">");
      out.print(KBus.getLang("v.add+v.share"));
      out.write("</button>\r\n\t<button id=\"Button_Delete\" onclick=\"permission_delete()\" disabled=true>");
      out.print(KBus.getLang("v.delete+v.share"));
      out.write("</button>\r\n\t&nbsp;&nbsp;\r\n\t<button id=\"Button_detail\" onclick=\"permission_detail()\" disabled=true>");
      out.print(KBus.getLang("v.view+v.share+v.detail"));
      // Seven columns are declared here, and each Datagrid_AddRow call below passes seven values
      // in the same order; column 1 has no title because it holds the selection checkbox.
      out.write("</button>\r\n</div>\t\t\r\n\r\n\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t$('#DataGrid_Div').css(\"height\", document.body.clientHeight-130);\r\n});\r\n</script>\r\n\r\n\r\n<script type=\"text/javascript\">\r\n/********************************  权限管理相关js行数 ********************************/\r\n$(document).ready(function(){\r\n\t/*** 初始化 电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\r\n\t/*************** 设置表头 ************/\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.userscope"));
      out.write("\", \"15%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.permissiontype"));
      out.write("\", \"25%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.desc"));
      out.write("\", \"10%\", \"\"); \t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.sign"));
      out.write("\", \"10%\",\"\");\t\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(6, \"");
      out.print(KBus.getLang("v.share+v.condition_expirationdate"));
      out.write("\", \"8%\",\"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(7, \"");
      out.print(KBus.getLang("v.rule+v.type"));
      out.write("\", \"15%\",\"\");\r\n\t\r\n\t\r\n\t");

	int _tmp_row = 1;
	
	String current_path = para_Tx_Path;
	// Ends once KStringTools.getParentPath yields null or an empty string, so rules are listed
	// from the requested path first, then outward through each ancestor.
	while( current_path!=null && current_path.length()>0 )
	{
		
		//获取当前路径的共享规则
		String[] RuleIds = (String[])KBus.invoke("MyDocumentModel", "getShareRules", new Object[]{current_path});
		
		// A path with no rules adds no rows, but the walk still continues to its parent.
		if( RuleIds!=null ){
			for( int i=0; i<RuleIds.length; i++ )
			{
				String RuleId = RuleIds[i];
				
				//获取共享规则
				String[] dataDetail = (String[])KBus.invoke("MyDocumentModel", "getShareDetail", new Object[]{RuleId});
				
				// Fields are read by position, so the detail array needs at least seven entries; a
				// shorter one throws, and the catch block at the end hands that to
				// handlePageException.
				String UserScope = dataDetail[2];
				String FuncScope = dataDetail[3];
				String EndDate = KTimeTools.parseDate(dataDetail[4]);
				String Description = dataDetail[6];
				// Only 1 counts as open; any other parsed value falls through to the unopened
				// label below.
				int IsOpened = KStringTools.toInt(dataDetail[5]);	//0：不开放     1：开放
				
				
				//授权功能范围
				int[] binarys = KStringTools.int2binaries( KStringTools.toInt(FuncScope) );		
				String FuncDesp = "";
				if( binarys!=null ){		
					for(int ii=0; ii<binarys.length; ii++ )
					{
						// Each element is matched against the flag values 1, 2, 4, 8 and 16, and
						// any other value adds nothing; e.g. elements {1, 4} give the preview and
						// modify labels, each followed by a comma.
						if( binarys[ii]==1 )
							FuncDesp += KBus.getLang("v.ppreviewfile")+",";
						else if( binarys[ii]==2 )
							FuncDesp += KBus.getLang("v.pdownloadfile")+",";
						else if( binarys[ii]==4 )
							FuncDesp += KBus.getLang("v.pmodifyfile")+",";
						else if( binarys[ii]==8 )
							FuncDesp += KBus.getLang("v.pcreatefile")+",";	
						else if( binarys[ii]==16 )
							FuncDesp += KBus.getLang("v.pcreatefold")+",";										
					}	
				}
				// Drops the trailing comma, so "A,B," becomes "A,B"; an empty string is left as it
				// is.
				if( FuncDesp.length()>0 )
					FuncDesp = FuncDesp.substring(0, FuncDesp.length()-1);


				String IsOpenedStr = KBus.getLang("v.unopenstatus");
				if( IsOpened==1 )
				{
					IsOpenedStr = KBus.getLang("v.openstatus");
				}
				
				//如果是本路径定义的权限，则可删除共享
				String temp_RuleType = "";
				boolean isLocalPermission = false;
				// Only rules defined on the requested path itself are local; rules found on
				// ancestor paths are labelled inherited and receive no checkbox, so they cannot be
				// selected for delete or detail.
				if( current_path.equals(para_Tx_Path) )
				{
					temp_RuleType = KBus.getLang("v.local+v.rule");
					isLocalPermission = true;
				}
				else
				{
					temp_RuleType = KBus.getLang("v.inherit+v.rule");
				}
	
				
				String js_checkbox = "";
				
			
	out.write("\t\r\n\t\t\t\t\t");
if( isLocalPermission ){
				
				// The markup ends up inside a double-quoted JavaScript string, so the onClick
				// attribute quotes are written out as \" rather than plain quotes.
				js_checkbox = "<input type='checkbox' id='check_permission' name='check_permission' RuleId='"+RuleId+"' onClick=\\\"doClick(this)\\\">";
					
			
	// Each row redeclares checkBoxHtml with var inside the same ready handler, which JavaScript
	// allows; the value is reassigned just before each AddRow call.
	out.write("\r\n\t\t\t\t\tvar checkBoxHtml = \"");
	out.print(js_checkbox);
	out.write("\";\r\n\t\t\t\t\t");
}else{
	js_checkbox ="";
			
	out.write("\r\n\t\t\t\t\tvar checkBoxHtml = \"");
	out.print(js_checkbox);
	out.write("\";\r\n\t\t\t\t\t");
}
	out.write("\r\n\r\n\t\t\t\t\t$('#DataGrid_Div').Datagrid_AddRow(checkBoxHtml,\"");
	// Text values are HTML-escaped first because the grid shows them as markup, then JS-escaped
	// because they sit inside a double-quoted script string.
	out.print(jsString(JspTools.htmlESC(UserScope)));
	out.write("\", \"");
	out.print(FuncDesp);
	out.write("\", \"");
	out.print(jsString(JspTools.htmlESC(Description)));
	out.write("\",\"");
	out.print(IsOpenedStr);
	out.write("\",\"");
	out.print(EndDate);
	out.write("\",\"");
	out.print(temp_RuleType);
	out.write("\");\r\n\t");

				_tmp_row ++;
				
			}  // end of 遍历RuleIds
		}
		
		
		//获取上一级路径
		current_path = KStringTools.getParentPath(current_path);
		
	}	//end of 上级目录
	
	
	
	
	// Closes the ready handler opened with the grid setup. doClick enables Delete when one or more
	// boxes are checked, and Detail only when exactly one is.
	out.write("\r\n});\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\nfunction doClick(obj){\r\n\tif(  $('input[type=checkbox]:checked').length>0 ){\r\n\t\t$('#Button_Delete').attr(\"disabled\", false);\r\n\t}else{\r\n\t\t$('#Button_Delete').attr(\"disabled\", true);\r\n\t}\r\n\t\r\n\tif(  $('input[type=checkbox]:checked').length==1 ){\r\n\t\t$('#Button_detail').attr(\"disabled\", false);\t\t\r\n\t\t\r\n\t}else{\r\n\t\t$('#Button_detail').attr(\"disabled\", true);\t\t\t\t\t\r\n\t}\r\n}\r\n\r\n\r\n/**** 添加一条新的普通权限 *****/\r\nfunction permission_add(){\r\n\tvar url = new KUrl(\"/kass/units/mydocument/properties/share/page_add_rule.jsp\");\r\n\turl.put(\"Tx_Path\",\"");
      // Passed through jsString because it lands inside a double-quoted JavaScript string literal.
      out.print(jsString(para_Tx_Path));
      // Delete joins the RuleId attributes of all checked boxes with commas and returns without a
      // prompt when none are checked.
      out.write("\");\t\r\n\tKWin.Dialog_Open(window, url);\r\n\r\n}\r\n\r\n/**** 删除一条普通权限 *****/\r\nfunction permission_delete(){\r\n\tvar selectRuleId = \"\";\t\r\n\t$('input[type=checkbox]:checked').each(function(){\r\n\t\tif(selectRuleId.length>0)\r\n\t\t\tselectRuleId += \",\"+$(this).attr(\"RuleId\");\r\n\t\telse\r\n\t\t\tselectRuleId += $(this).attr(\"RuleId\");\r\n\t});\r\n\tif( selectRuleId.length==0 )\r\n\t\treturn;\r\n\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/units/mydocument/properties/share/action_delete_rule.jsp\");\r\n\t\turl.put(\"Tx_Path\",\"");
      out.print(jsString(para_Tx_Path));
      // Pk_RuleIds carries the comma-separated list built above; the detail handler instead sends
      // one Pk_RuleId, which jQuery attr takes from the first checked box.
      out.write("\");\t\r\n\t\turl.put(\"Pk_RuleIds\",selectRuleId);\r\n\t\tKWin.Dialog_Open(window, url);\t\t\t\t\r\n\t});\r\n}\r\n\r\nfunction permission_up(){\r\n\tvar RuleId = $('input[type=checkbox]:checked').attr(\"RuleId\");\r\n\tvar url = new KUrl(\"/kass/units/mydocument/properties/share/action_move_up_permission.jsp\");\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\nfunction permission_down(){\r\n\tvar RuleId = $('input[type=checkbox]:checked').attr(\"RuleId\");\r\n\tvar url = new KUrl(\"/kass/units/mydocument/properties/share/action_move_down_permission.jsp\");\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/**** 查看共享详情 ***/\r\nfunction permission_detail(){\r\n\tvar RuleId = $('input[type=checkbox]:checked').attr(\"RuleId\");\r\n\tvar url = new KUrl(\"/kass/units/mydocument/properties/share/page_share_detail.jsp\");\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n</script>\r\n\r\n");
    } catch (Throwable t) {
      // SkipPageException is swallowed silently; any other failure first discards buffered output
      // so the error page does not follow a half-written listing.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike, returning the page context obtained at the start of the
      // request to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
