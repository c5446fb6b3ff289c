/*
 * Moves one permission template rule up or down in its order and reports the outcome as HTML. It
 * reads the IsMoveUp, IsMoveDown and Pk_RuleId request parameters and passes the rule id to
 * FileTemplateModel through KBus.invoke. It then writes a localized confirmation, or an error from
 * JspTools.error if either bus call throws. The two flags are checked independently, so when both
 * are "true" the move-up call runs first and the move-down call runs after it.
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
 * 
 * 上移和下移操作
 * 
 */
public final class action_005fpermissiontemplate_005fcontent_jsp extends HttpJspBase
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
      // The content type is set before the page context and writer are obtained, so the output is
      // encoded as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // The arguments request a session, an 8192-byte output buffer and automatic flushing.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

	String _1IsMoveUp = JspTools.getPara(request, "IsMoveUp");
	String _2IsMoveDown = JspTools.getPara(request, "IsMoveDown");

	String _3FK_RuleId  = JspTools.getPara(request, "Pk_RuleId");


	/***** 参数检测 ****/
	if(null==_1IsMoveUp || _1IsMoveUp.length()==0) _1IsMoveUp ="";
	if(null==_2IsMoveDown || _2IsMoveDown.length()==0) _2IsMoveDown ="";
	if(null==_3FK_RuleId || _3FK_RuleId.length()==0) _3FK_RuleId ="";

	try{

		// Only the exact lowercase string "true" triggers a move. With IsMoveUp=1, or with neither
		// flag sent, no bus call is made and the confirmation message is still written.
		if(_1IsMoveUp.equals("true")){
			KBus.invoke("FileTemplateModel", "moveupPermissionTemplateRule", new Object[]{_3FK_RuleId});
		}

		if(_2IsMoveDown.equals("true")){
			KBus.invoke("FileTemplateModel", "movedownPermissionTemplateRule", new Object[]{_3FK_RuleId});
		}

		JspTools.message(out, KBus.getLang("v.operationok"), true);

	}catch(Exception ex){
		JspTools.error(out, ex);
		// The return skips nothing but the end of the method; the outer finally still releases the
		// page context.
		return;
	}

    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. For any other throwable, buffered output is
      // discarded first so that partial HTML does not come before the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return above, so the page context is always handed
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
