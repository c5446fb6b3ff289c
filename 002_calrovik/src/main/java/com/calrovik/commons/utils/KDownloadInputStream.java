/*
 * Wraps a download's stream so that closing it also aborts the HttpPost it came from. The abort
 * sits in a finally block, so it runs even after a failed close; a null post is skipped.
 */
package com.calrovik.commons.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

/**
 * 下载内容的流 , 关闭时同时结束它的请求(HttpPost)
 */
public class KDownloadInputStream extends FilterInputStream {

	private HttpPost m_Post;

	public KDownloadInputStream(InputStream in, HttpPost post) {
		super(in);
		m_Post = post;
	}

	public void close() throws IOException {
		try {
			super.close();
		} finally {
			if( m_Post!=null ) m_Post.abort();
		}
	}
}
