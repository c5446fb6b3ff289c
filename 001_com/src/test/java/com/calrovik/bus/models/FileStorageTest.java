/*
 * Drives file storage end to end. Files are stored in this JVM through the models' upload-token
 * flow. The web pages, the token transfer URL, locking, the recycle bin, copying and the manager's
 * file-information walk are then checked over HTTP or directly. makeFolder creates a fresh folder
 * as admin before each test, and every test works under it, so runs don't see each other's files.
 * The shared status field holds the last HTTP status code, for transfer and for the base class's
 * page helpers.
 */
package com.calrovik.bus.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.util.JspTools;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.calrovik.bus.KBus;
import com.calrovik.manager.imexport.KFSUtils;
import com.calrovik.manager.imexport.PageOfFileInfo;
import com.calrovik.manager.ManagerTestBase;

/**
 * The file-storage pages and the token transfer URL, over HTTP against the running web application; the files are
 * made through the models in this JVM, as admin, under a folder of their own.
 */
public class FileStorageTest extends KassWebTestBase {

	/**
	 * Made unique with nanoTime and set by makeFolder before each test.
	 */
	private String dir;

	@Before
	public void makeFolder() throws Exception {
		asUser("admin");
		dir = "/store_" + System.nanoTime();
		assertTrue((Boolean) KBus.invoke("PublicFileModel", "createDir", new Object[] { dir }));
	}

	/** stores text as a new file (or a new version) through an upload token */
	private static void store(String model, String path, String text, boolean createFile) throws Exception {
		// createFile true makes the file and false writes to an existing one. A last argument of
		// true stores a new version, while false overwrites the current version, as
		// uploadOfAFileThatDoesNotExistNeedsCreateFile shows.
		String token = (String) KBus.invoke(model, "acquireUploadToken", new Object[] { path, createFile, true });
		KBus.invoke("KFSModel", "KFS_UploadTokenData", new Object[] { token, new ByteArrayInputStream(text.getBytes("UTF-8")) });
		KBus.invoke(model, "submitUploadToken", new Object[] { token, path, createFile, true });
	}

	/** POST to a transfer URL, without a session (the token is the credential): with data as the multipart part binary, or without to read a download token */
	private static byte[] transfer(String url, byte[] data) throws Exception {
		// No session cookie is sent, so only the token in the URL identifies the transfer.
		HttpPost post = new HttpPost("http://127.0.0.1:" + port + url);
		if (data != null) {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("binary", new ByteArrayBody(data, "a.txt"));
			post.setEntity(entity);
		}
		HttpResponse response = new DefaultHttpClient().execute(post);
		// Kept in the shared status field for the caller's assertions.
		status = response.getStatusLine().getStatusCode();
		return EntityUtils.toByteArray(response.getEntity());
	}

	private static String url(String token) throws Exception {
		return (String) KBus.invoke("KFSModel", "KFS_GetTokenTransferUrl", new Object[] { token });
	}

	@Test
	public void uploadThroughTransferUrlThenDownloadEachVersion() throws Exception {
		String path = dir + "/a.txt";
		for (int i = 1; i <= 2; i++) {
			String token = (String) KBus.invoke("PublicFileModel", "acquireUploadToken", new Object[] { path, i == 1, true });
			// The bytes go over HTTP here instead of through KFS_UploadTokenData; submit must
			// still follow.
			transfer(url(token), ("v" + i).getBytes("UTF-8"));
			assertEquals(200, status);
			KBus.invoke("PublicFileModel", "submitUploadToken", new Object[] { token, path, i == 1, true });
		}
		assertEquals("2", KBus.invoke("PublicFileModel", "getVersion", new Object[] { path }));
		assertArrayEquals(new String[] { "a.txt" }, (String[]) KBus.invoke("PublicFileModel", "getDirList", new Object[] { dir }));
		// An empty version asks for the current one (v2), and 1 asks for the first (v1).
		String[][] expected = { { "", "v2" }, { "1", "v1" } };
		for (String[] v : expected) {
			String token = (String) KBus.invoke("PublicFileModel", "acquireDownloadToken", new Object[] { path, v[0] });
			assertEquals(v[1], new String(transfer(url(token), null), "UTF-8"));
		}
		// Puts a real file in admin's personal space for the traversal path below to point at.
		store("PersonalFileModel", dir + ".txt", "mine", true);
		// Neither a missing file nor a path that climbs out of the public space through
		// /../personalfile gets a download token.
		for (String p : new String[] { dir + "/none.txt", "/../personalfile/admin" + dir + ".txt" }) {
			try {
				KBus.invoke("PublicFileModel", "acquireDownloadToken", new Object[] { p, "" });
				fail("no download token for " + p);
			} catch (Exception e) {
			}
		}
		// A post without data reads the token as a download; an upload token answers 404, as an
		// unknown token id does below.
		transfer(url((String) KBus.invoke("PublicFileModel", "acquireUploadToken", new Object[] { path, false, true })), null);
		assertEquals(404, status);
		transfer("/kass/basic/main/kfs/action_token_transfer.jsp?Pk_TokenId=none", null);
		assertEquals(404, status);
	}

