/*
 * Decides from the file extension alone whether a file can be previewed, rereading the preview
 * config on every call.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

/**
 * 预览: 扩展名在浏览器可直接显示的类型中, 或在 _CONFIG/model-preview.xml 的
 * /KASS/ClientViewer/*, /KASS/TransformViewer/* 与 /KASS/Previews/* (转换服务) 列表(逗号分隔)中时可预览.
 */
public class PreviewModel {

	public Boolean canPreview(String path) throws Exception {
		String ext = KStringTools.getFileExt(path).toLowerCase();
		if (ext.length() == 0) return false;
		String config = KBus.getAppPath() + "/_CONFIG/model-preview.xml";
		String types = "htm,html,mht,mhtml";
		String[] lists = KStringTools.stringsAdd(KXmlTools.getFileElementChildren(config, "/KASS/ClientViewer"), KXmlTools.getFileElementChildren(config, "/KASS/TransformViewer"));
		lists = KStringTools.stringsAdd(lists, KXmlTools.getFileElementChildren(config, "/KASS/Previews"));
		// Each listed child element holds a comma-separated extension list, which is appended to
		// the built-in types.
		for (int i = 0; lists != null && i < lists.length; i++) types += "," + KXmlTools.getFileElement(config, lists[i]);
		// Wrapping both sides in commas forces whole-entry matches, so pdf does not match pdfx.
		return ("," + types.toLowerCase() + ",").contains("," + ext + ",");
	}
}
