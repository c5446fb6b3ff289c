/*
 * Static helpers for path strings, number and boolean parsing, bit splitting and String arrays.
 * stringsClear, stringsMinus and stringsSub report an empty result as null rather than as a
 * zero-length array, and the first two do this through list2strings.
 */
package com.calrovik.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 字符串, 路径, 字符串数组 工具
 */
public class KStringTools {

	/*
	 * 路径规范: "\" 变为 "/", 连续的 "/" 合并为一个, 末尾的 "/" 去掉(根 "/" 除外)
	 * 例: "C:\\a\\\\b\\" -> "C:/a/b" , "/a//b/" -> "/a/b"
	 */
	public static String parsePath(String sPath) {
		if( sPath==null ) return "";
		String s = sPath.replace('\\', '/');
		if( s.indexOf("//")>=0 ) s = s.replaceAll("/+", "/");
		if( s.length()>1 && s.endsWith("/") ) s = s.substring(0, s.length()-1);
		return s;
	}

	/*
	 * 上级路径: "/a/b" -> "/a" , "/a" -> "/" , "/" -> "" , "a" -> ""
	 */
	public static String getParentPath(String sPath) {
		String s = parsePath(sPath);
		if( s.equals("/") ) return "";
		int i = s.lastIndexOf('/');
		if( i<0 ) return "";
		// A slash at index 0 means a top-level name such as "/a", whose parent is the root.
		if( i==0 ) return "/";
		return s.substring(0, i);
	}

	/*
	 * 路径的最后一级名称: "/a/b.txt" -> "b.txt"
	 */
	public static String getName(String sPath) {
		String s = parsePath(sPath);
		// With no slash, lastIndexOf gives -1, so the whole string is returned; for "/" the result
		// is empty.
		return s.substring(s.lastIndexOf('/')+1);
	}

	/*
	 * 扩展名(不含"."): "/a/b.tar.gz" -> "gz" , "/a.b/c" -> ""
	 */
	public static String getFileExt(String sPath) {
		String name = getName(sPath);
		int i = name.lastIndexOf('.');
		// A leading dot counts as the separator: ".bashrc" gives "bashrc" here and "" from
		// getPureName.
		return i<0 ? "" : name.substring(i+1);
	}

	/*
	 * 不含扩展名的名称: "/a/b.doc" -> "b"
	 */
	public static String getPureName(String sPath) {
		String name = getName(sPath);
		int i = name.lastIndexOf('.');
		return i<0 ? name : name.substring(0, i);
	}

	public static String getRandomId() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static boolean isInt(String s) {
		try {
			// Trimming first lets " 42 " pass; null throws inside the try and reads as false, as
			// does a value beyond int range such as "2147483648".
			Integer.parseInt(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int iDefault) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return iDefault;
		}
	}

	public static long toLong(String s) {
		try {
			// Unlike toInt there is no default parameter; any failure, including null, gives 0.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean toBoolean(String s) {
		return toBoolean(s, false);
	}

	public static boolean toBoolean(String s, boolean bDefault) {
		if( s==null ) return bDefault;
		s = s.trim();
		if( s.equalsIgnoreCase("true") ) return true;
		if( s.equalsIgnoreCase("false") ) return false;
		return bDefault;
	}

	/*
	 * 拆为二进制位的值: 41 -> {1,8,32} ; 没有位时返回 null
	 */
	public static int[] int2binaries(int i) {
		List<Integer> li = new ArrayList<Integer>();
		// bit>0 ends the loop when shifting past 1<<30 wraps to a negative value, so even
		// Integer.MAX_VALUE terminates; zero or negative i never enters the loop and yields null.
		// Tracing 41: bits 1, 8 and 32 are set, while 2, 4 and 16 are not.
		for( int bit=1; bit>0 && bit<=i; bit<<=1 ) {
			if( (i & bit)!=0 ) li.add(bit);
		}
		if( li.size()==0 ) return null;
		int[] ret = new int[li.size()];
		for( int k=0; k<ret.length; k++ ) ret[k] = li.get(k);
		return ret;
	}

	/*
	 * 去掉 null 和 "" 项; 都去掉了就返回 null . bDistinct 为 true 时重复的项只留第一个
	 */
	public static String[] stringsClear(String[] strings) {
		return stringsClear(strings, false);
	}

	public static String[] stringsClear(String[] strings, boolean bDistinct) {
		if( strings==null ) return null;
		List<String> li = new ArrayList<String>();
		for( String s : strings ) {
			// Duplicates are found with List.contains, so they are compared with equals and the
			// kept items are scanned again for each entry.
			if( s!=null && s.length()>0 && !(bDistinct && li.contains(s)) ) li.add(s);
		}
		return list2strings(li);
	}

	/*
	 * 连接两个数组; 都为 null 时返回 null
	 */
	public static String[] stringsAdd(String[] a, String[] b) {
		// When one side is null, the other array itself is returned, not a copy.
		if( a==null ) return b;
		if( b==null ) return a;
		String[] ret = Arrays.copyOf(a, a.length+b.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}

	public static String[][] stringsAdd(String[][] a, String[][] b) {
		if( a==null ) return b;
		if( b==null ) return a;
		String[][] ret = Arrays.copyOf(a, a.length+b.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}

	public static String[] stringsAppend(String[] a, String s) {
		return stringsAdd(a, new String[]{s});
	}

	/*
	 * a 中去掉 b 中有的项; 都去掉了就返回 null
	 */
	public static String[] stringsMinus(String[] a, String[] b) {
		if( a==null || b==null ) return a;
		// removeAll drops every occurrence of a value found in b, so {x,y,x} minus {x} leaves {y}.
		List<String> li = new ArrayList<String>(Arrays.asList(a));
		li.removeAll(Arrays.asList(b));
		return list2strings(li);
	}

	/*
	 * 取 iBegin..iEnd 项(含 iEnd), 超出的部分不取; 没有可取的项时返回 null
	 */
	public static String[] stringsSub(String[] a, int iBegin, int iEnd) {
		if( a==null ) return null;
		// For a of length 3, (-2, 10) is clamped to (0, 2) and returns all three items; (2, 1)
		// returns null.
		if( iBegin<0 ) iBegin = 0;
		if( iEnd>a.length-1 ) iEnd = a.length-1;
		if( iBegin>iEnd ) return null;
		return Arrays.copyOfRange(a, iBegin, iEnd+1);
	}

	/*
	 * 按名称排序(不分大小写), 返回新数组
	 */
	public static String[] sortName(String[] a) {
		if( a==null ) return null;
		// Sorting a clone leaves the caller's array in its original order.
		String[] ret = a.clone();
		Arrays.sort(ret, String.CASE_INSENSITIVE_ORDER);
		return ret;
	}

	public static String strings2string(String[] a) {
		return Arrays.toString(a);
	}

	public static String[] list2strings(List li) {
		if( li==null || li.size()==0 ) return null;
		String[] ret = new String[li.size()];
		for( int i=0; i<ret.length; i++ ) ret[i] = (String)li.get(i);
		return ret;
	}

	/*
	 * 二维数组的第一列
	 */
	public static String[] getFirstCol(String[][] a) {
		if( a==null ) return null;
		String[] ret = new String[a.length];
		// A null or empty row yields a null entry, so ret stays aligned with the rows of a.
		for( int i=0; i<a.length; i++ ) ret[i] = a[i]==null || a[i].length==0 ? null : a[i][0];
		return ret;
	}
}
