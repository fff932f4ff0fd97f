/*
 * Adds and strips block padding. The three pad styles share one routine that appends padLen copies
 * of a fill byte, and the unpad variants share one routine that reads the length from the last
 * byte.
 */
package com.ibm.oti.crypto;

import java.io.IOException;
import java.util.Arrays;

public class Util {

	static byte[] padPKCS5(byte[] buf, int offset, int len, int padLen) {
		return pad(buf, offset, len, padLen, padLen);
	}

	/**
	 * With padLen 16 the fill is 16 zeros, then the last byte becomes 15, which unpadSSL turns
	 * back into 16.
	 */
	static byte[] padSSL(byte[] buf, int offset, int len, int padLen) {
		byte[] out = pad(buf, offset, len, padLen, 0);
		out[out.length - 1] = (byte) (padLen - 1);
		return out;
	}

	/**
	 * With padLen 16 every added byte is 15, where PKCS5 writes 16.
	 */
	static byte[] padTLS10(byte[] buf, int offset, int len, int padLen) {
		return pad(buf, offset, len, padLen, padLen - 1);
	}

	static byte[] unpadPKCS5(byte[] buf) throws IOException {
		return unpad(buf, 0);
	}

	static byte[] unpadSSL(byte[] buf) throws IOException {
		return unpad(buf, 1);
	}

	static byte[] unpadTLS10(byte[] buf) throws IOException {
		return unpad(buf, 1);
	}

	private static byte[] pad(byte[] buf, int offset, int len, int padLen, int value) {
		byte[] out = new byte[len + padLen];
		System.arraycopy(buf, offset, out, 0, len);
		Arrays.fill(out, len, out.length, (byte) value);
		return out;
	}

	// the last byte holds the padding length, less the uncounted bytes (SSL and TLS leave out the last byte itself)
	private static byte[] unpad(byte[] buf, int uncounted) throws IOException {
		// An empty buffer yields 0, which the range check rejects.
		int padLen = buf.length == 0 ? 0 : (buf[buf.length - 1] & 0xff) + uncounted;
		if (padLen < 1 || padLen > buf.length) {
			throw new IOException("Bad padding");
		}
		return Arrays.copyOf(buf, buf.length - padLen);
	}
}
