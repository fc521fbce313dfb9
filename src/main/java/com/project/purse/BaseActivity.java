/*
 * Common base for the app's screens, plus a location helper. onCreate fixes an order: set TAG,
 * create a LocationClient and loading dialog, call initLayout for the content view, attach the tab
 * bar, then call initView. That order lets initView find views and use the dialog. LocationClient
 * saves the newest cached device position and its city in preferences, and asks for one fresh fix
 * only when no enabled provider has a cached one.
 */
package com.project.purse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.util.Utils;
import com.project.purse.util.widget.Config;

import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends Activity {
    /**
     * Because TAG is static and set in every onCreate, it holds the simple name of the most
     * recently created activity, not necessarily the visible one.
     */
    public static String TAG = "BaseActivity";
    // set by BaseApplication from the manifest's debuggable flag
    public static boolean isApkInDebug = false;
    protected Dialog progressDialog;
    /**
     * The client is created here but not started; location is read only when start() is called.
     */
    protected LocationClient mLocationClient;
    private TabBar tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mLocationClient = new LocationClient(this);
        progressDialog = Utils.createLoadingDialog2(this);
        initLayout();
        // Runs after initLayout, so the content view exists when the tab bar is attached.
        tabBar = TabBar.attach(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (tabBar != null) {
            tabBar.release();
        }
        super.onDestroy();
    }

    public abstract void initLayout();

    public abstract void initView();

    protected Activity getActivity() {
        return this;
    }

    public String getPath() {
        return Config.getPath();
    }

    public void hideInputKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a non-Activity context. Combined with CLEAR_TASK it clears
        // the existing task, so back cannot return to screens opened before login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Stores the device position as PreferencesUtils LONGITUDE/LATITUDE and the city as LOCATION. */
    public static class LocationClient implements LocationListener {
        private final Context context;

        public LocationClient(Context context) {
            // The application context is kept so the client, which can be registered as a
            // listener, does not hold the activity.
            this.context = context.getApplicationContext();
        }

        public void start() {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Returns quietly unless a location service exists and at least one of fine or coarse
            // permission is granted. No permission request is made here.
            if (lm == null || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Across all enabled providers, the fix with the latest timestamp wins.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                onLocationChanged(best);
            } else if (!lm.getProviders(true).isEmpty()) {
                // Asks the first enabled provider for one update, delivered to onLocationChanged
                // on the main looper.
                lm.requestSingleUpdate(lm.getProviders(true).get(0), this, Looper.getMainLooper());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            PreferencesUtils.putString(context, PreferencesUtils.LONGITUDE, String.valueOf(location.getLongitude()));
            PreferencesUtils.putString(context, PreferencesUtils.LATITUDE, String.valueOf(location.getLatitude()));
            try {
                // The Geocoder lookup may block the calling thread. Locale.CHINA makes place names
                // come back in Chinese where available. Any failure is caught, so the coordinates
                // already saved stay saved and only LOCATION is left unchanged.
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
                    PreferencesUtils.putString(context, PreferencesUtils.LOCATION, list.get(0).getLocality());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The remaining LocationListener callbacks need no action here.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
