/*
 * Checks that the language, user, UI option, top-menu, lock-list, skin and preview pages render
 * from rows written straight into the user tables. The class setup starts the web application as
 * admin and adds two groups and two users, all suffixed with Run. The class teardown deletes every
 * row those ids left in the user tables. Each test reads a page through get or getAs and checks
 * the status and HTML, or calls a model through KBus.invoke. Tests that add their own rows, files
 * or locks remove them in a finally block.
 */
package com.calrovik.bus.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages over the language, user, UI option, top-menu and WEBDAV models, with groups and users put in the tables
 * with the manager's PageOfUser SQL (group GroupA_ under Groups, GroupB_ under GroupA_; users UserX_ in both groups, UserY_
 * in none, its skin blue).
 */
public class UserLanguageMenuPagesTest extends KassWebTestBase {

	/**
	 * The first six characters of a random id make the group and user names differ between runs,
	 * so rows left by an earlier run do not match these assertions.
	 */
	private static final String Run = KStringTools.getRandomId().substring(0, 6);
	private static final String GroupA = "GroupA_" + Run, GroupB = "GroupB_" + Run, UserX = "UserX_" + Run, UserY = "UserY_" + Run;

	@BeforeClass
	public static void importUsers() throws Exception {
		startWebApplication();
		asUser("admin");
		addGroup(GroupA, "Groups");
		addGroup(GroupB, GroupA);
		addUser(UserX, "Xiao Xu", GroupA + ";" + GroupB);
		addUser(UserY, "", "");
		// UserY's MyCssType parameter of blue is what defaultSkinIsSentToTheUsersSkin expects the
		// default skin to redirect to.
		TransactionManager.execute("insert into k_user_param(Pk_UserId, Tx_Name, Tx_Value) values(?,?,?)", UserY, "MyCssType", "blue");
	}

	@AfterClass
	public static void removeUsers() throws Exception {
		// Groups and users share the Pk_UserId column, so one loop deletes both kinds of row from
		// the five tables, including tables an id never wrote to.
		for (String id : new String[] { GroupA, GroupB, UserX, UserY }) {
			for (String table : new String[] { "k_user_list", "k_user_prop", "k_user_group_tree", "k_auth_user", "k_user_param" })
				TransactionManager.execute("delete from " + table + " where Pk_UserId= ?", id);
		}
	}

	private static void addGroup(String group, String parent) throws Exception {
		// Groups are written with I_Type 2 and users with I_Type 1; the group's parent goes in
		// k_user_group_tree with order 1.
		TransactionManager.execute("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)", KStringTools.getRandomId(), group, 2);
		TransactionManager.execute("insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) values(?,?,?,?)", KStringTools.getRandomId(), group, parent, 1);
	}

	private static void addUser(String user, String nick, String groups) throws Exception {
		TransactionManager.execute("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)", KStringTools.getRandomId(), user, 1);
		// An empty nickname is stored as the user id, which is why the lock list shows UserY by
		// its id.
		TransactionManager.execute("insert into k_user_prop(Pk_Id, Pk_UserId, Tx_NickName, Tx_Email, Tx_Phone) values(?,?,?,?,?)", KStringTools.getRandomId(), user, nick.length() == 0 ? user : nick, "", "");
		TransactionManager.execute("insert into k_auth_user(Pk_UserId, Tx_Password,I_Active,I_ModifyPasswd) values(?,?,?,?)", user, "1B0C2L2PlpHlcYnY0EgItt==", 1, 1);
		// The group list is split on semicolons; when stringsClear gives null for the pieces no
		// membership row is written, otherwise each piece becomes a parent row, so
		// "GroupA_r;GroupB_r" gives two rows.
		for (String g : KStringTools.stringsClear(groups.split(";")) == null ? new String[0] : groups.split(";"))
			TransactionManager.execute("insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) values(?,?,?,?)", KStringTools.getRandomId(), user, g, 1);
	}

