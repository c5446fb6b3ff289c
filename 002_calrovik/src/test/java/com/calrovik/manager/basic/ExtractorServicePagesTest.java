/*
 * Starts the extractor service once for the class, points the manager's install directory at the
 * service's home, and puts the previous directory back after all tests. One test polls the page's
 * status label until it shows the service as running. The other writes a GBK-encoded file, presses
 * the dialog's extract button and compares the text area.
 */
package com.calrovik.manager.basic;

import static com.calrovik.manager.ManagerTestBase.field;
import static com.calrovik.manager.ManagerTestBase.setInstallDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.service.extractor.ExtractorServiceTest;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager's extractor page and its test dialog, under Xvfb, against a running extractor
 * service in an install tree of its own.
 */
public class ExtractorServicePagesTest
{
	/**
	 * The directory that setInstallDir returned, restored in tearDown.
	 */
	private static Object oldInstallDir;

	@BeforeClass
	public static void setUp() throws Exception
	{
		ExtractorServiceTest.startService(false);
		// The service's home path is passed through parsePath before the manager uses it.
		oldInstallDir = setInstallDir(KStringTools.parsePath(ExtractorServiceTest.home.getPath()));
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		setInstallDir(oldInstallDir);
		ExtractorServiceTest.stopService();
	}

	@Test
	public void pageShowsServiceRunning() throws Exception
	{
		KCLabel status = (KCLabel)field(new PageOfExtractorService(), "tag_status");
		// Polls up to 50 times at 200 ms, about 10 s, for the label to change.
		for(int i = 0; i < 50 && !status.KC_GetText().startsWith("正在运行"); i++) Thread.sleep(200);
		assertTrue(status.KC_GetText(), status.KC_GetText().startsWith("正在运行 (进程ID:"));
	}

	@Test
	public void dialogShowsFileText() throws Exception
	{
		File file = new File(ExtractorServiceTest.home, "dialog.txt");
		Files.write(file.toPath(), "对话框中的文字".getBytes("GBK"));
		DialogOfExtractorTest dialog = new DialogOfExtractorTest();
		((KCText)field(dialog, "Tx_inPath")).KC_SetText(file.getPath());
		((KCButton)field(dialog, "Button_Extract")).doClick();
		// The extracted text is expected back with a CRLF appended.
		assertEquals("对话框中的文字\r\n", ((JTextArea)((KCTextarea)field(dialog, "textarea_content")).getViewport().getView()).getText());
	}
}
