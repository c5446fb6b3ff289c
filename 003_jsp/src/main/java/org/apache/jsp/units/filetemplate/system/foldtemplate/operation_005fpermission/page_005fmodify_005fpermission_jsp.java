/*
 * Renders the dialog that adds or edits one permission rule on a folder-template entry, then
 * submits it. The request's template name and path are joined into a system path, and KBus says
 * whether that path is a directory. In modify mode KBus also supplies the rule's user scope and
 * permission values, which the page's script uses to fill the form. Each checkbox carries a
 * numeric weight; the client script keeps dependent boxes consistent, adds up the ticked weights
 * and sends them to action_modify_permission.jsp. Every server string put inside a script literal
 * passes through jsEscape.
 */
package org.apache.jsp.units.filetemplate.system.foldtemplate.operation_005fpermission;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class page_005fmodify_005fpermission_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by all instances; it hands out the page context at the start of each
   * request and takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Looked up once per servlet instance, when the container initialises the page, not on each
    // request.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Read from a servlet context attribute keyed by the class name, so it is null when no such
    // attribute was set.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes a value for use inside a double-quoted JavaScript string literal.
  private static String jsEscape(String value) {
    // A null input stays null, and JspWriter.print then writes the text null into the page.
    if (value == null) {
      return null;
    }
    // Sized to the input length because most characters copy through unchanged. Escaping only
    // makes the result longer, and the builder grows as needed.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context is created so the writer it returns encodes output as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // No error page, a session, an 8192-character buffer and autoflush are requested. With
      // autoflush on, a full buffer is sent to the client instead of raising an overflow.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      // These three results are discarded. The calls only touch the context.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
 
	// Either parameter may be absent. Java string concatenation then puts the text null into the
	// built path.
	String Tx_TemplateName = JspTools.getPara(request, "Tx_TemplateName") ;
	String Tx_Path = JspTools.getPara(request, "Tx_Path") ;
	
	// 系统中设置文件夹位置
	String TemplateFullPath = KStringTools.parsePath("/FileTemplateModel/FoldTemplate/"+Tx_TemplateName+"/"+Tx_Path); 
	
	// 子节是否是文件夹
	boolean isDir = ((Boolean)KBus.invoke("SystemFileModel", "isDir", new Object[]{TemplateFullPath} )).booleanValue() ;
	
	// 模板页是否是 修改
	String B_Modify = JspTools.getPara(request, "B_Modify")==null ? "" : JspTools.getPara(request, "B_Modify");
	
	// 修改时的规则数据
	String Pk_RuleId = "" ;
	String UserScope = "" ;
	int[] PermissionType = null ;
	// The comparison is case-sensitive: only the exact text true turns on modify mode, and any
	// other value, including a missing parameter, means add.
	boolean isModify = B_Modify.equals("true") ;
	if(isModify){  // 修改的情况下，需要获取相应的基础数据
		// In modify mode a missing rule id stays null, and the value sent back to the action page
		// becomes the text null.
		Pk_RuleId = JspTools.getPara(request, "Pk_RuleId") ;
		UserScope = (String)KBus.invoke("FileTemplateModel", "getFoldTemplatePermissionUserScope", new Object[]{Pk_RuleId} ) ;
		// Each array element is the weight of one ticked permission. The script below passes each
		// one to setCheckBoxOfVal.
		PermissionType = (int[])KBus.invoke("FileTemplateModel", "getFoldTemplatePermissionType", new Object[]{Pk_RuleId} ) ;
	}

      out.write("\r\n\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<html>\r\n<body>\r\n\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% align=center>\t\r\n\t<tr>\r\n\t\t<td width='25%'>");
      out.print(KBus.getLang("v.userscope"));
      // The user field is disabled, so it can only be filled through the select dialog opened by
      // doSelectUser.
      out.write(":</td>\r\n\t\t<td >\r\n\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% >\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class='InputBtn_Input' ><input type='text' id='UserId' name='UserId' disabled></td>\r\n\t\t\t\t\t<td class='InputBtn_Btn' ><button onclick=\"doSelectUser('UserId');\">");
      out.print(KBus.getLang("v.select"));
      out.write("</button></td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height=5><td colspan=2></td></tr>\r\n\t<tr>\r\n\t\t<td valign=top>");
      out.print(KBus.getLang("v.permissiontype"));
      out.write(":</td>\r\n\t\t<td >\r\n\t\t\t<div style=\"height:");
 // Directories get a taller box because they show two more checkboxes, for creating files and
 // folders.
 if(isDir){ 
      out.write("120px");
 }else{ 
      out.write("100px");
 } 
      out.write("; width:99%;overflow:auto; border-width:1px; background-color:#ffffff;\" class='KColor_BD'>\r\n\t\t\t\t<div style='float:left; width: 49%;'>\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      // The checkbox weights are Visible 1, CreateDir 2, CreateFile 4, PreviewFile 8, PrintFile
      // 16, DownloadFile 32, ModifyFile 64, DeleteFile 128 and FullControl 512. Each sets its own
      // bit, so the sum stays unique; Visible plus DownloadFile gives 33.
      out.print(1);
      out.write("\" id=\"Visible\" name=\"Visible\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.pvisible"));
      out.write("\r\n\t\t\t\t</div>\r\n\t\t\t\t");
 // The create-file and create-folder boxes exist only for directories. For a plain file, setStatus
 // calls that name them find no element and do nothing.
 if(isDir){ 
      out.write("   <!-- 文件夹才有创建文件夹、创建文件 -->\r\n\t\t\t\t\t<div style='float:left; width: 49%;'>\t\r\n\t\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(4);
      out.write("\" id=\"CreateFile\" name=\"CreateFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t\t");
      out.print(KBus.getLang("v.pcreatefile"));
      out.write("\t\t\t\t\r\n\t\t\t\t\t</div>\r\n\t\t\t\t\t<div style='float:left; width: 49%;'>\r\n\t\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(2);
      out.write("\" id=\"CreateDir\" name=\"CreateDir\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t\t");
      out.print(KBus.getLang("v.pcreatefold"));
      out.write("\t\t\t\t\t\r\n\t\t\t\t\t</div>\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 // The preview box appears only when KBus reports a PreviewModel. The print box below follows the
 // same rule with PrintModel.
 if( KBus.hasModel("PreviewModel") ){ 
      out.write("\r\n\t\t\t\t<div style='float:left; width: 49%;'>\t\t\r\n\t\t\t\t\t&nbsp;<input type=\"checkbox\" value=\"");
      out.print(8);
      out.write("\" id=\"PreviewFile\" name=\"PreviewFile\" onclick=\"clickBox(this)\">\r\n\t\t\t\t\t");
      out.print(KBus.getLang("v.ppreviewfile"));
      out.write("\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t\t");
 if( KBus.hasModel("PrintModel") ){ 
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
      out.write("\t\t\t\t\t\r\n\t\t\t\t</div>\r\n\t\t\t</div>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n<div class=\"Div_Button_Container\">\r\n\t<button onclick=\"doSave()\">");
      out.print(KBus.getLang("v.save"));
      out.write("</button>\r\n\t<button onclick=\"KWin.Dialog_Close(window)\">");
      out.print(KBus.getLang("v.cancel"));
      // The script sets the dialog to 400 by 220 once the document is ready.
      out.write("</button>\r\n</div>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 400, 220);\r\n})\r\n</script>\r\n\r\n\r\n<script>\r\n/*** 初始化各个权限类型的选中值 ****/\r\n$(document).ready(function(){\r\n\t");
 // Pre-filling sets the checked attribute directly and never calls clickBox. The stored
 // combination therefore appears exactly as loaded, without prerequisites being added.
 if(isModify){ 
      out.write("\r\n\t\t$(\"#UserId\").val(\"");
      out.print(jsEscape(UserScope));
      out.write("\");\r\n\t\t");
 // Each printed value must match one checkbox value exactly, and a value that matches none ticks
 // nothing. The values are ints, so they are printed without escaping.
 if(PermissionType!=null){ for(int i=0; i<PermissionType.length; i++){ 
      out.write("\r\n\t\t\t\t\t\tsetCheckBoxOfVal(\"");
      out.print(PermissionType[i]);
      out.write("\");\r\n\t\t\t\t\t");
 } }
      out.write("\r\n\t");
 } 
      // In clickBox, ticking a permission also ticks what it needs: Visible for all, and
      // ModifyFile also ticks PreviewFile, PrintFile and DownloadFile. Unticking one clears the
      // boxes that depend on it and clears FullControl. Unticking FullControl itself leaves the
      // other boxes as they are.
      out.write("\r\n});\r\n\r\nfunction setCheckBoxOfVal(val){\r\n\t$(document).find(\"[type='checkbox']\").each(function(){\r\n\t\tif( $(this).val()==val ){\r\n\t\t\t$(this).attr(\"checked\",true);\r\n\t\t}\r\n\t});\r\n}\r\n\r\n\r\n\r\n/*********  用户选种权限类型的处理 *********/\r\n\r\n/*****  权限种类 \r\n\tVisible\r\n\tCreateDir\r\n\tCreateFile\r\n\tPreviewFile\r\n\tPrintFile\r\n\tDownloadFile\r\n\tModifyFile\r\n\tModifyPermission\r\n\tFullControl\r\n*****/\r\nfunction clickBox(obj){\r\n\tvar id = obj.id; \r\n\tvar isCheck = obj.checked;\r\n\tif(id==\"FullControl\"){\t\t/***** ID为完全控制 ****/\r\n\t\tif(isCheck){\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\t\r\n\t\t\tsetStatus(\"CreateDir\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"CreateFile\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"DeleteFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"ModifyPermission\", \"checked\",  true);\t\r\n\t\t}else{ \t\t\t\t\r\n\t\t}\t\r\n\t}else if(id==\"ModifyPermission\"){  /***  更改权限的处理 ***/\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{ \t\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\r\n\t}else if(id==\"DeleteFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{ \t\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\r\n\t}else if(id==\"ModifyFile\"){\r\n\t\tif(isCheck){\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\r\n\t}else if(id==\"DownloadFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  true);\r\n\t\t}else{\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\r\n\t}else if(id==\"PrintFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  true);\r\n\t\t}else{\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\", false);\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\r\n\t}else if(id==\"PreviewFile\"){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"DownloadFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\r\n\t}else if(id==\"CreateFile\" ){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\t\t\r\n\t}else if(id==\"CreateDir\" ){\r\n\t\tif(isCheck){\t\t\r\n\t\t\tsetStatus(\"Visible\", \"checked\",  true);\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\t\r\n\t}else if(id=\"Visible\"){\r\n\t\tif(isCheck){\t\r\n\t\t}else{\r\n\t\t\tsetStatus(\"CreateDir\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"CreateFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"PreviewFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"PrintFile\", \"checked\",  false);\r\n");
      // sumPermissionValue adds up every checked input on the page. For example, Visible,
      // PreviewFile and PrintFile give 1+8+16=25. doSave stops with an alert when no user or group
      // has been chosen.
      out.write("\t\t\tsetStatus(\"DownloadFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"ModifyFile\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"DeleteFile\", \"checked\",  false);\r\n\t\t\tsetStatus(\"ModifyPermission\", \"checked\",  false);\t\r\n\t\t\tsetStatus(\"FullControl\", \"checked\",  false);\t\r\n\t\t}\r\n\t}\r\n}\r\n\r\n/**** 设置checkbox元素的状态值 ****/\r\nfunction setStatus(id ,name ,  disabled){\r\n\t$(\"#\"+id).attr(name , disabled);\r\n}\r\n\r\n/**** 获取所有选中的值并相加 ******/\r\nfunction sumPermissionValue(){\r\n\tvar result = 0;\r\n\t$(document).find('input:checked').each(function(){\r\n\t\tresult = result + parseInt($(this).val());\r\n\t});\t\r\n\treturn result;\r\n}\r\n\r\n\r\n/**** 保存事件 ******/\r\nfunction doSave(){\r\n\tvar UserId = $(\"#UserId\").val();\t/** 参数： 选择的用户ID ***/\r\n\tvar I_PermissionType = sumPermissionValue();\t/** 参数： 选择的权限类型 ***/\r\n\t\r\n\t/** 检查参数 ****/\r\n\tif(UserId.length==0){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000022"));
      // The alert text comes from the language key m.000022, so it follows the user's language.
      out.write("\");  \t\t/*** m.000022=请选择一个用户/组 ******/\r\n\t\treturn;\r\n\t}\r\n\t\r\n\t/** 递交表单 ***/\r\n\tvar url = new KUrl(\"action_modify_permission.jsp\");\r\n\turl.put(\"Tx_TemplateName\", \"");
      // Template name, path and rule id are escaped because they sit inside double-quoted script
      // strings.
      out.print(jsEscape(Tx_TemplateName));
      out.write("\");\r\n\turl.put(\"Tx_Path\", \"");
      out.print(jsEscape(Tx_Path));
      out.write("\");\r\n\turl.put(\"B_Modify\", \"");
      // A boolean prints as true or false, which the action page reads as B_Modify.
      out.print(isModify);
      out.write("\");\r\n\turl.put(\"Pk_RuleId\", \"");
      out.print(jsEscape(Pk_RuleId));
      // The page then navigates to the action URL built by KUrl. doSelectUser stores the target
      // field id in a page-level variable, because the select dialog's callback is passed as a
      // string and must find the field again. The current value is passed in so earlier choices
      // stay selected.
      out.write("\");\r\n\turl.put(\"Pk_Users\", UserId);\r\n\turl.put(\"I_PermissionType\", I_PermissionType);\r\n\twindow.location = url.toString();\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/**** 用户点击选择用户按钮处理 *********/\r\nvar SelectUserInput = '';\r\nfunction doSelectUser(inputID){\r\n\tSelectUserInput = inputID;\r\n\tKWin.OpenSelectMultiUserGroupRole(window, \"addUser_AfterSelect()\",$(\"#\"+SelectUserInput).val());\t\r\n}\r\nfunction addUser_AfterSelect(){\r\n\tvar SelectId = KWin.GetResultOfSelectMulti();\r\n\t$(\"#\"+SelectUserInput).val( SelectId );\r\n}\r\n</script>");
    } catch (Throwable t) {
      // A SkipPageException means the page ended on purpose, so nothing is reported. For other
      // errors, any buffered output is cleared first. If it was already flushed, the IOException
      // is ignored and the error is still handed on.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so each request returns its page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
