/*
 * Renders an HTML page for managing fold templates: a two-pane layout of iframes (a template tree
 * and a content list), a button bar and the client script behind those buttons. The container
 * calls _jspInit once, then _jspService for each request, which gets a page context, writes static
 * markup mixed with localized labels from KBus.getLang, and releases the context in finally. The
 * emitted handlers read the selected template and path from TreeWindows and checked inputs from
 * ContentWindows. This page only declares both as null, so they must be set before any handler
 * runs.
 */
package org.apache.jsp.units.filetemplate.system.foldtemplate;

import com.calrovik.bus.KBus;

import java.io.IOException;
import java.util.List;

import javax.el.ExpressionFactory;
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

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005ffold_005ftemplate_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * One factory shared by every instance, used both to obtain the page context in _jspService and
   * to release it in finally.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Not assigned anywhere in this class, so getDependants returns null.
   */
  private static List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Taken from the JSP application context for this servlet context; the service method below
    // never reads it.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Looked up as a servlet context attribute keyed by the AnnotationProcessor class name, so the
    // field is null if no such attribute was stored.
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Nothing to release, since _jspInit acquires no resources that need closing.
   */
  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      // Set before any output is written, so the localized labels printed below are encoded as
      // UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // Arguments: no error page URL, a session is needed, an 8192-byte buffer and autoflush on.
      // The buffer size matters in the catch block, which can discard unsent output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
      out.write("\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n<script src=\"/kass/common_js/TabControl.js\"></script>\r\n<script src='/kass/common_js/Timer.js'></script>\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<table width=100% border=0 cellspacing=0 cellpadding=0 style='table-layout:fixed'>\t\r\n\t<tr>\r\n\t\t<td width=220>");
      // The label is printed unescaped into HTML, so whatever text getLang returns for this key
      // reaches the browser as markup.
      out.print(KBus.getLang("v.projectfoldtemplate+v.list"));
      // The left iframe loads the tree page and the right one the context page. The handlers below
      // reach into these frames through TreeWindows and ContentWindows.
      out.write(":</td>\r\n\t\t<td width=5></td>\r\n\t\t<td></td>\r\n\t</tr>\t \r\n\t<tr height=3></tr>\r\n\t<tr id='MainTr' height=300>\t\r\n\t <td valign=top>  \r\n\t\t<iframe src=\"/kass/units/filetemplate/system/foldtemplate/page_fold_template_tree.jsp\" frameborder=\"0\" width=\"100%\" height=\"100%\"></iframe>\r\n\t </td>\r\n\t <td ></td>\r\n\t <td valign=top>\t\t\t\r\n\t\t<iframe src=\"/kass/units/filetemplate/system/foldtemplate/page_fold_template_context.jsp\" frameborder=\"0\" width=\"100%\" height=\"100%\"></iframe>\r\n\t</td>\r\n</tr>\r\n</table>\r\n<div id='BottonContainer' class=\"Div_Button_Container\">\r\n\t\r\n\t\t<button id='Btn_CreateFoldTemplate' onclick=\"doCreateFoldTemplate()\" >");
      out.print(KBus.getLang("v.new+v.template"));
      out.write("</button>\r\n\t\t<button id='Btn_RenameFoldTemplate' onclick=\"doRenameFoldTemplate()\" disabled >");
      out.print(KBus.getLang("v.edit+v.template"));
      out.write("</button>\r\n\t\t<button id='Btn_DeleteFoldTemplate' onclick=\"doDeleteFoldTemplate()\" disabled >");
      out.print(KBus.getLang("v.delete+v.template"));
      out.write("</button>\r\n\t\t<!--\r\n\t\t");
      // The button is emitted only when the model is present, but the HTML comment opened before
      // this test and closed after it means the browser never renders it in either case.
      if (KBus.hasModel("CategoryModel")) {
        out.write("\r\n\t\t\t<button id='Btn_ConfigFoldTemplate' onclick=\"doConfigFoldTemplate()\" disabled >");
        out.print(KBus.getLang("v.template+v.extprop"));
        out.write("</button>\r\n\t\t");
      }
      out.write("\r\n\t\t-->\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button id='Btn_CreateDir' onclick=\"doCreateDir()\" disabled >");
      out.print(KBus.getLang("v.add+v.fold"));
      out.write("</button>\t\t\t\r\n\t\t<button id='Btn_CreateFile' onclick=\"doCreateFile()\" disabled >");
      out.print(KBus.getLang("v.add+v.file"));
      out.write("</button>\t\t\r\n\t\t<button id='Btn_Permission' onclick=\"doPermission()\" disabled >");
      out.print(KBus.getLang("v.permission+v.set"));
      out.write("</button>\r\n\t\t<button id='Btn_DeleteFile' onclick=\"doDeleteFile()\" disabled >");
      out.print(KBus.getLang("v.delete"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"KWin.Page_Close(window);\">");
      out.print(KBus.getLang("v.close"));
      // On load, MainTr is sized to the body height minus 100, so a 700-pixel body gives a
      // 600-pixel row for both iframes.
      out.write("</button>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\t\r\n\t$(\"#MainTr\").css(\"height\", document.body.clientHeight-100);\r\n});\r\n</script>\r\n\r\n\r\n<script>\r\n/*** 总页面的window对象 ****/\r\nvar ContentWindows=null;\r\nvar TreeWindows=null;\r\n</script>\r\n\r\n\r\n<script>\r\nfunction doCreateFoldTemplate(){\t\r\n\tvar title = \"");
      out.print(KBus.getLang("v.dialog"));
      // Every template handler returns early when CurrentSelectTemplate is an empty string. The
      // selected name travels to each dialog as Tx_TemplateName.
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_add_foldtemplate/page_add_foldtemplate.jsp\");\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\nfunction doRenameFoldTemplate(){\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\tvar title = \"");
      out.print(KBus.getLang("v.dialog"));
      // Deletion opens its dialog only inside the confirm callback, so dismissing the confirmation
      // sends no request. TemplateName is captured before the callback runs.
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_edit_foldtemplate/page_edit_foldtemplate.jsp\");\t\r\n\turl.put(\"Tx_TemplateName\",TemplateName);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doDeleteFoldTemplate(){\t\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      out.write("\", function(){\r\n\t\tvar title = \"");
      out.print(KBus.getLang("v.dialog"));
      // Folder and file creation also pass CurrentSelectPath as Tx_Path, so the new entry goes
      // under the node selected in the tree.
      out.write("\";\r\n\t\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_delete_foldtemplate/action_delete_template.jsp\");\t\r\n\t\turl.put(\"Tx_TemplateName\",TemplateName);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t});\t\r\n\t\r\n}\r\n\r\nfunction doCreateDir(){\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\tvar path = TreeWindows.CurrentSelectPath;\t\r\n\tvar title = \"");
      out.print(KBus.getLang("v.new+v.fold"));
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_create/page_create_fold.jsp\");\t\r\n\turl.put(\"Tx_TemplateName\",TemplateName);\r\n\turl.put(\"Tx_Path\",path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doCreateFile(){\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\tvar path = TreeWindows.CurrentSelectPath;\t\r\n\tvar title = \"");
      out.print(KBus.getLang("v.new+v.file"));
      // The path attributes of all checked inputs are joined, each followed by "#@#", so checking
      // "a" and "b/c" sends "a#@#b/c#@#". With nothing checked the handler returns first.
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_create/page_create_file.jsp\");\t\r\n\turl.put(\"Tx_TemplateName\",TemplateName);\r\n\turl.put(\"Tx_Path\",path);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doDeleteFile(){\t\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tif($(ContentWindows.document).find(\"input:checked\").length<=0){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar path = '';\r\n\t$(ContentWindows.document).find(\"input:checked\").each(function(){\r\n\t\tpath += $(this).attr(\"path\")+\"#@#\";\r\n\t});\r\n\t\t\r\n\tvar title = \"");
      out.print(KBus.getLang("v.delete"));
      // Permission setting runs only when exactly one input is checked; zero or several make it
      // return without opening a dialog.
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_delete/action_delete.jsp\");\r\n\turl.put(\"Tx_TemplateName\",TemplateName);\r\n\turl.put(\"Tx_Path\",path);\t\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doPermission(){\r\n\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tif($(ContentWindows.document).find(\"input:checked\").length!=1){\r\n\t\treturn;\r\n\t}\t\t\t\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_permission/page_permission_manage.jsp\");\r\n\turl.put(\"Tx_TemplateName\",TemplateName);\r\n\turl.put(\"Tx_Path\",$(ContentWindows.document).find(\"input:checked\").attr(\"path\"));\r\n\tKWin.Dialog_Open(window, url);\r\n\t\r\n}\r\nfunction doConfigFoldTemplate(){\r\n\tvar TemplateName = TreeWindows.CurrentSelectTemplate;\t\t\r\n\tif(TemplateName.length==0){\r\n\t\treturn;\r\n\t}\r\n\tvar url = new KUrl(\"/kass/units/filetemplate/system/foldtemplate/operation_extprop/page_foldtemplate_extprop.jsp\");\r\n\turl.put(\"Tx_TemplateName\",TemplateName);\t\r\n\tKWin.Dialog_Open(window, url);\r\n");
      // Ends the last script block, completing the handler definitions used by the buttons'
      // onclick attributes.
      out.write("}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException means the page stopped on purpose, so it skips the cleanup and error
      // handling below.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Discards buffered, unsent markup so a half-built page is not sent along with the
            // error output. An IOException here is ignored.
            out.clearBuffer();
          } catch (IOException e) {}
        // Passes the failure to the page context for error handling, but only if the context was
        // obtained before the failure.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, returning the page context to the factory for every
      // request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
