/*
 * Checks the public favorites pages against the categories and files written in favorites(). P is
 * a top-level category with three files; D and G sit under P; S names only bob and carol. Tests
 * browse as admin and as a user reached through a parent group, and also read the admin content
 * page and the subcategory call.
 */
package org.apache.jsp.units.publicfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.core.TransactionManager;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import org.junit.BeforeClass;
import org.junit.Test;

/** browse public favorites, files of a category (admin), subcategories (ajax) */
public class PublicFavoritePagesTest extends KassWebTestBase {

	static String id = "t" + System.nanoTime();

	@BeforeClass
	public static void favorites() throws Exception {
		String sql = "insert into k_publicfavorite_category values (?,?,?,?)";
		// Columns as stored: id, parent, users and a number. P and S have no parent.
		TransactionManager.execute(sql, id + "P", "", "", 1);
		TransactionManager.execute(sql, id + "S", "", "bob, carol", 2);
		// D names admin, and G names the root group Groups.
		TransactionManager.execute(sql, id + "D", id + "P", "carol,admin", 2);
		TransactionManager.execute(sql, id + "G", id + "P", "Groups", 1);
		// The path serves as both key and file, and the last name holds &amp; literally.
		for (String f : new String[] { "/" + id + "/a.txt", "/" + id + "/b.doc", "/" + id + "/R&amp;D.txt" }) TransactionManager.execute("insert into k_publicfavorite_file values (?,?,?)", f, id + "P", f);
	}

	@Test
	public void browseWithBreadcrumbAndViewers() throws Exception {
		String html = get("/units/publicfavorite/navigate/page_public_favorite.jsp", new String[][] { { "Tx_Category", id + "P" } });
		assertEquals(200, status);
		assertTrue(html, html.contains("OpenCategory(\\\"" + id + "G\\\")") && html.contains("OpenCategory(\\\"" + id + "D\\\")"));
		assertTrue(html.contains("OpenFileDetail(\\\"/" + id + "/b.doc\\\")") && html.contains(">a.txt</a>"));
		html = get("/units/publicfavorite/navigate/page_public_favorite.jsp", new String[][] { { "Tx_Category", id + "D" } });
		// On D, the breadcrumb shows P before D.
		assertTrue(html.indexOf("OpenCategory('" + id + "P')") < html.indexOf("OpenCategory('" + id + "D')"));
		html = get("/units/publicfavorite/navigate/page_public_favorite.jsp");
		// At the top level P is listed but S is not, since S's users do not include admin.
		assertTrue(html.contains("OpenCategory(\\\"" + id + "P\\\")") && !html.contains(id + "S"));
		// An unknown category gives 200 and no rows.
		html = get("/units/publicfavorite/navigate/page_public_favorite.jsp", new String[][] { { "Tx_Category", id + "x" } });
		assertEquals(200, status);
		assertFalse(html.contains("Datagrid_AddRow"));
	}

	@Test
	public void aMemberOfASubgroupSeesACategoryListedForTheGroupAbove() throws Exception {
		TransactionManager.execute("insert into k_publicfavorite_category values (?,?,?,?)", id + "T", "", id + "Sales", 3);
		TransactionManager.execute("insert into k_auth_user(Pk_UserId, Tx_Password, I_Active) values(?,?,1)", id + "u", com.calrovik.manager.imexport.MD5.EncoderByMd5("pw"));
		// The user sits in East, and East sits in Sales.
		TransactionManager.execute("insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId) values(?,?,?),(?,?,?)", id + "1", id + "u", id + "East", id + "2", id + "East", id + "Sales");
		// Through East, the user reaches T, which is listed for Sales.
		assertTrue(getAs(signIn(id + "u", "pw"), "/units/publicfavorite/navigate/page_public_favorite.jsp").contains("OpenCategory(\\\"" + id + "T\\\")"));
		// Admin is not in Sales and does not see T.
		assertFalse(get("/units/publicfavorite/navigate/page_public_favorite.jsp").contains(id + "T"));
	}

	@Test
	public void filesOfCategory() throws Exception {
		String html = get("/units/publicfavorite/system/page_content.jsp", new String[][] { { "Tx_Category", id + "P" } });
		assertEquals(200, status);
		assertTrue(html, html.contains("value=\\\"/" + id + "/a.txt\\\"") && html.contains("value=\\\"/" + id + "/b.doc\\\""));
		assertFalse(get("/units/publicfavorite/system/page_content.jsp", new String[][] { { "Tx_Category", id + "x" } }).contains("Datagrid_AddRow"));
		// a name is shown and selected as it is stored
		HtmlPage page = browse("/units/publicfavorite/system/page_content.jsp", new String[][] { { "Tx_Category", id + "P" } });
		// The entity in the name is shown as typed, not decoded to an ampersand.
		assertTrue(page.asText(), page.asText().contains("R&amp;D.txt"));
		assertEquals(1, page.getByXPath("//input[@value='/" + id + "/R&amp;D.txt']").size());
		page.getWebClient().closeAllWindows();
	}

	@Test
	public void subcategories() throws Exception {
		// A JSON array of P's children: G, stored with 1, comes before D, stored with 2.
		assertEquals("[\"" + id + "G\",\"" + id + "D\"]", get("/units/publicfavorite/system/ajax_get_subcategory.jsp?Tx_Category=" + id + "P").trim());
		// An unknown category gives an empty array.
		assertEquals("[]", get("/units/publicfavorite/system/ajax_get_subcategory.jsp?Tx_Category=" + id + "x").trim());
	}
}
