package com.calrovik.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The text that the ajax pages write for the browser to read.
 */
public class AjaxObjectTest {

	@Test
	public void text() {
		AjaxObject progress = new AjaxObject();
		progress.put("CopyStatus", "1");
		progress.put("TotalFileCount", "8");
		progress.put("CopyTargetPath", "/a \"b\"");
		progress.put("RestorationErrorMsg", null);
		assertEquals("{\"CopyStatus\":\"1\",\"TotalFileCount\":\"8\",\"CopyTargetPath\":\"\\/a \\\"b\\\"\",\"RestorationErrorMsg\":null}", progress.toString());

		AjaxObject categories = new AjaxObject();
		categories.put(new String[]{"/c1", "/c2"});
		assertEquals("[\"\\/c1\",\"\\/c2\"]", categories.toString());
		categories.put((String[]) null);
		assertEquals("[]", categories.toString());
	}
}