	@Test
	public void uploadOfAFileThatDoesNotExistNeedsCreateFile() throws Exception {
		try {
			// Without createFile, a path that has no file can't take an upload.
			KBus.invoke("PublicFileModel", "acquireUploadToken", new Object[] { dir + "/none.txt", false, true });
			fail("no file to make a version of");
		} catch (Exception e) {
		}
		store("PublicFileModel", dir + "/b.txt", "one", true);
		// With a last argument of false, the upload replaces version 1 instead of adding version
		// 2. So the version stays 1 and the size is the 3 bytes of two.
		String token = (String) KBus.invoke("PublicFileModel", "acquireUploadToken", new Object[] { dir + "/b.txt", false, false });
		KBus.invoke("KFSModel", "KFS_UploadTokenData", new Object[] { token, new ByteArrayInputStream("two".getBytes()) });
		KBus.invoke("PublicFileModel", "submitUploadToken", new Object[] { token, dir + "/b.txt", false, false });
		assertEquals("1", KBus.invoke("PublicFileModel", "getVersion", new Object[] { dir + "/b.txt" }));
		assertEquals(3L, KBus.invoke("PublicFileModel", "getFileSize", new Object[] { dir + "/b.txt" }));
	}

	@Test
	public void fileOperationScript() throws Exception {
		String js = get("/basic/file/common/file_operation.jsp");
		assertEquals(200, status);
		// The page is served as script text.
		assertTrue(js.contains("function"));
	}

	@Test
	public void propertiesOfAFileAndAFolder() throws Exception {
		store("PublicFileModel", dir + "/c.txt", "hello", true);
		// hello! is 6 bytes and version 2, which the properties page shows as >2</td> and
		// >6&nbsp;.
		store("PublicFileModel", dir + "/c.txt", "hello!", false);
		String page = "/basic/file/operation_properties/common/page_file_properties_common.jsp";
		String html = get(page, new String[][] { { "Tx_Path", dir + "/c.txt" } });
		assertEquals(200, status);
		assertTrue(html.contains("c.txt") && html.contains(">2</td>") && html.contains(">6&nbsp;"));
		// Only a folder gets the folder-size link; a missing path gives the dialog page instead of
		// properties.
		assertFalse(html.contains("onclick='OpenFoldSize()'"));
		html = get(page, new String[][] { { "Tx_Path", dir } });
		// The folder's name is shown without its leading slash.
		assertTrue(html.contains("onclick='OpenFoldSize()'") && html.contains(dir.substring(1)));
		html = get(page, new String[][] { { "Tx_Path", dir + "/none" } });
		assertTrue(html.contains("dialog.jsp") && !html.contains("OpenFoldSize"));
	}

	@Test
	public void checkoutListRowsInABrowser() throws Exception {
		for (String name : new String[] { "b1.txt", "b2.txt" }) {
			store("PublicFileModel", dir + "/" + name, name, true);
			KBus.invoke("LockModel", "checkout", new Object[] { dir + "/" + name });
		}
		// A page limit of 100000 puts every locked file on one page.
		HtmlPage page = browse("/basic/system/filelock/page_filelock.jsp", new String[][] { { "I_PageLimit", "100000" } });
		String rows = ""; // each row of the table: the file's link and its user's link
		for (HtmlElement tr : page.getHtmlElementById("DataGrid_Div").getElementsByTagName("tr"))
			if (tr.asText().contains(dir)) rows += tr.getElementsByTagName("a").get(0).asText() + " " + tr.getElementsByTagName("a").get(1).asText() + "|";
		// Both files are listed in order, each checked out by admin.
		assertEquals(dir + "/b1.txt admin|" + dir + "/b2.txt admin|", rows);
		// Releases the HtmlUnit client's windows.
		page.getWebClient().closeAllWindows();
	}

