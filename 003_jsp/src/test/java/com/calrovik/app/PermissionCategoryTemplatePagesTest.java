/*
 * Checks the permission, category and file-template pages over HTTP against rows that this class
 * writes itself. data() builds the folders, a user inside a group and a role, permission rules,
 * category properties and rules, a serial number, a form template and fold-template rules, all
 * named with the suffix X, and then signs the user in. Tests read the pages as admin through get,
 * or as that user through getAs with userSession. They pull values out of the returned HTML with
 * the regex helpers all, groups, permissionRow and rights. The move test reorders the
 * fold-template rules in place.
 */
package com.calrovik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.imexport.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages of permissions (rules of a node, file properties), categories and file templates, asked over
 * HTTP as admin and as a user in a group and a role, on data with names of their own.
 */
public class PermissionCategoryTemplatePagesTest extends KassWebTestBase {

	/**
	 * Eight characters of a random id, appended to every name below so this class's folders and
	 * rows stay apart from those of other runs and classes.
	 */
	static final String X = KStringTools.getRandomId().substring(0, 8);
	static final String ROOT = "/pt" + X, USER = "ptu" + X, GROUP = "ptg" + X, ROLE = "ptr" + X;
	static final String CAT = "ptc" + X, TPL = "ptt" + X, FORM = "ptf" + X;
	/**
	 * Session of USER, set at the end of data() and passed to getAs wherever a test asks as the
	 * non-admin user.
	 */
	static String userSession;

	static void sql(String sql, Object... params) throws Exception {
		TransactionManager.execute(sql, params);
	}

	// a rule at path with its priority there
	static void rule(String id, String path, String users, int scope, int type, int priority) throws Exception {
		// Writes the rule and its priority row under the same key, id plus X. The advance term is
		// left empty, and scope and type are stored as given.
		sql("insert into k_permission_list(Pk_RuleId, Tx_Path, Pk_UserIds, I_Scope, Tx_AdvanceTerm, I_PermissionType) values(?,?,?,?,'',?)", id + X, path, users, scope, type);
		sql("insert into k_permission_priority(Pk_Id, Tx_Path, Pk_RuleId, I_Priority) values(?,?,?,?)", id + X, path, id + X, priority);
	}

