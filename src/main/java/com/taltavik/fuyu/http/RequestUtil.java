/*
 * Sends one HTTP request on a new thread and reports the outcome through a CallBackUtil. The
 * constructor chosen fixes the body kind: params alone give a query string for GET or a form body
 * for POST, jsonStr gives a JSON body, and a non-null fileMap gives a multipart upload. execute
 * starts request, which builds the URL, sets headers and writes the body. A 2xx response then goes
 * to callBack.onSuccess, while any other status, or a thrown exception, goes to callBack.onError.
 * The connection is disconnected only after the callback's parse has run on the same thread.
 */
package com.taltavik.fuyu.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request (GET / form POST / JSON POST / multipart upload) over HttpURLConnection, run on its own
 * thread; the result goes to the CallBackUtil.
 */
public class RequestUtil {

    private final String method;
    private final String url;
    private final Map<String, String> paramsMap;
    private final Map<String, String> headerMap;
    private final CallBackUtil callBack;
    private String jsonStr;
    private Map<String, File> fileMap;
    private String fileType;

    public RequestUtil(String method, String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        this.method = method;
        this.url = url;
        this.paramsMap = paramsMap;
        this.headerMap = headerMap;
        this.callBack = callBack;
    }

    public RequestUtil(String url, String jsonStr, Map<String, String> headerMap, CallBackUtil callBack) {
        this("POST", url, null, headerMap, callBack);
        // paramsMap is null here, so encode gives "" and jsonStr alone forms the body.
        this.jsonStr = jsonStr;
    }

    /** Upload: file or fileList go under the form field fileName, fileMap entries under their keys. */
    public RequestUtil(String url, File file, List<File> fileList, Map<String, File> fileMap, String fileType, String fileName,
                       Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil callBack) {
        this("POST", url, paramsMap, headerMap, callBack);
        this.fileType = fileType == null ? "application/octet-stream" : fileType;
        this.fileMap = new LinkedHashMap<>();
        String field = fileName == null ? "file" : fileName;
        if (file != null) {
            this.fileMap.put(field, file);
        }
        if (fileList != null) {
            // A one-item list takes the bare field name and replaces a file already put under it.
            // Longer lists get the index appended: with fileName null and three files, the keys
            // are file0, file1 and file2.
            for (int i = 0; i < fileList.size(); i++) {
                this.fileMap.put(fileList.size() == 1 ? field : field + i, fileList.get(i));
            }
        }
        if (fileMap != null) {
            // Explicit fileMap entries go last, so a key equal to a generated field name replaces
            // that file.
            this.fileMap.putAll(fileMap);
        }
    }

    /**
     * Each call starts a fresh thread and a fresh connection, so calling it twice sends the
     * request twice and fires the callback twice.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }).start();
    }

    private void request() {
        RealResponse response = new RealResponse();
        HttpURLConnection conn = null;
        try {
            String query = encode(paramsMap);
            // Only GET puts params in the URL. "?a=1" is appended, or "&a=1" when the url already
            // holds a '?', and an empty query leaves the url unchanged.
            String target = "GET".equals(method) && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headerMap != null) {
                for (Map.Entry<String, String> e : headerMap.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Only POST writes a body, and methods other than GET and POST send the params
            // nowhere.
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                if (fileMap != null) {
                    // Checked in this order, so an upload ignores jsonStr and a JSON request
                    // ignores paramsMap.
                    writeMultipart(conn);
                } else if (jsonStr != null) {
                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    write(conn, jsonStr.getBytes("UTF-8"));
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    write(conn, query.getBytes("UTF-8"));
                }
            }
            response.code = conn.getResponseCode();
            response.contentLength = conn.getContentLength();
            if (response.code >= 200 && response.code < 300) {
                response.inputStream = conn.getInputStream();
                // onSuccess parses synchronously here, so the input stream is still open; the
                // disconnect in finally runs only afterwards.
                callBack.onSuccess(response);
            } else {
                response.errorStream = conn.getErrorStream();
                // A missing or empty error body falls back to the status line's reason phrase as
                // the failure message.
                String body = response.errorStream == null ? "" : new String(CallBackUtil.readAll(response.errorStream), "UTF-8");
                callBack.onError(response.code, body.length() > 0 ? body : conn.getResponseMessage());
            }
        } catch (Exception e) {
            response.exception = e;
            // -1 marks failures that have no HTTP status, such as a malformed URL, a timeout or an
            // I/O error, and the message is the exception's toString.
            callBack.onError(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void write(HttpURLConnection conn, byte[] body) throws IOException {
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        // The boundary is "----" plus the current millisecond clock, and the same string delimits
        // every part and the closing marker.
        String boundary = "----" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (paramsMap != null) {
            for (Map.Entry<String, String> e : paramsMap.entrySet()) {
                // Text parts come before files, each written as a delimiter line, a
                // Content-Disposition header, a blank line, then the UTF-8 value and CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, File> e : fileMap.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                + e.getValue().getName() + "\"\r\nContent-Type: " + fileType + "\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(e.getValue());
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String encode(Map<String, String> params) throws IOException {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Form-encodes in map iteration order: {"a":"1 2","b":null} gives "a=1+2&b=". The '&'
            // is added only once sb already holds text.
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
