/*
 * Runs one card read into an ApduSession. The constructor seeds the session with fixed terminal
 * tags, a random value, and the current date and time. readCard opens the channel and adds the
 * amount, then calls selectApplication and readRecords, which send commands in order and append
 * each reply to the session. Any failed step sets session.status to false and makes readCard
 * return null. On success the same session, now holding every collected tag, goes back to the
 * caller.
 */
package com.vellevan.nfctool;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机读卡及信息处理
 *
 */
public final class CardReader {

    public ApduData.IsoChannel channel;
    public static int start = 0;
    public static int retryCount = 0;
    public static String lastHex = null;
    public String[] responses;
    /**
     * This initial value is replaced by the constructor argument, which must be non-null for the
     * appendData calls that follow.
     */
    private ApduSession session = new ApduSession();

    public CardReader(Tag tag, ApduSession session) {
        IsoDep isoDep = IsoDep.get(tag);
        channel = new ApduData.IsoChannel(isoDep);
        this.session = session;

        // Each entry is a tag, a length byte and a value in hex. They are appended before any card
        // command so that generateCryptogram finds them among the session tags.
        this.session.appendData("9F660436000080");
        this.session.appendData("9F270180");
        this.session.appendData("9F0306000000000000");
        this.session.appendData("9F1A020156");
        this.session.appendData("95050000000000");
        this.session.appendData("5F2A020156");
        this.session.appendData("9C0100");
        // The length byte 04 requires the appended value to be eight hex digits.
        this.session.appendData("9F3704" + TradeUtil.randomHex(8));
        this.session.appendData("9F4E144368696E61505453000000000000000000000000");
        this.session.appendData("9F3303E0E1C8");
        this.session.appendData("9B02E800");
        this.session.appendData("9F09020020");
        this.session.appendData("9F1E083344343531313233");
        this.session.appendData("9F4005FF00F0A001");
        this.session.appendData("9F3403020300");
        this.session.appendData("9F350122");
        this.session.appendData("9F390105");
        this.session.appendData("9F410400001294");
        this.session.appendData("DF600100");
        this.session.appendData("DF690100");
        this.session.appendData("9F631030333039303031300080B00000000000");
        // yyMMdd and HHmmss each give six digits, which matches the length byte 03. Both use the
        // default locale and time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat fmtTime = new SimpleDateFormat("HHmmss");
        this.session.appendData("9A03" + fmt.format(new Date()));
        this.session.appendData("9F2103" + fmtTime.format(new Date()));
    }

    /**
     * Each step must succeed before the next, because later commands use tags collected earlier.
     * On failure the method closes the channel and returns false.
     */
    public Boolean selectApplication() throws Exception {
        ApduData.ApduResponse responseTemp;
        ApduData.ApduResponse res = channel.readFileData();
        // substring(length - 4) is safe because ApduResponse always keeps at least two bytes,
        // which is four hex characters.
        if (!res.isSuccess() || !res.toString().substring(res.toString().length() - 4).equals("9000")) {
            session.status = false;
            channel.close();
            return false;
        }
        // This first reply is appended with its status bytes. The later steps strip the last four
        // hex digits before appending.
        session.appendData(res.toString());
        // If the first reply lacked 4F, record 1 is read (command byte 0x0C) and appended.
        if (!session.containsTag("4F")) {
            responseTemp = channel.readRecord(1);
            if (!responseTemp.isSuccess() || !responseTemp.toString().substring(responseTemp.toString().length() - 4).equals("9000")) {
                session.status = false;
                channel.close();
                return false;
            } else {
                session.appendData(responseTemp.toString().substring(0, responseTemp.toString().length() - 4));
            }
        }
        // A missing AID makes a later call throw, and readCard catches that and returns null.
        String AID = session.findValueWithTag("4F");
        session.appendData("9F0608" + AID);
        responseTemp = channel.transmit(HexUtil.fromHex(AID));
        if (!responseTemp.isSuccess() || !responseTemp.toString().substring(responseTemp.toString().length() - 4).equals("9000")) {
            session.status = false;
            channel.close();
            return false;
        } else {
            session.appendData(responseTemp.toString().substring(0, responseTemp.toString().length() - 4));
        }
        // The cryptogram step reads everything appended so far, so the terminal tags, amount and
        // AID must come first.
        responseTemp = channel.generateCryptogram(session);
        if (!responseTemp.isSuccess() || !responseTemp.toString().substring(responseTemp.toString().length() - 4).equals("9000")) {
            session.status = false;
            channel.close();
            return false;
        }
        session.appendData(responseTemp.toString().substring(0, responseTemp.toString().length() - 4));

        // tag 80 response: split into AIP (82) and AFL (94)
        if (responseTemp.toString().startsWith("80")) {
            // For example, t80 "1C0008010100" gives 8202 "1C00". The rest, "08010100", is (12-4)/2
            // = 4 bytes long, so "940408010100" is appended.
            String t80 = session.findValueWithTag("80");
            session.appendData("8202" + t80.substring(0, 4));
            String afl = t80.substring(4);
            int aflLen = (t80.length() - 4) / 2;
            String formatStr = String.format("%02X", aflLen);
            session.appendData("94" + formatStr + afl);
        }
        return true;
    }

    public Boolean readRecords() throws Exception {
        // Tag 94 comes from the card's replies or from the split in selectApplication.
        String tempAfsString = session.findValueWithTag("94");
        if (tempAfsString == null) {
            session.status = false;
            channel.close();
            return false;
        }
        // splitAfl turns the AFL into hex commands, which are sent one at a time. The first
        // failure aborts the whole read.
        String[] afs = TradeUtil.splitAfl(tempAfsString);
        ApduData.ApduResponse responseBuff[] = new ApduData.ApduResponse[afs.length];
        // Holds each full reply, status bytes included, for the caller. It is also appended to the
        // session.
        responses = new String[afs.length];
        for (int i = 0; i < afs.length; i++) {
            responseBuff[i] = channel.transceiveHex(afs[i]);
            if (!responseBuff[i].isSuccess() || !responseBuff[i].toString().substring(responseBuff[i].toString().length() - 4).equals("9000")) {
                session.status = false;
                channel.close();
                return false;
            } else {
                responses[i] = responseBuff[i].toString();
                session.appendData(responses[i]);
            }
        }
        return true;
    }

    public ApduSession getSession() {
        return session;
    }

    public ApduSession readCard(String amount) {
        // If opening fails, the method returns null without sending any command or closing the
        // channel.
        String res = channel.open();
        if (!res.equals("ok")) {
            session.status = false;
            return null;
        }

        // The length byte 06 requires a twelve-digit amount, which NFCTool's formatting provides.
        session.appendData("9F0206" + amount);
        try {
            if (!selectApplication()) {
                session.status = false;
                return null;
            }
            // Records are read only when tag 94 is present. Without it the read still counts as
            // successful.
            if (session.containsTag("94")) {
                if (!readRecords()) {
                    session.status = false;
                    return null;
                }
            }
            session.status = true;
        } catch (Exception ex) {
            // Any exception becomes status false and a null result, the same as a failed step.
            ex.printStackTrace();
            session.status = false;
            return null;
        }
        return getSession();
    }
}
