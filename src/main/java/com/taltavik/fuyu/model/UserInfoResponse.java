/*
 * Collects the order and device details for one payment request, all as text. Every string field
 * starts as "", so an unset field reads back as empty rather than null, unless a setter is given
 * null. Only orderCode, tranAmount, callBackUrl and controlFlow have getters; the other fields can
 * be written here but not read back through this class.
 */
package com.taltavik.fuyu.model;

/**
 * 收款请求信息 (order and device details handed to PosTool.pay)
 */
public class UserInfoResponse {
    private String busCode = "";
    private String orgCode = "";
    private String deviceType = "";
    private String orderCode = "";
    /**
     * tranAmount is text, so its units and decimals are whatever the caller passes.
     */
    private String tranAmount = "";
    private String chMerCode = "";
    private String orderTime = "";
    private String deviceIP = "";
    private String deviceLocation = "";
    private String deviceSN = "";
    private String callBackUrl = "";
    private String verCode = "";
    /**
     * When true, the card read is handed to PosPayListener.wait for the app's own check before the
     * trade goes on.
     */
    private boolean controlFlow = true;

    public void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(String tranAmount) {
        this.tranAmount = tranAmount;
    }

    public void setChMerCode(String chMerCode) {
        this.chMerCode = chMerCode;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public void setDeviceLocation(String deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    /**
     * Defaults to true, so the wait step happens unless setControlFlow(false) is called before the
     * request is handed over.
     */
    public boolean isControlFlow() {
        return controlFlow;
    }

    public void setControlFlow(boolean controlFlow) {
        this.controlFlow = controlFlow;
    }
}
