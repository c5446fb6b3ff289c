/*
 * Renders a dialog page that lists the permission rules of one folder-template path and lets the
 * user pick rules to add, modify, reorder or delete. The request's Tx_TemplateName and Tx_Path are
 * passed to KBus to get the rule ids. For each id, KBus supplies a user scope and a set of
 * permission type numbers, which become localized labels. Server-side values are written into a
 * jQuery script that fills a Datagrid with one row per rule. Client-side functions enable buttons
 * by checkbox count and open other pages in dialogs with the template name, path or selected rule
 * ids.
 */
package org.apache.jsp.units.filetemplate.system.foldtemplate.operation_005fpermission;

import com.calrovik.bus.KBus;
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

public final class page_005fpermission_005fmanage_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory is shared by all instances; it hands out the page context in _jspService and takes
   * it back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Returned by getDependants; nothing in this class assigns it, so it stays null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Both are looked up once per servlet instance; the annotation processor comes from a servlet
    // context attribute keyed by its class name and is null if that attribute is absent.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Replaces the five HTML-special characters with entities and copies all others unchanged, so
   * "a<b" becomes "a&lt;b"; null input gives null back.
   */
  private static String htmlText(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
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

  private static String jsText(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == '\u2028' || c == '\u2029') {
        // A Java char is 16 bits, so four zero-padded lowercase hex digits always cover it.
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
      response.setContentType("text/html; charset=utf-8");
      // No error page, a session is required, output is buffered at 8192 bytes with autoflush;
      // buffering lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");
 
	String templateName = JspTools.getPara(request,"Tx_TemplateName");
	String path = JspTools.getPara(request,"Tx_Path");
	// Null means no rules, which leaves the grid empty; a result of another type throws
	// ClassCastException, which is handled by the catch block.
	String[] CurrentPermissions = (String[])KBus.invoke("FileTemplateModel", "getFoldTemplateRuleList", new Object[]{templateName, path});
	
	
      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body >\r\n<!-- 允许查看此类流程的人员列表 -->\t\r\n\t<div>\r\n\t\t<table cellspacing=0 cellpadding=0 border=0 width=100% style='table-layout:fixed'>\r\n\t\t\t<tr>\r\n\t\t\t\t<td align='left' width=\"100px\">");
      out.print(KBus.getLang("v.templatename") );
      out.write(":</td>\r\n\t\t\t\t<td align='left'>");
      // JspWriter prints a null String as the text "null", so a missing parameter shows up
      // literally.
      out.print(htmlText(templateName) );
      out.write("</td>\r\n\t\t\t</tr>\r\n\t\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t\t<tr>\r\n\t\t\t\t<td align='left'>");
      out.print(KBus.getLang("v.file") +"/"+ KBus.getLang("v.fold"));
      out.write(":</td>\r\n\t\t\t\t<td align='left'>");
      out.print(htmlText(path));
      out.write("</td>\r\n\t\t\t</tr>\r\n\t\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t\t\r\n\t\t\t<tr>\r\n\t\t\t\t<td align='left' colspan='2'>");
      out.print(KBus.getLang("v.permissionrulelist"));
      out.write(":</td>\t\t\t\t\t\r\n\t\t\t</tr>\r\n\t\t\t<tr height='3'><td colspan='2'></td></tr>\t\t\t\r\n\t\t</table>\r\n\t</div>\r\n\t<div id=\"DataGrid_Div\" style=\"width:100%; height:250\"></div>\r\n\t\r\n\t<div class=\"Div_Button_Container\">\r\n\t\t<button id='Button_Add' onclick=\"AddPermission()\">");
      out.print(KBus.getLang("v.add+v.rule"));
      out.write("</button>\r\n\t\t<button id='Button_Edit' onclick=\"ModifyPermission()\" >");
      out.print(KBus.getLang("v.modify+v.rule"));
      out.write("</button>\r\n\t\t<button id='Button_Up' onclick=\"MoveUpPermission()\" >");
      out.print(KBus.getLang("v.moveup"));
      out.write("</button>\r\n\t\t<button id='Button_Down' onclick=\"MoveDownPermission()\" >");
      out.print(KBus.getLang("v.movedown"));
      out.write("</button>\t\t\r\n\t\t<button id='Button_Delete' onclick=\"DeletePermission()\" >");
      out.print(KBus.getLang("v.delete"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"KWin.Dialog_Close(window)\" >");
      out.print(KBus.getLang("v.close"));
      // On page ready, edit, up, down and delete start disabled until a checkbox is ticked; the
      // grid then gets four columns at 4%, 6%, 18% and 36% width.
      out.write("</button>\r\n\t</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 600, 360);\r\n})\r\n</script>\r\n\r\n\r\n\r\n<script>\r\n/*** 与DataGrid_Visitor有关的JS函数 ****/\r\n$(document).ready(function(){\t\r\n\t$(\"#Button_Edit\").attr(\"disabled\",  true);\r\n\t$(\"#Button_Up\").attr(\"disabled\",  true);\r\n\t$(\"#Button_Down\").attr(\"disabled\",  true);\r\n\t$(\"#Button_Delete\").attr(\"disabled\",  true);\r\n\t\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"4%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.priority"));
      out.write("\", \"6%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.userscope") );
      out.write("\", \"18%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.permissiontype"));
      out.write("\", \"36%\",\"\");\r\n\t");

		// Array position decides the row order and the priority shown (i+1), so the first id
		// appears as priority 1.
		if(CurrentPermissions != null){	
			for(int i=0; i< CurrentPermissions.length; i++){	
					
				String Tx_UserScope="";
				String Tx_PermissionType="";		
				Tx_UserScope = (String)KBus.invoke("FileTemplateModel", "getFoldTemplatePermissionUserScope", new Object[]{CurrentPermissions[i]});	//获取此行权限授给哪些用户
				// Each recognized value adds its localized label plus a comma; any other value,
				// such as 256 or 3, adds nothing. For {1,4} the text becomes the visible label, a
				// comma, the create-file label and a trailing comma.
				int[] PermissionTypeNums = (int[])KBus.invoke("FileTemplateModel", "getFoldTemplatePermissionType", new Object[]{CurrentPermissions[i]});
				Tx_PermissionType="";
				if(PermissionTypeNums != null){
					for(int j=0; j<PermissionTypeNums.length; j++){
						if( PermissionTypeNums[j] == 1 ){
							Tx_PermissionType += KBus.getLang("v.pvisible") +",";
						}else if( PermissionTypeNums[j] == 2 ){
							Tx_PermissionType += KBus.getLang("v.pcreatefold") +",";
						}else if( PermissionTypeNums[j] == 4 ){
							Tx_PermissionType += KBus.getLang("v.pcreatefile")+",";
						}else if( PermissionTypeNums[j] == 8 ){
							Tx_PermissionType +=KBus.getLang("v.ppreviewfile")+",";
						}else if( PermissionTypeNums[j] == 16 ){
							Tx_PermissionType +=KBus.getLang("v.pprintfile")+",";
						}else if( PermissionTypeNums[j] == 32 ){
							Tx_PermissionType += KBus.getLang("v.pdownloadfile")+",";
						}else if( PermissionTypeNums[j] == 64 ){
							Tx_PermissionType += KBus.getLang("v.pmodifyfile")+",";
						}else if( PermissionTypeNums[j] == 128 ){
							Tx_PermissionType += KBus.getLang("v.pdeletefile")+",";
						}else if( PermissionTypeNums[j] == 512 ){
							Tx_PermissionType += KBus.getLang("v.pfullcontrol")+",";
						}
					}
					// Drops the trailing comma left by the loop; if no value matched or the array
					// was empty the text stays empty and is then replaced by the v.null label.
					if(Tx_PermissionType.length()>0)
						Tx_PermissionType = Tx_PermissionType.substring(0,Tx_PermissionType.length()-1);
				}
				if(Tx_PermissionType.length()==0)	Tx_PermissionType=KBus.getLang("v.null");

	
      // Each rule becomes one Datagrid_AddRow call with four string arguments: a checkbox whose
      // id, name and value carry the rule id, the priority, the user scope and the permission
      // labels.
      out.write("\t\t\t\r\n\t\t$('#DataGrid_Div').Datagrid_AddRow(\"<input type='checkbox' id='checkbox_");
      out.print(CurrentPermissions[i]);
      out.write("' name='checkbox_");
      out.print(CurrentPermissions[i]);
      out.write("' value='");
      out.print(CurrentPermissions[i]);
      out.write("' onclick='doClickBox(this);'>\",\"");
      out.print(i+1);
      out.write("\",\"");
      // HTML escaping runs first and JavaScript escaping second, so once the browser reads the
      // string literal the user scope is still entity-encoded text.
      out.print(jsText(htmlText(Tx_UserScope)));
      out.write("\",\"");
      out.print(Tx_PermissionType);
      out.write("\");\t\r\n\t");
						
			}
		}

	
      // doClickBox: with none checked, all four rule buttons are disabled. With one checked, all
      // are enabled except Up when the first row is checked and Down when the last checkbox is
      // checked. With two or more, only Delete stays enabled. AddPermission passes the template
      // name and path; modify and the move functions pass the single checked rule id;
      // DeletePermission joins all checked ids with commas, for example "7,9".
      out.write("\r\n});\r\n\r\n\r\nfunction doClickBox(obj){\r\n\tvar selectRuleNumber = $('#DataGrid_Div').find(\"input:checked\").length;\r\n\tif(selectRuleNumber==0){\r\n\t\t$('#Button_Edit').attr(\"disabled\", true);\r\n\t\t$('#Button_Delete').attr(\"disabled\", true);\r\n\t\t$('#Button_Up').attr(\"disabled\", true);\r\n\t\t$('#Button_Down').attr(\"disabled\", true);\r\n\t}else if(selectRuleNumber==1){\r\n\t\t$('#Button_Edit').attr(\"disabled\", false);\r\n\t\t$('#Button_Delete').attr(\"disabled\", false);\r\n\t\t$('#Button_Up').attr(\"disabled\", false);\r\n\t\t$('#Button_Down').attr(\"disabled\", false);\t\t\r\n\t\tif( $('#DataGrid_Div').Datagrid_GetObj(1, 1).find(\"input:checked\").length>0 )\r\n\t\t\t$('#Button_Up').attr(\"disabled\", \"true\");\t\t\r\n\t\tvar count = $('#DataGrid_Div').find(\"input[type=checkbox]\").length;\r\n\t\tif( $('#DataGrid_Div').find(\"input[@type=checkbox]\")[count-1].checked )\r\n\t\t\t$('#Button_Down').attr(\"disabled\", \"true\");\t\t\t\t\t\r\n\t}else{\r\n\t\t$('#Button_Edit').attr(\"disabled\", true);\r\n\t\t$('#Button_Delete').attr(\"disabled\", false);\r\n\t\t$('#Button_Up').attr(\"disabled\", true);\r\n\t\t$('#Button_Down').attr(\"disabled\", true);\r\n\t}\r\n}\r\n\r\n\r\n/*** 添加一条权限  ***/\r\nfunction AddPermission(){\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_permission/page_modify_permission.jsp\");\r\n\turl.put(\"Tx_TemplateName\",\"");
      // Escaped with jsText because both values go inside double-quoted url.put arguments.
      out.print(jsText(templateName) );
      out.write("\");\r\n\turl.put(\"Tx_Path\",\"");
      out.print(jsText(path) );
      out.write("\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n\r\n/*** 修改权限  ***/\r\nfunction ModifyPermission(){\r\n\tvar RuleId = $('#DataGrid_Div').find(\"input:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_permission/page_modify_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\turl.put(\"B_Modify\",\"true\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n\r\n/*** 权限上移  ***/\r\nfunction MoveUpPermission(){\r\n\tvar RuleId = $('#DataGrid_Div').find(\"input:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_permission/action_move_up_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/*** 权限下移  ***/\r\nfunction MoveDownPermission(){\r\n\tvar RuleId = $('#DataGrid_Div').find(\"input:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_permission/action_move_down_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleId\",RuleId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/*** 删除权限 ***/\r\nfunction DeletePermission(){\r\n\tvar RuleIds = \"\";\r\n\t$('#DataGrid_Div').find(\"input:checked\").each(function(){\r\n\t\tif(RuleIds.length==0){\r\n\t\t\tRuleIds+=$(this).val();\r\n\t\t}else{\r\n\t\t\tRuleIds+=\",\"+$(this).val();\r\n\t\t}\r\n\t});\t\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_permission/action_remove_permission.jsp\");\t\r\n\turl.put(\"Pk_RuleIds\",RuleIds);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other Throwable discards buffered output, if
      // there is any, and goes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including when getPageContext failed and the context is still null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
