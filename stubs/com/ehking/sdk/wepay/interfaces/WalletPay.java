// Stand-in for the wallet payment SDK (com.ehking.sdk.wepay.interfaces.WalletPay). Billing: with no
// wallet cashier here, evoke answers unpaid through the callback (status CANCEL). Only a test's own
// call to confirmNextPayment() makes the next evoke go through (status PROCESS: submitted, the result
// is then queried from the server).
package com.ehking.sdk.wepay.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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

    public void evoke(String userId, String walletId, String paymentToken, String code) {
        final boolean paid = sConfirmNext.getAndSet(false);
        if (mDebug) {
            Log.d(TAG, "evoke userId=" + userId + " walletId=" + walletId + " paid=" + paid);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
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
        });
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void destroy() {
        mActivity = null;
        mCallback = null;
    }
}