	@Test
	public void topMenuPageListsTheConfigurations() throws Exception {
		String first = "Menu1_" + Run, second = "Menu2_" + Run;
		// I_Order -2 sorts this row ahead of the -1 row, which the indexOf check below depends on.
		TransactionManager.execute("insert into k_topmenu_config(Pk_Id, Tx_UserScope, Tx_MenuIds, Tx_ControlIds, I_Order) values(?,?,?,?,?)", first, GroupA, "Menu_Desktop,Menu_Workflow", "Control_FileRecycled,Control_KFSDataServer", -2);
		TransactionManager.execute("insert into k_topmenu_config(Pk_Id, Tx_UserScope, Tx_MenuIds, Tx_ControlIds, I_Order) values(?,?,?,?,?)", second, UserX, "Menu_Nowhere", "", -1);
		try {
			String html = get("/basic/system/ui/topmenu/page_main.jsp");
			assertEquals(200, status);
			assertTrue(html.contains("界面配置列表:"));
			// The group row's menu and control ids come out as their display names, while the user
			// row keeps the unknown id Menu_Nowhere as written and its empty control list becomes
			// an empty string.
			assertTrue(html.contains("\"" + GroupA + "\", \"我的桌面,工作流\",\"文件回收站,KFS数据服务器管理\""));
			assertTrue(html.contains("\"" + UserX + "\", \"Menu_Nowhere\",\"\""));
			assertTrue(html.indexOf(first) < html.indexOf(second));
		} finally {
			TransactionManager.execute("delete from k_topmenu_config where Pk_Id in (?,?)", first, second);
		}
	}

	@Test
	public void userBrowseFramesRender() throws Exception {
		// get leaves the response code in status, so each status check refers to the page fetched
		// just before it.
		assertTrue(get("/basic/system/user/browse/group/page_browse_group.jsp").contains("新建组"));
		assertEquals(200, status);
		assertTrue(get("/basic/system/user/browse/role/page_browse_role.jsp").contains("新建角色"));
		assertEquals(200, status);
	}

	@Test
	public void pagesWithoutModelsRenderTheirTexts() throws Exception {
		String[][] pages = {
			{ "/units/action/system/page_run_action.jsp", "添加动作" },
			{ "/units/filetemplate/system/foldtemplate/page_fold_template.jsp", "添加文件夹" },
			{ "/units/filetemplate/system/permissiontemplate/page_add_permissiontemplate_rule.jsp", "完全控制" },
			{ "/units/workflow/system/template/modify/page_edit_activity_basic.jsp", "活动名称" },
			{ "/basic/file/operation_createfile/multi/iframe_progress.jsp", "令牌已过期" } };
		for (String[] page : pages) {
			// The same Tx_TemplateName parameter goes to every page, and the page path is the
			// assertion message so a failure names the page.
			String html = get(page[0], new String[][] { { "Tx_TemplateName", "tpl" } });
			assertEquals(page[0], 200, status);
			assertTrue(page[0], html.contains(page[1]));
		}
		String progress = "/basic/file/operation_createfile/multi/iframe_progress.jsp";
		// A callback that is a function call is written into the page's script as the value of js.
		assertTrue(get(progress, new String[][] { { "Js_Success", "window.parent.JS_OnUpload_Success()" } }).contains("var js = \"window.parent.JS_OnUpload_Success()\""));
		// a callback that is not a call of a function is not run (its quotes broke the page's script)
		assertFalse(get(progress, new String[][] { { "Js_Cancel", "document.title=\"x\"" } }).contains("document.title"));
		String html = get("/units/preview/viewer/page_jt2go.jsp", new String[][] { { "Tx_URI", "/kass/viewer/a.jt" } });
		assertEquals(200, status);
		assertTrue(html.contains("http://127.0.0.1:" + port + "/kass/viewer/a.jt"));
	}

	@Test
	public void imageViewerPagesThroughTheImagesOfItsFolder() throws Exception {
		File dir = new File(KBus.getAppPath(), "_lang_" + Run);
		dir.mkdirs();
		// The three empty files are enough, because only the file names are listed.
		for (String name : new String[] { "b.png", "a.JPG", "notes.txt" }) new FileOutputStream(new File(dir, name)).close();
		try {
			String html = get("/units/preview/viewer/page_images.jsp", new String[][] { { "Tx_URI", "kass/" + dir.getName() } });
			assertEquals(200, status);
			// Both extensions count as images whatever their case, and they are listed in name
			// order, so a.JPG comes before b.png; the text file is left out.
			assertTrue(html.contains("a.JPG") && html.contains("b.png") && html.indexOf("a.JPG") < html.indexOf("b.png"));
			assertFalse(html.contains("notes.txt"));
			// A Tx_URI of "../.." must not list the folder's text file.
			assertFalse(get("/units/preview/viewer/page_images.jsp", new String[][] { { "Tx_URI", "../.." } }).contains("notes.txt"));
		} finally {
			for (File f : dir.listFiles()) f.delete();
			dir.delete();
		}
	}

