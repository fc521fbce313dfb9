/*
 * Reads device identifiers: the IMEI when the phone-state permission and the telephony service
 * allow it, a new random UUID, and the model name from Build.
 */
package com.evtevia.view.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SystemUtil {

    /** The device IMEI, or null when the phone-state permission or the telephony service is missing. */
    public static String getIMEI(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // Android 10+ keeps the IMEI from ordinary apps.
            return null;
        }
    }

    /** A new random id, used as a device serial when there is no IMEI. */
    public static String getUUID() {
        // Each call returns a different value, so callers must store it to reuse it as a lasting
        // serial.
        return UUID.randomUUID().toString();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
