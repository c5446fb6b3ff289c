/*
 * Renders an HTML page where the user lists file paths, builds a list of actions in a data grid,
 * and starts a run of those actions on those files. All labels are text looked up by key through
 * KBus.getLang and printed into the markup and the scripts. The browser scripts turn the grid rows
 * and the file list into two "#@#"-separated strings and send them as query parameters to
 * action_run_action.jsp. The only server work is writing the page for each request and handling
 * errors.
 */
package org.apache.jsp.units.action.system;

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

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Extends HttpJspBase, so the servlet container calls _jspInit once, then _jspService for each
 * request, then _jspDestroy.
 */
public final class page_005frun_005faction_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {


  /**
   * One static factory shared by all instances; it hands out and takes back the PageContext used
   * for each request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request, taking the expression factory and the annotation processor
   * attribute from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Builds one response per request; all output goes through the buffered JspWriter taken from the
   * page context.
   */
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
      // The content type and charset are set before the page context is made, so the writer it
      // creates encodes as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // Arguments: no error page URL, a session is needed, an 8192-byte buffer, and auto-flush on
      // so output longer than the buffer is sent rather than failing.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept in a second variable so the catch block can still reach the writer and clear it.
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n\r\n");
      // Loads the shared scripts that define KWin, KUrl, the Datagrid functions and the parameter
      // XML helpers used by the inline scripts below.
      out.write("\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n<script src=\"/kass/units/action/common/action.js\"></script>\r\n<script src='/kass/common_js/ParameterTools.js'></script>\r\n<html>\r\n<body>\r\n<center>\r\n<br>\r\n<div style='width:95%'>\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% align=center valign=top>\r\n\t<tr><td>\r\n\t\t");
      out.print(KBus.getLang("v.file+v.list"));
      out.write('(');
      out.print(KBus.getLang("m.000215"));
      // The button opens a multi-file picker whose callback addFileToTextArea appends each chosen
      // path plus a newline to the FileList textarea.
      out.write("):<!-- m.000215=请在每行中输入一个文件的完整路径 -->\r\n\t</td></tr>\r\n\t<tr height=5><td></td></tr>\r\n\t<tr ><td>\r\n\t\t<textarea id='FileList' name='FileList' style='width:100%; height:180px;'></textarea>\r\n\t</td></tr>\r\n\t<tr height=5><td></td></tr>\r\n\t<tr>\r\n\t\t<td align='right'>\r\n\t\t\t<button onclick=\"KWin.OpenSelectMultiFile(window,'addFileToTextArea();')\">");
      out.print(KBus.getLang("v.add+v.file"));
      out.write("</button>\r\n\t\t</td>\r\n\t</tr>\r\n\t<!-- 动作设置 -->\r\n\t<tr height=5><td></td></tr>\r\n\t<tr><td>\r\n\t\t");
      out.print(KBus.getLang("v.selectaction"));
      out.write(":\r\n\t</td></tr>\r\n\t<tr height=5><td></td></tr>\r\n\t<tr>\r\n\t\t<td>\r\n\t\t\t<div id=\"Div_Action_DataGrid\" style=\"width:100%; height:120;\"></div>\r\n\t\t</td>\r\n\t</tr>\t\r\n\t<tr height=5><td></td></tr>\r\n\t<tr>\r\n\t\t<td align='right'>\r\n\t\t\t<button onclick=\"doSelectAction()\">");
      out.print(KBus.getLang("v.addaction"));
      out.write("</button>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n<div class=\"Div_Button_Container\">\r\n\t<button id='Btn_Run' onclick=\"doRun()\">");
      out.print(KBus.getLang("v.runaction"));
      out.write("</button>\r\n\t&nbsp;&nbsp;\r\n\t<button onclick='KWin.Page_Close(window)'>");
      out.print(KBus.getLang("v.close"));
      // On page load the grid is set up with three columns: type 45%, value 45%, and an unlabelled
      // 10% column for the delete icon.
      out.write("</button>\r\n</div>\r\n<br>\r\n</div>\r\n</center>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t$(\"#Div_Action_DataGrid\").Datagrid_init();\t\r\n\t$('#Div_Action_DataGrid').Datagrid_SetHeader(1, \"");
      out.print(KBus.getLang("v.actiontype"));
      out.write("\", \"45%\", \"\"); \r\n\t$('#Div_Action_DataGrid').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.actionvalue"));
      // AfterActionSelect turns the selected XML string into a map, takes the action id from the
      // Tx_ActionType entry, removes that entry, and passes the rest, converted back to XML, to
      // addAction as the arguments.
      out.write("\", \"45%\", \"\");\r\n\t$('#Div_Action_DataGrid').Datagrid_SetHeader(3, \"\", \"10%\", \"\");\r\n});\r\n\r\nfunction doSelectAction(){\r\n\tvar url = new KUrl(\"/kass/units/action/common/page_select_action.jsp\");\r\n\turl.put(\"Tx_SelectJs\",\"AfterActionSelect()\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction AfterActionSelect(){\r\n\tvar SelectAction = KWin.GetResultOfSelectOne();\r\n\tif(SelectAction==null || SelectAction.length==0)\r\n\t\treturn;\r\n\t\r\n\t/*** 将缓存中的xml格式的字符串转换为map格式 *******/\r\n\tvar mapData = ParameterXml2Map(SelectAction);\t\r\n\r\n\t/*** 从map里面获取动作ID ******/\r\n\tvar actionId = mapData.get(\"");
      // The key is printed as a fixed literal, so the script's get and remove calls use the same
      // name.
      out.print("Tx_ActionType");
      out.write("\");\r\n\t/*** 移除map里面的动作ID属性 ****/\r\n\tmapData.remove(\"");
      out.print("Tx_ActionType");
      // datagridToActionTerms walks the rows from 1 to the grid size and joins
      // ActionType=ActionArgs with "#@#". Example: rows (A, X) and (B, Y) give "A=X#@#B=Y#@#", and
      // cutting the last three characters leaves "A=X#@#B=Y". With no rows it returns "".
      out.write("\");\t\r\n\taddAction(actionId, Map2ParameterXml(mapData));\r\n\t\r\n}\r\n\r\nfunction addAction(actionId , ParamesXmlString){\t\r\n\tvar data_1 = $(document).parseActionType(actionId);\r\n\tvar data_2 = $(document).parseActionParameter(ParamesXmlString);\t\r\n\tvar data_3 = \"<img src='/kass/units/action/image/delete.gif' onclick='removeActionItem(this);' style='cursor:pointer;'>&nbsp;\";\r\n\t$('#Div_Action_DataGrid').Datagrid_AddRow(data_1,data_2,data_3);\r\n\tvar rowNumber = $('#Div_Action_DataGrid').Datagrid_GetSize();\r\n\tvar rowObj = $('#Div_Action_DataGrid').Datagrid_GetRow(rowNumber);\r\n\trowObj.attr(\"ActionType\", actionId);\r\n\trowObj.attr(\"ActionArgs\", ParamesXmlString);\t\r\n}\r\n\r\nfunction removeActionItem(obj){\r\n\tvar rowNum = $('#Div_Action_DataGrid').Datagrid_GetRowNum( $(obj) );\r\n\tif(rowNum>0)\r\n\t\t$('#Div_Action_DataGrid').Datagrid_DeleteRow(rowNum);\r\n}\r\n\r\nfunction datagridToActionTerms(){\r\n\tvar result = \"\";\r\n\tvar rowNumber = $('#Div_Action_DataGrid').Datagrid_GetSize();\r\n\tfor(var i=1; i<=rowNumber; i++){\r\n\t\tvar rowObj = $('#Div_Action_DataGrid').Datagrid_GetRow(i);\r\n");
      // doRun trims the whole text and then each line. For "a\n b \n" this gives ["a","b"]. Blank
      // lines in the middle stay as empty entries, and the file check skips them. The run stops
      // quietly when there are no actions or no text, and it stops with an alert at the first path
      // KWin.isFile rejects.
      out.write("\t\tresult+=rowObj.attr(\"ActionType\")+\"=\"+rowObj.attr(\"ActionArgs\")+\"#@#\";\r\n\t}\r\n\tif(result.length>0)\r\n\t\tresult = result.substring(0,result.length-3);\r\n\treturn result;\t\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\nfunction doRun(){\r\n\t/*** 获取输入的参数 ***/\t\r\n\tvar files = $.trim( $('#FileList').val() );\r\n\tvar filelist = files.split(\"\\n\");\r\n\tfor(var i=0; i<filelist.length; i++){\r\n\t\tfilelist[i] = $.trim(filelist[i]);\r\n\t}\r\n\t\r\n\tvar Tx_ActionParameters =  datagridToActionTerms();\r\n\t\r\n\t/*** 检查参数 ****/\r\n\tif(Tx_ActionParameters==null || Tx_ActionParameters.length==0)\r\n\t\treturn;\r\n\tif(files.length==0 || filelist.length==0)\r\n\t\treturn;\r\n\tfor(var i=0; i<filelist.length; i++){\r\n\t\t/*** 检查文件路径是否存在 ***/\r\n\t\tif( filelist[i].length>0 && !KWin.isFile(filelist[i]) ){\r\n\t\t\tKWin.Alert(\"");
      out.print(KBus.getLang("v.filenotexist"));
      // The run button is disabled before leaving the page so a second click cannot start a second
      // submission. The request is sent by setting window.location, so both strings travel in the
      // URL.
      out.write(": \"+filelist[i]);\r\n\t\t\treturn;\r\n\t\t}\r\n\t}\r\n\t\r\n\t$('#Btn_Run').attr(\"disabled\", true);\r\n\t\r\n\t/** 递交表单 ***/\r\n\tvar url = new KUrl(\"action_run_action.jsp\");\r\n\turl.put(\"Tx_FileList\", filelist.join(\"#@#\"));\r\n\turl.put(\"Tx_ActionParameters\", Tx_ActionParameters);\r\n\twindow.location = url.toString();\t\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/**** 点击选择文件夹按钮 *********/\r\nvar SelectFold = '';\r\nfunction doSelectFold(inputID){\r\n\tSelectFold = inputID;\r\n\tKWin.OpenSelectOneFold(window, \"doSelectFold_AfterSelect()\");\t\r\n}\r\nfunction doSelectFold_AfterSelect(){\r\n\tvar SelectId = KWin.GetResultOfSelectOne();\r\n\t$(\"#\"+SelectFold).val( SelectId );\r\n}\r\n\r\nfunction addFileToTextArea(){\r\n\tvar SelectFile = KWin.GetResultOfSelectMulti();\t\r\n\tif(SelectFile.length>0){\r\n\t\tfor(var i=0;i<SelectFile.length;i++){\r\n\t\t\tvar files = $(\"#FileList\").val();\r\n\t\t\t$(\"#FileList\").val(files+SelectFile[i]+\"\\n\");\r\n\t\t}\t\r\n\t}\r\n}\r\n\r\n/**** 点击选择分类的按钮 *****/\r\nvar SelectCategory = '';\r\nfunction doSelectCategory(inputID){\r\n\tSelectCategory = inputID;\r\n\tvar url = new KUrl(\"/kass/units/category/common/page_select_category.jsp\");\r\n");
      out.write("\turl.put(\"Tx_SelectJs\", \"doSelectCategory_AfterSelect()\");\r\n\turl.put(\"B_MultiSelect\", \"false\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\nfunction doSelectCategory_AfterSelect(){\r\n\tvar SelectId = KWin.GetResultOfSelectOne();\r\n\t$(\"#\"+SelectCategory).val( SelectId );\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page with no error handling. For any other error, buffered
      // output is dropped and the page context handles the exception.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs after success and after failure, so the page context is always given back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
