/*
 * Computes a SHA-1 hex digest by hand: pads the UTF-8 bytes into 64-byte blocks, expands each into
 * 80 words, runs the standard's four 20-round groups and chains the five state words into the
 * result.
 */
package common.Utilities;

import java.io.UnsupportedEncodingException;

/**
 * SHA-1 in plain Java (Codename One has no MessageDigest).
 */
public class SHA1 {

	/**
	 * The SHA-1 digest of the text's UTF-8 bytes, as 40 lower-case hex digits.
	 */
	public static String encrypt(String text) throws UnsupportedEncodingException {
		byte[] data = text.getBytes("UTF-8");
		// Needs room for the 0x80 byte and an 8-byte length: 55 bytes fit one block ((55+8)/64+1 =
		// 1), 56 need two.
		int blocks = (data.length + 8) / 64 + 1;
		byte[] msg = new byte[blocks * 64];
		System.arraycopy(data, 0, msg, 0, data.length);
		msg[data.length] = (byte) 0x80;
		long bits = (long) data.length * 8;
		for (int i = 0; i < 8; i++) {
			msg[msg.length - 1 - i] = (byte) (bits >>> (8 * i));
		}
		int h0 = 0x67452301, h1 = 0xEFCDAB89, h2 = 0x98BADCFE, h3 = 0x10325476, h4 = 0xC3D2E1F0;
		int[] w = new int[80];
		for (int b = 0; b < blocks; b++) {
			for (int i = 0; i < 16; i++) {
				int o = b * 64 + i * 4;
				w[i] = ((msg[o] & 0xff) << 24) | ((msg[o + 1] & 0xff) << 16) | ((msg[o + 2] & 0xff) << 8) | (msg[o + 3] & 0xff);
			}
			for (int i = 16; i < 80; i++) {
				// Each extra word is the XOR of four earlier ones rotated left by one bit.
				int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
				w[i] = (x << 1) | (x >>> 31);
			}
			int a = h0, bb = h1, c = h2, d = h3, e = h4;
			for (int i = 0; i < 80; i++) {
				int f, k;
				if (i < 20) {
					f = (bb & c) | (~bb & d);
					k = 0x5A827999;
				} else if (i < 40) {
					f = bb ^ c ^ d;
					k = 0x6ED9EBA1;
				} else if (i < 60) {
					f = (bb & c) | (bb & d) | (c & d);
					k = 0x8F1BBCDC;
				} else {
					f = bb ^ c ^ d;
					k = 0xCA62C1D6;
				}
				// All sums wrap modulo 2^32 through int overflow, as the algorithm expects.
				int t = ((a << 5) | (a >>> 27)) + f + e + k + w[i];
				e = d;
				d = c;
				c = (bb << 30) | (bb >>> 2);
				bb = a;
				a = t;
			}
			h0 += a;
			h1 += bb;
			h2 += c;
			h3 += d;
			h4 += e;
		}
		StringBuffer res = new StringBuffer();
		int[] h = new int[] { h0, h1, h2, h3, h4 };
		for (int i = 0; i < 5; i++) {
			// Eight nibbles per word, most significant first, give 40 hex digits.
			for (int s = 28; s >= 0; s -= 4) {
				res.append("0123456789abcdef".charAt((h[i] >>> s) & 0xf));
			}
		}
		return res.toString();
	}
}
