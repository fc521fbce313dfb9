/*
 * Holds one static helper that opens the system security settings from any context.
 */
package com.project.purse.activity.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class FingerprintUtil {

    // 打开系统的安全设置（录入指纹、设置锁屏密码）
    public static void openFingerPrintSettingPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // Starting an activity from a non-activity context needs a new task, or the platform
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
