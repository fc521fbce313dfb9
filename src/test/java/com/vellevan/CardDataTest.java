/*
 * Checks the card-data helpers: ApduSession's TLV search, splitting an AFL into READ RECORD
 * commands, and filling CardTrackData from read tags. It also checks the PIN block and that the
 * hidden keys stop MAC and signing.
 */
package com.vellevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vellevan.model.UserInfo;
import com.vellevan.nfctool.ApduSession;
import com.vellevan.nfctool.TradeUtil;
import com.vellevan.trade.TradeRequests;
import com.vellevan.util.CardTrackData;
import com.vellevan.util.EncryptUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class CardDataTest {

    private static String bytes(int n, String b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(b);
        }
        return sb.toString();
    }

    @Test
    public void tlvOpensTemplatesAndReadsLongLengths() {
        ApduSession s = new ApduSession();
        // PPSE answer: 6F > A5 > BF0C > 61 > 4F, then the status word
        s.appendData("6F21840E325041592E5359532E4444463031A50FBF0C0C610A4F08A0000003330101019000");
        assertEquals("A000000333010101", s.findValueWithTag("4F"));
        assertEquals("325041592E5359532E4444463031", s.findValueWithTag("84"));
        // a record whose template and first value use 81 xx lengths (>= 128), a tag after the template,
        // and a value with an 82 xx xx length
        s.appendData("708184" + "9F108180" + bytes(128, "AB") + "5F340101" + "DF01820100" + bytes(256, "CD"));
        assertEquals(bytes(128, "AB"), s.findValueWithTag("9F10"));
        // 5F34 follows the template, so the reader must skip a long-length template exactly to
        // land on the next tag.
        assertEquals("01", s.findValueWithTag("5F34"));
        assertEquals(bytes(256, "CD"), s.findValueWithTag("DF01"));
    }

    @Test
    public void aflGivesOneReadRecordPerRecord() {
        // Each AFL entry is 4 bytes: SFI<<3, first record, last record, offline count. 08 01 01 00
        // is SFI 1, record 1, so P2 is 1<<3|4 = 0C. 10 01 03 01 is SFI 2, records 1 to 3, so P2 is
        // 14.
        assertArrayEquals(new String[]{"00B2010C00", "00B2011400", "00B2021400", "00B2031400"},
            TradeUtil.splitAfl("0801010010010301"));
    }

    @Test
    public void cardDataFromTags() {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("5A", "6228480012345678901F");
        tags.put("57", "6228480012345678901D25122010000000000F");
        tags.put("5F24", "251231");
        tags.put("5F34", "01");
        tags.put("82", "7C00");
        tags.put("95", "0000000000");
        tags.put("9F36", "0001");
        tags.put("9F26", "1122334455667788");
        CardTrackData d = EncryptUtil.fillCardData(tags, new CardTrackData());
        assertEquals("6228480012345678901", d.getCardNo());
        assertEquals("6228480012345678901D25122010000000000", d.getTrack2());
        // 5F24 is YYMMDD, and only YYMM is kept.
        assertEquals("2512", d.getExpiry());
        // 5F34 01 is widened to three digits.
        assertEquals("001", d.getCardSeqNo());
        // ICData is rebuilt as tag, one-byte length, then value, for 9F26, 9F36, 95 and 82 in that
        // order.
        assertEquals("9F260811223344556677889F360200019505000000000082027C00", d.getIcData());

        tags.remove("5A");
        tags.remove("5F24");
        // Without 5A and 5F24, the number and expiry come from track 2: the digits before D, and
        // the four digits after it.
        d = EncryptUtil.fillCardData(tags, new CardTrackData());
        assertEquals("6228480012345678901", d.getCardNo());
        assertEquals("2512", d.getExpiry());
    }

    @Test
    public void pinBlockIsIso9564Format1() {
        String block = EncryptUtil.pinBlock("123456");
        assertEquals(16, block.length());
        // The layout checked is 1, the PIN length 6, the PIN, then eight hex fill digits.
        assertTrue(block, block.matches("16123456[0-9A-F]{8}"));
    }

    @Test
    public void hiddenKeysStopSigningBeforeAnyRequest() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("TransType", "0200");
        jo.put("pscm", "00");
        jo.put("accNo", "6228480012345678901");
        // With its key hidden, computeMac gives an empty MAC instead of failing.
        assertEquals("", TradeRequests.computeMac(jo, true));

        UserInfo u = new UserInfo();
        u.setAgentId("A1");
        u.setUserId("U1");
        u.setCardNo("6228480012345678901");
        u.setPhoneNo("13800000000");
        try {
            // port 9 (discard) would refuse a connection: the hidden sign key must stop the call first
            TradeRequests.bindCard(u, "http://127.0.0.1:9/gate");
            fail("signed without a key");
        } catch (UnsupportedOperationException expected) {
            // no decoder, no key
        }
    }
}