	@BeforeClass
	public static void data() throws Exception {
		asUser("admin");
		// The five folders the permission tests read: shared/docs gets a rule of its own, and
		// closed gets a row that stops inheritance.
		for (String p : new String[] { ROOT, ROOT + "/shared", ROOT + "/shared/docs", ROOT + "/closed", ROOT + "/open" })
			KBus.invoke("PublicFileModel", "createDir", p);
		// tplDir grows one level per pass: /FileTemplateModel, then
		// /FileTemplateModel/FoldTemplate, then .../FoldTemplate/ptt plus X, then .../dept, so
		// each system folder is created below the one before it.
		String tplDir = "";
		for (String p : new String[] { "FileTemplateModel", "FoldTemplate", TPL, "dept" })
			KBus.invoke("SystemFileModel", "createDir", tplDir += "/" + p);

		// The password is stored as the MD5 of "pw", the same word signIn uses at the end of
		// setup.
		sql("insert into k_auth_user(Pk_UserId, Tx_Password, I_Active) values(?,?,1)", USER, MD5.EncoderByMd5("pw"));
		// Two rows: the group under the root group 'Groups', and the user under the group, giving
		// the chain USER, GROUP, Groups that rules a and d match through.
		sql("insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId) values(?,?,'Groups'),(?,?,?)", GROUP, GROUP, USER, USER, GROUP);
		// The user under ROLE, which rule b names.
		sql("insert into k_user_role_tree(Pk_Id, Pk_UserId, Pk_ParentRoleId) values(?,?,?)", USER, USER, ROLE);
		// the group's visible+preview+download (41) outranks the role's full control on shared; docs adds modify for the user
		rule("a", ROOT + "/shared", GROUP + ",somebody", 2, 41, 1);
		rule("b", ROOT + "/shared", ROLE, 2, 512, 2);
		rule("c", ROOT + "/shared/docs", USER, 1, 65, 1);
		// Rule d names the root group itself, so the user reaches it through GROUP; the rights
		// test expects it to apply to ROOT's children only.
		rule("d", ROOT, "Groups", 5, 1, 1);
		sql("insert into k_permission_inherit(Pk_Id, Tx_Path, I_InheritType, I_CanModifyInheritRulePrior) values(?,?,1,1)", X, ROOT + "/closed"); // 1: not inherited, may not change (the manager's import)

		// lvl is a select with options low,high and default low, bind type 1; no is a string with
		// bind type 2. The property list test expects lvl shown and no hidden.
		sql("insert into k_category_props(Tx_PropertyName, Tx_PropertyType, Tx_DefaultValue, Tx_Parameter, I_BindType) values(?,'select','low','low,high',1),(?,'string','',null,2)", "lvl" + X, "no" + X);
		// Binds both properties to CAT, no at order 1 and lvl at order 2; the auto-number dialog
		// is expected to list them in that order.
		sql("insert into k_category_cat_props(Pk_Id, Tx_Category, Tx_PropertyName, I_Order) values(?,?,?,1),(?,?,?,2)", "1" + X, CAT, "no" + X, "2" + X, CAT, "lvl" + X);
		// c1 gives GROUP type 3 at priority 1, and c2 gives USER type 12 at priority 2; the
		// category rule page must keep this order.
		sql("insert into k_category_rules(Pk_RuleId, Tx_Category, Pk_UserIds, I_PermissionType, I_Priority) values(?,?,?,3,1),(?,?,?,12,2)", "c1" + X, CAT, GROUP, "c2" + X, CAT, USER);
		// A serial number named sn plus X, at value 7, for the auto-number dialog's serial list.
		sql("insert into k_category_serialnumber(Tx_SerialName, I_Value) values(?,7)", "sn" + X);
		// The xls extension of this path is what the form list shows as the template's type.
		sql("insert into k_filetemplate_form(Tx_TemplateName, Tx_Description, Tx_Path) values(?,'Leave form',?)", FORM, "/FileTemplateModel/FormTemplate/" + FORM + ".xls");
		// Three rules on /dept of TPL: t1 for GROUP with 41 at priority 1, t2 for USER with 512 at
		// 2, and t3 for admin with 1 at 3. The move test swaps them and checks the new order.
		sql("insert into k_filetemplate_rule(Pk_RuleId, Tx_TemplateName, Tx_Path, Pk_UserIds, I_PermissionType, I_Priority) values(?,?,'/dept',?,41,1),(?,?,'/dept',?,512,2),(?,?,'/dept','admin',1,3)",
				"t1" + X, TPL, GROUP, "t2" + X, TPL, USER, "t3" + X, TPL);
		// Signed in last, once the user, group and role rows exist.
		userSession = signIn(USER, "pw");
	}

	/**
	 * Collects group 1 of every match in page order, or an empty list when nothing matches.
	 */
	static List<String> all(String regex, String html) {
		List<String> found = new ArrayList<String>();
		Matcher m = Pattern.compile(regex).matcher(html);
		while (m.find()) found.add(m.group(1));
		return found;
	}

	// the permission list's row of a node: {rule count, inherit label, priority label}
	static List<String> permissionRow(String html, String path) {
		// (?s) lets .*? cross line breaks. Starting from the node's location line, the lazy gaps
		// take the first data3, data4 and data5 after it. When the path is missing the list is
		// empty, and get(0) then throws.
		return groups("(?s)var location = \"" + Pattern.quote(path) + "\";.*?var data3 = (\\d+);.*?var data4 = \"([^\"]+)\";.*?var data5 = \"([^\"]+)\"", html);
	}

	/**
	 * Only the first match is used. Its groups come back in order, or the list is empty when there
	 * is no match.
	 */
	static List<String> groups(String regex, String html) {
		Matcher m = Pattern.compile(regex).matcher(html);
		List<String> g = new ArrayList<String>();
		if (m.find()) for (int i = 1; i <= m.groupCount(); i++) g.add(m.group(i));
		return g;
	}

	// the rights the properties page shows: "Visible=true ..." for the user's session
	static String rights(String session, String path) throws Exception {
		String html = getAs(session, "/basic/file/operation_properties/common/page_file_properties_common.jsp", new String[][] { { "Tx_Path", path } });
		// A match such as canVisible = "true gives Visible = "true, and replacing the space-quote
		// joint gives Visible=true. The pairs are joined by single spaces in page order.
		return String.join(" ", all("var can(\\w+ = \"\\w+)\"", html)).replace(" = \"", "=");
	}

