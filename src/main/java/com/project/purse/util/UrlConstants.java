/*
 * Holds the server endpoint addresses. Each getter appends a fixed path to the static SERVER_IP
 * base when it is called, so reassigning SERVER_IP at runtime changes every URL built afterwards
 * without any change to callers. The getters do no encoding or validation; they only join strings.
 * The Boolean flags, SERVER_WEB_IP and the CESHIUSER and CESHIPASS strings are public mutable
 * statics that no method in this class reads.
 */
package com.project.purse.util;

public class UrlConstants {

    /**
     * Boxed Boolean, like IF_LOG; using it directly in a condition unboxes it, which throws
     * NullPointerException if it was ever set to null.
     */
    public static Boolean IF_SERVER_IP = false;
    public static Boolean IF_LOG = false;

    public static String CESHIUSER = "";
    public static String CESHIPASS = "123456";
    /**
     * Every getter except uploadHeadImageHtml returns this base followed by a path that starts
     * with '/', so the base must not end with a slash or the URLs get a double slash.
     */
    public static String SERVER_IP = "https://api.server.example/flypayfx/mobile";
    /**
     * Exposed only as a public field; no getter here builds on it.
     */
    public static String SERVER_WEB_IP = "https://web.server.example:8443/flypay2/flypay/html";

    /**
     * The SMS endpoints differ only by path: /sendRegisterSms here, /sendSms, /sendBankSms,
     * /sendLoginVerifySms and the login-phone variants further down. Each getter reaches a
     * different server action.
     */
    public static String getSmsUrl() {
        return SERVER_IP + "/sendRegisterSms";
    }

    public static String getModifySmsUrl() {
        return SERVER_IP + "/sendSms";
    }

    public static String getvalidateBankCodeUrl() {
        return SERVER_IP + "/validateBankCode";
    }

    public static String getqueryBankconfig() {
        return SERVER_IP + "/queryBankconfig";
    }

    public static String getqueryOrderListUrl() {
        return SERVER_IP + "/queryOrderList";
    }

    public static String getRegUrl() {
        return SERVER_IP + "/register";
    }

    public static String forgetLoginPwd() {
        return SERVER_IP + "/forgetLoginPwd";
    }

    public static String getupdateLoginPwdUrl() {
        return SERVER_IP + "/updateLoginPwd";
    }

    public static String getupdateTransPwdPwdUrl() {
        return SERVER_IP + "/updateTransPwd";
    }

    public static String queryAuthFailureReason() {
        return SERVER_IP + "/queryAuthFailureReason";
    }

    public static String queryInfoList() {
        return SERVER_IP + "/queryInfoList";
    }

    public static String getGetNewsInfo() {
        return SERVER_IP + "/getNewsInfo";
    }

    public static String getCollectionCode() {
        return SERVER_IP + "/getCollectionCode";
    }

    /**
     * Getter names do not always match their paths: this one returns /uploadImage, and
     * uploadHeadImageHtml builds a separate URL outside the mobile base.
     */
    public static String uploadHeadImage() {
        return SERVER_IP + "/uploadImage";
    }

    public static String uploadFaceImg() {
        return SERVER_IP + "/uploadFaceImg";
    }

    public static String uploadLog() {
        return SERVER_IP + "/uploadLog";
    }

    public static String addBankCard() {
        return SERVER_IP + "/addBankCard";
    }

    /**
     * Returns /queryMerTransCard; the server sees the path, not the getter name.
     */
    public static String getBindCardList() {
        return SERVER_IP + "/queryMerTransCard";
    }

    public static String appVersion() {
        return SERVER_IP + "/appVersion";
    }

    public static String getSplash() {
        return SERVER_IP + "/getSplash";
    }

    public static String updateSltBankCard() {
        return SERVER_IP + "/updateSltBankCard";
    }

    public static String deleteBankCard() {
        return SERVER_IP + "/deleteBankCard";
    }

    /**
     * Returns /updateSettlementBankCard, a separate endpoint from /updateSltBankCard above.
     */
    public static String getUpdateCard() {
        return SERVER_IP + "/updateSettlementBankCard";
    }

    public static String getMerFeeInfo() {
        return SERVER_IP + "/queryMerFeeInfo";
    }

    /**
     * Returns /createTransPwd, the creation counterpart of /updateTransPwd from
     * getupdateTransPwdPwdUrl.
     */
    public static String getAddPayPwd() {
        return SERVER_IP + "/createTransPwd";
    }

    /**
     * Returns /createWxQrPay, whatever the getter name suggests.
     */
    public static String getWePaygetPwd() {
        return SERVER_IP + "/createWxQrPay";
    }


    public static String doRebateOut() {
        return SERVER_IP + "/doRebateOut";
    }

    public static String queryRebateOutList() {
        return SERVER_IP + "/queryRebateOutList";
    }

    public static String searchRebateMerInfo() {
        return SERVER_IP + "/searchRebateMerInfo";
    }

    public static String payAgentByBill() {
        return SERVER_IP + "/payAgentByBill";
    }

    public static String mobileExistVerify() {
        return SERVER_IP + "/mobileExistVerify";
    }

