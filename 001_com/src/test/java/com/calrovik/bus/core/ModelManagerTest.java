/*
 * Checks that the bus finds a model and method by name and argument count, and that a rolled-back
 * insert leaves no row behind.
 */
package com.calrovik.bus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.calrovik.bus.ExceptionOfBusModel;
import com.calrovik.bus.KBus;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModelManagerTest {

	@BeforeClass
	public static void appPath() {
		// Points Kass.AppPath at the installed web application before any test runs.
		System.setProperty("Kass.AppPath", new File("install/tomcat6.0/webapps/kass").getAbsolutePath());
	}

	@Test
	public void findsListedModelsAndMethodsByArgumentCount() throws Exception {
		KBus.invoke("CacheModel", "put", null, "ModelManagerTest", 5);
		assertEquals(Boolean.TRUE, KBus.invoke("CacheModel", "containsKey", null, "ModelManagerTest"));
		assertEquals(5, KBus.invoke("CacheModel", "get", null, "ModelManagerTest"));
		// get takes the null and the key; a single argument matches no method, so the lookup
		// fails.
		expectNotFound("CacheModel", "get", new Object[] { "ModelManagerTest" });
		expectNotFound("NoSuchModel", "get", null);
		expectNotFound("ModelManagerTest", "get", null); // a class, but not in the models package nor in models.xml
	}

	private void expectNotFound(String model, String method, Object[] args) throws Exception {
		try {
			ModelManager.invokeMethod(model, method, args);
			fail(model + "." + method);
		} catch (ExceptionOfBusModel e) {
		}
	}

	@Test
	public void aRolledBackTransactionLeavesNoRow() throws Exception {
		// The nanoTime suffix keeps the id clear of rows from earlier runs.
		String id = "ModelManagerTest_" + System.nanoTime();
		TransactionManager.beginTransaction();
		TransactionManager.execute("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)", id, id, 1);
		TransactionManager.rollbackTransaction();
		// A query with no rows returns null, so null shows that the insert was undone.
		assertNull(TransactionManager.executeQuery("select Pk_UserId from k_user_list where Pk_Id = ?", id));
	}
}
