/*
 * Reads one text for a language; if loading fails, the error is logged and the key itself comes
 * back.
 */
package com.calrovik.manager.utils;

import com.calrovik.bus.models.LanguageModel;
import com.calrovik.commons.utils.KLog;

/**
 * 语言文本: 安装目录下 _LANGUAGE/<语言>.txt (key=value, 由 LanguageModel 读取), 找不到的key原样返回
 */
public class LanguageManager
{
	public static String getLanguage(String Key, String Lang)
	{
		try
		{
			return LanguageModel.getTexts(_Global.getInstallDir() + "/tomcat6.0/webapps/kass", Lang).getProperty(Key, Key);
		}
		catch (Exception e)
		{
			KLog.error(e);
			return Key;
		}
	}
}
