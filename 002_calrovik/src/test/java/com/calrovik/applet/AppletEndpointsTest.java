package com.calrovik.applet;

import static org.junit.Assert.assertEquals;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.applet.kabus.KABus;
import com.calrovik.commons.utils.KStreamTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * What the applets ask of the web application through their own client (KABus): the bus with streams both ways. The
 * upload pages are driven through the applets themselves in AppletHostTest.
 */
public class AppletEndpointsTest extends KassWebTestBase {

	@Test
	public void streamsGoToAndComeFromTheBus() throws Exception {
		KABus.openSession("admin", adminSession, "127.0.0.1", "http://127.0.0.1:" + port);
		String path = "/t13_" + System.nanoTime() + ".txt";
		String token = (String) KABus.invoke("SystemFileModel", "acquireUploadToken", new Object[] { path, true, false });
		// an InputStream argument goes up through action_upload_inputstream.jsp
		KABus.invoke("KFSModel", "KFS_UploadTokenData", new Object[] { token, new ByteArrayInputStream("attachment".getBytes("UTF-8")) });
		KABus.invoke("SystemFileModel", "submitUploadToken", new Object[] { token, path, true, false });
		// an InputStream result comes down through action_download_inputstream.jsp
		InputStream in = (InputStream) KABus.invoke("SystemFileModel", "readFile", new Object[] { path });
		assertEquals("attachment", KStreamTools.Stream2String(in).trim());
		// a stream that was never registered, or was already sent, is not there
		post("/basic/main/kcbus/action_download_inputstream.jsp", "Pk_InputStreamId=__KCBUS_STREAM__none");
		assertEquals(404, status);
	}
}
