/*
 * Goes through the whole sequence a caller follows, without the base class: enable NFC, get
 * NFCTool with the gateway host and ports, call initNFC on the Activity, start queryBalance on a
 * worker, then deliver the card's tap until reading starts. It checks that the card number was
 * read and that the balance query went out and was refused.
 */
package com.vellevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.alibaba.fastjson.JSONObject;
import com.project.purse.AppTestBase;
import com.project.purse.card.SimulatedCard;
import com.project.purse.server.Gateways;
import com.vellevan.model.TradeData;
import com.vellevan.nfctool.NFCTool;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The README's example: read a simulated card and ask its balance through NFCTool. */
@Config(shadows = ShadowCardIsoDep.class)
public class NfcToolExampleTest extends AppTestBase {

    @Test
    public void readACardAndAskItsBalance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        RecordingListener listener = new RecordingListener("123456");   // its onInputPin answers the PIN
        // Both ports point at the local test server, so every gateway call stays on this machine.
        NFCTool nfc = NFCTool.getInstance(listener, "127.0.0.1", server.port(), server.port());
        nfc.initNFC(activity);

        TradeData data = NfcTestBase.tradeData(null);   // user id, date, time, sequence no., phone details
        new Thread(() -> nfc.queryBalance(data)).start();   // NFCTool waits for a card on this thread
        Intent tap = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, new SimulatedCard("6228480012345678901", "2512").tag());
        waitFor("the balance", () -> {
            if (!listener.events.contains("ReadingCard")) {
                nfc.onNewIntent(tap);   // the card is held to the phone until it is read
            }
            return listener.result != null;
        });

        // The card number is read from the card even though the gateway refuses the query.
        assertEquals("6228480012345678901", listener.result.getCardNo());
        assertEquals("A0", listener.result.getRespCode());   // the gateway refuses: no MAC, its key is hidden
        List<JSONObject> sent = Gateways.of(server).received;
        // 310000 is the sub-type the balance query sends; pay sends 000000.
        assertEquals("310000", sent.get(sent.size() - 1).getJSONObject("request").getString("subTransType"));
    }
}
