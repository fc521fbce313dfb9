/*
 * Builds a flat string map from a CollectLogBean, adding the device model and fixed codes, signs
 * it with RSA.getSignParams, and posts it to the collect-log endpoint with a single header. The
 * callback ignores every outcome, so sending is fire-and-forget.
 */
package com.taltavik.fuyu.http;

import android.os.Build;

import com.taltavik.fuyu.model.CollectLogBean;
import com.taltavik.fuyu.utils.RSA;

import java.util.HashMap;

public class HttpCollectLog {

    public static void sendCollectLog(CollectLogBean collectLogBean){

        // Bean values go in as returned; HashMap accepts null values, so an unset bean field
        // becomes a null entry rather than an exception at this point.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("deviceModel", Build.MODEL);
        paramsMap.put("chMerCode", collectLogBean.getChMerCode());
        paramsMap.put("orderCode", collectLogBean.getOrderCode());
        paramsMap.put("busCode", "8001");
        paramsMap.put("orgCode", "9999");
        paramsMap.put("logType", collectLogBean.getLogType());
        paramsMap.put("typeDesc", collectLogBean.getTypeDesc());
        paramsMap.put("sentData", collectLogBean.getSentData());
        paramsMap.put("receivedData", collectLogBean.getReceivedData());
        paramsMap.put("exceptionData", collectLogBean.getExceptionData());
        paramsMap.put("sdkRespDesc", collectLogBean.getSdkRespDesc());
        paramsMap.put("sdkRespCode", collectLogBean.getSdkRespCode());
        paramsMap.put("posType", "1");
        paramsMap.put("devinceSN", collectLogBean.getDevinceSN());
        paramsMap.put("sdkVersion", "1.0");

        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("zlcf-umark", "1");

        // The map returned by RSA.getSignParams, not paramsMap itself, is the POST body. The
        // failure and response handlers do nothing, so the caller never learns whether the log was
        // delivered.
        HttpUtil.post(HttpUrl.SEND_COLLECTLOG, RSA.getSignParams(paramsMap), headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String executedUrl) {

            }

            @Override
            public void onResponse(String response) {

            }

            @Override
            public String onParseResponse(RealResponse realResponse) {
                return null;
            }
        });

    }
}
