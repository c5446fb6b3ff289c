/*
 * Runs an applet outside a browser. main signs in for a session id, fills the parameter map the
 * applet reads through getParameter, creates the named class, and shows it in a Frame with init,
 * start, then stop and destroy on the way out. It then feeds the applet calls. The host acts as
 * both AppletStub and AppletContext, so page requests from the applet are printed with a [HOST]
 * prefix rather than carried out. The arguments are base URL, user, password and applet class,
 * then any mix of Name=Value parameters and calls.
 */
package com.calrovik.applet.host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 小程序的宿主, 代替已没有小程序插件的浏览器: 登录网站, 在窗口中以参数 (AppletUserId, AppletServerName, AppletBaseUrl,
 * AppletSessionId 与命令行的 Name=Value) 运行小程序, 再像页面脚本一样调用它的公开方法; 小程序要页面做的事由 JSObject (stubs) 报告.
 *
 *   KAAppletHost http://127.0.0.1:8080 admin "" com.calrovik.applet.downloadopen.DownloadOpenApplet AppletKassPath=/a.txt "until:javascriptIsFinished()"
 *
 * 调用 (页面脚本) 来自命令行, 然后来自标准输入, 每行一个: "method(a,b)" 调用一次并打印结果, "until:method()" 反复调用
 * 直到返回 true. 有调用时, 调用完并等小程序的线程结束后退出; 没有调用时, 窗口关闭时退出.
 */
public class KAAppletHost implements AppletStub, AppletContext {

	/**
	 * Parameters from sign-in and the command line; a later Name=Value overwrites an earlier or
	 * built-in one.
	 */
	private final HashMap<String, String> m_Params = new HashMap<String, String>();
	private final URL m_BaseUrl;
	private Applet m_Applet;

	KAAppletHost(URL baseUrl) {
		m_BaseUrl = baseUrl;
	}

	public static void main(String[] args) throws Exception {
		KAAppletHost host = new KAAppletHost(new URL(args[0] + "/kass/"));
		host.m_Params.put("AppletUserId", args[1]);
		host.m_Params.put("AppletServerName", host.m_BaseUrl.getHost());
		host.m_Params.put("AppletBaseUrl", args[0]);
		host.m_Params.put("AppletSessionId", signIn(host.m_BaseUrl, args[1], args[2]));
		Vector<String> calls = new Vector<String>();
		for (int i = 4; i < args.length; i++) {
			// An argument ending in ')' is a call; any other argument must contain '=' or
			// substring throws.
			if (args[i].endsWith(")")) calls.add(args[i]);
			else host.m_Params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		final Applet applet = (Applet) Class.forName(args[3]).getDeclaredConstructor().newInstance();
		host.m_Applet = applet;
		applet.setStub(host);
		final Frame frame = new Frame(args[3]);
		frame.add(applet);
		// The sizes come from AppletWidth and AppletHieght, as spelled here, each plus 40; without
		// them the frame is 600 by 400.
		frame.setSize(size(host, "AppletWidth", 600), size(host, "AppletHieght", 400));
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		frame.setVisible(true);
		applet.start();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		int count = 0;
		// Command-line calls are taken first, by index; after them, lines are read from standard
		// input until it ends. count also counts blank lines.
		for (String call; (call = count < calls.size() ? calls.get(count) : in.readLine()) != null; count++) {
			if (call.trim().length() == 0) continue;
			boolean until = call.startsWith("until:");
			try {
				Object result;
				while (!Boolean.TRUE.equals(result = host.call(until ? call.substring(6) : call)) && until) Thread.sleep(200);
				System.out.println("[HOST] " + call + " = " + result);
			} catch (Exception e) {
				// The cause is printed because Method.invoke wraps the applet's own exception in
				// InvocationTargetException.
				System.out.println("[HOST] " + call + " failed: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		// With no calls at all, only the window's close handler ends the program.
		if (count == 0) return;
		// 等小程序自己起的线程 (上传, 下载) 结束
		for (boolean busy = true; busy; Thread.sleep(200)) {
			busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.isAlive() && !t.isDaemon() && t.getName().startsWith("Thread-")) busy = true;
			}
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	private static int size(KAAppletHost host, String name, int size) {
		String value = host.m_Params.get(name);
		// For example, AppletWidth=800 gives 840; a non-number throws NumberFormatException.
		return value == null ? size : Integer.parseInt(value) + 40;
	}

	// 在站点首页登录, 返回会话 (JSESSIONID)
	static String signIn(URL baseUrl, String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) baseUrl.openConnection();
		// Redirects are not followed, so the Set-Cookie read below comes from the login response
		// itself.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(("Tx_UserId=" + URLEncoder.encode(user, "UTF-8") + "&Tx_Password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		c.getResponseCode();
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie == null || !cookie.startsWith("JSESSIONID=")) throw new Exception("No session from " + baseUrl);
		// Only the first Set-Cookie header is read; the id is the text between "JSESSIONID=" and
		// the first ';', and a cookie with no ';' makes substring throw.
		return cookie.substring(11, cookie.indexOf(';'));
	}

	// "method(a,b)": 按名称与参数个数找公开方法, 参数按类型转换
	Object call(String call) throws Exception {
		String name = call.substring(0, call.indexOf('('));
		String inner = call.substring(call.indexOf('(') + 1, call.length() - 1);
		// Splits on every comma with no quoting, so "f(a,,b)" gives three arguments, one of them
		// empty, and no argument can contain a comma.
		String[] args = inner.length() == 0 ? new String[0] : inner.split(",", -1);
		for (Method m : m_Applet.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) continue;
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = m.getParameterTypes()[i];
				// Only boolean and int parameters are converted; any other type gets the raw
				// string. For example, "f(true,3)" against f(boolean,int) passes Boolean.TRUE and
				// 3.
				values[i] = type == boolean.class ? Boolean.valueOf(args[i]) : type == int.class ? Integer.valueOf(args[i]) : args[i];
			}
			// The first public method with the right name and count wins; for overloads with the
			// same count, getMethods order decides which one runs.
			return m.invoke(m_Applet, values);
		}
		throw new NoSuchMethodException(call);
	}

	// --- AppletStub ---

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return m_BaseUrl;
	}

	public URL getCodeBase() {
		return m_BaseUrl;
	}

	public String getParameter(String name) {
		return m_Params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// --- AppletContext ---

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return java.awt.Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// With only one applet hosted, every name returns it.
		return m_Applet;
	}

	public Enumeration<Applet> getApplets() {
		Vector<Applet> applets = new Vector<Applet>();
		applets.add(m_Applet);
		return applets.elements();
	}

	public void showDocument(URL url) {
		System.out.println("[HOST] showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("[HOST] showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("[HOST] " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return new Vector<String>().iterator();
	}
}
