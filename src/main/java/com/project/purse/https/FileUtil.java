package com.project.purse.https;

import com.project.purse.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's local log file, kept in the app's external files folder (internal when there is none). */
public class FileUtil {

    private static File logFile() {
        File dir = BaseApplication.mInstance.getExternalFilesDir(null);
        return new File(dir != null ? dir : BaseApplication.mInstance.getFilesDir(), "log.txt");
    }

    static synchronized void append(String line) {
        if (BaseApplication.mInstance == null) {
            return; // no app folder before the Application starts
        }
        File file = logFile();
        try (Writer w = new FileWriter(file, true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + line + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Size of the log file in MB. */
    public static double readObjectMB() {
        return logFile().length() / 1024.0 / 1024.0;
    }

    /** Size of the log file as shown in the settings, e.g. "0KB", "12.5KB", "1.2MB". */
    public static String readObject() {
        double kb = logFile().length() / 1024.0;
        DecimalFormat df = new DecimalFormat("0.##");
        return kb < 1024 ? df.format(kb) + "KB" : df.format(kb / 1024) + "MB";
    }

    public static synchronized void delFile() {
        logFile().delete();
    }

    public static void upLog(int type) {
        // UrlConstants names no endpoint for the log upload, so the file stays on the device
        LogUtil.w("upLog(" + type + "): no upload endpoint, log kept at " + logFile());
    }
}