	@Test
	public void checkoutList() throws Exception {
		for (String name : new String[] { "d1.txt", "d2.txt" }) {
			store("PublicFileModel", dir + "/" + name, name, true);
			assertTrue((Boolean) KBus.invoke("LockModel", "checkout", new Object[] { dir + "/" + name }));
		}
		assertTrue((Boolean) KBus.invoke("LockModel", "isCheckedout", new Object[] { dir + "/d1.txt" }));
		try {
			KBus.invoke("LockModel", "checkout", new Object[] { dir + "/none.txt" });
			fail("a missing file can't be checked out");
		} catch (Exception e) {
		}
		String html = get("/basic/system/filelock/page_filelock.jsp", new String[][] { { "I_PageLimit", "100000" } });
		assertTrue(html.contains(dir + "/d1.txt") && html.contains(dir + "/d2.txt"));
		assertTrue(html.contains("\"签出者\"") && html.contains("\"签出时间\"")); // m.000053, m.000054 from zh-cn.txt
		assertFalse(html.contains(dir + "/none.txt"));
		get("/basic/system/filelock/page_filelock.jsp", new String[][] { { "I_PageLimit", "0" } }); // 0 falls back to 20 a page
		assertEquals(200, status);
		// Deleting a checked-out file takes it off the lock list.
		KBus.invoke("PublicFileModel", "deleteFile", new Object[] { dir + "/d2.txt" });
		assertFalse(get("/basic/system/filelock/page_filelock.jsp", new String[][] { { "I_PageLimit", "100000" } }).contains(dir + "/d2.txt"));
	}

	@Test
	public void aCancelledRestoreLeavesWhatWasNotRestoredInTheBin() throws Exception {
		KBus.invoke("PublicFileModel", "createDir", new Object[] { dir + "/r" });
		// A hundred files make the restore run long enough to cancel partway through.
		for (int i = 0; i < 100; i++) store("PublicFileModel", dir + "/r/" + i + ".txt", "r" + i, true);
		// Deleting the folder sends it and its files to the bin.
		KBus.invoke("PublicFileModel", "deleteFile", new Object[] { dir + "/r" });
		String op = "op" + System.nanoTime();
		// The restore request blocks until it is done, so it runs on another thread while this one
		// cancels it; its errors are ignored.
		Thread restore = new Thread(() -> {
			try {
				get("/basic/system/filerestoration/action_do_restoration_file.jsp", new String[][] { { "Pk_RestorationOperationId", op }, { "Tx_TargetFold", dir }, { "Tx_PathList", dir + "/r" } });
			} catch (Exception e) {
			}
		});
		restore.start();
		// Polls the restored counter in the cache, at most 10000 times about a millisecond apart,
		// until one file is back, so the cancel lands mid-restore.
		for (int i = 0; i < 10000 && com.calrovik.commons.utils.KStringTools.toInt((String) KBus.invoke("CacheModel", "get", null, "admin_Restoration_RestorationedCount_" + op)) < 1; i++) Thread.sleep(1);
		get("/basic/system/filerestoration/ajax_cancel.jsp?Pk_RestorationOperationId=" + op);
		restore.join();
		String[] left = (String[]) KBus.invoke("PublicFileModel", "getRecycledDirList", new Object[] { dir + "/r" });
		String[] restored = (String[]) KBus.invoke("PublicFileModel", "getDirList", new Object[] { dir + "/r" });
		assertTrue(left != null && restored != null && left.length > 0);
		// Whatever wasn't restored stays in the bin, so the two lists together hold the 100 files.
		assertEquals(100, left.length + restored.length);
	}

