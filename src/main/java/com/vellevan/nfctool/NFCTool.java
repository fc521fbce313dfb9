/*
 * Drives NFC card payments from an Android activity. One shared instance turns on foreground
 * dispatch and records tags delivered through onNewIntent. pay, queryBalance and getCardNo then
 * poll until a tag appears, read it with CardReader, ask the listener for a PIN and pass the card
 * data to TradeRequests. The other methods forward account, signature and trade queries to
 * TradeRequests, using a gateway URL built from ip and the ports. Progress reaches the listener
 * through runOnUiThread, so initNFC must set the activity and nfcStatus before a trade starts.
 */
package com.vellevan.nfctool;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.taltavik.fuyu.listener.NFCToolListener;
import com.vellevan.model.CardData;
import com.vellevan.model.Result;
import com.vellevan.model.TradeData;
import com.vellevan.model.UserInfo;
import com.vellevan.nfctool.NfcEvents.NfcEvent;
import com.vellevan.trade.TradeRequests;
import com.vellevan.util.CardTrackData;
import com.vellevan.util.EncryptUtil;

import java.text.DecimalFormat;

/**
 * NFC卡操作业务类
 *
 */
public class NFCTool {

    private NfcAdapter adapter;
    private boolean nfcStatus;

    private Activity activity;
    private Tag tag;
    /**
     * Shared by all getInstance overloads. Each call that passes a listener replaces the previous
     * one.
     */
    private static NFCTool nfcTool;// 单例模式
    private NFCToolListener listener;

    private String ip;
    private int port1;
    private int port2;

    /**
     * Set by release() to end startTrade's wait for a tag. getInstance, initNFC and startTrade
     * clear it again.
     */
    private boolean release;

    /**
     * A null listener returns null and leaves the shared instance untouched.
     */
    public static NFCTool getInstance(NFCToolListener listener) {
        if (listener == null) {
            return null;
        }
        if (nfcTool == null) {
            nfcTool = new NFCTool();
        }
        nfcTool.listener = listener;
        nfcTool.release = false;
        return nfcTool;
    }

    /**
     * Keeps whatever listener and address an earlier call stored.
     */
    public static NFCTool getInstance() {
        if (nfcTool == null) {
            nfcTool = new NFCTool();
        }
        nfcTool.release = false;
        return nfcTool;
    }

    public NFCTool(){

    }

    /**
     * ip and the ports are overwritten even when the instance already exists, so the latest call
     * decides the gateway.
     */
    public static NFCTool getInstance(NFCToolListener listener, String ip, int port1, int port2) {
        if (listener == null) {
            return null;
        }
        if (nfcTool == null) {
            nfcTool = new NFCTool(ip, port1, port2);
        }
        nfcTool.ip = ip;
        nfcTool.port1 = port1;
        nfcTool.port2 = port2;
        nfcTool.release = false;
        nfcTool.listener = listener;
        return nfcTool;
    }

    public NFCTool(String ip, int port1, int port2) {
        this.ip = ip;
        this.port1 = port1;
        this.port2 = port2;
    }

    /**
     * Type 1 appends "/gate" after port1, and any other type uses port2 with no path. A blank ip
     * falls back to the fixed https addresses.
     */
    private String getHttpUrl(int type) {
        if (type == 1) {
            if (TradeUtil.isBlank(ip)) {
                return "https://mposer.gateway.example/gate";
            } else {
                return "http://" + ip + ":" + port1 + "/gate";
            }
        } else {
            if (TradeUtil.isBlank(ip)) {
                return "https://sdkpos.gateway.example";
            } else {
                return "http://" + ip + ":" + port2;
            }
        }
    }

