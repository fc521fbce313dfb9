/*
 * Tells whether this app's own process is in the foreground. It scans the process list that
 * ActivityManager reports and matches each process name against the package name.
 */
package com.project.purse.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {

    // True when this app's process is the foreground one.
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list from getRunningAppProcesses is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
