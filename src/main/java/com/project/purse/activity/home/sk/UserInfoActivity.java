/*
 * Confirms the payee before a scanned-code collection goes ahead. The user enters the payee's
 * surname and the last four characters of the payee's login account, and these are posted with the
 * code content to a check endpoint. On success, the page either opens the bank code page or, when
 * the shouxinyi extra is "1", requests a pre-order and hands payment to the WalletPay SDK,
 * sometimes after a fee confirmation dialog. The back key, the title back button, declining the
 * fee and a non-PROCESS wallet result all post a cancel request, whose reply closes the page. The
 * sxy flag is shared by the confirm button and startSXY to stop the wallet being started twice.
 */
package com.project.purse.activity.home.sk;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 银联收款个人信息确认页面。
 */

public class UserInfoActivity extends BaseActivity {

    private TextView tv_title;
    private ImageButton leftButton;
    private CleanableEditText mEditText_userinfo_realName;
    private CleanableEditText mEditText_userinfo_mobile;
    private Button bt_Determine;

    /**
     * Code content from the intent; it is sent in all three requests and forwarded to the next
     * page.
     */
    private String content = "";
    private String commodityInfo = "";
    private String realName = "";
    private String transAmt = "";
    private String iconPath = "";

    /**
     * Taken unchanged from the intent and passed on to the check request and to the bank code
     * page.
     */
    private String MinTran = "";
    private String feeType = "0";
    /**
     * Intent extra; only the exact string "1" sends a verified payee into the wallet payment.
     */
    private String shouxinyi = "0";
    /**
     * Amount the payer must pay including the fee; it is filled from the pre-order reply and shown
     * only in the fee dialog.
     */
    private String actuallyMoney = "";

    /**
     * Single wallet SDK instance, initialised in startSXY and destroyed in onDestroy.
     */
    private WalletPay walletPay = WalletPay.Companion.getInstance();

