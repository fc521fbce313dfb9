/*
 * Lets a merchant pay for a membership by WeChat Pay, by Alipay, or by a server-side charge
 * confirmed with the trade password. Each route posts a token-authenticated JSON body built from
 * the merchant id in preferences and the amount passed in the launching intent. The WeChat route
 * hands server-signed fields to the WeChat SDK. The Alipay route runs the SDK on a worker thread
 * and brings the result back through mHandler; on success it queries the order and opens a result
 * page in XYKtActivity. Each request shows progressDialog before posting, and both response
 * callbacks dismiss it.
 */
package com.project.purse.activity.home.up;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PwdPanView;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.demo.PayResult;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买会员
 */
public class BuyAgentActivity extends BaseActivity implements PwdPanView.panListener {

    private ImageButton leftButton;

    /**
     * Password panel created by operateDialogNew; the sendWithDrawRequest callbacks null-check it
     * because the panel may never have been shown.
     */
    private PopupWindow popupWindowPwd;

    /**
     * Created and registered in initLayout; the version check and sendReq both go through it, so
     * initLayout must run before any WeChat tap.
     */
    private IWXAPI api;

    /**
     * Anchor for the password popup's showAtLocation, bound in initView to R.id.main.
     */
    private View parent;

    private TextView tv_title, mText_amt, tv_user;
    private RelativeLayout rel_wepay, rel_alipay;

    /**
     * Amount in yuan as text, replaced in initLayout by the "money" extra. It is displayed and
     * sent unchanged to Alipay and the bill charge, but parsed as a float for WeChat.
     * getStringExtra returns null when the extra is absent, so callers must always pass it.
     */
    private String money = "";
    /**
     * Trimmed ISALLY preference; in this class it is only written to the log.
     */
    private String type = "";
    /**
     * Membership type sent only by sendWithDrawRequest; it stays "25" unless the intent carries
     * agentType.
     */
    private String agentType = "25";//购买类型

    @Override
    public void initLayout() {
        // Reads the layout, the amount and the type before initView runs, because initView shows
        // money and wires handlers that use api.
        setContentView(R.layout.buyagent);
        type = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISALLY).trim();

        money = getIntent().getStringExtra("money");
        // The override applies only when the extra exists, so a caller that omits agentType buys
        // type "25".
        if (getIntent().getStringExtra("agentType") != null) {

            agentType = getIntent().getStringExtra("agentType");
        }

        LogUtil.i(TAG, "initLayout: type : " + type + "   money " + money + "   agentType " + agentType);

