package com.calrovik.client.kcbus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.caucho.hessian.client.HessianProxyFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;

public class KCBusImplTest extends KassWebTestBase {

	@Test
	public void theBusAnswersHasModelOverHessian() throws Exception {
		// the applets' way: Hessian at /kass/basic/main/kcbus/kcbus.jsp with the session's cookie
		HessianProxyFactory factory = new HessianProxyFactory() {
			protected URLConnection openConnection(URL url) throws IOException {
				URLConnection c = super.openConnection(url);
				c.setRequestProperty("Cookie", "JSESSIONID=" + adminSession);
				return c;
			}
		};
		KCBusInterface bus = (KCBusInterface) factory.create(KCBusInterface.class, "http://127.0.0.1:" + port + "/kass/basic/main/kcbus/kcbus.jsp");
		assertTrue(bus.hasModel("CacheModel"));
		assertFalse(bus.hasModel("NoSuchModel"));
	}
}
