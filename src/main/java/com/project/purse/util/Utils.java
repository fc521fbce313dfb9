/*
 * Static helpers whose only shared state is a main-thread Handler. Several methods just forward to
 * other classes, so their results are whatever those classes return. The location, phone and
 * camera helpers check runtime permissions first and return "", null or false instead of calling
 * the guarded API. The input-filter helpers append to an EditText's existing filters rather than
 * replacing them.
 */
package com.project.purse.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bp.nfc.card.HttpHelper;
import com.evtevia.view.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.sk.nfcBucActivity;
import com.project.purse.activity.selfcenter.sett.AppMessActivity;
import com.project.purse.activity.share.ShareActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens: toasts, loading dialogs, images, screen sizes, input
 * filters, device and network facts.
 */
public class Utils {

    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        // Uses the application instance, so a toast can be shown without a Context at hand.
        showToast(BaseApplication.getInstance(), msg);
    }

    // Toasts go through the shared ToastUtils2 on the main thread; some callers run on worker threads.
    public static void showToast(Context context, final String msg) {
        // The application context keeps the toast from holding on to an Activity that may be
        // finishing.
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils2.getInstance(app).showShortToast(msg);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.getInstance(app).showShortToast(msg);
                }
            });
        }
    }

    /**
     * Both one-argument forms build the same dialog with the default loading text.
     */
    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog2(context, "加载中...");
    }

    public static Dialog createLoadingDialog2(Context context) {
        return createLoadingDialog2(context, "加载中...");
    }

    public static Dialog createLoadingDialog2(Context context, String msg) {
        // 20 dp is converted to pixels for this screen, and the text sits half that distance below
        // the spinner.
        int pad = dp2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(0, pad / 2, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(context, R.style.flashbuyDialog);
        // Touching outside does not close it. setCancelable is left at its default, so the back
        // key still can, and otherwise callers dismiss it themselves.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void ImageLoadView(String url, ImageView imageView) {
        // Caches in memory and on disk and decodes as RGB_565, which uses two bytes per pixel
        // instead of four and drops alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static boolean isNetLink(Context context) {
        return HttpHelper.isNetworkAvailable(context);
    }

    // showToast != 0: tell the user when there is no network.
    public static boolean isNetLink(Context context, int showToast) {
        boolean linked = isNetLink(context);
        // Any non-zero value turns the toast on.
        if (!linked && showToast != 0) {
            showToast(context, "网络异常，请检查网络设置");
        }
        return linked;
    }

    // True when location permission is granted and a location provider is switched on.
    public static boolean isLocation(Activity activity) {
        // Either fine or coarse permission is enough. Only when both are missing does this return
        // false without touching LocationManager.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One enabled provider, GPS or network, is enough. No actual fix is requested.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // City name of the last known position, "" when there is none.
    public static String getCSname(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Asks only the enabled providers for their cached fixes and keeps the newest by
        // timestamp. A device that has never located anything gives "".
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (location == null || l.getTime() > location.getTime())) {
                location = l;
            }
        }
        if (location == null) {
            return "";
        }
        try {
            // getFromLocation does a blocking lookup. Any exception, such as an IOException when
            // no geocoding service answers, is logged and gives "", and only the first address's
            // locality is used.
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
                return list.get(0).getLocality();
            }
        } catch (Exception e) {
            LogUtil.i("getCSname: " + e);
        }
        return "";
    }

    public static boolean isMobileNO(String mobiles) {
        // Eleven digits: 1, then a digit from 3 to 9, then nine more. "13812345678" passes, while
        // "12812345678" and "+8613812345678" fail.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    public static String getVersionName(Context context) {
        return AppMessActivity.getVersionName(context);
    }

    public static String getVersionLogin(Activity activity) {
        return getVersionName(activity);
    }

    // The SIM's phone number without "+86", or null without READ_PHONE_STATE.
    public static String getLine1Number(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a leading "+86" is stripped, so "+8613812345678" becomes "13812345678". A null
            // or empty number is returned as it is.
            String tel = tm.getLine1Number();
            if (tel != null && tel.startsWith("+86")) {
                tel = tel.substring(3);
            }
            return tel;
        } catch (SecurityException e) {
            return null;
        }
    }

    // Reads the device MAC (wlan0 first) and stores it for HttpRequest.
    public static String getNewMac(Activity activity) {
        String mac = "";
        try {
            // Walks every interface. A wlan0 interface wins and ends the loop; otherwise the first
            // interface with a hardware address is kept.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits and the bytes are joined by
                    // colons. Formatter treats a negative byte as unsigned, so 0x0A and 0xFF give
                    // "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                if (mac.length() == 0 || "wlan0".equalsIgnoreCase(nif.getName())) {
                    mac = sb.toString();
                }
                if ("wlan0".equalsIgnoreCase(nif.getName())) {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.i("getNewMac: " + e);
        }
        // Saved even when empty, so a failed read replaces any previously stored MAC with "".
        PreferencesUtils.putString(activity, PreferencesUtils.MAC, mac);
        return mac;
    }

    public static void getUrlName(String url) {
        // Logs only the part after the last '/', so ".../api/login" logs "login". A URL with no
        // '/' is logged whole, because lastIndexOf gives -1 and substring starts at 0.
        LogUtil.i("request: " + url.substring(url.lastIndexOf('/') + 1));
    }

    public static void getUrlResponse(String url) {
        LogUtil.i("response: " + url.substring(url.lastIndexOf('/') + 1));
    }

    // URL-encodes each value of a "k=v&k=v" query string.
    public static String getUrlEncode(String params) {
        StringBuilder sb = new StringBuilder();
        // Encodes only the part after each pair's first '=', so keys stay as they are and later
        // '=' signs are encoded. For example, "a=x y&b=1=2" becomes "a=x+y&b=1%3D2". A pair with
        // no '=' is copied unchanged.
        for (String pair : params.split("&")) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            int i = pair.indexOf('=');
            try {
                if (i < 0) {
                    sb.append(pair);
                } else {
                    sb.append(pair, 0, i + 1).append(URLEncoder.encode(pair.substring(i + 1), "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                sb.append(pair);
            }
        }
        return sb.toString();
    }

    // Hides the soft keyboard.
    public static void SetHide(Activity activity) {
        // The soft-input mode stops the keyboard from reappearing when the window regains focus.
        // The next step hides a keyboard already showing, which needs a focused view for its
        // window token.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        // Copies the current filters, so earlier ones such as a length limit keep running and the
        // new filter runs after them.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(editText.getFilters()));
        filters.add(filter);
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = source.subSequence(start, end).toString();
                // Removes spaces from whatever is typed or pasted. Returning null when there are
                // none keeps the input as it is, spans included.
                return s.contains(" ") ? s.replace(" ", "") : null;
            }
        });
    }

    public static void setInputMaxLeng(EditText editText, int length) {
        setMaxLength(editText, length);
    }

    public static void setMaxLength(EditText editText, int length) {
        // Each call adds another LengthFilter, and since every filter applies, the shortest limit
        // in the array decides.
        addFilter(editText, new InputFilter.LengthFilter(length));
    }

    // Sizes a ListView to all its rows (for a list inside a ScrollView).
    public static void getListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int total = 0;
        // Every row is created and measured with an unspecified size, so the cost grows with the
        // adapter's count.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so three rows of 40 px with a 2 px divider give 124 px.
        params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    // "yyyyMMddHHmmss" -> "yyyy-MM-dd HH:mm:ss", "yyyyMMdd" -> "yyyy-MM-dd", anything else unchanged.
    public static String getDateString(String date) {
        if (date == null) {
            return "";
        }
        // Only the digit count is checked, not whether the month, day or time values are valid.
        if (date.matches("\\d{14}")) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " "
                    + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
        }
        if (date.matches("\\d{8}")) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return date;
    }

    public static void setCopy_Text(Context context, String text) {
        setCopy_Text(context, text, 1);
    }

    // showToast != 0: confirm the copy with a toast.
    public static void setCopy_Text(Context context, String text, int showToast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label "text" is only metadata, and the clipboard holds the plain text.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        if (showToast != 0) {
            showToast(context, "复制成功");
        }
    }

    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window alpha runs from 0 to 1 and fades the whole window, contents included. 1 is fully
        // opaque.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    // Screen height in dp.
    public static int getAndroiodScreenProperty(Activity activity) {
        DisplayMetrics dm = getMetrics(activity);
        // Dividing pixels by density gives dp, truncated, so 1920 px at density 3.0 is 640 dp.
        return (int) (dm.heightPixels / dm.density);
    }

    // Screen width in dp.
    public static int getAndroiodScreenProperty_Width(Activity activity) {
        DisplayMetrics dm = getMetrics(activity);
        return (int) (dm.widthPixels / dm.density);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, so 15 dp at density 1.5 is 22.5
        // and becomes 23, not 22.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // True when the camera may be used; otherwise asks for it and returns false.
    public static boolean Permission_CAMERA(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1 is fixed, so the answer arrives in onRequestPermissionsResult under code
        // 1. This method returns false before the user answers.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        return false;
    }

    // name is a short permission name such as "CAMERA" or a full one.
    public static boolean isPermission(Context context, String name) {
        // "CAMERA" becomes "android.permission.CAMERA", while any name containing a dot is used as
        // given.
        String permission = name.contains(".") ? name : "android.permission." + name;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Map<String, Object> parseJsonMap(String json) {
        return HttpRequest.parseJsonMap(json);
    }

    // A short pulse to draw the eye to a view.
    public static void startAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each pass lasts 300 ms around the view's centre, and three reversed repeats make four
        // passes. The view grows, shrinks, grows and shrinks over 1.2 s, ending at normal size.
        animation.setDuration(300);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    // Rounds an amount to 2 decimals.
    public static double totalMoney(float money) {
        // Going through Float.toString keeps the float's short decimal form, so 2.675f becomes
        // 2.675 and rounds half up to 2.68. new BigDecimal((double) money) would see the binary
        // value just below and give 2.67.
        return new BigDecimal(Float.toString(money)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Bitmap getimage(String srcPath) {
        return nfcBucActivity.getimage(srcPath);
    }

    public static boolean isAppIsInBackground(Context context) {
        // The inverse of the foreground check, so a null process list counts as background.
        return !AppUtil.isRunningForeground(context);
    }

    // The resumed Activity of this process, or null.
    public static Activity getCurrentActivity() {
        try {
            // Reaches the framework's ActivityThread and its records by reflection on non-SDK
            // members. Any lookup or cast failure is caught and logged and gives null.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // Returns the first record not marked paused. If more than one qualifies, the
                // map's iteration order decides which.
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            LogUtil.i("getCurrentActivity: " + e);
        }
        return null;
    }

    public static Bitmap createQRImage(String content) {
        return ShareActivity.createQRImage(content);
    }
}