	@Test
	public void permissionListCountsTheRulesOfEachNodeAndShowsItsInheritance() throws Exception {
		String html = get("/basic/system/permission/page_permission_list.jsp", new String[][] { { "Tx_Path", ROOT } });
		List<String> shared = permissionRow(html, ROOT + "/shared"), closed = permissionRow(html, ROOT + "/closed");
		// shared holds rules a and b; closed holds none.
		assertEquals("2", shared.get(0));
		assertEquals("0", closed.get(0));
		// The inherit row of closed makes both its inheritance label and its priority label differ
		// from those of shared.
		assertNotEquals(shared.get(1), closed.get(1));
		assertNotEquals(shared.get(2), closed.get(2));
		// An unknown folder still answers 200 but renders no node rows.
		html = get("/basic/system/permission/page_permission_list.jsp", new String[][] { { "Tx_Path", ROOT + "/nosuchfolder" } });
		assertEquals(200, status);
		assertFalse(html.contains("var location"));
	}

	@Test
	public void filePagesGiveAdminEveryRightAndTheUserOnlyWhatTheFirstMatchingRuleAllows() throws Exception {
		// Ten name=true pairs, each with an optional trailing space, so admin has every right even
		// on closed, which does not inherit.
		assertTrue(rights(adminSession, ROOT + "/closed").matches("(\\w+=true ?){10}"));
		// group rule (priority 1) wins over the role's full control
		assertEquals("Visible=true Preview=true Print=false CreateDir=false CreateFile=false DownloadFile=true ModifyFile=false DeleteFile=false ModifyPermission=false FullControl=false",
				rights(userSession, ROOT + "/shared"));
		// docs' own rule comes before the inherited ones
		assertTrue(rights(userSession, ROOT + "/shared/docs").contains("ModifyFile=true"));
		// The docs rule alone decides there: the download right the group has on shared is not
		// merged in.
		assertTrue(rights(userSession, ROOT + "/shared/docs").contains("DownloadFile=false"));
		// ROOT's rule for every group (the root above the user's group) reaches its children, not ROOT itself
		assertTrue(rights(userSession, ROOT + "/open").startsWith("Visible=true Preview=false"));
		// ROOT itself and closed stay invisible to the user: rule d does not reach ROOT, and
		// closed does not inherit it.
		assertTrue(rights(userSession, ROOT).contains("Visible=false"));
		assertTrue(rights(userSession, ROOT + "/closed").contains("Visible=false"));
	}

	@Test
	public void editFilePropertyOffersSavingOnlyWithTheModifyRight() throws Exception {
		String page = "/units/category/operation_properties/page_edit_file_property.jsp";
		String[][] docs = { { "Tx_Path", ROOT + "/shared/docs" }, { "Tx_PropertyName", "lvl" + X }, { "Tx_PropertyValue", "high" } };
		String[][] shared = { { "Tx_Path", ROOT + "/shared" }, { "Tx_PropertyName", "lvl" + X }, { "Tx_PropertyValue", "high" } };
		// lvl is a select property, so the page sets the type box to select.
		assertTrue(getAs(userSession, page, docs).contains("setSelectOfVal($(\"#PropType\"),\"select\")"));
		// The user holds ModifyFile on docs, so the save button is shown there. On shared the user
		// lacks that right, while admin still gets the button.
		assertTrue(getAs(userSession, page, docs).contains("$(\"#Btn_Save\").show()"));
		assertFalse(getAs(userSession, page, shared).contains("$(\"#Btn_Save\").show()"));
		assertTrue(get(page, shared).contains("$(\"#Btn_Save\").show()"));
		// An unknown property still renders, with an empty type.
		String unknown = get(page, new String[][] { { "Tx_Path", ROOT }, { "Tx_PropertyName", "nosuchproperty" } });
		assertEquals(200, status);
		assertTrue(unknown.contains("setSelectOfVal($(\"#PropType\"),\"\")"));
	}

	@Test
	public void categoryRulesListUsersAndPermissionTypesInPriorityOrder() throws Exception {
		String page = "/units/category/system/category/operation_permission/page_permission_manage.jsp";
		String html = getAs(userSession, page, new String[][] { { "Tx_Category", CAT } });
		// The checkbox values list the rule ids in priority order, c1 then c2.
		assertEquals(java.util.Arrays.asList("c1" + X, "c2" + X), all("value='(\\w+)' onclick='doClickBox", html));
		// {priority, users, labels}: 3 = browse + add file, 12 = remove file + manage subcategories
		List<String> rows = all("doClickBox\\(this\\);'>\",(\"[^;]*)\\);", html);
		// Each of the types 3 and 12 holds two rights, so each label field has exactly two
		// comma-separated names.
		assertTrue(rows.get(0).matches("\"1\",\"" + GROUP + "\",\"[^,\"]+,[^,\"]+\""));
		assertTrue(rows.get(1).matches("\"2\",\"" + USER + "\",\"[^,\"]+,[^,\"]+\""));
		assertNotEquals(rows.get(0).split("\",\"")[2], rows.get(1).split("\",\"")[2]);
		// An unknown category yields no rule rows.
		assertEquals(0, all("value='(\\w+)' onclick='doClickBox", get(page, new String[][] { { "Tx_Category", "nosuchcategory" } })).size());
	}

