/*
 * Checks the manager's configuration pages against the XML files under
 * tomcat6.0/webapps/kass/_CONFIG. Most tests go through saveAndReadBack: set a field, save,
 * compare the file, clear the field, rerun the page's load method and expect the value back. The
 * partition test drives the add and edit dialogs through partitionDialog and then reads the saved
 * PartionTable. The remote test runs a KFSStandInServer to check the connection test, the saved
 * server list and the password reload.
 */
package com.calrovik.manager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.kfs.server.KFSStandInServer;
import com.calrovik.manager.ManagerTestBase;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class ConfigPagesTest extends ManagerTestBase
{
	/**
	 * Reads one element, given by xpath, from the named file in the configuration folder.
	 */
	private static String xml(String file, String xpath) throws Exception
	{
		return KXmlTools.getFileElement(path("tomcat6.0/webapps/kass/_CONFIG/" + file), xpath);
	}

	/** types a value into a page's text field, saves, checks the file, clears the field and reads it back */
	private static void saveAndReadBack(Object page, String saveButton, String textField, String init, String file, String xpath, String value) throws Exception
	{
		// The text field and the load method are looked up through the page's class, while the
		// save button is read from the instance.
		Class<?> c = page.getClass();
		KCText text = (KCText) field(c, textField);
		text.KC_SetText(value);
		click((KCButton) field(page, saveButton));
		waitForMessage("操作成功");
		assertEquals(value, xml(file, xpath));
		// Clearing the field first means the final check proves the load method read the value
		// back from the file rather than leaving the typed value in place.
		text.KC_SetText("");
		call(c, init);
		assertEquals(value, text.KC_GetText());
	}

	@Test
	public void basicSettingsSavedToKbusAndReadBack() throws Exception
	{
		saveAndReadBack(new PageOfBasicConfig(), "Button_Save", "Text_Title", "InitGlobalParam", "kbus.xml", "/KASS/GlobalParameters/SystemName", "测试文档系统12");
	}

	@Test
	public void otherSettingsSavedAndReadBack() throws Exception
	{
		saveAndReadBack(new PageOfOther(), "Save", "Text_SessionTimeOut", "init", "kbus.xml", "/KASS/GlobalParameters/SessionTimeout", "45");
	}

	@Test
	public void fileSyncLockPasswordSavedEncryptedAndReadBack() throws Exception
	{
		// Listing FileSyncModel in models.xml is the setup under which saving PageOfOther is
		// expected to write the lock password to model-filesync.xml.
		KXmlTools.setFileElement(path("tomcat6.0/webapps/kass/_PACKAGE/models.xml"), "/KASS/Models/FileSyncModel/ModelId", "FileSyncModel");
		PageOfOther page = new PageOfOther();
		KCPassword password = (KCPassword) field(PageOfOther.class, "Text_FileSyncConfigPassword");
		password.KC_SetPassword("锁定 p@ss");
		click((KCButton) field(page, "Save"));
		waitForMessage("操作成功");
		String stored = xml("model-filesync.xml", "/KASS/ClientLockConfigPassword");
		// The stored form must be at least 16 lowercase hex digits, so the plain password is not
		// kept as typed, yet init must still give it back exactly.
		assertTrue(stored, stored.matches("[0-9a-f]{16,}"));
		password.KC_SetPassword("");
		call(PageOfOther.class, "init");
		assertEquals("锁定 p@ss", password.KC_GetPassword());
	}

	@Test
	public void pdfSettingsSavedAndReadBack() throws Exception
	{
		saveAndReadBack(new PageOfPdfDocument(), "Button_Save", "WaterMarkText", "initParam", "model-pdfdocument.xml", "/KASS/Pdf/WaterMark/Text", "内部资料 12");
	}

	@Test
	public void previewSettingsSavedAndReadBack() throws Exception
	{
		saveAndReadBack(new PageOfPreview(), "Button_Save", "Text_TransformView_Pdf", "initParam", "model-preview.xml", "/KASS/TransformViewer/Pdf", "doc,docx,xls");
	}

	@Test
	public void printSettingsSavedAndReadBackWithTimeoutKeptInRange() throws Exception
	{
		saveAndReadBack(new PageOfPrint(), "Button_Save", "Print_TransfromPdf", "initParam", "model-print.xml", "/KASS/TransformServer/TransfromPdf", "doc,ppt");
		// 9 is written straight into the file; after initParam the select is expected to show "5",
		// so an out-of-range timeout is shown as 5 on load.
		KXmlTools.setFileElement(path("tomcat6.0/webapps/kass/_CONFIG/model-print.xml"), "/KASS/TransformServer/TimeOut", "9");
		call(PageOfPrint.class, "initParam");
		assertEquals("5", PageOfPrint.Seletc_time.KC_GetSelectedOption());
	}

	@Test
	public void configFileViewerShowsAndSavesAFile() throws Exception
	{
		new PageOfViewConfigFile();
		PageOfViewConfigFile.ConfinName.setSelectedItem("kbus.xml");
		click(PageOfViewConfigFile.Button_View);
		assertTrue(PageOfViewConfigFile.bodys.getText().contains("<GlobalParameters>"));
		// The regex replaces the SystemName text up to the next '<' with "viewer edit", which
		// saving must write back to kbus.xml.
		PageOfViewConfigFile.bodys.setText(PageOfViewConfigFile.bodys.getText().replaceAll("<SystemName>[^<]*<", "<SystemName>viewer edit<"));
		click(PageOfViewConfigFile.Button_Save);
		waitForMessage("操作成功");
		assertEquals("viewer edit", xml("kbus.xml", "/KASS/GlobalParameters/SystemName"));
	}

	/** fills the partition dialog that the button opens and presses OK; gives the location the dialog opened with */
	private static String partitionDialog(AbstractButton opener, String title, String mountPoint, String location) throws Exception
	{
		// Queued on the event thread because the button opens the dialog the test must then fill
		// in. Field 0 is the mount point and field 1 the location. The location is captured before
		// it is overwritten, so for an edit it is the partition's current location.
		SwingUtilities.invokeLater(() -> opener.doClick());
		JDialog dialog = dialog(title);
		List<JTextComponent> fields = textFields(dialog, new ArrayList<JTextComponent>());
		String shown = fields.get(1).getText();
		// A null mount point leaves the first field untouched; the edit below uses this to change
		// only the location.
		if (mountPoint != null) fields.get(0).setText(mountPoint);
		fields.get(1).setText(location);
		click(find(dialog, AbstractButton.class, "确定"));
		return shown;
	}

	@Test
	public void localPartitionsAddedEditedAndSaved() throws Exception
	{
		String file = path("tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
		// Remote storage is switched off and Partion1 maps the root to the data folder, so the
		// table saved later must still start with "/=".
		KXmlTools.setFileElement(file, "/KFS/IsUseRemoteKFS", "false");
		KXmlTools.setFileElement(file, "/KFS/PartionTable/Partion1/MountPoint", "/");
		KXmlTools.setFileElement(file, "/KFS/PartionTable/Partion1/PhysicalLocation", path("data"));
		PageOfFileStorageConfig page = new PageOfFileStorageConfig();
		page.Local_doRefersh();
		AbstractButton add = (AbstractButton) field(page, "Local_Button_Add");
		partitionDialog(add, "添加分区", "/publicfile/销售部", "/data/sales");
		partitionDialog(add, "添加分区", "/publicfile/研发部", "/data/rd");
		// Differs from an existing mount point only in letter case, and is expected to be refused
		// as a duplicate.
		partitionDialog(add, "添加分区", "/PublicFile/研发部", "/data/again");
		waitForMessage("该分区已存在");
		// Lacks the leading '/', so it is refused. The dialog stays open after this, which is why
		// it is cancelled next.
		partitionDialog(add, "添加分区", "publicfile", "/data/x");
		waitForMessage("请输入以 / 开头的挂载点");
		click(find(dialog("添加分区"), AbstractButton.class, "取消"));

		((KCRadioGroup) field(page, "Local_RadioGroup")).KC_SetSelectedRadio("/publicfile/研发部");
		// The radio is chosen by mount point; the edit dialog must open with that partition's
		// location "/data/rd", which is then changed to "/data/rd2".
		assertEquals("/data/rd", partitionDialog((AbstractButton) field(page, "Local_Button_Edit"), "修改分区", null, "/data/rd2"));

		page.save();
		waitForMessage("操作成功");
		String table = "";
		// Builds "mount=location;" for each partition in file order, for example
		// "/=…;/publicfile/销售部=/data/sales;/publicfile/研发部=/data/rd2;", with neither rejected
		// location present.
		for (String partition : KXmlTools.getFileElementChildren(file, "/KFS/PartionTable"))
		{
			table += KXmlTools.getFileElement(file, partition + "/MountPoint") + "=" + KXmlTools.getFileElement(file, partition + "/PhysicalLocation") + ";";
		}
		assertTrue(table, table.startsWith("/="));
		assertTrue(table, table.contains("/publicfile/销售部=/data/sales;/publicfile/研发部=/data/rd2;"));
		assertTrue(table, !table.contains("/data/again") && !table.contains("/data/x"));
	}

	@Test
	public void remoteServersTestedAgainstTheFileStorageServerAndSaved() throws Exception
	{
		// getPort gives the port this server listens on; the user and password given here are what
		// the connection test must accept.
		KFSStandInServer kfs = new KFSStandInServer(0, installDir.getPath(), "kfsuser", "kfs-pw");
		kfs.start();
		try
		{
			PageOfFileStorageConfig page = new PageOfFileStorageConfig();
			page.RKFS_doRefersh();
			((KCDatagrid) field(page, "KFS_datagrid")).KC_RemoveAllRows();
			page.RKFS_doAddServer_After("127.0.0.1", kfs.getPort());
			((KCText) field(page, "KFS_Text_UserName")).KC_SetText("kfsuser");
			KCPassword password = (KCPassword) field(page, "KFS_Text_PassWord");
			password.KC_SetPassword("wrong");
			// Run through call; the wrong password must give "无效账号" before the right one gives
			// "连接成功".
			call(page, "RKFS_doTestConnect");
			waitForMessage("无效账号");
			password.KC_SetPassword("kfs-pw");
			call(page, "RKFS_doTestConnect");
			waitForMessage("连接成功");

			((KCRadioGroup) field(page, "globals_radiogroup")).KC_SetSelectedRadio("KassFileSystem");
			page.save();
			waitForMessage("操作成功");
			assertEquals("127.0.0.1:" + kfs.getPort(), xml("model-kfs.xml", "/KFS/RemoteKFS/ConfigServers"));
			assertEquals("true", xml("model-kfs.xml", "/KFS/IsUseRemoteKFS"));
			password.KC_SetPassword("");
			// After the field is cleared, a refresh must reload the saved password from the file.
			page.RKFS_doRefersh();
			assertEquals("kfs-pw", password.KC_GetPassword());
		}
		finally
		{
			// Closed in finally, so the server stops even when an assertion fails.
			kfs.close();
		}
	}
}
