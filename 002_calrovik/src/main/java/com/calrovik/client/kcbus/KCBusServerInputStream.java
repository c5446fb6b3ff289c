/*
 * Wraps an input stream and tracks when it was last read, so it can report itself expired after
 * ten seconds of idleness. Reads pass through beforeRead, which refreshes the access time. They
 * also pass through afterRead, which closes the stream as soon as end of data is seen. Closing
 * swaps the delegate for a ClosedInputStream, so later reads return -1 instead of touching the
 * closed source.
 */
package com.calrovik.client.kcbus;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KCBusServerInputStream extends FilterInputStream {

    private long m_LastAccessTime = 0;
    private static final int MaxIdleTime = 10000; //ms

    /**
     * Expiry is measured from the last refresh, not from the last read. Small reads may therefore
     * let a stream expire while it is still in use; see beforeRead.
     */
    public boolean isExpired() {
        if ((System.currentTimeMillis() - m_LastAccessTime) > MaxIdleTime) {
            return true;
        } else {
            return false;
        }
    }

    private boolean m_isClosed = false;

    public boolean isClosed() {
        return m_isClosed;
    }

    public KCBusServerInputStream(InputStream is) throws IOException {
        super(is);
        m_LastAccessTime = System.currentTimeMillis();
    }

    public int read() throws IOException {
        beforeRead(1);
        int p = in.read();
        // A successful single-byte read is reported as 1, so a returned byte value is not mistaken
        // for a count.
        afterRead(p != -1 ? 1 : -1);
        return p;
    }

    public int read(byte b[]) throws IOException {
        // A null buffer counts as zero requested bytes here; the delegate's read still receives
        // the null.
        beforeRead(b != null ? b.length : 0);
        int p = in.read(b);
        afterRead(p);
        return p;
    }

    public int read(byte b[], int off, int len) throws IOException {
        beforeRead(len);
        int p = in.read(b, off, len);
        afterRead(p);
        return p;
    }

    /**
     * Skipping and available() do not refresh the access time.
     */
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public int available() throws IOException {
        return super.available();
    }

    public void close() throws IOException {
        // The flag makes close idempotent. That matters because afterRead and finalize can both
        // call it after an explicit close.
        if (!m_isClosed) {
            m_isClosed = true;
            in.close();
            in = new ClosedInputStream();
        }
    }

    public synchronized void mark(int arg0) {
        in.mark(arg0);
    }

    public synchronized void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    int index = 0;

    // refresh the access time only after every 1024 requested bytes
    protected void beforeRead(int n) throws IOException {
        // The count is of requested bytes, not bytes actually read. For example, three 512-byte
        // requests reach 512, then 1024 (not above the limit), then 1536, and only the third
        // refreshes the time and resets the count.
        index += n;
        if (index > 1024) {
            m_LastAccessTime = System.currentTimeMillis();
            index = 0;
        }
    }

    protected void afterRead(int n) throws IOException {
        // Reaching end of data closes the stream automatically, so callers need not close a fully
        // consumed stream.
        if (n == -1) {
            close();
        }
    }

    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