    public static String getTextList() {
        return SERVER_IP + "/getTextList";
    }

    public static String getBannerInfoData() {
        return SERVER_IP + "/getBannerInfoData";
    }

    public static String getNewsInforQueryThere() {
        return SERVER_IP + "/NewsInforQueryThere";
    }

    public static String getloginCode() {
        return SERVER_IP + "/loginCode";
    }

    public static String getLoginFaceType() {
        return SERVER_IP + "/getLoginFaceType";
    }

    public static String getSetRoleType() {
        return SERVER_IP + "/setRoleType";
    }

    public static String getSetLoanType() {
        return SERVER_IP + "/setLoanType";
    }

    public static String getHuifuFunctionStorage() {
        // This is the only path that ends with '?', so text appended to it lands in the query
        // string, and appending a second '?' gives a malformed query.
        return SERVER_IP + "/storage?";
    }

    public static String getVerifyPassword() {
        return SERVER_IP + "/verifyPassword";
    }

    public static String getBaiduFaceRegister() {
        // The path carries a Two suffix, as the one from getBaiduFaceVerifyType does, while
        // getBaiduFaceRegisterUpdate's path has none.
        return SERVER_IP + "/baiduFaceRegisterTwo";
    }

    public static String getBaiduFaceRegisterUpdate() {
        return SERVER_IP + "/baiduFaceRegisterUpdate";
    }

    public static String getBaiduFaceVerifyTwo() {
        return SERVER_IP + "/baiduFaceVerifyTwo";
    }

    public static String getCreateCredit() {
        return SERVER_IP + "/createCredit";
    }

    public static String getCreateCreditNew() {
        return SERVER_IP + "/createCreditNew";
    }

    public static String getCancelAuth() {
        return SERVER_IP + "/cancelAuth";
    }

    public static String getLoginVerify() {
        return SERVER_IP + "/loginVerify";
    }

    public static String getBaiduFaceUpdateLoginPhoneVerify() {
        return SERVER_IP + "/baiduFaceUpdateLoginPhoneVerify";
    }

    public static String getBaiduFaceCancelLoginPhoneVerify() {
        return SERVER_IP + "/baiduFaceCancelLoginPhoneVerify";
    }

    public static String getBaiduFaceVerifyType() {
        return SERVER_IP + "/baiduFaceVerifyTypeTwo";
    }

    public static String getDoAllyOut() {
        return SERVER_IP + "/doAllyOut";
    }

    public static String getSkCreateQrcode() {
        // From here on, some paths have a second segment, such as /unionpay/ here and the segments
        // used by the order getters below; they are still relative to SERVER_IP.
        return SERVER_IP + "/unionpay/createQrcode";
    }

    public static String getSkAddnRecevie() {
        return SERVER_IP + "/un/createCreditNewinpay/addnRecevie";
    }

    public static String getSetPayment() {
        return SERVER_IP + "/setPayment";
    }

    public static String getUnifiedOrder() {
        // getUnifiedOrder and getGetOrder share their action names with the _z getters, and only
        // the first path segment differs, so pairing an order call with the wrong status getter
        // reaches a different endpoint.
        return SERVER_IP + "/wechatpay/unifiedOrder";
    }

    public static String getGetOrder() {
        return SERVER_IP + "/wechatpay/getOrder";
    }


    public static String getUnifiedOrder_z() {
        return SERVER_IP + "/alipay/unifiedOrder";
    }

    public static String getGetOrder_z() {
        return SERVER_IP + "/alipay/getOrder";
    }

    // 去掉 SERVER_IP 末尾的 "mobile"
    public static String uploadHeadImageHtml() {
        // For a base ending in "/app/mobile", cutting six characters leaves "/app/", which gives
        // "/app/pageManage/picUpload". The base must end in exactly those six characters: a string
        // shorter than six throws StringIndexOutOfBoundsException, and any other ending cuts the
        // wrong text without an error.
        return SERVER_IP.substring(0, SERVER_IP.length() - 6) + "pageManage/picUpload";
    }

    public static String getQueryLoginInfo() {
        return SERVER_IP + "/queryLoginInfo";
    }

    public static String getCreateCollectionCode() {
        return SERVER_IP + "/createCollectionCode";
    }

    public static String getValidationTwo() {
        // /validationTwo and /validation from getHuifuFunctionValidation are separate endpoints,
        // because the Two suffix is part of the path.
        return SERVER_IP + "/validationTwo";
    }

    public static String getHuifuFunctionValidation() {
        return SERVER_IP + "/validation";
    }

    public static String getCheckReceiveUserInfo() {
        return SERVER_IP + "/checkReceiveUserInfo";
    }

    public static String getCancelCollection() {
        return SERVER_IP + "/cancelCollection";
    }

    public static String getAddMoneyCollection() {
        // The path keeps its leading capital letter, as /DisplaySwitch does; concatenation passes
        // the case through unchanged.
        return SERVER_IP + "/AddMoneyCollection";
    }

    public static String getAddOrderRemark() {
        return SERVER_IP + "/addOrderRemark";
    }

