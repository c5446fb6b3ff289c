/*
 * Adds no behaviour to KDownloadInputStream; it gives the applet package its own type for a
 * downloaded stream tied to its HTTP POST.
 */
package com.calrovik.applet.kabus;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

import com.calrovik.commons.utils.KDownloadInputStream;

/**
 * 从服务器下载的流: 关闭时结束对应的HTTP请求 (同 KDownloadInputStream).
 */
public class KABusClientInputStream extends KDownloadInputStream {

	public KABusClientInputStream(InputStream in, HttpPost httppost) {
		super(in, httppost);
	}
}
