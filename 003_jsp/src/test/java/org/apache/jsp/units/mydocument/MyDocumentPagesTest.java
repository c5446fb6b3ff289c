package org.apache.jsp.units.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.core.TransactionManager;

import org.junit.Test;

/** U22 my file log between two dates, U23 share rules of a path and its folders */
public class MyDocumentPagesTest extends KassWebTestBase {

	static String id = "t" + System.nanoTime(), year = String.valueOf(2100 + System.nanoTime() % 800);

	@Test
	public void fileLogBetweenTwoDates() throws Exception {
		String sql = "insert into k_filelog_list values (?,?,?,?,?,?)";
		TransactionManager.execute(sql, id + "1", "admin", "/" + id + "/a.txt", 1, year + "-03-01 00:00:00", id + "created");
		TransactionManager.execute(sql, id + "2", "admin", "/" + id + "/a.txt", 5, year + "-03-03 23:59:59", id + "written");
		TransactionManager.execute(sql, id + "3", "admin", "/" + id, 8, year + "-03-04 00:00:00", id + "after");
		TransactionManager.execute(sql, id + "4", "bob", "/" + id + "/a.txt", 2, year + "-03-02 00:00:00", id + "bob");
		String[][] range = { { "Dt_StartTime", year + "-03-01" }, { "Dt_EndTime", year + "-03-03" } };
		String html = get("/units/mydocument/operation_logs/page_filelog_result.jsp", range);
		assertEquals(200, status);
		assertTrue(html, html.contains("Datagrid_PageBar( '2'") && html.indexOf(id + "written") < html.indexOf(id + "created"));
		assertFalse(html.contains(id + "after") || html.contains(id + "bob"));
		html = get("/units/mydocument/operation_logs/page_filelog_result.jsp", new String[][] { range[0], range[1], { "I_Type", "5" } });
		assertTrue(html.contains("Datagrid_PageBar( '1'") && html.contains(id + "written"));
		html = get("/units/mydocument/operation_logs/page_filelog_result.jsp", new String[][] { { "Dt_StartTime", year + "-03-03" }, { "Dt_EndTime", year + "-03-01" } });
		assertTrue(html.contains("Datagrid_PageBar( '0'"));
	}

	@Test
	public void shareRulesOfPathAndFolders() throws Exception {
		String sql = "insert into k_share_list values (?,?,?,?,?,?,?,?,?)";
		TransactionManager.execute(sql, id + "1", "/" + id + "/a.txt", "bob", 3, "2099-02-01", 1, "review", 2, "admin");
		TransactionManager.execute(sql, id + "2", "/" + id + "/a.txt", "carol", 1, "2099-03-01", 0, "read", 1, "admin");
		TransactionManager.execute(sql, id + "3", "/" + id, "team", 24, "", 1, "folder", 1, "admin");
		TransactionManager.execute(sql, id + "4", "/" + id + "/a.txt", "dave", 1, "", 1, "bob's own", 1, "bob");
		String html = get("/units/mydocument/properties/share/page_share_list.jsp", new String[][] { { "Tx_Path", "/" + id + "/a.txt" } });
		assertEquals(200, status);
		assertTrue(html, html.contains("RuleId='" + id + "2'") && html.indexOf(id + "2") < html.indexOf(id + "1"));
		assertTrue(html.contains("\"carol\"") && html.contains("\"2099-03-01\"") && html.contains("\"team\""));
		assertFalse(html.contains("RuleId='" + id + "3'") || html.contains("\"dave\""));
		html = get("/units/mydocument/properties/share/page_share_list.jsp", new String[][] { { "Tx_Path", "/" + id + "/none" } });
		assertTrue(html.contains("\"team\"") && !html.contains("\"carol\""));
	}
}
