/*
 * Checks three workflow pages of the web application against rows the class inserts once before
 * all tests: the navigation tree (as raw HTML and in a scripted browser), the processes linked to
 * a file path, and the detail of one task. Every inserted name, process id and link id starts with
 * the per-run id, so assertions find this run's rows among any others in the tables. The tests
 * rely only on the shared inserted data, not on each other, so their order does not matter.
 */
package org.apache.jsp.units.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.core.TransactionManager;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import org.junit.BeforeClass;
import org.junit.Test;

/** workflow navigation, processes linked to a file, task detail */
public class WorkflowPagesTest extends KassWebTestBase {

	/**
	 * The nanoTime prefix keeps ids unique across runs; rows are never deleted, so a fixed prefix
	 * would collide with earlier runs.
	 */
	static String id = "t" + System.nanoTime(), path = "/" + id + "/a.txt";

	@BeforeClass
	public static void processes() throws Exception {
		String sql = "insert into k_workflow_template values (?,?)";
		// Two categories: HR holds Leave, Fin holds Buy and Claim, which the tree tests group and
		// order.
		TransactionManager.execute(sql, id + "Leave", id + "HR");
		TransactionManager.execute(sql, id + "Buy", id + "Fin");
		TransactionManager.execute(sql, id + "Claim", id + "Fin");
		// One finished task with one entry in each log list, so every section of the detail page
		// has something to show.
		String task = "<task><id>T1</id><activityname>Approve</activityname><executor>bob</executor><agent>carol</agent><statustype>finished</statustype>"
				+ "<operationname>Agree</operationname><dataloglist><datalog><name>Amount</name><oldvalue>100</oldvalue><newvalue>120</newvalue></datalog></dataloglist>"
				+ "<actionloglist><actionlog><actionorder>1</actionorder><actionname>Notify</actionname><runresult>sent</runresult></actionlog></actionloglist>"
				+ "<executorchangeloglist><executorchangelog><time>2026-12-10 10:00:00</time><changeuser>admin</changeuser><oldexecutor>dave</oldexecutor>"
				+ "<newexecutor>bob</newexecutor></executorchangelog></executorchangeloglist></task>";
		sql = "insert into k_workflow_process values (?,?,?,?,?,?,?,?)";
		// The template's data list declares Amount as number, which the detail page must pair with
		// the task's data log.
		TransactionManager.execute(sql, id + "1", id + "Buy", "admin", "Printers", 1765357200000L, 0, "running",
				"<workflow><template><datalist><data><name>Amount</name><type>number</type></data></datalist></template><process><tasklist>" + task + "</tasklist></process></workflow>");
		// Process 2 differs from 1 and 3 in being over, with a nonzero end value and only carol as
		// executor; the file page is expected to leave it out.
		TransactionManager.execute(sql, id + "2", id + "Leave", "bob", "Holiday", 1765443600000L, 1765530000000L, "over", "<workflow><process><tasklist><task><executor>carol</executor></task></tasklist></process></workflow>");
		TransactionManager.execute(sql, id + "3", id + "Claim", "carol", "Taxi", 1765443600000L, 0, "running", "<workflow><process><tasklist><task><executor>bob</executor><agent>admin</agent></task></tasklist></process></workflow>");
		// All three processes are linked to the same path, so any process missing from the file
		// page was filtered out rather than unlinked.
		for (int i = 1; i <= 3; i++) TransactionManager.execute("insert into k_workflow_linkfile values (?,?,?)", id + "K" + i, id + i, path);
	}

	@Test
	public void navigationTree() throws Exception {
		String html = get("/units/workflow/navigation/page_navigation_content.jsp");
		assertEquals(200, status);
		// The tree is written as script calls pairing a node id with its parent id: categories
		// hang off Id_ProcessList, templates off their category.
		assertTrue(html, html.contains("'Id_Category_" + id + "Fin', 'Id_ProcessList'") && html.contains("'Id_Template_" + id + "Leave', 'Id_Category_" + id + "HR'"));
		// Buy is inserted before Claim and also sorts first, so either order the page uses passes.
		assertTrue(html.indexOf("Id_Template_" + id + "Buy") < html.indexOf("Id_Template_" + id + "Claim"));
	}

	@Test
	public void navigationTreeInABrowser() throws Exception {
		HtmlPage page = browse("/units/workflow/navigation/page_navigation_content.jsp", null);
		// Finds the list item whose span text is exactly the Fin category name.
		HtmlElement fin = page.getFirstByXPath("//li[span='" + id + "Fin']");
		assertEquals("+", ((HtmlElement) fin.getFirstByXPath("span")).asText()); // a category stays closed until it is opened
		String templates = ""; // the templates in the category's folder
		for (HtmlElement li : fin.getElementsByTagName("li")) templates += li.getTextContent() + "|";
		assertEquals(id + "Buy|" + id + "Claim|", templates);
		((HtmlElement) fin.getFirstByXPath("span")).click();
		// Clicking the category's span toggles its marker to open.
		assertEquals("-", ((HtmlElement) fin.getFirstByXPath("span")).asText());
		// Releases the HtmlUnit windows opened for this page.
		page.getWebClient().closeAllWindows();
	}

	@Test
	public void processesLinkedToFileThatTheUserMayList() throws Exception {
		String html = get("/units/workflow/file/page_file_link_process.jsp", new String[][] { { "Tx_Path", path } });
		assertEquals(200, status);
		assertTrue(html, html.contains("Pk_ProcessId='" + id + "1'") && html.contains("Pk_ProcessId='" + id + "3'") && html.contains("Printers"));
		assertFalse(html.contains(id + "2"));
		// A path differing only by a trailing character must match no link and render no process
		// rows.
		assertFalse(get("/units/workflow/file/page_file_link_process.jsp", new String[][] { { "Tx_Path", path + "x" } }).contains("Pk_ProcessId='"));
	}

	@Test
	public void taskDetail() throws Exception {
		String html = get("/units/workflow/detail/tasklist/page_task_detail.jsp", new String[][] { { "Pk_ProcessId", id + "1" }, { "Pk_TaskId", "T1" } });
		assertEquals(200, status);
		// dave appears only in the executor change log, so this proves that log is rendered.
		assertTrue(html, html.contains(id + "Buy") && html.contains("Approve") && html.contains("Agree") && html.contains("dave"));
		// The data type comes from the template part of the XML, the new value 120 from the task's
		// data log, both written into page script.
		assertTrue(html.contains("var dataType = \"number\"") && html.contains("Notify") && html.contains("\"120\""));
		// An unknown process id still answers 200 but shows no task content.
		html = get("/units/workflow/detail/tasklist/page_task_detail.jsp", new String[][] { { "Pk_ProcessId", id + "x" }, { "Pk_TaskId", "T1" } });
		assertEquals(200, status);
		assertFalse(html.contains("Approve"));
	}
}
