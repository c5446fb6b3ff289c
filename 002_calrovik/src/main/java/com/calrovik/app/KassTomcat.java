/*
 * Starts an embedded Tomcat 6 serving the kass web application. main takes the port from a
 * non-empty first argument or from server.xml and stays blocked; other code can call start
 * directly and keep the returned Embedded. start adds the context to the host, the host to the
 * engine, and the engine before the connector, then starts Tomcat.
 */
package com.calrovik.app;

import com.calrovik.commons.utils.KXmlTools;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Loader;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Embedded;

/**
 * 启动 Tomcat 6 (嵌入式): install/tomcat6.0/webapps/kass 作为 /kass,
 * 端口与地址取自 install/tomcat6.0/conf/server.xml (/Server/Service/Connector 的 port, address), 端口或取第一个参数.
 */
public class KassTomcat {

	public static void main(String[] args) throws Exception {
		File tomcatDir = new File("install/tomcat6.0").getAbsoluteFile();
		// An empty first argument counts as none, so the port falls back to the Connector port
		// attribute. trim allows spaces around the value, and a non-number throws
		// NumberFormatException.
		String port = args.length > 0 && args[0].length() > 0 ? args[0]
				: KXmlTools.getFileElementAttribute(new File(tomcatDir, "conf/server.xml").getPath(), "/Server/Service/Connector", "port");
		start(tomcatDir, Integer.parseInt(port.trim()));
		// Joining its own thread never returns, so main stays blocked after start.
		Thread.currentThread().join();
	}

	public static Embedded start(File tomcatDir, int port) throws Exception {
		Embedded embedded = new Embedded();
		embedded.setCatalinaHome(tomcatDir.getPath());
		embedded.setCatalinaBase(tomcatDir.getPath());
		Engine engine = embedded.createEngine();
		engine.setName("Catalina");
		engine.setDefaultHost("localhost");
		Host host = embedded.createHost("localhost", new File(tomcatDir, "webapps").getPath());
		Context context = embedded.createContext("/kass", new File(tomcatDir, "webapps/kass").getPath());
		// guessContentTypeFromName on "x.ext" uses the JDK file-name map; an extension it does not
		// know yields null.
		for (String ext : "js css jpg jpeg gif png bmp htm html txt xml".split(" ")) // 无默认 web.xml: 静态文件的类型
			context.addMimeMapping(ext, java.net.URLConnection.guessContentTypeFromName("x." + ext));
		Loader loader = embedded.createLoader(KassTomcat.class.getClassLoader());
		// With parent-first delegation, the web application gets its classes from the loader that
		// loaded KassTomcat rather than from separate copies.
		loader.setDelegate(true); // 与启动类同一份类
		context.setLoader(loader);
		host.addChild(context);
		engine.addChild(host);
		embedded.addEngine(engine);
		// The address is read from server.xml even when the port came from the command line.
		String address = KXmlTools.getFileElementAttribute(new File(tomcatDir, "conf/server.xml").getPath(), "/Server/Service/Connector", "address");
		Connector connector = embedded.createConnector(address, port, false);
		// Makes Tomcat decode non-ASCII bytes in the path and query as UTF-8.
		connector.setURIEncoding("UTF-8");
		embedded.addConnector(connector);
		embedded.start();
		return embedded;
	}
}
