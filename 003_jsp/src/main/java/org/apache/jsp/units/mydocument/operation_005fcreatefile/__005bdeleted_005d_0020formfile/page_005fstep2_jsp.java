/*
 * Renders the second step of the create-file dialog. The Tx_ParentPath, Tx_FileName and
 * Tx_TemplateName values posted by the first step are echoed into hidden fields of a form that
 * posts to action_save.jsp. An iframe is loaded with iframe_officeeditor.jsp, carrying the
 * template name and the iframe's size as URL parameters. The client-side doSave calls functions
 * inside that iframe to upload the edited data, then copies the returned upload path and download
 * URL into the form before submitting. escapeHtml and escapeJs encode the parameters for the
 * attribute and script contexts they are written into.
 */
package org.apache.jsp.units.mydocument.operation_005fcreatefile.__005bdeleted_005d_0020formfile;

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
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005fstep2_jsp extends HttpJspBase
    implements JspSourceDependent {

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

  /** Escapes text for use inside an HTML attribute value. */
  private static String escapeHtml(String text) {
    // The text must be non-null because text.length() is called at once. Every caller here passes
    // values already defaulted to "". Both quote kinds are escaped, so the result fits single- or
    // double-quoted attributes, for example a&"b becomes a&amp;&quot;b.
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

  /** Escapes text for use inside a JavaScript string literal. */
  private static String escapeJs(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20)
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\r');
      out.write('\n');
 
	// A missing parameter becomes "", so the escape helpers below never receive null.
	String Tx_ParentPath = request.getParameter("Tx_ParentPath") == null ? "": request.getParameter("Tx_ParentPath");
	String Tx_FileName = request.getParameter("Tx_FileName") == null ? "": request.getParameter("Tx_FileName");
	String Tx_TemplateName = request.getParameter("Tx_TemplateName") == null ? "": request.getParameter("Tx_TemplateName");
	
 

      out.write("\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<html>\r\n<body style='margin:0px;'>\r\n<iframe id='documentIframe' frameborder='no' scrolling='no' src=\"\" style='width:100%;height:450px;'></iframe>\r\n<table id='MainTable' width=100% style=\"table-layout:fixed;\" border=\"0\" cellspacing=0 cellpadding=0 >\r\n\t\t<tr><td id='TD_Button' width=100% valign=top>\r\n\t\t\t<div class=\"Div_Button_Container\">\r\n\t\t\t\t<button id='Btn_save' onclick=\"doSave();\">");
      out.print(KBus.getLang("v.save"));
      out.write("</button>\r\n\t\t\t\t<button onclick=\"KWin.Dialog_Close(window)\">");
      out.print(KBus.getLang("v.cancel"));
      out.write("</button>\r\n\t\t\t</div>\r\n\t\t\t<br>\r\n\t\t</td></tr>\t \r\n</table>\r\n\r\n<form action=\"action_save.jsp\" method=\"post\">\r\n<input type='hidden' id='Tx_ParentPath' name='Tx_ParentPath' value=\"");
      // All three values go into double-quoted value attributes, so they use escapeHtml, not
      // escapeJs.
      out.print( escapeHtml(Tx_ParentPath) );
      out.write("\">\r\n<input type='hidden' id='Tx_FileName' name='Tx_FileName' value=\"");
      out.print( escapeHtml(Tx_FileName) );
      out.write("\">\r\n<input type='hidden' id='Tx_TemplateName' name='Tx_TemplateName' value=\"");
      out.print( escapeHtml(Tx_TemplateName) );
      // These two fields start empty and are set by doSave from the iframe's JS_GetUploadFilePath
      // and JS_GetDownloadUrl right before the form is posted.
      out.write("\">\r\n<input type='hidden' id='Tx_UploadFilePath' name='Tx_UploadFilePath' value=\"\">\r\n<input type='hidden' id='Tx_DownloadUrl' name='Tx_DownloadUrl' value=\"\">\r\n</form>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){ \r\n\tKWin.Dialog_SetSize(window, 800, 500);\r\n\t\r\n\t/** 加载在线编辑页面 ***/\r\n\tvar url = new KUrl(\"iframe_officeeditor.jsp\");\r\n\turl.put(\"Tx_TemplateName\", \"");
      // Here the template name sits inside a double-quoted JavaScript string, so escapeJs is used
      // instead of escapeHtml.
      out.print(escapeJs(Tx_TemplateName));
      // JS_isLoadOver is only a probe. If the editor in the iframe is not ready, the call throws,
      // an alert is shown, and doSave returns while the save button is still enabled.
      out.write("\");\t\r\n\turl.put(\"I_AppletWidth\", $('#documentIframe').width());\r\n\turl.put(\"I_AppletHeight\", $('#documentIframe').height());\r\n\t$(\"#documentIframe\").attr(\"src\",url.toString());\t\r\n});\r\nfunction doSave(){\t\r\n\tvar docWindow = document.getElementById(\"documentIframe\").contentWindow;\t\r\n\ttry{\r\n\t\tdocWindow.JS_isLoadOver();\t\t\r\n\t}catch(error){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000540"));
      // The button is disabled before JS_doSaveDatas runs, so a second click cannot start another
      // upload while one is in progress.
      out.write("\");\t/*** m.000540=请检查您的浏览器是否支持JAVA ***/\t\t\r\n\t\treturn;\r\n\t}\r\n\r\n\t/*** 上传文件数据至临时位置 ***/\r\n\t$('#Btn_save').attr(\"disabled\", true);\r\n\ttry{\t\t\r\n\t\tdocWindow.JS_doSaveDatas();\r\n\t}catch(error){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("v.operationfailed"));
      out.write("\");\t\r\n\t\treturn;\r\n\t}\r\n\t\r\n\t/*** 设置保存文件相关数据 ***/\r\n\t$(\"#Tx_UploadFilePath\").val(docWindow.JS_GetUploadFilePath());\r\n\t$(\"#Tx_DownloadUrl\").val(docWindow.JS_GetDownloadUrl());\r\n\t\r\n\t/*** 保存结果操作 ***/\r\n\t$('form').submit();\r\n}\r\n</script>");
    } catch (Throwable t) {
      // Same handling as the first step: SkipPageException is ignored, and anything else clears
      // the unflushed buffer and goes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
