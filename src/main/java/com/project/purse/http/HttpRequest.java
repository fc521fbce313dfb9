/*
 * Sends POST calls through Volley to a server that exchanges one encrypted field: a subclass
 * supplies onResponse and onErrorResponse, and the constructor copies device, location and account
 * values from preferences into fields that are mostly static. post and postToken add those values
 * to the caller's JSONObject, URL-encode it, encrypt it with keys and send it as flypayContent.
 * The listener reverses those steps, reacts to respCode with toasts or a login redirect, then
 * passes the decoded text to onResponse. Every instance shares the static fields, so the most
 * recently constructed instance decides what later requests send.
 */
package com.project.purse.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.project.purse.BaseActivity;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers subclass this once per request; onErrorResponse runs from Volley's error listener, from
 * the success listener when the reply has no flypayContent, and synchronously inside post when
 * there is no network at send time.
 */
public abstract class HttpRequest {
    /**
     * Receives the decrypted, URL-decoded reply for every respCode, including failures, so
     * implementations must check respCode themselves; it receives null when Volley delivers a null
     * response object.
     */
    public abstract void onResponse(String s);

    public abstract void onErrorResponse();

    /**
     * Shared by DESutil for encrypting every request body and decrypting every reply, so both
     * directions always use the same value.
     */
    public static String keys = "YOUR_KEY"; //密钥
    public static String agentId = "F20160001";
    /**
     * Filled lazily from RequestManager, whose getter throws IllegalStateException unless
     * RequestManager.init has already run.
     */
    private static RequestQueue requestQueue;
    private SharedPreferences sp;
    /**
     * These static values are overwritten by each constructor call that finds a network, and are
     * read by any instance that sends later.
     */
    public static String merId = "";
    public static String IMEI = "";
    public static String mac = "";
    public static String model = "";
    public static String packageName;
    /**
     * Set first from Utils.getVersionName, then replaced by PackageInfo.versionName when the
     * package lookup succeeds.
     */
    public static String versionName;
    public static String appip = "";
    public static String longitude = "";
    public static String latitude = "";
    public static String locations = "";
    /**
     * Per instance, unlike the other request values, so it stays null when the constructor finds
     * no network.
     */
    public String roleType;
    public static String appmess = "";
    /**
     * Used for the second network check before enqueueing and as the launch context for
     * BaseActivity.startLogin on respCode "008".
     */
    private Context context;

    public static String aeskey = "";


    /**
     * When Utils.isNetLink reports no network nothing is loaded: the static fields keep whatever
     * an earlier instance stored, and roleType stays null.
     */
    public HttpRequest(Context context) {
        this.context = context;
        boolean networkAvailable = Utils.isNetLink(context);
        if (networkAvailable) {
            versionName = Utils.getVersionName(context);
            // Fetched only once per process, because the field is static and checked for null
            // first.
            if (requestQueue == null)
                requestQueue = RequestManager.getRequestQueue();
            sp = context.getSharedPreferences("self", Context.MODE_PRIVATE);
            packageName = context.getPackageName();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                // On NameNotFoundException the value from Utils.getVersionName is kept.
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            merId = PreferencesUtils.getString(context, PreferencesUtils.MERID);
            String iMEI = PreferencesUtils.getString(context, PreferencesUtils.IMEI);
            IMEI = iMEI;
            // The device lookup runs only when nothing is stored; a stored empty string is kept
            // here and later replaced by the fixed default IMEI in the post methods because its
            // length is not above 5.
            if (iMEI == null) {
                IMEI = SystemUtil.getIMEI(context);
            }

            roleType = PreferencesUtils.getString(context, PreferencesUtils.ROLETYPE);

            appip = PreferencesUtils.getString(context, PreferencesUtils.APPIP);
            appmess = PreferencesUtils.getString(context, PreferencesUtils.APPMESS).replace("\"", "'");

            longitude = PreferencesUtils.getString(context, PreferencesUtils.LONGITUDE);
            latitude = PreferencesUtils.getString(context, PreferencesUtils.LATITUDE);
            locations = PreferencesUtils.getString(context, PreferencesUtils.LOCATION);
            mac = PreferencesUtils.getString(context, PreferencesUtils.MAC);
            model = PreferencesUtils.getString(context, PreferencesUtils.MODEL);


        }

    }