	@Test
	public void autoNumberDialogOffersTheSerialNumbersAndTheCategorysProperties() throws Exception {
		String page = "/units/category/system/property/page_config_autoincrement.jsp";
		// The current value is passed in with B_HasCategory true, so the dialog also offers CAT's
		// properties.
		String html = get(page, new String[][] { { "Tx_SelectValue", "{YY}{AUTOINC:sn" + X + "}" }, { "B_HasCategory", "true" }, { "Tx_Category", CAT } });
		// There are two item lists: the first holds serial names, the second the category's
		// properties.
		List<String> lists = all("url.put\\(\"Tx_ItemList\", \"([^\"]*)\"", html);
		// Wrapping the list in commas makes the check match the whole name, not a longer name that
		// contains it.
		assertTrue(("," + lists.get(0) + ",").contains(",sn" + X + ","));
		assertEquals("no" + X + ",lvl" + X, lists.get(1));
		assertTrue(html.contains("value=\"{YY}{AUTOINC:sn" + X + "}\""));
		// As the user, without B_HasCategory and with an unknown category, the property list comes
		// out empty.
		lists = all("url.put\\(\"Tx_ItemList\", \"([^\"]*)\"", getAs(userSession, page, new String[][] { { "Tx_Category", "nosuchcategory" } }));
		assertEquals("", lists.get(1));
	}

	@Test
	public void propertyListShowsFilePropertiesAndHidesCategoryOnes() throws Exception {
		String html = get("/units/category/system/property/page_file_property_list.jsp");
		assertTrue(html.contains("PropertyName='lvl" + X + "'"));
		// Options and default are written as data4 and data5, separated by exactly a CRLF and two
		// tabs.
		assertTrue(html.contains("var data4 = \"low,high\";\r\n\t\tvar data5 = \"low\";"));
		// no has bind type 2 and is left out.
		assertFalse(html.contains("PropertyName='no" + X + "'"));
	}

	@Test
	public void foldTemplateRulesAreListedAndOpenedForEditing() throws Exception {
		String html = get("/units/filetemplate/system/foldtemplate/operation_permission/page_permission_manage.jsp", new String[][] { { "Tx_TemplateName", TPL }, { "Tx_Path", "/dept" } });
		// All three rules appear, in priority order.
		assertEquals(java.util.Arrays.asList("t1" + X, "t2" + X, "t3" + X), all("value='(\\w+)' onclick='doClickBox", html));
		String page = "/units/filetemplate/system/foldtemplate/operation_permission/page_modify_permission.jsp";
		// Opens t1 for editing, as the user.
		html = getAs(userSession, page, new String[][] { { "Tx_TemplateName", TPL }, { "Tx_Path", "/dept" }, { "B_Modify", "true" }, { "Pk_RuleId", "t1" + X } });
		assertTrue(html.contains("$(\"#UserId\").val(\"" + GROUP + "\")"));
		// The 41 of t1 comes back as the checked bits 1, 8 and 32, since 1 + 8 + 32 = 41.
		assertEquals(java.util.Arrays.asList("1", "8", "32"), all("setCheckBoxOfVal\\(\"(\\d+)\"\\)", html));
		assertTrue(html.contains("id=\"CreateDir\""));
		// An unknown rule id renders an empty user and no checked boxes.
		html = get(page, new String[][] { { "Tx_TemplateName", TPL }, { "Tx_Path", "/dept" }, { "B_Modify", "true" }, { "Pk_RuleId", "nosuchrule" } });
		assertTrue(html.contains("$(\"#UserId\").val(\"\")"));
		assertTrue(all("setCheckBoxOfVal\\(\"(\\d+)\"\\)", html).isEmpty());
	}

