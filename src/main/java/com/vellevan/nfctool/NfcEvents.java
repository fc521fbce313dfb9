/*
 * Lists the progress and result events that NFCTool maps to listener callbacks.
 */
package com.vellevan.nfctool;

/**
 * nfc事件类
 *
 */
public class NfcEvents {
    public enum NfcEvent {
        NFCEnable,
        NFCDisable,
        CardDetect,
        WaitingCard,
        ReadingCard,
        ReSwipeCard,
        ReadCardSuccess,
        InputPin,
        Trading,
        TradeResult
    }
}
