/*
 * Renders the dialog that saves an edited text file, optionally as a new version with a
 * description. The path from the Tx_Path parameter is used to look up the current version through
 * the bus, and it is echoed into a hidden form field and the location cell. The client-side doSave
 * pulls the text and its encoding from the parent dialog window, copies the visible choices into
 * the hidden fields and posts the form to action_edit_txt_file.jsp. The page only collects input;
 * the saving is done by that target.
 */
package org.apache.jsp.units.mydocument.operation_005fedittxt;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

/**
 * Servlet class for the version form page; each request is handled entirely in _jspService.
 */
public final class page_005fversion_005fform_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_includes;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_includes;
  }

  public void _jspInit() {
    // Runs once before any request: takes the EL expression factory from the JSP application
    // context and the annotation processor stored as a servlet-context attribute under its class
    // name.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /** Escapes text for use in HTML content and attribute values. */
  private static String escapeHtml(String text) {
    // A null path stays null, and JspWriter.print then writes the literal text "null" into the
    // page.
    if (text == null) {
      return null;
    }
    // Capacity starts at the input length and grows as entities expand. For example, "a&b" (3
    // chars) becomes "a&amp;b" (7).
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each character is handled exactly once, so entities that were already produced are never
      // escaped again; for example "<a href='x'>" becomes "&lt;a href=&#39;x&#39;&gt;".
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
      // The content type is set before the page context is created, so the writer it returns
      // encodes output as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // No error page URL, a session is required, an 8192-byte buffer is used and autoflush is on;
      // the buffer is what lets the catch block below discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n");

	String userid = KBus.getThreadUserId();

	// Tx_Path is the single key for both bus lookups below and for everything the page shows about
	// the file.
	String path = JspTools.getPara(request, "Tx_Path");
	
	// The version is fetched first because getVersionDesc needs it as its second argument.
	String version = (String)KBus.invoke("PersonalFileModel", "getVersion", new Object[]{path});
	String desc = (String)KBus.invoke("PersonalFileModel", "getVersionDesc", new Object[]{path, version});

	
	
      // Only Tx_Path is filled on the server and B_IsCreateVersion defaults to true; the other
      // hidden fields stay empty until doSave sets them just before it submits.
      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<html>\r\n<body>\r\n<form method=\"post\" action=\"action_edit_txt_file.jsp\">\r\n<input type=\"hidden\" id=\"Tx_Path\" name=\"Tx_Path\" value=\"");
      // Escaped because the path is placed inside a double-quoted attribute value.
      out.print(escapeHtml(path));
      out.write("\">\r\n<input type=\"hidden\" id=\"Tx_Encode\" name=\"Tx_Encode\" value=\"\">\r\n<input type=\"hidden\" id=\"B_IsCreateVersion\" name=\"B_IsCreateVersion\" value=\"true\">\r\n<input type=\"hidden\" id=\"Tx_VersionDesc\" name=\"Tx_VersionDesc\" value=\"\">\r\n<input type=\"hidden\" id=\"Tx_Content\" name=\"Tx_Content\" value=\"\">\r\n</form>\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% align=center valign=top style='table-layout:fixed'>\r\n\t\r\n\t<tr>\r\n\t\t<td width=\"25%\" align=\"left\">\r\n\t\t  ");
      out.print(KBus.getLang("v.location"));
      out.write(":\r\n\t\t</td>\r\n\t\t<td width=\"75%\" style='white-space:nowrap;text-overflow: ellipsis;overflow: hidden;'>\r\n\t\t  ");
      out.print(escapeHtml(path));
      out.write("\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr ><td height=\"5\"></td><td></td></tr>\t\t\t\r\n\t<tr>\r\n\t\t<td >\r\n\t\t  ");
      out.print(KBus.getLang("v.currentversion"));
      out.write(":\r\n\t\t</td>\r\n\t\t<td valign='top'>\r\n\t\t  ");
      out.print(version);
      out.write("\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr ><td height=\"5\"></td><td></td></tr>\t\t\t\r\n\t<tr>\r\n\t\t<td >\r\n\t\t  ");
      out.print(KBus.getLang("v.createnewversion"));
      out.write(":\r\n\t\t</td>\r\n\t\t<td valign='top'>\r\n\t\t  <select id='I_IsCreateVersion' name='I_IsCreateVersion' style='width: 50px;' onchange=\"setDesc()\">\r\n\t\t  \t \r\n\t\t\t\t<option value=\"true\">");
      out.print(KBus.getLang("v.yes"));
      out.write("</option>\r\n\t\t\t \r\n\t\t\t\t<option value=\"false\">");
      out.print(KBus.getLang("v.no"));
      out.write("</option>\r\n\t\t\t \r\n\t\t  </select>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr ><td height=\"5\"></td><td></td></tr>\t\t\r\n\t<tr>\r\n\t\t<td valign=top>\r\n\t\t  ");
      out.print(KBus.getLang("v.versiondesc"));
      out.write(":\r\n\t\t</td>\r\n\t\t<td >\r\n\t\t  <textarea id=\"I_VersionDesc\" name=\"I_VersionDesc\" style=\"height:50px\" ></textarea>\r\n\t\t</td>\t\t\r\n\t</tr>\t\t\t\r\n\t \r\n\t<tr height=20><td colspan=\"2\"></td></tr>\r\n</table>\r\n<div class=\"Div_Button_Container\">\r\n\t<button onclick=\"doSave();\">");
      out.print(KBus.getLang("v.save"));
      out.write("</button>\r\n\t<button onclick=\"KWin.Dialog_Close(window);\">");
      out.print(KBus.getLang("v.cancel"));
      // doSave must copy the select, the textarea and the parent's text and encoding into the
      // hidden fields before calling submit, because only hidden fields carry the underscored
      // Tx_/B_ names the action reads; the select and textarea post their own I_ names.
      out.write("</button>\r\n</div>\r\n\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\t\r\n\tKWin.Dialog_SetSize(window, 500, 250);\r\n});\r\n\r\nfunction doSave(){\t\r\n\tvar parenrWin = KWin.Dialog_GetParent(window);\r\n\tvar content = parenrWin.GetEditText();\r\n\tvar Encode = parenrWin.GetEditEndoce();\r\n\t\r\n\tvar I_IsCreateVersion = $(\"#I_IsCreateVersion\").val();\r\n\tvar Tx_VersionDesc = $(\"#I_VersionDesc\").val();\r\n\t$(\"#B_IsCreateVersion\").val(I_IsCreateVersion);\t\r\n\t$(\"#Tx_VersionDesc\").val(Tx_VersionDesc);\r\n\t$(\"#Tx_Content\").val(content);\r\n\t$(\"#Tx_Encode\").val(Encode);\r\n\t$(\"form\").submit();\t\t\r\n}\r\n\r\n\r\n \r\n</script>");
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the page quietly; any other throwable first clears buffered,
      // half-written HTML and is then passed to the page context's error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context obtained above is always handed back
      // to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
