/*
 * Starts the transform service as a separate process on a free port inside a temporary install
 * tree, and checks the manager's transform page and test dialog against it. start builds that
 * tree, with a server.xml holding the port and a copied model-preview.xml. It then switches the
 * manager to this install directory and launches the process. stop kills the process and restores
 * the earlier install directory. convert fills the test dialog, presses its button and returns the
 * first option-pane message that appears.
 */
package com.calrovik.manager.basic;

import static com.calrovik.app.KassWebTestBase.freePort;
import static com.calrovik.app.KassWebTestBase.startService;
import static com.calrovik.manager.ManagerTestBase.field;
import static com.calrovik.manager.ManagerTestBase.setInstallDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager's transform service page and its test dialog (under Xvfb), against the transform service stand-in
 * started on a free port in a temporary install tree.
 */
public class TransformServicePagesTest
{
	static Path home;
	/**
	 * Holds what setInstallDir returned when the temporary tree was set, and stop hands it back to
	 * restore the earlier setting.
	 */
	static Object installDir;
	static Process server;

	@BeforeClass
	public static void start() throws Exception
	{
		home = Files.createTempDirectory("kass-transform");
		int port = freePort();
		Path dir = Files.createDirectories(home.resolve("service/transform-service/conf"));
		// The same port goes into this server.xml, which the page reads, and into the process
		// launch, so the page and the running service agree.
		Files.writeString(dir.resolve("server.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Server><Port>" + port + "</Port></Server>");
		Files.createDirectories(home.resolve("tomcat6.0/webapps/kass/_CONFIG"));
		Files.copy(new File("install/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml").toPath(), home.resolve("tomcat6.0/webapps/kass/_CONFIG/model-preview.xml"));
		installDir = setInstallDir(home.toString());
		// Launched from the service folder, the parent of conf.
		server = startService(dir.getParent().toFile(), port, "com.calrovik.service.transform.MainServer");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.destroy();
		setInstallDir(installDir);
	}

	@Test
	public void pageShowsTheServiceRunningWithItsProcessId() throws Exception
	{
		KCLabel status = (KCLabel)field(new PageOfTransformService(), "tag_status");
		// Polls up to 100 times at 100 ms, about 10 seconds, for the running state; if it never
		// comes, the assertion below reports the last text.
		for(int i = 0; i < 100 && !status.KC_GetText().startsWith("正在运行 ("); i++) Thread.sleep(100);
		assertEquals("正在运行 (进程ID:" + server.pid() + ")", status.KC_GetText());
	}

	@Test
	public void dialogConvertsADocumentAndReportsAFileThatCannotBe() throws Exception
	{
		Path out = Files.createDirectories(home.resolve("out"));
		// A few bytes that begin like a zip archive and end there cannot be converted, so the
		// dialog must report the conversion error.
		assertEquals("文件转换出错", convert(Files.write(home.resolve("broken.docx"), new byte[] { 'P', 'K', 3, 4, 1, 2, 3 }), out));
		assertEquals("文件转换出错", convert(Files.write(home.resolve("part.CATPart"), new byte[] { 1 }), out)); // offered as 3DXML, which the stand-in can't make
		// The successful text-to-PDF case runs only where /usr/bin/soffice exists; otherwise
		// assumeTrue skips the rest of the test.
		assumeTrue(new File("/usr/bin/soffice").exists());
		String message = convert(Files.writeString(home.resolve("report.txt"), "季度报告: 合同 12 份"), out);
		assertTrue(message, message.startsWith("文件转换成功,转换后的文件名称："));
		// The output file name is everything after the full-width colon '：' in the message;
		// reading the file as ISO-8859-1 maps every byte to a character, so the "%PDF" header can
		// be checked.
		assertTrue(Files.readString(out.resolve(message.substring(message.indexOf('：') + 1)), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	/** Fills the dialog as the file choosers would, clicks 转换文件 (the first conversion offered) and returns the message shown. */
	private static String convert(Path in, Path out) throws Exception
	{
		DialogOfTransformTest dialog = new DialogOfTransformTest();
		((KCText)field(dialog, "Tx_inPath")).KC_SetText(in.toString());
		((KCText)field(dialog, "Tx_outFold")).KC_SetText(out.toString());
		// The private getTransframeType is called by reflection after the input path is set, so
		// the dialog offers the conversions for that file before the button is pressed.
		Method m = DialogOfTransformTest.class.getDeclaredMethod("getTransframeType");
		m.setAccessible(true);
		m.invoke(dialog);
		JButton button = (JButton)field(dialog, "Button_Transform");
		// The click runs on its own thread because it may block while the message dialog is
		// showing, and this thread has to watch for that dialog.
		new Thread(button::doClick).start();
		// Up to 600 polls, 100 ms apart, about a minute, each scanning every window for a visible
		// JDialog whose first content component is a JOptionPane.
		for(int i = 0; i < 600; i++, Thread.sleep(100))
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponentCount() > 0 && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					Object message = ((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage();
					// Both the message window and the test dialog's frame are closed, so the next
					// call starts with fresh windows.
					w.dispose();
					((Window)field(dialog, "frame")).dispose();
					return String.valueOf(message);
				}
		// Reached when no message window appeared within the polling time.
		throw new AssertionError("no message shown");
	}
}
