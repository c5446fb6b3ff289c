package com.calrovik.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStreamTools;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Assume;
import org.junit.Test;

/**
 * The applets run in the host example (com.calrovik.applet.host.KAAppletHost), a process of its own started the way
 * the README starts it, against the web application of the test, signed in as admin. Applets need a display.
 */
public class AppletHostTest extends KassWebTestBase {

	private static String host(String... args) throws Exception {
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		String lib = new File("install/tomcat6.0/webapps/kass/WEB-INF").getAbsolutePath();
		String[] command = { System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-cp", lib + "/classes:" + lib + "/lib/*", "com.calrovik.applet.host.KAAppletHost", "http://127.0.0.1:" + port, "admin", "" };
		String[] all = new String[command.length + args.length];
		System.arraycopy(command, 0, all, 0, command.length);
		System.arraycopy(args, 0, all, command.length, args.length);
		Process p = new ProcessBuilder(all).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
		String output = KStreamTools.Stream2String(p.getInputStream());
		assertEquals(output, 0, p.waitFor());
		return output;
	}

	@Test
	public void breakpointUploadResumesFromTheOffset() throws Exception {
		String path = "/t13_" + System.nanoTime() + ".bin";
		File local = File.createTempFile("t13", ".bin");
		FileOutputStream out = new FileOutputStream(local);
		out.write("0123456789".getBytes("UTF-8"));
		out.close();
		// the upload that broke off after 4 bytes
		String folder = "/basic/file/applet_breakpointupload/";
		request(adminSession, folder + "common/ajax_put_upload_parameters.jsp", "Tx_RemotePath=" + path + "&Tx_LocalPath=" + local + "&F_LocalFileSize=10&F_UploadSize=0");
		assertEquals(200, AppletEndpointsTest.upload(adminSession, folder, "operation_upload/action_upload.jsp", null, "0123".getBytes("UTF-8")));
		asUser("admin");
		assertFalse((Boolean) KBus.invoke("PublicFileModel", "isExist", path));
		host("com.calrovik.applet.breakpointupload.BreakPointUploadApplet", "AppletWidth=400", "AppletHieght=30", "AppletColor=d4d0c8", "AppletButtonName=...",
				"AppletFileWidth=300", "AppletButtonWidth=100", "AppletShowUI=true", "doJavascriptBreakPointUploadFile(" + path + "," + local + ",4)");
		assertEquals("0123456789", AppletEndpointsTest.content("PublicFileModel", path));
	}

	@Test
	public void downloadOpenFetchesTheFileAndTellsThePage() throws Exception {
		asUser("admin");
		String path = "/t13_" + System.nanoTime() + ".txt";
		com.calrovik.bus.models.ClientFunctionsModelTest.store("PublicFileModel", path, "open me");
		String output = host("com.calrovik.applet.downloadopen.DownloadOpenApplet", "AppletKassPath=" + path, "AppletIsPublicFile=true", "until:javascriptIsFinished()");
		assertTrue(output, output.contains("asks the page: Applet_ShowLocalFilePath('"));
		assertTrue(output, output.contains("[HOST] until:javascriptIsFinished() = true"));
		assertFalse(output, output.contains("ERROR"));
	}
}
