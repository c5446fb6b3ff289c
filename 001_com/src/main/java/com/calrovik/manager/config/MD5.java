package com.calrovik.manager.config;

import com.calrovik.commons.utils.KLog;

/**
 * MD5 digest helper
 */
class MD5 {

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
			// Hashing the UTF-8 bytes makes the digest independent of the platform's default
			// charset.
			return java.util.Base64.getMimeEncoder().encodeToString(messageDigest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
		    KLog.error(e);
			return "";
		}
	}
}
