/*
 * Sets up process-wide state and keeps lists of activity groups. onCreate publishes the singleton,
 * records whether the build is debuggable, initialises the request manager and image loader, and
 * caches device model, a device description and a local IPv4 address in preferences. Screens in a
 * multi-step flow register in the matching list, and that flow's exit method later finishes every
 * registered screen and empties the list.
 */
package com.project.purse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.purse.http.RequestManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Set in onCreate; it is null before the Application is created.
     */
    public static BaseApplication mInstance;

    /**
     * Each list holds its activities until its exit method runs. An activity closed some other way
     * stays listed until then.
     */
    private final List<Activity> activityList = new ArrayList<>();
    private final List<Activity> ylActivityList = new ArrayList<>();
    private final List<Activity> codeActivityList = new ArrayList<>();
    private final List<Activity> fkActivityList = new ArrayList<>();
    private final List<Activity> smrzActivityList = new ArrayList<>();
    private final List<Activity> updatePwdActivityList = new ArrayList<>();
    private final List<Activity> friendActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // This is true only when the manifest marks the app debuggable.
        BaseActivity.isApkInDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        RequestManager.init(this);
        initImageLoader(this);
        // device details that HttpRequest sends with every request
        PreferencesUtils.putString(this, PreferencesUtils.MODEL, SystemUtil.getSystemModel());
        // The description is the manufacturer, a space, the model, " Android " and the OS release
        // number.
        PreferencesUtils.putString(this, PreferencesUtils.APPMESS, Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        PreferencesUtils.putString(this, PreferencesUtils.APPIP, getLocalIp());
    }

    private static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // IPv6 addresses are skipped. With no match, or on any exception, it falls
                    // through to "".
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static BaseApplication getInstance() {
        return mInstance;
    }

    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    private static void finishAll(List<Activity> list) {
        for (Activity activity : list) {
            // Skipping activities already finishing avoids a second finish call. An activity added
            // twice is therefore finished once, because its second entry is already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the references so the next run of the flow starts with an empty list.
        list.clear();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        finishAll(activityList);
    }

    public void addYlActivity(Activity activity) {
        ylActivityList.add(activity);
    }

    public void exitYlPay() {
        finishAll(ylActivityList);
    }

    public void addCodeActivity(Activity activity) {
        codeActivityList.add(activity);
    }

    public void exitcode() {
        finishAll(codeActivityList);
    }

    public void addFKActivity(Activity activity) {
        fkActivityList.add(activity);
    }

    public void exitFK() {
        finishAll(fkActivityList);
    }

    public void addSmrzActivity(Activity activity) {
        smrzActivityList.add(activity);
    }

    public void exitSmrz() {
        finishAll(smrzActivityList);
    }

    public void addUpdatePwdActivity(Activity activity) {
        updatePwdActivityList.add(activity);
    }

    public void exitUpdatePwd() {
        finishAll(updatePwdActivityList);
    }

    public void addFriendActivity(Activity activity) {
        friendActivityList.add(activity);
    }

    public void exitFriend() {
        finishAll(friendActivityList);
    }
}
