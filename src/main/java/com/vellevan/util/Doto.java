package com.vellevan.util;

/**
 * Card data read by EncryptUtil.fillCardData: card no., card sequence no., expiry, track 2, IC data (field 55) and PIN block.
 */
public class Doto {

    String cn;
    String cs;
    String ed;
    String tk;
    String icd;
    private String pin;

    public String getCn() {
        return cn;
    }

    public String getCs() {
        return cs;
    }

    public String getEd() {
        return ed;
    }

    public String getTk() {
        return tk;
    }

    public String getIcd() {
        return icd;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
