/*
 * A Handler that re-posts one delayed message per second, carrying the seconds left in arg1, so
 * the count lives in the message queue rather than in a field. Listener calls run on the looper
 * passed to the constructor.
 */
package com.evtevia.view.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Counts down one second at a time on its looper: onCountDown(n) for n = seconds .. 1, then
 * onTimeUp(). Starting again restarts the count.
 */
public class SmsCountDownHandler extends Handler {

    private static final int MSG_TICK = 1;

    private OnCountDownListener listener;

    public SmsCountDownHandler(Looper looper) {
        super(looper);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    /** 60 seconds, the SMS code resend wait. */
    public void start() {
        startFreedom(60);
    }

    /** 150 seconds. */
    public void start150() {
        startFreedom(150);
    }

    public void startFreedom(int seconds) {
        // Dropping queued ticks first keeps two countdowns from interleaving.
        removeMessages(MSG_TICK);
        sendMessage(obtainMessage(MSG_TICK, seconds, 0));
    }

    public void stop() {
        removeMessages(MSG_TICK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_TICK) {
            return;
        }
        int left = msg.arg1;
        // Zero arrives one second after onCountDown(1) and ends the chain; startFreedom(0) calls
        // onTimeUp at once. stop() ends the count without calling onTimeUp.
        if (left <= 0) {
            if (listener != null) {
                listener.onTimeUp();
            }
            return;
        }
        if (listener != null) {
            listener.onCountDown(left);
        }
        sendMessageDelayed(obtainMessage(MSG_TICK, left - 1, 0), 1000);
    }

    public interface OnCountDownListener {
        void onTimeUp();

        void onCountDown(int seconds);
    }
}
