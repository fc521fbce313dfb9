/*
 * Sorts the permissions an Activity lacks into three callback cases, and requests them through the
 * support library.
 */
package com.taltavik.fuyu.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查与申请
 */
public class PermissionUtil {

    public interface PermissionCheckCallBack {
        /**
         * 全部权限已授予
         */
        void onHasPermission();

        /**
         * 用户拒绝过，但未勾选"不再询问"
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * 从未申请过，或用户拒绝并勾选了"不再询问"
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                // One permission needing a rationale is enough. If A needs a rationale and B was
                // never asked, both go to onUserHasAlreadyTurnedDown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationale = true;
                }
            }
        }
        // An empty permissions array lands here and reports onHasPermission.
        if (denied.isEmpty()) {
            callBack.onHasPermission();
        } else if (rationale) {
            callBack.onUserHasAlreadyTurnedDown(denied.toArray(new String[0]));
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied.toArray(new String[0]));
        }
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        // The outcome arrives later in the Activity's onRequestPermissionsResult with this
        // requestCode; nothing here waits for it.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