	@Test
	public void lockListShowsEachUserWithNickNameAndGroups() throws Exception {
		String dir = "/lang_" + Run;
		asUser("admin");
		// Each file is uploaded in three steps, acquiring a token, sending the bytes with it and
		// submitting it, and is then checked out so that it shows up in the lock list.
		KBus.invoke("PublicFileModel", "createDir", dir);
		String[][] files = { { UserX, dir + "/x.txt" }, { UserY, dir + "/y.txt" }, { "nobody", dir + "/z.txt" } };
		try {
			for (String[] f : files) {
				asUser(f[0]);
				String token = (String) KBus.invoke("PublicFileModel", "acquireUploadToken", f[1], true, true);
				KBus.invoke("KFSModel", "KFS_UploadTokenData", token, new ByteArrayInputStream(f[0].getBytes()));
				KBus.invoke("PublicFileModel", "submitUploadToken", token, f[1], true, true);
				KBus.invoke("LockModel", "checkout", f[1]);
			}
			// A page limit of 100000 keeps all three locks on one page.
			String html = get("/basic/system/filelock/page_filelock.jsp", new String[][] { { "I_PageLimit", "100000" } });
			assertEquals(200, status);
			// A user with a nickname is shown by it, with the nickname and the comma-joined groups
			// in the title; a user with no rows, such as nobody, is shown by id alone.
			assertTrue(html.contains("title='Xiao Xu[" + GroupA + "," + GroupB + "]'>Xiao Xu</a>"));
			assertTrue(html.contains("title='" + UserY + "'>" + UserY + "</a>"));
			assertTrue(html.contains("title='nobody'>nobody</a>"));
		} finally {
			// The loop ends as nobody, so admin is set again before the files are deleted.
			asUser("admin");
			for (String[] f : files) KBus.invoke("PublicFileModel", "deleteFile", f[1]);
		}
	}

	@Test
	public void defaultSkinIsSentToTheUsersSkin() throws Exception {
		String session = signIn(UserY, "");
		getAs(session, "/common_css/default/main.css");
		// UserY's blue skin parameter turns the default stylesheet request into a 302 redirect to
		// the blue one.
		assertEquals(302, status);
		assertTrue(location.endsWith("/kass/common_css/blue/main.css"));
		get("/common_css/default/main.css");
		// The request just before went without the session, so no user skin applies and no
		// redirect is given; a skin other than default is not redirected either.
		assertTrue(status != 302);
		getAs(session, "/common_css/other/main.css");
		assertTrue(status != 302);
	}

	@Test
	public void fileMenuFollowsTheUiOptionsAndWebdav() throws Exception {
		TransactionManager.execute("insert into k_ui_option(Tx_Key, Tx_Value) values(?,?)", "WebCM_PrintFile", "false");
		try {
			String html = get("/basic/file/common/file_operation.jsp");
			// The WebCM_PrintFile row turns the print entry off, while PreviewFile has no row and
			// stays on.
			assertTrue(html.contains("var Menu_PrintFile = \"false\"==\"true\";"));
			assertTrue(html.contains("var Menu_PreviewFile = \"true\"==\"true\";"));
			assertTrue(html.contains("Id_WebdavView"));
		} finally {
			TransactionManager.execute("delete from k_ui_option where Tx_Key= ?", "WebCM_PrintFile");
		}
	}

	@Test
	public void languageCodesJoinedByPlusAreLookedUpOneByOne() throws Exception {
		// Each plus-separated piece is looked up on its own, and a piece that is not a code, such
		// as "/", is kept as written.
		assertEquals("请选择用户/组", KBus.invoke("LanguageModel", "getLanguage", "v.pleaseselect+v.user+/+v.group", "zh-cn"));
		assertEquals("v.nosuchcode", KBus.invoke("LanguageModel", "getLanguage", "v.nosuchcode", "zh-cn"));
		// An unknown code or an unknown language gives the code back, a null language still gives
		// the Chinese text, and an empty code gives an empty string.
		assertEquals("v.user", KBus.invoke("LanguageModel", "getLanguage", "v.user", "xx"));
		assertEquals("用户", KBus.invoke("LanguageModel", "getLanguage", "v.user", null));
		assertEquals("", KBus.invoke("LanguageModel", "getLanguage", "", "zh-cn"));
	}
}
