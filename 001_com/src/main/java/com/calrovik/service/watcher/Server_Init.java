/*
 * Prepares everything the watch loop depends on. It derives the application and home directories
 * from the working directory, sends logging to files under the application directory, runs the
 * version upgrade, and loads the watch settings into _Constants. The order inside doInit matters:
 * AppPath and KASS_HOME are set first because logging, OEM detection, the upgrade and InitServer
 * all build their paths from them.
 */
package com.calrovik.service.watcher;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

public class Server_Init
{
	public static void doInit() throws Exception
	{
		String strPath = KStringTools.parsePath(System.getProperty("user.dir"));
		// Moves up one level only when the parent's name does not end with "services". For
		// example, a working dir of /x/services/watcher/bin has parent "watcher", so AppPath
		// becomes /x/services/watcher, while /x/services/watcher is kept as is.
		if(KStringTools.getName(KStringTools.getParentPath(strPath)).endsWith("services") == false) strPath = KStringTools.getParentPath(strPath);
		_Constants.AppPath = strPath;
		strPath = KStringTools.getParentPath(strPath);
		// KASS_HOME is two levels above AppPath, so /x/services/watcher gives /x.
		strPath = KStringTools.getParentPath(strPath);
		_Constants.KASS_HOME = strPath;
		InitLog4j(_Constants.AppPath);
		Server_Update.checkUpdate();
		InitServer();
	}

	private static void InitLog4j(String AppPath) throws Exception
	{
		String LogPath_Info = AppPath + "/logs/watcher.info";
		String LogPath_Error = AppPath + "/logs/watcher.error";
		KLog.Config_SetLogFile(LogPath_Info, LogPath_Error);
		// The package prefix is given to the log filter only when the package config marks the
		// install as OEM.
		if(OEM_IsOEMProduct() == true) KLog.Config_AddFilterStr("com.calrovik.");
	}

	/**
	 * Reads the IsOEM element from package.xml under the web app's _CONFIG, two levels above
	 * AppPath. Only a case-insensitive "true" counts, and any read error is logged and treated as
	 * false.
	 */
	private static boolean OEM_IsOEMProduct()
	{
		try
		{
			String strPath = KStringTools.getParentPath(KStringTools.getParentPath(_Constants.AppPath));
			String strPackage = KXmlTools.getFileElement(KStringTools.parsePath(strPath + "/tomcat6.0/webapps/kass/_CONFIG/package.xml"), "/KASS/OEM/IsOEM");
			return "true".equalsIgnoreCase(strPackage);
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			return false;
		}
	}

	private static void InitServer() throws Exception
	{
		String xmlConfig = KXmlTools.readXmlFile(_Constants.AppPath + "/conf/server.xml");
		_Constants.CheckPeriod = KStringTools.toInt(KXmlTools.getXML(xmlConfig, "/Server/CheckPeriod", null));
		// A flag is on only for a case-insensitive "true"; a missing element yields null, which
		// compares false, so that service is not watched.
		_Constants.IsWatchTomcat = "true".equalsIgnoreCase(KXmlTools.getXML(xmlConfig, "/Server/IsWatchTomcat", null));
		_Constants.IsWatchMysql = "true".equalsIgnoreCase(KXmlTools.getXML(xmlConfig, "/Server/IsWatchMysql", null));
		_Constants.IsWatchIndex = "true".equalsIgnoreCase(KXmlTools.getXML(xmlConfig, "/Server/IsWatchIndex", null));
		_Constants.IsWatchExtractor = "true".equalsIgnoreCase(KXmlTools.getXML(xmlConfig, "/Server/IsWatchExtractor", null));
		_Constants.IsWatchTransform = "true".equalsIgnoreCase(KXmlTools.getXML(xmlConfig, "/Server/IsWatchTransform", null));
		String xml = KXmlTools.readXmlFile(_Constants.KASS_HOME + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
		String strDatabaseType = KXmlTools.getXML(xml, "/Database/DatabaseType", null);
		// MySQL watching is switched off whenever the web app's database type is not mysql,
		// whatever server.xml says.
		if(strDatabaseType.equalsIgnoreCase("mysql") == false) _Constants.IsWatchMysql = false;
	}
}
