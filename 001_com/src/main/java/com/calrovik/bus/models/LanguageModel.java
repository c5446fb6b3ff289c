package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KXmlTools;

import java.io.StringReader;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语言模型: _LANGUAGE/<语言>.txt (UTF-8, 每行 代码=文字) 中代码的文字; 以 + 连接的多个代码逐个查找后连在一起,
 * 找不到的代码原样显示. 未指定语言时用 kbus.xml 的系统语言.
 */
public class LanguageModel {

	private final ConcurrentHashMap<String, Properties> Languages = new ConcurrentHashMap<String, Properties>();

	public String getLanguage(String code, String lang) throws Exception {
		if (code == null) return "";
		if (lang == null || lang.length() == 0) lang = KXmlTools.getFileElement(KBus.getAppPath() + "/_CONFIG/kbus.xml", "/KASS/GlobalParameters/SystemLanguage");
		Properties texts = getTexts(lang);
		StringBuilder sb = new StringBuilder();
		String[] codes = code.split("\\+");
		for (int i = 0; i < codes.length; i++) sb.append(texts.getProperty(codes[i], codes[i]));
		return sb.toString();
	}

	private Properties getTexts(String lang) throws Exception {
		Properties texts = Languages.get(lang);
		if (texts == null) {
			texts = new Properties();
			String file = KBus.getAppPath() + "/_LANGUAGE/" + lang + ".txt";
			if (KFileTools.isFile(file)) texts.load(new StringReader(KFileTools.readFileUTF8(file)));
			Languages.put(lang, texts);
		}
		return texts;
	}
}