    /**
     * Set once the wallet has been evoked and not reset in this class, so afterwards both the
     * confirm button and startSXY only show the in-progress toast.
     */
    private boolean sxy = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_info);
        // getExtras is used directly, so this page must be started with extras; a missing key
        // yields a null string.
        transAmt = getIntent().getExtras().getString("transAmt");
        content = getIntent().getExtras().getString("content");
        commodityInfo = getIntent().getExtras().getString("commodityInfo");
        MinTran = getIntent().getExtras().getString("MinTran");
        shouxinyi = getIntent().getExtras().getString("shouxinyi");
        feeType = getIntent().getExtras().getString("feeType");

        LogUtil.i(TAG, "initLayout:   transAmt:" + transAmt + "   content:" + content +
                "   commodityInfo:" + commodityInfo + "   MinTran:" + MinTran  + "   feeType:" + feeType +
                "   shouxinyi:" + shouxinyi);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mEditText_userinfo_realName = (CleanableEditText) findViewById(R.id.mEditText_userinfo_realName);
        mEditText_userinfo_mobile = (CleanableEditText) findViewById(R.id.mEditText_userinfo_mobile);

        tv_title.setText("安全验证");

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // The title back button acts like the hardware back key: it cancels the collection instead
        // of just closing the page.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: surname first, then the account tail, which must be exactly
                // four characters after trimming; for example, "123" and "12345" get the same
                // toast.
                if (mEditText_userinfo_realName.getText().toString().trim().equals("")) {
                    Utils.showToast("请输入收款人的姓");
                } else if (mEditText_userinfo_mobile.getText().toString().trim().equals("") || mEditText_userinfo_mobile.getText().toString().trim().length() != 4) {
                    Utils.showToast("请输入收款人的登录账号后4位");
                } else {
                    // Once the wallet has been evoked, a further tap only reports that payment is
                    // starting instead of running the check again.
                    if(sxy){
                        Utils.showToast(getActivity(),"支付调起中");
                    }else{
                        try {
                            sendCheckReceiveUserInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 描述： 监听键盘点击事件，如果点击的是退出键，
     * 则执行发送取消收款的请求
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel request is sent and the back press is consumed, so this page closes only
        // once the cancel reply arrives.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                sendCancelCollection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




    /**
     * 描述： 向银联后台传递取消收款的信息。
     */
    public void sendCancelCollection() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCancelCollection();
        JSONObject obj = new JSONObject();
        obj.put("codeInformation", content);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("" + map.toString());
                // Any respCode, whatever its value, closes this page and ends the collection flow;
                // a reply without respCode leaves the page open with the dialog dismissed.
                if (map.get("respCode") != null) {
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        }.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }



    /**
     * 描述：验证收款人信息
     */
    public void sendCheckReceiveUserInfo() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCheckReceiveUserInfo();
        JSONObject obj = new JSONObject();
        obj.put("codeInformation", content);
        // Field names are sent capitalised as written; Mobile carries the four-character account
        // tail, not a full phone number.
        obj.put("Username", mEditText_userinfo_realName.getText().toString().trim());
        obj.put("Mobile", mEditText_userinfo_mobile.getText().toString().trim());
        obj.put("MinTran", MinTran);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("" + map.toString());
                // Any non-empty respDesc is shown, whether the check passed or failed, so failure
                // messages come only from the server.
                if (map.containsKey("respDesc") && map.get("respDesc").toString().length() > 0) {
                    Utils.showToast(getActivity(), map.get("respDesc").toString());
                }
                // Only the exact code "000" moves on; other codes leave the user on this page to
                // correct the input and retry.
                if (map.containsKey("respCode") && map.get("respCode").equals("000")) {

                    if (shouxinyi.equals("1")) {//判断是否走首信易支付
                        try {
                            sendSXYOrder();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This route forwards feeType and MinTran, which the fallback intents in
                        // sendSXYOrder do not send; those send isC2c instead.
                        Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                        intent.putExtra("content", content);
                        intent.putExtra("commodityInfo", commodityInfo);
                        intent.putExtra("realName", realName);
                        intent.putExtra("transAmt", transAmt);
                        intent.putExtra("iconPath", iconPath);
                        intent.putExtra("MinTran",MinTran);
                        intent.putExtra("feeType", feeType);
                        intent.putExtra("CodeType", "100");  //跳转出来的  100  就是银联收款

                        startActivity(intent);
                        // Finishing after startActivity means pressing back on the next page does
                        // not return to this verification step.
                        finish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "请求失败，请稍后重试！");
            }
        }.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wallet SDK instance when the page goes away, whichever path closed it.
        walletPay.destroy();
    }

    //首信易支付

    public void sendSXYOrder() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getSXYpreOrder();
        JSONObject obj = new JSONObject();
        // The pre-order uses the key content, while the check and cancel requests send the same
        // value as codeInformation.
        obj.put("content", content);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("onResponse: " + map.toString());
                if (map.containsKey("respCode")) {
                    if(map.get("respCode").equals("000")){
                        // A "000" reply must carry all five fields, because each is read with
                        // toString.
                        String paymentToken = map.get("paymentToken").toString();
                        String walletId = map.get("walletId").toString();
                        String userId = map.get("userId").toString();
                        String code = map.get("code").toString();
                        String orderNumber = map.get("orderNumber").toString();

                        // Whether actuallyMoney is present decides the path: with it the user
                        // first confirms the fee, without it the wallet starts at once.
                        if(map.containsKey("actuallyMoney")){
                            actuallyMoney = map.containsKey("actuallyMoney")?map.get("actuallyMoney").toString():"1";
                            showFee_Dialog(userId, walletId, paymentToken, code,orderNumber);
                        }else{
                            startSXY(userId, walletId, paymentToken, code,orderNumber);
                        }
                    }else{
                        // A pre-order answered with any code other than "000" falls back to the
                        // bank code page, using the same extras as the no-respCode case below.
                        Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                        intent.putExtra("content", content);//码内容
                        intent.putExtra("commodityInfo", commodityInfo);
                        intent.putExtra("realName", realName);
                        intent.putExtra("transAmt", transAmt);
                        intent.putExtra("iconPath", iconPath);
                        intent.putExtra("isC2c", "0");
                        intent.putExtra("CodeType", "100");  //跳转出来的  100  就是银联收款

                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class);
                    intent.putExtra("content", content);//码内容
                    intent.putExtra("commodityInfo", commodityInfo);
                    intent.putExtra("realName", realName);
                    intent.putExtra("transAmt", transAmt);
                    intent.putExtra("iconPath", iconPath);
                    intent.putExtra("isC2c", "0");
                    intent.putExtra("CodeType", "100");  //跳转出来的  100  就是银联收款

                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast("请求失败，请稍后重试！");
            }
        }.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Starts the wallet payment at most once per page. The callback is registered before evoke so
     * it receives this payment's result, and sxy is set after evoke to block repeats.
     */
    private void startSXY(String userId,String walletId,String paymentToken, String code,String orderNumber) {

        if(sxy){
            Utils.showToast(getActivity(),"支付调起中");
        }else{
            progressDialog.show();
            walletPay.init(getActivity());
            walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
                @Override
                public void callback(String source, String status, String errorMessage) {
                    LogUtil.i("首信易：callback: source="+source);
                    LogUtil.i("首信易：callback: status="+status);
                    LogUtil.i("首信易：callback: errorMessage="+errorMessage);

                    // PROCESS means the payment is under way; the page is replaced by a web page
                    // that queries the order result by orderNumber.
                    if(status!= null && status.equals("PROCESS")){
                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("content", UrlConstants.getSXYOrder()+"?orderNumber="+orderNumber);
                        intent.putExtra("text", "支付结果查询");
                        startActivity(intent);

                        finish();
                    }else {
                        // The message is split on '|' and its second part is shown; for example,
                        // "X|Y" shows the failure toast with Y. A message without '|' makes s[1]
                        // throw, and the catch shows the plain failure toast; messages of one
                        // character show no toast.
                        if (errorMessage != null && errorMessage.length() > 1) {
                            String[] s = errorMessage.split("\\|");
                            try {
                                if(s.length > 0){
                                    Utils.showToast("支付失败：" + s[1]);
                                }else{
                                    Utils.showToast("支付失败");
                                }
                            } catch (Exception e) {
                                Utils.showToast("支付失败");
                            }
                        }

                        // Any status other than PROCESS, including null, cancels the collection,
                        // and the cancel reply then closes the page.
                        try {
                            sendCancelCollection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            walletPay.evoke(userId,walletId,paymentToken,code);
            walletPay.setDebug(false);
            sxy = true;
        }
    }







    /**
     * Shown only when the pre-order reply includes actuallyMoney. Confirming runs startSXY with
     * the same order data, and declining cancels the collection.
     */
    public void showFee_Dialog(String userId,String walletId,String paymentToken, String code,String orderNumber) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View viewDialog = getLayoutInflater().inflate(
                R.layout.new_prompt_dialog, null);
        TextView txt_title = (TextView) viewDialog.findViewById(R.id.txt_title);
        TextView txt_title2 = (TextView) viewDialog.findViewById(R.id.txt_title2);
        txt_title2.setVisibility(View.VISIBLE);
        TextView bt_bind = (TextView) viewDialog.findViewById(R.id.bt_bind);
        TextView bt_nobind = (TextView) viewDialog.findViewById(R.id.bt_nobind);

        txt_title.setText("本次交易手续费将由您承担。");
        // For example, actuallyMoney 100.60 and transAmt 100.00 tell the payer they cover a fee of
        // 0.60 on top of what the payee receives.
        txt_title2.setText("需要支付金额：" + actuallyMoney + "元\n预计收款方到账金额：" + transAmt + "元");

        bt_nobind.setText("放弃交易");
        bt_bind.setText("确定");

        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, so the wallet screen is not covered by it.
                startSXY(userId,walletId,paymentToken, code,orderNumber);
            }
        });
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setContentView(viewDialog);
        dialog.show();
    }
}
