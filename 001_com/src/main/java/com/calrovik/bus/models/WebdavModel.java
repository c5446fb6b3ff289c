package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

/**
 * WEBDAV: 是否允许以 WEBDAV 方式浏览文件夹, 读 _CONFIG/model-webdav.xml 的 /Webdav/IsUseWebdav (manager 的 PageOfOther 写入, 空时为 true).
 */
public class WebdavModel {

	public boolean isWebdavEnabled() throws Exception {
		return KStringTools.toBoolean(KXmlTools.getFileElement(KBus.getAppPath() + "/_CONFIG/model-webdav.xml", "/Webdav/IsUseWebdav"), true);
	}
}
