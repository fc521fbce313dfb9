/*
 * Encrypts and decrypts text with DES in CBC mode, passing the data as Base64 strings. Both
 * directions build their cipher through one helper from a UTF-8 key. Any failure surfaces as an
 * IllegalStateException wrapping the cause.
 */
package com.project.purse.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES/CBC/PKCS5 with the key bytes also as IV, Base64 text: the .Net-compatible request envelope. */
public class DESutil {

    private static Cipher cipher(int mode, String key) throws Exception {
        // Only the first 8 key bytes are used, serving as both the DES key and the IV. A key
        // shorter than 8 bytes throws, and the callers wrap that exception.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
        return cipher;
    }

    public static String EncryptAsDoNet(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on a single line.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String DecryptDoNet(String data, String key) {
        try {
            // DEFAULT decoding also accepts Base64 text broken over several lines.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