    /**
     * Sends without a token header; if UTF-8 encoding throws, the exception is only printed, the
     * request is never built and neither callback fires.
     */
    public void post(final String url, final JSONObject jsonObject) {
        try {
            postS(url, jsonObject);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as post(url, jsonObject) but routes to the overload that adds a token header and uses
     * the longer respCode switch.
     */
    public void postToken(final String url, final JSONObject jsonObject, String token) {
        try {
            post(url, jsonObject,token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's jsonObject is changed in place, so reusing it for another call overwrites the
     * same keys. Example: {"a":1} gains agentId, versionId, appType and the device fields, is
     * URL-encoded, encrypted with keys, and sent as {"flypayContent":"<cipher>"}.
     */
    public void postS(final String url, JSONObject jsonObject) throws UnsupportedEncodingException {
        LogUtil.w("merId:" + merId + "；IMEI:" + IMEI + "；versionName:" + versionName +"；appmess:" + appmess);
        Utils.getUrlName(url);
        LogUtil.i("url是多少***", "" + url);
        try {
            // On Android's org.json, putting a null value removes the key, so a null roleType or
            // merId is simply absent from the body rather than sent as null.
            jsonObject.put("agentId", agentId);
            jsonObject.put("versionId", versionName);
            jsonObject.put("appType", "android");
            jsonObject.put("roleType", roleType);
            jsonObject.put("appip", appip);
            jsonObject.put("merId", merId);
            // Only an IMEI longer than 5 characters is sent; for example "12345" has length 5 and
            // is replaced by the fixed default.
            if (IMEI != null && IMEI.length() > 5) {
                jsonObject.put("IMEI", IMEI);
            } else {
                jsonObject.put("IMEI", "000000000000000");
            }

            jsonObject.put("longitude",longitude);
            jsonObject.put("latitude",latitude);
            // A location of 3 or more characters is sent as is; for example a 2-character value is
            // replaced by the fixed fallback location.
            if (locations.length() > 2) {
                jsonObject.put("location", locations);
            }else{
                jsonObject.put("location", "上海市");
            }

            jsonObject.put("appmess", appmess);
            jsonObject.put("mac", mac);
            jsonObject.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("jsonObject是多少***", "" + setUtf(jsonObject.toString()));
        // The URL-encoding before encryption is undone by getUtf after decryption on the reply
        // path; for example a space becomes "+" and a double quote becomes "%22".
        String sendString = URLEncoder.encode(jsonObject.toString(), "utf-8");
        String post_desc = DESutil.EncryptAsDoNet(sendString, keys);
        JSONObject jsonObjects = new JSONObject();
        try {
            // The server sees only this one wrapped field; all request data sits inside the
            // encrypted string.
            jsonObjects.put("flypayContent", post_desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjects,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            String s = response.toString();
                            print(s);
                            try {
                                // parseJsonMap returns an empty map on malformed JSON, so an
                                // unparseable reply falls through to onErrorResponse instead of
                                // throwing.
                                Map<String, Object> respMap = parseJsonMap(setUtf(s));
                                if (respMap.containsKey("flypayContent")) {
                                    String result = respMap.get("flypayContent").toString();
                                    // Decrypts with the same keys used for sending, then getUtf
                                    // reverses the sender's URL-encoding before parsing.
                                    result = DESutil.DecryptDoNet(result, keys);
                                    Map<String, Object> resMap = parseJsonMap(getUtf(result));
                                    Utils.getUrlResponse(url);
                                    LogUtil.i(url + ",        response是多少***", resMap.toString());
                                    // "000" shows nothing; "008" shows respDesc when present and
                                    // opens login; "005" always shows respDesc, even when it is
                                    // empty; "1" and "130" are silent; any other code shows
                                    // respDesc only when present. onResponse runs afterwards in
                                    // every case.
                                    if (resMap.get("respCode") != null) {
                                        String respCode = Objects.requireNonNull(resMap.get("respCode")).toString();
                                        String respDesc = resMap.get("respDesc") != null ? resMap.get("respDesc").toString() : "";
                                        if (!respCode.equals("000")) {
                                            if (respCode.equals("008")) {
                                                if(resMap.get("respDesc")!=null) {
                                                    Utils.showToast(respDesc);
                                                }
                                                BaseActivity.startLogin(context);
                                            } else if(respCode.equals("005")){
                                                Utils.showToast(respDesc);
                                            }
                                            else if (!respCode.equals("1") && !respCode.equals("130")) {
                                                if (resMap.get("respDesc") != null) {
                                                    Utils.showToast(respDesc);
                                                }
                                            }
                                        }
                                    }
                                    // Runs after any login redirect, so a subclass can still
                                    // receive a "008" reply while login opens.
                                    HttpRequest.this.onResponse(getUtf(result));
                                } else {
                                    onErrorResponse();
                                }
                            } catch (Exception e) {
                                // Any exception here, including one thrown inside the subclass's
                                // onResponse, is only printed; if it comes before onResponse,
                                // neither callback fires.
                                e.printStackTrace();
                            }
                        } else {
                            HttpRequest.this.onResponse(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers Volley failures such as timeouts, connection errors and error statuses,
                // with the VolleyError discarded.
                HttpRequest.this.onErrorResponse();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/string; charset=UTF-8");
                return headers;
            }
        };

        //超时时间 120 秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
        //加到队列
        if (Utils.isNetLink(context)) {
            // Needed because a constructor that found no network never filled the static queue.
            if (requestQueue == null) {
                requestQueue = RequestManager.getRequestQueue();
            }
            requestQueue.add(request);
        } else {
            // Runs synchronously, before post returns, when the network is gone at send time.
            onErrorResponse();
        }
    }

    /**
     * Differs from postS by adding a token header, omitting roleType for URLs containing
     * "setRoleType", logging the body without setUtf, and handling respCode through a wider
     * switch.
     */
    public void post(final String url, final JSONObject jsonObject,final String token) throws UnsupportedEncodingException {
        Utils.getUrlName(url);
        LogUtil.i("url是多少***", "" + url);
        try {
            jsonObject.put("agentId", agentId);
            jsonObject.put("versionId", versionName);
            // Leaves any roleType the caller already put in the body untouched for that endpoint.
            if(!url.contains("setRoleType")) {
                jsonObject.put("roleType", roleType);
            }
            jsonObject.put("appType", "android");
            jsonObject.put("merId", merId);
            if (IMEI != null && IMEI.length() > 5) {
                jsonObject.put("IMEI", IMEI);
            } else {
                jsonObject.put("IMEI", "000000000000000");
            }
            jsonObject.put("appip", appip);
            jsonObject.put("longitude",longitude);
            jsonObject.put("latitude",latitude);
            if (locations.length() > 2) {
                jsonObject.put("location", locations);
            }else{
                jsonObject.put("location", "上海市");
            }
            jsonObject.put("appmess", appmess);
            jsonObject.put("mac", mac);
            jsonObject.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i("jsonObject是多少***", "" + jsonObject.toString());
        String sendString = URLEncoder.encode(jsonObject.toString(), "utf-8");
        String post_desc = DESutil.EncryptAsDoNet(sendString, keys);
        JSONObject jsonObjects = new JSONObject();
        try {
            jsonObjects.put("flypayContent", post_desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjects,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            String s = response.toString();
                            print(s);
                            try {
                                Map<String, Object> respMap = parseJsonMap(setUtf(s));
                                if (respMap.containsKey("flypayContent")) {
                                    String result = respMap.get("flypayContent").toString();
                                    result = DESutil.DecryptDoNet(result, keys);
                                    Map<String, Object> resMap = parseJsonMap(getUtf(result));
                                    Utils.getUrlResponse(url);
                                    LogUtil.i(url + "     response是多少***", resMap.toString());
                                    if (resMap.containsKey("respCode")) {
                                        String respCode = Objects.requireNonNull(resMap.get("respCode")).toString();
                                        String respDesc = resMap.get("respDesc") != null ? resMap.get("respDesc").toString() : "";
                                        if (!respCode.equals("000")) {
                                            // Only codes other than "000" reach this switch, and
                                            // every branch still ends with onResponse below.
                                            switch (respCode){
                                                case "008":
                                                    if(resMap.get("respDesc")!=null) {
                                                        Utils.showToast(respDesc);
                                                    }
                                                    BaseActivity.startLogin(context);
                                                    break;
                                                case "005":
                                                    // Stays silent only when respDesc contains both
                                                    // fixed phrases; any other "005" description is
                                                    // shown, even an empty one.
                                                    if(respDesc.contains("账号存在余额")&&respDesc.contains("未开通商户")){
                                                    }else {
                                                        Utils.showToast(respDesc);
                                                    }
                                                    break;
                                                case "053":
                                                    // Suppressed for any URL containing the bank-code
                                                    // validation URL, so that endpoint reports "053"
                                                    // only through onResponse.
                                                    if(!url.contains(UrlConstants.getvalidateBankCodeUrl())) {
                                                        Utils.showToast(respDesc);
                                                    }
                                                    break;
                                                // These codes show no toast; the subclass sees them
                                                // only through onResponse.
                                                case "9999":
                                                case "001":
                                                case "002":
                                                case "003":
                                                case "004":
                                                case "0000":
                                                case "007":
                                                case "111":
                                                case "0020":
                                                case "0021":
                                                case "0022":
                                                case "TP500":
                                                case "TP510":
                                                case "0019":
                                                case "TP520":
                                                case "130":
                                                    break;
                                                default:
                                                    if (resMap.get("respDesc") != null) {
                                                        Utils.showToast(respDesc);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                    HttpRequest.this.onResponse(getUtf(result));
                                } else {
                                    onErrorResponse();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            HttpRequest.this.onResponse(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HttpRequest.this.onErrorResponse();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/string; charset=UTF-8");
                // Sent only by this overload, alongside the same Accept and Content-Type headers
                // as postS.
                headers.put("token",token);
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
        //加到队列
        if (Utils.isNetLink(context)) {
            if (requestQueue == null) {
                requestQueue = RequestManager.getRequestQueue();
            }
            requestQueue.add(request);
        } else {
            onErrorResponse();
        }
    }

    /**
     * Pretty-prints objects and arrays with a 4-space indent; text that starts with neither, or
     * fails to parse, stays as "" + response, and a null argument throws inside the try and is
     * ignored.
     */
    public static void print(String response) {
        String s = "" + response;
        try {
            if (response.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(response);
                s = jsonObject.toString(4);
            } else if (response.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(response);
                s = jsonArray.toString(4);
            }
        } catch (Exception ignored) {
        }
        final int STR_MAX_LEN = 4000;
        // Integer division: a 9000-character string gives count 2, and any remainder shorter than
        // 4000 adds nothing.
        int count = s.length() / STR_MAX_LEN;
        for (int i = 0; i < count; i++) {

        }
    }

    /**
     * Uses fastjson to read a JSON object into a map; any parse exception yields a new empty
     * HashMap, so callers test keys instead of catching errors.
     */
    public static Map<String, Object> parseJsonMap(String s) {
        try {
            Map<String, Object> map = JSON.parseObject(s, new TypeReference<Map<String, Object>>() {
            });
            return map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Encodes with the platform default charset and decodes as UTF-8; on Android the default is
     * UTF-8, so well-formed text comes back equal. It returns an empty string if UTF-8 is
     * unsupported.
     */
    public static String setUtf(String s) {
        String utf = "";
        try {
            utf = new String(s.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return utf;
    }

    /**
     * URL-decodes, so "a+b%22" becomes a b" with a quote; malformed percent sequences throw
     * IllegalArgumentException, which is not caught here and propagates to the listener's catch.
     */
    public static String getUtf(String utf) {
        String gbk = "";
        try {
            gbk = URLDecoder.decode(utf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return gbk;
    }

}