    public static String getDisplaySwitch() {
        return SERVER_IP + "/DisplaySwitch";
    }

    public static String getSetNickName() {
        return SERVER_IP + "/setNickName";
    }

    public static String getSendCouponInfo() {
        return SERVER_IP + "/sendCouponInfo";
    }

    public static String getSetPrompt() {
        return SERVER_IP + "/setPrompt";
    }

    public static String getShowTran() {
        return SERVER_IP + "/getShowTran";
    }

    public static String getQueryCouponTwo() {
        return SERVER_IP + "/queryCouponTwo";
    }

    public static String getQueryWithdrSecuritiesInfo() {
        return SERVER_IP + "/queryWithdrSecuritiesInfo";
    }

    public static String getSXYpreOrder() {
        return SERVER_IP + "/upay/preOrder";
    }

    public static String getSXYOrder() {
        return SERVER_IP + "/upay/orderCallbackUrl";
    }

    public static String getSmsUrlBank() {
        return SERVER_IP + "/sendBankSms";
    }

    public static String getLoginVerifySms() {
        return SERVER_IP + "/sendLoginVerifySms";
    }

    public static String getVerifyPhone() {
        return SERVER_IP + "/verifyPhone";
    }

    public static String getQueryBaiduUpType() {
        return SERVER_IP + "/queryBaiduUpType";
    }


    public static String getSetLoginFaceType() {
        return SERVER_IP + "/setLoginFaceType";
    }

    public static String getnfcunifiedOrder() {
        // The NFC getters are named unevenly: getNfcPhone and getNfcCard map to /nfcunifiedPhone
        // and /nfcunifiedCard, while the order pair uses /nfcunifiedOrder and /nfcgetOrder.
        return SERVER_IP + "/nfcunifiedOrder";
    }

    public static String getNfcPhone() {
        return SERVER_IP + "/nfcunifiedPhone";
    }

    public static String getNfcCard() {
        return SERVER_IP + "/nfcunifiedCard";
    }


    public static String getnfcgetOrder() {
        return SERVER_IP + "/nfcgetOrder";
    }

    /**
     * The login-phone change and cancel endpoints come in parallel sets of a type query, an SMS
     * send and an SMS verify; /revokeCancelPhone has no counterpart on the change side.
     */
    public static String getQueryUpdateLoginPhoneType() {
        return SERVER_IP + "/queryUpdateLoginPhoneType";
    }

    public static String getSendUpdateLoginPhoneSms() {
        return SERVER_IP + "/sendUpdateLoginPhoneSms";
    }

    public static String getUpdateLoginPhoneSmsVerify() {
        return SERVER_IP + "/updateLoginPhoneSmsVerify";
    }

    public static String getQueryCancelLoginPhoneType() {
        return SERVER_IP + "/queryCancelLoginPhoneType";
    }

    public static String getRevokeCancelPhone() {
        return SERVER_IP + "/revokeCancelPhone";
    }

    public static String getSendCancelLoginPhoneSms() {
        return SERVER_IP + "/sendCancelLoginPhoneSms";
    }

    public static String getCancelLoginPhoneSmsVerify() {
        return SERVER_IP + "/cancelLoginPhoneSmsVerify";
    }

    public static String getMemberRefund() {
        return SERVER_IP + "/memberRefund";
    }

    //用户信息
    public static String getKbuserInfo() {
        return SERVER_IP + "/getKbuserInfo";
    }

    //朋友圈
    public static String getGetFriendmsg() {
        return SERVER_IP + "/getFriendmsg";
    }

    //清除朋友圈
    public static String getClearFriendmsg() {
        return SERVER_IP + "/clearFriendmsg";
    }

    //清除朋友
    public static String getClearFriend() {
        return SERVER_IP + "/clearFriend";
    }

    //查询朋友
    public static String getQueryFriend() {
        return SERVER_IP + "/queryFriend";
    }

    //请求添加朋友
    public static String getRequestAddfriend() {
        return SERVER_IP + "/requestAddfriend";
    }

    //添加朋友
    public static String getAddFriend() {
        return SERVER_IP + "/addFriend";
    }

    //聊天记录
    public static String getQueryFriendchitchat() {
        return SERVER_IP + "/queryFriendchitchat";
    }

    //查询动态
    public static String getQueryTrand() {
        return SERVER_IP + "/queryTrand";
    }

    //查询商品信息
    public static String getgetKbgoodinfo() {
        return SERVER_IP + "/getKbgoodinfo";
    }

    public static String getGetGoodsRecommend() {
        return SERVER_IP + "/getGoodsRecommend";
    }

    //创建转入交易
    public static String getCreatekbTran() {
        return SERVER_IP + "/createkbTran";
    }

    //微信关注
    public static String getGetwxUrl() {
        return SERVER_IP + "/getwxUrl";
    }

    //获取用户信息
    public static String getUserInfo() {
        // Returns /queryMerInfo, not /getKbuserInfo from getKbuserInfo above; the two user-info
        // getters reach different endpoints.
        return SERVER_IP + "/queryMerInfo";
    }
}
