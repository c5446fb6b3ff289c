/*
 * Watches for servlet sessions that end, for example by timeout or invalidation, and asks
 * SessionModel to log out the user bound to the ending session.
 */
package com.calrovik.app.session;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionAutoDestroy implements HttpSessionListener {
	
	public void sessionCreated(HttpSessionEvent e) {
		
	}
	
	
	public void sessionDestroyed(HttpSessionEvent e) {
		String userid = null;
		try {
			HttpSession session = e.getSession();
			userid = (String)KBus.invoke("SessionModel", "getSessionUserId", new Object[] { session });
			// Sessions with no user, such as ones that never logged in, are skipped before the
			// logout call.
			if (userid == null || userid.length() == 0) return;
			KLog.info("TOMCAT自动注销会话", userid, session.getId());
			KBus.invoke("SessionModel", "sessionDestroy", new Object[] { userid, e.getSession(), null, null });
		}
		catch(Exception ex) {
			KLog.error(ex);
		}
	}	
	

}
