/*
 * Runs the index service as its own process from the install tree's classes on a free port, with a
 * temporary service folder, and talks to it over its socket. The class setup indexes three
 * documents through IndexOperation. The tests then search, read fields, remove entries and restart
 * the service against those entries. call sends a method name and arguments as one Object array,
 * and search wraps the getSearch call that most assertions use.
 */
package com.calrovik.service.index;

import static org.junit.Assert.*;

import static com.calrovik.app.KassWebTestBase.freePort;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.manager.imexport.IndexOperation;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the index service from the install tree's classes on a free port with a temporary service folder, and talks
 * to it over its socket as the manager and TestClient do.
 */
public class IndexServiceTest {
	static Process server;
	static int port;
	/**
	 * The service folder; it is kept across the restart test, so entries written before the
	 * restart are still found after it.
	 */
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		port = freePort();
		server = startService(dir = Files.createTempDirectory("index-service").toFile(), port);
		String[][] docs = {
			{"/public/report-2019.doc", "report-2019.doc", "doc", "120", "底盘成本分析报告"},
			{"/public/report-2020.xls", "report-2020.xls", "xls", "480", "车身设计说明"},
			{"/public/notes.txt", "notes.txt", "txt", "9000", "会议记录与成本预算"},
		};
		for (String[] d : docs) {
			// Each field is a type, name and value triple; sizes are sent as plain digits.
			IndexOperation.updateIndex("127.0.0.1", port, d[0], new String[][]{
				{"char", "Tx_Name", d[1]}, {"char", "Tx_FileType", d[2]}, {"int", "Do_Size", d[3]}, {"fulltext", "Tx_Content", d[4]}});
		}
	}

	/** Runs the service as the start script does, in the service folder dir, whose conf/server.xml is the install tree's with the given port. */
	public static Process startService(File dir, int port) throws Exception {
		new File(dir, "conf").mkdirs();
		String xml = new String(Files.readAllBytes(new File("install/service/index-service/conf/server.xml").toPath()), "UTF-8");
		Files.write(new File(dir, "conf/server.xml").toPath(), xml.replace("<Port>30003</Port>", "<Port>" + port + "</Port>").getBytes("UTF-8"));
		return KassWebTestBase.startService(dir, port, MainServer.class.getName());
	}

	@AfterClass
	public static void stop() {
		if (server != null) server.destroy();
	}

	static Object call(String method, Object... args) throws Exception {
		return KMinaClient.execute("127.0.0.1", port, new Object[]{method, args}, 30000L);
	}

	static String[][] search(String type, String field, String value) throws Exception {
		// Rows hold the requested fields in order, so [0] is Tx_Path and [1] is Tx_Content; the
		// orders asserted in the tests match sorting by Tx_Name.
		return (String[][]) call("getSearch", new String[][]{{type, field, value}}, new String[]{"Tx_Path", "Tx_Content"}, "Tx_Content", "Tx_Name", false, 0, 10);
	}

	@Test
	public void findsByNameWildcardContentAndRange() throws Exception {
		assertEquals("/public/report-2019.doc", search("char", "Tx_Name", "report-2019.doc")[0][0]);

		String[][] rows = search("char", "Tx_Name", "report*");
		assertEquals(2, rows.length);
		assertEquals("/public/report-2020.xls", rows[1][0]);

		rows = search("fulltext", "Tx_Content", "成本");
		assertEquals(2, rows.length);
		assertEquals("/public/notes.txt", rows[0][0]);
		// Each matched character is wrapped in its own red font tag.
		assertTrue(rows[0][1], rows[0][1].contains("<font color=red>成</font><font color=red>本</font>"));

		// Int fields are stored as ten zero-padded digits, so the range is written padded as well;
		// sizes 120 and 480 fall inside it and 9000 does not, which gives 2.
		rows = search("int", "Do_Size", "[0000000100 TO 0000000500]");
		assertEquals(2, rows.length);
		assertEquals(2, call("getSearchCount", (Object) new String[][]{{"int", "Do_Size", "[0000000100 TO 0000000500]"}}));
	}

	@Test
	public void readsFieldsOfOneDocument() throws Exception {
		String[][] fields = IndexOperation.getFields("127.0.0.1", port, "/public/notes.txt");
		String all = "";
		for (String[] f : fields) all += f[0] + "=" + f[1] + ";";
		assertTrue(all, all.contains("Tx_FileType=txt;") && all.contains("Do_Size=0000009000;"));
		assertTrue(IndexOperation.isExistField("127.0.0.1", port, "/public/notes.txt", "Tx_Content"));
		assertFalse(IndexOperation.isExistField("127.0.0.1", port, "/public/notes.txt", "Tx_VersionDesc"));
		// A path with no entry gives null rather than an empty array.
		assertNull(IndexOperation.getFields("127.0.0.1", port, "/public/none.txt"));
	}

	@Test
	public void removedDocumentIsGone() throws Exception {
		IndexOperation.updateIndex("127.0.0.1", port, "/public/old.txt", new String[][]{{"char", "Tx_Name", "old.txt"}});
		assertEquals(Boolean.TRUE, call("isExist", "Tx_Path", "/public/old.txt"));
		call("removeIndex", "Tx_Path", "/public/old.txt");
		assertEquals(Boolean.FALSE, call("isExist", "Tx_Path", "/public/old.txt"));
		// A search with no hits returns null.
		assertNull(search("char", "Tx_Name", "old.txt"));
	}

	@Test
	public void failedUpdateComesBackAsExceptionAndWritesNothing() throws Exception {
		try {
			// A field entry with no value makes updateIndex throw ArrayIndexOutOfBoundsException,
			// and no entry is stored for that path.
			IndexOperation.updateIndex("127.0.0.1", port, "/public/bad.txt", new String[][]{{"char", "Tx_Name"}});
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		assertEquals(Boolean.FALSE, call("isExist", "Tx_Path", "/public/bad.txt"));
	}

	@Test
	public void startsAgainRightAfterAStop() throws Exception {
		call("removeIndex", "Tx_Path", "/public/none.txt"); // no answer: the service closes the connection
		// The service is stopped and started again on the same port and folder, and the entry
		// indexed during class setup is still found.
		server.destroy();
		server.waitFor();
		server = startService(dir, port);
		assertEquals(Boolean.TRUE, call("isExist", "Tx_Path", "/public/notes.txt"));
	}

	@Test
	public void unknownFieldFindsNothing() throws Exception {
		assertNull(search("char", "Tx_Nobody", "report*"));
		// A field name that no document has gives null rows and a count of 0.
		assertEquals(0, call("getSearchCount", (Object) new String[][]{{"char", "Tx_Nobody", "x"}}));
	}
}
