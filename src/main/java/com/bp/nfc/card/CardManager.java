/*
 * Talks to a card over ISO-DEP for the card screens. Each public method opens the tag, sends APDUs
 * through command or read, and closes the link in finally. Any refused step or I/O error gives
 * null rather than an exception. Results also land in AppSettings (card number, auth MAC). The
 * bank-card path gathers every reply's TLVs into one map, builds each next command from it, and
 * then assembles the online fields from that map and terminalData.
 */
package com.bp.nfc.card;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.bp.nfc.CryptoUtil;
import com.bp.nfc.b.AppSettings;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Card reads over IsoDep for the card screens (res is not used):
 * - prepaid and main cards: SELECT the e-purse application (DF 1001), READ BINARY its public data file
 *   (SFI 15); bytes 12..19 (the end of the application serial number) are the 16-digit card number;
 *   the main card answers INTERNAL AUTHENTICATE (00 88 00 00) over the auth data with its MAC;
 * - bank cards, qPBOC: SELECT PPSE, SELECT the AID, GET PROCESSING OPTIONS with the PDOL, READ RECORD by the AFL.
 */
public final class CardManager {

    /**
     * Shaped as the filters and tech lists that NfcAdapter.enableForegroundDispatch takes, so only
     * IsoDep tags reach the screen.
     */
    public static final IntentFilter[] FILTERS = { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
    public static final String[][] TECHLISTS = { { IsoDep.class.getName() } };

    private static final String SELECT_PURSE = "00A40000021001";
    private static final String READ_PUBLIC = "00B0950000";
    private static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
    /** Tags sent online as field 55, taken from the card, else from the terminal's own data. */
    private static final String[] FIELD55 = { "9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02",
            "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41" };

    /** Reads the card number into AppSettings.cardNumber and returns it; null if the card gives none. */
    public static String load(Parcelable tag, Resources res) {
        // open gives null for a non-Tag, a tag without IsoDep or a failed connect; nothing needs
        // closing then.
        IsoDep iso = open(tag);
        if (iso == null) {
            return null;
        }
        try {
            String cardNo = readCardNumber(iso);
            if (cardNo != null) {
                AppSettings.cardNumber = cardNo;
            }
            return cardNo;
        } catch (IOException e) {
            BytesUtil.log("load: " + e);
            return null;
        } finally {
            close(iso);
        }
    }

    /**
     * Has the main card authenticate authData (hex; null: the auth data AppSettings.buildAuthData left in
     * AppSettings.cardData). AppSettings.authMac becomes the main card's number followed by its MAC,
     * and is returned; null if the card refuses.
     */
    public static String internalAuthMac(Parcelable tag, Resources res, String authData) {
        if (authData == null) {
            authData = AppSettings.cardData;
        }
        // With no auth data at all, the card is not even opened.
        IsoDep iso = authData == null ? null : open(tag);
        if (iso == null) {
            return null;
        }
        try {
            // Reading the number also selects the e-purse application, which the INTERNAL
            // AUTHENTICATE then runs in. A card that gives no number is refused before any MAC is
            // asked for.
            String cardNo = readCardNumber(iso);
            String mac = cardNo == null ? null
                    : command(iso, "00880000" + hexByte(authData.length() / 2) + authData + "00");
            if (mac == null) {
                return null;
            }
            AppSettings.authMac = cardNo + mac;
            return AppSettings.authMac;
        } catch (IOException e) {
            BytesUtil.log("internalAuthMac: " + e);
            return null;
        } finally {
            close(iso);
        }
    }

    /**
     * Reads a bank card for an online request. transOp: transAmount (yuan, e.g. "1.23"), transType
     * (e.g. "31" balance). Returns iccTrack (track 2 data, hex), iccExpDate (YYMM), iccAsnSn (PAN sequence
     * number, 3 digits) and icc55Field (field 55 TLVs); null if the card cannot be read.
     */
    public static Map<String, String> qPbocOnline(Parcelable tag, Resources res, Map<String, String> transOp) {
        IsoDep iso = open(tag);
        if (iso == null) {
            return null;
        }
        try {
            Map<String, String> tlv = new HashMap<String, String>();
            if (!read(iso, SELECT_PPSE, tlv) || tlv.get("4F") == null) {
                return null;
            }
            String aid = tlv.get("4F");
            // Selects the AID the PPSE named; its reply adds the PDOL (9F38) to tlv if the card
            // sends one.
            if (!read(iso, "00A40400" + hexByte(aid.length() / 2) + aid + "00", tlv)) {
                return null;
            }
            Map<String, String> terminal = terminalData(transOp);
            // A card that sends no PDOL gives an empty string, so the command below carries 83 00.
            String pdol = dolData(tlv.get("9F38"), terminal);
            // Lc counts the 83 tag and its length byte too: 4 bytes of PDOL data give 80 A8 00 00
            // 06 83 04 <data> 00.
            if (!read(iso, "80A80000" + hexByte(pdol.length() / 2 + 2) + "83" + hexByte(pdol.length() / 2)
                    + pdol + "00", tlv)) {
                return null;
            }
            // A reply in template 80 holds the AIP and AFL back to back. The first 2 bytes become
            // 82 and the rest 94, so both reply forms end with the same keys.
            String format1 = tlv.get("80");
            if (format1 != null) {
                tlv.put("82", format1.substring(0, 4));
                tlv.put("94", format1.substring(4));
            }
            String afl = tlv.get("94");
            // Each AFL entry is 4 bytes: the SFI in the top 5 bits, the first record, the last
            // record, and a fourth byte not used here. Entry 08010300 reads SFI 1, records 1 to 3.
            for (int i = 0; afl != null && i + 8 <= afl.length(); i += 8) {
                int sfi = Integer.parseInt(afl.substring(i, i + 2), 16) >> 3;
                int last = Integer.parseInt(afl.substring(i + 4, i + 6), 16);
                for (int rec = Integer.parseInt(afl.substring(i + 2, i + 4), 16); rec <= last; rec++) {
                    // P2 puts the SFI back in the top bits with 4 below: SFI 1 gives 0C, so the
                    // APDUs are 00B2010C00 to 00B2030C00. One refused record ends the whole read.
                    if (!read(iso, "00B2" + hexByte(rec) + hexByte(sfi << 3 | 4) + "00", tlv)) {
                        return null;
                    }
                }
            }
            String track = tlv.get("57");
            // Without track 2 data (57) nothing is returned, whatever else was read.
            if (track == null) {
                return null;
            }
            Map<String, String> result = new HashMap<String, String>();
            result.put("iccTrack", track);
            String exp = tlv.get("5F24");
            int d = track.indexOf('D');
            // 5F24 is YYMMDD, so its first 4 chars give YYMM. Otherwise the 4 digits after the D
            // separator in track 2 are used, e.g. ..D2512.. gives 2512.
            result.put("iccExpDate", exp != null ? exp.substring(0, 4) : track.substring(d + 1, d + 5));
            if (tlv.get("5F34") != null) {
                // 5F34 is one byte, so 2 hex digits, and the leading 0 makes 3 digits: 01 becomes
                // 001.
                result.put("iccAsnSn", "0" + tlv.get("5F34"));
            }
            StringBuilder field55 = new StringBuilder();
            for (String t : FIELD55) {
                // The card's value wins over the terminal's, and a tag found in neither is left
                // out. Each entry is tag, one length byte, value: 9F36 with value 0012 becomes
                // 9F36020012.
                String v = tlv.containsKey(t) ? tlv.get(t) : terminal.get(t);
                if (v != null) {
                    field55.append(t).append(hexByte(v.length() / 2)).append(v);
                }
            }
            result.put("icc55Field", field55.toString());
            return result;
        } catch (IOException e) {
            BytesUtil.log("qPbocOnline: " + e);
            return null;
        } finally {
            close(iso);
        }
    }

    private static String readCardNumber(IsoDep iso) throws IOException {
        String pub = command(iso, SELECT_PURSE) == null ? null : command(iso, READ_PUBLIC);
        // A refused SELECT skips the READ, and a public file shorter than 20 bytes (40 hex chars)
        // gives no number.
        return pub == null || pub.length() < 40 ? null : pub.substring(24, 40);
    }

    /** The terminal's values for the PDOL and field 55. */
    private static Map<String, String> terminalData(Map<String, String> transOp) {
        String amount = transOp.get("transAmount");
        // Yuan become cents by moving the point: 1.23 gives 123, so 9F02 becomes 000000000123.
        // Digits past the cent are dropped (1.239 gives 123), and a missing or empty amount means
        // 0.
        long cents = amount == null || amount.length() == 0 ? 0
                : new BigDecimal(amount).movePointRight(2).longValue();
        String type = transOp.get("transType");
        byte[] unpredictable = new byte[4];
        // A fresh 4-byte random value for 9F37 on every read.
        new SecureRandom().nextBytes(unpredictable);
        Date now = new Date();
        // The order here matters only to the map itself; dolData and field 55 look values up by
        // tag.
        Map<String, String> t = new LinkedHashMap<String, String>();
        t.put("9F66", "36000080");
        t.put("9F02", String.format("%012d", cents));
        t.put("9F03", "000000000000");
        t.put("9F1A", "0156");
        t.put("95", "0000000000");
        t.put("5F2A", "0156");
        // The date and the time come from one Date, so they agree.
        t.put("9A", new SimpleDateFormat("yyMMdd").format(now));
        t.put("9F21", new SimpleDateFormat("HHmmss").format(now));
        t.put("9C", type != null ? type : "00");
        t.put("9F37", BytesUtil.bytesToHex(unpredictable));
        t.put("9F33", "E0E1C8");
        t.put("9F35", "22");
        t.put("9F1E", "3030303030303031");
        return t;
    }

    /** Fills a data object list (tag, length, ...) from values; missing or short values are padded with 00. */
    private static String dolData(String dol, Map<String, String> values) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; dol != null && i < dol.length(); ) {
            // A first byte whose low 5 bits are all set starts a 2-byte tag (4 hex chars);
            // otherwise the tag is 1 byte. So 9F.. and 5F.. are 2-byte tags and 95 is not.
            int tagLen = (Integer.parseInt(dol.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String v = values.get(dol.substring(i, i + tagLen));
            int len = Integer.parseInt(dol.substring(i + tagLen, i + tagLen + 2), 16) * 2;
            i += tagLen + 2;
            StringBuilder field = new StringBuilder(v != null ? v : "");
            while (field.length() < len) {
                field.append('0');
            }
            // Values are padded on the right with 0 or cut to the DOL length. A 4-byte entry with
            // no value gives 00000000, and a 6-byte value asked for as 4 bytes keeps its first 4.
            data.append(field, 0, len);
        }
        return data.toString();
    }

    /** Sends the APDU; on 90 00 adds the reply's TLVs to tlv. */
    private static boolean read(IsoDep iso, String apdu, Map<String, String> tlv) throws IOException {
        byte[] reply = iso.transceive(CryptoUtil.hexStringToBytes(apdu));
        if (!ok(reply)) {
            return false;
        }
        // The last 2 bytes are the status word and are left out of the parse.
        TlvParser.parseTlv(reply, 0, reply.length - 2, tlv);
        return true;
    }

    /** Sends the APDU; the reply's data as hex on 90 00, else null. */
    private static String command(IsoDep iso, String apdu) throws IOException {
        byte[] reply = iso.transceive(CryptoUtil.hexStringToBytes(apdu));
        // Every APDU and its raw reply are logged, refused ones too.
        BytesUtil.log(apdu + " -> " + Codec.dump(reply));
        // Only the data before the status word is returned.
        return ok(reply) ? Codec.decode(reply, 0, reply.length - 2) : null;
    }

    private static boolean ok(byte[] reply) {
        // Only 90 00 counts as success; every other status word is treated as a refusal.
        return reply != null && reply.length >= 2 && reply[reply.length - 2] == (byte) 0x90
                && reply[reply.length - 1] == 0;
    }

    private static String hexByte(int value) {
        // Two uppercase hex digits for a byte value: 12 gives 0C.
        return String.format("%02X", value);
    }

    private static IsoDep open(Parcelable tag) {
        IsoDep iso = tag instanceof Tag ? IsoDep.get((Tag) tag) : null;
        if (iso != null) {
            try {
                iso.connect();
            } catch (IOException e) {
                BytesUtil.log("connect: " + e);
                return null;
            }
        }
        return iso;
    }

    private static void close(IsoDep iso) {
        try {
            // Close errors are only logged, so they can't replace the result returned from
            // finally.
            iso.close();
        } catch (IOException e) {
            BytesUtil.log("close: " + e);
        }
    }
}
