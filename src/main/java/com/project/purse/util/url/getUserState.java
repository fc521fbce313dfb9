/*
 * Checks whether the user may continue with an action by reading account status strings cached in
 * preferences. Each method reads its values through PreferencesUtils with the Activity last given
 * to getInstance. When a value marks a blocking state, the method shows the matching dialog or
 * toast and returns false; otherwise it returns true. The methods only read and prompt and never
 * change stored state, so they can be called in any combination.
 */
package com.project.purse.util.url;

import android.app.Activity;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.Utils;

public class getUserState {
   /**
    * Static and replaced on every getInstance call, so dialogs and toasts attach to the most
    * recent Activity.
    */
   private static Activity mActivity;
    private static getUserState mInstance;

    private getUserState(Activity activity) {
        mActivity = activity;
    }

    /**
     * 单一实例
     */
    public static synchronized getUserState getInstance(Activity activity) {
        // Updated before the null check so an existing instance still switches to the caller's
        // Activity.
        mActivity = activity;
        if (mInstance == null) {
            mInstance = new getUserState(activity);
        }
        return mInstance;
    }
    /**
     * 实名认证状态
     */
    public boolean UserAuthState() {
        // These three reads pass no default, unlike the last three methods, which default to "1".
        String authState = PreferencesUtils.getString(mActivity, PreferencesUtils.AUTHENTICATIONSTATUS);
        String securityStatus = PreferencesUtils.getString(mActivity, PreferencesUtils.SECURITYSTATUS);
        String IdPictureMsg = PreferencesUtils.getString(mActivity, PreferencesUtils.IDPICTUREMSG);
        LogUtil.i("UserAuthState","authState: "+authState);
        LogUtil.i("securityStatus","securityStatus: "+securityStatus);
        LogUtil.i("IdPictureMsg","IdPictureMsg: "+IdPictureMsg);
        // 判断是否实名认证
        if (authState.equals("-1")) {
            // 没进行实名认证 需先做实名认证
            AuthUtils.showAuthDialog(mActivity);
            return false;
        }else  if (authState.equals("0")){
            // 实名认证失败
            AuthUtils.showAuthErrorDialog(mActivity);
            return false;
        } else if (authState.equals("2")) {
            // When authentication is in progress, securityStatus picks the prompt. For example,
            // "-1" shows showAuthErr with code "0" and the stored IdPictureMsg as text.
            if (securityStatus.equals("2")) {
                AuthUtils.showAuthErr(mActivity,"1",  "当日认证失败达上限，是否次日重试或上传手持证件照片", 1);
            } else if (securityStatus.equals("-1")) {
                AuthUtils.showAuthErr(mActivity,"0", IdPictureMsg, 1);
            } else if (securityStatus.equals("0")) {
                AuthUtils.showAuthErr(mActivity,"2",  "实名认证进行中，是否继续进行实名认证？", 1);
            } else {
                // Any other securityStatus only shows a toast, but the method still returns false.
                Utils.showToast(mActivity, "实名认证中");
            }
            return false;
        }else {
            // Any authState other than "-1", "0" or "2" counts as authenticated.
            return  true;
        }


    }


    /**
     * 绑卡支付密码状态
     */
    public boolean UserBankState() {
        // The bank-card state is checked before the payment password, so when both are "0" only
        // the bind-card dialog appears.
        String settlementStatus = PreferencesUtils.getString(mActivity, PreferencesUtils.SETTLEMENTSTATUS);
        LogUtil.i("UserBankState","settlementStatus: "+settlementStatus);
        String isSetTransPwd= PreferencesUtils.getString(mActivity,PreferencesUtils.ISSETTRANSPWD);
        LogUtil.i("UserBankState","isSetTransPwd: "+ isSetTransPwd);
        LogUtil.i("UserBankState","mActivity: "+mActivity);

        // 判断绑卡状态
        if (settlementStatus.equals("0")){
            // 未绑定  弹出绑卡框
            AuthUtils.showBindcardDialog(mActivity);
            return false;
        }else if (isSetTransPwd.equals("0")){
            //未设置支付密码  弹出设置支付密码框
            AuthUtils.showPayPwdDialog(mActivity);
            return  false;
        }else {
            // Any value other than "0" passes, so both checks must be non-"0" for a true result.
            return true;
        }
    }
    /**
     * 人脸注册状态
     */
    public boolean UserLiveTestState() {
        // 人脸注册
        String livetest = PreferencesUtils.getString(mActivity, PreferencesUtils.LIVETEST);
        LogUtil.i("UserLiveTestState","LiveTest: "+livetest);
        // "-1" and "0" open the same dialog with modes 1 and 0, "2" only shows a toast, and "5"
        // shows the limit notice. Every value not listed passes.
        if (livetest.equals("-1")) {
            AuthUtils.showExpDialog(mActivity,1);
            return false;
        } else if (livetest.equals("0")) {
            AuthUtils.showExpDialog(mActivity,0);
            return false;
        } else if (livetest.equals("2")) {
            Utils.showToast(mActivity, "生物识别验证中");
            return false;
        }else if (livetest.equals("5")) {
            // 人脸注册失败次数已达上限
            AuthUtils.showDialogNotice_new(mActivity,"友情提示","人脸注册失败次数已达上限，请联系客服！");
            return false;
        } else {
            return true;
        }
    }
    /**
     * 信用评级状态
     */
    public boolean UsercreditRatingType() {
        // 信用评级状态
       String creditRatingType = PreferencesUtils.getString(mActivity, PreferencesUtils.CREDITRATINGTYPE,"1");

        // The "1" default means a missing preference counts as passing.
        if (creditRatingType.equals("1")) {
            return true;
        } else {
            AuthUtils.showXinYongDialog2(mActivity);
            return false;
        }
    }

    /**
     * 是否开通店铺
     */
    public boolean UserMerkb() {
        // 店铺开通状态
        String MERKBSTATUS = PreferencesUtils.getString(mActivity, PreferencesUtils.MERKBSTATUS,"1");
        if (MERKBSTATUS.equals("1")) {
            return true;
        }else  if (PreferencesUtils.getString(mActivity, PreferencesUtils.MERKBSTATUS,"1").equals("2")) {
            Utils.showToast(mActivity,"店铺未开通成功，请先完成店铺开通操作");
            return false;
        }else {
            AuthUtils.showMerkbDialog(mActivity);
            return false;
        }

    }

    /**
     * 好友注册
     */
    public boolean UserFriend() {
        // 好友注册状态
        String FRIENDSTATUS = PreferencesUtils.getString(mActivity, PreferencesUtils.FRIENDSTATUS,"1");

        // A missing preference defaults to "1" and passes; any other stored value prompts and
        // blocks.
        if (FRIENDSTATUS.equals("1")) {
            return true;
        } else {
            AuthUtils.showFriendDialog(mActivity);
            return false;
        }
    }

}
