/*
 * Hands the card number straight back, so callers get exactly the stored string, null included.
 */
package com.project.purse.util;

/**
 * The stored card number (PreferencesUtils.CARDNO, saved as the server sends it) is meant to be
 * decrypted here, but the scheme and key are not in the code: no decoder is written, and the
 * stored value is returned as it is.
 */
public class ImportUtil {

    public static String getDecCardNo(String cardNo) {
        return cardNo;
    }
}
