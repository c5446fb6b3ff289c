/*
 * Serves remote calls by forwarding each one to KBus.invoke, translating input streams in both
 * directions through KCBusServerStreamManager. Any argument that is a stream id string is swapped
 * for the stream registered under that id. The registered stream is closed and unregistered after
 * the call, whether it succeeds or not. An InputStream result is registered under a fresh id, and
 * that id is returned in its place. invoke_AsSystemThread and batchinvoke both go through invoke,
 * so every path gets the same stream handling.
 */
package com.calrovik.client.kcbus;

import com.caucho.hessian.server.HessianServlet;
import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KCBusImpl extends HessianServlet implements KCBusInterface {

    public Object invoke(String modelid, String methodid, Object[] args) throws Exception {
        String[] streamIds = null;
        String missingStreamId = null;
        if (args != null) {
            for (int i = 0; i < args.length; i ++) {
                // Only String arguments that carry the stream-id prefix are replaced; every other
                // argument passes through unchanged.
                if (KCBusServerStreamManager.isStreamId(args[i])) {
                    String streamId = (String) args[i];
                    // This can block for about ten seconds per id; it returns null when the stream
                    // never arrives. The id is still recorded so that cleanup can run for it.
                    args[i] = KCBusServerStreamManager.waitStream(streamId);
                    if (args[i] == null) missingStreamId = streamId;
                    String[] streamIds_ = new String[] {streamId};
                    streamIds = KStringTools.stringsAdd(streamIds, streamIds_);
                }
            }
        }

        Object result = null;
        Exception error = null;

        try {
            // If several streams are missing, only the last one is named. KBus is not called at
            // all if any stream is missing.
            if (missingStreamId != null) throw new Exception("stream not received: " + missingStreamId);
            result = KBus.invoke(modelid, methodid, args);
        } catch (Exception e) {
            error =  e;
        } finally {
            // The cleanup runs before the error is rethrown, so received streams are released even
            // when the call fails. A failure while closing one stream is logged and does not stop
            // the loop over the others.
            if (streamIds != null) {
                for (int i = 0; i < streamIds.length; i ++) {
                    InputStream iTmp = null;
                    try {
                        iTmp = KCBusServerStreamManager.getStream(streamIds[i]);
                        KCBusServerStreamManager.removeStream(streamIds[i]);
                        if (iTmp != null) iTmp.close();
                    } catch (Exception e) {
                        KLog.error(e);
                    }
                }
            }
        }

        if (error != null) throw error;
        // The caller gets back an id rather than the stream, and must fetch the stream through
        // that id afterwards.
        if (result != null && result instanceof InputStream) {
            String streamId = KCBusServerStreamManager.createStreamId();
            KCBusServerStreamManager.putStream(streamId, (InputStream) result);
            return streamId;
        } else {
            return result;
        }
    }


    public Object invoke_AsSystemThread(String modelid, String methodid, Object[] args) throws Exception {
        // The previous flag is saved so it can be restored. Nested or already-system calls then
        // keep their original state after this call returns.
        boolean oldSystemThreadFlag = KBus.isThreadOfSystem();
        Object result = null;
        Exception exc = null;

        try {
            KBus.setThreadOfSystem(true);
            result = this.invoke(modelid, methodid, args);
        } catch (Exception e) {
            exc = e;
        } finally {
            // The flag is restored in finally, before any exception is rethrown, so it cannot leak
            // into later work on this thread.
            KBus.setThreadOfSystem(oldSystemThreadFlag);
        }
        if (exc != null) throw exc;
        return result;
    }

    public String getLang(String modelid) {
        return KBus.getLang(modelid);
    }

    public boolean hasModel(String modelid) {
        return KBus.hasModel(modelid);
    }


    public Map batchinvoke(Map invokeobjs) throws Exception {
        // A null or empty map yields null rather than an empty map.
        if (invokeobjs == null || invokeobjs.size() == 0) return null;
        HashMap returnobjs = new HashMap();
        Iterator it = invokeobjs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            KCInvokeObject io = (KCInvokeObject) entry.getValue();
            // Entries run one after another. The first exception aborts the batch and discards any
            // results already collected. Each key in the returned map is paired with what invoke
            // returned, which may be a stream id.
            Object result = this.invoke(io.getModelId(), io.getMethodId(), io.getArgs());
            returnobjs.put(key, result);
        }
        return returnobjs;
    }

}
