/*
 * An input stream that is permanently at end of data: every single-byte read returns -1.
 */
package com.calrovik.client.kcbus;

import java.io.InputStream;

class ClosedInputStream extends InputStream {

    public static final ClosedInputStream CLOSED_INPUT_STREAM = new ClosedInputStream();

    @Override
    public int read() {
        return -1;
    }
}
