/*
 * Runs the manager's CSV import and export routines, and its file-information walk, straight
 * through reflection. It checks the CSV output, console messages, database rows and .ks_xml info
 * files. Every name carries the per-run id, so rows left in the database by earlier runs cannot
 * clash. run writes the CSV if one is given, clears the console, invokes the private action with
 * the file path and returns the console text.
 */
package com.calrovik.manager.imexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerTestBase;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.text.JTextComponent;

import org.junit.Test;

public class ImexportTest extends ManagerTestBase
{
	/**
	 * The current time in base 36 gives a short suffix that differs from run to run.
	 */
	private static final String id = Long.toString(System.currentTimeMillis(), 36);

	/** runs an import or export of the page (what its button runs) on the file, and gives the console text */
	private static String run(Object page, Component console, String action, String file, String csv) throws Exception
	{
		// A null csv leaves the file as it is: an export writes it, and a re-import reads a file
		// written earlier.
		if (csv != null) KFileTools.writeFileUTF8(file, csv);
		JTextComponent text = textFields(console, new ArrayList<JTextComponent>()).get(0);
		text.setText("");
		// The action must be declared on the page's own class and take one String; the console is
		// read as soon as the call returns.
		Method m = page.getClass().getDeclaredMethod(action, String.class);
		m.setAccessible(true);
		m.invoke(page, file);
		return text.getText();
	}

	@Test
	public void usersGroupsAndRolesExportedToCsvAndImportedBack() throws Exception
	{
		PageOfUser page = new PageOfUser();
		File dir = new File(installDir, "csv-" + id);
		dir.mkdirs();
		String g = "G" + id, r = "R" + id, u = "u" + id;
		// The third group names a parent that does not exist, so the log reports "[上级组不存在]" and
		// the export below must not contain it.
		String log = run(page, PageOfUser.Console, "doGroupImport", dir + "/groups.csv",
				"组名称,上级组名称\r\n" + g + ",Groups\r\n" + g + "b," + g + "\r\n" + g + "c,NoGroup" + id + "\r\n");
		assertTrue(log, log.contains("[上级组不存在] NoGroup" + id));
		run(page, PageOfUser.Console, "doRoleImport", dir + "/roles.csv", "角色名称,上级角色名称\r\n" + r + ",Roles\r\n");
		// User a is in group b and role r, user b is in group g with no role, and user c has only
		// a name with every other field empty.
		String users = "用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表\r\n" + u + "a,张三,a@example.cn,123," + g + "b," + r + "\r\n" + u + "b,李四,b@example.cn,456," + g + "\r\n" + u + "c,Carol,,,,\r\n";
		run(page, PageOfUser.Console, "doUserImport", dir + "/users.csv", users);

		run(page, PageOfUser.Console, "doGroupExport", dir + "/groups-out.csv", null);
		run(page, PageOfUser.Console, "doRoleExport", dir + "/roles-out.csv", null);
		run(page, PageOfUser.Console, "doUserExport", dir + "/users-out.csv", null);
		String groups = KFileTools.readFileUTF8(dir + "/groups-out.csv");
		assertTrue(groups, groups.contains(g + ",Groups\r\n") && groups.contains(g + "b," + g + "\r\n"));
		assertFalse(groups, groups.contains(g + "c"));
		assertTrue(KFileTools.readFileUTF8(dir + "/roles-out.csv").contains(r + ",Roles\r\n"));
		String exported = KFileTools.readFileUTF8(dir + "/users-out.csv");
		assertTrue(exported, exported.contains(u + "a,张三,a@example.cn,123," + g + "b," + r + "\r\n"));
		// User b's exported row ends with an empty role column, hence the extra comma after the
		// group.
		assertTrue(exported, exported.contains(u + "b,李四,b@example.cn,456," + g + ",\r\n"));
		assertTrue(exported, exported.contains(u + "c,Carol,,,,\r\n"));

		// Re-importing the exported users must report each one as already existing.
		log = run(page, PageOfUser.Console, "doUserImport", dir + "/users-out.csv", null);
		assertTrue(log, log.contains("[用户已存在] " + u + "a"));
	}

