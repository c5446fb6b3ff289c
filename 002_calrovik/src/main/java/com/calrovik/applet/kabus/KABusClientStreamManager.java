package com.calrovik.applet.kabus;

import com.calrovik.commons.utils.KStringTools;

/**
 * 客户端的流标识: 与服务器端 KCBusServerStreamManager 同一前缀.
 */
public class KABusClientStreamManager {

	private static final String KCBUS_INPUTSTREAM_HEADER = "__KCBUS_STREAM__";

	public static String createStreamId() {
		return KCBUS_INPUTSTREAM_HEADER + KStringTools.getRandomId();
	}

	public static boolean isStreamId(Object obj) {
		return obj instanceof String && ((String) obj).startsWith(KCBUS_INPUTSTREAM_HEADER);
	}
}
