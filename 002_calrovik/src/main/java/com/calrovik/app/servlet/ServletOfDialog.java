/*
 * Renders the message dialog as a small HTML page: the error text in red if one was sent,
 * otherwise the info text, then a close button and, optionally, a script that reloads the opener.
 * Each parameter is looked up as a request parameter first and through JspTools.getPara second,
 * and both texts go through noTags before they are written.
 */
package com.calrovik.app.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

/**
 * 提示页 /kass/common_dialog/dialog.jsp: 显示 JspTools.message/warn/error 发来的 Tx_Info 或 Tx_Error
 * (表单提交或 KUrl 参数), B_IsRefreshParent 为 true 时刷新打开它的窗口.
 */
public class ServletOfDialog extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String info = para(request, "Tx_Info"), error = para(request, "Tx_Error");
		response.setContentType("text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><script type='text/javascript' src='/kass/common_js/Global.js'></script></head><body style='padding:10px'>");
		out.println("<b>" + KBus.getLang("v.message") + "</b>");
		// 信息可以带页面已转义的 HTML 实体 (JspTools.htmlESC), 但不带标记
		out.println("<p id='Tx_Message'" + (error.length() > 0 ? " style='color:red'>" + noTags(error) : ">" + noTags(info)) + "</p>");
		out.println("<button onclick='KWin.Dialog_Close(window)'>" + KBus.getLang("v.close") + "</button>");
		// Only the exact string "true" adds the reload script.
		if ("true".equals(para(request, "B_IsRefreshParent")))
			out.println("<script>if (window.opener) window.opener.location.reload();</script>");
		out.println("</body></html>");
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	private static String para(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		// JspTools is asked only when the request has no such parameter, which covers values
		// carried in the KUrl form.
		return value != null ? value : JspTools.getPara(request, name);
	}

	private static String noTags(String text) {
		// Only angle brackets are escaped and ampersands stay, so entities the caller already
		// escaped, such as &amp;, still display as characters, while markup shows as text; for
		// example, "<b>" becomes "&lt;b&gt;".
		return text.replace("<", "&lt;").replace(">", "&gt;");
	}
}
