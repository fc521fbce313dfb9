/*
 * Encrypts and decrypts bytes with AES under the given raw key. Cipher bytes are turned into text
 * on the way out and back into bytes on the way in.
 */
package com.taltavik.fuyu.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding; the cipher text travels as Base64 text (base64 = true) or hex.
 */
public class AESUtil {

    public static String encryptAES(byte[] data, byte[] key, boolean base64, String charset) throws Exception {
        // PKCS5 padding always adds 1 to 16 bytes: a 15-byte input gives 16 cipher bytes and a
        // 16-byte input gives 32, which become 64 hex chars or 44 Base64 chars.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        return base64 ? new String(Base64.encode(out, Base64.NO_WRAP), charset) : toHex(out);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, boolean base64, String charset) throws Exception {
        String text = new String(data, charset);
        byte[] in = base64 ? Base64.decode(text, Base64.NO_WRAP) : fromHex(text);
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(in);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // SecretKeySpec accepts any length, but init throws unless the key is 16, 24 or 32 bytes.
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String s) {
        // Two hex digits make one byte. An odd trailing digit is dropped, and a non-hex pair
        // throws NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
