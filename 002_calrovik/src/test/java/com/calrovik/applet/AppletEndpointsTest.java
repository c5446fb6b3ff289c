package com.calrovik.applet;

import static org.junit.Assert.assertEquals;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.applet.kabus.KABus;
import com.calrovik.commons.utils.KStreamTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * What the applets ask of the web application through their own client (KABus): the bus with streams both ways; and
 * the upload pages' rules that no applet run shows (the applets themselves upload in AppletHostTest).
 */
public class AppletEndpointsTest extends KassWebTestBase {

	@Test
	public void streamsGoToAndComeFromTheBus() throws Exception {
		KABus.openSession("admin", adminSession, "127.0.0.1", "http://127.0.0.1:" + port);
		String path = "/endpoint_" + System.nanoTime() + ".txt";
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
	@Test
	public void aBreakpointUploadFromZeroReplacesAnOlderLongerPart() throws Exception {
		String folder = "/basic/file/applet_breakpointupload/", path = "/endpoint_" + System.nanoTime() + ".txt";
		request(adminSession, folder + "common/ajax_put_upload_parameters.jsp", "Tx_RemotePath=" + path + "&F_LocalFileSize=10&F_UploadSize=0");
		assertEquals(200, AppletHostTest.upload(adminSession, folder + "operation_upload/action_upload.jsp", "older".getBytes("UTF-8")));
		request(adminSession, folder + "common/ajax_put_upload_parameters.jsp", "Tx_RemotePath=" + path + "&F_LocalFileSize=3&F_UploadSize=0");
		assertEquals(200, AppletHostTest.upload(adminSession, folder + "operation_upload/action_upload.jsp", "new".getBytes("UTF-8")));
		assertEquals("new", AppletHostTest.content("PublicFileModel", path));
	}

	@Test
	public void anUploadTakesItsParametersFromTheQueryAndAFailedOneReleasesItsToken() throws Exception {
		asUser("admin");
		String path = "/endpoint_" + System.nanoTime() + ".txt", folder = "/basic/file/applet_checkoutmodify/";
		com.calrovik.bus.models.ClientFunctionsModelTest.store("PublicFileModel", path, "v1");
		// the office editor posts only the file, to the URL its page gives
		assertEquals(200, AppletHostTest.upload(signIn("admin", ""), folder + "action_upload_file.jsp?Tx_Path=" + path, "v2".getBytes("UTF-8")));
		assertEquals("v2", AppletHostTest.content("PublicFileModel", path));
		java.io.File uploads = new java.io.File("install/data/files/contents.upload");
		int before = uploads.list().length;
		request(adminSession, folder + "ajax_put_upload_parameters.jsp", "Tx_Path=/t17_none/a.txt");
		assertEquals(500, AppletHostTest.upload(adminSession, folder + "action_upload_file.jsp", "x".getBytes("UTF-8")));
		assertEquals(before, uploads.list().length);
	}
}
