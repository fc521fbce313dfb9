/*
 * Offers small network helpers: a connectivity check, and two blocking HTTP POST calls that return
 * the response body as text. postText sends a caller-supplied string through Apache HttpClient.
 * sendRequest opens an HttpURLConnection and writes a fixed form field regardless of its first
 * argument. Both swallow I/O failures and return a fallback string instead of throwing, so callers
 * must check the returned text. Neither method should run on the Android main thread, since both
 * wait for the full response.
 */
package com.bp.nfc.card;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
    private final static AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();

    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing active network or an unavailable one all give false.
        if (context != null) {
            //检查网络连接的设置，需要检查访问网络的许可
            //android.permission.ACCESS_NETWORK_STATE
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取网络连接服务
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            //获取网络连接的信息
            if (info != null) {
                //判断是否有网络
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 直接post xml字符串
     */
    public String postText(final String content, String url) {
        // A fresh client is built per call and not shut down here, so no connection state is
        // shared between calls.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);

        try {
            // The body is streamed as UTF-8 when the request is executed; the writer is flushed
            // but left open, because the underlying stream belongs to the entity.
            ContentProducer cp = new ContentProducer() {
                @Override
                public void writeTo(OutputStream os) throws IOException {
                    Writer writer = new OutputStreamWriter(os, "UTF-8");
                    writer.write(content);
                    writer.flush();
                }
            };
            post.setEntity(new EntityTemplate(cp));

            HttpResponse res = client.execute(post);
            // Reads the whole response entity into a String, decoded as EntityUtils picks by
            // default.
            return  EntityUtils.toString(res.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException; other runtime exceptions propagate to the caller.
        return "cuowu";
    }

    /**
     * 向request地址POST固定参数，返回响应文本；par未被使用
     */
    public String sendRequest(String par, String request){
        HttpURLConnection conn = null;
        URL myPath = null;
        try{
            // A malformed URL is silently ignored, leaving myPath null so the method returns an
            // empty string without any network call.
            myPath = new URL(request);
        }catch (Exception e){
        }

        DataOutputStream dos = null;
        InputStreamReader rd = null;
        String res = "";
        if(myPath != null){
            try{
                conn = (HttpURLConnection)myPath.openConnection();

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.setUseCaches(false);  /* Do not cache the data */
                conn.setInstanceFollowRedirects(true);
                // The header declares XML while the body written below is a form-encoded pair.
                conn.setRequestProperty("Content-Type","text/xml;");

                // Both timeouts are in milliseconds; a stalled server fails after 30 s instead of
                // blocking indefinitely.
                conn.setConnectTimeout(30000);  //设置连接超时为30秒
                conn.setReadTimeout(30000);     //设置读取超时为30秒
                conn.connect();

                dos = new DataOutputStream(conn.getOutputStream()) ;
                // The sent value is always the encoded literal, independent of both parameters.
                String text = URLEncoder.encode("ABCDEFG", "UTF-8");

                String par1 = "par="+ text;
                dos.writeBytes(par1);
                dos.flush();
                dos.close();
                rd = new InputStreamReader(conn.getInputStream());
                try{
                    BufferedReader reda = new BufferedReader(rd);

                    // Each line gets a trailing newline, so a one-line reply "OK" is returned as
                    // "OK\n".
                    for(String line;(line = reda.readLine()) != null;){
                        res += line + "\n";
                    }
                    rd.close();
                    conn.disconnect();
                }catch(Exception ex1){
                    // A read failure keeps the lines gathered so far and returns them as a partial
                    // result.
                    Log.i("fff",ex1.toString());
                }
            }catch(Exception ex){
                Log.i("fff",ex.toString());
            }
            finally{
                // Runs after the inner block too, so disconnect and close may happen twice; the
                // close failures are ignored.
                if(conn != null){
                    conn.disconnect();
                }

                if(dos != null){
                    try{
                        dos.close();
                    }
                    catch(IOException e){
                    }
                }

                if(rd != null){
                    try{
                        rd.close();
                    }catch(IOException e){
                    }
                }
            }
        }
        return res;
    }

    /**
     * Always false.
     */
    public boolean isUnsupported() {
        return false;
    }

    /**
     * Always false.
     */
    public boolean isDisabled() {
        return false;
    }
}