	@Test
	public void permissionsExportedAndImportedBack() throws Exception
	{
		PageOfPermission page = new PageOfPermission();
		File dir = new File(installDir, "perm-" + id);
		dir.mkdirs();
		String path = "/t" + id;
		// Rule a succeeds. Rule b has priority 0 and is reported as a priority error on 第2行, and
		// it is missing from the export. Rule c's path contains ':'.
		String log = run(page, PageOfPermission.Console, "doPermissionImport", dir + "/KassPermissionBasic.csv",
				"规则ID,路径,权限优先级,用户范围,权限范围,权限类型,高级条件\r\nP" + id + "a," + path + ",1,u1:u2,1,40,\r\nP" + id + "b," + path + "/sub,0,u1,1,1,\r\nP" + id + "c," + path + "/x:y,1,u1,1,64,\r\n");
		assertTrue(log, log.contains("[导入权限规则成功] " + path));
		assertTrue(log, log.contains("[异常：优先级异常] 第2行"));
		run(page, PageOfPermission.Console, "doPermissionExport", dir + "/out.csv", null);
		String exported = KFileTools.readFileUTF8(dir + "/out.csv");
		// 40 (preview + download) is stored with the permissions they need: visible and print
		assertTrue(exported, exported.contains("P" + id + "a," + path + ",1,u1:u2,1,57,"));
		assertFalse(exported, exported.contains(path + "/sub"));
		// modify brings download, print, preview and visible; a comma of a path is written as ':'
		assertTrue(exported, exported.contains("P" + id + "c," + path + "/x:y,1,u1,1,121,"));
		// In the database, rule c's path holds a real comma, "/x,y", while the CSV shows it as
		// ':'.
		assertEquals("P" + id + "c", com.calrovik.manager.utils._DBConn.executeQuery("select Pk_RuleId from k_permission_list where Tx_Path = ?", path + "/x,y")[0][0]);
	}

	@Test
	public void anInheritanceRowImportedTwiceIsStoredOnce() throws Exception
	{
		PageOfPermission page = new PageOfPermission();
		String file = installDir + "/inherit-" + id + ".csv", csv = "路径,是否继承,是否能修改优先级\r\n/i" + id + ",1,0\r\n";
		// A first import of the inheritance row succeeds; the second run must report that the data
		// exists, and the table must still hold one row for the path.
		assertTrue(run(page, PageOfPermission.Console, "doPermissionImportInherit", file, csv).contains("[导入规则成功：] /i" + id));
		assertTrue(run(page, PageOfPermission.Console, "doPermissionImportInherit", file, null).contains("[异常 数据已存在]"));
		assertEquals("1", com.calrovik.manager.utils._DBConn.executeQuery("select count(*) from k_permission_inherit where Tx_Path = ?", "/i" + id)[0][0]);
	}

	@Test
	public void fileInformationFilledInForStoredFiles() throws Exception
	{
		String store = path("data-" + id);
		String kfs = path("tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
		// With HasContentsFolder true and the root partition at store, file contents sit under
		// contents/publicfile. Their older versions go under contents.versions and their info
		// files under contents.info with a .ks_xml suffix.
		KFileTools.writeFileUTF8(kfs, "<KFS><HasContentsFolder>true</HasContentsFolder><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>"
				+ store + "</PhysicalLocation></Partion1></PartionTable></KFS>");
		KFileTools.writeFileUTF8(store + "/contents/publicfile/docs/a.txt", "a, version 2");
		// a.txt has one stored older version, so its info must say Version 2; b.txt has none, so
		// 1.
		KFileTools.writeFileUTF8(store + "/contents.versions/publicfile/docs/a.txt/1", "a, version 1");
		KFileTools.writeFileUTF8(store + "/contents/publicfile/docs/b.txt", "b");
		// b.txt already has an info file naming "li", which must be kept; a.txt has none, so it
		// gets the m_CreatUser value "wang" and a creation time.
		KFileTools.writeFileUTF8(store + "/contents.info/publicfile/docs/b.txt.ks_xml", "<Info><File><CreateUser>li</CreateUser></File></Info>");

		PageOfFileInfo page = new PageOfFileInfo();
		// Called after model-kfs.xml is rewritten, so the walk uses the new store.
		KFSUtils.initKFSParameter();
		Field user = PageOfFileInfo.class.getDeclaredField("m_CreatUser");
		user.setAccessible(true);
		user.set(page, "wang");
		Method walk = PageOfFileInfo.class.getDeclaredMethod("doExecuteOfBasicInfo", String.class);
		walk.setAccessible(true);
		walk.invoke(page, "/docs");

		String a = store + "/contents.info/publicfile/docs/a.txt.ks_xml";
		assertEquals("2", KXmlTools.getFileElement(a, "/Info/File/Version"));
		assertEquals("wang", KXmlTools.getFileElement(a, "/Info/File/CreateUser"));
		assertTrue(KXmlTools.getFileElement(a, "/Info/File/CreateTime").length() > 0);
		String b = store + "/contents.info/publicfile/docs/b.txt.ks_xml";
		assertEquals("li", KXmlTools.getFileElement(b, "/Info/File/CreateUser"));
		assertEquals("1", KXmlTools.getFileElement(b, "/Info/File/Version"));
		// The folder itself also gets an info file, docs.ks_xml, beside its contents.
		assertTrue(KFileTools.isFile(store + "/contents.info/publicfile/docs.ks_xml"));
	}
}
