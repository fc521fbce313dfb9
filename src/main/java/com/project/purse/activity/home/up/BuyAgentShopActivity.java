/*
 * Lets the user pay for an agent purchase, described by the launching Intent, with either WeChat
 * Pay or Alipay. initLayout reads the order fields from the Intent extras and registers the WeChat
 * API, and initView shows the amount and points and wires the two payment rows. Each row posts the
 * order to its own unified-order endpoint with the stored merchant id and token. WeChat gets the
 * returned prepay fields in a PayReq, while Alipay's payInfo goes to PayTask on a worker thread.
 * The Alipay result returns through mHandler, which on status 9000 queries the order and opens a
 * result web page chosen by trade status.
 */
package com.project.purse.activity.home.up;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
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
 * 买代理
 */
public class BuyAgentShopActivity extends BaseActivity {

    /**
     * These are filled from Intent extras in initLayout. getStringExtra returns null for a missing
     * key, so these empty defaults are replaced by null in that case. money is in yuan: it is
     * forwarded unchanged to Alipay and converted to cents for WeChat.
     */
    private String money = "",moneys = "",agentType = "",exId = "",point = "",phone = "",remarks = "";
    private RelativeLayout rel_wepay,rel_alipay;
    private LinearLayout mLin_point;
    private TextView tv_title,mText_amt,mText_point;
    private ImageButton leftButton;//返回键
    /**
     * These are the what codes read by mHandler. payV2 posts SDK_PAY_FLAG with the Alipay result
     * map, and SDK_PAY_FLAG2 selects a branch that only parses and logs a fixed sample string.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_PAY_FLAG2 = 2;
    /**
     * This handle is created in initLayout. The WeChat click handler checks its supported API
     * level, and the order callback sends the PayReq through it.
     */
    private IWXAPI api;

