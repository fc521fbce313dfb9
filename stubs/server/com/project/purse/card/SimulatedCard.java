// Stand-in for a contactless bank card (an EMV / qPBOC debit card) held to the phone, as Android's NFC service
// sees it (INfcTag). Like the card's chip it answers SELECT of the payment directory (PPSE) and of its application,
// GET PROCESSING OPTIONS and READ RECORD from the card data it is given (card no., expiry); other commands get the
// ISO 7816 error words. tag() is the Tag a test hands to the code: an IsoDep on it sends its APDUs here.
// A card of com.bp.nfc's card tools (a prepaid card or an account's main card) holds instead the e-purse DF 1001:
// its public data file (SFI 15) with the 16-digit card number, and INTERNAL AUTHENTICATE, which answers the
// DesMac of the data with the key its issuer gave it.
package com.project.purse.card;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

import com.bp.nfc.crypto.DesMac;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.YearMonth;

public class SimulatedCard implements INfcTag {
    private static final String PPSE = hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII));
    private static final String AID = "A000000333010101";
    private static final String LABEL = hex("UnionPay Debit".getBytes(StandardCharsets.US_ASCII));
    /** What GPO needs from the terminal: TTQ, amount, other amount, country, TVR, currency, date, type, random no. */
    private static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    private static final int PDOL_LENGTH = 33;

    private final String pan;
    private final String expiry;
    private final byte[] uid;
    private final String purseNo;
    private final byte[] purseKey;
    private String selected = "";
    private int atc;

    /** pan: 12-19 digits; expiry: YYMM. */
    public SimulatedCard(String pan, String expiry) {
        this(pan, expiry, null, null);
    }

    /** A card tools card: cardNo 16 digits, purseKey the 16-byte key its issuer keeps for it. */
    public SimulatedCard(String cardNo, byte[] purseKey) {
        this(null, null, cardNo, purseKey);
    }

    private SimulatedCard(String pan, String expiry, String purseNo, byte[] purseKey) {
        this.pan = pan;
        this.expiry = expiry;
        this.purseNo = purseNo;
        this.purseKey = purseKey;
        this.uid = bytes(sha256(pan != null ? pan : purseNo).substring(0, 8));
    }

    public Tag tag() {
        return new Tag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1, 0, this);
    }

    /** One command APDU (hex) in, the card's answer (data + status word, hex) out. */
    public synchronized String answer(String apdu) {
        String head = apdu.length() >= 10 ? apdu.substring(0, 8) : "";
        int lc = head.isEmpty() ? 0 : Integer.parseInt(apdu.substring(8, 10), 16);
        String data = apdu.length() >= 10 + 2 * lc ? apdu.substring(10, 10 + 2 * lc) : null;
        if (head.equals("00A40400") && data != null) {
            selected = data;
            if (pan != null && data.equals(PPSE)) {
                return tlv("6F", tlv("84", PPSE) + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("50", LABEL)
                        + tlv("87", "01"))))) + "9000";
            }
            if (pan != null && data.equals(AID)) {
                return tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", LABEL) + tlv("87", "01") + tlv("9F38", PDOL))) + "9000";
            }
            selected = "";
            return "6A82";
        }
        if (head.equals("00A40000") && purseNo != null && "1001".equals(data)) {
            selected = data;
            return "9000";
        }
        if (head.equals("00B09500") && selected.equals("1001")) {
            // issuer id, app type and version, app serial no. (its last 8 bytes: the card no.), start/end dates
            return "0000000000000000" + "0101" + "0000" + purseNo + "20240101" + "20341231" + "0000" + "9000";
        }
        if (head.equals("00880000") && selected.equals("1001")) {
            return data == null || lc == 0 ? "6700" : hex(DesMac.macData(purseKey, bytes(data))) + "9000";
        }
        if (head.equals("80A80000")) {
            if (!selected.equals(AID)) return "6985";
            if (data == null || lc != PDOL_LENGTH + 2 || !data.startsWith(String.format("83%02X", PDOL_LENGTH))) return "6700";
            String counter = String.format("%04X", ++atc);
            // a real card signs with a key of its own; this one's cryptogram is a digest of what it signs
            String arqc = sha256(pan + data.substring(4) + counter).substring(0, 16);
            return tlv("77", tlv("82", "7C00") + tlv("94", "08010100") + tlv("57", track2()) + tlv("5F34", "01")
                    + tlv("9F10", "07010103A00000") + tlv("9F26", arqc) + tlv("9F27", "80") + tlv("9F36", counter)) + "9000";
        }
        if (head.startsWith("00B2")) {
            if (!selected.equals(AID)) return "6985";
            if (!head.equals("00B2010C")) return "6A83";
            int yy = Integer.parseInt(expiry.substring(0, 2)), mm = Integer.parseInt(expiry.substring(2));
            String lastDay = expiry + YearMonth.of(2000 + yy, mm).lengthOfMonth();
            return tlv("70", tlv("5A", evenF(pan)) + tlv("5F24", lastDay)) + "9000";
        }
        // Every command not matched above ends here with 6D00, GET DATA (80CA) and transaction-log
        // reads included, though a real card answers those.
        return "6D00";
    }

    private String track2() {
        return evenF((pan + "D" + expiry + "2201000000000000000").substring(0, 37));
    }

    private static String evenF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String tlv(String tag, String value) {
        int n = value.length() / 2;
        return tag + (n > 127 ? "81" : "") + String.format("%02X", n) + value;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // INfcTag: the NFC service's side of the tag; one ISO-DEP card, always in the field.

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        // The raw flag is ignored and the result is always a success; Android's NFC service
        // instead reports a lost tag or an I/O failure.
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, bytes(answer(hex(data))));
    }

    @Override
    public int connect(int handle, int technology) {
        return technology == TagTechnology.ISO_DEP ? 0 : -1;
    }

    @Override
    public synchronized int reconnect(int handle) {
        selected = "";
        return 0;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{TagTechnology.ISO_DEP};
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        return -1;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return -1;
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public Tag rediscover(int handle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        // Timeouts are ignored because every command is answered at once; the NFC service applies
        // the timeout to each transceive.
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 261;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
