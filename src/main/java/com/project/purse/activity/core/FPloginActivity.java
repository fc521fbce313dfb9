/*
 * Shows a fingerprint check when the screen opens and reports each outcome as a toast. onCreate
 * loads the preferences and the loading dialog, builds a FingerprintCore wired to the result
 * listener, then opens the prompt dialog, which itself starts recognition; tapping the image
 * button reopens it. The success, failure and error callbacks all go through resetGuideViewState
 * to close the current dialog, and only success adds a ready-to-log-in message. All toasts share
 * one Toast instance and one runnable posted on a main-looper Handler, so each new message
 * replaces the one still pending. onDestroy releases the fingerprint and keyguard helpers and
 * removes pending toast posts before clearing the toast.
 */
package com.project.purse.activity.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.project.purse.R;
import com.project.purse.https.LogUtil;
import com.project.purse.util.Utils;

public class FPloginActivity extends Activity {
    private FingerprintCore mFingerprintCore;
    private KeyguardLockScreenManager mKeyguardLockScreenManager;
    private Toast mToast;
    /**
     * Built on the main looper, so the toast runnable always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences sp;
    private SharedPreferences wxself;
    TextView txt_title;
    public Dialog progressDialog;
    /**
     * Holds the dialog most recently built by showFPDialog, and each call replaces it;
     * resetGuideViewState, startFingerprintRecognition and onDestroy all read it, so showFPDialog
     * must have run before any of them.
     */
    Dialog dialogs;

