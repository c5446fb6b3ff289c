/*
 * Probes and starts Tomcat. isRun reads the port attribute of the Connector element in Tomcat's
 * conf/server.xml and sends an HTTP request to the web app path on the loopback address; the
 * server counts as running only if a response stream is obtained. getElementAttribute and getE do
 * the lookup with dom4j, walking the slash path one child name at a time. run launches the Tomcat
 * batch script under KASS_HOME.
 */
package com.calrovik.service.watcher;

import com.calrovik.commons.utils.KLocalTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class WatchOfTomcat
{
	public static boolean isRun()
	{
		try
		{
			String path = _Constants.KASS_HOME + "/tomcat6.0/conf/server.xml";
			String port = getElementAttribute(path, "/Server/Service/Connector", "port");
			URL url = new URL("http://127.0.0.1:" + port + "/kass");
			// For HTTP URLs, getInputStream throws on a refused connection and on error statuses
			// such as 404, so those cases count as not running.
			java.io.InputStream is = url.openConnection().getInputStream();
			try
			{
				is.close();
			}
			catch(IOException e)
			{
				// the server answered; a failed close does not change that
			}
			return true;
		}
		catch(Exception ex)
		{
			// Any failure, including a malformed URL, means not running, and unlike the other
			// probes nothing is logged.
			return false;
		}
	}

	public static void run()
	{
		String path = _Constants.KASS_HOME + "/bin/Start-Tomcat.bat";
		KLocalTools.Windows_RunBAT(path);
	}

	/**
	 * Returns "" for an empty path, an unreadable file or a root name mismatch, and null when the
	 * element exists but lacks the attribute. "/Server/Service/Connector" is split into root
	 * "Server" and sub-path "Service/Connector". A one-segment path leaves rootPath empty and so
	 * always yields "".
	 */
	private static String getElementAttribute(String filePath, String elementPath, String attr) throws IOException
	{
		if(elementPath == null || elementPath.length() == 0) return "";
		Document doc = null;
		try
		{
			SAXReader saxReader = new SAXReader();
			saxReader.setEncoding("utf-8");
			doc = saxReader.read(new File(filePath));
		}
		catch(Exception e)
		{
			// an unreadable file yields an empty result below
		}
		if(doc == null) return "";
		String rootPath = "";
		String elemtPath_sub = "";
		String _elementPath = elementPath.substring(1);
		if(_elementPath.indexOf("/") > 0)
		{
			rootPath = _elementPath.substring(0, _elementPath.indexOf("/"));
			elemtPath_sub = _elementPath.substring(_elementPath.indexOf("/") + 1);
		}
		Element ele = doc.getRootElement();
		if(ele.getName().equals(rootPath) == false) return "";
		ele = getE(ele, elemtPath_sub);
		if(ele != null) return ele.attributeValue(attr);
		return "";
	}

	/**
	 * Resolves all but the last segment recursively, then scans only the direct children for the
	 * last name and returns the first match. For "Service/Connector" it takes the first Service
	 * under the root, then its first Connector, so with several Connectors the first one's port is
	 * used.
	 */
	private static Element getE(Element ele, String path)
	{
		if(ele == null) return null;
		if(path == null || path.length() == 0) return ele;
		Element _ele = null;
		String _path = "";
		if(path.indexOf("/") > 0)
		{
			_ele = getE(ele, path.substring(0, path.lastIndexOf("/")));
			if(path.length() > path.lastIndexOf("/")) _path = path.substring(path.lastIndexOf("/") + 1);
			if(_ele == null) return null;
		}
		else
		{
			_ele = ele;
			_path = path;
		}
		if(_ele == null) return null;
		if(_path == null || _path.length() == 0) return null;
		Iterator it = _ele.elementIterator();
		while(it.hasNext())
		{
			Element tmp_ele = (Element)it.next();
			if(tmp_ele.getName().equals(_path) == true) return tmp_ele;
		}
		return null;
	}
}
