/*
 * Checks the file release pages against two releases of one path, written in releases(). Release 1
 * needs signatures and has receivers admin and bob, with only bob's signature logged; release 2
 * has neither. The tests read the per-path list, the detail page, the system-wide list and the
 * historic detail, and ask FileReleaseModel for each release's status.
 */
package org.apache.jsp.units.filerelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** releases of a path, release detail, all releases, historic release detail */
public class FileReleasePagesTest extends KassWebTestBase {

	/**
	 * nanoTime keeps the ids and the path apart from those of other runs.
	 */
	static String id = "t" + System.nanoTime(), path = "/" + id + "/a.txt";

	@BeforeClass
	public static void releases() throws Exception {
		// A positional insert of eleven columns; the same statement writes both releases.
		String sql = "insert into k_filerelease_list values (?,?,'DOC-7','3','admin',?,?,?,?,?,1)";
		TransactionManager.execute(sql, id + "1", path, "Figures", "2026-12-10 09:30:00", 0, 1, 41);
		TransactionManager.execute(sql, id + "2", path, "Draft", "2020-01-01 08:00:00", 5, 0, 8);
		// Each receiver row is keyed by the id plus the user name.
		for (String user : new String[] { "admin", "bob" }) TransactionManager.execute("insert into k_filerelease_receiver values (?,?,?)", id + user, id + "1", user);
		// bob's signature on release 1; admin has none yet.
		TransactionManager.execute("insert into k_filerelease_log values (?,?,'bob','2026-12-12 14:00:00',0)", id + "L", id + "1");
	}

	@Test
	public void listOfPath() throws Exception {
		String html = get("/units/filerelease/page_release_list.jsp", new String[][] { { "Tx_Path", path } });
		assertEquals(200, status);
		// NeedSign follows the releases' flag: true for 1, false for 2.
		assertTrue(html, html.contains("NeedSign='true' value='" + id + "1'") && html.contains("NeedSign='false' value='" + id + "2'"));
		assertTrue(html.contains("\"admin,bob\"") && html.contains("\"Draft\"") && html.contains("var data7 = \"5\""));
		html = get("/units/filerelease/page_release_list.jsp", new String[][] { { "Tx_Path", "/" + id + "/none" } });
		// A path without releases gives no rows.
		assertFalse(html.contains("Datagrid_AddRow(data1"));
	}

	@Test
	public void detailWithSignHistory() throws Exception {
		String html = get("/units/filerelease/page_release_detail.jsp", new String[][] { { "Pk_ReleaseId", id + "1" } });
		assertEquals(200, status);
		assertTrue(html, html.contains("DOC-7") && html.contains("Figures") && html.contains("admin,bob"));
		// The detail page shows the time of the sign log and two message entries.
		assertTrue(html.contains("2026-12-12 14:00:00") && html.contains("m.000437=") && html.contains("m.000438="));
		assertTrue(html.contains("onclick=\"ReleaseSign()\""));
		html = get("/units/filerelease/page_release_detail.jsp", new String[][] { { "Pk_ReleaseId", id + "x" } });
		// An unknown release ends on the common dialog page.
		assertTrue(html.contains("/kass/common_dialog/dialog.jsp"));
	}

	@Test
	public void statusExpiredWaitingForSignsOrReleased() throws Exception {
		// Release 2 reports 0. Release 1, with one of its two receivers signed, reports 1.
		assertEquals(0, KBus.invoke("FileReleaseModel", "getReleaseStatus", id + "2"));
		assertEquals(1, KBus.invoke("FileReleaseModel", "getReleaseStatus", id + "1"));
		TransactionManager.execute("insert into k_filerelease_log values (?,?,'admin','2026-12-13 10:00:00',0)", id + "M", id + "1");
		// Once admin has signed as well, release 1 reports 2.
		assertEquals(2, KBus.invoke("FileReleaseModel", "getReleaseStatus", id + "1"));
		// The row is removed again, so the other tests see only bob's signature.
		TransactionManager.execute("delete from k_filerelease_log where Pk_Id = ?", id + "M");
	}

	@Test
	public void allReleasesPaged() throws Exception {
		// A page limit of 1000 fits both releases on one page.
		String html = get("/units/filerelease/system/page_release_system.jsp", new String[][] { { "I_PageLimit", "1000" } });
		assertEquals(200, status);
		assertTrue(html, html.contains("value='" + id + "1'") && html.contains("value='" + id + "2'"));
		// With one row per page and an index far past the end, exactly one row is still rendered.
		html = get("/units/filerelease/system/page_release_system.jsp", new String[][] { { "I_PageLimit", "1" }, { "I_PageIndex", "100000" } });
		assertEquals(1, html.split("Datagrid_AddRow\\(data1").length - 1);
	}

	@Test
	public void historicDetailAndLog() throws Exception {
		String html = get("/basic/file/operation_properties/history/page_filehistory_release_detail.jsp", new String[][] { { "Pk_ReleaseId", id + "1" } });
		assertEquals(200, status);
		assertTrue(html, html.contains(path) && html.contains("DOC-7") && html.contains("2026-12-10 09:30:00") && html.contains("admin,bob"));
		assertTrue(html.contains("id='Div_History'") && html.contains("2026-12-12 14:00:00"));
		// An unknown release still answers 200, without the history block.
		html = get("/basic/file/operation_properties/history/page_filehistory_release_detail.jsp", new String[][] { { "Pk_ReleaseId", id + "x" } });
		assertEquals(200, status);
		assertFalse(html.contains("id='Div_History'"));
	}
}
