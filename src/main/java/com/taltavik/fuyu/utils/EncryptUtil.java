/*
 * Hashes UTF-8 text and renders the digest as lower-case hex; MD5Utils shares digestHex.
 */
package com.taltavik.fuyu.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptUtil {

    /** SHA-256 of the UTF-8 text, lower-case hex. */
    public static String shaEncrypt(String text) {
        return digestHex("SHA-256", text);
    }

    static String digestHex(String algorithm, String text) {
        try {
            // Any failure, whether an unknown algorithm name or null text, comes out as
            // IllegalStateException. SHA-256 gives 64 hex chars and MD5 gives 32.
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
