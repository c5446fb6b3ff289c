/*
 * Logs a user in against k_auth_user, keeps the user id as a session attribute, and removes it
 * again on logout. getSessionUserId returns null until sessionCreate has succeeded on that
 * session, and again after sessionDestroy clears the same attribute.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.imexport.MD5;

import javax.servlet.http.HttpSession;

/**
 * 会话模型: 登录 (k_auth_user), 会话所属用户, 注销会话
 */
public class SessionModel {

	/**
	 * The single attribute name used by all three methods; renaming it makes getSessionUserId
	 * return null for sessions that already exist.
	 */
	private static final String SessionKey_UserId = "Kass_UserId";

	// 用户名与密码相符 (密码按 MD5.EncoderByMd5 存储) 且账号有效时, 会话归该用户
	public boolean sessionCreate(String userId, String password, HttpSession session) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_Password, Pk_UserId from k_auth_user where Pk_UserId = ? and I_Active = 1", userId);
		// An unknown or inactive user gives no rows (null), and a wrong password gives a hash that
		// differs from Tx_Password; either way false is returned before the session is touched.
		if (rs == null || !MD5.EncoderByMd5(password).equals(rs[0][0])) return false;
		userId = rs[0][1]; // 按库中的写法 (比较不分大小写)
		session.setAttribute(SessionKey_UserId, userId);
		int timeout = KStringTools.toInt(KXmlTools.getFileElement(KBus.getAppPath() + "/_CONFIG/kbus.xml", "/KASS/GlobalParameters/SessionTimeout"), 30);
		// setMaxInactiveInterval takes seconds, so a SessionTimeout of 30 minutes becomes 1800.
		session.setMaxInactiveInterval(timeout * 60);
		KLog.info("sessionCreate", userId, session.getId());
		return true;
	}

	public String getSessionUserId(HttpSession session) {
		return (String) session.getAttribute(SessionKey_UserId);
	}

	public void sessionDestroy(String userId, HttpSession session, String ip, String reason) {
		KLog.info("sessionDestroy", userId, session.getId());
		try {
			session.removeAttribute(SessionKey_UserId);
		} catch (IllegalStateException e) {
			// 会话已失效
		}
	}
}
