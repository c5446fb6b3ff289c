/*
 * Both calls delegate to KCBusServerStreamManager, so ids made on this side are the same kind the
 * server makes and recognizes.
 */
package com.calrovik.applet.kabus;

import com.calrovik.client.kcbus.KCBusServerStreamManager;

/**
 * 客户端的流标识: 与服务器端 KCBusServerStreamManager 同一标识, 由它生成与识别.
 */
public class KABusClientStreamManager {

	public static String createStreamId() {
		return KCBusServerStreamManager.createStreamId();
	}

	public static boolean isStreamId(Object obj) {
		return KCBusServerStreamManager.isStreamId(obj);
	}
}
