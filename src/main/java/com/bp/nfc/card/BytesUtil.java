/*
 * Thin helpers for the card code: hex through RsaCodec, bytes to text in the platform's default
 * charset, and debug logs under the tag bp.nfc.
 */
package com.bp.nfc.card;

import android.util.Log;

import com.bp.nfc.crypto.RsaCodec;

public class BytesUtil {

    public static String bytesToHex(byte[] data) {
        return RsaCodec.bytesToHex(data);
    }

    public static String bytesToString(byte[] data) {
        return new String(data);
    }

    public static void log(String msg) {
        Log.d("bp.nfc", msg);
    }
}
