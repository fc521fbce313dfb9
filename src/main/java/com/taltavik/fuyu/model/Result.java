/*
 * Holds the outcome of one card trade as plain text fields, filled by setters and read by getters
 * with no checks or conversion. Every field starts null, so a getter returns null for anything the
 * filling code did not set. respCode, payRespCode and dfRespCode are kept apart, and no setter
 * touches more than its own field.
 */
package com.taltavik.fuyu.model;

/**
 * 交易结果 (also the base of com.vellevan.model.Result, so NFCToolListener serves both SDKs)
 */
public class Result {

    /**
     * Nested here so that both Result classes refer to one enum; Result itself holds no field of
     * this type.
     */
    public enum TradeType {
        QueryBalance, Pay, GetCardNo
    }

    /**
     * respMsg is set separately, and nothing here keeps it in step with respCode.
     */
    private String respCode;
    private String respMsg;
    private String cardNo;
    /**
     * amount and balance are strings kept exactly as given, so no rounding or number format is
     * applied.
     */
    private String amount;
    private String balance;
    private String merchantId;
    private String merchantName;
    private String termNo;
    private String voucherNo;
    private String referNo;
    private String acq;
    private String iss;
    private String batchNo;
    private String payRespCode;
    private String dfRespCode;
    /**
     * Held as a string, so image content arrives already encoded as text.
     */
    private String imageData;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getReferNo() {
        return referNo;
    }

    public void setReferNo(String referNo) {
        this.referNo = referNo;
    }

    public String getAcq() {
        return acq;
    }

    public void setAcq(String acq) {
        this.acq = acq;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getPayRespCode() {
        return payRespCode;
    }

    public void setPayRespCode(String payRespCode) {
        this.payRespCode = payRespCode;
    }

    public String getDfRespCode() {
        return dfRespCode;
    }

    public void setDfRespCode(String dfRespCode) {
        this.dfRespCode = dfRespCode;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