    @Override
    public void initLayout() {
        setContentView(R.layout.buyagent);

        // initView and both order requests read these fields, so they must be set before either
        // runs.
        agentType = getIntent().getStringExtra("agentType");
        money = getIntent().getStringExtra("money");
        moneys = getIntent().getStringExtra("moneys");
        exId = getIntent().getStringExtra("exId");
        point = getIntent().getStringExtra("point");
        remarks = getIntent().getStringExtra("remarks");
        phone = getIntent().getStringExtra("phone");

        LogUtil.i(TAG, "initLayout: exId : " + exId + "；   moneys " + moneys + "；   phone " + phone + "；   remarks " + remarks + "；   money " + money + "；   point " + point + "；   agentType " + agentType);



        //微信
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WXAppId));

        // The app is registered with the same id the handle was created with, before api.sendReq
        // is ever reached from the order callback.
        api.registerApp(getResources().getString(R.string.WXAppId));
    }

    @Override
    public void initView() {
        mLin_point = (LinearLayout) findViewById(R.id.mLin_point);
        // The points row is forced visible so that the deduction set in mText_point is shown.
        mLin_point.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_amt = (TextView) findViewById(R.id.mText_amt);
        mText_point = (TextView) findViewById(R.id.mText_point);
        rel_wepay = (RelativeLayout) findViewById(R.id.rel_wepay);
        rel_alipay = (RelativeLayout) findViewById(R.id.rel_alipay);

        tv_title.setText("选择支付方式");
        // The amount is displayed exactly as received; a null extra appears as the text null
        // through string concatenation.
        mText_amt.setText("支付金额："+money+"元");
        mText_point.setText("扣除积分："+point);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the screen does not cancel an order request already in flight.
                finish();
            }
        });

        //微信支付
        rel_wepay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断当前版本是否支持api接口
                boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                // getWXAppSupportAPI reports the API level of the installed WeChat app. Below
                // PAY_SUPPORTED_SDK_INT the click does nothing and no order is created.
                if (isPaySupported) { //手机内已安装微信
                    try {
                        // Only JSONException is caught. A money value that Float.valueOf cannot
                        // parse throws NumberFormatException out of the click handler instead.
                        sendGetWxpara();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("手机内已安装微信");
                }
            }
        });

        //支付宝支付
        rel_alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Unlike the WeChat row, no install or version check is done before the Alipay
                    // order is created.
                    sendGetWxpara_z();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下单统一接口 微信
     */
    public void sendGetWxpara() throws JSONException {
        // The dialog is dismissed first in both onResponse and onErrorResponse, so each outcome
        // closes it before showing a toast or starting payment.
        progressDialog.show();
        String url = UrlConstants.getUnifiedOrder();
        JSONObject data= new JSONObject();
        data.put("merId",  PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        data.put("body",  remarks);
        data.put("exId",  exId);
        data.put("point",  point);

        data.put("agentType", agentType);
        data.put("phone",  phone);
        // total_fee is the amount in cents. For example, money "12.5" gives 12.5f * 100 = 1250.0,
        // which is put as a floating value rather than an integer.
        data.put("total_fee",  Float.valueOf(money)*100);
        data.put("moneys",  moneys);
        // The callbacks are overridden in an anonymous HttpRequest, and postToken at the end sends
        // data to url with the stored login token.
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(url + "：" + map.toString());

                // A response without respCode is treated as a server error. It shows respDesc when
                // present, and an empty message otherwise.
                if (map.get("respCode") != null) {
                    String respCode = map.get("respCode").toString();
                    // Only "000" means the server created the order; any other code shows
                    // respDesc.
                    if (respCode.equals("000")) {
                        String appId = "",partnerId = "",prepayId = "",nonceStr = "",timeStamp = "",packageValue = "",sign = "";
                        //#支付请求 start//#
                        PayReq req = new PayReq();
                        // Each prepay field falls back to an empty string when the server omits
                        // it, so a partial response still builds a PayReq and sends it to WeChat.
                        appId = map.containsKey("appid")?map.get("appid").toString():appId;
                        partnerId = map.containsKey("partnerid")?map.get("partnerid").toString():partnerId;
                        prepayId = map.containsKey("prepayid")?map.get("prepayid").toString():prepayId;
                        nonceStr = map.containsKey("noncestr")?map.get("noncestr").toString():nonceStr;
                        timeStamp = map.containsKey("timestamp")?map.get("timestamp").toString():timeStamp;
                        // The package value is fixed rather than read from the response.
                        packageValue = "Sign=WXPay";
                        sign = map.containsKey("sign")?map.get("sign").toString():sign;
                        String orderNum = map.containsKey("orderNum")?map.get("orderNum").toString():"";

                        LogUtil.i("appId:" + appId);
                        LogUtil.i("partnerId:" + partnerId);
                        LogUtil.i("prepayId:" + prepayId);
                        LogUtil.i("nonceStr:" + nonceStr);
                        LogUtil.i("timeStamp:" + timeStamp);
                        LogUtil.i("sign:" + sign);
                        LogUtil.i("packageValue:" + packageValue);

                        req.appId = appId;
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.packageValue = packageValue;
                        req.sign = sign;
                        LogUtil.i("微信调起支付正常");
                        // sendReq only launches WeChat with the request. Unlike the Alipay path,
                        // this class does not query the order afterwards.
                        api.sendReq(req);


                    } else {
                        // This branch reads respDesc without a presence check, so it relies on the
                        // server sending respDesc with every code other than "000".
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                    }
                } else {
                    LogUtil.d("PAY_GET", "服务器请求错误");
                    String msg = "";
                    msg = map.containsKey("respDesc")?map.get("respDesc").toString():msg;
                    Utils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, data,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 下单统一接口 支付宝
     */
    public void sendGetWxpara_z() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getUnifiedOrder_z();
        JSONObject data= new JSONObject();
        data.put("merId",  PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        data.put("body",  remarks);
        data.put("exId",  exId);
        data.put("point",  point);

        data.put("agentType", agentType);
        data.put("phone",  phone);
        // Alipay gets the yuan string unchanged, for example "12.5", whereas WeChat gets total_fee
        // in cents.
        data.put("total_amount",  money);
        data.put("moneys",  moneys);
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(url + "：" + map.toString());

                if (map.get("respCode") != null) {
                    String respCode = map.get("respCode").toString();
                    if (respCode.equals("000")) {
                        String payInfo = "";
                        //#支付请求 start//#
                        payInfo = map.containsKey("payInfo")?map.get("payInfo").toString():payInfo;
                        // When the code is "000" but payInfo is missing or empty, respDesc is
                        // shown and Alipay is not opened.
                        if(payInfo.length()>0){
                            payV2(payInfo);
                        }else {
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        }
                    } else {
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                    }
                } else {
                    LogUtil.d("PAY_GET", "服务器请求错误");
                    String msg = "";
                    msg = map.containsKey("respDesc")?map.get("respDesc").toString():msg;
                    Utils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, data,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * PayTask.payV2 runs on a new thread because it waits for the Alipay flow to finish. Its
     * result map is then posted to mHandler with SDK_PAY_FLAG, so the result is handled off the
     * worker thread.
     */
    public void payV2(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(payInfo, true);
                LogUtil.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // mHandler was created while the activity was being constructed, on the main
                // thread, so handleMessage runs there rather than on payThread.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The callback form of Handler routes every message to handleMessage below. Returning false
     * lets the Handler's own handleMessage run as well, which does nothing by default.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // An empty result string becomes "{}". That parses to a map without
                    // alipay_trade_app_pay_response, so the failure toast is shown.
                    Map<String, Object> map = HttpRequest.parseJsonMap(HttpRequest.setUtf(resultInfo.isEmpty() ? "{}" : resultInfo));
                    LogUtil.i("回调获取到参数是：" + map.toString());
                    String orderNum = "";
                    // The nested response carries out_trade_no, the merchant order number used for
                    // the server query. Without it the payment is reported as failed, whatever
                    // resultStatus says.
                    if (map.containsKey("alipay_trade_app_pay_response")) {
                        Map<String, Object> pay_response = HttpRequest.parseJsonMap(HttpRequest.setUtf(map.get("alipay_trade_app_pay_response").toString()));
                        LogUtil.i(pay_response.toString());
                        orderNum = pay_response.get("out_trade_no").toString();
                        LogUtil.i(orderNum);
                        // 判断resultStatus 为9000则代表支付成功
                        if (resultStatus.equals("9000")) {
                            LogUtil.i(getString(R.string.pay_success) + payResult);

                            // Only status 9000 leads to the server order query. The client-side
                            // result alone never decides what the result page shows.
                            try {
                                sendGetOrder_z(orderNum);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For any other status the result is only logged and the user stays on
                            // this screen.
                            LogUtil.i(getString(R.string.pay_success) + payResult);

                        }
                    }else {
                        Utils.showToast("支付失败");
                    }

                    break;
                }

                // This branch parses a fixed sample result and logs its out_trade_no. It makes no
                // request and changes no state.
                case SDK_PAY_FLAG2: {
                    // 解析一段固定的支付宝返回示例
                    Map<String, Object> map = HttpRequest.parseJsonMap(HttpRequest.setUtf("{resultStatus=9000, result={\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"app_id\":\"YOUR_ALIPAY_APP_ID\",\"auth_app_id\":\"YOUR_ALIPAY_APP_ID\",\"charset\":\"UTF-8\",\"timestamp\":\"2019-06-10 17:31:48\",\"out_trade_no\":\"ALIPAY2019061017310385\",\"total_amount\":\"0.01\",\"trade_no\":\"2019061022001426101053570414\",\"seller_id\":\"YOUR_SELLER_ID\"},\"sign\":\"YOUR_SIGN\",\"sign_type\":\"RSA2\"}, memo=}"));
                    LogUtil.i(map.toString());
                    Map<String, Object> pay_response = HttpRequest.parseJsonMap(HttpRequest.setUtf(map.get("alipay_trade_app_pay_response").toString()));
                    LogUtil.i(pay_response.toString());
                    LogUtil.i(pay_response.get("out_trade_no").toString());
                    break;
                }

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Messages still queued on mHandler are dropped so that a result posted earlier is not
            // handled after destruction. payThread itself keeps running.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 根据商户订单号查询订单 支付宝
     */
    public void sendGetOrder_z(final String orderNum) throws JSONException {
        // This asks the server for the trade status of the merchant order number that Alipay
        // returned after a 9000 result. That status chooses which result page opens.
        progressDialog.show();
        String url = UrlConstants.getGetOrder_z();
        JSONObject data= new JSONObject();
        data.put("merId",  PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        data.put("out_trade_no",  orderNum);
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(url + "：" + map.toString());

                // respCode is handled the same way as in the two order requests: a missing code
                // shows respDesc if present, and a code other than "000" shows respDesc.
                if (map.get("respCode") != null) {
                    String respCode = map.get("respCode").toString();
                    if (respCode.equals("000")) {
                        String trade_status = "";
                        //#获取当前交易的状态 start//#
                        trade_status = map.containsKey("trade_status")?map.get("trade_status").toString():trade_status;
                        LogUtil.i("trade_status:" + trade_status);

                        // With code "000" the result page is always started and this activity
                        // finished. A trade_status outside the four cases, including an empty one,
                        // leaves the content extra unset.
                        Intent intent = new Intent(getActivity(), XYKtActivity.class);
                        intent.putExtra("text","查询结果");
                        // Each case shows a toast and points content at payResult2.html with the
                        // agent id. TRADE_SUCCESS uses type=0; the other three use type=1 plus a
                        // reason text.
                        switch (trade_status){
                            case "WAIT_BUYER_PAY"://交易创建，等待买家付款
                                Utils.showToast(getActivity(), "交易创建，等待买家付款");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+"html/ceshi/pay/payResult2.html?type=1&reason=交易创建，等待买家付款&agentId="+HttpRequest.agentId);
                                break;
                            case "TRADE_CLOSED"://未付款交易超时关闭，或支付完成后全额退款
                                Utils.showToast(getActivity(), "未付款");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+"html/ceshi/pay/payResult2.html?type=1&reason=未付款交易超时关闭，或支付完成后全额退款&agentId="+HttpRequest.agentId);
                                break;
                            case "TRADE_SUCCESS"://交易支付成功
                                Utils.showToast(getActivity(), "支付成功");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+"html/ceshi/pay/payResult2.html?type=0&agentId="+HttpRequest.agentId);
                                break;
                            case "TRADE_FINISHED"://交易结束，不可退款
                                Utils.showToast(getActivity(), "交易结束，不可退款");
                                intent.putExtra("content", UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY+"html/ceshi/pay/payResult2.html?type=1&reason=交易结束，不可退款&agentId="+HttpRequest.agentId);
                                break;
                        }
                        startActivity(intent);
                        // Finishing here removes the payment screen, so going back from the result
                        // page does not return to it.
                        finish();
                    } else {
                        LogUtil.d("PAY_GET", map.get("respDesc").toString());
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                    }
                } else {
                    LogUtil.d("PAY_GET", "服务器请求错误");
                    String msg = "";
                    msg = map.containsKey("respDesc")?map.get("respDesc").toString():msg;
                    Utils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, data,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
