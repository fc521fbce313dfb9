/*
 * Runs a card payment over NFC for an amount handed in by the previous screen. Once the storage,
 * audio and camera permissions are granted, it asks the server for a payment order. A success
 * starts a worker thread that feeds the order fields into PosTool.pay, while specific error codes
 * open a prompt that leads to supplying ID or card photos. During payment PosTool calls wait(),
 * which either posts the card data to the server or, through the main-thread handler, starts face
 * liveness checking. The worker thread then polls the static isSuccess flag until message 2 or 3
 * clears it, returns isFinsh as the verdict, and failures are reported to the server before the
 * screen closes.
 */
package com.project.purse.activity.home.sk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.evtevia.view.view.MyGifView;
import com.taltavik.fuyu.PosTool;
import com.taltavik.fuyu.listener.PosPayListener;
import com.taltavik.fuyu.model.ResultModule;
import com.taltavik.fuyu.model.UserInfoResponse;
import com.taltavik.fuyu.utils.PermissionUtil;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_nfc;
import com.project.purse.activity.selfcenter.smrz.exp.nfc_face.HelperInterface;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.FaceBean;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SK_Setting_nfcpay_Activity extends BaseActivity implements HelperInterface {

    public static final int REQUEST_CODE_BACK = 1046;

    /**
     * The same three permissions are checked together and re-requested together under request code
     * 2.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private Map<String, String> map;
    private String money = "";
    private String remarks = "";
    private String cardId = "";
    private Map<String, String> stringMap = new HashMap<>();
    /**
     * Static flags shared between the pay worker thread and the main-thread handler. isSuccess
     * stays true while wait() polls, and isFinsh holds the verdict that wait() returns once
     * isSuccess turns false.
     */
    private static boolean isSuccess = true;
    private static boolean isFinsh = false;
    private PosTool taltaVik = null;
    /**
     * Card data handed in by PosTool through wait(); it is sent to the server card check and
     * passed on to the liveness screen.
     */
    public String cardString = "";
    /**
     * Counts the 500 ms polls in wait(); the count is only logged.
     */
    private int nfc_resp = 0;


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_sk_setting_nfc_amt2_new);
        BaseApplication.getInstance().addCodeActivity(this);

        // A missing extras bundle throws here and leaves both values empty.
        try {
            money = getIntent().getExtras().getString("money");
            remarks = getIntent().getExtras().getString("remarks");
        } catch (NullPointerException e) {
            money = "";
            remarks = "";
        }
        // .00
        if (!money.contains(".")) {
            money = money + ".00";
        }
        if (money.substring(money.length() - 1, money.length()).equals(".")) {
            money = money + "00";
        }
        LogUtil.i(TAG, "initLayout:   money:" + money);

        // PosTool drives the NFC payment; onDestroy unbinds it.
        taltaVik = PosTool.get(this);
        taltaVik.setDebug(true);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.mText_amt)).setText(money);
        MyGifView mygifve = (MyGifView) findViewById(R.id.MyGifView);//找到GifView 所在的对应控件
        mygifve.setGifResource(R.drawable.nfc_anim9); //给GifView赋上一个 GIF 资源

        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts the whole flow: once the permissions are held, the order request is sent.
        checkPermission();

        // Rearms the polling loop in pay() for this screen, because the flag is static and can
        // still be false from an earlier payment.
        isSuccess = true;
    }

    /**
     * True only when an NFC adapter exists and is switched on; a null context gives false without
     * querying the service.
     */
    public static boolean hasNfc(Context context) {

        if (null == context) {
            return false;
        }
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            // adapter存在，能启用
            return true;
        }
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, and the event is still passed to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Both refusal paths re-request with code 2, and onRequestPermissionsResult answers that
        // code by calling this method again. The check therefore repeats after every answer until
        // the permissions are granted and the order is sent.
        PermissionUtil.checkMorePermissions(getActivity(), PERMISSIONS, new PermissionUtil.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                //可以来一波初始化的操作

                LogUtil.i("onHasPermission: 权限成功调用");
                try {
                    sendGetNfcunifiedOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                // After an earlier refusal the reason is shown first, and the request repeats only
                // when the dialog's button is tapped.
                showExplainDialog(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.requestMorePermissions(getActivity(), PERMISSIONS, 2);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                // When no further explanation is allowed, the request is sent again straight away.
                PermissionUtil.requestMorePermissions(getActivity(), PERMISSIONS, 2);
            }
        });
    }


    private void showExplainDialog(String[] permission, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity()).
                setTitle("申请权限")
                .setMessage("我们需要申请存储，相机，音频的权限，以确保当前功能的正常使用！")
                .setPositiveButton("确定", listener)
                .show();
    }


    /**
     * Runs on the worker thread started by sendGetNfcunifiedOrder, because PosTool.pay can call
     * wait() below, which blocks in a polling loop. Each order field falls back to an empty string
     * when the server map lacks it; the amount falls back to 0 and fkFaceType to 0.
     */
    public void pay(Map<String, Object> map) {
        LogUtil.i("pay: " + map.toString());

        String imei = PreferencesUtils.getString(getActivity(), PreferencesUtils.IMEI);
        // fkFaceType chooses how the card is verified in wait(): 1 starts face liveness, and 0
        // sends the card to the server check. A value of 2 also turns the control flow off further
        // down.
        String fkFaceType = map.containsKey("fkFaceType") ? map.get("fkFaceType").toString() : "0";

        String location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LONGITUDE) + "," +
                PreferencesUtils.getString(getActivity(), PreferencesUtils.LATITUDE);


        String nfcMemberCode = "";
        if (map.containsKey("nfcMemberCode")) {
            nfcMemberCode = map.get("nfcMemberCode").toString();
        }
        String nfcTxnTime = "";
        if (map.containsKey("nfcTxnTime")) {
            nfcTxnTime = map.get("nfcTxnTime").toString();
        }
        String nfcTranAmount = "0";
        if (map.containsKey("nfcTranAmount")) {
            nfcTranAmount = map.get("nfcTranAmount").toString();
        }
        String nfcOrderCode = map.containsKey("nfcOrderCode") ? map.get("nfcOrderCode").toString() : "";
        String nfcIp = "";
        if (map.containsKey("nfcIp")) {
            nfcIp = map.get("nfcIp").toString();
        }
        String busCode = "";
        if (map.containsKey("busCode")) {
            busCode = map.get("busCode").toString();
        }

        String orgCode = "";
        if (map.containsKey("orgCode")) {
            orgCode = map.get("orgCode").toString();
        }
        String callBackUrl = "";
        if (map.containsKey("callBackUrl")) {
            callBackUrl = map.get("callBackUrl").toString();
        }


        // The device serial falls back from the stored IMEI to the one read from the system, and
        // then to a generated UUID.
        if (imei == null) {
            imei = SystemUtil.getIMEI(getActivity());
        }
        if (imei == null) {
            imei = SystemUtil.getUUID();
        }

        UserInfoResponse userInfoResponse = new UserInfoResponse();
        userInfoResponse.setBusCode(busCode);
        userInfoResponse.setOrgCode(orgCode);
        String deviceType = SystemUtil.getSystemModel();
        // Only names longer than 13 characters are cut, and they keep their first 12: a
        // 14-character model keeps 12 characters, while one of exactly 13 is kept whole.
        if (deviceType != null) {
            if (deviceType.length() > 13) {
                deviceType = deviceType.substring(0, 12);
            }
        }
        userInfoResponse.setDeviceType(deviceType);
        userInfoResponse.setOrderCode(nfcOrderCode);//订单号 ***
        userInfoResponse.setTranAmount(nfcTranAmount);//交易金额 ***
        userInfoResponse.setChMerCode(nfcMemberCode);
        userInfoResponse.setOrderTime(nfcTxnTime);//商户订单时间 ***

        // An empty nfcIp from the server is replaced by the app's own address held in
        // HttpRequest.appip.
        userInfoResponse.setDeviceIP("".equals(nfcIp)?HttpRequest.appip:nfcIp);//设备IP ***
        userInfoResponse.setDeviceLocation(location);//设备经纬度 ***
        userInfoResponse.setDeviceSN(imei);//设备sn

        /**接口回调**/
        userInfoResponse.setCallBackUrl(callBackUrl);
        /**版本号**/
        userInfoResponse.setVerCode("1");

        LogUtil.i(TAG, "payssssssss-----------------------: " + deviceType);

        if (fkFaceType.equals("2")) {
            userInfoResponse.setControlFlow(false);//是否开启控制流程
        } else {
            userInfoResponse.setControlFlow(true);//是否开启控制流程
        }
        taltaVik.pay(userInfoResponse, new PosPayListener() {
            // A failed payment is reported to the server with its order code and message. That
            // request then closes the screen whatever its outcome.
            @Override
            public void fail(String respMsg, String respCode) {
                LogUtil.i("fail,2222222，respCode：" + respCode + ",respMsg:" + respMsg);
                try {
                    sendGetnfcgetOrder(nfcOrderCode, respMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // On success exitcode ends the code activities and this screen closes.
            @Override
            public void success(String respCode, String respMsg, ResultModule resultModule) {
                LogUtil.i("success,333333，respCode：" + respCode + ",respMsg:" + respMsg);
                BaseApplication.getInstance().exitcode();
                finish();
            }


            // PosTool calls this once a card is read, and the returned boolean is its verdict. The
            // verdict is the value of isFinsh after the handler ends the loop.
            @Override
            public boolean wait(String cardString_) {
                cardString = cardString_;
                LogUtil.i("wait");
                // Type 1 hands off to the main thread to start face verification, which shows a
                // dialog and opens a screen. Type 0 posts the card data to the server from this
                // thread. Any other type starts neither, and the loop then waits for a message 2
                // or 3 from elsewhere, such as execute().
                if (fkFaceType.equals("1")) {
                    Message msg = new Message();
                    msg.what = 1;

                    handler.sendMessage(msg);
                } else if (fkFaceType.equals("0")) {
                    try {
                        sendGetNfcCard();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Polls every 500 ms. Message 2 ends the loop with true and message 3 with false.
                // For example, with the counter at zero, a card check answered after 1.2 s is seen
                // on the third poll, so nfc_resp reads 3.
                LogUtil.i("wait isSuccess: " + isSuccess);
                // Block the pay thread until the handler reports the verification result
                while (isSuccess) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    nfc_resp += 1;
                    LogUtil.i("wait: nfc_resp" + nfc_resp);
                    LogUtil.i("wait isSuccess: " + isSuccess);
                }
                return isFinsh;
            }

            // When PosTool stops the payment, the screen closes the same way as on success.
            @Override
            public void interrupt() {
                LogUtil.i("interrupt 676767");
                BaseApplication.getInstance().exitcode();
                finish();
            }
        });

    }

    /**
     * Built on the main thread when the activity is created, so every message below is handled
     * there. It links the pay worker thread, the server callbacks and execute() to the flags that
     * wait() polls.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.i("handleMessage: msg:" + msg.what);
            switch (msg.what) {
                case 1://开始人脸核验
                    try {
                        getBaiduFaceVerifyType();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://核验成功
                    // isFinsh is set before isSuccess is cleared, so wait() reads the new verdict
                    // as soon as its loop ends.
                    isFinsh = true;
                    isSuccess = false;
                    LogUtil.i("isSuccess: " + isSuccess);
                    LogUtil.i("isFinsh: " + isFinsh);
                    break;
                case 3://核验失败
                    isSuccess = false;
                    isFinsh = false;
                    LogUtil.i("isSuccess: " + isSuccess);
                    LogUtil.i("isFinsh: " + isFinsh);
                    break;
            }
            return false;
        }
    });


    /**
     * Asks the server which face type to use for this amount. On "000" it saves the transaction
     * fields in FaceBean and opens the liveness screen, which reports back through execute(). Any
     * other code, a missing code or a network error sends message 3.
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nfcmoney", money);
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(BaseActivity.TAG, "onResponse: " + response);
                Map<String, Object> map = parseJsonMap(response);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        String FaceType = map.get("FaceType").toString();
                        // FaceBean carries these values to the liveness screen; every key except
                        // CodeType holds the amount string.
                        stringMap.put("transAmt", money);
                        stringMap.put("content", money);
                        stringMap.put("cardId", money);
                        stringMap.put("isTran", money);
                        stringMap.put("MinTran", money);
                        stringMap.put("isShowTranType", money);
                        stringMap.put("CodeType", "NFC");
                        FaceBean.addMap(stringMap);

                        // The liveness screen is opened with startActivity, not for a result. Its
                        // outcome arrives through execute(), and onActivityResult is not involved.
                        Intent intent = new Intent(SK_Setting_nfcpay_Activity.this, FaceLivenessExpActivity_nfc.class);
                        intent.putExtra("FaceType", FaceType);
                        intent.putExtra("CodeType", "NFC");
                        intent.putExtra("remarks", remarks);
                        intent.putExtra("cardString", cardString);
                        startActivity(intent);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(3);
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Creates the payment order on the server for the normalized amount and remarks, then routes
     * the reply. Code 000 starts payment, TP520, TP500 and TP510 open the photo prompt for their
     * error code, and anything else shows the server's message. onActivityResult sends the order
     * again when the photo screen returns.
     */
    public void sendGetNfcunifiedOrder() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getnfcunifiedOrder();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nfcmoney", money);
        jsonObject.put("remarks", remarks);
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                final Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(map.toString());
                String errorTip = "请求失败，请重试！";
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // pay gets its own thread because PosTool's wait() callback can hold it in
                        // a polling loop until verification ends.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pay(map);
                            }
                        });
                        thread.start();
                    } else if (map.get("respCode").toString().equals("TP520")) {
                        showMandatory_Photos_Dialog(520, "1");
                    } else if (map.get("respCode").toString().equals("TP500")) {
                        // TP500 and TP510 keep the server's cardId so that the photo screen opens
                        // for that card.
                        cardId = map.containsKey("cardId") ? map.get("cardId").toString() : "";
                        showMandatory_Photos_Dialog(500, "1");
                    } else if (map.get("respCode").toString().equals("TP510")) {
                        cardId = map.containsKey("cardId") ? map.get("cardId").toString() : "";
                        showMandatory_Photos_Dialog(510, "1");
                    } else {
                        // The server text goes in as the message. Unless it ends in 1, the dialog
                        // shows it with only a close button.
                        errorTip = map.containsKey("respDesc") ? map.get("respDesc").toString() : "请求失败，请重试！";
                        showMandatory_Photos_Dialog(510, errorTip);
                    }
                } else {
                    errorTip = map.containsKey("respDesc") ? map.get("respDesc").toString() : "请求失败，请重试！";
                    showMandatory_Photos_Dialog(510, errorTip);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showMandatory_Photos_Dialog(510, getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    /**
     * Shows a dialog that cannot be cancelled. A message ending in 1 selects the photo prompt for
     * errorCode, with a button to supply photos; any other message is shown as it is with only a
     * close button. Closing ends the code activities and this screen.
     */
    public void showMandatory_Photos_Dialog(final int errorCode, String message) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        dialog.setCancelable(false);
        View view1 = getLayoutInflater().inflate(R.layout.new_prompt_dialog, null);
        TextView text_title = (TextView) view1.findViewById(R.id.txt_title);
        final TextView text_bind = (TextView) view1.findViewById(R.id.bt_bind);
        final TextView text_nobind = (TextView) view1.findViewById(R.id.bt_nobind);


        String cardname = PreferencesUtils.getString(getActivity(), PreferencesUtils.BANKNAME);
        String cardno = PreferencesUtils.getString(getActivity(), PreferencesUtils.CARDNO);
        if (message.endsWith("1")) {
            if (errorCode == 520) {
                text_title.setText("需补充身份证图片信息，是否立即补充！");
                text_nobind.setText("退出");
                text_bind.setText("立即补充");
            } else if (errorCode == 500) {
                text_title.setText("当前" + cardname + "结算卡需补充正面照，是否立即补充！");
                text_nobind.setText("退出");
                text_bind.setText("立即补充");
            } else if (errorCode == 510) {
                text_title.setText("当前" + cardname + "结算卡正面照与卡号校验失败，是否重新补充！");
                text_nobind.setText("退出");
                text_bind.setText("立即补充");
            } else {
                // Codes other than 520, 500 and 510 reuse the wording used for 500.
                text_title.setText("当前" + cardname + "结算卡需补充正面照，是否立即补充！");
                text_nobind.setText("退出");
                text_bind.setText("立即补充");
            }
        } else {
            text_title.setText(message);
            text_nobind.setText("关闭");
            text_bind.setVisibility(View.GONE);
        }

        text_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Code 520 opens the ID picture web page and closes this screen. Every other code
                // opens nfcBucActivity with the saved cardId under request code 1, and its return
                // sends the order again.
                if (errorCode == 520) {
                    Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_idPicture());
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getActivity(), nfcBucActivity.class);
                    intent.putExtra("cardId", cardId);
                    startActivityForResult(intent, 1);
                }
            }
        });
        text_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseApplication.getInstance().exitcode();
                finish();
            }

        });
        dialog.setContentView(view1);
        dialog.show();
    }


    /**
     * Reports a failed payment for the given order. The screen closes on either outcome, and the
     * parsed reply is only logged.
     */
    public void sendGetnfcgetOrder(String nfcOrderCode, String respMsg) throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getnfcgetOrder();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nfcOrderCode", nfcOrderCode);
        jsonObject.put("respMsg", respMsg);
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);

                LogUtil.i(map.toString());
                BaseApplication.getInstance().exitcode();
                finish();

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                BaseApplication.getInstance().exitcode();
                finish();

                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));


    }


    /**
     * Asks the server to check the card read during payment against the amount. Code 000 sends
     * message 2; any other code, a missing code or a network error sends 3. The last two cases
     * also show a toast, with the server's respDesc when it is present.
     */
    public void sendGetNfcCard() throws JSONException {
        LogUtil.i("sendGetNfcCard()");
        String url = UrlConstants.getNfcCard();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nfcmoney", money);
        jsonObject.put("nfcfkCard", cardString);
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {

                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(UrlConstants.getNfcCard() + map.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        Message msg = new Message();
                        msg.what = 2;

                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 3;

                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    //respDesc
                    String errorTip = map.containsKey("respDesc") ? map.get("respDesc").toString() : "请求失败，请重试！";
                    Utils.showToast(getActivity(), errorTip);

                }
            }

            @Override
            public void onErrorResponse() {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases PosTool when the screen goes away.
        if (taltaVik != null) {
            taltaVik.unbind();
        }
        // Dropping pending messages keeps a queued message 1 from starting face verification after
        // the screen is gone.
        if (handler != null) {
            // 将所有的消息和回调移除
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Any return, whatever its request or result code, sends the order again. The only screen this
     * class starts for a result is nfcBucActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult: requestCode " + requestCode);
        try {
            sendGetNfcunifiedOrder();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /**
         * 判断是否为我们的权限熬求
         */
        if (requestCode == 2) {
            //再次检查权限
            checkPermission();
        }
    }

    /**
     * Result callback from the liveness screen. true becomes message 2 and false becomes message
     * 3, and either one ends the wait() loop on the pay thread with the matching verdict.
     */
    @Override
    public void execute(boolean success) {
        LogUtil.i("execute 6666666 hell dsc：" + success);
        Message msg = new Message();
        if (success) {
            msg.what = 2;
        } else {
            msg.what = 3;

        }

        handler.sendMessage(msg);
    }
}
