/*
 * Reports the state of one restoration as JSON for polling requests. It reads six cache entries
 * under the same user-and-operation keys that the restoring page writes, and returns them as
 * strings. These are the status ("0" while preparing, "1" while copying, "3" when finished or
 * cancelled, "-1" on error), the total and restored file counts, the current source and target
 * paths, and the error message.
 */
package org.apache.jsp.basic.system.filerestoration;

import com.calrovik.bus.KBus;
import com.calrovik.util.AjaxObject;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class ajax_005fget_005fprogress_jsp extends HttpJspBase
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

	String ckstatus, ckTotalCount, ckRestorationedCount, ckRestorationSourcePath, ckRestorationTargetPath, ckErrorMsg; // 还原状态，总文件数，已还原文件数，源路径，目标路径，错误信息
	String uuid = KBus.getThreadUserId(); 
	String fid = request.getParameter("Pk_RestorationOperationId");
	// The id defaults to "", so the keys never contain the text "null".
	fid = fid == null ? "" : fid;

	String spStatus = uuid + "_Restoration_Status_" + fid ;
	String spTotalCount = uuid + "_Restoration_TotalCount_" + fid ;
	String spRestorationedCount = uuid + "_Restoration_RestorationedCount_" + fid ;
	String spSourcePath = uuid + "_Restoration_SourcePath_" + fid ;
	String spTargetPath = uuid + "_Restoration_TargetPath_" + fid ;
	String spErrmsg = uuid + "_Restoration_Error_" + fid ;

	// The entries are read one at a time. While a restoration is running they can reflect slightly
	// different moments; for example, the paths can already name the next file before its count is
	// added.
	ckstatus = (String)KBus.invoke("CacheModel", "get", null, spStatus);
	ckTotalCount = (String)KBus.invoke("CacheModel", "get", null, spTotalCount);  
	ckRestorationedCount = (String)KBus.invoke("CacheModel", "get", null, spRestorationedCount); 
	ckRestorationSourcePath = (String)KBus.invoke("CacheModel", "get", null, spSourcePath);
	ckRestorationTargetPath = (String)KBus.invoke("CacheModel", "get", null, spTargetPath);
	ckErrorMsg = (String)KBus.invoke("CacheModel", "get", null, spErrmsg);


	// Values are put into the JSON as read, with no parsing or defaults. Halfway through a 20-file
	// run the counts would appear as "20" and "10".
	AjaxObject json = new AjaxObject();
	json.put("RestorationStatus", ckstatus);
	json.put("TotalFileCount", ckTotalCount);
	json.put("RestorationedFileCount", ckRestorationedCount);

	json.put("RestorationSourcePath", ckRestorationSourcePath);
	json.put("RestorationTargetPath", ckRestorationTargetPath);
	json.put("RestorationErrorMsg", ckErrorMsg);
	// The JSON text follows the three leading line breaks in the same response body.
	out.write(json.toString());
	
    } catch (Throwable t) {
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
