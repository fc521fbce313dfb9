/*
 * Adds one page of trade rows to the shared trade result; tradeList stays null until setTradeList
 * is called.
 */
package com.vellevan.model;

/**
 * 交易结果: the shared fields and TradeType come from com.taltavik.fuyu.model.Result, the type NFCToolListener takes.
 */
public class Result extends com.taltavik.fuyu.model.Result {

    private TradeList tradeList;

    public TradeList getTradeList() {
        return tradeList;
    }

    public void setTradeList(TradeList tradeList) {
        this.tradeList = tradeList;
    }
}
