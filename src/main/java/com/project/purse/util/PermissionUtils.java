/*
 * Thin wrappers. checkPermission tests one permission, and isPermissionRequestSuccess reads the
 * grant array given to onRequestPermissionsResult. toAppSetting opens this package's page in the
 * system settings, where a refused permission can be granted by hand.
 */
package com.project.purse.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and the way to the app's system settings page.
 */
public class PermissionUtils {

    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the settings page be started from any Context, including one that is not
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // True when every requested permission was granted.
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // A null or empty array counts as not granted, so a request that returned no answers is
        // never taken as success.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
