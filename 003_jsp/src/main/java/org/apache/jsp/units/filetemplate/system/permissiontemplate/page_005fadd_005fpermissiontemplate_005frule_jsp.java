/*
 * Renders the dialog for adding a rule to a permission template, and holds the browser script that
 * submits it. On the server, it reads Tx_TemplateName and writes a table with localized labels, a
 * user/group picker and one checkbox per permission type; the Preview and Print boxes are written
 * only when KBus reports the matching model. In the browser, clickBox keeps related checkboxes
 * consistent, and doSelectUser with addUser_AfterSelect fills the UserId field. doSave then sends
 * the template name, the chosen ids and the checked values to
 * action_add_permissiontemplate_rule.jsp. The template name is the only request value written back
 * into the page.
 */
package org.apache.jsp.units.filetemplate.system.permissiontemplate;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * 创建权限模板详细页面
 * 
 */
public final class page_005fadd_005fpermissiontemplate_005frule_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type is set before the writer is obtained, so the Chinese comments and
      // localized labels are sent as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

	// A missing or empty Tx_TemplateName becomes "". The escaping chain further down never sees
	// null, and the save request then carries an empty name.
	String _1TemplateName = JspTools.getPara(request, "Tx_TemplateName");

	/***** 参数检测 ****/
	if(null==_1TemplateName || _1TemplateName.length()==0) _1TemplateName ="";
	
      // The UserId input is disabled, so the user cannot type into it; only addUser_AfterSelect
      // sets its value. Global.js, Datagrid.js and DatePicker.js are loaded before the markup, and
      // the inline scripts rely on the KWin and KUrl helpers and jQuery's $.
      out.write("\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n<script src=\"/kass/common_js/DatePicker.js\"></script>\r\n\r\n\r\n\r\n<html>\r\n<body>\r\n\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% align=center valign=top>\r\n\t<tr>\r\n\t\t<td align=\"left\" width=20%>");
      out.print(KBus.getLang("v.userscope"));
      out.write(":</td>\r\n\t\t<td align=\"left\" width=80%>\r\n\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% >\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class='InputBtn_Input' ><input type='text' id='UserId' name='UserId' disabled></td>\r\n\t\t\t\t\t<td class='InputBtn_Btn' ><button onclick=\"doSelectUser('UserId');\">");
      out.print(KBus.getLang("v.select"));
      out.write("</button></td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height=5><td colspan=2></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td valign=top>");
      out.print(KBus.getLang("v.permissiontype"));
      // Each checkbox's value attribute carries its numeric code, printed from a literal.
      // sumPermissionValue later reads back exactly these values.
      out.write(":</td>\r\n\t\t<td >\r\n\t\t\t<div style=\"height:130px; width:99%;overflow:auto; border-width:1px; background-color:#ffffff;\" class='KColor_BD'>\r\n\t\t\t\t<div style='float:left; width: 49%;'>\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(1);
      out.write("\" id=\"Visible\" name=\"Visible\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pvisible"));
      out.write("\r\n\t\t\t\t</div>\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(4);
      out.write("\" id=\"CreateFile\" name=\"CreateFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pcreatefile"));
      out.write("\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t<div style='float:left; width: 49%;'>\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(2);
      out.write("\" id=\"CreateDir\" name=\"CreateDir\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pcreatefold"));
      out.write("\t\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t");
