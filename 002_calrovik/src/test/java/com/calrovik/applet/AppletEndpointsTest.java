package com.calrovik.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.applet.kabus.KABus;
import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStreamTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;

/**
 * What the applets ask of the web application: the bus with streams both ways (the applets' own client, KABus), and
 * the upload pages (parameters first, then the file as the multipart part "binary").
 */
public class AppletEndpointsTest extends KassWebTestBase {

	static String content(String model, String path) throws Exception {
		asUser("admin");
		String token = (String) KBus.invoke(model, "acquireDownloadToken", path, "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		KStreamTools.CopyStreamAndClose(com.calrovik.bus.models.KFSModel.getTokenInputStream(token), out);
		return out.toString("UTF-8");
	}

	/** the applets' upload: the form of parameters, then the file */
	static int upload(String session, String folder, String action, String form, byte[] data) throws Exception {
		if (form != null) request(session, folder + "ajax_put_upload_parameters.jsp", form);
		HttpPost post = new HttpPost("http://127.0.0.1:" + port + "/kass" + folder + action);
		post.setHeader("Cookie", "JSESSIONID=" + session);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("binary", new ByteArrayBody(data, "x"));
		post.setEntity(entity);
		int code = new DefaultHttpClient().execute(post).getStatusLine().getStatusCode();
		post.abort();
		return code;
	}

	@Test
	public void streamsGoToAndComeFromTheBus() throws Exception {
		KABus.openSession("admin", adminSession, "127.0.0.1", "http://127.0.0.1:" + port);
		assertTrue(KABus.hasModel("ClientFunctionsModel"));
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

	@Test
	public void checkoutModifyUploadsANewVersionAndNeedsItsParametersFirst() throws Exception {
		asUser("admin");
		String path = "/t13_" + System.nanoTime() + ".txt";
		com.calrovik.bus.models.ClientFunctionsModelTest.store("PublicFileModel", path, "v1");
		assertEquals(200, upload(adminSession, "/basic/file/applet_checkoutmodify/", "action_upload_file.jsp", "Tx_Path=" + path, "v2".getBytes("UTF-8")));
		assertEquals("v2", content("PublicFileModel", path));
		assertEquals("2", KBus.invoke("PublicFileModel", "getVersion", path));
		// a session that has not sent its parameters writes nothing
		assertEquals(400, upload(signIn("admin", ""), "/basic/file/applet_checkoutmodify/", "action_upload_file.jsp", null, "v3".getBytes("UTF-8")));
		assertEquals("2", KBus.invoke("PublicFileModel", "getVersion", path));
	}

	@Test
	public void aBreakpointUploadFromZeroReplacesAnOlderLongerPart() throws Exception {
		String folder = "/basic/file/applet_breakpointupload/", path = "/t17_" + System.nanoTime() + ".txt";
		request(adminSession, folder + "common/ajax_put_upload_parameters.jsp", "Tx_RemotePath=" + path + "&F_LocalFileSize=10&F_UploadSize=0");
		assertEquals(200, upload(adminSession, folder, "operation_upload/action_upload.jsp", null, "older".getBytes("UTF-8")));
		request(adminSession, folder + "common/ajax_put_upload_parameters.jsp", "Tx_RemotePath=" + path + "&F_LocalFileSize=3&F_UploadSize=0");
		assertEquals(200, upload(adminSession, folder, "operation_upload/action_upload.jsp", null, "new".getBytes("UTF-8")));
		assertEquals("new", content("PublicFileModel", path));
	}

	@Test
	public void anUploadTakesItsParametersFromTheQueryAndAFailedOneReleasesItsToken() throws Exception {
		asUser("admin");
		String path = "/t17_" + System.nanoTime() + ".txt", folder = "/basic/file/applet_checkoutmodify/";
		com.calrovik.bus.models.ClientFunctionsModelTest.store("PublicFileModel", path, "v1");
		// the office editor posts only the file, to the URL its page gives
		assertEquals(200, upload(signIn("admin", ""), folder, "action_upload_file.jsp?Tx_Path=" + path, null, "v2".getBytes("UTF-8")));
		assertEquals("v2", content("PublicFileModel", path));
		java.io.File uploads = new java.io.File("install/data/files/contents.upload");
		int before = uploads.list().length;
		assertEquals(500, upload(adminSession, folder, "action_upload_file.jsp", "Tx_Path=/t17_none/a.txt", "x".getBytes("UTF-8")));
		assertEquals(before, uploads.list().length);
	}
}
