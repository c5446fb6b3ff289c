/*
 * The first read or getEncoding call consumes up to four bytes, recognizes a byte order mark, and
 * pushes the non-mark bytes back, so later reads start just after the mark. m_Inited makes this
 * detection run once.
 */
package com.calrovik.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * 识别并跳过文件开头的 BOM ; getEncoding() 为 BOM 所示的编码, 没有 BOM 时为给定的编码
 */
public class UnicodeInputStream extends InputStream {

	private PushbackInputStream m_In;
	private String m_Encoding = null;
	private String m_DefaultEncoding;
	private boolean m_Inited = false;

	public UnicodeInputStream(InputStream in, String defaultEncoding) {
		m_In = new PushbackInputStream(in, 4);
		m_DefaultEncoding = defaultEncoding;
	}

	public String getEncoding() {
		try {
			init();
		} catch (IOException e) {
			KLog.error(e);
		}
		return m_Encoding;
	}

	private void init() throws IOException {
		if( m_Inited ) return;
		m_Inited = true;
		byte[] b = new byte[4];
		int n = 0;
		// read may return fewer bytes than asked for, so the loop keeps reading until four bytes
		// are in hand or the stream ends.
		for( int i; n<4 && (i = m_In.read(b, n, 4-n))>0; ) n += i;
		int bom = 0;
		// The four-byte UTF-32LE mark is tested before the two-byte UTF-16LE mark because both
		// begin with the same two bytes.
		if( n>=4 && b[0]==0 && b[1]==0 && b[2]==(byte)0xFE && b[3]==(byte)0xFF ) { m_Encoding = "UTF-32BE"; bom = 4; }
		else if( n>=4 && b[0]==(byte)0xFF && b[1]==(byte)0xFE && b[2]==0 && b[3]==0 ) { m_Encoding = "UTF-32LE"; bom = 4; }
		else if( n>=3 && b[0]==(byte)0xEF && b[1]==(byte)0xBB && b[2]==(byte)0xBF ) { m_Encoding = "UTF-8"; bom = 3; }
		else if( n>=2 && b[0]==(byte)0xFE && b[1]==(byte)0xFF ) { m_Encoding = "UTF-16BE"; bom = 2; }
		else if( n>=2 && b[0]==(byte)0xFF && b[1]==(byte)0xFE ) { m_Encoding = "UTF-16LE"; bom = 2; }
		else m_Encoding = m_DefaultEncoding;
		// For the three UTF-8 mark bytes plus one more, n is 4 and bom is 3, so one byte is pushed
		// back; with no mark all four go back, which the pushback size of 4 allows.
		if( n>bom ) m_In.unread(b, bom, n-bom);
	}

	public int read() throws IOException {
		init();
		return m_In.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		init();
		return m_In.read(b, off, len);
	}

	public void close() throws IOException {
		m_In.close();
	}
}
