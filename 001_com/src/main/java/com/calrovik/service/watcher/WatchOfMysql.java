/*
 * Probes and starts the database. isRun reads the JDBC driver, URL, user name and password from
 * the web app's model-database.xml and returns what _DBConn.testConn reports. Any exception is
 * logged and counted as not running, and run launches the MySQL batch script under KASS_HOME.
 */
package com.calrovik.service.watcher;

import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

public class WatchOfMysql
{
	public static boolean isRun()
	{
		try
		{
			String configPath = _Constants.KASS_HOME + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml";
			String driver = KXmlTools.getFileElement(configPath, "/Database/JdbcDriver");
			String url = KXmlTools.getFileElement(configPath, "/Database/JdbcUrl");
			String sa = KXmlTools.getFileElement(configPath, "/Database/UserName");
			String pwd = KXmlTools.getFileElement(configPath, "/Database/Password");
			return _DBConn.testConn(driver, url, sa, pwd);
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			return false;
		}
	}

	public static void run()
	{
		String path = _Constants.KASS_HOME + "/bin/Start-Mysql.bat";
		KLocalTools.Windows_RunBAT(path);
	}

}
