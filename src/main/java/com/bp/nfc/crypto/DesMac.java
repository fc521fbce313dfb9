/*
 * Computes two-key triple DES and a chained MAC built on it, with all single-DES work done by
 * DesCipher. macData feeds each zero-padded 8-byte block of the message to doubleMacBlock. Each
 * 16-byte result becomes the two-part key for the next block, so the final value depends on every
 * block in order.
 */
package com.bp.nfc.crypto;

/**
 * Wrapper class for the DES cipher.
 */
public class DesMac {
    /**
     * Decrypt with two key TDES
     * @param key The two keys; only the first 16 bytes are used.
     * @param data The data to be decrypted. Must be a multiple of 8 bytes.
     * @return The decrypted data
     */
    public static byte[] tripleDesDecrypt(byte[] key, byte[] data) {
        byte[] key1 = new byte[8];
        byte[] key2 = new byte[8];
        // Bytes 0 to 7 form the outer key and bytes 8 to 15 the middle key, so a key shorter than
        // 16 bytes makes the copy throw.
        System.arraycopy(key, 0, key1, 0, 8);
        System.arraycopy(key, 8, key2, 0, 8);
        return DesCipher.decrypt(key1, DesCipher.encrypt(key2,
                DesCipher.decrypt(key1, data)));
    }

    /**
     * Encrypt with two key TDES
     * @param key The two keys; only the first 16 bytes are used.
     * @param data The data to be encrypted. Must be a multiple of 8 bytes.
     * @return The encrypted data
     */
    public static byte[] tripleDesEncrypt(byte[] key, byte[] data) {
        byte[] key1 = new byte[8];
        byte[] key2 = new byte[8];
        System.arraycopy(key, 0, key1, 0, 8);
        System.arraycopy(key, 8, key2, 0, 8);
        return DesCipher.encrypt(key1, DesCipher.decrypt(key2,
                DesCipher.encrypt(key1, data)));
    }

    /**
     * The first half of the result encrypts the block and the second half encrypts its bitwise
     * complement, both under the same key; data must hold at least 8 bytes.
     */
    public static byte[] doubleMacBlock(byte[] key, byte[] data) {
        byte[] buf = new byte[16];
        System.arraycopy(tripleDesEncrypt(key, data), 0, buf, 0, 8);

        byte[] data_inv = new byte[8];
        for (int i = 0; i < 8; i++)
            data_inv[i] = (byte)~data[i];
        System.arraycopy(tripleDesEncrypt(key, data_inv), 0, buf, 8, 8);
        return buf;
    }

    /** Double-MAC
     *
     * Runs each 8-byte block of the message through doubleMacBlock,
     * using every result as the key for the next block.
     * @param key The key
     * @param message The message to be MAC'ed
     * @return The computed checksum
     */
    public static byte[] macData(byte[] key, byte[] message) {
        byte[] buf = new byte[8];
        // Rounds up to a multiple of 8: a 13-byte message gives 16, so the second pass copies 5
        // bytes into a fresh zeroed buffer, leaving 3 zero bytes of padding.
        int padded_len = message.length % 8 == 0 ?
                message.length : message.length + 8 - (message.length % 8);
        byte[] k = key;

        for (int block_idx = 0; block_idx < padded_len / 8; block_idx++) {
            buf = new byte[8];
            System.arraycopy(message, block_idx * 8, buf, 0, Math.min(8, message.length - block_idx * 8));
            k = doubleMacBlock(k, buf);
        }
        // An empty message runs no block and returns the key array itself; otherwise the result is
        // 16 bytes.
        return k;
    }
}
