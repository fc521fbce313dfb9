/*
 * Drives a contactless card over IsoDep and turns its replies into transaction data. The APDU
 * helpers build SELECT, GET PROCESSING OPTIONS and READ RECORD commands and pass them to
 * transceive, which returns null instead of throwing when the card is lost, so every reply must be
 * checked. A tag map keyed by upper-case hex tag feeds both the PDOL answer and fillCardData.
 * fillCardData fills a CardTrackData with card number, expiry, track 2 and a field 55 TLV string.
 * connect has to succeed before any command, and close ends the session.
 */
package com.vellevan.util;

import android.nfc.tech.IsoDep;

import com.vellevan.nfctool.HexUtil;
import com.vellevan.nfctool.TradeUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Card I/O and card data helpers (EMV / qPBOC over IsoDep).
 */
public class EncryptUtil {

    /** Tags sent as IC data (field 55), in this order, when the card session has them. */
    private static final String[] ICD_TAGS = {"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02", "5F2A",
        "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "9F63"};

    /** Sends one APDU; null when the card is gone. */
    public static byte[] transceive(IsoDep isoDep, byte[] command) {
        try {
            return isoDep.transceive(command);
        } catch (IOException e) {
            return null;
        }
    }

    /** GET PROCESSING OPTIONS with the PDOL (tag 9F38) filled from the session's tags. */
    public static byte[] getProcessingOptions(String pdol, HashMap<String, String> tags, IsoDep isoDep) {
        StringBuilder data = new StringBuilder();
        int i = 0;
        // A PDOL lists tag and length pairs with no values; a null PDOL gives an empty data field.
        while (pdol != null && i + 4 <= pdol.length()) {
            int t = i;
            int first = Integer.parseInt(pdol.substring(i, i + 2), 16);
            i += 2;
            // Multi-byte tags follow the same bit-8 rule as ApduSession.parse.
            if ((first & 0x1F) == 0x1F) {
                while ((Integer.parseInt(pdol.substring(i, i + 2), 16) & 0x80) != 0) {
                    i += 2;
                }
                i += 2;
            }
            String value = tags.get(pdol.substring(t, i));
            // The length byte counts bytes, so it is doubled to give hex digits.
            int len = Integer.parseInt(pdol.substring(i, i + 2), 16) * 2;
            i += 2;
            // A missing tag is zero-filled and a longer value is cut to the asked length; e.g.
            // entry 9F1A02 appends the stored 0156, or 0000 when the tag is absent.
            StringBuilder v = new StringBuilder(value == null ? "" : value);
            while (v.length() < len) {
                v.append('0');
            }
            data.append(v, 0, len);
        }
        // Wraps the data in template 83 with a one-byte length; for 4 data bytes the body is 8304
        // plus 8 digits, so Lc is 06 and Le 00 follows.
        String body = "83" + String.format("%02X", data.length() / 2) + data;
        return transceive(isoDep, HexUtil.fromHex("80A80000" + String.format("%02X", body.length() / 2) + body + "00"));
    }

    /** READ RECORD 1; p2 = SFI << 3 | 4. */
    public static byte[] readRecord(IsoDep isoDep, byte p2) {
        // Only ever reads record 1 of the file that P2 names.
        return transceive(isoDep, new byte[]{0x00, (byte) 0xB2, 0x01, p2, 0x00});
    }

    /** SELECT by name (an AID) of len bytes. */
    public static byte[] selectByName(IsoDep isoDep, byte[] name, int len) {
        // The fresh array is all zero, which supplies CLA 00, P2 00 and the trailing Le 00; the
        // size is 4 header bytes, Lc, the name and Le.
        byte[] cmd = new byte[len + 6];
        cmd[1] = (byte) 0xA4;
        cmd[2] = 0x04;
        cmd[4] = (byte) len;
        // name must hold at least len bytes or arraycopy throws.
        System.arraycopy(name, 0, cmd, 5, len);
        return transceive(isoDep, cmd);
    }

    /** SELECT the contactless payment directory (PPSE, a name of len = 14 bytes). */
    public static byte[] selectPpse(IsoDep isoDep, int len) {
        // The name is 14 bytes, so a smaller len truncates it and a larger len throws.
        return selectByName(isoDep, "2PAY.SYS.DDF01".getBytes(), len);
    }

    /** Connects; 0 on success. */
    public static int connect(IsoDep isoDep) {
        try {
            isoDep.connect();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Closes; 0 on success. */
    public static int close(IsoDep isoDep) {
        try {
            isoDep.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Fills trackData from the card's tags: card no. (5A, else track 2), sequence no. (5F34), expiry YYMM (5F24), track 2 (57), IC data. */
    public static CardTrackData fillCardData(HashMap<String, String> tags, CardTrackData trackData) {
        String track = tags.get("57");
        if (track != null) {
            // Drops a single trailing F, the pad that makes an odd digit count fill whole bytes.
            track = stripF(track);
        }
        String cardNo = tags.get("5A");
        if (cardNo != null) {
            cardNo = stripF(cardNo);
        } else if (track != null) {
            // D separates the card number from the expiry in track 2, e.g.
            // 6228480012345678901D2512… gives 6228480012345678901.
            cardNo = track.split("D")[0];
        }
        String expiry = tags.get("5F24");
        if (expiry != null) {
            // 5F24 holds YYMMDD, so the first four digits give YYMM.
            expiry = expiry.substring(0, 4);
        } else if (track != null && track.indexOf('D') > 0) {
            // Takes the four digits after D, e.g. D2512 gives 2512; a D in first place is not
            // taken as a separator.
            expiry = track.substring(track.indexOf('D') + 1, track.indexOf('D') + 5);
        }
        String seq = tags.get("5F34");
        StringBuilder icd = new StringBuilder();
        for (String tag : ICD_TAGS) {
            String v = tags.get(tag);
            if (v != null) {
                int n = v.length() / 2;
                // Writes tag, length and value, with an 81 prefix for values over 127 bytes; e.g.
                // 9F02 holding 000000000150 becomes 9F0206000000000150.
                icd.append(tag).append(n > 127 ? "81" : "").append(String.format("%02X", n)).append(v);
            }
        }
        trackData.cardNo = cardNo;
        trackData.track2 = track;
        trackData.expiry = expiry;
        // The leading 0 turns a one-byte 5F34 such as 01 into 001; a missing tag gives an empty
        // string.
        trackData.cardSeqNo = seq == null ? "" : "0" + seq;
        trackData.icData = icd.toString();
        return trackData;
    }

    /** PIN block, ISO 9564 format 1 (no card no. is passed in): 1, PIN length, PIN, random fill to 16 digits. */
    public static String pinBlock(String pin) {
        // E.g. PIN 123456 gives 16123456, and 8 random hex digits fill it to 16.
        String block = "1" + Integer.toHexString(pin.length()).toUpperCase() + pin;
        return block + TradeUtil.randomHex(16 - block.length());
    }

    /** Decodes a key hidden by the original SDK. Not part of this source: there is no decoder and no key. */
    public static byte[] decodeKey(String encoded) {
        // Every call throws, so no key can come from here.
        throw new UnsupportedOperationException("hidden key: no decoder in this build");
    }

    private static String stripF(String s) {
        return s.endsWith("F") ? s.substring(0, s.length() - 1) : s;
    }
}
