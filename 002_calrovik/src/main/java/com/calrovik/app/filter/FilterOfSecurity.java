/*
 * Lets requests for JSP pages through only when the session has a logged-in user, and binds the
 * session's user id to the request thread for later code such as FilterOfCSS. init loads a
 * comma-separated list of regular expressions for URIs that are exempt, plus the page to redirect
 * to. doFilter strips path parameters and resolves the user. For each .jsp URI that is not exempt,
 * it asks SessionModel for the session user and rejects the request if there is none. Requests
 * that are not for JSP pages are never blocked.
 */
package com.calrovik.app.filter;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterOfSecurity implements Filter {

	private static String[] AvoidCheckList = null;
	private static String ErrorPage = "";
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		AvoidCheckList = filterConfig.getInitParameter("AvoidCheckList").split(",");
		if (AvoidCheckList == null) {}
		else {
			// Entries are trimmed, so the value "a.jsp, b.jsp" yields the patterns "a.jsp" and
			// "b.jsp".
			for (int i=0; i<AvoidCheckList.length; i++) AvoidCheckList[i] = AvoidCheckList[i].trim();
		}
		AvoidCheckList = KStringTools.stringsClear(AvoidCheckList);
		ErrorPage = filterConfig.getInitParameter("ErrorPage");
		ErrorPage = ErrorPage.trim();
	}
	
	
	/**
	 * Maps each URI seen to "true" or "false", so the exemption patterns are matched once per
	 * distinct URI; the map is static and shared by all requests.
	 */
	private static java.util.concurrent.ConcurrentHashMap Cache_IsNeedCheck = new java.util.concurrent.ConcurrentHashMap();
	private boolean needCheck(String uri) {
		boolean need = true;
		if (Cache_IsNeedCheck.containsKey(uri)) {
			if ("true".equals((String)Cache_IsNeedCheck.get(uri))) {
				need = true;
			}
			else {
				need = false;
			}
		}
		else {
			if (AvoidCheckList == null) {}
			else {
				for (int i=0; i<AvoidCheckList.length; i++) {
					java.util.regex.Pattern pat = java.util.regex.Pattern.compile(AvoidCheckList[i]);
					java.util.regex.Matcher mat = pat.matcher(uri);
					// find() matches anywhere in the URI, so the pattern "login" exempts
					// "/app/user/login.jsp" unless the pattern is anchored.
					if (mat.find()) {
						need = false;
						break;
					}
				}
			}
			Cache_IsNeedCheck.put(uri, String.valueOf(need));
		}
		return need;
	}
	
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse)response;
		HttpServletRequest req = (HttpServletRequest)request;
		String uri = req.getRequestURI().replaceAll(";[^/]*", ""); // 去掉路径参数
		req.setCharacterEncoding("UTF-8"); // 请求参数按 UTF-8 读取
		com.calrovik.bus.KBus.setThreadUserId(null); // 线程来自线程池, 先清除上个请求的用户
		try { // 会话的用户绑定到请求线程 (页面, 以及 FilterOfCSS 的 css/图片)
			if (req.getSession(false) != null) com.calrovik.bus.KBus.setThreadUserId((String)com.calrovik.bus.KBus.invoke("SessionModel", "getSessionUserId", new Object[] { req.getSession(false) }));
		}
		catch(Exception e) {
			KLog.error(e);
		}
		
		if (uri.toLowerCase().endsWith(".jsp")) { // 验证是否登录
			boolean v_check = true;
			if (uri.equals(req.getContextPath()) || uri.equals(req.getContextPath() + "/")) v_check = false; // 首页不验证
			else if (needCheck(uri)==false) v_check = false; // 免验证
			
			if (v_check) {
				String userid = "";
				try {
					// Unlike getSession(false) above, getSession() creates a session when none
					// exists, so the lookup always has a session to query.
					userid = (String)com.calrovik.bus.KBus.invoke("SessionModel", "getSessionUserId", new Object[] { req.getSession() });
					if (userid == null) userid = "";
				}
				catch(Exception e) {
					KLog.error(e);
				}
				if (userid == null || userid.length() == 0) { // 未登录
					// Ajax calls marked by the X-Requested-With header get a bare 500 status that
					// script can detect, while normal page loads are redirected to ErrorPage;
					// either way the chain is not called.
					String _X_Requested_With = (req.getHeader("X-Requested-With")==null ? "" : req.getHeader("X-Requested-With"));
					if (_X_Requested_With.equalsIgnoreCase("xmlhttprequest")) {
						res.sendError(500);
					}
					else {
						res.sendRedirect(ErrorPage);
					}
					return;
				}
			}
		}
		
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
