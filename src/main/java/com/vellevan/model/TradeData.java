/*
 * Carries the data of one trade, as request input or as a row of a TradeList, through setters and
 * getters with no checks or conversion. String fields start null and netCodeEnable starts false.
 * Nothing here links fields to each other or to the like-named fields of either Result class.
 */
package com.vellevan.model;

/**
 * 交易数据: a request's input, or one row of a trade list
 */
public class TradeData {

    private String userId;
    private String agentId;
    /**
     * amount and fee are text as given, and no number format or sum is enforced between them.
     */
    private String amount;
    private String fee;
    private String cardNo;
    /**
     * sendDate and sendTime are separate strings; nothing here joins or parses them.
     */
    private String sendDate;
    private String sendTime;
    private String sendSeqId;
    /**
     * orgSendDate and orgSendSeqId sit beside sendDate and sendSeqId with no link between the two
     * pairs.
     */
    private String orgSendDate;
    private String orgSendSeqId;
    private String remark;
    private String imageData;
    /**
     * The flag and netCode are set independently: setting netCode does not turn the flag on.
     */
    private boolean netCodeEnable;
    private String netCode;
    /**
     * The device fields are plain text copied in by the caller; no value is read from the device
     * here.
     */
    private String manufacturer;
    private String deviceType;
    private String serialNum;
    private String location;
    private String ip;
    /**
     * A primitive int, so getIndex returns 0 when a row never had an index set, which cannot be
     * told apart from a real 0.
     */
    private int index;
    /**
     * Same names as in com.taltavik.fuyu.model.Result, but neither class copies values to the
     * other.
     */
    private String payRespCode;
    private String dfRespCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendSeqId() {
        return sendSeqId;
    }

    public void setSendSeqId(String sendSeqId) {
        this.sendSeqId = sendSeqId;
    }

    public String getOrgSendDate() {
        return orgSendDate;
    }

    public void setOrgSendDate(String orgSendDate) {
        this.orgSendDate = orgSendDate;
    }

    public String getOrgSendSeqId() {
        return orgSendSeqId;
    }

    public void setOrgSendSeqId(String orgSendSeqId) {
        this.orgSendSeqId = orgSendSeqId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public boolean isNetCodeEnable() {
        return netCodeEnable;
    }

    public void setNetCodeEnable(boolean netCodeEnable) {
        this.netCodeEnable = netCodeEnable;
    }

    public String getNetCode() {
        return netCode;
    }

    public void setNetCode(String netCode) {
        this.netCode = netCode;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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
}
