/*
 * Converts text to and from Base64 and encrypts and decrypts UTF-8 text with DES under a string
 * key. It also loads RSA public keys from hex, decrypts with them, and converts bytes to and from
 * hex. DES output leaves through bytes2hexs and comes back through hexs2bytes, so both sides need
 * the same key string.
 */
package com.calrovik.commons.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 编码, 加密 工具
 * DES 的结果以 16 进制文字保存; 不给密钥时用本类自己的密钥 (PageOfOther 保存的文件同步锁定密码)
 */
public class KCodeTools {

	// 读这个密码的文件同步客户端不在本代码中, 它的密钥无从得知: 用本类自己的
	private static final String DefaultKey = "KCodeTools";

	public static String encodeBASE64(String s) throws Exception {
		return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
	}

	/**
	 * The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
	 * Base64 decodes too.
	 */
	public static String decodeBASE64(String s) throws Exception {
		return new String(Base64.getMimeDecoder().decode(s), "UTF-8");
	}

	public static String encryptDES(String s) throws Exception {
		return encryptDES(s, DefaultKey);
	}

	public static String decryptDES(String s) throws Exception {
		return decryptDES(s, DefaultKey);
	}

	private static String encryptDES(String s, String sKey) throws Exception {
		return bytes2hexs(getDES(Cipher.ENCRYPT_MODE, sKey).doFinal(s.getBytes("UTF-8")));
	}

	public static String decryptDES(String s, String sKey) throws Exception {
		return new String(getDES(Cipher.DECRYPT_MODE, sKey).doFinal(hexs2bytes(s)), "UTF-8");
	}

	private static Cipher getDES(int mode, String sKey) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form and rejects a shorter key. ECB
		// with PKCS5 padding fills 8-byte blocks, so "abc" encrypts to 8 bytes, or 16 hex digits.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(sKey.getBytes("UTF-8"))));
		return cipher;
	}

	/*
	 * 16 进制文字的 X.509 公钥
	 */
	public static PublicKey RSA_GetPublicKey(String sHexKey) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(hexs2bytes(sHexKey)));
	}

	/**
	 * Uses PKCS#1 v1.5 padding with a public key, so it reverses data produced with the matching
	 * private key.
	 */
	public static byte[] RSA_Decrypt(byte[] data, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] hexs2bytes(String s) {
		s = s.trim();
		byte[] ret = new byte[s.length()/2];
		// Two digits per byte, so an odd trailing digit is dropped; "ff" parses to 255 and casts
		// to -1.
		for( int i=0; i<ret.length; i++ ) ret[i] = (byte)Integer.parseInt(s.substring(i*2, i*2+2), 16);
		return ret;
	}

	static String bytes2hexs(byte[] b) {
		StringBuffer sb = new StringBuffer();
		// Masking with 0xff stops sign extension, so -1 prints as "ff"; each byte gives two
		// lowercase digits.
		for( int i=0; i<b.length; i++ ) sb.append(String.format("%02x", b[i] & 0xff));
		return sb.toString();
	}
}
