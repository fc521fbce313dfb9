/*
 * Writes an info-level message to the Android log under the tag FPLog.
 */
package com.project.purse.activity.core;

import android.util.Log;

public class FPLog {

    /**
     * 打印日志
     */
    public static void log(String msg) {
        Log.i("FPLog",msg);
    }

}
