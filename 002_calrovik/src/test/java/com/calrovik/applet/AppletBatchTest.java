/*
 * Runs the batch download and upload applets inside the test JVM against the running web
 * application and drives their Swing components directly. start passes parameters through a
 * map-backed stub and then calls init and start. find walks the component tree depth first and
 * counts matches, waitFor polls a condition, and shown finds a showing window that holds a given
 * component type. Each test makes a unique server folder and local temp folder, seeds data through
 * KBus as admin, clicks through the applet, waits for the result, checks the contents and destroys
 * the applet.
 */
package com.calrovik.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.bus.models.ClientFunctionsModelTest;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KFileTools;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;

import org.junit.Assume;
import org.junit.Test;

/**
 * The batch applets in this JVM, used through their windows as a user would: the folder typed in, the files chosen
 * in the file dialog, the first answer (new version) in the question dialog. Applets need a display.
 */
public class AppletBatchTest extends KassWebTestBase {

	/**
	 * Defaults name admin, the local server and admin's session. Each extra string splits at its
	 * first '=', so "AppletIsPublicFile=true" adds that key with value "true", and a repeated name
	 * replaces a default.
	 */
	private static Applet start(Applet applet, String... params) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppletUserId", "admin");
		map.put("AppletServerName", "127.0.0.1");
		map.put("AppletBaseUrl", "http://127.0.0.1:" + port);
		map.put("AppletSessionId", adminSession);
		for (String p : params) map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		// Only getParameter returns data; the other stub methods return null or do nothing.
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return map.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		// init before start, the order a browser uses.
		applet.init();
		applet.start();
		return applet;
	}

	/** the n-th component of a type, in the order the window holds them */
	private static <T> T find(Container root, Class<T> type, int[] n) {
		// n is one array shared through the recursion, so the count runs on across subtrees. With
		// {1}, the first match only lowers it to 0 and the second match is returned.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && n[0]-- == 0) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, n);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 checks 100 ms apart, about 20 s; on timeout it returns quietly and the
		// assertions after it report the failure.
		for (int i = 0; i < 200 && !done.call(); i++) Thread.sleep(100);
	}

	/** the window (a dialog of the applet) that shows a component of this type */
	private static Window shown(final Class<?> type) throws Exception {
		final Window[] found = new Window[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					// Each window gets a fresh counter; the last showing window that matches is
					// kept.
					if (w.isShowing() && find(w, type, new int[] { 0 }) != null) found[0] = w;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void batchDownloadFetchesFilesAndAFolder() throws Exception {
		// Skipped, not failed, where no display is set.
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		asUser("admin");
		final String dir = "/batch_" + System.nanoTime();
		KBus.invoke("PublicFileModel", "createDir", dir);
		KBus.invoke("PublicFileModel", "createDir", dir + "/sub");
		ClientFunctionsModelTest.store("PublicFileModel", dir + "/a.txt", "a");
		ClientFunctionsModelTest.store("PublicFileModel", dir + "/sub/b.txt", "b");
		final File local = new File(System.getProperty("java.io.tmpdir"), "batch_" + System.nanoTime());
		local.mkdirs();
		// Three paths joined by "#@#"; the last one is not on the server, and a check below
		// asserts that nothing arrives for it.
		Applet applet = start(new com.calrovik.applet.batchdownload.MainApplet(), "AppletKassPathList=" + dir + "/a.txt#@#" + dir + "/sub#@#" + dir + "/nothere.txt", "AppletIsPublicFile=true");
		// The first text field takes the local target folder; the second button (index 1) starts
		// the download.
		find(applet, KCText.class, new int[] { 0 }).KC_SetText(local.getPath());
		find(applet, KCButton.class, new int[] { 1 }).doClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(local, "sub/b.txt").isFile() && new File(local, "a.txt").isFile();
			}
		});
		// isFile is true as soon as a file exists, so a pause comes before its content is read.
		Thread.sleep(500);
		assertEquals("a", KFileTools.readFileUTF8(local + "/a.txt"));
		assertEquals("b", KFileTools.readFileUTF8(local + "/sub/b.txt"));
		assertFalse(new File(local, "nothere.txt").exists());
		applet.destroy();
	}

	@Test
	public void batchUploadAddsAFolderAndANewVersion() throws Exception {
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		asUser("admin");
		final String dir = "/batch_" + System.nanoTime();
		KBus.invoke("PublicFileModel", "createDir", dir);
		ClientFunctionsModelTest.store("PublicFileModel", dir + "/a.txt", "a1");
		final File local = new File(System.getProperty("java.io.tmpdir"), "batch_" + System.nanoTime());
		new File(local, "proj").mkdirs();
		KFileTools.writeFileUTF8(local + "/a.txt", "a2");
		KFileTools.writeFileUTF8(local + "/proj/c.txt", "c");
		// The local copy of a.txt holds a2 against the server's a1; proj/c.txt is new.
		final Applet applet = start(new com.calrovik.applet.batchupload.MainApplet(), "AppletParentPath=" + dir, "AppletIsPublicFile=true", "AppletWidth=600", "AppletHieght=400");
		// Posted with invokeLater so this thread stays free to find and answer the file dialog
		// that the click opens.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				find(applet, KCButton.class, new int[] { 0 }).doClick();
			}
		});
		// shown waits for the window that holds a JFileChooser; find then takes the chooser
		// itself.
		final JFileChooser chooser = find(shown(JFileChooser.class), JFileChooser.class, new int[] { 0 });
		// invokeAndWait sets the choice on the event thread and returns once it is approved.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFiles(new File[] { new File(local, "proj"), new File(local, "a.txt"), new File(local, "nothere.txt") });
				chooser.approveSelection();
			}
		});
		final com.calrovik.applet.batchupload.MainApplet batch = (com.calrovik.applet.batchupload.MainApplet) applet;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the applet's list holds the chosen entries before submitting.
				return !batch.JS_IsEmpty();
			}
		});
		batch.JS_DoSubmit();
		// a.txt is on the server: the first answer makes a new version
		final Window question = shown(KCButton.class);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				find(question, KCButton.class, new int[] { 0 }).doClick();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				asUser("admin");
				// Version "2" means a new version was added on top of the stored a1.
				return "2".equals(KBus.invoke("PublicFileModel", "getVersion", dir + "/a.txt")) && (Boolean) KBus.invoke("PublicFileModel", "isFile", dir + "/proj/c.txt");
			}
		});
		assertEquals("a2", AppletHostTest.content("PublicFileModel", dir + "/a.txt"));
		assertEquals("c", AppletHostTest.content("PublicFileModel", dir + "/proj/c.txt"));
		// The missing local file left nothing on the server.
		assertFalse((Boolean) KBus.invoke("PublicFileModel", "isExist", dir + "/nothere.txt"));
		applet.destroy();
	}
}