// When PreviewModel is absent the PreviewFile checkbox is not written. The setStatus calls in
// clickBox that name it then match no element, and jQuery's attr does nothing for them.
if(KBus.hasModel("PreviewModel")) {
      out.write("\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(8);
      out.write("\" id=\"PreviewFile\" name=\"PreviewFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.ppreviewfile"));
      out.write("\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t");
// PrintFile follows the same rule, depending on PrintModel; its missing element is ignored by
// setStatus in the same way.
if(KBus.hasModel("PrintModel")) {
      out.write("\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(16);
      out.write("\" id=\"PrintFile\" name=\"PrintFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pprintfile"));
      out.write("\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t");
} 
      out.write("\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(32);
      out.write("\" id=\"DownloadFile\" name=\"DownloadFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pdownloadfile"));
      out.write("\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(64);
      out.write("\" id=\"ModifyFile\" name=\"ModifyFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pmodifyfile"));
      out.write("\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(128);
      out.write("\" id=\"DeleteFile\" name=\"DeleteFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pdeletefile"));
      out.write("\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t \r\n\t\t\t\t<div style='float:left; width: 49%;'>\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(512);
      out.write("\" id=\"FullControl\" name=\"FullControl\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pfullcontrol"));
      // FullControl is the last checkbox written. Save runs doSave; Cancel closes the dialog
      // through KWin.Dialog_Close without sending anything.
      out.write("\t\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<div class=\"Div_Button_Container\">\r\n<button onclick=\"doSave()\">");
      out.print(KBus.getLang("v.save"));
      // The cancel label comes from KBus.getLang like every other visible label, so all on-page
      // text follows the server's language keys.
      out.write("</button>\r\n<button onclick=\"KWin.Dialog_Close(window)\">");
      out.print(KBus.getLang("v.cancel"));
      // clickBox keeps the boxes consistent. Checking a permission also checks Visible. Checking
      // ModifyFile also checks PreviewFile, PrintFile and DownloadFile; DownloadFile also checks
      // PreviewFile and PrintFile; PrintFile also checks PreviewFile. Unchecking a box clears
      // FullControl and every box that pulled it in. For example, unchecking PreviewFile clears
      // PrintFile, DownloadFile, ModifyFile and FullControl. Checking FullControl checks all the
      // others, while unchecking it changes nothing. setStatus writes the checked attribute
      // through jQuery attr. The ready handler sizes the dialog to 400 by 250.
      out.write("</button>\r\n</div>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 400, 250);\r\n})\r\n</script>\r\n\r\n\r\n<script>\r\n/*********  用户选种权限类型的处理 *********/\r\n/*****  权限种类 \r\n\tVisible\r\n\tCreateDir\r\n\tCreateFile\r\n\tPreviewFile\r\n\tPrintFile\r\n\tDownloadFile\r\n\tModifyFile\r\n\tModifyPermission\r\n\tFullControl\r\n*****/\r\nfunction clickBox(obj){\r\n\tvar id = obj.id; \r\n\tvar isCheck = obj.checked;\r\n\tif(id==\"FullControl\"){\t\t/***** ID为完全控制 ****/\r\n\t\tif(isCheck){\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\t\r\n\t\t\tsetStatus(\"CreateDir\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"CreateFile\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"DeleteFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"ModifyPermission\", \"checked\",  true);\t\r\n\t\t}else{ \t\t\t\t\r\n\t\t}\t\r\n\t}else if(id==\"ModifyPermission\"){  /***  更改权限的处理 ***/\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{ \t\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\r\n\t}else if(id==\"DeleteFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{ \t\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\r\n\t}else if(id==\"ModifyFile\"){\r\n\t\tif(isCheck){\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\r\n\t}else if(id==\"DownloadFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  true);\r\n\t\t}else{\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\r\n\t}else if(id==\"PrintFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t}else{\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\", false);\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\r\n\t}else if(id==\"PreviewFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\r\n\t}else if(id==\"CreateFile\" ){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\t\r\n\t}else if(id==\"CreateDir\" ){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\r\n\t}else if(id=\"Visible\"){\r\n\t\tif(isCheck){\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"CreateDir\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"CreateFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"DeleteFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"ModifyPermission\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\r\n\t}\r\n}\r\n\r\n/**** 设置checkbox元素的状态值 ****/\r\nfunction setStatus(id ,name ,  disabled){\r\n\t$(\"#\"+id).attr(name , disabled);\r\n}\r\n\r\n\r\n\r\n/**** 用户点击选择用户按钮处理 *********/\r\nvar SelectUserInput = '';\r\nfunction doSelectUser(inputID){\r\n\tSelectUserInput = inputID;\r\n\tKWin.OpenSelectMultiUserGroupRole(window, \"addUser_AfterSelect()\",$(\"#\"+SelectUserInput).val());\t\r\n}\r\nfunction addUser_AfterSelect(){\r\n\tvar SelectId = KWin.GetResultOfSelectMulti();\r\n\t$(\"#\"+SelectUserInput).val( SelectId );\r\n}\r\n\r\n\r\n/**** 获取所有选中的值并相加 ******/\r\nfunction sumPermissionValue(){\r\n\tvar result = \"\";\r\n\t$(document).find('input:checked').each(function(){\r\n\t\tresult = result + $(this).val()+\",\";\r\n\t});\r\n\tif(result.length>0)\r\n\t\tresult=result.substring(0,result.length-1);\r\n\treturn result;\r\n}\r\n\r\n\r\n/**** 保存事件 ******/\r\nfunction doSave(){\r\n\tvar UserId = $(\"#UserId\").val();\t/** 参数： 选择的用户ID ***/\r\n\tvar I_PermissionType = sumPermissionValue();\t/** 参数： 选择的权限类型 ***/\r\n\t\r\n\t/** 检查参数 ****/\r\n\tif(UserId.length==0){\r\n\t\tKWin.Alert(\"");
      // In doSave, the permission types come from sumPermissionValue. It joins the values of all
      // checked inputs on the page, in document order, with commas and removes the trailing comma.
      // With Visible and DownloadFile checked the result is "1,32", not a sum; with nothing
      // checked it is "". Only UserId is validated: if it is empty an alert shows message m.000022
      // and nothing is submitted.
      out.print(KBus.getLang("m.000022"));
      out.write("\");  \t\t/*** m.000022=请选择一个用户/组 ******/\r\n\t\treturn;\r\n\t}\r\n\t\r\n\t/** 递交表单 ***/\r\n\tvar url = new KUrl(\"action_add_permissiontemplate_rule.jsp\");\r\n\turl.put(\"Tx_TemplateName\", \"");
      // escaped for use inside a JavaScript string literal within a script block
      out.print( _1TemplateName.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c").replace("\r", "\\r").replace("\n", "\\n")  );
      // Pk_UserIds is sent exactly as the multi-select picker returned it. Setting window.location
      // sends the request as a GET navigation, and the dialog then shows the action page's
      // response.
      out.write("\");\r\n\turl.put(\"Pk_UserIds\", UserId);\r\n\turl.put(\"Tx_PermissionType\", I_PermissionType);\r\n\twindow.location = url.toString();\r\n}\r\n</script>");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Otherwise the buffered HTML is cleared so the
      // error page is not appended to a half-written dialog.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released here whether rendering succeeded or threw.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
