/*
 * XORs each byte read with an RC4 keystream; because XOR is its own inverse, the same password
 * both encrypts and decrypts. The key schedule runs once in the constructor, and the S, x and y
 * state advance one step per byte. Bytes must therefore be read in order from the start of the
 * stream for the keystream to line up.
 */
package com.calrovik.applet.secretfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以RC4加密读出的字节 (密码为密钥), 沙箱以同一密码打开文件.
 */
public class RC4CryptInputStream extends FilterInputStream {

	private final int[] S = new int[256];
	private int x = 0;
	private int y = 0;

	public RC4CryptInputStream(InputStream in, String password) {
		super(in);
		// getBytes uses the platform default charset, so a non-ASCII password can give different
		// keys on different platforms.
		byte[] key = password.getBytes();
		for (int i = 0; i < 256; i++) S[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + S[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = S[i]; S[i] = S[j]; S[j] = t;
		}
	}

	private int next() {
		x = (x + 1) & 0xff;
		y = (y + S[x]) & 0xff;
		int t = S[x]; S[x] = S[y]; S[y] = t;
		return S[(S[x] + S[y]) & 0xff];
	}

	public int read() throws IOException {
		int b = in.read();
		// End of stream (-1) is passed through without using up a keystream byte.
		return b < 0 ? b : (b ^ next()) & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		// Only the n bytes actually read are XORed, and n of -1 skips the loop, which keeps the
		// keystream in step with the data.
		for (int i = 0; i < n; i++) b[off + i] ^= next();
		return n;
	}
}
