/*
 * Renders the first step of a dialog that creates a file from a form template. The optional
 * Tx_ParentPath request parameter is shown in a disabled text field. Form templates are listed
 * through KBus calls to FileTemplateModel, and each template becomes one radio row in a
 * client-side grid. The page-side doSave checks the chosen template and the typed name, copies the
 * parent path, name and template into hidden fields, and posts them to page_step2.jsp. All visible
 * labels come from KBus.getLang.
 */
package org.apache.jsp.units.mydocument.operation_005fcreatefile.__005bdeleted_005d_0020formfile;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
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

public final class page_005fmain_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * The one factory, shared by every request, that hands out the per-request PageContext and takes
   * it back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Reads both values from the servlet context once per servlet instance, before any request is
   * served.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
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
      // The arguments mean: no error page URL, a session is required, an 8192-byte output buffer,
      // and autoflush on. The buffer lets the catch block discard partial HTML if nothing has been
      // flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

//////////////////////////////////////////////////////////////
// 页面参数 //////////////////////////////////////////////////
//////////////////////////////////////////////////////////////

		String Tx_ParentPath = JspTools.getPara(request, "Tx_ParentPath") == null ? "":
			JspTools.getPara(request, "Tx_ParentPath");

      out.write("\r\n\r\n");
      // The three hidden fields are emitted empty and are filled only by the script's doSave just
      // before submit. The visible inputs carry no names that page_step2.jsp reads.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Datagrid.js\"></script>\r\n<html>\r\n<body style='margin:10px;'>\r\n<form action=\"page_step2.jsp\" method=\"post\">\r\n<input type='hidden' id='Tx_ParentPath' name='Tx_ParentPath' value=\"\">\r\n<input type='hidden' id='Tx_FileName' name='Tx_FileName' value=\"\">\r\n<input type='hidden' id='Tx_TemplateName' name='Tx_TemplateName' value=\"\">\r\n</form>\r\n\r\n<table id='MainTable' width=100% border=0 cellspacing=0 cellpadding=0>\r\n\t<!-- 上传位置 -->\r\n\t<tr height=25 valign=top>\r\n\t\t<td width=25%>");
      out.print(KBus.getLang("v.parentfold"));
      out.write(":</td>\r\n\t\t<td width=75%>\r\n\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100%>\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class='InputBtn_Input' ><input type='text' id=\"Input_ParentPath\" name=\"Input_ParentPath\" disabled='true' value='");
      // Tx_ParentPath is "" when the parameter is absent. It is HTML-escaped because it lands
      // inside a single-quoted value attribute. This disabled field is what doSave later reads as
      // the parent path.
      out.print( JspTools.htmlEscape(Tx_ParentPath) );
      out.write("'></td>\r\n\t\t\t\t\t<td class='InputBtn_Btn' ><button id=\"SelectFold\" name=\"SelectFold\" onClick=\"doSelectParentFold();\">");
      out.print(KBus.getLang("v.change"));
      out.write("</button></td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height=5><td colspan=2></td></tr>\r\n\t<!-- 输入文件名称 -->\r\n\t<tr height=25 valign=top>\r\n\t\t<td>\r\n\t\t  ");
      out.print(KBus.getLang("v.file+v.name"));
      out.write("  (*):\r\n\t\t</td>\r\n\t\t<td>\r\n\t\t  <input type=\"text\" name=\"Input_FileName\" id=\"Input_FileName\" style='width:100%'>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height=5><td colspan=2></td></tr>\r\n\t<!-- 选择表单文件模板 -->\r\n\t<tr height=20 valign=top>\r\n\t\t<td>\r\n\t\t  ");
      out.print(KBus.getLang("v.formtemplate+v.list"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td></td>\r\n\t</tr>\r\n\t<tr height=150 valign=top>\r\n\t\t<td colspan=\"2\">\r\n\t\t  <div id=\"DataGrid_Div\" style='margin:0px;width:100%;height:200px;'></div>\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<!-- 保存按钮TD -->\r\n\t<tr ><td colspan=2 width=100% valign=top>\r\n\t\t<div class=\"Div_Button_Container\">\r\n\t\t\t<button id='Btn_save' onclick=\"doSave();\">");
      out.print(KBus.getLang("v.nextstep"));
      out.write("</button>\r\n\t\t\t<button onclick=\"KWin.Dialog_Close(window);\">");
      out.print(KBus.getLang("v.cancel"));
      // The grid gets four columns: a radio selector (10%), the template name (20%), the
      // description (50%) and the file type (20%). These widths add up to 100%.
      out.write("</button>\r\n\t\t</div>\r\n\t\t<br>\r\n\t</td></tr>\r\n</table>\r\n\r\n<!-- 进度条信息DIV -->\r\n<div id='ProgressDiv' style='display:none;'></div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n/** 自适应页面的高度 **/\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, KWin.Dialog_GetWidth(window), $('#MainTable').height()+20);\r\n});\r\n</script>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t/** 初始化电子表格 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"10%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.template+v.name"));
      out.write("\", \"20%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.template+v.desc"));
      out.write("\", \"50%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.file+v.type"));
      out.write("\", \"20%\", \"\");\r\n\t");

			//-- 读取电子表单信息 --//
			String[] templates = (String[])KBus.invoke("FileTemplateModel", "getAllFormTemplate", null);
			// When getAllFormTemplate yields null, no rows are written. The grid then has no radio
			// to check, so doSave returns at its first check and never submits.
			if(templates != null){
				for(int i=0; i<templates.length; i++){
					String formtemplatename = templates[i];
					// Each template costs two more bus calls for its description and path. For
					// example, three templates mean 1 + 3×2 = 7 KBus.invoke calls per page view.
					String formtemplatedesc = (String)KBus.invoke("FileTemplateModel", "getFormTemplateDesc", new Object[]{formtemplatename});					
					String formtemplatepath = (String)KBus.invoke("FileTemplateModel", "getFormTemplatePath", new Object[]{formtemplatename});
					// The type column is taken from the template's stored path, not from its name.
					String formtemplateextend = KStringTools.getFileExt(formtemplatepath);

			
      // The radio's value is the template name. All radios share one name, so at most one is
      // checked, and doSave reads that value through the input:checked selector.
      out.write("\r\n\t\t\t\tvar data1 = \"<input type='radio' id='radio_templatename' name='radio_templatename' value=\\\"");
      out.print(formtemplatename);
      out.write("\\\"  >\";\r\n\t\t\t\tvar data2 = \"");
      out.print(formtemplatename);
      out.write("\";\r\n\t\t\t\tvar data3 = \"");
      out.print(formtemplatedesc);
      out.write("\";\r\n\t\t\t\tvar data4 = \"");
      out.print(formtemplateextend);
      out.write("\";\t\t\t\t\r\n\t\t\t\t$('#DataGrid_Div').Datagrid_AddRow(\tdata1, data2, data3, data4);\t\t\r\n\t\t\t");
}
			}
      // doSave checks in this order: a checked template (silent return if none), then a non-empty
      // name, then KWin.isNameString. Only when all three pass does it fill the hidden fields and
      // submit.
      out.write("\r\n});\r\n</script>\r\n\r\n\r\n\r\n<script>\r\n/*** 保存操作 ****/\r\nfunction doSave(){\r\n\t/*** 1.2获取表单数据--其他 ****/\r\n\tvar templateName = $(\"#DataGrid_Div\").find(\"input:checked\").val();\r\n\tif(templateName==null || templateName.length==0)\r\n\t\treturn;\r\n\tvar parentpath = $('#Input_ParentPath').val();\r\n\tvar name = $('#Input_FileName').val();\r\n\tif(name.length==0){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000036"));
      out.write("\");  /*** m.000036=请输入名称 ***/\r\n\t\treturn;\r\n\t}\t\r\n\tif(!KWin.isNameString(name)){\r\n\t\tKWin.Alert('");
      out.print(KBus.getLang("m.000009"));
      out.write("'); /*** m.000009=名称中不能包含下列字符:  \\ / : * ? \" < > |  ***/\r\n\t\treturn;\r\n\t}\r\n\t$('#Tx_ParentPath').val( parentpath );\r\n\t$('#Tx_FileName').val( name );\r\n\t$('#Tx_TemplateName').val( templateName );\r\n\t\t\t\t\r\n\t/** 执行操作--递交表单 ***/\t\r\n\t$('form').submit();\r\n}\r\n</script>\r\n");


    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable clears the unflushed buffer,
      // so no half-written HTML is sent, and is then passed to the page-exception handler.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure alike, so the PageContext taken at the start of the request
      // is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
