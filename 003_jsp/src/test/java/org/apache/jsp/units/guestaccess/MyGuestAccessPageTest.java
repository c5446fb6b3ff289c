/*
 * Checks the page that lists the current user's guest links. Rows of other users are left out,
 * newer links come first, and the batch-delete button is shown. One test reads the HTML directly;
 * the other renders the page in HtmlUnit and reads the table rows.
 */
package org.apache.jsp.units.guestaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import org.junit.Test;

/** my guest links */
public class MyGuestAccessPageTest extends KassWebTestBase {

	@Test
	public void myLinks() throws Exception {
		String id = "t" + System.nanoTime();
		String sql = "insert into k_guestaccess_list values (?,?,?,1,?,?,?,?,'','')";
		TransactionManager.execute(sql, id + "1", "admin", "/" + id + "/a.txt", "2099-12-01 10:00:00", "2100-01-31", 1, 2);
		TransactionManager.execute(sql, id + "2", "admin", "/" + id + "/b.pdf", "2099-12-05 11:00:00", "2099-12-06 00:00:00", 2, 3);
		TransactionManager.execute(sql, id + "3", "bob", "/" + id + "/c.txt", "2099-12-05 11:00:00", "2100-01-06", 1, 1);
		// Page index 1000 lies far past the rows, yet the page still lists them.
		String html = get("/units/guestaccess/desktop/page_public_myguestaccess.jsp", new String[][] { { "I_PageLimit", "1000" }, { "I_PageIndex", "1000" } });
		assertEquals(200, status);
		// The rows sit inside JavaScript strings, so the quotes around the ids arrive escaped.
		assertTrue(html, html.contains("doDetail(\\\"" + id + "2\\\")") && html.contains("doDetail(\\\"" + id + "1\\\")"));
		// The end time is shown without its time of day.
		assertTrue(html.contains("\"2099-12-05 11:00:00\",\"2099-12-06\"") && html.contains(">b.pdf</a>"));
		// bob's link is not listed for admin.
		assertTrue(!html.contains(id + "3"));
		// The model returns null for a user who has no links.
		assertNull(KBus.invoke("GuestAccessModel", "getMyGuestList", id, 1));
	}

	@Test
	public void myLinksInABrowser() throws Exception {
		String id = "t" + System.nanoTime();
		String sql = "insert into k_guestaccess_list values (?,?,?,1,?,?,1,2,'','')";
		TransactionManager.execute(sql, id + "1", "admin", "/" + id + "/a.txt", "2099-12-01 10:00:00", "2100-01-31");
		TransactionManager.execute(sql, id + "2", "admin", "/" + id + "/b.pdf", "2099-12-05 11:00:00", "2100-01-31");
		HtmlPage page = browse("/units/guestaccess/desktop/page_public_myguestaccess.jsp", new String[][] { { "I_PageLimit", "100000" } });
		String rows = ""; // the file names of this test's rows, as the table shows them
		for (HtmlElement tr : page.getHtmlElementById("DataGrid_Div").getElementsByTagName("tr"))
			if (tr.asXml().contains(id)) rows += tr.getElementsByTagName("a").get(0).asText() + "|";
		// b.pdf, created later, is listed before a.txt.
		assertEquals("b.pdf|a.txt|", rows);
		assertTrue(page.getHtmlElementById("ButtonDiv").asText().contains("批量删除链接"));
		page.getWebClient().closeAllWindows();
	}
}
