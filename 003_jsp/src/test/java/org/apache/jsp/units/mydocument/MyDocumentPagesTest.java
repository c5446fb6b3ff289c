/*
 * Checks four pages of my documents: the file log between two dates, the share rules of a file and
 * its folders, the copy dialog's progress bar and cancel, and naming a file made from a form
 * template. Each test writes its own rows with ids built from id. The log rows also use a random
 * year, so the date ranges catch only them. Two tests drive the pages in HtmlUnit; the others read
 * the returned HTML.
 */
package org.apache.jsp.units.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.gargoylesoftware.htmlunit.CollectingAlertHandler;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** copy progress, new file from a form template, my file log between two dates, share rules of a path and its folders */
public class MyDocumentPagesTest extends KassWebTestBase {

	/**
	 * nanoTime % 800 lies between 0 and 799, so year falls between 2100 and 2899.
	 */
	static String id = "t" + System.nanoTime(), year = String.valueOf(2100 + System.nanoTime() % 800);

	@Test
	public void fileLogBetweenTwoDates() throws Exception {
		String sql = "insert into k_filelog_list values (?,?,?,?,?,?)";
		// The created entry, at the first second of day 1, and the written entry, at the last
		// second of day 3, fall inside the range. The after entry on day 4 and bob's row do not.
		TransactionManager.execute(sql, id + "1", "admin", "/" + id + "/a.txt", 1, year + "-03-01 00:00:00", id + "created");
		TransactionManager.execute(sql, id + "2", "admin", "/" + id + "/a.txt", 5, year + "-03-03 23:59:59", id + "written");
		TransactionManager.execute(sql, id + "3", "admin", "/" + id, 8, year + "-03-04 00:00:00", id + "after");
		TransactionManager.execute(sql, id + "4", "bob", "/" + id + "/a.txt", 2, year + "-03-02 00:00:00", id + "bob");
		String[][] range = { { "Dt_StartTime", year + "-03-01" }, { "Dt_EndTime", year + "-03-03" } };
		String html = get("/units/mydocument/operation_logs/page_filelog_result.jsp", range);
		assertEquals(200, status);
		// Two admin rows are counted, and the newer one comes first.
		assertTrue(html, html.contains("Datagrid_PageBar( '2'") && html.indexOf(id + "written") < html.indexOf(id + "created"));
		assertFalse(html.contains(id + "after") || html.contains(id + "bob"));
		// I_Type 5 keeps only the write entry.
		html = get("/units/mydocument/operation_logs/page_filelog_result.jsp", new String[][] { range[0], range[1], { "I_Type", "5" } });
		assertTrue(html.contains("Datagrid_PageBar( '1'") && html.contains(id + "written"));
		// A start that lies after the end finds nothing.
		html = get("/units/mydocument/operation_logs/page_filelog_result.jsp", new String[][] { { "Dt_StartTime", year + "-03-03" }, { "Dt_EndTime", year + "-03-01" } });
		assertTrue(html.contains("Datagrid_PageBar( '0'"));
	}

	@Test
	public void shareRulesOfPathAndFolders() throws Exception {
		String sql = "insert into k_share_list values (?,?,?,?,?,?,?,?,?)";
		// a.txt gets rules for bob and carol plus one created by bob; the folder gets one for
		// team.
		TransactionManager.execute(sql, id + "1", "/" + id + "/a.txt", "bob", 3, "2099-02-01", 1, "review", 2, "admin");
		TransactionManager.execute(sql, id + "2", "/" + id + "/a.txt", "carol", 1, "2099-03-01", 0, "read", 1, "admin");
		TransactionManager.execute(sql, id + "3", "/" + id, "team", 24, "", 1, "folder", 1, "admin");
		TransactionManager.execute(sql, id + "4", "/" + id + "/a.txt", "dave", 1, "", 1, "bob's own", 1, "bob");
		String html = get("/units/mydocument/properties/share/page_share_list.jsp", new String[][] { { "Tx_Path", "/" + id + "/a.txt" } });
		assertEquals(200, status);
		// id2 is listed before id1.
		assertTrue(html, html.contains("RuleId='" + id + "2'") && html.indexOf(id + "2") < html.indexOf(id + "1"));
		assertTrue(html.contains("\"carol\"") && html.contains("\"2099-03-01\"") && html.contains("\"team\""));
		// The folder rule shows its user but has no selectable RuleId, and dave's rule, created by
		// bob, is absent.
		assertFalse(html.contains("RuleId='" + id + "3'") || html.contains("\"dave\""));
		html = get("/units/mydocument/properties/share/page_share_list.jsp", new String[][] { { "Tx_Path", "/" + id + "/none" } });
		// A path under the folder with no rules of its own still shows the folder's rule.
		assertTrue(html.contains("\"team\"") && !html.contains("\"carol\""));
	}

	@Test
	public void copyDialogShowsItsBarAndCancels() throws Exception {
		// Opened with an empty Pk_PropOperationId, the dialog starts at 0%.
		HtmlPage page = browse("/units/mydocument/operation_copy/page_do_copy.jsp", new String[][] { { "Pk_PropOperationId", "" } });
		assertEquals("0%", page.getHtmlElementById("ProgressBar").asText());
		// The copy operation id is read from the page's JSON.
		Matcher op = Pattern.compile("Pk_CopyOperationId\":\"(\\w+)").matcher(page.asXml());
		assertTrue(op.find());
		((HtmlElement) page.getFirstByXPath("//button[text()='取消']")).click();
		// After cancel, the cache entry admin_MyDocument_Copy_Status_ plus that id holds 3.
		assertEquals("3", KBus.invoke("CacheModel", "get", null, "admin_MyDocument_Copy_Status_" + op.group(1)));
		page.getWebClient().closeAllWindows();
	}

	@Test
	public void formTemplateNameRule() throws Exception {
		TransactionManager.execute("insert into k_filetemplate_form values (?,?,?)", id + "Form", "form", "/" + id + ".doc");
		HtmlPage page = browse("/units/mydocument/operation_createfile/[deleted] formfile/page_main.jsp", new String[][] { { "Tx_ParentPath", "/" + id } });
		List<String> alerts = new ArrayList<String>();
		// The handler is set before any click, so every alert is collected.
		page.getWebClient().setAlertHandler(new CollectingAlertHandler(alerts));
		((HtmlElement) page.getFirstByXPath("//input[@value='" + id + "Form']")).click();
		HtmlInput name = (HtmlInput) page.getHtmlElementById("Input_FileName");
		// The pipe is a forbidden character, so saving shows one alert and stays on the page.
		name.setValueAttribute("a|b");
		page.getHtmlElementById("Btn_save").click();
		assertTrue(alerts.toString(), alerts.size() == 1 && alerts.get(0).startsWith("名称中不能包含"));
		name.setValueAttribute("a.doc");
		// A valid name leads to step two, which carries the name and the chosen template.
		page = page.getHtmlElementById("Btn_save").click();
		assertTrue(page.getUrl().getPath().endsWith("page_step2.jsp"));
		assertTrue(page.asXml().contains("value=\"a.doc\"") && page.asXml().contains(id + "Form"));
		page.getWebClient().closeAllWindows();
	}
}
