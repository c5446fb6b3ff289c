/*
 * Answers with one plain-text line of name=value pairs joined by #@#. It holds the server version,
 * the three Runtime memory figures, then seven Tomcat MBean attributes for the connector named in
 * the ThreadName header. Each attribute is searched for across all MBean servers in the JVM. An
 * attribute with no matching connector gets an empty value, so when no JMX error occurs the keys
 * always appear in the same order.
 */
package com.calrovik.app.servlet;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /basic/system/runcontrol/ajax_serverinfo.jsp: 供管理工具 (PageOfTomcatService) 读取的服务器信息, name=value#@#name=value...
 * 版本, 内存, 及请求头 ThreadName 所指的连接器 (如 http-8080, http-127.0.0.1-8080) 在 Tomcat MBean 中的线程与请求计数.
 */
public class ServletOfServerInfo extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Each row pairs an MBean type with the attribute read from it; the output keys are the
	 * attribute names, in this order.
	 */
	private static final String[][] Items = {
		{ "ThreadPool", "maxThreads" }, { "ThreadPool", "currentThreadsBusy" }, { "ThreadPool", "currentThreadCount" },
		{ "GlobalRequestProcessor", "requestCount" }, { "GlobalRequestProcessor", "errorCount" },
		{ "GlobalRequestProcessor", "processingTime" }, { "GlobalRequestProcessor", "maxTime" } };

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String threadName = request.getHeader("ThreadName");
		// A missing header becomes empty; a name-less MBean gives null, which the empty string
		// never equals, so no value is filled in.
		threadName = threadName == null ? "" : threadName;
		Runtime rt = Runtime.getRuntime();
		StringBuffer sb = new StringBuffer();
		sb.append("version=" + getServletContext().getServerInfo());
		sb.append("#@#totalMemory=" + rt.totalMemory());
		sb.append("#@#freeMemory=" + rt.freeMemory());
		sb.append("#@#maxMemory=" + rt.maxMemory());
		try {
			List<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
			for (int i = 0; i < Items.length; i++) {
				Object value = "";
				for (MBeanServer server : servers) {
					// Matches this type key in any domain, whatever other keys the name has.
					Iterator<ObjectName> names = server.queryNames(new ObjectName("*:type=" + Items[i][0] + ",*"), null).iterator();
					while (names.hasNext()) {
						ObjectName name = names.next();
						String n = name.getKeyProperty("name");
						// Connector names may be quoted ObjectName values; for example,
						// "\"http-8080\"" unquotes to http-8080, so the header is always compared
						// unquoted.
						if (n != null && n.startsWith("\"")) n = ObjectName.unquote(n);
						// If several MBeans carry the same name, the last one read wins.
						if (threadName.equals(n)) value = server.getAttribute(name, Items[i][1]);
					}
				}
				sb.append("#@#" + Items[i][1] + "=" + value);
			}
		} catch (Exception e) {
			// Any JMX failure fails the whole request rather than returning partial text.
			throw new ServletException(e);
		}
		response.setContentType("text/plain; charset=utf-8");
		response.getWriter().write(sb.toString());
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
