/*
 * A Hessian proxy factory that adds the page's session cookie to every connection it opens, so
 * each remote call from the applet runs in that server session. The cookie is set after the
 * superclass has opened the connection and before it is returned to Hessian.
 */
package com.calrovik.applet.kabus;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * Hessian代理工厂: 每个请求带上页面的会话 (cookie JSESSIONID), 服务器据此认出用户.
 */
public class KAHessianProxyFactory extends HessianProxyFactory {

	private String m_servername = null;
	private String m_sessionid = null;

	public KAHessianProxyFactory(String servername, String sessionid) {
		m_servername = servername;
		m_sessionid = sessionid;
	}

	protected URLConnection openConnection(URL url) throws IOException {
		URLConnection conn = super.openConnection(url);
		// A null or empty session id sends no Cookie header at all.
		if (m_sessionid != null && m_sessionid.length() > 0) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + m_sessionid);
		}
		return conn;
	}
}