        // The same app id from resources is used for both creation and registration, and it must
        // match the one the server signs the PayReq for.
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WXAppId));
        api.registerApp(getResources().getString(R.string.WXAppId));
    }

    @Override
    public void initView() {
        // parent is kept only as the anchor for the password popup.
        parent = findViewById(R.id.main);

        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_amt = (TextView) findViewById(R.id.mText_amt);
        tv_user = (TextView) findViewById(R.id.tv_user);
        rel_wepay = (RelativeLayout) findViewById(R.id.rel_wepay);
        rel_alipay = (RelativeLayout) findViewById(R.id.rel_alipay);
        tv_title.setText("购买会员");
        // Shows the amount exactly as received, with no formatting; for example "99" appears as
        // 支付金额：99元.
        mText_amt.setText("支付金额：" + money + "元");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply closes the screen; nothing is pending at that point, because every
                // request is started by a tap.
                finish();
            }
        });

        rel_wepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 支持支付的最低微信 API 版本
                boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                // When WeChat is missing or below that level, the tap does nothing at all, with no
                // toast.
                if (isPaySupported) {
                    try {
                        // A JSONException while building the body is only printed, so the user
                        // gets no message.
                        sendGetWxpara();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("手机内已安装微信");
                }
            }
        });

        rel_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Unlike the WeChat row, this route does no install or version check before
                    // requesting an order.
                    sendGetWxpara_z();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取微信参数（PayReq）
     *
     * @throws JSONException
     */
    public void sendGetWxpara() throws JSONException {
        // Asks the backend for a WeChat unified order. On respCode "000" it copies the returned
        // fields into a PayReq and hands it to the WeChat app; the payment outcome is never
        // handled in this method.
        progressDialog.show();
        final String url = UrlConstants.getUnifiedOrder();

        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        object.put("body", "购买会员");
        // total_fee is in fen: the yuan string is parsed as a float and multiplied by 100. For
        // example "12.5" becomes 1250.0. A non-numeric money throws NumberFormatException, which
        // the caller's JSONException catch does not handle.
        object.put("total_fee", Float.valueOf(money) * 100);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();
                String appId;
                String partnerId;
                String prepayId;
                String nonceStr;
                String timeStamp;
                String sign;
                String orderNum;

                // The map comes from HttpRequest's parser. Its keys are the flat field names used
                // below.
                Map map = parseJsonMap(json);
                LogUtil.i(url + "：" + map.toString());

                // A reply without respCode is treated as a server error, and the toast falls back
                // to fixed text when respDesc is also missing.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        PayReq req = new PayReq();
                        // Every PayReq field defaults to an empty string when the key is absent,
                        // so a partial reply still reaches sendReq instead of throwing here.
                        appId = map.containsKey("appid") ? map.get("appid").toString() : "";
                        partnerId = map.containsKey("partnerid") ? map.get("partnerid").toString() : "";
                        prepayId = map.containsKey("prepayid") ? map.get("prepayid").toString() : "";
                        nonceStr = map.containsKey("noncestr") ? map.get("noncestr").toString() : "";
                        timeStamp = map.containsKey("timestamp") ? map.get("timestamp").toString() : "";
                        sign = map.containsKey("sign") ? map.get("sign").toString() : "";
                        orderNum = map.containsKey("orderNum") ? map.get("orderNum").toString() : "";

                        LogUtil.i("appId:" + appId);
                        LogUtil.i("partnerId:" + partnerId);
                        LogUtil.i("prepayId:" + prepayId);
                        LogUtil.i("nonceStr:" + nonceStr);
                        LogUtil.i("timeStamp:" + timeStamp);
                        LogUtil.i("sign:" + sign);
                        LogUtil.i("packageValue:" + "Sign=WXPay");

                        req.appId = appId;
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        // packageValue is fixed rather than taken from the reply; it is the
                        // constant the WeChat app-pay request expects.
                        req.packageValue = "Sign=WXPay";
                        req.sign = sign;

                        LogUtil.i("微信调起支付正常");
                        // sendReq only launches the WeChat app and returns at once; this class
                        // never receives the payment result.
                        api.sendReq(req);

                    } else {
                        // This branch assumes respDesc is present whenever respCode is not "000".
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                    }
                } else {
                    LogUtil.d("PAY_GET", "服务器请求错误");
                    Utils.showToast(getActivity(), map.get("respDesc") != null ? map.get("respDesc").toString() : "服务器请求错误");
                }
            }

            @Override
            public void onErrorResponse() {
                // Network or HTTP failures only toast the generic error prompt; the screen stays
                // open so the user can retry.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 获取支付宝支付参数（payInfo）
     *
     * @throws JSONException
     */
    public void sendGetWxpara_z() throws JSONException {
        // Asks the backend for a signed Alipay order string. Unlike the WeChat request,
        // total_amount is the yuan string sent unchanged, so "12.5" stays "12.5".
        progressDialog.show();
        final String url = UrlConstants.getUnifiedOrder_z();

        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        object.put("body", "购买会员");
        object.put("total_amount", money);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();
                String payInfo;

                Map map = parseJsonMap(json);
                LogUtil.i(url + "：" + map.toString());

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {

                        // payInfo is the complete signed order string that PayTask.payV2 consumes.
                        payInfo = map.containsKey("payInfo") ? map.get("payInfo").toString() : "";

                        // A "000" reply with an empty payInfo still counts as a failure and toasts
                        // respDesc.
                        if (payInfo.length() > 0) {
                            payV2(payInfo);
                        } else {
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        }
                    } else {
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                    }
                } else {
                    LogUtil.d("PAY_GET", "服务器请求错误");
                    Utils.showToast(getActivity(), map.get("respDesc") != null ? map.get("respDesc").toString() : "服务器请求错误");
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 支付宝支付
     *
     * @param payInfo
     */
    public void payV2(final String payInfo) {
        // PayTask.payV2 blocks until the user leaves the Alipay flow, so it must not run on the
        // main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // The result map carries resultStatus, result and memo, which PayResult reads in
                // mHandler.
                Map<String, String> result = alipay.payV2(payInfo, true);
                LogUtil.i("msp", result.toString());

                Message msg = new Message();
                // SDK_PAY_FLAG routes this message to the Alipay branch of mHandler, which then
                // touches views and starts requests on the main thread.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // The thread is not tracked, so it finishes even if the activity closes first; onDestroy
        // only drops its message.
        payThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any queued Alipay result, so a payment that completes after the screen closes
            // does not start an order query or toasts on a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * what code for messages carrying the Alipay result map posted by payV2.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_PAY_FLAG2 = 2;

    /**
     * Built in a field initializer, so the handler is bound to the main looper of the thread that
     * creates the activity. Returning false lets Handler's own default handling run as well.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case SDK_PAY_FLAG: {
                    // The unchecked cast relies on payV2 being the only sender of SDK_PAY_FLAG.
                    PayResult payResult = new PayResult((Map<String, String>) message.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // An empty result string is replaced by "{}", so it parses to an empty map and
                    // ends in the 支付失败 toast instead of failing in the parser.
                    Map map3 = HttpRequest.parseJsonMap(HttpRequest.setUtf(resultInfo.isEmpty() ? "{}" : resultInfo));

                    LogUtil.i("回调获取到参数是：" + map3.toString());
                    // Only a result containing alipay_trade_app_pay_response is treated as a
                    // finished attempt. Without it the user sees 支付失败, whatever resultStatus says.
                    if (map3.containsKey("alipay_trade_app_pay_response")) {
                        Map map2 = HttpRequest.parseJsonMap(HttpRequest.setUtf(map3.get("alipay_trade_app_pay_response").toString()));
                        LogUtil.i(map2.toString());

                        // out_trade_no must be present in the nested object, because it is the key
                        // for the later order query.
                        String out_trade_no = map2.get("out_trade_no").toString();
                        LogUtil.i(out_trade_no);

                        // 判断resultStatus 为9000则代表支付成功
                        if (resultStatus.equals("9000")) {

                            LogUtil.i(getString(R.string.pay_success) + payResult);
                            try {
                                // The server-side query, not the SDK status, decides which result
                                // page is shown.
                                sendGetOrder_z(out_trade_no);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            LogUtil.i(getString(R.string.pay_success) + payResult);
                        }
                    } else {
                        // Uses the single-argument toast overload, unlike the other calls, which
                        // pass the activity.
                        Utils.showToast("支付失败");
                    }

                    break;
                }
                default:
                    break;
            }

            if (message.what == SDK_PAY_FLAG2) {
                String s = "{resultStatus=9000, result={\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"app_id\":\"YOUR_ALIPAY_APP_ID\",\"auth_app_id\":\"YOUR_ALIPAY_APP_ID\",\"charset\":\"UTF-8\",\"timestamp\":\"2019-06-10 17:31:48\",\"out_trade_no\":\"ALIPAY2019061017310385\",\"total_amount\":\"0.01\",\"trade_no\":\"2019061022001426101053570414\",\"seller_id\":\"YOUR_ALIPAY_SELLER_ID\"},\"sign\":\"FVn1H+1nWMoNadIlt/aW2fU615HQ/KroxnWHPewXqBVtz7saTYAK9B6Gm00LI6o37UoeWC7U3KlGroLeE2nKWo86WSLGT0DzlZstOq3EyLuMMd3gK0IEQlqiY0ciyXywLsUS2iMJjM26dFSOlvWxHC5jw/Ov3zu8eOoguySfxG8Cf8cdVveMLrtw+8ll2w4sAQG9aTuFm8xsahAnTjtJYv5fKYZlE/WpJfOTiUybQ4D+jBqsrXK1iINf7TM4M9mXj0+OeiahrlW3JBiDJUCn1WOlxWxbmvoeebkcVT2w4bRhQC7d2L9/nSAvXA71GZajIT27DKpBX27i2gfHq3BK1A==\",\"sign_type\":\"RSA2\"}, memo=}";
                Map map1 = HttpRequest.parseJsonMap(HttpRequest.setUtf(s));
                LogUtil.i(map1.toString());
                Map map2 = HttpRequest.parseJsonMap(HttpRequest.setUtf(map1.get("alipay_trade_app_pay_response").toString()));
                LogUtil.i(map2.toString());
                LogUtil.i(map2.get("out_trade_no").toString());


            }

            return false;
        }
    });

    /**
     * 查询支付宝订单
     *
     * @throws JSONException
     */
    public void sendGetOrder_z(String out_trade_no) throws JSONException {
        // Asks the backend for the Alipay trade status of out_trade_no. It maps that status to a
        // payResult2.html page, opens it in XYKtActivity and closes this screen. Errors leave the
        // screen open.
        progressDialog.show();
        final String url = UrlConstants.getGetOrder_z();

        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        object.put("out_trade_no", out_trade_no);

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();

                Map map = parseJsonMap(json);
                LogUtil.i(url + "：" + map.toString());

                // This stays "" when the reply omits trade_status, and that value then reaches the
                // switch and the error toast.
                String trade_status = "";
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {

                        if (map.containsKey("trade_status")) {
                            trade_status = map.get("trade_status").toString();
                        }
                        LogUtil.i("trade_status:" + trade_status);

                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("text", "查询结果");

                        // A status outside these four, including "", adds no content extra, yet
                        // XYKtActivity is still started with only the title.
                        switch (trade_status) {
                            case "TRADE_CLOSED":
                                Utils.showToast(getActivity(), "未付款");
                                // The page gets type=0 for success and type=1 plus a reason for
                                // the other states. Every Alipay URL appends the static
                                // HttpRequest.agentId.
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult2.html?type=1&reason=未付款交易超时关闭，或支付完成后全额退款&agentId=" + HttpRequest.agentId);
                                break;
                            case "TRADE_SUCCESS":
                                Utils.showToast(getActivity(), "支付成功");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult2.html?type=0&agentId=" + HttpRequest.agentId);
                                break;
                            case "TRADE_FINISHED":
                                Utils.showToast(getActivity(), "交易结束，不可退款");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult2.html?type=1&reason=交易结束，不可退款&agentId=" + HttpRequest.agentId);
                                break;
                            case "WAIT_BUYER_PAY":
                                Utils.showToast(getActivity(), "交易创建，等待买家付款");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult2.html?type=1&reason=交易创建，等待买家付款&agentId=" + HttpRequest.agentId);
                                break;
                        }

                        // Finishing after the start means going back from the result page skips
                        // this screen.
                        startActivity(intent);
                        finish();
                    } else {
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                    }
                } else {
                    LogUtil.d("PAY_GET", "服务器请求错误");
                    // With no respDesc the toast shows trade_status, which is still "" on this
                    // path.
                    Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : trade_status);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Restores full window opacity whenever the password popup closes, undoing the 0.5 dimming set
     * in operateDialogNew.
     */
    public class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Utils.backgroundAlpha(getActivity(), 1f);
        }
    }

    /**
     * Dims the activity and shows PwdPanView in a focusable bottom popup anchored to parent, so
     * initView must already have run. The entered password comes back through getNumber, because
     * this activity is registered as the panel's listener.
     */
    private void operateDialogNew() {
        Utils.backgroundAlpha(getActivity(), 0.5f);
        PwdPanView pwdPanView = new PwdPanView();
        pwdPanView.setPanListener(this);

        View popView = pwdPanView.getView(getActivity());
        ImageButton leftButton2 = (ImageButton) popView.findViewById(R.id.leftButton);
        TextView tv_wjmm = (TextView) popView.findViewById(R.id.tv_wjmm);

        // The popup spans the full width, and its height follows the panel's content.
        popupWindowPwd = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindowPwd.setFocusable(true);// 取得焦点
        // // 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        popupWindowPwd.setBackgroundDrawable(new BitmapDrawable());
        // Registering the listener restores the dimming however the popup closes: close button,
        // outside tap, back key, or dismissal after a request.
        popupWindowPwd.setOnDismissListener(new poponDismissListener());
        // 设置动画，在上面进行下面出去
        popupWindowPwd.setAnimationStyle(R.style.animation);
        // SOFT_INPUT_ADJUST_RESIZE keeps the panel laid out above the soft keyboard.
        popupWindowPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindowPwd.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This close button is the panel's own leftButton, separate from the activity's
                // back button of the same id.
                popupWindowPwd.dismiss();
            }
        });

        tv_wjmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgot-password opens the pay-password reset flow on top of the popup, leaving
                // the popup open.
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 网络请求（交易密码输入之后的请求）
     *
     * @param psd
     * @throws JSONException
     */
    public void sendWithDrawRequest(final String psd) throws JSONException {

        // Charges the membership on the server through payAgentByBill with the entered trade
        // password. On "000" it dismisses the popup and finishes. Every failure path also
        // dismisses the popup but keeps the screen open, so the user can try again.
        progressDialog.show();
        final String url = UrlConstants.payAgentByBill();

        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));//商户号
        // Unlike WeChat's total_fee, transAmt stays in yuan as the raw money string.
        object.put("transAmt", money);//金额（单位：元）
        object.put("agentType", agentType);//代理类型
        object.put("transType", "20");//交易类型
        // Only the MD5 digest of the password is placed in the body; the plain digits are not
        // sent.
        object.put("transPwd", MD5Util.md5(psd));//交易密码
        object.put("appType", "android");//app类型
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();

                Map map = parseJsonMap(json);

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        Utils.showToast(getActivity(), "购买成功");
                        if (popupWindowPwd != null) {
                            popupWindowPwd.dismiss();
                        }
                        // The popup is dismissed first so its dismiss listener restores the window
                        // alpha before the activity closes.
                        finish();

                    } else {
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                        if (popupWindowPwd != null) {
                            popupWindowPwd.dismiss();
                        }
                    }
                } else {
                    // A missing respCode falls back to a fixed server-error text when respDesc is
                    // also absent.
                    Utils.showToast(getActivity(), map.get("respDesc") != null ? map.get("respDesc").toString() : "服务器请求错误");
                    if (popupWindowPwd != null) {
                        popupWindowPwd.dismiss();
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));

                if (popupWindowPwd != null) {
                    popupWindowPwd.dismiss();
                }
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 获取交易密码监听事件
     *
     * @param psd
     */
    @Override
    public void getNumber(String psd) {
        try {
            // Invoked by PwdPanView through panListener with the entered password, which is passed
            // straight to the charge request.
            sendWithDrawRequest(psd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询微信订单状态
     *
     * @throws JSONException
     */
    public void sendGetOrder() throws JSONException {
        // Queries WeChat order status and shows a payResult.html page in XYKtActivity. The body
        // carries only merId, with no order number. Unlike the Alipay query, it finishes this
        // screen on every outcome, including errors.
        progressDialog.show();
        final String url = UrlConstants.getGetOrder();

        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();

                Map map = parseJsonMap(json);
                LogUtil.i(map.toString());

                String trade_state = "";
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {

                        // trade_state keeps "" when the reply omits it, so the switch matches no
                        // case.
                        if (map.containsKey("trade_state")) {
                            trade_state = map.get("trade_state").toString();
                        }
                        LogUtil.i("trade_state:" + trade_state);

                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("text", "查询结果");

                        // An unmatched state still starts XYKtActivity, with no content extra.
                        // Unlike the Alipay pages, these URLs carry no agentId.
                        switch (trade_state) {
                            case "SUCCESS":
                                Utils.showToast(getActivity(), "支付成功");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=0");
                                break;
                            case "REFUND":
                                Utils.showToast(getActivity(), "转入退款");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=1&reason=转入退款");
                                break;
                            case "NOTPAY":
                                Utils.showToast(getActivity(), "未支付");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=1&reason=未支付");
                                break;
                            case "CLOSED":
                                Utils.showToast(getActivity(), "已关闭");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=1&reason=已关闭");
                                break;
                            case "REVOKED":
                                Utils.showToast(getActivity(), "已撤销（刷卡支付）");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=1&reason=已撤销（刷卡支付）");
                                break;
                            case "USERPAYING":
                                Utils.showToast(getActivity(), "用户支付中");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=1&reason=用户支付中");
                                break;
                            case "PAYERROR":
                                Utils.showToast(getActivity(), "支付失败(其他原因，如银行返回失败)");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult.html?type=1&reason=支付失败(其他原因，如银行返回失败)");
                                break;
                        }

                        startActivity(intent);
                        finish();
                    } else {
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                        // A non-"000" reply still closes the screen after the toast, so the user
                        // lands back on the previous page.
                        finish();
                    }
                } else {
                    // Here trade_state is always "", so a reply with neither respCode nor respDesc
                    // produces an empty toast.
                    Utils.showToast(getActivity(), map.containsKey("respDesc") ? map.get("respDesc").toString() : trade_state);
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
                // Network failure also finishes, so this query never leaves the user on the
                // purchase screen.
                finish();
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
