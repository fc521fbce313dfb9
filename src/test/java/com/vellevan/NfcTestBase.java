/*
 * Before each test, builds an Activity with NFC present and enabled, gets NFCTool with both
 * gateway ports on the local test server, and calls initNFC; release() follows after each test.
 * trade() runs a card trade on a worker thread and taps the simulated card until it is read.
 * tradeData() and lastSent() supply the fixed request fields and the newest gateway message.
 */
package com.vellevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.alibaba.fastjson.JSONObject;
import com.project.purse.AppTestBase;
import com.project.purse.card.SimulatedCard;
import com.project.purse.server.Gateways;
import com.taltavik.fuyu.model.Result;
import com.vellevan.model.TradeData;
import com.vellevan.nfctool.NFCTool;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** NFCTool on an Activity with NFC on, its gateways on the stand-in server, a simulated card at hand. */
@Config(shadows = ShadowCardIsoDep.class)
public abstract class NfcTestBase extends AppTestBase {
    protected static final String PAN = "6228480012345678901";
    /**
     * This PAN and expiry are what the tests expect back in accNo, Track2 and CardExp.
     */
    protected final SimulatedCard card = new SimulatedCard(PAN, "2512");
    protected final RecordingListener listener = new RecordingListener("123456");
    protected Activity activity;
    protected NFCTool nfc;

    @Before
    public void nfcOn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NFC is made present and enabled before initNFC, so initNFC reports NfcEnabled.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        nfc = NFCTool.getInstance(listener, "127.0.0.1", server.port(), server.port());
        nfc.initNFC(activity);
    }

    @After
    public void nfcOff() {
        nfc.release();
    }

    /** The intent Android gives the foreground Activity when the card is held to the phone. */
    protected static Intent tap(SimulatedCard card) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
    }

    /** Runs job where NFCTool waits for a card (a worker), holds the card to the phone until it is read, returns the result. */
    protected Result trade(Runnable job) {
        // NFCTool blocks while waiting for the card, so the job runs on its own thread while this
        // one taps.
        new Thread(job).start();
        Intent tap = tap(card);
        waitFor("the trade result", () -> {
            if (!listener.events.contains("ReadingCard")) {
                // Taps on every poll until ReadingCard appears, so a tap that arrives before the
                // worker is waiting gets repeated.
                nfc.onNewIntent(tap);
            }
            return listener.result != null;
        });
        return listener.result;
    }

    protected static TradeData tradeData(String amount) {
        TradeData d = new TradeData();
        d.setUserId("U1001");
        d.setAmount(amount);
        // An eight-digit date; pay refuses a six-digit one with code 30.
        d.setSendDate("20250301");
        d.setSendTime("101500");
        d.setSendSeqId("000123");
        d.setManufacturer("Google");
        d.setDeviceType("Pixel");
        d.setSerialNum("351234567890123");
        d.setLocation("31.23,121.47");
        d.setIp("192.0.2.8");
        return d;
    }

    /** The last message a gateway received: {"path", "request", "reply"}. */
    protected static JSONObject lastSent() {
        List<JSONObject> received = Gateways.of(server).received;
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }
}
