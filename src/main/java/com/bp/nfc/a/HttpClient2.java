/*
 * Turns a path and query into a blocking HTTP GET against SERVER_URL. request starts a worker
 * thread for get and waits for it, so the caller gets the reply text back directly. Every failure
 * comes back as text starting with _error: instead of an exception.
 */
package com.bp.nfc.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * GETs server URL + "name?ps=[...]" and returns the reply text, or a text holding "_error" on failure.
 */
public class HttpClient2 {

    /** The card server's base URL (ends with "/"); runs and tests point it at their server. */
    public static String SERVER_URL = "https://nfc.server.example/";

    public String request(String pathQuery) {
        final String url = SERVER_URL + pathQuery;
        // the screens call this on the UI thread, where Android forbids network I/O: run it on a worker and wait
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return get(url);
            }
        });
        new Thread(task).start();
        try {
            // Blocks the caller until the worker ends. An exception from get arrives wrapped, so
            // its cause goes into the text, as in _error:java.net.SocketTimeoutException: ...
            return task.get();
        } catch (Exception e) {
            return "_error:" + (e.getCause() != null ? e.getCause() : e);
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect and each read may each wait up to 20 s before throwing, and request turns
        // that into _error text.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        try {
            // Throws for an error status, so such replies also become _error text.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // All bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
