/*
 * Hex views of card replies through CryptoUtil: dump shows a whole reply for logs, and decode a
 * slice, such as reply data without its status word.
 */
package com.bp.nfc.card;

import com.bp.nfc.CryptoUtil;

public class Codec {

    /** All bytes as hex, for logs. */
    public static String dump(byte[] data) {
        return CryptoUtil.bytesToHex(data, 0, data.length);
    }

    /** len bytes from off as hex. */
    public static String decode(byte[] data, int off, int len) {
        return CryptoUtil.bytesToHex(data, off, len);
    }
}
