/*
 * Wraps an input stream so that each read adds the bytes it returned to a running total, which is
 * shown in KiB on an optional progress bar.
 */
package com.calrovik.applet.batchupload;

import com.calrovik.commons.kcomponents.KCProgressBar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class InputStreamWithProgress extends FilterInputStream {

	
	private long m_TotalReaded = 0;
	private KCProgressBar m_Progressbar  = null;

	public InputStreamWithProgress(InputStream in, KCProgressBar bar)
			throws IOException {
		super(in);
		m_Progressbar = bar;
	}

	public int read() throws IOException {
		beforeRead(1);
		int b = in.read();
		afterRead(b != -1 ? 1 : -1);
		return b;
	}

	public int read(byte[] b) throws IOException {
		beforeRead(b != null ? b.length : 0);
		// Calls in.read(b) directly instead of super.read(b), because FilterInputStream would
		// route that through the three-argument read here and count the bytes twice.
		int n = in.read(b);
		afterRead(n);
		return n;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		beforeRead(len);
		int n = in.read(b, off, len);
		afterRead(n);
		return n;
	}

	protected void beforeRead(int n) throws IOException {

	}

	protected void afterRead(int n) throws IOException {
		// End of stream (-1) and zero-length reads leave the total unchanged. For example, after
		// 3000 bytes the bar is set to 3000/1024 = 2.
		if (n > 0) {
			m_TotalReaded += n;
			if(m_Progressbar!=null){
				m_Progressbar.KC_SetValue((int)(m_TotalReaded/1024));
			}
		}
	}

}
