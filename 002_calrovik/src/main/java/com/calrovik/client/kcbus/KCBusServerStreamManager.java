/*
 * Keeps a process-wide registry of input streams keyed by generated string ids. Lets callers
 * recognise, register, look up, wait for and remove such streams. An id is the fixed prefix
 * followed by a random part, and isStreamId recognises ids purely by that prefix. The map is
 * concurrent, so one thread may register a stream while another waits for it in waitStream.
 */
package com.calrovik.client.kcbus;

import com.calrovik.commons.utils.KStringTools;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class KCBusServerStreamManager {

    /**
     * Any string starting with this prefix is treated as a stream id, even one that was never
     * created here.
     */
    private static final String KCBUS_INPUTSTREAM_HEADER = "__KCBUS_STREAM__";

    /**
     * This map is static and shared across all callers; entries stay until removeStream is called.
     */
    private static ConcurrentHashMap m_KCBusInputStreams = new ConcurrentHashMap();

    public static String createStreamId() {
        return KCBUS_INPUTSTREAM_HEADER + KStringTools.getRandomId();
    }

    public static boolean isStreamId(Object obj) {
        if (obj == null) return false;
        if (obj instanceof String) {
            if (obj.toString().startsWith(KCBUS_INPUTSTREAM_HEADER)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void putStream(String streamId, InputStream is) {
        // Null or empty ids and null streams are silently ignored, and nothing is stored.
        if (streamId == null || streamId.length() == 0) return;
        if (is == null) return;
        // Putting a stream under an existing id replaces the earlier stream without closing it.
        m_KCBusInputStreams.put(streamId, is);
    }

    public static InputStream getStream(String streamId) {
        if (streamId == null || streamId.length() == 0) return null;
        if (m_KCBusInputStreams.containsKey(streamId)) {
            return (InputStream) m_KCBusInputStreams.get(streamId);
        } else {
            return null;
        }
    }

    public static void removeStream(String streamId) {
        if (streamId == null || streamId.length() == 0) return;
        m_KCBusInputStreams.remove(streamId);
    }

    // polls up to 100 times, 100 ms apart, for the stream to be registered
    public static InputStream waitStream(String streamId) {
        if (streamId == null || streamId.length() == 0) return null;
        int n = 0;
        // With a sleep of 100 ms per attempt, the total wait is roughly 10 seconds before it gives
        // up and returns null.
        while (n < 100) {
            if (m_KCBusInputStreams.containsKey(streamId)) {
                return (InputStream) m_KCBusInputStreams.get(streamId);
            }
            n ++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before returning null, so callers up the stack
                // can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }
}
