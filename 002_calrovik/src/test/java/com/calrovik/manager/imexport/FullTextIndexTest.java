package com.calrovik.manager.imexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.manager.ManagerTestBase;
import com.calrovik.service.extractor.ExtractorServiceTest;
import com.calrovik.service.index.IndexServiceTest;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PageOfFileInfo's full-text index of a file-store folder: the text comes from the extractor
 * service and goes to the index service, both running in a temporary install tree.
 */
public class FullTextIndexTest
{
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
		indexPort = KassWebTestBase.freePort();
		Files.write(new File(config, "model-kfs.xml").toPath(), ("<KFS><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>" + home + "/files</PhysicalLocation></Partion1></PartionTable></KFS>").getBytes("UTF-8"));
		Files.write(new File(config, "model-index.xml").toPath(), ("<Index><ServerIp>127.0.0.1</ServerIp><ServerPort>" + indexPort + "</ServerPort></Index>").getBytes("UTF-8"));
		Files.write(new File(config, "model-fullsearch.xml").toPath(), ("<FullSearch><ExtractorServer><Ip>127.0.0.1</Ip><Port>" + ExtractorServiceTest.port + "</Port></ExtractorServer></FullSearch>").getBytes("UTF-8"));
		File folder = new File(home, "files/contents/publicfile/public");
		folder.mkdirs();
		Files.write(new File(folder, "minutes.txt").toPath(), "季度会议纪要".getBytes("GBK"));
		Files.write(new File(folder, "image.bin").toPath(), new byte[]{1, 2, 3});
		index = IndexServiceTest.startService(new File(home, "service/index-service"), indexPort);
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
		Method init = PageOfFileInfo.class.getDeclaredMethod("InitParams");
		init.setAccessible(true);
		init.invoke(null);
		// The worker that the page's button starts after its confirmation.
		Method run = PageOfFileInfo.class.getDeclaredMethod("doExecuteIndexOfFullText", String.class, boolean.class);
		run.setAccessible(true);
		run.invoke(new PageOfFileInfo(), "/public", true);
		String[][] fields = IndexOperation.getFields("127.0.0.1", indexPort, "/public/minutes.txt");
		String content = null;
		for(int i = 0; i < fields.length; i++) if("Tx_Content".equals(fields[i][0])) content = fields[i][1];
		assertEquals("季度会议纪要\r\n", content);
		assertFalse(IndexOperation.isExistField("127.0.0.1", indexPort, "/public/image.bin", "Tx_Content"));
	}
}
