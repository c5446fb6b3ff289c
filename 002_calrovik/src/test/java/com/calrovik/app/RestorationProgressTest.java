/*
 * Seeds a restoration's total count and source path in the cache under admin's keys, cancels it
 * through its page, then reads its progress page as JSON. Each key joins the user id, a field name
 * and a unique operation id.
 */
package com.calrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.bus.KBus;

import org.junit.Test;

public class RestorationProgressTest extends KassWebTestBase {

	@Test
	public void cancelAndProgressAnswerForTheSignedInUser() throws Exception {
		// nanoTime keeps the id unique, so runs never share cache keys.
		String op = "op" + System.nanoTime();
		KBus.invoke("CacheModel", "put", new Object[] { null, "admin_Restoration_TotalCount_" + op, "7" });
		KBus.invoke("CacheModel", "put", new Object[] { null, "admin_Restoration_SourcePath_" + op, "/a \"b\"" });
		post("/basic/system/filerestoration/ajax_cancel.jsp?Pk_RestorationOperationId=" + op, "");
		assertEquals(200, status);
		// The cancel page must have stored "3" under admin's status key.
		assertEquals("3", KBus.invoke("CacheModel", "get", new Object[] { null, "admin_Restoration_Status_" + op }));

		String answer = get("/basic/system/filerestoration/ajax_get_progress.jsp?Pk_RestorationOperationId=" + op);
		assertEquals(200, status);
		// JSON for the page's script: strings escaped, a value not in the cache as null
		assertTrue(answer, answer.contains("\"RestorationStatus\":\"3\"") && answer.contains("\"TotalFileCount\":\"7\""));
		// The path /a "b" must come back as \/a \"b\", and the error message, never seeded, as
		// null.
		assertTrue(answer, answer.contains("\"RestorationSourcePath\":\"\\/a \\\"b\\\"\"") && answer.contains("\"RestorationErrorMsg\":null"));
	}
}
