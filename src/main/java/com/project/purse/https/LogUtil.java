/*
 * Every overload funnels into one private method with a fixed level, and the overloads without a
 * tag use "purse".
 */
package com.project.purse.https;

import android.util.Log;

import com.project.purse.util.UrlConstants;

/** Writes every line to the app's log file (FileUtil) and, when UrlConstants.IF_LOG is on, to logcat. */
public class LogUtil {
    private static final String TAG = "purse";

    private static void log(int level, String tag, String msg) {
        if (UrlConstants.IF_LOG) {
            Log.println(level, tag, String.valueOf(msg));
        }
        // The level constant indexes this string: Log.DEBUG 3 gives 'D', INFO 4 gives 'I', WARN 5
        // gives 'W' and ERROR 6 gives 'E'. A line therefore looks like "I/purse: text".
        FileUtil.append("??VDIWE".charAt(level) + "/" + tag + ": " + msg);
    }

    public static void i(Object msg) {
        // String.valueOf turns a null or non-string object into text. For example, null becomes
        // "null".
        log(Log.INFO, TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
