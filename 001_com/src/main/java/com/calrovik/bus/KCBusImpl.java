/*
 * Hessian servlet that forwards remote model calls to KBus and carries streams across the wire as
 * ids. Stream ids among the parameters are swapped for the uploaded InputStream before the call.
 * Those streams are removed and closed afterwards whether or not the call succeeded. An
 * InputStream result is registered under a new id, and that id is returned instead.
 */
package com.calrovik.bus;

import com.caucho.hessian.server.HessianServlet;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.InputStream;

public class KCBusImpl extends HessianServlet implements KCBusInterface {

	public Object invoke(String modelName, String method, Object[] params) throws Exception {

		String[] ids = null;
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// Replaces the id in the caller's params array in place, and records each used id
				// so its stream can be released after the call.
				if (KCBusServerStreamManager.isStreamId(params[i])) {
					String id = (String) params[i];
					params[i] = KCBusServerStreamManager.waitStream(id);
					ids = KStringTools.stringsAdd(ids, new String[] { id });
				}
			}
		}

		Object result = null;
		Exception exception = null;
		try {
			result = KBus.invoke(modelName, method, params);
		} catch (Exception e) {
			exception = e;
		} finally {
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					try {
						InputStream inputStream = KCBusServerStreamManager.getStream(ids[i]);
						KCBusServerStreamManager.removeStream(ids[i]);
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception e) {
						KLog.error(e);
					}
				}
			}
		}

		// The model's exception is rethrown only after stream cleanup has run.
		if (exception != null) {
			throw exception;
		}

		// The client receives an id in place of the stream; this method leaves it registered for
		// later retrieval.
		if (result != null && (result instanceof InputStream)) {
			String id = KCBusServerStreamManager.createStreamId();
			KCBusServerStreamManager.putStream(id, (InputStream) result);
			return id;
		}
		return result;
	}

	public String getLang(String code){
		return KBus.getLang(code);
	}

	public boolean hasModel(String name) {
		return KBus.hasModel(name);
	}
}
