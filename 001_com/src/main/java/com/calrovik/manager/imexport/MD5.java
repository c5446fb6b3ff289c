package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KLog;

/**
 * MD5 digest helper
 */
public class MD5 {

	/**
	 * Hashes a string with MD5
	 * 
	 * @param text
	 *            the string to hash (UTF-8)
	 * @return the Base64 encoded digest, or an empty string on failure
	 */
	public static String EncoderByMd5(String text) {
		try {
			java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
			return java.util.Base64.getMimeEncoder().encodeToString(messageDigest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
		    KLog.error(e);
			// Callers get an empty string, not an exception, when hashing or encoding fails.
			return "";
		}
	}
}
