package com.calrovik.service.extractor;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

public class Server_Init
{
	/**
	 * The service runs in its own folder (install/service/extractor-service): logs go to its
	 * logs/ and settings come from its conf/server.xml.
	 */
	public static void doInit() throws Exception
	{
		_Constants.AppPath = KStringTools.parsePath(System.getProperty("user.dir"));
		KLog.Config_SetLogFile(_Constants.AppPath + "/logs/extractor.info", _Constants.AppPath + "/logs/extractor.error");
		String xmlConfig = KXmlTools.readXmlFile(_Constants.AppPath + "/conf/server.xml");
		_Constants.Port = KStringTools.toInt(KXmlTools.getXML(xmlConfig, "/Server/Port", null));
		_Constants.ExtractingPdfImagesOcr = "true".equalsIgnoreCase(KXmlTools.getXML(xmlConfig, "/Server/ExtractingPdfImagesOcr", null));
	}
}
