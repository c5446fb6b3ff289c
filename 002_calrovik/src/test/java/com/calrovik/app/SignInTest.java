/*
 * Checks sign-in with right, wrong and unknown credentials, and that an id in other case maps to
 * the stored id. It also checks that an unsigned page request is redirected to the root while an
 * XHR gets 500. The last test checks that an expired session logs sessionDestroy and loses access.
 */
package com.calrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovik.commons.utils.KLog;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class SignInTest extends KassWebTestBase {

	@Test
	public void adminSignsInAndAWrongPasswordIsRefused() throws Exception {
		assertNotNull(signIn("admin", ""));
		// A refused sign-in gives null, because the root page then lacks Div_User or the status is
		// not 200.
		assertNull(signIn("admin", "wrong"));
		assertNull(signIn("nobody", ""));
	}

	@Test
	public void anIdTypedInAnotherCaseSignsInAsTheStoredId() throws Exception {
		// The page must name the stored lowercase id, not the typed one.
		String html = getAs(signIn("ADMIN", ""), "/");
		assertTrue(html, html.contains("当前用户: admin<"));
	}

	@Test
	public void aPageWithoutSigningInGoesToTheErrorPageAndAnXhrGets500() throws Exception {
		getAs(null, "/basic/system/filelock/page_filelock.jsp");
		assertEquals(302, status);
		// The redirect target is the absolute context root URL.
		assertEquals("http://127.0.0.1:" + port + "/kass/", location);

		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/kass/basic/system/filerestoration/ajax_get_progress.jsp").openConnection();
		// The header marks the request as an XHR, and no session cookie is sent.
		c.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		assertEquals(500, c.getResponseCode());
	}

	@Test
	public void aSessionThatEndsCallsSessionDestroy() throws Exception {
		String session = signIn("admin", "");
		StringWriter log = new StringWriter();
		// The appender catches log lines written while the session expires; removing it in finally
		// keeps it out of later tests.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		KLog.getLogger().addAppender(appender);
		try {
			// Reaches Tomcat's session manager through host localhost and context /kass, so the
			// session ends now rather than at its timeout.
			Container host = tomcat.getContainer().findChild("localhost");
			((Context) host.findChild("/kass")).getManager().findSession(session).expire();
		} finally {
			KLog.getLogger().removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("sessionDestroy"));
		getAs(session, "/basic/system/filelock/page_filelock.jsp");
		// The old session id now counts as unsigned and is redirected.
		assertEquals(302, status);
	}
}
