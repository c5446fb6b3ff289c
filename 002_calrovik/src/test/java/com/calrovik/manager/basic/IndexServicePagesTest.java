/*
 * Builds a temporary install tree whose KFS configuration maps "/" to its files folder and stores
 * only notes.txt there. It then starts the index service on a free port and indexes both notes.txt
 * and gone.doc. Each test drives a page or dialog against that service through its fields and
 * actionPerformed, or through a private method. All windows are then disposed, and the test checks
 * the results or asks the service directly. The manager's install directory is swapped for the
 * class and restored in stop.
 */
package com.calrovik.manager.basic;

import static com.calrovik.app.KassWebTestBase.freePort;
import static com.calrovik.manager.ManagerTestBase.field;
import static com.calrovik.manager.ManagerTestBase.find;
import static com.calrovik.manager.ManagerTestBase.setInstallDir;
import static org.junit.Assert.*;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.manager.imexport.IndexOperation;
import com.calrovik.service.index.IndexServiceTest;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager's index service page and its query and clear dialogs (under Xvfb), against the service started on a free
 * port in a temporary install tree whose file store holds one of the two indexed files.
 */
public class IndexServicePagesTest {
	static File home;
	/**
	 * The install directory the manager used before, put back in stop.
	 */
	static Object installDir;
	static Process server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("kass").toFile();
		new File(home, "tomcat6.0/webapps/kass/_CONFIG").mkdirs();
		Files.write(new File(home, "tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml").toPath(), ("<KFS><PartionTable><Partion1><MountPoint>/</MountPoint><PhysicalLocation>"
				+ home + "/files</PhysicalLocation></Partion1></PartionTable></KFS>").getBytes("UTF-8"));
		// Only notes.txt gets a stored file; gone.doc below is indexed without one, which the
		// clear test relies on.
		new File(home, "files/contents/publicfile/public").mkdirs();
		Files.write(new File(home, "files/contents/publicfile/public/notes.txt").toPath(), "x".getBytes());
		installDir = setInstallDir(home.getPath());
		port = freePort();
		server = IndexServiceTest.startService(new File(home, "service/index-service"), port);
		// Only notes.txt's Tx_Content contains 会议, so the content query expects exactly one row.
		IndexOperation.updateIndex("127.0.0.1", port, "/public/notes.txt", new String[][]{{"char", "Tx_Name", "notes.txt"}, {"fulltext", "Tx_Content", "会议记录与成本预算"}});
		IndexOperation.updateIndex("127.0.0.1", port, "/public/gone.doc", new String[][]{{"char", "Tx_Name", "gone.doc"}, {"fulltext", "Tx_Content", "底盘成本分析报告"}});
	}

	@AfterClass
	public static void stop() throws Exception {
		// server stays null if start failed before the service was launched.
		if (server != null) server.destroy();
		setInstallDir(installDir);
	}

	/** Opens a modal dialog on its own thread; returns the dialog object, which listens to the dialog's buttons. */
	static Object open(Runnable r) throws Exception {
		// A modal dialog blocks the thread that shows it, so the dialog runs elsewhere while this
		// thread polls up to 100 times at 100 ms.
		new Thread(r).start();
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof KCDialog && w.isShowing()) return find(((KCDialog) w).getContentPane(), KCButton.class, null).getActionListeners()[0];
		throw new AssertionError("dialog not shown");
	}

	static void close() {
		// Disposing every window also ends the modal wait on the thread that open started.
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void pageShowsTheServiceRunningWithItsProcessId() throws Exception {
		KCLabel status = (KCLabel) field(new PageOfIndexService(), "tag_status");
		for (int i = 0; i < 50 && !status.KC_GetText().startsWith("正在运行 (进程ID:"); i++) Thread.sleep(100);
		assertTrue(status.KC_GetText(), status.KC_GetText().matches("正在运行 \\(进程ID:[0-9]+\\)"));
	}

	@Test
	public void queryDialogListsMatchesWithHighlight() throws Exception {
		DialogOfIndexQuery q = (DialogOfIndexQuery) open(() -> new DialogOfIndexQuery());
		((KCSelect) field(q, "select_field")).KC_SetSelectedOption("Tx_Content");
		((KCText) field(q, "text_value")).KC_SetText("会议");
		q.actionPerformed(null);
		KCDatagrid rows = (KCDatagrid) field(q, "table_result");
		// Windows are disposed before the assertions, so a failure leaves no dialog open.
		close();
		assertEquals(1, rows.KC_GetRowCount());
		assertEquals("/public/notes.txt", rows.KC_GetValueAt(0, 0));
		// Column 2 holds the snippet, with the matched 会 wrapped in a red font tag.
		assertTrue((String) rows.KC_GetValueAt(0, 2), ((String) rows.KC_GetValueAt(0, 2)).contains("<font color=red>会</font>"));
	}

	@Test
	public void queryDialogFindsNamesWithCapitalsHyphensAndSpaces() throws Exception {
		String[] names = {"Budget-Plan.txt", "my report.txt"};
		for (String name : names) IndexOperation.updateIndex("127.0.0.1", port, "/public/" + name, new String[][]{{"char", "Tx_Name", name}});
		DialogOfIndexQuery q = (DialogOfIndexQuery) open(() -> new DialogOfIndexQuery());
		((KCSelect) field(q, "select_field")).KC_SetSelectedOption("Tx_Name");
		// The grid is read once and each query's rows are appended to found in turn, so the
		// expected string also shows that each name finds only its own file.
		KCDatagrid rows = (KCDatagrid) field(q, "table_result");
		String found = "";
		for (String name : names) {
			((KCText) field(q, "text_value")).KC_SetText(name);
			q.actionPerformed(null);
			for (int i = 0; i < rows.KC_GetRowCount(); i++) found += rows.KC_GetValueAt(i, 0) + ";";
		}
		close();
		assertEquals("/public/Budget-Plan.txt;/public/my report.txt;", found);
	}

	@Test
	public void clearDialogRemovesEntriesOfFilesNoLongerStored() throws Exception {
		DialogOfIndexClear c = (DialogOfIndexClear) open(() -> new DialogOfIndexClear());
		// clearIndex is private, so it is called by reflection rather than through a button.
		Method m = DialogOfIndexClear.class.getDeclaredMethod("clearIndex");
		m.setAccessible(true);
		m.invoke(c);
		close();
		// The service is asked directly over KMinaClient, with a 30 s timeout, whether each path
		// is still indexed.
		assertEquals(Boolean.FALSE, KMinaClient.execute("127.0.0.1", port, new Object[]{"isExist", new Object[]{"Tx_Path", "/public/gone.doc"}}, 30000L));
		assertEquals(Boolean.TRUE, KMinaClient.execute("127.0.0.1", port, new Object[]{"isExist", new Object[]{"Tx_Path", "/public/notes.txt"}}, 30000L));
	}
}
