/*
 * Cancels a running restoration by writing "3" to the status cache entry for the current user and
 * the Pk_RestorationOperationId parameter. The restoring request checks this entry before each
 * file and before deleting each recycled folder. Files not yet copied therefore stay in the
 * recycle area, while a copy already under way finishes. The response holds only the leading line
 * breaks.
 */
package org.apache.jsp.basic.system.filerestoration;

import com.calrovik.bus.KBus;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class ajax_005fcancel_jsp extends HttpJspBase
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
      response.setContentType("text/html; charset=utf-8");
      // The page context is released in the finally block whether or not the cache write succeeds.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

	String uuid = KBus.getThreadUserId();
	String fid = request.getParameter("Pk_RestorationOperationId");
	// A missing id becomes "", so the key does not contain the text "null" that string
	// concatenation would produce.
	fid = fid == null ? "" : fid;

	String spStatus = uuid + "_Restoration_Status_" + fid;

	// The key must match spStatus in the restoring page exactly. A different user or id writes a
	// separate entry and cancels nothing.
	KBus.invoke("CacheModel", "put", null, spStatus, "3"); //取消处理
	
    } catch (Throwable t) {
      // Any error other than SkipPageException clears the buffer and goes to the page's error
      // handling, so a failed cache write produces an error page instead of the empty response.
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
