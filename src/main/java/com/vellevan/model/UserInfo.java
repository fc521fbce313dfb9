/*
 * Carries a merchant user's identity, card, images, rates and region as text, through plain
 * setters and getters with no checks or conversion. Every field starts null, so a getter returns
 * null for anything not set.
 */
package com.vellevan.model;

/**
 * 商户用户信息 (register, bind card, update rates)
 */
public class UserInfo {

    private String agentId;
    private String userId;
    private String name;
    /**
     * cardNo and phoneNo are strings, so leading zeros and separators stay exactly as given.
     */
    private String cardNo;
    private String phoneNo;
    private String cerfitId;
    /**
     * Four fixed image slots rather than a list. Each is a string, so image content is held
     * already encoded as text, and unset slots stay null.
     */
    private String imageData1;
    private String imageData2;
    private String imageData3;
    private String imageData4;
    /**
     * The three rates are text as given, and no range or decimal format is checked, so "0.6" and
     * "0.60" are stored as different values.
     */
    private String creditRate;
    private String debitRate;
    private String dfRate;
    /**
     * provinceId and cityId are set independently; nothing here checks that the city lies in the
     * province.
     */
    private String provinceId;
    private String cityId;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCerfitId() {
        return cerfitId;
    }

    public void setCerfitId(String cerfitId) {
        this.cerfitId = cerfitId;
    }

    public String getImageData1() {
        return imageData1;
    }

    public void setImageData1(String imageData1) {
        this.imageData1 = imageData1;
    }

    public String getImageData2() {
        return imageData2;
    }

    public void setImageData2(String imageData2) {
        this.imageData2 = imageData2;
    }

    public String getImageData3() {
        return imageData3;
    }

    public void setImageData3(String imageData3) {
        this.imageData3 = imageData3;
    }

    public String getImageData4() {
        return imageData4;
    }

    public void setImageData4(String imageData4) {
        this.imageData4 = imageData4;
    }

    public String getCreditRate() {
        return creditRate;
    }

    public void setCreditRate(String creditRate) {
        this.creditRate = creditRate;
    }

    public String getDebitRate() {
        return debitRate;
    }

    public void setDebitRate(String debitRate) {
        this.debitRate = debitRate;
    }

    public String getDfRate() {
        return dfRate;
    }

    public void setDfRate(String dfRate) {
        this.dfRate = dfRate;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
