package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * 语言文本: 读取安装目录下 _LANGUAGE/<语言>.txt (key=value), 找不到的key原样返回
 */
public class LanguageManager
{
	private static HashMap<String, Properties> m_Languages = new HashMap<String, Properties>();

	public static String getLanguage(String Key, String Lang)
	{
		try
		{
			Properties p = m_Languages.get(Lang);
			if (p == null)
			{
				p = new Properties();
				String file = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LANGUAGE/" + Lang + ".txt");
				if (KFileTools.isFile(file))
				{
					p.load(new StringReader(KFileTools.readFileUTF8(file)));
				}
				m_Languages.put(Lang, p);
			}
			return p.getProperty(Key, Key);
		}
		catch (Exception e)
		{
			KLog.error(e);
			return Key;
		}
	}
}
