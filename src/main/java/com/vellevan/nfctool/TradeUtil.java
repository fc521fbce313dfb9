/*
 * Static helpers for the card flow: random hex from a shared SecureRandom, turning an AFL into
 * READ RECORD commands, null-aware string checks and key slot lookup.
 */
package com.vellevan.nfctool;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class TradeUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** len random hex digits. */
    public static String randomHex(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append("0123456789ABCDEF".charAt(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    /** One READ RECORD command (hex) per record named by the AFL (tag 94): 4 bytes per entry, SFI / first / last / offline count. */
    public static String[] splitAfl(String afl) {
        List<String> cmds = new ArrayList<>();
        // Each AFL entry is 8 hex digits; a trailing partial entry is skipped and the fourth byte
        // is never read.
        for (int i = 0; i + 8 <= afl.length(); i += 8) {
            // The SFI sits in the top five bits of the first byte, so shifting right by 3 drops
            // the low three.
            int sfi = Integer.parseInt(afl.substring(i, i + 2), 16) >> 3;
            int first = Integer.parseInt(afl.substring(i + 2, i + 4), 16);
            int last = Integer.parseInt(afl.substring(i + 4, i + 6), 16);
            for (int rec = first; rec <= last; rec++) {
                // P2 puts the SFI back in the top bits with 4 below, so P1 is a record number;
                // e.g. entry 08010300 gives SFI 1 and commands 00B2010C00, 00B2020C00, 00B2030C00.
                cmds.add(String.format("00B2%02X%02X00", rec, sfi << 3 | 4));
            }
        }
        return cmds.toArray(new String[0]);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The encoded key in slot index. No key store ships with this source, so there is none. */
    public static String loadKey(int index) {
        // Returns null for every index, so callers must cope with having no key.
        return null;
    }

    public static String keyToString(byte[] key) {
        return HexUtil.toHex(key, key.length);
    }
}