	@Test
	public void movingATemplateRuleSwapsItWithItsNeighbourAndAMissingRuleIsAnError() throws Exception {
		String action = "/units/filetemplate/system/permissiontemplate/action_permissiontemplate_content.jsp";
		asUser("admin");
		// t3 moves up past t2, and the page reports Tx_Info.
		assertTrue(get(action, new String[][] { { "IsMoveUp", "true" }, { "Pk_RuleId", "t3" + X } }).contains("Tx_Info"));
		get(action, new String[][] { { "IsMoveUp", "true" }, { "Pk_RuleId", "t1" + X } }); // already first
		get(action, new String[][] { { "IsMoveDown", "true" }, { "Pk_RuleId", "t2" + X } }); // already last
		// t3 and t2 have swapped, while the two end rules stayed where they were.
		assertArrayEquals(new String[] { "t1" + X, "t3" + X, "t2" + X }, (String[]) KBus.invoke("FileTemplateModel", "getFoldTemplateRuleList", TPL, "/dept"));
		get(action, new String[][] { { "IsMoveDown", "true" }, { "Pk_RuleId", "t1" + X } });
		// Moving t1 down swaps it with t3. The path is passed here without its leading slash, and
		// the same rules are expected.
		assertArrayEquals(new String[] { "t3" + X, "t1" + X, "t2" + X }, (String[]) KBus.invoke("FileTemplateModel", "getFoldTemplateRuleList", TPL, "dept"));
		// A missing rule reports Tx_Error.
		assertTrue(get(action, new String[][] { { "IsMoveDown", "true" }, { "Pk_RuleId", "nosuchrule" } }).contains("Tx_Error"));
	}

	@Test
	public void formTemplatePagesListTheTemplatesAndCarryTheChoiceToStepTwo() throws Exception {
		// The folder name, with its brackets and space, is used as written.
		String dir = "/units/mydocument/operation_createfile/[deleted] formfile/";
		// The template row carries the name, the description and the extension taken from the
		// template's path.
		String html = getAs(userSession, dir + "page_main.jsp", new String[][] { { "Tx_ParentPath", ROOT } });
		assertTrue(html.contains("var data2 = \"" + FORM + "\";\r\n\t\t\t\tvar data3 = \"Leave form\";\r\n\t\t\t\tvar data4 = \"xls\";"));
		// Step two is called through request with a raw query. The brackets in the path are
		// percent-encoded, and the file name is sent as percent-encoded UTF-8.
		html = request(userSession, dir.replace("[", "%5B").replace("]", "%5D") + "page_step2.jsp", "Tx_ParentPath=" + ROOT + "&Tx_FileName=%E8%AF%B7%E5%81%87%E5%8D%95.xls&Tx_TemplateName=" + FORM);
		assertTrue(html.contains("url.put(\"Tx_TemplateName\", \"" + FORM + "\")"));
		// The decoded file name comes back as the input's value.
		assertTrue(html, html.contains("value=\"请假单.xls\""));
	}

	@Test
	public void propertiesBoundAfterCreatingAFileAreReadBackOnlyWhereTheFolderAsksForThem() throws Exception {
		asUser("admin");
		String file = ROOT + "/shared/new.txt";
		// Tx_FileBindType 'Any' makes files in shared ask for properties, but the string 'null'
		// for folders does not. ROOT has no row, so it asks for neither.
		sql("insert into k_category_fold_bind(Tx_Path, Tx_DirBindType, Tx_FileBindType) values(?, 'null', 'Any')", ROOT + "/shared");
		assertTrue((Boolean) KBus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubFile", ROOT + "/shared"));
		assertFalse((Boolean) KBus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubDir", ROOT + "/shared"));
		assertFalse((Boolean) KBus.invoke("CategoryModel", "isNeedBindPropsOnCreateSubFile", ROOT));
		// The first bind sets lvl to low, puts the file in category CAT and sets CAT's no to N-7.
		KBus.invoke("CategoryModel", "batchBindPropsAfterCreateFile", file, new String[][] { { "lvl" + X, "low" } }, new String[] { CAT }, new String[][] { { CAT, "no" + X, "N-7" } });
		// The second bind passes null categories: lvl becomes high and the file keeps CAT.
		KBus.invoke("CategoryModel", "batchBindPropsAfterCreateFile", file, new String[][] { { "lvl" + X, "high" } }, null, null);
		assertArrayEquals(new String[] { CAT }, (String[]) KBus.invoke("CategoryModel", "getFileCategories", file));
		assertEquals("high", KBus.invoke("CategoryModel", "getFileProperty", file, "lvl" + X));
		// no was set only as a category property, so read as a plain file property it is empty.
		assertEquals("", KBus.invoke("CategoryModel", "getFileProperty", file, "no" + X));
		// Even with an empty category argument, the category property read finds N-7.
		assertEquals("N-7", KBus.invoke("CategoryModel", "getFileCategoryProperty", file, "", "no" + X));
		// ROOT was never bound, so the call returns null rather than a list of categories.
		assertNull(KBus.invoke("CategoryModel", "getFileCategories", ROOT));
	}
}
