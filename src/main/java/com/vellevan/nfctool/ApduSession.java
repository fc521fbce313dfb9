/*
 * Collects every tag and value from BER-TLV hex appended during one card session into a single
 * flat map. appendData strips spaces and upper-cases the text, then parse walks the records. It
 * skips 00/FF padding, reads multi-byte tags and long-form lengths, and re-parses constructed
 * values so nested tags sit beside their template. A later record with the same tag replaces the
 * earlier value. A record cut short ends parsing quietly, and whatever was already read is kept.
 */
package com.vellevan.nfctool;

import java.util.HashMap;

/**
 * Tag/value store of one card session: every BER-TLV appended (hex) is kept by tag, templates are opened too.
 */
public class ApduSession {

    public boolean status;
    private final HashMap<String, String> tlvs = new HashMap<>();

    public void appendData(String hex) {
        parse(hex.replace(" ", "").toUpperCase());
    }

    public boolean containsTag(String tag) {
        return tlvs.containsKey(tag);
    }

    public String findValueWithTag(String tag) {
        return tlvs.get(tag);
    }

    public HashMap<String, String> getTags() {
        return tlvs;
    }

    private void parse(String hex) {
        int i = 0;
        // Rounds down to an even digit count so every substring is a whole byte; an odd trailing
        // digit is ignored.
        int end = hex.length() / 2 * 2;
        while (i + 4 <= end) {
            int first = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (first == 0x00 || first == 0xFF) { // padding between records
                i += 2;
                continue;
            }
            int t = i;
            i += 2;
            // Low five bits all set means the tag goes on: bytes with bit 8 set belong to it, and
            // the i += 2 after the loop takes in the final byte, whose bit 8 is clear.
            if ((first & 0x1F) == 0x1F) {
                while (i < end && (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
                    i += 2;
                }
                i += 2;
            }
            if (i + 2 > end) {
                return;
            }
            String tag = hex.substring(t, i);
            int len = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            // Long form: the low bits count the length bytes, e.g. 82 01 10 gives 0x110 = 272
            // bytes; a length byte of exactly 0x80 falls through and is read as 128.
            if (len > 0x80) {
                int n = len & 0x7F;
                if (i + 2 * n > end) {
                    return;
                }
                len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
                i += 2 * n;
            }
            if (i + 2 * len > end) {
                return;
            }
            String value = hex.substring(i, i + 2 * len);
            i += 2 * len;
            tlvs.put(tag, value);
            // Bit 6 of the first tag byte marks a constructed value such as template 70, so its
            // children are parsed into the same map.
            if ((first & 0x20) != 0) {
                parse(value);
            }
        }
    }
}
