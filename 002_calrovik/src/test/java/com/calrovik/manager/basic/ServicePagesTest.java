/*
 * Drives the manager's Swing pages against the install directory that ManagerTestBase provides,
 * checking what they show and what they write to its XML files. Each test builds a page and waits
 * with waitFor while its content loads. It reaches the page's private components through field,
 * drives them with click or by setting values, and then checks shown text, a message from
 * waitForMessage, or a file element. tabTitles walks a window's components so the whole set of
 * main-window pages can be checked in one pass.
 */
package com.calrovik.manager.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.ManagerTestBase;
import com.calrovik.manager.utils._CommonUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class ServicePagesTest extends ManagerTestBase
{
	/**
	 * Walks the component tree depth-first and appends the title of every tab of each JTabbedPane
	 * it meets, then returns the same list it was given. A JTabbedPane is also a Container, so its
	 * tab contents are searched too and nested tab panes add their titles after their parent's. A
	 * leaf component that is not a container adds nothing.
	 */
	private static List<String> tabTitles(Component c, List<String> titles)
	{
		if (c instanceof JTabbedPane)
		{
			for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) titles.add(((JTabbedPane) c).getTitleAt(i));
		}
		if (c instanceof Container) for (Component child : ((Container) c).getComponents()) tabTitles(child, titles);
		return titles;
	}

	@Test
	public void mainWindowOpensWithEveryPage() throws Exception
	{
		// The index and extractor service folders are made to exist and the transform folder is
		// removed, so the assertions below expect the pages of the first two and no "文件转换服务" page.
		new File(installDir, "service/index-service").mkdirs();
		new File(installDir, "service/extractor-service").mkdirs();
		File transform = new File(installDir, "service/transform-service");
		// Reverse order puts each child path before its parent, so files and subfolders are
		// deleted before the folder holding them; File.delete cannot remove a folder that is not
		// empty.
		if (transform.exists()) Files.walk(transform.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		final MainPage page = new MainPage();
		// Titles are read only once "权限导入/导出" has appeared, because the tabs may still be filling
		// in after the constructor returns.
		waitFor(() -> tabTitles(page, new ArrayList<String>()).contains("权限导入/导出"));
		List<String> titles = tabTitles(page, new ArrayList<String>());
		// The whole title list is the failure message, so a missing page shows everything that was
		// found.
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("系统服务", "系统状态", "Tomcat服务", "Mysql服务", "索引服务",
				"提取文字服务", "监控服务", "系统配置", "基本设置", "文件存储", "其他设置", "PDF文档", "在线预览", "在线打印", "配置文件",
				"导入导出", "文件信息导入", "用户导入/导出", "系统注册", "产品信息", "注册")));
		assertFalse(titles.contains("文件转换服务"));
	}

	@Test
	public void statusPageShowsEachServiceState() throws Exception
	{
		// Points the index service at a port just found free, where nothing answers; that is why
		// the index label is expected to read "已停止" while the MySQL label reads "正在运行".
		KXmlTools.setFileElement(path("service/index-service/conf/server.xml"), "/Server/Port", String.valueOf(KassWebTestBase.freePort()));
		PageOfStatus page = new PageOfStatus();
		final KCLabel mysql = (KCLabel) field(page, "labelMysql");
		final KCLabel index = (KCLabel) field(page, "labelIndex");
		// The labels are filled in after construction, so the test waits until the index label has
		// some text before reading either label.
		waitFor(() -> index.KC_GetText() != null && index.KC_GetText().length() > 0);
		assertEquals("正在运行", mysql.KC_GetText());
		assertEquals("已停止", index.KC_GetText());
	}

	@Test
	public void mysqlStateFollowsTheDatabaseSettings() throws Exception
	{
		String file = path("tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
		assertTrue(PageOfMysqlService.isMysqlType());
		assertTrue(PageOfMysqlService.isRunMysql());
		String password = KXmlTools.getFileElement(file, "/Database/Password");
		// Only the password is spoiled, so isMysqlType would still hold while isRunMysql must turn
		// false; the finally puts the original back so later tests can still reach the database.
		KXmlTools.setFileElement(file, "/Database/Password", password + "-wrong");
		try
		{
			assertFalse(PageOfMysqlService.isRunMysql());
		}
		finally
		{
			KXmlTools.setFileElement(file, "/Database/Password", password);
		}
	}

	@Test
	public void editPortWritesTomcatsServerXml() throws Exception
	{
		String serverXml = path("tomcat6.0/conf/server.xml");
		String before = _CommonUtils.getElementAttribute(serverXml, "/Server/Service/Connector", "port");
		// The dialog is created on the event thread without waiting, so the test thread stays free
		// to find it by its title and drive it.
		SwingUtilities.invokeLater(() -> new DialogOfEditPort());
		JDialog dialog = dialog("修改端口号");
		JTextComponent port = textFields(dialog, new ArrayList<JTextComponent>()).get(0);
		assertEquals(before, port.getText());
		// "80a" is not a number, so saving must show the port warning and leave the Connector port
		// in server.xml as it was.
		port.setText("80a");
		click(find(dialog, AbstractButton.class, "保存"));
		waitForMessage("请输入有效的端口号");
		assertEquals(before, _CommonUtils.getElementAttribute(serverXml, "/Server/Service/Connector", "port"));
		port.setText("18129");
		click(find(dialog, AbstractButton.class, "保存"));
		waitForMessage("操作成功");
		assertEquals("18129", _CommonUtils.getElementAttribute(serverXml, "/Server/Service/Connector", "port"));
		// A successful save also closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void watcherPageSetsWatchingAndTheRestartSchedule() throws Exception
	{
		String file = path("service/watcher-service/conf/server.xml");
		PageOfWatcherService page = new PageOfWatcherService();
		KCDatagrid grid = (KCDatagrid) field(page, "datagrid");
		// Row 1 of the grid is read below, so at least two rows are needed; the radio group is
		// fetched again on each poll because it can still be null while the page loads.
		waitFor(() -> field(page, "radiogroup") != null && grid.KC_GetRowCount() > 1);
		((KCRadioGroup) field(page, "radiogroup")).KC_SetSelectedRadio("Radio_Mysql");
		// With the MySQL radio selected, cancelling watching must write IsWatchMysql as false and
		// turn column 3 of row 1 into "未监控".
		click((AbstractButton) field(page, "Button_CancelWatcher"));
		waitForMessage("操作成功. 重启监控服务后生效");
		assertEquals("false", KXmlTools.getFileElement(file, "/Server/IsWatchMysql"));
		waitFor(() -> "未监控".equals(grid.KC_GetValueAt(1, 3)));

		AbstractButton autoRestart = (AbstractButton) field(page, "Button_AutoStart");
		// The click is queued on the event thread because it opens the restart-policy dialog, and
		// the test has to go on to find that dialog by its title.
		SwingUtilities.invokeLater(() -> autoRestart.doClick());
		List<KCSelect> selects = all(dialog("配置自动重启策略"), KCSelect.class, new ArrayList<KCSelect>());
		// The three selects, in component order, must end up as the AutoRestar, AtWeek and AtTime
		// elements; choosing "true", "3" and "22" is checked as "true|3|22".
		selects.get(0).KC_SetSelectedOption("true");
		selects.get(1).KC_SetSelectedOption("3");
		selects.get(2).KC_SetSelectedOption("22");
		click(find(dialog("配置自动重启策略"), AbstractButton.class, "保存"));
		waitForMessage("操作成功. 重启监控服务后生效");
		assertEquals("true|3|22", KXmlTools.getFileElement(file, "/Server/Restart/AutoRestar") + "|" + KXmlTools.getFileElement(file, "/Server/Restart/AtWeek")
				+ "|" + KXmlTools.getFileElement(file, "/Server/Restart/AtTime"));
	}
}
