/*
 * Ends the whole JVM on request, but only when the Command header is STOP_SERVICE and the caller's
 * address is loopback; any other request gets an empty reply. The exit runs on its own thread
 * after a half-second pause, so the OK reply can be written back first.
 */
package com.calrovik.app.servlet;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /basic/system/runcontrol/action_stopservice.jsp: 管理工具停止Tomcat服务时调用: 请求头 Command=STOP_SERVICE,
 * 只接受本机的请求, 回应 OK 后结束Tomcat进程.
 */
public class ServletOfStopService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html; charset=utf-8");
		// The remote address is parsed back into an InetAddress; both 127.x.x.x and ::1 count as
		// loopback.
		if ("STOP_SERVICE".equals(request.getHeader("Command")) && InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress()) {
			new Thread() {
				public void run() {
					// An interrupted sleep is ignored, and the exit still follows.
					try { Thread.sleep(500); } catch (Exception e) {}
					System.exit(0);
				}
			}.start();
			response.getWriter().write("OK");
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
