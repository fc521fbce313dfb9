/*
 * Delegates to EncryptUtil.digestHex, so failures arrive as IllegalStateException and results are
 * 32 characters long.
 */
package com.taltavik.fuyu.utils;

public class MD5Utils {

    /** MD5 of the UTF-8 text, lower-case hex. */
    public static String sign(String text) {
        return EncryptUtil.digestHex("MD5", text);
    }
}