    public static String TAG = "指纹登录界面 ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fp_login);
        initLayout();
        initFingerprintCore();
        //弹窗
        showFPDialog();
    }

    public void initLayout() {
        LogUtil.i(TAG, "initLayout: ");
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("self", 0);
        wxself = getSharedPreferences("wxself", 0);
        // The null check keeps a single loading dialog if initLayout is called again.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(FPloginActivity.this);
        }
        initViews();
    }

    private void initFingerprintCore() {
        mFingerprintCore = new FingerprintCore(FPloginActivity.this);
        // Passes the listener that receives authentication results; onCreate runs this before
        // showFPDialog, so the listener is in place when recognition starts.
        mFingerprintCore.setFingerprintManager(mResultListener);
        mKeyguardLockScreenManager = new KeyguardLockScreenManager(FPloginActivity.this);
    }

    private void initViews() {
        // Tapping the image builds and shows a fresh prompt dialog, which starts recognition
        // again.
        findViewById(R.id.mImag_sk_resp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFPDialog();
            }
        });
    }

    /**
     * helpId and errMsgId are ignored; every outcome ends in resetGuideViewState, which is called
     * with 1 only on success.
     */
    private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
        @Override
        public void onAuthenticateSuccess() {
            toastTipMsg(R.string.fingerprint_recognition_success);
            //设置 指纹认证状态
            resetGuideViewState(1);
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            toastTipMsg(R.string.fingerprint_recognition_failed);
            //设置 指纹认证状态
            resetGuideViewState(0);
        }

        @Override
        public void onAuthenticateError(int errMsgId) {
            resetGuideViewState(0);
        }

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {
        }

    };


    private void enterSysFingerprintSettingPage() {
        FingerprintUtil.openFingerPrintSettingPage(FPloginActivity.this);
    }

    private void cancelFingerprintRecognition() {
        // Nothing happens unless an authentication is in progress.
        if (mFingerprintCore.isAuthenticating()) {
            mFingerprintCore.cancelAuthenticate();
            resetGuideViewState(0);
        }
    }

    private void startFingerprintRecognitionUnlockScreen() {
        if (mKeyguardLockScreenManager == null) {
            return;
        }
        // When no lock-screen password is set, the user is sent to the fingerprint settings page
        // instead of the keyguard screen.
        if (!mKeyguardLockScreenManager.isOpenLockScreenPwd()) {
            toastTipMsg(R.string.fingerprint_not_set_unlock_screen_pws);
            FingerprintUtil.openFingerPrintSettingPage(FPloginActivity.this);
            return;
        }
        mKeyguardLockScreenManager.showAuthenticationScreen(FPloginActivity.this);
    }

    /**
     * Checks run in this order: device support, then enrolled fingerprints, then whether a scan is
     * already running or isErrorNumber is true. A new authentication starts only when all of them
     * pass. With no support, or when isErrorNumber is true, the dialog is closed and a message is
     * shown. With no enrolled fingerprints the settings page opens and the dialog stays up.
     */
    private void startFingerprintRecognition() {
        //如果支持指纹识别
        if (mFingerprintCore.isSupport()) {
            //指纹是否录入
            if (!mFingerprintCore.isHasEnrolledFingerprints()) {
                toastTipMsg(R.string.fingerprint_recognition_not_enrolled);
                FingerprintUtil.openFingerPrintSettingPage(FPloginActivity.this);
                return;
            }
            // Any toast issued later in this method removes this one's pending display and is
            // shown in its place.
            toastTipMsg(R.string.fingerprint_recognition_tip);
            if (mFingerprintCore.isAuthenticating()) {
                toastTipMsg(R.string.fingerprint_recognition_authenticating);
            }
             else if (mFingerprintCore.isErrorNumber()) {
                if (dialogs.isShowing())
                    dialogs.dismiss();
                toastTipMsg(R.string.fingerprint_recognition_error2);

            } else {
                mFingerprintCore.startAuthenticate();
            }
        } else {
            if (dialogs.isShowing()) {
                dialogs.dismiss();
            }
            toastTipMsg(R.string.fingerprint_recognition_not_support);
        }
    }

    //设置 指纹认证状态
    private void resetGuideViewState(int authFlag) {
        // The dialog is closed for every flag value, and the login message is added only when
        // authFlag is 1.
        if (dialogs.isShowing()) {
            dialogs.dismiss();
        }
        if (authFlag == 1) {
            toastTipMsg("验证成功，可以开始登录");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled: RESULT_OK toasts success, and any other result code
        // toasts failure.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                toastTipMsg(R.string.sys_pwd_recognition_success);
            } else {
                toastTipMsg(R.string.sys_pwd_recognition_failed);
            }
        }
    }

    //调用 之后 指纹认证 返回的 提示
    private void toastTipMsg(int stringId) {
        LogUtil.i("toastTipMsg11: " + getResources().getString(stringId));
        // The first call creates the Toast, and later calls only swap its text. Each call cancels
        // whatever is showing and replaces any pending show with a new post, so rapid calls
        // display just the last message; this variant posts with no delay.
        if (mToast == null) {
            mToast = Toast.makeText(FPloginActivity.this, stringId, Toast.LENGTH_SHORT);
        }
        mToast.setText(stringId);
        mToast.cancel();
        mHandler.removeCallbacks(mShowToastRunnable);
        mHandler.postDelayed(mShowToastRunnable, 0);
    }

    private void toastTipMsg(String text) {
        LogUtil.i("toastTipMsg22: " +text);
        if (mToast == null) {
            mToast = Toast.makeText(FPloginActivity.this, text, Toast.LENGTH_LONG);
        }
        mToast.setText(text);
        mToast.cancel();
        mHandler.removeCallbacks(mShowToastRunnable);
        // Unlike the id variant, this one posts after 200 ms. LENGTH_LONG applies only if this
        // call creates the Toast, because reused instances keep the duration from their first
        // creation.
        mHandler.postDelayed(mShowToastRunnable, 200);
    }

    private Runnable mShowToastRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads mToast when it runs, so it shows whatever text was set last.
            mToast.show();
        }
    };


    @Override
    protected void onDestroy() {
        if (mFingerprintCore != null) {
            mFingerprintCore.onDestroy();
            mFingerprintCore = null;
        }

        if (mKeyguardLockScreenManager != null) {
            mKeyguardLockScreenManager.onDestroy();
            mKeyguardLockScreenManager = null;
        }

        mResultListener = null;
        // 移除尚未执行的提示，避免在 mToast 置空后仍被调用
        mHandler.removeCallbacks(mShowToastRunnable);
        mShowToastRunnable = null;
        mToast = null;
        if (dialogs.isShowing()) {
            dialogs.dismiss();
        }
        super.onDestroy();
    }




    public void showFPDialog() {
        // The dialog is non-cancelable, so Back does not close it. The cancel button toasts and
        // dismisses it without calling cancelFingerprintRecognition.
        dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fp_dialog,
                null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);

                txt_title.setText("请验证指纹");
        TextView txt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        txt_nobind.setText("取消");
        txt_nobind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toastTipMsg(R.string.fingerprint_recognition_cancel);
                dialogs.dismiss();
            }
        });
        dialogs.setCancelable(false);
        dialogs.setContentView(view);
        dialogs.show();
        // Recognition starts after show(), so the branches inside that dismiss the dialog act on
        // the one already on screen.
        startFingerprintRecognition();
    }

    private Activity getActivity() {
        return FPloginActivity.this;
    }
}
