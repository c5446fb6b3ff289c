/*
 * Collects named string values or one string array; once put(String[]) is called, toString prints
 * the array and ignores the named values.
 */
package com.calrovik.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * ajax 页面返回的内容: put(名称,值) 的为 JSON 对象 {"名称":"值",...} , put(数组) 的为 JSON 数组 ["a","b"]
 */
public class AjaxObject {

	/**
	 * Insertion order is kept in the output; putting a name again keeps its first position with
	 * the new value.
	 */
	private Map<String, String> m_Values = new LinkedHashMap<String, String>();
	private String[] m_Array = null;

	public void put(String name, String value) {
		m_Values.put(name, value);
	}

	public void put(String[] values) {
		// Null becomes an empty array, so the output is [] and not the object.
		m_Array = values==null ? new String[0] : values;
	}

	public String toString() {
		if( m_Array!=null ) return JSONValue.toJSONString(Arrays.asList(m_Array));
		return JSONValue.toJSONString(m_Values);
	}
}
