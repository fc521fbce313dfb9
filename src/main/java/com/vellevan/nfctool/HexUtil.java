/*
 * Converts between byte arrays and upper-case hex strings. toHex writes two digits per byte, and
 * fromHex parses digit pairs after removing spaces.
 */
package com.vellevan.nfctool;

import java.util.Locale;

/**
 * hex util
 *
 */
public class HexUtil {
	
	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * length must not exceed bytes.length. For example, {0x9F, 0x05} gives "9F05".
	 */
	public static String toHex (byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; ++i) {
			sb.append(HEX_CHARS[(bytes[i] & 0xFF) >> 4]);
			sb.append(HEX_CHARS[bytes[i] & 0xF]);
		}
		return sb.toString().trim().toUpperCase(Locale.US);
	} // toHex()

	public static byte[] fromHex (String str) {
		str = str.trim().replace(" ", "").toUpperCase(Locale.US);
		// An odd trailing digit is dropped, so "ABC" gives {0xAB}. A non-hex character makes
		// Integer.decode throw NumberFormatException.
		byte[] data = new byte[str.length() / 2];
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte)(Integer.decode("0x" + str.substring(i * 2, i * 2 + 1) + str.substring(i * 2 + 1, i * 2 + 1 + 1)) & 0xFF);
		}
		return data;
	} // fromHex()
}
