/*
 * Resolves text codes to display text from a per-language property file, caching each file's
 * parsed contents by normalized path for the life of the process.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import java.io.StringReader;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语言模型: _LANGUAGE/<语言>.txt (UTF-8, 每行 代码=文字) 中代码的文字; 以 + 连接的多个代码逐个查找后连在一起,
 * 找不到的代码原样显示. 未指定语言时用 kbus.xml 的系统语言.
 */
public class LanguageModel {

	private static final ConcurrentHashMap<String, Properties> Languages = new ConcurrentHashMap<String, Properties>();

	public String getLanguage(String code, String lang) throws Exception {
		if (code == null) return "";
		if (lang == null || lang.length() == 0) lang = KXmlTools.getFileElement(KBus.getAppPath() + "/_CONFIG/kbus.xml", "/KASS/GlobalParameters/SystemLanguage");
		Properties texts = getTexts(KBus.getAppPath(), lang);
		StringBuilder sb = new StringBuilder();
		// Each code is looked up on its own, and a code with no entry is appended as itself, so
		// Btn_Ok+Unknown becomes the Btn_Ok text followed by Unknown.
		String[] codes = code.split("\\+");
		for (int i = 0; i < codes.length; i++) sb.append(texts.getProperty(codes[i], codes[i]));
		return sb.toString();
	}

	/** 应用目录 app 下 _LANGUAGE/<lang>.txt 的全部文字 (管理工具的 LanguageManager 也由此读取) */
	public static Properties getTexts(String app, String lang) throws Exception {
		String file = KStringTools.parsePath(app + "/_LANGUAGE/" + lang + ".txt");
		Properties texts = Languages.get(file);
		if (texts == null) {
			texts = new Properties();
			// Decoding to a string first and loading through a Reader keeps UTF-8 text intact. A
			// missing file yields an empty set that is still cached, so a file added later is not
			// seen until restart.
			if (KFileTools.isFile(file)) texts.load(new StringReader(KFileTools.readFileUTF8(file)));
			Languages.put(file, texts);
		}
		return texts;
	}
}
