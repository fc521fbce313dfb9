/*
 * Builds a Volley POST request whose body is multipart/form-data: text fields first, then one part
 * per file under a shared part name, then the closing boundary. The token travels as a header. The
 * reply is decoded with the charset from its Content-Type header and passed to the listener on
 * delivery. The single-file constructor wraps the file in a one-element list and defers to the
 * list constructor.
 */
package com.project.purse.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** POSTs string fields and file parts as multipart/form-data; the reply is handed on as text. */
public class MultipartRequest extends Request<String> {
    /**
     * Computed once when the class loads, so every request in the process uses the same boundary.
     * getBodyContentType and getBody must agree on it.
     */
    private static final String BOUNDARY = "----MultipartRequest" + System.currentTimeMillis();

    private final Response.Listener<String> listener;
    private final String token;
    private final String partName;
    private final List<File> files;
    private final Map<String, String> params;

    public MultipartRequest(Context context, String token, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, String partName, File file, Map<String, String> params) {
        this(context, token, url, listener, errorListener, partName, Collections.singletonList(file), params);
    }

    public MultipartRequest(Context context, String token, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, String partName, List<File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.token = token;
        this.partName = partName;
        this.files = files;
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // params may be null, but files may not, because the loop below iterates it
            // unconditionally.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each text field is its own part. The part holds a boundary line, a
                    // Content-Disposition naming the key and a UTF-8 text content type, then a
                    // blank line, then the value and CRLF.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            for (File file : files) {
                // Every file part uses the same partName. The filename is the file's own name, and
                // the content is sent as raw octets.
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + partName
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read reports the end. For example, a 20,000-byte
                    // file is copied as 8192 + 8192 + 3616 bytes.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                // CRLF ends the file data before the next boundary line.
                write(out, "\r\n");
            }
            // The trailing "--" marks the last part. Without it the server cannot tell that the
            // body is complete.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Falls back to UTF-8 when the response names no charset.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
