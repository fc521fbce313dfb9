/*
 * Converts between raw bytes, integers and hexadecimal text through stateless static methods that
 * work on arrays the caller supplies. The integer builders shift bytes in one at a time and mask
 * each with 0xff so that negative bytes don't sign-extend. The hex writers share HEX_DIGITS and
 * emit uppercase. No method checks bounds, so offsets and lengths must fit the array.
 */
package com.bp.nfc;

/**
 * 类描述：字节转换的辅助类
 */
public final class CryptoUtil {
	/** 将字节数组按高位在前的顺序拼成一个整数 */
	public static int bytesToInt(byte... bytes) {
		int value = 0;
		// Each pass shifts the value left by one byte, so bytes 0x12, 0x34 give 0x1234; past four
		// bytes, the earliest bytes are shifted out.
		for (byte b : bytes)
			value = value << 8 | b & 0xff;
		return value;
	}

	/** bytesToIntAt(binData, dataPos, Len) 从偏移位置取指定长度的数据， 返回一个整数 */
	public static int bytesToIntAt(byte binData[], int dataPos, int Len) {
		int value = 0;
		int max = dataPos + Len;
		while (dataPos < max) {
			value = value << 8 | binData[dataPos++] & 0xff;
		}
		return value;
	}

	/** 格式化金额 ，并保留两位小数 */
	public static String formatAmount(float amount) {
		return String.format("%.2f", amount);
	}

	/**
	 * Reads asciiHex in pairs of characters and returns half as many bytes, rounded up. A
	 * character below '0' counts as zero. Each pass also reads asciiBin[i + 1], so an odd dataLen
	 * needs one more byte in the array.
	 */
	public static byte[] asciiHexToBytes(byte asciiBin[], int dataLen) {
		int i;
		byte Num[] = new byte[2];
		byte rtnBuf[] = new byte[(Math.max(dataLen, 0) + 1) / 2];

		for (i = 0; i < dataLen; i += 2) {
			/** picks 1 nibble **/
			if (asciiBin[i] >= 'a' && asciiBin[i] <= 'f')
				Num[0] = (byte) (asciiBin[i] - 'a' + 10);
			else if (asciiBin[i] >= 'A' && asciiBin[i] <= 'F')
				Num[0] = (byte) (asciiBin[i] - 'A' + 10);
			else if (asciiBin[i] >= '0')
				Num[0] = (byte) (asciiBin[i] - '0');
			else
				Num[0] = (byte) 0x00;
			/** picks another nibble **/
			if (asciiBin[i + 1] >= 'a' && asciiBin[i + 1] <= 'f')
				Num[1] = (byte) (asciiBin[i + 1] - 'a' + 10);
			else if (asciiBin[i + 1] >= 'A' && asciiBin[i + 1] <= 'F')
				Num[1] = (byte) (asciiBin[i + 1] - 'A' + 10);
			else if (asciiBin[i + 1] >= '0')
				Num[1] = (byte) (asciiBin[i + 1] - '0');
			else
				Num[1] = (byte) 0x00;
			// For example, "3F" gives 3 << 4 | 15 = 0x3F.
			rtnBuf[i / 2] = (byte) ((Num[0] << 4) | (Num[1] & 0x0f));
		}
		return rtnBuf;
	}

	/**
	 * bytesToIntReversed(binData, dataPos, len) 从指定位置开始，取数据,同时反转32位整数的字节顺序 <br>
	 * bytesToIntReversed(0x11,0x22,0x33) = 0x00332211
	 */
	public static int bytesToIntReversed(byte binData[], int dataPos, int len) {
		int value = 0;
		while (dataPos >= 0 && len > 0) {
			value = value << 8 | binData[dataPos--] & 0xff;
			len--;
		}
		return value;
	}

