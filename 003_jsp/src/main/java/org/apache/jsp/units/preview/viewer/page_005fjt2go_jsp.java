/*
 * Renders a page that embeds an ActiveX viewer object and, once the document is ready, has it open
 * the absolute URL built from the request's scheme, host and port plus the Tx_URI parameter. If
 * calling the object throws, the browser is sent to the plugin page with Tx_PlugName set to JT2GO.
 * Script and CSS suppress the context menu, text selection and printing.
 */
package org.apache.jsp.units.preview.viewer;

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

public final class page_005fjt2go_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Never assigned in this class, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes a value for output inside a double-quoted JavaScript string literal.
  private static String escapeJs(String s) {
    if (s == null) return null;
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
        .replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * Both fields are set once here and not read by _jspService.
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\r\n\r\n");
// Tx_URI is appended after the port, so it is made to start with a path.
String Tx_URI = JspTools.getPara(request, "Tx_URI");
// A null parameter is left as it is; otherwise "docs/a.jt" becomes "/docs/a.jt".
if (Tx_URI != null && !Tx_URI.startsWith("/")) Tx_URI = "/" + Tx_URI;
String baseUrl = request.getScheme() + "://"+request.getServerName()+":"+request.getServerPort();

      // The object is identified only by its CLASSID; when the browser cannot create it, calling
      // Open on it throws.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<style>body{-moz-user-select: none;-khtml-user-select: none;user-select: none;}</style>\r\n<script>$(document).ready(function(){$(document).bind('contextmenu', function(evt){return false;});$(document).bind('selectstart', function(evt){return false;});});</script>\r\n\r\n<html>\r\n<style> \r\n@media print{ \r\n\tbody{\r\n\t\tdisplay:none\r\n\t} \r\n}\r\n</style>\r\n<body style='margin:0px;'>\r\n\t<OBJECT ID='VisViewer' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:AD0DEF5C-DEC1-4950-AC57-1533F90C6BAD'>\r\n\t</object>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\ttry{\r\n\t\tvar VisViewer = document.getElementById('VisViewer');\r\n\t\tvar url= \"");
      // The joined URL goes inside a double-quoted script string, so it is escaped.
      out.print(escapeJs(baseUrl+Tx_URI));
      // Any exception from Open is taken to mean the control is not installed, and the user is
      // redirected to install it.
      out.write("\";\r\n\t\tVisViewer.Open(url);\t\r\n\t}catch(e){\r\n\t\t/*** 可能客户端未安装相应的控件, 提示安装 ******/\t\t\t\r\n\t\tvar url = new KUrl(\"/kass/_PLUGIN/page_plugs.jsp\");\r\n\t\turl.put(\"Tx_PlugName\", \"JT2GO\");\r\n\t\twindow.location = url.toString();\t\t\r\n\t}\r\n\t\r\n});\r\n</script>");
    } catch (Throwable t) {
      // As in the image viewer, a SkipPageException is passed over, while other errors clear the
      // buffer and go to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every path out of the try block.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
