/*
 * Wraps the system fingerprint service for one activity: startAuthenticate begins a scan, and the
 * inner callback turns each system event into a call on the registered listener. A non-null
 * cancellation signal marks a scan in progress; it is cleared on success, on any error, on cancel,
 * and when starting fails. The time of the last lockout error is kept for isErrorNumber. Call
 * onDestroy last.
 */
package com.project.purse.activity.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * 指纹识别，基于系统 FingerprintManager。结果通过 IFingerprintResultListener 回调。
 */
public class FingerprintCore {

    // 系统连续失败后锁定指纹识别 30 秒
    private static final long LOCKOUT_MILLIS = 30 * 1000;

    /**
     * Null when the service is unavailable; isSupport and isHasEnrolledFingerprints then return
     * false.
     */
    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;
    private IFingerprintResultListener mListener;
    private long mLockoutTime;

    public FingerprintCore(Activity activity) {
        mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void setFingerprintManager(IFingerprintResultListener listener) {
        mListener = listener;
    }

    public boolean isSupport() {
        try {
            return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isHasEnrolledFingerprints() {
        try {
            return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isAuthenticating() {
        return mCancellationSignal != null;
    }

    // 失败次数过多，系统正在锁定
    public boolean isErrorNumber() {
        // Example: with a lockout at time t, the check at t+10 s gives 10000, below 30000, so
        // true; at t+31 s it is false. A value of zero means no lockout since the last success.
        return mLockoutTime > 0 && System.currentTimeMillis() - mLockoutTime < LOCKOUT_MILLIS;
    }

    public void startAuthenticate() {
        // Replaces any previous signal without cancelling it, so stop a running scan first.
        mCancellationSignal = new CancellationSignal();
        boolean started;
        try {
            // No crypto object, flags 0 and no handler; the manager must be non-null, so never
            // call this after onDestroy.
            mFingerprintManager.authenticate(null, mCancellationSignal, 0, mCallback, null);
            started = true;
        } catch (SecurityException e) {
            mCancellationSignal = null;
            started = false;
        }
        if (mListener != null) {
            mListener.onStartAuthenticateResult(started);
        }
    }

    public void cancelAuthenticate() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    public void onDestroy() {
        cancelAuthenticate();
        mListener = null;
        mFingerprintManager = null;
    }

    private final FingerprintManager.AuthenticationCallback mCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            mCancellationSignal = null;
            mLockoutTime = 0;
            if (mListener != null) {
                mListener.onAuthenticateSuccess();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger was read but did not match; the scan goes on, so the signal stays set.
            if (mListener != null) {
                mListener.onAuthenticateFailed(0);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (mListener != null) {
                mListener.onAuthenticateFailed(helpCode);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // An error ends the scan, so isAuthenticating turns false and a new start is allowed.
            mCancellationSignal = null;
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                    || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                // Both kinds of lockout start the same 30 second window.
                mLockoutTime = System.currentTimeMillis();
            }
            if (mListener != null) {
                mListener.onAuthenticateError(errorCode);
            }
        }
    };

    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        void onAuthenticateFailed(int helpId);

        void onAuthenticateError(int errMsgId);

        void onStartAuthenticateResult(boolean isSuccess);
    }
}
