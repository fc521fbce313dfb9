/*
 * Each event string is the callback's name without "on", followed by the card number, or by the
 * trade type and response code, where the callback has them.
 */
package com.vellevan;

import com.taltavik.fuyu.listener.NFCToolListener;
import com.taltavik.fuyu.model.Result;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps NFCTool's events in order, answers the PIN prompt with pin, and keeps the trade result. */
public class RecordingListener implements NFCToolListener {
    /**
     * Callbacks run on NFCTool's threads while tests read on their own, so the copy-on-write list
     * gives contains and equals a stable snapshot.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a polling test thread sees the result as soon as it is set.
     */
    public volatile Result result;
    private final String pin;

    public RecordingListener(String pin) {
        this.pin = pin;
    }

    @Override
    public void onNfcEnabled() {
        events.add("NfcEnabled");
    }

    @Override
    public void onNfcDisabled() {
        events.add("NfcDisabled");
    }

    @Override
    public void onCardDetected() {
        events.add("CardDetected");
    }

    @Override
    public void onWaitingCard() {
        events.add("WaitingCard");
    }

    @Override
    public void onReadingCard() {
        events.add("ReadingCard");
    }

    @Override
    public void onReSwipeCard() {
        events.add("ReSwipeCard");
    }

    @Override
    public void onReadCardSuccess(String cardNo) {
        events.add("ReadCardSuccess " + cardNo);
    }

    @Override
    public void onTrading() {
        events.add("Trading");
    }

    @Override
    public String onInputPin(String cardNo) {
        events.add("InputPin " + cardNo);
        return pin;
    }

    @Override
    public void onTradeResult(Result result, Result.TradeType tradeType) {
        events.add("TradeResult " + tradeType + " " + result.getRespCode());
        // Set after the event is added, so once a test sees the result, the TradeResult event is
        // already in the list.
        this.result = result;
    }

    @Override
    public void onMessage(String msg) {
        events.add("Message " + msg);
    }
}
