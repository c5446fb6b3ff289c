/*
 * Checks the Tomcat service page against the web application that KassWebTestBase serves inside
 * this same JVM. The manager's server.xml is first pointed at that server's port, so the version,
 * state, port, thread and request figures come from a live server. The second test writes two log
 * files with different ages. It then checks that the log window lists both, selects the newer one
 * first and shows the whole text of whichever file is chosen.
 */
package com.calrovik.manager.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.manager.ManagerTestBase;
import com.calrovik.manager.utils._CommonUtils;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TomcatServicePageTest extends KassWebTestBase
{
	@Test
	public void tomcatPageShowsTheRunningServerAndItsInfo() throws Exception
	{
		// Called through the class because this test extends KassWebTestBase rather than
		// ManagerTestBase.
		ManagerTestBase.setUpInstallTree();
		_CommonUtils.setElementAttribute(ManagerTestBase.path("tomcat6.0/conf/server.xml"), "/Server/Service/Connector", "port", String.valueOf(port));
		get("/");
		PageOfTomcatService page = new PageOfTomcatService();
		final KCLabel version = (KCLabel) ManagerTestBase.field(page, "tag_Version");
		ManagerTestBase.waitFor(() -> version.KC_GetText() != null && version.KC_GetText().length() > 0);
		assertTrue(version.KC_GetText(), version.KC_GetText().startsWith("Apache Tomcat/6.0"));
		// the process id that the web application's start wrote to _CONFIG/tomcat-info.xml; its log is in webapps/kass/_LOG
		final KCLabel state = (KCLabel) ManagerTestBase.field(page, "tag_Status");
		ManagerTestBase.waitFor(() -> state.KC_GetText().contains("进程ID"));
		// The expected process id is this JVM's own, because the web application runs inside the
		// test process.
		assertEquals("正在运行 (进程ID:" + ProcessHandle.current().pid() + ")", state.KC_GetText());
		assertTrue(new java.io.File("install/tomcat6.0/webapps/kass/_LOG/kass.info").isFile());
		assertEquals(String.valueOf(port), ((KCLabel) ManagerTestBase.field(page, "tag_Port")).KC_GetText());
		KCDatagrid threads = (KCDatagrid) ManagerTestBase.field(page, "tableOfThread");
		// Column 2 of the thread table's first row and column 0 of the request table's first row
		// must parse as integers above zero; String.valueOf lets a cell holding a non-String value
		// be parsed too.
		assertTrue(Integer.parseInt(String.valueOf(threads.KC_GetValueAt(0, 2))) > 0);
		KCDatagrid requests = (KCDatagrid) ManagerTestBase.field(page, "tableOfRequest");
		assertTrue(Integer.parseInt(String.valueOf(requests.KC_GetValueAt(0, 0))) > 0);
	}

	@Test
	public void logWindowShowsTheWebApplicationsLogsNewestFirst() throws Exception
	{
		ManagerTestBase.setUpInstallTree();
		File logs = new File(ManagerTestBase.path("tomcat6.0/webapps/kass/_LOG"));
		logs.mkdirs();
		Files.write(new File(logs, "kass.info.1").toPath(), "yesterday's line\n".getBytes("UTF-8"));
		// kass.info.1 is backdated by 86400000 ms, one day, so kass.info is the newer file and
		// should be the one selected when the window opens.
		new File(logs, "kass.info.1").setLastModified(System.currentTimeMillis() - 86400000L);
		Files.write(new File(logs, "kass.info").toPath(), "first line\nlast line\n".getBytes("UTF-8"));
		PageOfTomcatService page = new PageOfTomcatService();
		AbstractButton viewLog = (AbstractButton) ManagerTestBase.field(page, "button_viewLog");
		// invokeAndWait lets the log frame appear before Frame.getFrames is searched; the frame is
		// picked by its title, and if several match the last one wins.
		SwingUtilities.invokeAndWait(() -> viewLog.doClick());
		Frame frame = null;
		for (Frame f : Frame.getFrames()) if (f.isShowing() && "Tomcat服务 - 日志".equals(f.getTitle())) frame = f;
		KCSelect files = ManagerTestBase.all(frame, KCSelect.class, new ArrayList<KCSelect>()).get(0);
		JTextArea text = ManagerTestBase.all(frame, JTextArea.class, new ArrayList<JTextArea>()).get(0);
		assertEquals(2, files.getItemCount());
		assertEquals("kass.info", files.KC_GetSelectedOption());
		assertTrue(text.getText(), text.getText().endsWith("last line\n"));
		// Changing the selection on the event thread makes the text area hold exactly that file's
		// content.
		SwingUtilities.invokeAndWait(() -> files.KC_SetSelectedOption("kass.info.1"));
		assertEquals("yesterday's line\n", text.getText());
		// Disposed so the log frame does not remain open for later tests.
		frame.dispose();
	}
}
