// Stand-in for the payment SDK's cashier (com.alipay.sdk.app.PayTask). Billing: with no cashier app
// here the payment answers unpaid (resultStatus 6001, user cancelled). Only a test's own call to
// confirmNextPayment() makes the next payV2 pay: the platform notifies the merchant's server of the paid order (a
// form POST to the order string's notify_url), then the reply is built from the order string.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final String TAG = "PayTask";
    private static final AtomicBoolean sConfirmNext = new AtomicBoolean(false);

    /**
     * The Activity is ignored here, whereas the real PayTask uses it to open the cashier.
     */
    public PayTask(Activity activity) {
    }

    // Test hook: the user confirms the next payment in the cashier.
    public static void confirmNextPayment() {
        sConfirmNext.set(true);
    }

    /**
     * isShowPayLoading is ignored here, whereas the real call shows a loading view when it is
     * true.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!sConfirmNext.getAndSet(false)) {
            Log.i(TAG, "payV2: not paid");
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    order.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            JSONObject biz = new JSONObject(order.containsKey("biz_content") ? order.get("biz_content") : "{}");
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", order.containsKey("app_id") ? order.get("app_id") : "");
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
            response.put("trade_no", String.valueOf(System.currentTimeMillis()));
            JSONObject reply = new JSONObject();
            reply.put("alipay_trade_app_pay_response", response);
            if (order.containsKey("notify_url")) notifyMerchant(order.get("notify_url"), response);
            result.put("resultStatus", "9000");
            // This result carries no sign or sign_type, unlike the real SDK's signed result.
            result.put("result", reply.toString());
            result.put("memo", "");
        } catch (JSONException | UnsupportedEncodingException e) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "订单信息有误");
        }
        return result;
    }

    /** The platform tells the merchant's server of the paid order: a form POST to the order's notify_url. */
    private static void notifyMerchant(String url, JSONObject paid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            StringBuilder form = new StringBuilder("notify_type=trade_status_sync&trade_status=TRADE_SUCCESS");
            for (String key : new String[]{"app_id", "out_trade_no", "trade_no", "total_amount"}) {
                form.append('&').append(key).append('=').append(URLEncoder.encode(paid.optString(key), "UTF-8"));
            }
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            Log.i(TAG, "notified, HTTP " + c.getResponseCode());
        } catch (IOException e) {
            Log.w(TAG, "notify failed: " + e);
        }
    }
}
