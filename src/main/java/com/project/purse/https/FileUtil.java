/*
 * Manages the app's text log file: it appends timestamped lines, reports the file size, deletes
 * the file and uploads it. Every path goes through logFile, which resolves against the running
 * Application, so nothing works before BaseApplication.mInstance is set. append and delFile are
 * synchronized on the class, so a line is never written while the file is being deleted.
 */
package com.project.purse.https;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseApplication;
import com.project.purse.http.MultipartRequest;
import com.project.purse.http.RequestManager;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The app's local log file, kept in the app's external files folder (internal when there is none). */
public class FileUtil {

    private static File logFile() {
        File dir = BaseApplication.mInstance.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal files.
        return new File(dir != null ? dir : BaseApplication.mInstance.getFilesDir(), "log.txt");
    }

    static synchronized void append(String line) {
        if (BaseApplication.mInstance == null) {
            return; // no app folder before the Application starts
        }
        File file = logFile();
        // The file is opened in append mode and closed after each line, so every line reaches the
        // file before the next one starts. Write failures are dropped, so logging never throws
        // into the caller.
        try (Writer w = new FileWriter(file, true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + line + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Size of the log file in MB. */
    public static double readObjectMB() {
        // length is 0 when the file does not exist, so a missing log reads as 0 MB.
        return logFile().length() / 1024.0 / 1024.0;
    }

    /** Size of the log file as shown in the settings, e.g. "0KB", "12.5KB", "1.2MB". */
    public static String readObject() {
        double kb = logFile().length() / 1024.0;
        DecimalFormat df = new DecimalFormat("0.##");
        // For example, 12,800 bytes is 12.5 KB and shows "12.5KB". 1,572,864 bytes is 1536 KB,
        // which is over 1024, so it shows "1.5MB". "0.##" drops trailing zeros, so an empty file
        // shows "0KB".
        return kb < 1024 ? df.format(kb) + "KB" : df.format(kb / 1024) + "MB";
    }

    public static synchronized void delFile() {
        logFile().delete();
    }

    /** Sends the log file to the server as the app's other uploads are sent (merId, token); the user sees the answer. */
    public static void upLog(int type) {
        File file = logFile();
        // A missing file also has length 0, so it gets the same toast.
        if (file.length() == 0) {
            Utils.showToast("暂无日志");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("merId", PreferencesUtils.getString(BaseApplication.mInstance, PreferencesUtils.MERID));
        params.put("type", String.valueOf(type));
        String token = PreferencesUtils.getString(BaseApplication.mInstance, PreferencesUtils.TOKEN);
        RequestManager.getRequestQueue().add(new MultipartRequest(BaseApplication.mInstance, token, UrlConstants.uploadLog(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Map map = Utils.parseJsonMap(response);
                        // Code "000" shows the success text. Any other reply shows its respDesc.
                        Utils.showToast("000".equals(String.valueOf(map.get("respCode"))) ? "上传成功" : String.valueOf(map.get("respDesc")));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showToast("上传失败");
                    }
                }, "logFile", file, params));
    }
}
