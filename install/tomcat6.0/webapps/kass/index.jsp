<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
	// 登录页: 用户名与密码由 SessionModel 核对 (k_auth_user)
	String userId = request.getParameter("Tx_UserId");
	String message = "";
	if (userId != null) {
		Boolean ok = (Boolean) com.calrovik.bus.KBus.invoke("SessionModel", "sessionCreate", new Object[] { userId.trim(), request.getParameter("Tx_Password") == null ? "" : request.getParameter("Tx_Password"), session });
		if (ok.booleanValue()) {
			response.sendRedirect(request.getContextPath() + "/");
			return;
		}
		message = "用户名或密码错误";
	}
	String current = (String) com.calrovik.bus.KBus.invoke("SessionModel", "getSessionUserId", new Object[] { session });
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Kass</title></head>
<body>
<% if (current != null && current.length() > 0) { %>
	<p id="Div_User">当前用户: <%= com.calrovik.util.JspTools.htmlESC(current) %></p>
	<ul>
		<li><a href="basic/system/filelock/page_filelock.jsp">page_filelock</a></li>
		<li><a href="basic/system/filerestoration/page_restoration.jsp">page_restoration</a></li>
		<li><a href="units/filerelease/system/page_release_system.jsp">page_release_system</a></li>
		<li><a href="basic/system/ui/topmenu/page_main.jsp">page_main</a></li>
	</ul>
<% } %>
	<form method="post" action="<%= request.getContextPath() %>/">
		<p><%= com.calrovik.util.JspTools.htmlESC(message) %></p>
		<p>用户 <input type="text" name="Tx_UserId" /></p>
		<p>密码 <input type="password" name="Tx_Password" /></p>
		<p><input type="submit" value="登录" /></p>
	</form>
</body>
</html>
