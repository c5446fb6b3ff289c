/*
 * Stores files as admin through the upload-token flow. It then asks ClientFunctionsModel which
 * stored version matches a local file's size and MD5, and how many files a folder holds. Both
 * checks run in the public space and in the user's own space.
 */
package com.calrovik.bus.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KFileTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The functions the applets call on the bus: which version a local file is, and how many files a folder holds. */
public class ClientFunctionsModelTest extends KassWebTestBase {

	public static void store(String model, String path, String text) throws Exception {
		// A path that isn't a file yet is created; otherwise the upload adds a version.
		boolean isNew = !(Boolean) KBus.invoke(model, "isFile", path);
		// The token ties the three calls together: acquire, send the bytes, then submit.
		String token = (String) KBus.invoke(model, "acquireUploadToken", path, isNew, !isNew);
		KBus.invoke("KFSModel", "KFS_UploadTokenData", token, new ByteArrayInputStream(text.getBytes("UTF-8")));
		KBus.invoke(model, "submitUploadToken", token, path, isNew, !isNew);
	}

	private static String checkLocalVersion(String function, String path, String localText) throws Exception {
		File local = File.createTempFile("local", ".txt");
		FileOutputStream out = new FileOutputStream(local);
		out.write(localText.getBytes("UTF-8"));
		out.close();
		// The function is given only the local file's size and MD5, not its content.
		return (String) KBus.invoke("ClientFunctionsModel", function, path, local.length(), KFileTools.getFileMD5(local.getPath()));
	}

	@Test
	public void aLocalFileIsTheVersionWithTheSameContent() throws Exception {
		asUser("admin");
		String path = "/client_" + System.nanoTime() + ".txt";
		store("PublicFileModel", path, "one");
		store("PublicFileModel", path, "two");
		store("PublicFileModel", path, "three");
		// Three uploads give versions 1 to 3. The content three matches version 3 and one matches
		// version 1, while text stored in no version gives an empty string.
		assertEquals("3", checkLocalVersion("KCF_CheckLocalVersion", path, "three"));
		assertEquals("1", checkLocalVersion("KCF_CheckLocalVersion", path, "one"));
		assertEquals("", checkLocalVersion("KCF_CheckLocalVersion", path, "edited"));
		// A path with no stored file also gives an empty string.
		assertEquals("", checkLocalVersion("KCF_CheckLocalVersion", "/client_nothere.txt", "one"));
		// my documents: the user's own space, where the public file is not
		assertEquals("", checkLocalVersion("KCF_CheckMyDocumentLocalVersion", path, "three"));
		store("PersonalFileModel", path, "mine");
		// The same path in the personal space is a separate file with its own version 1.
		assertEquals("1", checkLocalVersion("KCF_CheckMyDocumentLocalVersion", path, "mine"));
	}

	@Test
	public void aFolderCountsTheFilesOfItsSubfolders() throws Exception {
		asUser("admin");
		String dir = "/client_" + System.nanoTime();
		KBus.invoke("PublicFileModel", "createDir", dir);
		KBus.invoke("PublicFileModel", "createDir", dir + "/sub");
		KBus.invoke("PublicFileModel", "createDir", dir + "/empty");
		store("PublicFileModel", dir + "/a.txt", "a");
		store("PublicFileModel", dir + "/sub/b.txt", "b");
		store("PublicFileModel", dir + "/sub/c.txt", "c");
		// a.txt, plus b.txt and c.txt in sub, make 3; the empty folder adds nothing.
		assertEquals(3, KBus.invoke("ClientFunctionsModel", "KCF_GetSubFileCount", dir));
		KBus.invoke("PersonalFileModel", "createDir", dir);
		store("PersonalFileModel", dir + "/d.txt", "d");
		// The personal folder counts only d.txt, not the public files at the same path.
		assertEquals(1, KBus.invoke("ClientFunctionsModel", "KCF_MyDocGetSubFileCount", dir));
	}

	@Test
	public void theSandboxPasswordIsMadeOnceAndKept() throws Exception {
		String password = (String) KBus.invoke("SecretFileModel", "getKassandboxCryptPassword");
		assertTrue(password.length() > 0);
		assertEquals(password, KBus.invoke("SecretFileModel", "getKassandboxCryptPassword"));
	}
}