	/** 将整形转换为字节数组,一般用于发送命令 **/
	public static byte[] intToBytes(int value) {
		byte[] byteBuf = new byte[4];
		// The unsigned shift keeps the sign from filling in, so 0x01020304 gives {1,2,3,4}.
		byteBuf[0] = (byte) (value >>> 24 & 0xff);
		byteBuf[1] = (byte) (value >>> 16 & 0xff);
		byteBuf[2] = (byte) (value >>> 8 & 0xff);
		byteBuf[3] = (byte) (value & 0xff);
		return byteBuf;
	}

	/** 将指定length长的字节数组转换成16进制的字符串 */
	public static String bytesToHex(byte[] binData, int dataPos, int length) {
		char[] bufHex = new char[length * 2];
		int endPos = dataPos + length;
		int i = 0;
		while (dataPos < endPos) {
			// A negative byte sign-extends here, but both & 0xf masks keep the index within 0..15,
			// so (byte) 0xAB still gives "AB".
			int j = binData[dataPos++];
			bufHex[i++] = HEX_DIGITS[j >> 4 & 0xf];
			bufHex[i++] = HEX_DIGITS[j & 0xf];
		}
		return new String(bufHex);
	}

	/** 将指定length长的字节数组转换成16进制的字符串反序字节互换如6541 41 65 */
	public static String bytesToHexReversed(byte[] binData, int dataPos,
			int length) {
		char[] bufHex = new char[length * 2];
		int i = 0;
		// Starts at the last byte, so {0x65,0x41} gives "4165".
		int endPos = dataPos + length - 1;
		while (endPos >= dataPos) {
			int j = binData[endPos--];
			bufHex[i++] = HEX_DIGITS[j >> 4 & 0xf];
			bufHex[i++] = HEX_DIGITS[j & 0xf];
		}
		return new String(bufHex);
	}

	/**
	 * 16进制串转换为字节数组 例 11 22 33
	 */
	public static byte[] hexStringToBytes(String hexString) {

		int i;
		byte bHigh;
		byte bLow;

		// A leading zero pads odd input, so "123" parses to 0x01, 0x23.
		if (hexString.length() % 2 != 0) {
			hexString = "0" + hexString;
		}

		byte[] sourceBytes = new byte[hexString.length()];
		byte[] resBytes = new byte[sourceBytes.length >= 2 ? sourceBytes.length / 2
				: sourceBytes.length];
		// Digits and letters are one byte each in ASCII, so the indexes stay in step with
		// hexString.length(). An empty string gives an empty result.
		sourceBytes = hexString.getBytes(); /** 将字符串转换成字节数组 **/

		for (i = 0; i < hexString.length() / 2; i++) {
			if (sourceBytes[i * 2] >= '0' && sourceBytes[i * 2] <= '9') {
				bHigh = (byte) (sourceBytes[i * 2] - '0');
			} else if (sourceBytes[i * 2] >= 'a' && sourceBytes[i * 2] <= 'z') {
				bHigh = (byte) (sourceBytes[i * 2] - 'a' + 10);
			} else {
				bHigh = (byte) (sourceBytes[i * 2] - 'A' + 10);
			}

			if (sourceBytes[i * 2 + 1] >= '0' && sourceBytes[i * 2 + 1] <= '9') {
				bLow = (byte) (sourceBytes[i * 2 + 1] - '0');
			} else if (sourceBytes[i * 2 + 1] >= 'a'
					&& sourceBytes[i * 2 + 1] <= 'z') {
				bLow = (byte) (sourceBytes[i * 2 + 1] - 'a' + 10);
			} else {
				bLow = (byte) (sourceBytes[i * 2 + 1] - 'A' + 10);
			}

			resBytes[i] = (byte) ((bHigh << 4) + bLow);
		}
		return resBytes;

	}

	/**
	 * Any exception falls through to defaultValue. For example, ("ff", 16, -1) gives 255, while
	 * "zz", null input or overflow give -1.
	 */
	public static int parseInt(String intStr, int radix, int defaultValue) {
		try {
			return Integer.valueOf(intStr, radix).intValue();
		} catch (Exception e) {
		}
		return defaultValue;
	}

	private static final char HEX_DIGITS[] = new char[] { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private CryptoUtil() {
	}
}
