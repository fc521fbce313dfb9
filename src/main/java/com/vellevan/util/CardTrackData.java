/*
 * Holds the card fields that EncryptUtil.fillCardData writes straight into the package-private
 * fields, as the hex or digit strings the card tags gave. Only the PIN comes in through a setter.
 */
package com.vellevan.util;

/**
 * Card data read by EncryptUtil.fillCardData: card no., card sequence no., expiry, track 2, IC data (field 55) and PIN block.
 */
public class CardTrackData {

    String cardNo;
    String cardSeqNo;
    String expiry;
    String track2;
    String icData;
    /**
     * fillCardData never sets this, so it stays null until setPin is called.
     */
    private String pin;

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSeqNo() {
        return cardSeqNo;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getTrack2() {
        return track2;
    }

    public String getIcData() {
        return icData;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
