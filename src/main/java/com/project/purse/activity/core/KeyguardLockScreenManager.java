/*
 * Keeps the keyguard service from construction until onDestroy; call isOpenLockScreenPwd before
 * showAuthenticationScreen, and call neither after onDestroy.
 */
package com.project.purse.activity.core;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

/**
 * 锁屏密码验证，基于系统 KeyguardManager。结果回到调用方的 onActivityResult（请求码 0）。
 */
public class KeyguardLockScreenManager {

    private KeyguardManager mKeyguardManager;

    public KeyguardLockScreenManager(Activity activity) {
        mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    // 是否设置了锁屏密码
    public boolean isOpenLockScreenPwd() {
        return mKeyguardManager != null && mKeyguardManager.isKeyguardSecure();
    }

    public void showAuthenticationScreen(Activity activity) {
        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent("锁屏密码", "请输入锁屏密码");
        // The system returns null when no secure lock screen exists; then nothing starts and no
        // result comes back.
        if (intent != null) {
            activity.startActivityForResult(intent, 0);
        }
    }

    public void onDestroy() {
        mKeyguardManager = null;
    }
}
