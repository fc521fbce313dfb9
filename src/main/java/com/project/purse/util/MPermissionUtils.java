/*
 * Each call checks every permission and then takes one of three paths. It reports granted at once,
 * prompts the first time for only the missing permissions, or reports denied without a prompt on a
 * repeat.
 */
package com.project.purse.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions once per request code and process; the answer reaches the
 * Activity's onRequestPermissionsResult. Later calls report granted or denied to the listener.
 */
public class MPermissionUtils {

    /**
     * Nothing shown ever removes a code, so a code stays marked until the process ends.
     */
    private static final Set<Integer> requested = new HashSet<>();

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (requested.add(requestCode)) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        } else {
            listener.onPermissionDenied();
        }
    }
}
