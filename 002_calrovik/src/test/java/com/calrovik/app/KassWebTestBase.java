package com.calrovik.app;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.util.JspTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.util.Cookie;

import org.apache.catalina.startup.Embedded;
import org.junit.BeforeClass;

/**
 * Base of the page tests: the web application runs once per test JVM and every test talks to it over HTTP.
 *
 * - Starts Tomcat 6 (KassTomcat) on a free port with install/tomcat6.0/webapps/kass against the database kass
 *   (loads install/mysql/kass.sql with `mysql -uroot` when k_auth_user can't be read), then signs in as admin.
 * - freePort() gives a port for another server that a test starts (the services, a port nothing answers on);
 *   startService(dir, port, mainClass) runs a service as its start script does and waits until it answers.
 * - get(path) / get(path, params) / post(path, "a=1&b=2") ask a page as admin's session (path below /kass, such as
 *   "/basic/system/filelock/page_filelock.jsp") and return the body; status and location hold the last answer's
 *   HTTP status and redirect target (redirects are not followed). params are {name, value} pairs and go into the
 *   query the way the pages read them (JspTools.getKUrl).
 * - browse(path, params) opens a page in HtmlUnit's browser as admin's session and runs its scripts: a script error
 *   throws, a file that a page links and this code does not hold (a 404) does not; page.getWebClient().closeAllWindows().
 * - getAs(session, ...) / signIn(user, password) do the same for another session; a null session asks unsigned.
 * - Tomcat runs in this JVM with the classes of the test class path, so a test may set up data by calling models
 *   itself: asUser("admin") binds the test thread to a user first, then KBus.invoke(...).
 *
 *   public class PageOfFileLockTest extends KassWebTestBase {
 *       @Test public void listsLocks() throws Exception {
 *           String html = get("/basic/system/filelock/page_filelock.jsp", new String[][] { { "I_PageIndex", "1" } });
 *           assertEquals(200, status);
 *           assertTrue(html.contains("..."));
 *       }
 *   }
 */
public abstract class KassWebTestBase {

	protected static int port;
	protected static Embedded tomcat;
	protected static String adminSession;
	protected static int status;
	protected static String location;

	@BeforeClass
	public static synchronized void startWebApplication() throws Exception {
		if (tomcat != null) return;
		loadDatabase();
		port = freePort();
		tomcat = KassTomcat.start(new File("install/tomcat6.0").getAbsoluteFile(), port);
		adminSession = signIn("admin", "");
		if (adminSession == null) throw new IllegalStateException("admin can't sign in");
	}

	/** A port that nothing listens on now, for a server that a test starts. */
	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	/**
	 * Runs a service's main class as its start script does: java (with javaOptions) on the install tree's classes and
	 * libraries in the service folder dir; waits up to 20 s until it answers on port.
	 */
	public static Process startService(File dir, int port, String mainClass, String... javaOptions) throws Exception {
		String web = new File("install/tomcat6.0/webapps/kass/WEB-INF").getAbsolutePath();
		List<String> command = new ArrayList<String>(Arrays.asList(javaOptions));
		command.add(0, "java");
		command.addAll(Arrays.asList("-cp", web + "/classes" + File.pathSeparator + web + "/lib/*", mainClass));
		Process p = new ProcessBuilder(command).directory(dir).inheritIO().start();
		for (int i = 0; i < 100 && !KMinaClient.canConnect("127.0.0.1", port); i++) Thread.sleep(200);
		return p;
	}

	private static void loadDatabase() throws Exception {
		try {
			DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/kass?useSSL=false", "kass", "kass")
					.createStatement().executeQuery("select 1 from k_auth_user").close();
		} catch (Exception e) {
			Process p = new ProcessBuilder("mysql", "-uroot").redirectInput(new File("install/mysql/kass.sql")).inheritIO().start();
			if (p.waitFor() != 0) throw new IllegalStateException("install/mysql/kass.sql did not load");
		}
	}

	/** Signs in at the context root; returns the session id, or null when the sign-in is refused. */
	protected static String signIn(String user, String password) throws Exception {
		request(null, "/", "Tx_UserId=" + URLEncoder.encode(user, "UTF-8") + "&Tx_Password=" + URLEncoder.encode(password, "UTF-8"));
		String session = lastSession;
		String html = getAs(session, "/");
		return status == 200 && html.contains("Div_User") ? session : null;
	}

	protected static void asUser(String userId) {
		KBus.setThreadUserId(userId);
	}

	protected static String get(String path) throws Exception {
		return getAs(adminSession, path);
	}

	protected static String get(String path, String[][] params) throws Exception {
		return getAs(adminSession, path, params);
	}

	protected static String post(String path, String form) throws Exception {
		return request(adminSession, path, form);
	}

	protected static String getAs(String session, String path) throws Exception {
		return request(session, path, null);
	}

	protected static String getAs(String session, String path, String[][] params) throws Exception {
		return request(session, JspTools.getKUrl(path, params), null);
	}

	protected static HtmlPage browse(String path, String[][] params) throws Exception {
		WebClient browser = new WebClient(BrowserVersion.FIREFOX_3_6);
		browser.setThrowExceptionOnFailingStatusCode(false);
		browser.getCookieManager().addCookie(new Cookie("127.0.0.1", "JSESSIONID", adminSession));
		return browser.getPage("http://127.0.0.1:" + port + "/kass" + JspTools.getKUrl(path, params).replace(" ", "%20"));
	}

	private static String lastSession;

	/** GET (form null) or POST of a form; keeps the session that the answer sets in lastSession. */
	protected static String request(String session, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/kass" + path.replace(" ", "%20")).openConnection();
		c.setInstanceFollowRedirects(false);
		if (session != null) c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // as a browser posts a form: no charset
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		lastSession = session;
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) lastSession = cookie.substring(11, cookie.indexOf(';'));
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			in.close();
		}
		return body.toString("UTF-8");
	}
}
