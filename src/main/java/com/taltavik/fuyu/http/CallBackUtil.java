/*
 * Turns one HTTP response into a typed result and delivers it on the Android main thread.
 * RequestUtil calls onSuccess or onError from its worker thread. onSuccess runs the subclass's
 * onParseResponse on that same thread, so the body is read off the main thread and before the
 * connection is dropped, and only the finished value is posted. A parse failure is rerouted to
 * onFailure, so the app sees onResponse or onFailure rather than a thrown exception.
 */
package com.taltavik.fuyu.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Result of a RequestUtil request: the body is parsed on the request thread (onParseResponse),
 * then onResponse / onFailure run on the main thread.
 */
public abstract class CallBackUtil<T> {

    public abstract void onFailure(int code, String errorMessage);

    public abstract void onResponse(T response);

    public abstract T onParseResponse(RealResponse realResponse);

    /**
     * A parse exception becomes onFailure with the HTTP status and "parse error: " plus the
     * exception text. A null parse result still goes to onResponse.
     */
    void onSuccess(RealResponse realResponse) {
        final T result;
        try {
            result = onParseResponse(realResponse);
        } catch (Exception e) {
            onError(realResponse.code, "parse error: " + e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                onResponse(result);
            }
        });
    }

    void onError(final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, message);
            }
        });
    }

    private static void post(Runnable r) {
        // A main-looper Handler is built for each call, so any thread can post without setup.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Reads 4096-byte chunks until read returns -1, then closes the stream, so the stream is spent
     * afterwards.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static abstract class CallBackString extends CallBackUtil<String> {
        @Override
        public String onParseResponse(RealResponse realResponse) {
            try {
                return new String(readAll(realResponse.inputStream), "UTF-8");
            } catch (IOException e) {
                // Rethrown unchecked so that onSuccess's catch reroutes the failure to onFailure.
                throw new RuntimeException(e);
            }
        }
    }

    public static abstract class CallBackBitmap extends CallBackUtil<Bitmap> {
        @Override
        public Bitmap onParseResponse(RealResponse realResponse) {
            // decodeStream returns null for data it cannot decode, and that null reaches
            // onResponse.
            return BitmapFactory.decodeStream(realResponse.inputStream);
        }
    }

    /** Saves the body as destFileDir/destFileName. */
    public static abstract class CallBackFile extends CallBackUtil<File> {
        private final String destFileDir;
        private final String destFileName;

        public CallBackFile(String destFileDir, String destFileName) {
            this.destFileDir = destFileDir;
            this.destFileName = destFileName;
        }

        @Override
        public File onParseResponse(RealResponse realResponse) {
            File dir = new File(destFileDir);
            dir.mkdirs();
            File file = new File(dir, destFileName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // The whole body is buffered in memory before any byte is written, and an existing
                // file of that name is overwritten.
                out.write(readAll(realResponse.inputStream));
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return file;
        }
    }
}
