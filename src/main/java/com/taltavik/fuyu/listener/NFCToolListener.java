/*
 * Callback contract for an NFC card and trade flow: eleven methods, ten of them void
 * notifications, with trade results reported through Result.
 */
package com.taltavik.fuyu.listener;

import com.taltavik.fuyu.model.Result;

public interface NFCToolListener {
    void onNfcEnabled();
    void onNfcDisabled();
    void onCardDetected();
    void onWaitingCard();
    void onReadingCard();
    void onReSwipeCard();
    void onReadCardSuccess(String cardType);
    void onTrading();
    /**
     * The only callback that returns a value: the implementer answers the given message with a
     * String.
     */
    String onInputPin(String message);
    void onTradeResult(Result result, Result.TradeType tradeType);
    void onMessage(String msg);
}
