package com.calrovik.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.bus.models.ClientFunctionsModelTest;
import com.calrovik.commons.utils.KStreamTools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Assume;
import org.junit.Test;

/**
 * The applets run in the host example (com.calrovik.applet.host.KAAppletHost), a process of its own started the way
 * the README starts it, against the web application of the test, signed in as admin. Applets need a display.
 */
public class AppletHostTest extends KassWebTestBase {

	/**
	 * Runs the host with args. With edit: once the calls of the command line are done, writes edit into the local file
	 * that the applet showed the page (Applet_ShowLocalFilePath), as the user's program would, then gives the host the
	 * call then on its standard input.
	 */
	private static String host(String edit, String then, String... args) throws Exception {
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		String lib = new File("install/tomcat6.0/webapps/kass/WEB-INF").getAbsolutePath();
		String[] command = { System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-cp", lib + "/classes:" + lib + "/lib/*", "com.calrovik.applet.host.KAAppletHost", "http://127.0.0.1:" + port, "admin", "" };
		String[] all = new String[command.length + args.length];
		System.arraycopy(command, 0, all, 0, command.length);
		System.arraycopy(args, 0, all, command.length, args.length);
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		OutputStream calls = p.getOutputStream();
		if (edit == null) calls.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder output = new StringBuilder();
		String local = null;
		for (String line; (line = in.readLine()) != null; output.append(line).append('\n')) {
			if (line.contains("Applet_ShowLocalFilePath('")) local = line.substring(line.indexOf("('") + 2, line.lastIndexOf("')"));
			if (edit != null && line.startsWith("[HOST] until:")) {
				Files.write(new File(local).toPath(), edit.getBytes("UTF-8"));
				calls.write((then + "\n").getBytes("UTF-8"));
				calls.close();
			}
		}
		assertEquals(output.toString(), 0, p.waitFor());
		return output.toString();
	}

	static String content(String model, String path) throws Exception {
		asUser("admin");
		String token = (String) KBus.invoke(model, "acquireDownloadToken", path, "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		KStreamTools.CopyStreamAndClose(com.calrovik.bus.models.KFSModel.getTokenInputStream(token), out);
		return out.toString("UTF-8");
	}

	/** a post of the file as the upload pages take it (the multipart part "binary") */
	static int upload(String session, String url, byte[] data) throws Exception {
		HttpPost post = new HttpPost("http://127.0.0.1:" + port + "/kass" + url);
		post.setHeader("Cookie", "JSESSIONID=" + session);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("binary", new ByteArrayBody(data, "x"));
		post.setEntity(entity);
		int code = new DefaultHttpClient().execute(post).getStatusLine().getStatusCode();
		post.abort();
		return code;
	}

	@Test
	public void breakpointUploadResumesFromTheOffset() throws Exception {
		String path = "/host_" + System.nanoTime() + ".bin";
		File local = File.createTempFile("host", ".bin");
		FileOutputStream out = new FileOutputStream(local);
		out.write("0123456789".getBytes("UTF-8"));
		out.close();
		// the upload that broke off after 4 bytes
		String folder = "/basic/file/applet_breakpointupload/";
		request(adminSession, folder + "common/ajax_put_upload_parameters.jsp", "Tx_RemotePath=" + path + "&Tx_LocalPath=" + local + "&F_LocalFileSize=10&F_UploadSize=0");
		assertEquals(200, upload(adminSession, folder + "operation_upload/action_upload.jsp", "0123".getBytes("UTF-8")));
		asUser("admin");
		assertFalse((Boolean) KBus.invoke("PublicFileModel", "isExist", path));
		host(null, null, "com.calrovik.applet.breakpointupload.BreakPointUploadApplet", "AppletWidth=400", "AppletHieght=30", "AppletColor=d4d0c8",
				"AppletButtonName=...", "AppletFileWidth=300", "AppletButtonWidth=100", "AppletShowUI=true", "doJavascriptBreakPointUploadFile(" + path + "," + local + ",4)");
		assertEquals("0123456789", content("PublicFileModel", path));
	}

	@Test
	public void downloadOpenFetchesTheFileAndTellsThePage() throws Exception {
		asUser("admin");
		String path = "/host_" + System.nanoTime() + ".txt";
		ClientFunctionsModelTest.store("PublicFileModel", path, "open me");
		String output = host(null, null, "com.calrovik.applet.downloadopen.DownloadOpenApplet", "AppletKassPath=" + path, "AppletIsPublicFile=true", "until:javascriptIsFinished()");
		assertTrue(output, output.contains("asks the page: Applet_ShowLocalFilePath('"));
		assertTrue(output, output.contains("[HOST] until:javascriptIsFinished() = true"));
		assertFalse(output, output.contains("ERROR"));
		// a file that is gone: nothing is shown to the page
		output = host(null, null, "com.calrovik.applet.downloadopen.DownloadOpenApplet", "AppletKassPath=" + path + ".none", "AppletIsPublicFile=true", "until:javascriptIsFinished()");
		assertFalse(output, output.contains("Applet_ShowLocalFilePath"));
	}

	/** an applet of the modify kind opens v1 of a new file of the model, the user edits it to v2, the applet uploads it */
	private static String edit(String model, String applet, String upload, String... params) throws Exception {
		asUser("admin");
		String path = "/host_" + System.nanoTime() + ".txt";
		ClientFunctionsModelTest.store(model, path, "v1");
		String[] args = new String[params.length + 3];
		args[0] = applet;
		args[1] = "AppletKassPath=" + path;
		System.arraycopy(params, 0, args, 2, params.length);
		args[args.length - 1] = "until:javascriptIsFinished()";
		host("v2", upload, args);
		assertEquals("v2", content(model, path));
		return path;
	}

	@Test
	public void checkoutModifyUploadsTheEditAsANewVersion() throws Exception {
		String path = edit("PublicFileModel", "com.calrovik.applet.checkoutmodify.CheckoutModifyApplet", "javascriptUploadFile()", "AppletKassFileVersion=1", "AppletIsCheckoutModify=true");
		assertEquals("2", KBus.invoke("PublicFileModel", "getVersion", path));
		// a session that has not sent its parameters writes nothing
		assertEquals(400, upload(signIn("admin", ""), "/basic/file/applet_checkoutmodify/action_upload_file.jsp", "v3".getBytes("UTF-8")));
		assertEquals("2", KBus.invoke("PublicFileModel", "getVersion", path));
	}

	@Test
	public void localModifyUploadsTheEditToMyDocuments() throws Exception {
		String path = edit("PersonalFileModel", "com.calrovik.applet.localmodifyupload.LocalModifyUploadApplet", "javascriptUploadFile(true)", "AppletKassFileVersion=1");
		assertEquals("2", KBus.invoke("PersonalFileModel", "getVersion", path));
	}

	@Test
	public void attachmentModifyOverwritesTheSystemFile() throws Exception {
		edit("SystemFileModel", "com.calrovik.applet.attachmentmodify.AttachmentModifyApplet", "javascriptUploadFile()");
	}
}
