package com.calrovik.applet.kabus;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

/**
 * 从服务器下载的流: 关闭时结束对应的HTTP请求.
 */
public class KABusClientInputStream extends InputStream {

	private InputStream m_in = null;
	private HttpPost m_httppost = null;

	public KABusClientInputStream(InputStream in, HttpPost httppost) {
		m_in = in;
		m_httppost = httppost;
	}

	public int read() throws IOException {
		return m_in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return m_in.read(b, off, len);
	}

	public void close() throws IOException {
		try {
			m_in.close();
		} finally {
			m_httppost.abort();
		}
	}
}
