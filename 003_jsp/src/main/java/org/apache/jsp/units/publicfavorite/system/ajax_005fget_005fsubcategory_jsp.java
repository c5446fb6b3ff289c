/*
 * Answers an AJAX request with the direct child categories of the category named by Tx_Category,
 * where a missing parameter means the top level. The list comes from
 * PublicFavoriteModel.getSubFavoriteCategory, is wrapped in an AjaxObject and written out as that
 * object's string form, so the response body is whatever AjaxObject.toString produces.
 */
package org.apache.jsp.units.publicfavorite.system;

import com.calrovik.bus.KBus;
import com.calrovik.util.AjaxObject;

public final class ajax_005fget_005fsubcategory_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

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

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html; charset=utf-8");
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
 	// The parameter is read twice: once for the null test and once for the value.
 	String Category=request.getParameter("Tx_Category")==null?"":request.getParameter("Tx_Category");
	String []subCategory=(String [])KBus.invoke("PublicFavoriteModel", "getSubFavoriteCategory",new Object[]{Category});
	
	AjaxObject ajaxObject = new AjaxObject();
	// The array is handed to AjaxObject as returned, whether it is null or empty.
	ajaxObject.put(subCategory);
	
      // Only the serialized object and a trailing CRLF follow the leading blank lines, so callers
      // parse the body directly.
      out.write(ajaxObject.toString());
      out.write('\r');
      out.write('\n');
    } catch (Throwable t) {
      // On any error except SkipPageException, buffered output is cleared so that a partial
      // response is not sent before handlePageException runs.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context goes back to the factory whether or not the request failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
 
  }
}
