/*
 * Eleven constants; declaration order fixes each ordinal(), so reordering changes ordinal() and
 * compareTo() results.
 */
package com.taltavik.fuyu.model;

public enum ResultType {
    NFCEnable,
    NFCDisable,
    CardDetect,
    WaitingCard,
    ReadingCard,
    ReSwipeCard,
    ReadCardSuccess,
    InputPin,
    Trading,
    DOWNTIMER,
    TradeResult,
}
