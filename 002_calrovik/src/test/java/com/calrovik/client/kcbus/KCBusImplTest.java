/*
 * Opens a bus session as admin against the test web application, then checks that the bus reports
 * CacheModel as present and an unknown model as absent.
 */
package com.calrovik.client.kcbus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.applet.kabus.KABus;

import org.junit.Test;

public class KCBusImplTest extends KassWebTestBase {

	@Test
	public void theBusAnswersHasModelOverHessian() throws Exception {
		// the applets' own client: Hessian at /kass/basic/main/kcbus/kcbus.jsp with the session's cookie
		assertTrue(KABus.openSession("admin", adminSession, "127.0.0.1", "http://127.0.0.1:" + port));
		assertTrue(KABus.hasModel("CacheModel"));
		assertFalse(KABus.hasModel("NoSuchModel"));
	}
}
