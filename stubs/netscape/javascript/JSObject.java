/*
 * Stand-in for the browser's Java-to-JavaScript bridge (netscape.javascript.JSObject), which JDK 17
 * no longer offers to applets. It holds only what the applets call: getWindow(Applet) and eval(String).
 * With no browser page around the applet, eval reports the script the applet asks the page to run
 * (on standard output) and returns null.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	private String m_AppletName;

	private JSObject(String appletName) {
		m_AppletName = appletName;
	}

	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet==null ? "" : applet.getClass().getName());
	}

	public Object eval(String script) {
		System.out.println("[JSObject] " + m_AppletName + " asks the page: " + script);
		return null;
	}
}