    public boolean checkIsNFCEnable(Context context){
        adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public void initNFC(Activity act) {
        release = false;
        activity = act;
        IntentFilter[] intentFilter = new IntentFilter[]{
            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
            new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};

        // SINGLE_TOP lets the running activity receive the tag through onNewIntent, which the host
        // must forward to this class.
        PendingIntent nfcPendingIntent = PendingIntent.getActivity(act, 0,
            new Intent(act, act.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        adapter = NfcAdapter.getDefaultAdapter(act);
        if (adapter != null && adapter.isEnabled()) {
            adapter.enableForegroundDispatch(act, nfcPendingIntent, intentFilter, null);
            // The listener must already be set, because the posted runnables call it without a
            // null check.
            runOnUiThread(NfcEvents.NfcEvent.NFCEnable, null, null);
            nfcStatus = true;
        } else {
            runOnUiThread(NfcEvents.NfcEvent.NFCDisable, null, null);
            nfcStatus = false;
        }
    }

    /**
     * Reads the adapter live. startTrade instead uses the nfcStatus snapshot that initNFC took.
     */
    public boolean getNFCStatus() {
        return adapter == null ? false : adapter.isEnabled();
    }

    public void onNewIntent(Intent i) {
        String action = i.getAction();
        if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)
            || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            // startTrade's polling loop, running on another thread, picks up this stored tag.
            tag = i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            runOnUiThread(NfcEvents.NfcEvent.CardDetect, null, null);
        }
    }

    // 取消读卡操作
    public void release() {
        // The flag is checked only while waiting for a tag. A read already in progress runs to
        // completion.
        release = true;
        tag = null;
    }

    public void queryBalance(TradeData data){
        if (TradeRequests.validateQuery(data, this, listener)) {
            startTrade(data, Result.TradeType.QueryBalance);
        }
    }

    public void pay(TradeData data){
        if (TradeRequests.validatePay(data, this, listener)) {
            startTrade(data, Result.TradeType.Pay);
        }
    }

    public void getCardNo(){
        // A fresh TradeData works here because startTrade replaces the amount with "1" before
        // parsing it.
        startTrade(new TradeData(), Result.TradeType.GetCardNo);
    }

    private void startTrade(TradeData data, Result.TradeType tradeType){
        String amount;
        // nfcStatus is set only by initNFC, so without that call every trade reports "01".
        if (!nfcStatus) {
            Result result = new Result();
            result.setRespCode("01");
            result.setRespMsg("手机NFC未开启");
            runOnUiThread(NfcEvents.NfcEvent.TradeResult, result, tradeType);
            return;
        }
        amount = data.getAmount();
        // Reads that take no payment use amount "1", which becomes "000000000001".
        if (tradeType == Result.TradeType.QueryBalance|| tradeType == Result.TradeType.GetCardNo){
            amount = "1";
        }
        // Zero-pads to twelve digits, so "25" becomes "000000000025". A twelve-character input is
        // used as it is. Non-numeric text throws NumberFormatException, which this method does not
        // catch.
        if (amount.length() != 12) {
            DecimalFormat df = new DecimalFormat("000000000000");
            amount = df.format(Double.parseDouble(amount));
        }
        // The formatted amount is written back so that runNfcTrade gets the same value as the card
        // read.
        data.setAmount(amount);
        runOnUiThread(NfcEvents.NfcEvent.WaitingCard, null, null);
        release = false;
        while (true) {
            // The tag is cleared on every pass, so after a failed read the card has to be
            // presented again.
            tag = null;
            CardTrackData trackData;
            String cardNo;
            try {
                while (tag == null) {
                    if (release) {
                        return;
                    }
                    // Blocks the calling thread. This must not be the main thread, because
                    // onNewIntent delivers the tag on the activity's thread.
                    Thread.sleep(300);
                }

                runOnUiThread(NfcEvents.NfcEvent.ReadingCard, null, null);
                // A new session on each attempt keeps tags from a failed read out of the next one.
                CardReader reader = new CardReader(tag, new ApduSession());
                ApduSession session = reader.readCard(amount);
                if (session == null || !session.status) {
                    runOnUiThread(NfcEvents.NfcEvent.ReSwipeCard, null, null);
                    continue;
                }
                trackData = EncryptUtil.fillCardData(session.getTags(), new CardTrackData());
                cardNo = trackData.getCardNo();
                Result result = new Result();
                result.setCardNo(cardNo);
                runOnUiThread(NfcEvents.NfcEvent.ReadCardSuccess, result, null);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(NfcEvents.NfcEvent.ReSwipeCard, null, null);
                continue;
            }
            CardData cardData = new CardData();
            if (tradeType == Result.TradeType.GetCardNo){
                cardNo = trackData.getCardNo();
                Result result = new Result();
                result.setRespCode("00");
                result.setRespMsg("成功");
                result.setCardNo(cardNo);
                runOnUiThread(NfcEvents.NfcEvent.TradeResult, result, tradeType);
                return;
            }

            cardNo = trackData.getCardNo();
            // Called directly on this worker thread. A null PIN cancels the trade, and a blank one
            // continues without a PIN block.
            String pin = listener.onInputPin(cardNo);
            if (pin == null) {
                return;
            }
            if (!TradeUtil.isBlank(pin)) {
                pin = EncryptUtil.pinBlock(pin);
                trackData.setPin(pin);
            }
            String log = String.format("cardSerilNo=%s,expire=%s,cardNo=%s,track2=%s,55域=%s", trackData.getCardSeqNo(), trackData.getExpiry(),
                trackData.getCardNo(), trackData.getTrack2(), trackData.getIcData());
            runOnUiThread(NfcEvents.NfcEvent.Trading, null, null);
            // Trades always use the type-2 URL. The break ends the loop after a single trade
            // attempt.
            TradeRequests.runNfcTrade(data, trackData, tradeType, this, getHttpUrl(2));
            break;
        }
    }

    /**
     * Any exception becomes respCode "FF" instead of propagating. The methods below follow the
     * same pattern.
     */
    public Result queryTradeResult(TradeData tradeData){
        Result result = new Result();
        try {
            result = TradeRequests.queryPayResult(tradeData, getHttpUrl(2));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    public Result queryTradeList(TradeData tradeData){
        Result result = new Result();
        try {
            result = TradeRequests.queryTradeList(tradeData, getHttpUrl(2));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    /**
     * Account operations use the type-1 URL, which ends in "/gate".
     */
    public Result register(UserInfo userInfo){
        Result result = new Result();
        try {
            result = TradeRequests.openAccount(userInfo, getHttpUrl(1));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    public Result updateUserRate(UserInfo userInfo){
        Result result = new Result();
        try {
            result = TradeRequests.updateRates(userInfo, getHttpUrl(1));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    public Result updateUserCardNo(UserInfo userInfo){
        Result result = new Result();
        try {
            result = TradeRequests.bindCard(userInfo, getHttpUrl(1));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    /**
     * Signature upload and lookup also use the type-1 URL.
     */
    public Result uploadSignature(TradeData trade){
        Result result = new Result();
        try {
            result = TradeRequests.uploadImage(trade, getHttpUrl(1));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    public Result getSignature(TradeData trade){
        Result result = new Result();
        try {
            result = TradeRequests.queryImage(trade, getHttpUrl(1));
        } catch (Exception e) {
            e.printStackTrace();
            result.setRespCode("FF");
            result.setRespMsg("失败");
        }
        return result;
    }

    /**
     * Posts the listener callback that matches the event onto the activity's UI thread. activity
     * must be set by initNFC. InputPin leaves runnable null.
     */
    public void runOnUiThread(final NfcEvents.NfcEvent event, final Result result, final Result.TradeType tradeType) {
        Runnable runnable = null;
        if (event == NfcEvent.NFCEnable) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onNfcEnabled();
                }
            };
        } else if (event == NfcEvent.NFCDisable) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onNfcDisabled();
                }
            };
        } else if (event == NfcEvent.CardDetect) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onCardDetected();
                }
            };
        } else if (event == NfcEvent.WaitingCard) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onWaitingCard();
                }
            };
        } else if (event == NfcEvent.ReadingCard) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onReadingCard();
                }
            };
        } else if (event == NfcEvent.ReSwipeCard) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onReSwipeCard();
                }
            };
        } else if (event == NfcEvent.ReadCardSuccess) {
            // The card number is read now, so result must be non-null for this event. Later
            // changes to result do not affect the callback.
            final String cardNo = result.getCardNo();
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onReadCardSuccess(cardNo);
                }
            };
        } else if (event == NfcEvent.InputPin) {
            // no UI callback for PIN input
        } else if (event == NfcEvent.Trading) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onTrading();
                }
            };
        } else if (event == NfcEvent.TradeResult) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onTradeResult(result, tradeType);
                }
            };
        }
        activity.runOnUiThread(runnable);
    }

}
