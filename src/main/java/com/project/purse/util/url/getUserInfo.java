/*
 * Fetches the signed-in user's profile from the server with a token-authenticated POST, saves the
 * returned fields through PreferencesUtils, and tells a registered listener when that is done.
 * Callers get the single shared instance through getInstance, which records the current Activity
 * and an optional loading dialog in static fields. They then set a listener with
 * setHttpUtilsListener and call geturlinfo. geturlinfo sends the request through an anonymous
 * HttpRequest subclass, whose onResponse writes the preferences on a "000" response and posts a
 * SUCCESS message to MyHandler; handleMessage then dismisses the dialog and calls the listener. A
 * failing code or a network error dismisses the dialog and shows a toast instead, and the listener
 * is not called.
 */
package com.project.purse.util.url;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AppUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 描述：用于获取个人信息的方法，并将获取的信息保存在本地。
 *
 * */
public class getUserInfo
{
    /**
     * Built together with the instance, so it is tied to the Looper of the thread that makes the
     * first getInstance call, as the no-argument Handler constructor binds to the current thread's
     * Looper. Routing success through it moves the dialog dismissal and the listener call onto
     * that thread.
     */
    private final MyHandler myHandler = new MyHandler();
    /**
     * Value of Message.what for a completed save, and the only case MyHandler handles.
     */
    private static final int SUCCESS = 0;
    /**
     * Per-instance, so with the singleton each setHttpUtilsListener call replaces the previous
     * listener and the last caller wins. handleMessage calls it without a null check, so it must
     * be set before a success response arrives.
     */
    private UserInfoListener httpUtilsListener;
    /**
     * Static and overwritten by each getInstance call and each constructor. Response callbacks
     * read it when they run, so they use the Activity of the most recent caller, not necessarily
     * the one that started the request. It is the context for every preference write and toast.
     */
    private static Activity mActivity;
    /**
     * Static and shared like mActivity. getInstance(Activity) clears it, so a dialog passed by an
     * earlier caller, bound to that caller's screen, is not reused.
     */
    private static Dialog progressDialog;
    /**
     * Writes the static fields directly. A caller that uses this constructor instead of
     * getInstance gets a separate instance with its own handler and listener, but still shares and
     * overwrites the static Activity and dialog.
     */
    public getUserInfo(Activity mActivity, Dialog progressDialog)
    {
        getUserInfo.mActivity = mActivity;
        getUserInfo.progressDialog = progressDialog;
    }
    /**
     * Unlike getInstance(Activity), this constructor leaves progressDialog as it was, so a dialog
     * stored by an earlier caller stays in place.
     */
    public getUserInfo(Activity mActivity)
    {
        getUserInfo.mActivity = mActivity;
    }
    /**
     * Lazily created under the class lock held by both synchronized getInstance overloads, so
     * concurrent first calls create only one instance.
     */
    private static getUserInfo mInstance;
    /**
     * On the first call the constructor has already set both statics, and the assignments below
     * repeat them with no effect. On later calls those assignments are what move the shared state
     * to the new caller's screen and dialog.
     */
    public static synchronized getUserInfo getInstance(Activity mActivity, Dialog progressDialog) {
        if (mInstance == null)
        {
            mInstance = new getUserInfo(mActivity, progressDialog);
        }
        // Runs on every call, so a null dialog passed here clears any stored one, and geturlinfo
        // then creates a loading dialog.
        getUserInfo.mActivity = mActivity;
        getUserInfo.progressDialog = progressDialog;
        return mInstance;
    }
    /**
     * Updates the Activity and clears the dialog. geturlinfo then creates a loading dialog for
     * this Activity.
     */
    public static synchronized getUserInfo getInstance(Activity mActivity) {
        if (mInstance == null)
        {
            mInstance = new getUserInfo(mActivity);
        }
        getUserInfo.mActivity = mActivity;
        getUserInfo.progressDialog = null;
        return mInstance;
    }
    //获取用户信息接口
    public void geturlinfo()
    {
        // Both log lines are diagnostic only; the second adds AppUtil's foreground check for
        // mActivity.
        LogUtil.i("getUserInfo"+" 进入到公用请求方法！！！");

        LogUtil.i("getUserInfo"+" 进入到公用请求方法！！！"+AppUtil.isRunningForeground(mActivity));

        // A dialog is created only when the caller passed none.
        if (progressDialog == null)
            progressDialog = Utils.createLoadingDialog2(mActivity);
        // The target address comes from UrlConstants; the request body is the empty JSON object
        // built below, so the server identifies the user only by the token sent in postToken.
        String url = UrlConstants.getUserInfo();

        JSONObject jsonObject = new JSONObject();

        // An anonymous subclass is used so the two overridden callbacks can reach this class's
        // static Activity and dialog and the instance's handler. It is built on the application
        // context, so the request object does not hold the Activity itself.
        HttpRequest httpRequest = new HttpRequest(BaseApplication.getInstance().getApplicationContext())
        {
            @Override
            public void onResponse(String result)
            {
                // parseJsonMap is inherited from HttpRequest. The raw Map holds Object values,
                // which is why each stored value is turned into text with toString before saving.
                Map/*<String, Object>*/ map = parseJsonMap(result);
                // Only respCode "000" counts as success. Any other code, or a missing one, stores
                // nothing and leaves earlier saved values unchanged; its message is shown.
                if (map.get("respCode") != null && Objects.requireNonNull(map.get("respCode")).toString().equals("000")){
                    // Each field below follows one pattern: the key must be present with a
                    // non-null value, which also means the requireNonNull calls inside cannot
                    // throw. A few keys (phone, wxopenStatus, baiduTime, merRale, cardNo,
                    // openDate) have no else branch, so if they are absent the value saved by an
                    // earlier call stays.
                    if (map.containsKey("phone") && map.get("phone") != null)
                    {
                        //手机号保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PHONE, Objects.requireNonNull(map.get("phone")).toString());
                    }
                    // aeskey is not declared in this class, so it is a field of the HttpRequest
                    // subclass. It receives the response's aesKey text, or "" when the key is
                    // absent.
                    if (map.containsKey("aesKey")){
                        aeskey = map.get("aesKey").toString();
                    }
                    else {
                        aeskey = "";
                    }
                    // Has no else branch, so a response without wxopenStatus keeps the stored
                    // status instead of resetting it to "0".
                    if (map.containsKey("wxopenStatus") && map.get("wxopenStatus") != null)
                    {
                        //微信开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WXOPENSTATUS, Objects.requireNonNull(map.get("wxopenStatus")).toString());
                    }
                    // From here on, most flags are reset to a fixed default when the key is
                    // missing or null. This way a field dropped from the response does not leave a
                    // stale value from an earlier user or session.
                    if (map.containsKey("couponStatus") && map.get("couponStatus") != null)
                    {
                        //优惠券开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONSTATUS, Objects.requireNonNull(map.get("couponStatus")).toString());
                    }
                    else
                    {
                        // Default "0" is used for most status flags and amounts in this method.
                        // The other defaults are "" for text fields such as names and paths, "-1"
                        // for liveTest, isally and authenticationStatus, and "1" or numeric limits
                        // for a few keys further down.
                        PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONSTATUS, "0");
                    }
                    if (map.containsKey("consultStatus") && map.get("consultStatus") != null)
                    {
                        //资讯开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.CONSULTSTATUS, Objects.requireNonNull(map.get("consultStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.CONSULTSTATUS, "0");
                    }
                    // Cleared to "" rather than "0" when absent, matching the other text fields.
                    if (map.containsKey("IdPictureMsg") && map.get("IdPictureMsg") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.IDPICTUREMSG, Objects.requireNonNull(map.get("IdPictureMsg")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.IDPICTUREMSG, "");
                    }
                    if (map.containsKey("securityStatus") && map.get("securityStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SECURITYSTATUS, Objects.requireNonNull(map.get("securityStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SECURITYSTATUS, "0");
                    }
                    // No else branch: if baiduTime is absent, both the saved value and the face
                    // module's timeout keep whatever they held before.
                    if (map.containsKey("baiduTime") && map.get("baiduTime") != null)
                    {
                        //活体检测时长（秒），同时设置到人脸识别模块（毫秒）
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BAIDUTIME, Objects.requireNonNull(map.get("baiduTime")).toString());
                        // Converts seconds to milliseconds on a static field of the face SDK, so
                        // the change applies to every later liveness check in the process. For
                        // example, a baiduTime of "15" gives 15 × 1000 = 15000. Long.parseLong
                        // throws NumberFormatException for text such as "15.5" or "", and that
                        // exception leaves onResponse before any later key is saved.
                        FaceEnvironment.TIME_LIVENESS_MODULE = (Long.parseLong(Objects.requireNonNull(map.get("baiduTime")).toString())*1000);
                    }
                    if (map.containsKey("shareStatus") && map.get("shareStatus") != null)
                    {
                        //分享开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SHARESTATUS, Objects.requireNonNull(map.get("shareStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SHARESTATUS, "0");
                    }
                    if (map.containsKey("nfcStatus") && map.get("nfcStatus") != null)
                    {
                        //NFC开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NFCSTATUS, Objects.requireNonNull(map.get("nfcStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NFCSTATUS, "0");
                    }
                    if (map.containsKey("creditRatingType") && map.get("creditRatingType") != null)
                    {
                        //征信评估开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.CREDITRATINGTYPE, Objects.requireNonNull(map.get("creditRatingType")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.CREDITRATINGTYPE, "0");
                    }
                    if (map.containsKey("memberStatus") && map.get("memberStatus") != null)
                    {
                        //会员标志
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERSTATUS, Objects.requireNonNull(map.get("memberStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERSTATUS, "0");
                    }
                    if (map.containsKey("feeTypeStatus") && map.get("feeTypeStatus") != null)
                    {
                        //扣费模式
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FEETYPESTATUS, Objects.requireNonNull(map.get("feeTypeStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FEETYPESTATUS, "0");
                    }
                    if (map.containsKey("minTranStatus") && map.get("minTranStatus") != null)
                    {
                        //代缴费档位标志
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MINTRANSTATUS, Objects.requireNonNull(map.get("minTranStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MINTRANSTATUS, "0");
                    }
                    if (map.containsKey("isShowTran") && map.get("isShowTran") != null)
                    {
                        //缴费界面上是否显示转账标识
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISSHOWTRAN, Objects.requireNonNull(map.get("isShowTran")).toString());
                        // Reads the value back right after writing it, so the log shows what the
                        // stored preference now holds.
                        LogUtil.i("isShowTran : " + PreferencesUtils.getString(mActivity, PreferencesUtils.ISSHOWTRAN));
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISSHOWTRAN, "0");
                    }
                    if (map.containsKey("balanceStatus") && map.get("balanceStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BALANCESTATUS, Objects.requireNonNull(map.get("balanceStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BALANCESTATUS, "0");
                    }
                    if (map.containsKey("frinedPrompt") && map.get("frinedPrompt") != null)
                    {
                        //我的好友是否显示提示图标
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FRINEDPROMPT, Objects.requireNonNull(map.get("frinedPrompt")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FRINEDPROMPT, "0");
                    }
                    if (map.containsKey("couponPrompt") && map.get("couponPrompt") != null)
                    {
                        //我的优惠券是否显示提示图标
                        PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONPROMPT, Objects.requireNonNull(map.get("couponPrompt")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONPROMPT, "0");
                    }
                    if (map.containsKey("totalavlAmt") && map.get("totalavlAmt") != null)
                    {
                        //账户可用余额
                        PreferencesUtils.putString(mActivity, PreferencesUtils.TOTALAVLAMT, Objects.requireNonNull(map.get("totalavlAmt")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.TOTALAVLAMT, "0");
                    }
                    if (map.containsKey("isProtocol") && map.get("isProtocol") != null)
                    {
                        //首页签署协议判断标志
                        String isProtocal =  Objects.requireNonNull(map.get("isProtocol")).toString();
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISPROTOCOL, isProtocal);
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISPROTOCOL, "0");
                    }
                    if (map.containsKey("FaceStatus") && map.get("FaceStatus") != null)
                    {
                        //人脸识别开通状态保存
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FACESTATUS, Objects.requireNonNull(map.get("FaceStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FACESTATUS, "0");
                    }
                    if (map.containsKey("merkbStatus") && map.get("merkbStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERKBSTATUS, Objects.requireNonNull(map.get("merkbStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERKBSTATUS, "0");
                    }
                    if (map.containsKey("friendStatus") && map.get("friendStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FRIENDSTATUS, Objects.requireNonNull(map.get("friendStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.FRIENDSTATUS, "0");
                    }
                    if (map.containsKey("openPayment") && map.get("openPayment") != null)
                    {
                        //开通收款
                        PreferencesUtils.putString(mActivity, PreferencesUtils.OPENPAYMENT, Objects.requireNonNull(map.get("openPayment")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.OPENPAYMENT, "0");
                    }
                    if (map.containsKey("paymentType") && map.get("paymentType") != null)
                    {
                        //展示收款类型
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PAYMENTTYPE, Objects.requireNonNull(map.get("paymentType")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PAYMENTTYPE, "0");
                    }
                    if (map.containsKey("memberType") && map.get("memberType") != null)
                    {
                        //会员类型
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERTYPE, Objects.requireNonNull(map.get("memberType")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERTYPE, "0");
                    }
                    if (map.containsKey("authAdditional") && map.get("authAdditional") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHADDITIONAL, Objects.requireNonNull(map.get("authAdditional")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHADDITIONAL, "0");
                    }
                    if (map.containsKey("lockavlamt") && map.get("lockavlamt") != null)
                    {
                        //锁定金额
                        PreferencesUtils.putString(mActivity, PreferencesUtils.LOCKAVLAMT, Objects.requireNonNull(map.get("lockavlamt")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.LOCKAVLAMT, "0");
                    }
                    // No else branch, so a missing merRale keeps the value saved by an earlier
                    // call.
                    if (map.containsKey("merRale") && map.get("merRale") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERRALE, Objects.requireNonNull(map.get("merRale")).toString());
                    }
                    if (map.containsKey("liveTest") && map.get("liveTest") != null)
                    {
                        //信用审核类型
                        PreferencesUtils.putString(mActivity, PreferencesUtils.LIVETEST, Objects.requireNonNull(map.get("liveTest")).toString());
                    }
                    else
                    {
                        // Missing liveTest is stored as "-1", so readers can tell "not sent" apart
                        // from a "0" sent by the server.
                        PreferencesUtils.putString(mActivity, PreferencesUtils.LIVETEST, "-1");
                    }
                    if (map.containsKey("passType") && map.get("passType") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PASSTYPE, Objects.requireNonNull(map.get("passType")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PASSTYPE, "0");
                    }
                    if (map.containsKey("isally") && map.get("isally") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISALLY, Objects.requireNonNull(map.get("isally")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISALLY, "-1");
                    }
                    // Defaults to "1" when absent, unlike most flags here.
                    if (map.containsKey("QRCode") && map.get("QRCode") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.QRCODE, Objects.requireNonNull(map.get("QRCode")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.QRCODE, "1");
                    }
                    // If the server sends no limits, nfcMin falls back to "100" and nfcMax to
                    // "10000". The two keys are handled independently, so a response with only
                    // nfcMax "500" stores min "100" and max "500".
                    if (map.containsKey("nfcMin") && map.get("nfcMin") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMIN, Objects.requireNonNull(map.get("nfcMin")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMIN, "100");
                    }
                    if (map.containsKey("nfcMax") && map.get("nfcMax") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMAX, Objects.requireNonNull(map.get("nfcMax")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMAX, "10000");
                    }
                    if (map.containsKey("loanType") && map.get("loanType") != null) {
                        //是否显示贷款入口展示标识
                        PreferencesUtils.putString(mActivity, PreferencesUtils.LOANTYPE, Objects.requireNonNull(map.get("loanType")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.LOANTYPE, "0");
                    }
                    if (map.containsKey("bankName") && map.get("bankName") != null) {
                        //实名卡的银行名字
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BANKNAME, Objects.requireNonNull(map.get("bankName")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BANKNAME, "");
                    }
                    if (map.containsKey("nickName") && map.get("nickName") != null) {
                        //昵称
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NICKNAME, Objects.requireNonNull(map.get("nickName")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.NICKNAME, "");
                    }
                    if (map.containsKey("speechType") && map.get("speechType") != null) {
                        //语音类型
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SPEECHTYPE, Objects.requireNonNull(map.get("speechType")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SPEECHTYPE, "1");
                    }
                    if (map.containsKey("realType") && map.get("realType") != null) {
                        //实名认证类型
                        PreferencesUtils.putString(mActivity, PreferencesUtils.REALTYPE, Objects.requireNonNull(map.get("realType")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.REALTYPE, "1");
                    }
                    if (map.containsKey("isChnl") && map.get("isChnl") != null) {
                        //是否走渠道商户
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISCHNL, Objects.requireNonNull(map.get("isChnl")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISCHNL, "0");
                    }
                    // No else branch, so when cardNo is missing the earlier stored card number
                    // stays, while the bank name above is cleared to "".
                    if (map.containsKey("cardNo") && map.get("cardNo") != null)
                    {
                        //实名认证卡号
                        PreferencesUtils.putString(mActivity, PreferencesUtils.CARDNO, Objects.requireNonNull(map.get("cardNo")).toString());
                    }
                    //认证状态，缺省时保存 -1
                    if (map.containsKey("authenticationStatus") && map.get("authenticationStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHENTICATIONSTATUS, Objects.requireNonNull(map.get("authenticationStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHENTICATIONSTATUS, "-1");
                    }
                    if (map.containsKey("merCode") && map.get("merCode") != null) {
                        //商户唯一标志
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERCODE, Objects.requireNonNull(map.get("merCode")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERCODE, "");
                    }
                    if (map.containsKey("settlementStatus") && map.get("settlementStatus") != null) {
                        //结算开通标志
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SETTLEMENTSTATUS, Objects.requireNonNull(map.get("settlementStatus")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SETTLEMENTSTATUS, "0");
                    }
                    if (map.containsKey("perMonthOutAmt") && map.get("perMonthOutAmt") != null) {
                        //月支出金额
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHOUTAMT, Objects.requireNonNull(map.get("perMonthOutAmt")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHOUTAMT, "0");
                    }
                    if (map.containsKey("perMonthInAmt") && map.get("perMonthInAmt") != null) {
                        //月收入金额
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHINAMT, Objects.requireNonNull(map.get("perMonthInAmt")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHINAMT, "");
                    }
                    if (map.containsKey("avlAmt") && map.get("avlAmt") != null) {
                        //账户可用余额
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AVLAMT, Objects.requireNonNull(map.get("avlAmt")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AVLAMT, "0");
                    }
                    // No else branch, so a missing openDate keeps the earlier stored value.
                    if (map.containsKey("openDate") && map.get("openDate") != null) {
                        //开通或注册时间
                        PreferencesUtils.putString(mActivity, PreferencesUtils.OPENDATE, Objects.requireNonNull(map.get("openDate")).toString());
                    }
                    if (map.containsKey("isSetTransPwd") && map.get("isSetTransPwd") != null) {
                        //是否设置过支付密码
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISSETTRANSPWD, Objects.requireNonNull(map.get("isSetTransPwd")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISSETTRANSPWD, "0");
                    }
                    //头像字段
                    if (map.containsKey("iconPath") && map.get("iconPath") != null) {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ICONPATH, Objects.requireNonNull(map.get("iconPath")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ICONPATH, "");
                    }
                    //获取真实姓名字段
                    if (map.containsKey("realName") && map.get("realName") != null) {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.REALNAME, Objects.requireNonNull(map.get("realName")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.REALNAME, "");
                    }
                    //获取商户账户名称字段
                    if (map.containsKey("merchantName") && map.get("merchantName") != null) {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTNAME, Objects.requireNonNull(map.get("merchantName")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTNAME, "");
                    }
                    if (map.containsKey("avlPoint") && map.get("avlPoint") != null) {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AVLPOINT, Objects.requireNonNull(map.get("avlPoint")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.AVLPOINT, "0");
                    }
                    if (map.containsKey("merchantType") && map.get("merchantType") != null) {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTTYPE, Objects.requireNonNull(map.get("merchantType")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTTYPE, "0");
                    }
                    if (map.containsKey("unReadedNum") && map.get("unReadedNum") != null) {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.UNREADEDNUM, Objects.requireNonNull(map.get("unReadedNum")).toString());
                    } else {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.UNREADEDNUM, "0");
                    }
                    if (map.containsKey("withdrawalStatus") && map.get("withdrawalStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALSTATUS, Objects.requireNonNull(map.get("withdrawalStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALSTATUS, "0");
                    }
                    //提现类型
                    if (map.containsKey("withdrawalType") && map.get("withdrawalType") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALTYPE, Objects.requireNonNull(map.get("withdrawalType")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALTYPE, "0");
                    }
                    if (map.containsKey("withdrsecuritiesStatus") && map.get("withdrsecuritiesStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESSTATUS, Objects.requireNonNull(map.get("withdrsecuritiesStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESSTATUS, "0");
                    }
                    if (map.containsKey("withdrsecuritiesPrompt") && map.get("withdrsecuritiesPrompt") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESPROMPT, Objects.requireNonNull(map.get("withdrsecuritiesPrompt")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESPROMPT, "0");
                    }
                    //应用类型
                    if (map.containsKey("isAppType") && map.get("isAppType") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISAPPTYPE, Objects.requireNonNull(map.get("isAppType")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.ISAPPTYPE, "1");
                    }
                    if (map.containsKey("rateStatus") && map.get("rateStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.RATESTATUS, Objects.requireNonNull(map.get("rateStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.RATESTATUS, "0");
                    }
                    if (map.containsKey("quotaStatus") && map.get("quotaStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.QUOTASTATUS, Objects.requireNonNull(map.get("quotaStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.QUOTASTATUS, "0");
                    }
                    if (map.containsKey("selectBillStatus") && map.get("selectBillStatus") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SELECTBILLSTATUS, Objects.requireNonNull(map.get("selectBillStatus")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.SELECTBILLSTATUS, "0");
                    }
                    if (map.containsKey("bankIco") && map.get("bankIco") != null)
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BANKICO, Objects.requireNonNull(map.get("bankIco")).toString());
                    }
                    else
                    {
                        PreferencesUtils.putString(mActivity, PreferencesUtils.BANKICO, "0");
                    }
                    // Reached only after every field has been written, so the listener runs after
                    // the preferences hold the new values. obtainMessage gives a pooled Message
                    // already targeted at myHandler.
                    Message msg = myHandler.obtainMessage();
                    msg.what = SUCCESS;
                    myHandler.sendMessage(msg);
                }
                else
                {
                    // On a failure code nothing has been saved. The dialog is closed here because
                    // MyHandler only handles success. The toast shows the server's respDesc, or
                    // the error_prompt string if it is missing; for example respCode "001" with
                    // respDesc "token expired" shows "token expired".
                    progressDialog.dismiss();
                    Utils.showToast(mActivity, map.get("respDesc") != null ? map.get("respDesc").toString() : mActivity.getResources().getString(R.string.error_prompt));
                }
            }
            @Override
            public void onErrorResponse()
            {
                // Called for transport-level failures, where there is no respDesc to show, so only
                // the generic error_prompt is displayed and the listener is not notified.
                progressDialog.dismiss();
                Utils.showToast(mActivity, mActivity.getResources().getString(R.string.error_prompt));
            }
        };
        // The token is read from preferences at call time, so a token saved just before geturlinfo
        // is the one sent.
        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(mActivity, PreferencesUtils.TOKEN));//使用带token的请求方法
    }
    /*
        数据更新接口
     */
    public interface UserInfoListener {
        /**
         * Called with no arguments, so the receiver reads the fresh values from PreferencesUtils
         * rather than from the callback.
         */
        void getDataSuccess();
    }
    /**
     * 设置用户信息获取成功的监听
     *
     */
    public void setHttpUtilsListener(UserInfoListener listener) {
        // Replaces any earlier listener on this instance; because getInstance hands out one shared
        // instance, a listener set by one screen is replaced when another screen sets its own.
        this.httpUtilsListener = listener;
    }
    /**
     * Inner, non-static class, so it reaches this instance's listener and the class's static
     * dialog.
     */
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only SUCCESS is handled; any other what value is ignored without effect.
            switch (msg.what)
            {
                case SUCCESS:
                    // progressDialog here is whatever the static field holds when the message is
                    // processed. A getInstance call made between request and response can
                    // therefore change which dialog is dismissed.
                    progressDialog.dismiss();
                    // Runs on the handler's thread after the dialog is closed, so the listener can
                    // update the UI.
                    httpUtilsListener.getDataSuccess();
                    break;
            }
        }
    }

}
