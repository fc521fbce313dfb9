/*
 * Carries one chat or order message between a user and a friend, with every value kept as a
 * String, amounts, quantities and timestamps included. It has no logic of its own. msg_DbServer
 * fills it from the friendmsg table and writes it back column by column, and it uses userid,
 * friendId and chitchatId together to find a stored row.
 */
package com.project.purse.util.sql;

/**
 * There is no no-argument constructor, so every instance starts from the sixteen-argument
 * constructor; the setters change fields afterwards.
 */
public class MsgFriendBase {
    private String userid;//用户id
    private String friendId;//好友id
    /**
     * msg_DbServer treats userid, friendId and chitchatId together as the key of a stored row: add
     * inserts when no row has all three, and updata rewrites only the row they match.
     */
    private String chitchatId;//关于特定的一个交易方式
    private String chitchatTrand;//沟通谈吐
    private String merkbLogo;//购买方商户的图片
    private String merkbName;//商户店铺名称
    private String merkbId;//商户id
    private String chitchatTrandType;//沟通谈吐聊天内容因为有2种，文字与链接
    private String goodQuantity;//商品数量
    /**
     * Kept as text; nothing here parses or checks it as a number, so whatever format the caller
     * supplies is stored as given.
     */
    private String orderAmt;//订单总价
    /**
     * orderStatus and finishDateTime are the only fields msg_DbServer.add compares against the
     * stored row and the only ones updata writes back, so a change to any other field of an
     * existing message is not saved.
     */
    private String orderStatus;//订单状态
    private String createDateTime;//订单创建时间
    private String finishDateTime;//订单完成时间
    private String msgDateTime;//消息时间
    private String goodName;//产品名称
    private String goodPhoto;//订单图片

    /**
     * Every parameter is a String, so swapped arguments still compile. Callers must keep this
     * exact order, with msgDateTime before goodName and goodName before goodPhoto, as
     * msg_DbServer's find and findmsg do.
     */
    public MsgFriendBase(String userid, String friendId, String chitchatId, String chitchatTrand, String merkbLogo, String merkbName, String merkbId, String chitchatTrandType, String goodQuantity, String orderAmt, String orderStatus, String createDateTime, String finishDateTime, String msgDateTime, String goodName, String goodPhoto) {
        this.userid = userid;
        this.friendId = friendId;
        this.chitchatId = chitchatId;
        this.chitchatTrand = chitchatTrand;
        this.merkbLogo = merkbLogo;
        this.merkbName = merkbName;
        this.merkbId = merkbId;
        this.chitchatTrandType = chitchatTrandType;
        this.goodQuantity = goodQuantity;
        this.orderAmt = orderAmt;
        this.orderStatus = orderStatus;
        this.createDateTime = createDateTime;
        this.finishDateTime = finishDateTime;
        this.msgDateTime = msgDateTime;
        this.goodName = goodName;
        this.goodPhoto = goodPhoto;

    }

    @Override
    public String toString() {
        // The label reads FriendMsgBase, not the class name. Every field is quoted, so a null
        // shows as 'null'; msg_DbServer.add logs this text on each call.
        return "FriendMsgBase{" +
                "userid='" + userid + '\'' +
                ", friendId='" + friendId + '\'' +
                ", chitchatId='" + chitchatId + '\'' +
                ", chitchatTrand='" + chitchatTrand + '\'' +
                ", merkbLogo='" + merkbLogo + '\'' +
                ", merkbName='" + merkbName + '\'' +
                ", merkbId='" + merkbId + '\'' +
                ", chitchatTrandType='" + chitchatTrandType + '\'' +
                ", goodQuantity='" + goodQuantity + '\'' +
                ", orderAmt='" + orderAmt + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", createDateTime='" + createDateTime + '\'' +
                ", finishDateTime='" + finishDateTime + '\'' +
                ", msgDateTime='" + msgDateTime + '\'' +
                ", goodName='" + goodName + '\'' +
                ", goodPhoto='" + goodPhoto + '\'' +
                '}';
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getChitchatId() {
        return chitchatId;
    }

    public void setChitchatId(String chitchatId) {
        this.chitchatId = chitchatId;
    }

    public String getChitchatTrand() {
        return chitchatTrand;
    }

    public void setChitchatTrand(String chitchatTrand) {
        this.chitchatTrand = chitchatTrand;
    }

    public String getMerkbLogo() {
        return merkbLogo;
    }

    public void setMerkbLogo(String merkbLogo) {
        this.merkbLogo = merkbLogo;
    }

    public String getMerkbName() {
        return merkbName;
    }

    public void setMerkbName(String merkbName) {
        this.merkbName = merkbName;
    }

    public String getMerkbId() {
        return merkbId;
    }

    public void setMerkbId(String merkbId) {
        this.merkbId = merkbId;
    }

    public String getChitchatTrandType() {
        return chitchatTrandType;
    }

    public void setChitchatTrandType(String chitchatTrandType) {
        this.chitchatTrandType = chitchatTrandType;
    }

    public String getGoodQuantity() {
        return goodQuantity;
    }

    public void setGoodQuantity(String goodQuantity) {
        this.goodQuantity = goodQuantity;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Changing the status of an already stored message and passing it to msg_DbServer.add makes
     * add call updata instead of inserting a second row.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getFinishDateTime() {
        return finishDateTime;
    }

    public void setFinishDateTime(String finishDateTime) {
        this.finishDateTime = finishDateTime;
    }

    public String getMsgDateTime() {
        return msgDateTime;
    }

    public void setMsgDateTime(String msgDateTime) {
        this.msgDateTime = msgDateTime;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodPhoto() {
        return goodPhoto;
    }

    public void setGoodPhoto(String goodPhoto) {
        this.goodPhoto = goodPhoto;
    }
}