	@Test
	public void recycleBinBrowseAndRestoreWithProgress() throws Exception {
		KBus.invoke("PublicFileModel", "createDir", new Object[] { dir + "/e" });
		store("PublicFileModel", dir + "/e/g.txt", "g1", true);
		store("PublicFileModel", dir + "/e/g.txt", "g2", false);
		assertTrue((Boolean) KBus.invoke("PublicFileModel", "deleteFile", new Object[] { dir + "/e" }));
		// A second delete of the same folder returns false, because the folder is already gone.
		assertFalse((Boolean) KBus.invoke("PublicFileModel", "deleteFile", new Object[] { dir + "/e" }));
		assertFalse((Boolean) KBus.invoke("PublicFileModel", "isExist", new Object[] { dir + "/e" }));

		String page = "/basic/system/filerestoration/page_restoration.jsp";
		assertTrue(get(page, new String[][] { { "Tx_Path", dir } }).contains(dir + "/e"));
		String html = get(page, new String[][] { { "Tx_Path", dir + "/e" } });
		assertTrue(html.contains(dir + "/e/g.txt"));
		// With an empty path, the listing doesn't include this test's folder.
		assertFalse(get(page, new String[][] { { "Tx_Path", "" } }).contains(dir));
		get(page, new String[][] { { "Tx_Path", dir }, { "I_PageLimit", "0" } });
		// A page limit of 0 still renders.
		assertEquals(200, status);

		// The request below joins two paths with #@#, and only the first of them is in the bin.
		String op = "op" + System.nanoTime();
		get("/basic/system/filerestoration/action_do_restoration_file.jsp", new String[][] { { "Pk_RestorationOperationId", op }, { "Tx_TargetFold", dir },
				{ "Tx_PathList", dir + "/e#@#" + dir + "/none" } });
		String progress = get("/basic/system/filerestoration/ajax_get_progress.jsp?Pk_RestorationOperationId=" + op);
		// Status 3 with one file counted: the missing path is passed over.
		assertTrue(progress.contains("\"RestorationStatus\":\"3\"") && progress.contains("\"RestorationedFileCount\":\"1\""));
		// Both versions came back with the restore.
		assertEquals("2", KBus.invoke("PublicFileModel", "getVersion", new Object[] { dir + "/e/g.txt" }));
		assertFalse((Boolean) KBus.invoke("PublicFileModel", "isRecycledDir", new Object[] { dir + "/e" }));

		get("/basic/system/filerestoration/ajax_cancel.jsp?Pk_RestorationOperationId=" + op + "c");
		// Cancelling an operation that was never started still records status 3 under its key.
		assertEquals("3", KBus.invoke("CacheModel", "get", null, "admin_Restoration_Status_" + op + "c"));
	}

	@Test
	public void versionList() throws Exception {
		store("PublicFileModel", dir + "/h.txt", "1", true);
		store("PublicFileModel", dir + "/h.txt", "2", false);
		store("PublicFileModel", dir + "/h.txt", "3", false);
		KBus.invoke("PublicFileModel", "createDir", new Object[] { dir + "/i" });
		String html = get("/basic/system/version/page_list_clear.jsp", new String[][] { { "Tx_Path", dir } });
		// The version list shows both the file and the subfolder.
		assertTrue(html.contains(dir + "/h.txt") && html.contains(dir + "/i"));
		assertTrue(html.contains("data3 = \"3\";") && html.contains("data4 = \"2\";"));
		// A missing path gives a page with no data rows.
		assertFalse(get("/basic/system/version/page_list_clear.jsp", new String[][] { { "Tx_Path", dir + "/none" } }).contains("data3 = "));
		// a folder with a space, and a page limit of 0, which falls back to 20
		KBus.invoke("PublicFileModel", "createDir", new Object[] { dir + "/a b" });
		html = get("/basic/system/version/page_list_clear.jsp", new String[][] { { "Tx_Path", dir + "/a b" }, { "I_PageLimit", "0" } });
		assertEquals(200, status);
		// The space stays literal in the path that the page passes on.
		assertTrue(html.contains("url.put(\"Tx_Path\",\"" + dir + "/a b\");"));
	}

