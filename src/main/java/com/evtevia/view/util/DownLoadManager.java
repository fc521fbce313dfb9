/*
 * Streams an HTTP response body into one fixed file, update.apk, in the app's external Downloads
 * folder, moving a ProgressDialog as bytes arrive, and returns that file. The method never shows
 * or dismisses the dialog; the caller handles that.
 */
package com.evtevia.view.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

    /**
     * Downloads url into external storage, moving the dialog's bar (max = the file size in bytes,
     * progress = bytes read so far). Runs on the caller's (background) thread.
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Bounds only connection setup, at 5000 ms; reads use the connection's default timeout.
        conn.setConnectTimeout(5000);
        try {
            // getContentLength() opens the connection and returns -1 when the server sends no
            // length, so the bar then has no real maximum.
            pd.setMax(conn.getContentLength());
            // Every download writes to the same name, replacing any earlier file.
            File file = new File(pd.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
            try (InputStream is = new BufferedInputStream(conn.getInputStream());
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    // total is in the same unit as the max; for example, after three full
                    // 8192-byte reads the progress is 24576.
                    total += len;
                    pd.setProgress(total);
                }
            }
            return file;
        } finally {
            // Runs after the streams have closed, on success or on exception.
            conn.disconnect();
        }
    }
}
