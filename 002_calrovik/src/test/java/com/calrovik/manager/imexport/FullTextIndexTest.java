/*
 * Builds a file store, a set of configuration files and two running services in the extractor
 * test's temporary home. It then runs the page's full-text index over one folder and queries the
 * index service for the result. setUp order matters: the extractor comes first because its home
 * and port are used in every file written. The index service starts before the manager is pointed
 * at the home. tearDown restores the install directory and stops both services.
 */
package com.calrovik.manager.imexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.manager.ManagerTestBase;
import com.calrovik.service.extractor.ExtractorServiceTest;
import com.calrovik.service.index.IndexServiceTest;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PageOfFileInfo's full-text index of a file-store folder: the text comes from the extractor
 * service and goes to the index service, both running in a temporary install tree whose
 * models.xml lists FullSearchModel, so that the page offers its button.
 */
public class FullTextIndexTest extends ManagerTestBase
{
	/**
	 * What setInstallDir returned, handed back in tearDown to restore the earlier install
	 * directory.
	 */
	private static Object installDir;
	private static Process index;
	private static int indexPort;

	@BeforeClass
	public static void setUp() throws Exception
	{
		ExtractorServiceTest.startService(false);
		File home = ExtractorServiceTest.home;
		File config = new File(home, "tomcat6.0/webapps/kass/_CONFIG");
		config.mkdirs();
		new File(home, "tomcat6.0/webapps/kass/_PACKAGE").mkdirs();
		Files.write(new File(home, "tomcat6.0/webapps/kass/_PACKAGE/models.xml").toPath(), "<KASS><Models><FullSearchModel><ModelId>FullSearchModel</ModelId></FullSearchModel></Models></KASS>".getBytes("UTF-8"));
		indexPort = KassWebTestBase.freePort();
		// The root partition maps to home/files, so the page path "/public" resolves to
		// files/contents/publicfile/public below.
		Files.write(new File(config, "model-kfs.xml").toPath(), ("<KFS><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>" + home + "/files</PhysicalLocation></Partion1></PartionTable></KFS>").getBytes("UTF-8"));
		Files.write(new File(config, "model-index.xml").toPath(), ("<Index><ServerIp>127.0.0.1</ServerIp><ServerPort>" + indexPort + "</ServerPort></Index>").getBytes("UTF-8"));
		Files.write(new File(config, "model-fullsearch.xml").toPath(), ("<FullSearch><ExtractorServer><Ip>127.0.0.1</Ip><Port>" + ExtractorServiceTest.port + "</Port></ExtractorServer></FullSearch>").getBytes("UTF-8"));
		File folder = new File(home, "files/contents/publicfile/public");
		folder.mkdirs();
		// The text is written in GBK; the index must hold it as "季度会议纪要\r\n", with the line break
		// the extraction adds.
		Files.write(new File(folder, "minutes.txt").toPath(), "季度会议纪要".getBytes("GBK"));
		// Three bytes with no text in them: the index is expected to have no Tx_Content field for
		// this file.
		Files.write(new File(folder, "image.bin").toPath(), new byte[]{1, 2, 3});
		index = IndexServiceTest.startService(new File(home, "service/index-service"), indexPort);
		// The install directory is switched only after both services and all files exist, so the
		// page finds everything ready.
		installDir = ManagerTestBase.setInstallDir(home.getPath());
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		ManagerTestBase.setInstallDir(installDir);
		index.destroy();
		ExtractorServiceTest.stopService();
	}

	@Test
	public void fullTextOfAFolderGoesToTheIndex() throws Exception
	{
		PageOfFileInfo page = new PageOfFileInfo();
		((KCText) field(PageOfFileInfo.class, "m_path")).KC_SetText("/public");
		// The console's text component is found inside m_console and cleared, so "操作完成" can only
		// come from this run.
		JTextComponent console = textFields((Component) field(PageOfFileInfo.class, "m_console"), new ArrayList<JTextComponent>()).get(0);
		console.setText("");
		click(find(page, KCButton.class, "建立全文索引"));
		waitFor(() -> console.getText().contains("操作完成"));
		String[][] fields = IndexOperation.getFields("127.0.0.1", indexPort, "/public/minutes.txt");
		String content = null;
		// Each field is a name and value pair; if Tx_Content appeared twice, the last one would
		// win.
		for(int i = 0; i < fields.length; i++) if("Tx_Content".equals(fields[i][0])) content = fields[i][1];
		assertEquals("季度会议纪要\r\n", content);
		assertFalse(IndexOperation.isExistField("127.0.0.1", indexPort, "/public/image.bin", "Tx_Content"));
	}
}
