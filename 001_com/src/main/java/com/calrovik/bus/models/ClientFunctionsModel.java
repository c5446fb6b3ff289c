/*
 * Answers client calls by forwarding to other models through KBus.invoke with the model name as a
 * string, so the same helpers serve both PublicFileModel and PersonalFileModel. The KCF_ methods
 * return boxed types, and the helpers unbox the Boolean and Long results of the forwarded calls.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;

/**
 * 小程序(applet)通过 KCBus 调用的函数: 语言, 模型是否存在, 文件夹下的文件数, 本地文件是服务器上哪一版本.
 * 公共文件用 PublicFileModel, 我的文档(MyDoc/MyDocument)用 PersonalFileModel.
 */
public class ClientFunctionsModel {

	public String KCF_GetLang(String code) {
		return KBus.getLang(code);
	}

	public Boolean KCF_HasModel(String name) {
		return KBus.hasModel(name);
	}

	public Integer KCF_GetSubFileCount(String path) throws Exception {
		return getSubFileCount("PublicFileModel", path);
	}

	public Integer KCF_MyDocGetSubFileCount(String path) throws Exception {
		return getSubFileCount("PersonalFileModel", path);
	}

	public String KCF_CheckLocalVersion(String path, Long length, String md5) throws Exception {
		return checkLocalVersion("PublicFileModel", path, length, md5);
	}

	public String KCF_CheckMyDocumentLocalVersion(String path, Long length, String md5) throws Exception {
		return checkLocalVersion("PersonalFileModel", path, length, md5);
	}

	// 与 KFileTools.getSubFileCount 相同: 文件夹下(含子文件夹)的文件个数
	private int getSubFileCount(String model, String path) throws Exception {
		// Recurses into each subfolder and counts only files, never folders. Example: a folder
		// holding a.txt and sub/ with b.txt and c.txt gives 1 + 2 = 3; an empty folder gives 0.
		int count = 0;
		String[] names = (String[]) KBus.invoke(model, "getDirList", path);
		for (int i = 0; names != null && i < names.length; i++) {
			String sub = KStringTools.parsePath(path + "/" + names[i]);
			count += (Boolean) KBus.invoke(model, "isDir", sub) ? getSubFileCount(model, sub) : 1;
		}
		return count;
	}

	// 从当前版本往前找内容(大小与MD5)相同的版本, 没有则为 ""
	private String checkLocalVersion(String model, String path, Long length, String md5) throws Exception {
		if (!(Boolean) KBus.invoke(model, "isFile", path)) return "";
		String current = (String) KBus.invoke(model, "getVersion", path);
		// The current version must match both size and MD5; older versions are compared by MD5
		// only.
		if (((Long) KBus.invoke(model, "getFileSize", path)).equals(length) && md5.equalsIgnoreCase((String) KBus.invoke(model, "getVersionMD5", path, current))) return current;
		// Counts down from one below the current number to 1, skipping numbers isVersion rejects.
		// Example: current "3" that differs leads to checks of "2" then "1", and the first MD5
		// match is returned.
		for (int v = KStringTools.toInt(current) - 1; v > 0; v--) {
			String version = String.valueOf(v);
			if ((Boolean) KBus.invoke(model, "isVersion", path, version) && md5.equalsIgnoreCase((String) KBus.invoke(model, "getVersionMD5", path, version))) return version;
		}
		return "";
	}
}
