/*
 * Checks the path, string-array, time and Base64 helpers against fixed inputs. Each assertion pins
 * one rule: how separators are normalised, how names and extensions are split, how arrays are
 * cleaned and paged, and how times and text round-trip.
 */
package com.calrovik.commons.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The rules of the utility classes that the pages, the manager and the services rely on.
 */
public class KToolsTest {

	@Test
	public void pathRules() {
		// Backslashes become slashes, doubled separators collapse to one and a trailing separator
		// is dropped.
		assertEquals("C:/a/b", KStringTools.parsePath("C:\\a\\\\b\\"));
		assertEquals("/tomcat6.0/webapps", KStringTools.parsePath("/" + "/tomcat6.0/webapps"));
		// the install-folder search climbs with getParentPath until ""
		assertEquals("/a", KStringTools.getParentPath("/a/b"));
		assertEquals("/", KStringTools.getParentPath("/a"));
		assertEquals("", KStringTools.getParentPath("/"));
		assertEquals("b.tar.gz", KStringTools.getName("/a/b.tar.gz"));
		// The extension is taken after the last dot of the name alone, so a dot in a folder name
		// gives ""; getPureName drops only the last extension.
		assertEquals("gz", KStringTools.getFileExt("/a/b.tar.gz"));
		assertEquals("", KStringTools.getFileExt("/a.d/readme"));
		assertEquals("b.tar", KStringTools.getPureName("/a/b.tar.gz"));
	}

	@Test
	public void arrayRules() {
		// Null and empty entries are dropped, and an array left with nothing becomes null. Passing
		// true also drops repeats and keeps the first.
		assertNull(KStringTools.stringsClear(new String[]{null, ""}));
		assertArrayEquals(new String[]{"a", "b", "a"}, KStringTools.stringsClear(new String[]{"a", null, "b", "", "a"}));
		assertArrayEquals(new String[]{"a", "b"}, KStringTools.stringsClear(new String[]{"a", "b", "a"}, true));
		assertNull(KStringTools.stringsAdd((String[]) null, (String[]) null));
		assertArrayEquals(new String[]{"d", "f1", "f2"}, KStringTools.stringsAdd(new String[]{"d"}, new String[]{"f1", "f2"}));
		assertArrayEquals(new String[]{"x"}, KStringTools.stringsMinus(new String[]{"x", "_KASS_"}, new String[]{"_KASS_"}));
		// paging: end is inclusive and cut to the last item; nothing to show gives null
		String[] five = {"0", "1", "2", "3", "4"};
		assertArrayEquals(new String[]{"3", "4"}, KStringTools.stringsSub(five, 3, 5));
		assertNull(KStringTools.stringsSub(new String[0], 0, 0));
		assertNull(KStringTools.stringsSub(null, 0, 0));
		assertArrayEquals(new String[]{"a", "B", "c"}, KStringTools.sortName(new String[]{"c", "B", "a"}));
		// 41 = 1 + 8 + 32, so the result is its powers of two in ascending order; 0 has none and
		// gives null.
		assertArrayEquals(new int[]{1, 8, 32}, KStringTools.int2binaries(41));
		assertNull(KStringTools.int2binaries(0));
		// Unparsable text falls back to the default, and spaces around a number are trimmed.
		assertEquals(20, KStringTools.toInt("x", 20));
		assertEquals(7, KStringTools.toInt(" 7 ", 20));
	}

	@Test
	public void timeRoundTrip() {
		long t = KTimeTools.String2Long("2012-03-04 05:06:07");
		assertEquals("2012-03-04 05:06:07", KTimeTools.Long2String(t));
		// Long2String keeps whole seconds, so t + 999 ms still reads back as t.
		assertEquals(t, KTimeTools.String2Long(KTimeTools.Long2String(t + 999)));
		assertEquals(0, KTimeTools.String2Long("not a time"));
		// parseTime accepts both a trailing ".0" and a count of milliseconds.
		assertEquals("2012-03-04 05:06:07", KTimeTools.parseTime("2012-03-04 05:06:07.0"));
		assertEquals("2012-03-04 05:06:07", KTimeTools.parseTime(String.valueOf(t)));
		assertEquals("2012-03-04", KTimeTools.parseDate(KTimeTools.parseDate("2012-03-04 05:06:07")));
	}

	@Test
	public void codeRoundTrip() throws Exception {
		String secret = "锁定密码 p@ss";
		String b64 = KCodeTools.encodeBASE64(secret);
		assertEquals(secret, KCodeTools.decodeBASE64(b64));
	}
}
