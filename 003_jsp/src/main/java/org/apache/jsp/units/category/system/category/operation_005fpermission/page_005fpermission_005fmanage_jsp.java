/*
 * Renders an HTML dialog that lists the access rules of one category, named by the Tx_Category
 * request parameter, and adds browser script to add, edit, reorder and delete those rules.
 * _jspService asks KBus's "CategoryModel" for the rule ids, then for each rule asks for its user
 * ids and permission-type codes. It turns the codes into localized labels and emits one grid row
 * per rule inside an inline script. The two static escape helpers prepare request and model text
 * before it is written into HTML or JavaScript string literals. The page buttons open other pages
 * in dialogs, passing Tx_Category or the ids of the checked rules.
 */
package org.apache.jsp.units.category.system.category.operation_005fpermission;

import com.calrovik.bus.KBus;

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

public final class page_005fpermission_005fmanage_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all instances; _jspService uses it to obtain and release the per-request
   * PageContext.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the static _jspx_dependants list as it stands; nothing in this class assigns it.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Looks up the EL expression factory and the AnnotationProcessor stored as a servlet-context
   * attribute under that class's name; _jspService uses neither field.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes text for output inside HTML element content; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each special character becomes one entity and all other characters are copied, so "a<b"
      // becomes "a&lt;b" and the output is never shorter than the input.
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

  // Escapes text for output inside a double-quoted JavaScript string literal; null stays null.
  private static String escapeJs(String value) {
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Quotes and backslash would end or alter the literal, angle brackets and ampersand could
      // close the surrounding script block, and control characters plus U+2028/U+2029 count as
      // line breaks in JavaScript, so all of them are escaped.
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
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
      // The content type with its charset is set before the page context creates the writer, so
      // the output is encoded as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // No error page URL, a session is required, an 8192-character buffer is used, and autoflush
      // is on.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      
	String Tx_Category = com.calrovik.util.JspTools.getPara(request, "Tx_Category" );	//当期查询的分类
	// The result is cast to String[] and each element is used as a rule id in the rows and in the
	// Pk_RuleId parameters sent by the buttons.
	String[] CategoryRules = (String[])KBus.invoke("CategoryModel", "getCategoryRules", new Object[]{Tx_Category});

      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body >\r\n<!-- 允许查看此类流程的人员列表 -->\t\r\n\t<div>\r\n\t\t<table cellspacing=0 cellpadding=0 border=0 width=100% style='table-layout:fixed'>\t\t\t\r\n\t\t\t<tr>\r\n\t\t\t\t<td width='15%'>");
      out.print(KBus.getLang("v.category+v.name"));
      out.write(":</td>\r\n\t\t\t\t<td align='left'>");
      // The category name comes from the request, so it is HTML-escaped before it goes into the
      // table cell.
      out.print( escapeHtml(Tx_Category) );
      out.write("</td>\r\n\t\t\t</tr>\r\n\t\t\t<tr height='5'><td colspan='2'></td></tr>\t\t\t\r\n\t\t\t<tr>\r\n\t\t\t\t<td align='left' colspan='2'>");
      out.print(KBus.getLang("m.000556"));
      out.write(":</td>\t<!-- m.000556=用户访问该分类的权限规则列表 -->\t\t\t\t\t\t\t\r\n\t\t\t</tr>\t\t\t\r\n\t\t\t<tr height=3></tr>\r\n\t\t</table>\r\n\t</div>\r\n\t<div id=\"DataGrid_Div\" style=\"width:100%; height:300\"></div>\t\r\n\t<div class=\"Div_Button_Container\">\r\n\t\t<button id='Button_Add' onclick=\"AddPermission()\">");
      out.print(KBus.getLang("v.add+v.permission"));
      out.write("</button>\r\n\t\t<button id='Button_Edit' onclick=\"ModifyPermission()\" >");
      out.print(KBus.getLang("v.modify+v.permission"));
      out.write("</button>\r\n\t\t<button id='Button_Up' onclick=\"MoveUpPermission()\" >");
      out.print(KBus.getLang("v.moveup"));
      out.write("</button>\r\n\t\t<button id='Button_Down' onclick=\"MoveDownPermission()\" >");
      out.print(KBus.getLang("v.movedown"));
      out.write("</button>\t\t\r\n\t\t<button id='Button_Delete' onclick=\"DeletePermission()\" >");
      out.print(KBus.getLang("v.delete+v.permission"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"KWin.Dialog_Close(window)\" >");
      out.print(KBus.getLang("v.close"));
      // Edit, Up, Down and Delete start out disabled; doClickBox enables them once a checkbox is
      // ticked.
      out.write("</button>\r\n\t</div>\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 700, 400);\r\n});\r\n</script>\r\n\r\n\r\n<script>\r\n/*** 与DataGrid_Div有关的JS函数 ****/\r\n$(document).ready(function(){\r\n\t\r\n\t$(\"#Button_Edit\").attr(\"disabled\",  true);\r\n\t$(\"#Button_Up\").attr(\"disabled\",  true);\r\n\t$(\"#Button_Down\").attr(\"disabled\",  true);\r\n\t$(\"#Button_Delete\").attr(\"disabled\",  true);\r\n\t\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"4%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.priority"));
      out.write("\", \"6%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.userscope"));
      out.write("\", \"18%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.permissiontype"));
      out.write("\", \"36%\",\"\");\r\n\t");
 // The null test is part of the loop condition, so a null rule array yields zero rows rather than
 // an exception.
 for(int i=0;CategoryRules!=null&&i<CategoryRules.length;i++){ 
			String UserScope = "";
			String UserIds = (String)com.calrovik.bus.KBus.invoke("CategoryModel", "getCategoryRuleUserIds", new Object[]{CategoryRules[i]});
			// Each code is matched by equality with 1, 2, 4 or 8, not as a bit mask, and labels
			// are joined in array order with commas; for example, [2,1] gives the add-file label,
			// then a comma, then the browse label. Other codes add nothing.
			int[] PermissionTypes = (int[])KBus.invoke("CategoryModel", "getCategoryRulePermissionTypes", new Object[]{CategoryRules[i]});
			if(PermissionTypes!=null){
				for(int k=0;k<PermissionTypes.length;k++){
					if(PermissionTypes[k]==1){
						if(UserScope.length()==0) UserScope+=KBus.getLang("v.browesthecategory");
						else UserScope+=","+KBus.getLang("v.browesthecategory");
					}
					if(PermissionTypes[k]==2){
						if(UserScope.length()==0) UserScope+=KBus.getLang("v.addfiletothecategory");
						else UserScope+=","+KBus.getLang("v.addfiletothecategory");
					}
					if(PermissionTypes[k]==4){
						if(UserScope.length()==0) UserScope+=KBus.getLang("v.removefilefromthecategory");
						else UserScope+=","+KBus.getLang("v.removefilefromthecategory");
					}
					if(PermissionTypes[k]==8){
						if(UserScope.length()==0) UserScope+=KBus.getLang("v.managesubcategory");
						else UserScope+=","+KBus.getLang("v.managesubcategory");
					}
				}					
			}
			
			// When there are no codes or none match, the cell shows the localized v.null text
			// instead of staying blank.
			if(UserScope==null||UserScope.length()==0){
				UserScope = KBus.getLang("v.null");
			}

      out.write("\t\t\t\r\n\t\t$('#DataGrid_Div').Datagrid_AddRow(\"<input type='checkbox' id='checkbox_");
      // HTML-escaping is done first, then JS-escaping, so the JS literal evaluates back to the
      // HTML-escaped id that sits inside the single-quoted attributes.
      out.print(escapeJs(escapeHtml(CategoryRules[i])) );
      out.write("' name='checkbox_");
      out.print(escapeJs(escapeHtml(CategoryRules[i])) );
      out.write("' value='");
      out.print(escapeJs(escapeHtml(CategoryRules[i])) );
      out.write("' onclick='doClickBox(this);'>\",\"");
      // The priority column shows the 1-based position in the returned rule array, so the first
      // rule shows 1.
      out.print( i+1 );
      out.write("\",\"");
      // UserIds fills the column headed v.userscope, and the permission labels held in UserScope
      // fill the v.permissiontype column.
      out.print( escapeJs(escapeHtml(UserIds)) );
      out.write("\",\"");
      out.print( UserScope );
      out.write("\");\t\r\n\t");
 } 
      // doClickBox sets the buttons from the number of checked boxes. With none, all four are
      // disabled. With exactly one, all are enabled except Up when the first row is checked and
      // Down when the last checkbox is checked. With several, only Delete stays enabled.
      out.write("\r\n});\r\n\r\nfunction doClickBox(obj){\r\n\tvar selectRuleNumber = $('#DataGrid_Div').find(\"input:checked\").length;\r\n\tif(selectRuleNumber==0){\r\n\t\t$('#Button_Edit').attr(\"disabled\", true);\r\n\t\t$('#Button_Delete').attr(\"disabled\", true);\r\n\t\t$('#Button_Up').attr(\"disabled\", true);\r\n\t\t$('#Button_Down').attr(\"disabled\", true);\r\n\t}else if(selectRuleNumber==1){\r\n\t\t$('#Button_Edit').attr(\"disabled\", false);\r\n\t\t$('#Button_Delete').attr(\"disabled\", false);\r\n\t\t$('#Button_Up').attr(\"disabled\", false);\r\n\t\t$('#Button_Down').attr(\"disabled\", false);\t\t\r\n\t\tif( $('#DataGrid_Div').Datagrid_GetObj(1, 1).find(\"input:checked\").length>0 )\r\n\t\t\t$('#Button_Up').attr(\"disabled\", \"true\");\t\t\r\n\t\tvar count = $('#DataGrid_Div').find(\"input[type=checkbox]\").length;\r\n\t\tif( $('#DataGrid_Div').find(\"input[type=checkbox]\")[count-1].checked )\r\n\t\t\t$('#Button_Down').attr(\"disabled\", \"true\");\t\t\t\t\t\r\n\t}else{\r\n\t\t$('#Button_Edit').attr(\"disabled\", true);\r\n\t\t$('#Button_Delete').attr(\"disabled\", false);\r\n\t\t$('#Button_Up').attr(\"disabled\", true);\r\n\t\t$('#Button_Down').attr(\"disabled\", true);\r\n\t}\r\n}\r\n\r\n/*** 添加一条权限  ***/\r\nfunction AddPermission(){\r\n\tvar url = new KUrl(\"/kass/units/category/system/category/operation_permission/page_modify_permission.jsp\");\r\n\turl.put(\"Tx_Category\",\"");
      // Only JS-escaped, because this value goes into a string literal passed to KUrl, not into
      // HTML markup.
      out.print(escapeJs(Tx_Category));
      out.write("\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/*** 修改权限  ***/\r\nfunction ModifyPermission(){\r\n\tvar RuleId = $('#DataGrid_Div').find(\"input:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/category/system/category/operation_permission/page_modify_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\turl.put(\"B_Modify\",\"true\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/*** 权限上移  ***/\r\nfunction MoveUpPermission(){\r\n\tvar RuleId = $('#DataGrid_Div').find(\"input:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/category/system/category/operation_permission/action_move_up_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/*** 权限下移  ***/\r\nfunction MoveDownPermission(){\r\n\tvar RuleId = $('#DataGrid_Div').find(\"input:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/category/system/category/operation_permission/action_move_down_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/*** 删除权限 ***/\r\nfunction DeletePermission(){\r\n\tvar RuleIds = \"\";\r\n\t$('#DataGrid_Div').find(\"input:checked\").each(function(){\r\n");
      // DeletePermission joins the values of the checked boxes with commas; for example, rules r1
      // and r2 give "r1,r2", which is sent as Pk_RuleIds once the confirm dialog is accepted.
      out.write("\t\tif(RuleIds.length==0){\r\n\t\t\tRuleIds+=$(this).val();\r\n\t\t}else{\r\n\t\t\tRuleIds+=\",\"+$(this).val();\r\n\t\t}\r\n\t});\t\t\r\n\t\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/units/category/system/category/operation_permission/action_remove_permission.jsp\");\t\r\n\t\turl.put(\"Pk_RuleIds\",RuleIds);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t});\r\n}\r\n\r\n</script>");
    } catch (Throwable t) {
      // A SkipPageException is swallowed without further handling; any other Throwable goes to the
      // error handling below.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Buffered but unsent output is discarded so the page handler starts from an empty buffer;
        // an IOException from the clear is ignored.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including failures, so the page context obtained at the start of the
      // request is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
