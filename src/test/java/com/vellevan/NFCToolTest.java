/*
 * Exercises NFCTool's trades end to end on the simulated card and the local gateways, checking the
 * listener's events and result and the gateway's recorded message. NfcTestBase has already enabled
 * NFC and called initNFC, so every event list starts with NfcEnabled. Trades that need a card go
 * through trade(), which taps until reading starts; calls that stop before a card is needed run
 * directly. Several tests compare lastSent() by identity with an earlier read to show whether
 * anything reached a gateway.
 */
package com.vellevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;

import com.alibaba.fastjson.JSONObject;
import com.taltavik.fuyu.model.Result;
import com.vellevan.model.TradeData;
import com.vellevan.model.UserInfo;
import com.vellevan.nfctool.NFCTool;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class NFCToolTest extends NfcTestBase {

    @Test
    public void nfcStateAndCardTapsReachTheListener() {
        // Turning NFC off and calling initNFC again adds NfcDisabled. getCardNo then fails at once
        // with code 01, and a tap still reports CardDetected.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        nfc.initNFC(activity);
        nfc.getCardNo();
        nfc.onNewIntent(tap(card));
        assertEquals(Arrays.asList("NfcEnabled", "NfcDisabled", "TradeResult GetCardNo 01", "CardDetected"), listener.events);
        assertEquals("手机NFC未开启", listener.result.getRespMsg());
    }

    @Test
    public void readsTheCardNumber() {
        JSONObject before = lastSent();
        Result r = trade(nfc::getCardNo);
        assertEquals("00", r.getRespCode());
        assertEquals(PAN, r.getCardNo());
        assertTrue(listener.events.contains("ReadCardSuccess " + PAN));
        // The card number comes from the card alone; no gateway message was added.
        assertSame(before, lastSent());
    }

    @Test
    public void payAsksThePinAndTheGatewayAnswersUnpaid() {
        Result r = trade(() -> nfc.pay(tradeData("123")));
        assertTrue(listener.events.contains("InputPin " + PAN));
        // the MAC key is hidden, so the message goes out without a MAC and is refused
        assertEquals("A0", r.getRespCode());
        assertEquals("缺少MAC", r.getRespMsg());
        JSONObject sent = lastSent().getJSONObject("request");
        assertEquals("000000", sent.getString("subTransType"));
        // The amount 123 is zero-padded to 12 digits.
        assertEquals("000000000123", sent.getString("transAmt"));
        assertEquals(PAN, sent.getString("accNo"));
        assertEquals(PAN + "D25122201000000000", sent.getString("Track2"));
        assertEquals("2512", sent.getString("CardExp"));
        assertEquals("071", sent.getString("PinInput"));
        // The listener's PIN 123456 goes out as a 16-digit PIN block.
        assertTrue(sent.getString("PinPwd").matches("16123456[0-9A-F]{8}"));
        assertTrue(sent.getString("ICData").contains("9F3602"));
    }

    @Test
    public void payWithAMalformedDateStopsBeforeAnyCard() {
        TradeData data = tradeData("123");
        data.setSendDate("250301");
        nfc.pay(data);
        // The six-digit date is refused with code 30 before WaitingCard, so no card is ever asked
        // for.
        assertEquals(Arrays.asList("NfcEnabled", "TradeResult Pay 30"), listener.events);
        assertEquals("sendDate不合法", listener.result.getRespMsg());
    }

    @Test
    public void accountCallsStopAtTheHiddenSignKey() {
        UserInfo u = new UserInfo();
        u.setAgentId("A01");
        u.setUserId("U1001");
        u.setName("张三");
        u.setCardNo(PAN);
        u.setPhoneNo("13800000000");
        u.setCerfitId("110101199001011234");
        u.setImageData1("aW1n");
        u.setImageData2("aW1n");
        u.setImageData3("aW1n");
        u.setImageData4("aW1n");
        u.setCreditRate("0.6");
        u.setDebitRate("0.5");
        u.setDfRate("2");
        u.setProvinceId("31");
        u.setCityId("3101");
        TradeData t = tradeData(null);
        t.setRemark("signature");
        t.setImageData("aW1n");
        JSONObject before = lastSent();
        // Each account call returns FF directly, with no card and no gateway message.
        for (Result r : Arrays.asList(nfc.register(u), nfc.updateUserCardNo(u), nfc.updateUserRate(u),
                nfc.uploadSignature(t), nfc.getSignature(t))) {
            assertEquals("FF", r.getRespCode());
        }
        assertSame("nothing reached the account gateway", before, lastSent());
    }

    @Test
    public void payResultQueryGoesOutWithoutMacAndIsRefused() {
        TradeData t = tradeData(null);
        t.setOrgSendDate("20250228");
        t.setOrgSendSeqId("000122");
        Result r = nfc.queryTradeResult(t);
        assertEquals("A0", r.getRespCode());
        JSONObject sent = lastSent().getJSONObject("request");
        assertEquals("XF", sent.getString("pscm"));
        // TradeInfo is the original send date followed by the original sequence number.
        assertEquals("20250228000122", sent.getString("TradeInfo"));
        assertEquals("", sent.getString("mac"));
    }

    @Test
    public void tradeListQueryGoesOutWithoutMacAndIsRefused() {
        TradeData t = tradeData(null);
        t.setIndex(2);
        Result r = nfc.queryTradeList(t);
        assertEquals("A0", r.getRespCode());
        JSONObject sent = lastSent().getJSONObject("request");
        assertEquals("JY", sent.getString("pscm"));
        // For the list query, TradeInfo is just the index.
        assertEquals("2", sent.getString("TradeInfo"));
    }

    @Test
    public void theGatewayGivenIsUsedWhenTheToolWasFirstMadeWithout() throws Exception {
        Field single = NFCTool.class.getDeclaredField("nfcTool");
        single.setAccessible(true);
        single.set(null, null);  // a fresh process: the tool is first made without a gateway
        NFCTool.getInstance(listener);
        // The gateway passed here must be used even though a tool already exists. The new message
        // at the server shows that it was.
        nfc = NFCTool.getInstance(listener, "127.0.0.1", server.port(), server.port());
        JSONObject before = lastSent();
        TradeData t = tradeData(null);
        t.setIndex(2);
        Result r = nfc.queryTradeList(t);
        // Cleared before the assertions, so a failing assertion doesn't leave this tool in place
        // for the next test's getInstance.
        single.set(null, null);
        assertEquals("A0", r.getRespCode());
        assertTrue(before != lastSent());
    }
}
