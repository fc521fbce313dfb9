/*
 * Runs one DES pass, encrypt or decrypt, over the data, with a fresh Cipher for each call.
 */
package com.bp.nfc.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES, ECB, no padding: data must be whole 8-byte blocks. Also serves TriDes.
 */
public class DesCipher {

    public static byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // Only the key's first 8 bytes are used, so the tail of a longer key is ignored and a
            // shorter key fails.
            cipher.init(mode, new SecretKeySpec(key, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // A bad key, or data that is not a multiple of 8 bytes, surfaces as an unchecked
            // IllegalArgumentException carrying the cause.
            throw new IllegalArgumentException("DES failed: " + e.getMessage(), e);
        }
    }
}
