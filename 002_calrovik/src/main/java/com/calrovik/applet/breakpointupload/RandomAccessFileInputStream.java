/*
 * Adapts a RandomAccessFile to InputStream, positioned at the start offset, so a resumed upload
 * reads only the remaining bytes; the stream takes over the file and closes it.
 */
package com.calrovik.applet.breakpointupload;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 从文件的指定位置开始读 (断点续传), 关闭时关闭文件.
 */
public class RandomAccessFileInputStream extends InputStream {

	private RandomAccessFile m_file = null;

	public RandomAccessFileInputStream(RandomAccessFile file, long startPosition) throws IOException {
		m_file = file;
		// Seeking past the end is allowed; reads then return -1 at once.
		m_file.seek(startPosition);
	}

	public int read() throws IOException {
		return m_file.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return m_file.read(b, off, len);
	}

	public void close() throws IOException {
		m_file.close();
	}
}
