/*
 * Prepares the index service before it binds. The working directory becomes AppPath and the logs
 * go under it. Server_Update runs next, and then conf/server.xml fills the _Constants fields.
 */
package com.calrovik.service.index;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import java.io.File;

/**
 * 索引服务的启动初始化: 路径, 日志, 版本升级, conf/server.xml 中的参数
 */
public class Server_Init
{
	public static void doInit() throws Exception
	{
		// 启动脚本在服务目录 (service/index-service) 中启动本服务
		_Constants.AppPath = KStringTools.parsePath(System.getProperty("user.dir"));
		KLog.Config_SetLogFile(_Constants.AppPath + "/logs/index.info", _Constants.AppPath + "/logs/index.error");
		Server_Update.checkUpdate();
		InitServer();
	}

	private static void InitServer() throws Exception
	{
		String xmlConfig = KXmlTools.readXmlFile(_Constants.AppPath + "/conf/server.xml");
		_Constants.Port = KStringTools.toInt(KXmlTools.getXML(xmlConfig, "/Server/Port", null));
		// 相对路径按服务目录计算
		String strIndexDir = KXmlTools.getXML(xmlConfig, "/Server/IndexDir", null);
		// For example, an IndexDir of index becomes AppPath/index; an absolute path is kept as it
		// is.
		if(new File(strIndexDir).isAbsolute() == false) strIndexDir = _Constants.AppPath + "/" + strIndexDir;
		_Constants.Index_RootDir = KStringTools.parsePath(strIndexDir);
		// Given in megabytes and stored in bytes: 500 becomes 524288000. A value of 0 turns off
		// rollover in FSOperation.refreshIndexDir.
		_Constants.Index_StoreMaxSize = KStringTools.toLong(KXmlTools.getXML(xmlConfig, "/Server/IndexStoreMaxSize", null)) * 1024 * 1024;
		_Constants.IndexFieldMaxToKenNumber = KStringTools.toInt(KXmlTools.getXML(xmlConfig, "/Server/IndexFieldMaxTokenNumber", null));
		_Constants.HighLight_HTML_Begin = KXmlTools.getXML(xmlConfig, "/Server/HighLight/HtmlBegin", null);
		_Constants.HighLight_HTML_End = KXmlTools.getXML(xmlConfig, "/Server/HighLight/HtmlEnd", null);
		_Constants.HighLight_ContentLength = KStringTools.toInt(KXmlTools.getXML(xmlConfig, "/Server/HighLight/ContentLength", null));
		// Read as a plain number, unlike IndexStoreMaxSize, which is scaled from megabytes.
		_Constants.TokenHighlighterLimitByte = KStringTools.toLong(KXmlTools.getXML(xmlConfig, "/Server/HighLight/LimitByte", null));
	}
}
