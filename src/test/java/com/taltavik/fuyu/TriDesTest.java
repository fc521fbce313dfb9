/*
 * Checks the single DES, two-key 3DES, key diversification and MAC routines, either against the
 * JDK's DESede or against each other. hex() reads a string as hex pairs.
 */
package com.taltavik.fuyu;

import static org.junit.Assert.assertArrayEquals;

import com.bp.nfc.crypto.DesCipher;
import com.bp.nfc.crypto.DesMac;
import com.taltavik.fuyu.service.TriDes;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class TriDesTest {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Two-key 3DES (K1 K2 K1) done by the JDK's own DESede. */
    private static byte[] desede(int mode, byte[] key16, byte[] data) throws Exception {
        // Turns K1 K2 into K1 K2 K1: copyOf pads to 24 bytes with zeros, then the copy puts K1
        // into bytes 16 to 23.
        byte[] k = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    private static final byte[] KEY = hex("0123456789ABCDEFFEDCBA9876543210");

    @Test
    public void singleDesKnownAnswer() {
        byte[] ct = DesCipher.encrypt(hex("133457799BBCDFF1"), hex("0123456789ABCDEF"));
        assertArrayEquals(hex("85E813540F0AB405"), ct);
        assertArrayEquals(hex("0123456789ABCDEF"), DesCipher.decrypt(hex("133457799BBCDFF1"), ct));
    }

    @Test
    public void tripleDesIsTwoKeyEde() throws Exception {
        byte[] data = hex("00112233445566778899AABBCCDDEEFF");
        byte[] ct = TriDes.encrypt(KEY, data);
        assertArrayEquals(desede(Cipher.ENCRYPT_MODE, KEY, data), ct);
        assertArrayEquals(data, TriDes.decrypt(KEY, ct));
    }

    @Test
    public void keyDiversification() throws Exception {
        byte[] factor = hex("1122334455667788");
        byte[] expected = new byte[16];
        // The diversified key is 3DES of the factor followed by 3DES of its bitwise inverse. 11
        // XOR FF is EE, so 1122334455667788 inverts to EEDDCCBBAA998877.
        System.arraycopy(desede(Cipher.ENCRYPT_MODE, KEY, factor), 0, expected, 0, 8);
        System.arraycopy(desede(Cipher.ENCRYPT_MODE, KEY, hex("EEDDCCBBAA998877")), 0, expected, 8, 8);
        assertArrayEquals(expected, TriDes.distributeKey(KEY, factor));

        // 11 bytes: two rounds, the second on 99AABB + five zero bytes
        byte[] twoRounds = TriDes.distributeKey(expected, hex("99AABB0000000000"));
        // mulDistributeKey cuts the factor into 8-byte pieces and zero-fills the last one. It then
        // diversifies each round's result with the next piece.
        assertArrayEquals(twoRounds, TriDes.mulDistributeKey(KEY, hex("112233445566778899AABB")));
    }

    @Test
    public void macOfUnpaddedMessageEqualsZeroPadded() {
        byte[] msg = hex("0102030405060708090A0B");
        // An 11-byte message pads out to 16 bytes with zeros, so macData must zero-pad any message
        // whose length is not a multiple of 8.
        assertArrayEquals(DesMac.macData(KEY, Arrays.copyOf(msg, 16)), DesMac.macData(KEY, msg));
    }
}
