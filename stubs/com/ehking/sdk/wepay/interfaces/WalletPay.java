// Stand-in for the wallet payment SDK (com.ehking.sdk.wepay.interfaces.WalletPay). Billing: with no
// wallet cashier here, evoke answers unpaid through the callback (status CANCEL). Only a test's own
// call to confirmNextPayment() makes the next evoke go through: the platform notifies the merchant's
// server of the paid token (a form POST to the app server's order callback, UrlConstants.getSXYOrder()),
// then the callback says PROCESS (submitted, the result is then queried from the server).
package com.ehking.sdk.wepay.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.project.purse.util.UrlConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import java.util.concurrent.atomic.AtomicBoolean;

public class WalletPay {
    private static final String TAG = "WalletPay";
    public static final Companion Companion = new Companion();
    private static final AtomicBoolean sConfirmNext = new AtomicBoolean(false);

    private Activity mActivity;
    private WalletPayCallback mCallback;
    private boolean mDebug;

    public interface WalletPayCallback {
        void callback(String source, String status, String errorMessage);
    }

    public static final class Companion {
        private WalletPay instance;

        private Companion() {
        }

        public synchronized WalletPay getInstance() {
            if (instance == null) {
                instance = new WalletPay();
            }
            return instance;
        }
    }

    // Test hook: the user confirms the next payment in the wallet cashier.
    public static void confirmNextPayment() {
        sConfirmNext.set(true);
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void setWalletPayCallback(WalletPayCallback callback) {
        mCallback = callback;
    }

    public void evoke(final String userId, final String walletId, final String paymentToken, String code) {
        final boolean paid = sConfirmNext.getAndSet(false);
        if (mDebug) {
            Log.d(TAG, "evoke userId=" + userId + " walletId=" + walletId + " paid=" + paid);
        }
        final Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mCallback == null) {
                    return;
                }
                if (paid) {
                    mCallback.callback("PAY", "PROCESS", null);
                } else {
                    mCallback.callback("PAY", "CANCEL", "USER_CANCEL|用户取消支付");
                }
            }
        };
        if (!paid) {
            new Handler(Looper.getMainLooper()).post(answer);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyMerchant(userId, walletId, paymentToken);
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }).start();
    }

    /** The platform tells the merchant's server of the paid payment: a form POST to its order callback. */
    private void notifyMerchant(String userId, String walletId, String paymentToken) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConstants.getSXYOrder()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("paymentToken=" + URLEncoder.encode(paymentToken, "UTF-8") + "&walletId="
                    + URLEncoder.encode(walletId, "UTF-8") + "&userId=" + URLEncoder.encode(userId, "UTF-8")
                    + "&status=SUCCESS").getBytes("UTF-8"));
            int status = c.getResponseCode();
            if (mDebug) {
                Log.d(TAG, "notified, HTTP " + status);
            }
        } catch (IOException e) {
            Log.w(TAG, "notify failed: " + e);
        }
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void destroy() {
        mActivity = null;
        mCallback = null;
    }
}
