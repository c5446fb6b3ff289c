/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text in the default time zone, and
 * normalizes time text for display; parseTime accepts either a millisecond count or time text, and
 * parseDate cuts its result to the date part.
 */
package com.calrovik.commons.utils;

import java.text.SimpleDateFormat;

/**
 * 时间工具 , 时间文字的格式为 yyyy-MM-dd HH:mm:ss
 */
public class KTimeTools {

	public static final String TimeFormat = "yyyy-MM-dd HH:mm:ss";

	public static long getTimeLong() {
		return System.currentTimeMillis();
	}

	public static String Long2String(long lTime) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe, which
		// keeps these static methods usable from several threads.
		return new SimpleDateFormat(TimeFormat).format(new java.util.Date(lTime));
	}

	public static long String2Long(String sTime) {
		return String2Long(sTime, TimeFormat);
	}

	/*
	 * 不能解析时返回 0
	 */
	public static long String2Long(String sTime, String sFormat) {
		try {
			return new SimpleDateFormat(sFormat).parse(sTime.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/*
	 * 显示用的时间文字: 毫秒数变为 yyyy-MM-dd HH:mm:ss , 数据库时间 "2012-01-02 03:04:05.0" 去掉毫秒; null 为 ""
	 */
	public static String parseTime(String sTime) {
		if( sTime==null ) return "";
		String s = sTime.trim();
		if( s.length()>0 && s.matches("\\d+") ) return Long2String(Long.parseLong(s));
		// Database text "2012-01-02 03:04:05.0" has 21 characters and is cut to the first 19.
		return s.length()>19 ? s.substring(0, 19) : s;
	}

	/*
	 * 显示用的日期文字 yyyy-MM-dd (再调用一次不变)
	 */
	public static String parseDate(String sTime) {
		String s = parseTime(sTime);
		return s.length()>10 ? s.substring(0, 10) : s;
	}
}
