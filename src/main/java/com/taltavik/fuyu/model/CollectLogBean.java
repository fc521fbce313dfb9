/*
 * Mutable holder for one exception report, made of thirteen String fields with a plain getter and
 * setter each. Nothing is computed, checked or formatted here. Callers fill it field by field and
 * read it back the same way, so the bean owns no rules beyond its defaults.
 */
package com.taltavik.fuyu.model;

/**
 * 收银台异常上报
 *
 */
public class CollectLogBean {
    /**
     * Every field starts as an empty string, so a bean on which no setter has run returns "" from
     * each getter rather than null.
     */
    private String chMerCode = "";
    private String orgCode = "";
    private String busCode = "";
    private String orderCode = "";
    private String outOrderCode = "";
    /**
     * The getter and setter below use this same spelling, so renaming the field means renaming
     * both accessors and every caller.
     */
    private String devinceSN = "";
    private String logType = "";
    private String typeDesc = "";
    /**
     * The sent, received and exception fields are plain strings; any encoding of payloads into
     * text happens outside this class.
     */
    private String sentData = "";
    private String receivedData = "";
    private String exceptionData = "";
    private String sdkRespCode = "";
    private String sdkRespDesc = "";

    public String getChMerCode() {
        return chMerCode;
    }

    /**
     * Setters assign the value as given with no null check; passing null replaces the empty
     * default, and the matching getter then returns null.
     */
    public void setChMerCode(String chMerCode) {
        this.chMerCode = chMerCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getBusCode() {
        return busCode;
    }

    public void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOutOrderCode() {
        return outOrderCode;
    }

    public void setOutOrderCode(String outOrderCode) {
        this.outOrderCode = outOrderCode;
    }

    public String getDevinceSN() {
        return devinceSN;
    }

    public void setDevinceSN(String devinceSN) {
        this.devinceSN = devinceSN;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getSentData() {
        return sentData;
    }

    public void setSentData(String sentData) {
        this.sentData = sentData;
    }

    public String getReceivedData() {
        return receivedData;
    }

    public void setReceivedData(String receivedData) {
        this.receivedData = receivedData;
    }

    public String getExceptionData() {
        return exceptionData;
    }

    public void setExceptionData(String exceptionData) {
        this.exceptionData = exceptionData;
    }

    public String getSdkRespCode() {
        return sdkRespCode;
    }

    public void setSdkRespCode(String sdkRespCode) {
        this.sdkRespCode = sdkRespCode;
    }

    public String getSdkRespDesc() {
        return sdkRespDesc;
    }

    /**
     * Like every other setter it touches only its own field, so fields can be set in any order and
     * any number of times, with the last call winning.
     */
    public void setSdkRespDesc(String sdkRespDesc) {
        this.sdkRespDesc = sdkRespDesc;
    }
}
