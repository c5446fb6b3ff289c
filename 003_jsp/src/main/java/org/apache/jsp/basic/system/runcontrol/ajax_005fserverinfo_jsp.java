package org.apache.jsp.basic.system.runcontrol;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class ajax_005fserverinfo_jsp extends HttpJspBase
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
      response.setContentType("text/plain; charset=utf-8");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


	// 供管理工具读取的服务器信息: name=value#@#name=value...
	// ThreadName (请求头): Tomcat连接器的线程池名称 (如 http-8080, http-127.0.0.1-8080)
	String threadName = request.getHeader("ThreadName");
	threadName = threadName == null ? "" : threadName;

	Runtime rt = Runtime.getRuntime();
	StringBuffer sb = new StringBuffer();
	sb.append("version=" + application.getServerInfo());
	sb.append("#@#totalMemory=" + rt.totalMemory());
	sb.append("#@#freeMemory=" + rt.freeMemory());
	sb.append("#@#maxMemory=" + rt.maxMemory());

	String[][] items = {
		{"ThreadPool", "maxThreads"}, {"ThreadPool", "currentThreadsBusy"}, {"ThreadPool", "currentThreadCount"},
		{"GlobalRequestProcessor", "requestCount"}, {"GlobalRequestProcessor", "errorCount"},
		{"GlobalRequestProcessor", "processingTime"}, {"GlobalRequestProcessor", "maxTime"} };
	java.util.List servers = javax.management.MBeanServerFactory.findMBeanServer(null);
	for (int i = 0; i < items.length; i++) {
		Object value = "";
		for (int k = 0; k < servers.size(); k++) {
			javax.management.MBeanServer server = (javax.management.MBeanServer) servers.get(k);
			java.util.Iterator names = server.queryNames(new javax.management.ObjectName("*:type=" + items[i][0] + ",*"), null).iterator();
			while (names.hasNext()) {
				javax.management.ObjectName name = (javax.management.ObjectName) names.next();
				String n = name.getKeyProperty("name");
				if (n != null && n.startsWith("\"")) n = javax.management.ObjectName.unquote(n);
				if (threadName.equals(n)) {
					value = server.getAttribute(name, items[i][1]);
				}
			}
		}
		sb.append("#@#" + items[i][1] + "=" + value);
	}
	out.write(sb.toString());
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