	@Test
	public void copyFromMyDocumentsWithCancel() throws Exception {
		// A folder in admin's personal space, separate from dir.
		String mine = "/store_" + System.nanoTime();
		KBus.invoke("PersonalFileModel", "createDir", new Object[] { mine });
		store("PersonalFileModel", mine + "/j.txt", "j", true);
		store("PersonalFileModel", mine + "/k.txt", "k", true);
		String html = get("/units/mydocument/operation_copy/page_do_copy.jsp");
		assertTrue(html.contains("action_do_copy_file.jsp"));

		// The copy page reads its source list and its target folder from these cache keys.
		KBus.invoke("CacheModel", "put", null, "admin_MyDocument_PasteBoard_PathList", new String[] { mine });
		KBus.invoke("CacheModel", "put", null, "admin_MyDocument_PasteBoard_CopyFold", dir);
		String op = "op" + System.nanoTime();
		get("/units/mydocument/operation_copy/action_do_copy_file.jsp", new String[][] { { "Pk_CopyOperationId", op }, { "Pk_PropOperationId", "" } });
		// Status 4 with 2 files copied; the personal folder lands under the target as dir + mine.
		assertEquals("4", KBus.invoke("CacheModel", "get", null, "admin_MyDocument_Copy_Status_" + op));
		assertEquals("2", KBus.invoke("CacheModel", "get", null, "admin_MyDocument_Copy_CopyedCount_" + op));
		assertTrue((Boolean) KBus.invoke("PublicFileModel", "isFile", new Object[] { dir + mine + "/k.txt" }));

		get("/units/mydocument/operation_copy/ajax_cancel.jsp?Pk_CopyOperationId=" + op);
		// A cancel after the copy has ended sets status 3.
		assertEquals("3", KBus.invoke("CacheModel", "get", null, "admin_MyDocument_Copy_Status_" + op));

		// the clipboard was emptied meanwhile: the copy ends in error, not waiting for ever
		KBus.invoke("CacheModel", "put", null, "admin_MyDocument_PasteBoard_PathList", null);
		get("/units/mydocument/operation_copy/action_do_copy_file.jsp", new String[][] { { "Pk_CopyOperationId", op + "e" }, { "Pk_PropOperationId", "" } });
		assertEquals("-1", KBus.invoke("CacheModel", "get", null, "admin_MyDocument_Copy_Status_" + op + "e"));
	}

	@Test
	public void multiUploadPageAndVersionForm() throws Exception {
		// The multi-upload page carries the parent folder it is given.
		assertTrue(get("/units/mydocument/operation_createfile/multi/page_main.jsp", new String[][] { { "Tx_ParentPath", dir } }).contains(dir));
		String mine = "/store_" + System.nanoTime() + ".txt";
		store("PersonalFileModel", mine, "1", true);
		store("PersonalFileModel", mine, "2", false);
		String html = get("/units/mydocument/operation_edittxt/page_version_form.jsp", new String[][] { { "Tx_Path", mine } });
		assertEquals(200, status);
		// The version form shows the path and version 2.
		assertTrue(html.contains(mine) && html.contains("2"));
	}

	@Test
	public void signatureAttachmentField() throws Exception {
		String page = "/units/workflow/data/iframe_editdata_signatureattachment.jsp";
		// System files live in their own space, so the folder is made there too.
		KBus.invoke("SystemFileModel", "createDir", new Object[] { dir });
		store("SystemFileModel", dir + "/sign.txt", "s", true);
		String there = get(page, new String[][] { { "Tx_DataValue", dir + "/sign.txt" }, { "B_IsEditModel", "true" } });
		String gone = get(page, new String[][] { { "Tx_DataValue", dir + "/none.txt" }, { "B_IsEditModel", "true" } });
		// A stored txt attachment offers both download and preview.
		assertTrue(there.contains("doDownloadAttachment(\"" + dir + "/sign.txt") && there.contains("doPreviewAttachment(\""));
		// A missing attachment offers no download.
		assertFalse(gone.contains("doDownloadAttachment(\""));
		store("SystemFileModel", dir + "/sign.bin", "s", true);
		String bin = get(page, new String[][] { { "Tx_DataValue", dir + "/sign.bin" }, { "B_IsEditModel", "true" } });
		// A .bin attachment offers download only.
		assertTrue(bin.contains("doDownloadAttachment(\"") && !bin.contains("doPreviewAttachment(\""));
	}

	@Test
	public void managerFileInformationWalkListsStoredFiles() throws Exception {
		store("PublicFileModel", dir + "/m.txt", "m", true);
		store("PublicFileModel", dir + "/m.txt", "m2", false);
		// Points the manager at the install folder; the previous setting is put back in finally.
		Object before = ManagerTestBase.setInstallDir(new File("install").getAbsolutePath());
		try {
			PageOfFileInfo page = new PageOfFileInfo();
			KFSUtils.initKFSParameter();
			// The walk is private, so it is called through reflection.
			Method walk = PageOfFileInfo.class.getDeclaredMethod("doExecuteOfBasicInfo", String.class);
			walk.setAccessible(true);
			walk.invoke(page, dir);
			// The walk's output is read from the text area inside the private console field.
			String text = ((JTextArea) ((JScrollPane) ManagerTestBase.field(PageOfFileInfo.class, "m_console")).getViewport().getView()).getText();
			// the application wrote complete information, so the walk lists the folder and the file and skips both
			assertTrue(text, text.contains("[已跳过] " + dir + "\r\n") && text.contains("[已跳过] " + dir + "/m.txt"));
		} finally {
			ManagerTestBase.setInstallDir(before);
		}
	}
}
