/*
 * Probes and starts the extractor service. isRun reports whether KMinaClient can connect to the
 * loopback address on the port read from that service's own conf/server.xml, and run launches its
 * Windows batch start script under KASS_HOME.
 */
package com.calrovik.service.watcher;

import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

public class WatchOfExtractor
{
	public static boolean isRun()
	{
		String ip = "127.0.0.1";
		int port = getServerPort();
		boolean canConnect = KMinaClient.canConnect(ip, port);
		return canConnect;
	}

	public static void run()
	{
		String path = _Constants.KASS_HOME + "/bin/Start-Extractor-Service.bat";
		KLocalTools.Windows_RunBAT(path);
	}

	/**
	 * If the config cannot be read, the error is logged and port 0 is returned for the probe.
	 */
	private static int getServerPort()
	{
		try
		{
			String path = _Constants.KASS_HOME + "/service/extractor-service/conf/server.xml";
			String port = KXmlTools.getFileElement(path, "/Server/Port");
			return KStringTools.toInt(port);
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			return 0;
		}
	}
}
