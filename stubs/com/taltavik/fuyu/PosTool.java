// Stand-in for the POS acquiring SDK's entry point (com.taltavik.fuyu.PosTool, imported by the app as
// com.pos.fuyu.PosTool). Reading the card is a device and the acquirer is billing: pay() takes the card
// a test presents with tapCard() (waiting for it like a terminal waits for a tap), hands its number to
// the app through PosPayListener.wait when the control flow is on, and then answers unpaid through
// fail(msg, code). Only a test's own call to approveNextPayment() makes the next trade succeed.
package com.taltavik.fuyu;

import android.app.Activity;
import android.util.Log;

import com.taltavik.fuyu.listener.PosPayListener;
import com.taltavik.fuyu.model.ResultModule;
import com.taltavik.fuyu.model.UserInfoResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PosTool {
    private static final String TAG = "PosTool";
    private static final long CARD_TIMEOUT_SECONDS = 60;
    private static final BlockingQueue<String> sCards = new LinkedBlockingQueue<>();
    private static final AtomicBoolean sApproveNext = new AtomicBoolean(false);

    private Activity mActivity;
    private boolean mDebug;

    private PosTool(Activity activity) {
        mActivity = activity;
    }

    public static PosTool get(Activity activity) {
        return new PosTool(activity);
    }

    // Test hook: a card with this number is held to the reader.
    public static void tapCard(String cardNo) {
        sCards.offer(cardNo);
    }

    // Test hook: the acquirer accepts the next trade.
    public static void approveNextPayment() {
        sApproveNext.set(true);
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    // Blocks while waiting for the card and inside listener.wait, so it runs on a worker thread;
    // success, fail and interrupt are delivered on the UI thread.
    public void pay(UserInfoResponse info, final PosPayListener listener) {
        log("pay order=" + info.getOrderCode() + " amount=" + info.getTranAmount());
        String card;
        try {
            card = sCards.poll(CARD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            card = null;
        }
        if (card == null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.fail("读卡超时，请重新贴卡", "TIMEOUT");
                }
            });
            return;
        }
        log("card read");
        if (info.isControlFlow() && !listener.wait(card)) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.interrupt();
                }
            });
            return;
        }
        if (sApproveNext.getAndSet(false)) {
            notifyCallBack(info);
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.success("00", "交易成功", new ResultModule());
                }
            });
        } else {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.fail("收单机构无应答，交易未完成", "98");
                }
            });
        }
    }

    /** The acquirer tells the merchant's server of the approved trade: a form POST to the order's callBackUrl. */
    private void notifyCallBack(UserInfoResponse info) {
        if (info.getCallBackUrl() == null || info.getCallBackUrl().isEmpty()) {
            return;
        }
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(info.getCallBackUrl()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("orderCode=" + info.getOrderCode() + "&tranAmount=" + info.getTranAmount()
                    + "&respCode=00").getBytes("UTF-8"));
            log("notified, HTTP " + c.getResponseCode());
        } catch (java.io.IOException e) {
            log("notify failed: " + e);
        }
    }

    public void unbind() {
        mActivity = null;
    }

    private void deliver(Runnable result) {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(result);
        } else {
            log("unbound, result dropped");
        }
    }

    private void log(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }
}
