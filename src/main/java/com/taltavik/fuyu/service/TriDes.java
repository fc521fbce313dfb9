package com.taltavik.fuyu.service;

import com.bp.nfc.crypto.DesCipher;

/***
 * 三重DES算法
 *
 */
public class TriDes {
    /**
     * 数据KEY解密
     *
     * @param key  密钥
     * @param data 要解密的数据
     * @return 解密后的数据
     */
    public static byte[] decrypt(byte[] key, byte[] data) {

        // Only the first 16 bytes of key are read; a key shorter than 16 bytes makes arraycopy
        // throw.
        byte[] desKey1 = new byte[8];
        byte[] desKey2 = new byte[8];

        // The first and last steps both use desKey1, so this is two-key EDE: decrypt, encrypt,
        // then decrypt again.
        System.arraycopy(key, 0, desKey1, 0, desKey1.length);//取key的前8位设置desKey1
        System.arraycopy(key, desKey1.length, desKey2, 0, desKey2.length);//后8位是desKey2

        //第一次des解密
        byte[] desRet1 = DesCipher.decrypt(desKey1, data);

        //第二次des加密
        byte[] desRet2 = DesCipher.encrypt(desKey2, desRet1);

        //最后一次des解密
        return DesCipher.decrypt(desKey1, desRet2);
    }

    /**
     * 数据KEY加密
     *
     * @param key  密钥
     * @param data 要加密的数据
     * @return 加密后的数据
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        // Same layout as decrypt: key bytes 0-7 are desKey1, bytes 8-15 are desKey2; the key must
        // be at least 16 bytes.
        byte[] desKey1 = new byte[8];
        byte[] desKey2 = new byte[8];

        System.arraycopy(key, 0, desKey1, 0, desKey1.length);//取key的前8位设置desKey1
        System.arraycopy(key, desKey1.length, desKey2, 0, desKey2.length);//后8位是desKey2

        //第一次des加密
        byte[] desRet1 = DesCipher.encrypt(desKey1, data);

        //第二次des解密
        byte[] desRet2 = DesCipher.decrypt(desKey2, desRet1);

        //最后一次des加密
        return DesCipher.encrypt(desKey1, desRet2);

    }


    /**
     * 密钥分散
     *
     * @param key  密钥
     * @param data 分散因子
     * @return 分散后的16字节密钥
     */
    public static byte[] distributeKey(byte[] key, byte[] data) {
        // Result: left half is encrypt(data), right half is encrypt(inverted data), 8 bytes each.
        byte[] ret = new byte[16];

        // Only data[0..7] are inverted, so data must hold at least 8 bytes.
        byte[] rev = new byte[8];
        for (int i = 0; i < rev.length; i++) {
            rev[i] = (byte) ((data[i]) ^ 0xFF);
        }

        // leftRet takes the whole data array, not just its first 8 bytes, so the caller passes
        // exactly 8 bytes.
        byte[] leftRet = encrypt(key, data);
        byte[] rigthRet = encrypt(key, rev);

        System.arraycopy(leftRet, 0, ret, 0, 8);
        System.arraycopy(rigthRet, 0, ret, 8, 8);

        return ret;
    }

    /**
     * 迭代密钥分散
     *
     * @param key  密钥
     * @param data 分散因子
     * @return 分散后的16字节密钥
     */
    public static byte[] mulDistributeKey(byte[] key, byte[] data) {
        // Rounds the length up to a multiple of 8: 13 bytes gives ln 5 and len 16, so two rounds.
        int ln = data.length % 8;

        int len = (ln == 0 ? data.length : data.length + (8 - ln));

        // Each round feeds the previous 16-byte output back in as the key; empty data runs no
        // rounds and returns key unchanged.
        byte[] dKey = key;
        for (int i = 0; i < len / 8; i++) {
            //不足8字节的部分补0
            byte[] rev = new byte[8];
            // The last block copies only the bytes that remain, so its tail stays zero.
            System.arraycopy(data, i * 8, rev, 0, Math.min(rev.length, data.length - i * 8));
            dKey = distributeKey(dKey, rev);
        }

        return dKey;
    }
}
