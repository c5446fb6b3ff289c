/*
 * Serves the shared colour-scheme files (css, gif and png under /kass/common_css/default/) in the
 * scheme set for the current user or for the whole system. init reads the system scheme from
 * kbus.xml once into a static field. For each matching file, doFilter takes the user id bound to
 * the request thread and looks up that user's scheme, checking the cache first. Files in the
 * default scheme pass through, and any other scheme gets a redirect to its own folder.
 */
package com.calrovik.app.filter;

import com.calrovik.commons.utils.KXmlTools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * KASS 整体界面配色：css文件、gif文件、png文件
 */
public class FilterOfCSS implements Filter {

	private static String DefaultCssType = "";
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String xmlFile = com.calrovik.bus.KBus.getAppPath() + "/_CONFIG/kbus.xml";
		try {
			DefaultCssType = KXmlTools.getFileElement(xmlFile, "/KASS/GlobalParameters/SystemColor");
			// A missing or empty SystemColor setting, like a failed read below, leaves the scheme
			// as "default", so doFilter never builds a redirect with an empty folder name.
			if (DefaultCssType == null || DefaultCssType.length() == 0) DefaultCssType = "default";
		}
		catch(Exception e) {
			DefaultCssType = "default";
			com.calrovik.commons.utils.KLog.error(e);
		}
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse)response;
		String uri = ((HttpServletRequest)request).getRequestURI().replaceAll(";[^/]*", ""); // 去掉路径参数
		String uri_default = "/kass/common_css/default/";
		
		// The tests run on a lower-cased copy, so "/KASS/Common_CSS/Default/a.PNG" is caught too;
		// every other request goes straight down the chain.
		if (uri.toLowerCase().startsWith(uri_default) && (uri.toLowerCase().endsWith(".css") || uri.toLowerCase().endsWith(".gif") || uri.toLowerCase().endsWith(".png"))) { // 公共css文件、图片文件
			String css = "";
			// The id is present only if earlier code bound it to this thread, as FilterOfSecurity
			// does; without it the system scheme is used.
			String userid = com.calrovik.bus.KBus.getThreadUserId(); // 根据当前登录人设置css
			if (userid != null && userid.length() > 0) {
				css = GetUserCssType_Cache(userid);
			}
			if (css == null || css.length() == 0) {
				css = DefaultCssType;
			}
			if (css.equals("default")) { // default样式不要重定向
				chain.doFilter(request, response);
			}
			else {
				// Example: "/kass/common_css/default/img/a.png" with scheme "blue" keeps the tail
				// "img/a.png" and redirects to "/kass/common_css/blue/img/a.png".
				String css_redirect = "/kass/common_css/" + css + "/" + uri.substring(uri_default.length());
				res.sendRedirect(css_redirect);
			}
		}
		else {
			chain.doFilter(request, response);
		}
	}


	@Override
	public void destroy() {
	}
	
	
	private static String GetUserCssType_Cache(String userid) {
		if (userid == null || userid.length() == 0) return null;
		
		String css = "";
		String key = "MyCssType_" + userid;
		// 尝试取缓存
		try {
			boolean t_exist = (boolean)com.calrovik.bus.KBus.invoke("CacheModel", "containsKey", new Object[] { null, key });
			if (t_exist) {
				css = (String)com.calrovik.bus.KBus.invoke("CacheModel", "get", new Object[] { null, key });
				return css;
			}
		}
		catch (Exception e) {
			com.calrovik.commons.utils.KLog.error(e);
		}
		
		// 读取数据
		try {
			css = (String)com.calrovik.bus.KBus.invoke("UserModel", "getPersonalParameter", new Object[] { com.calrovik.bus.KBus.getThreadUserId(), "MyCssType" }); // 根据当前登录人设置css
			// A null or failed read leaves an empty scheme, and that empty value is cached too, so
			// later requests get the system scheme from the cache without asking UserModel again.
			if (css == null) css = "";
		}
		catch (Exception e) {
			com.calrovik.commons.utils.KLog.error(e);
		}

		// 放缓存
		try {
			com.calrovik.bus.KBus.invoke("CacheModel", "put", new Object[] { null, key, css });
		}
		catch (Exception e) {
			com.calrovik.commons.utils.KLog.error(e);
		}
		
		return css;
	}
}
