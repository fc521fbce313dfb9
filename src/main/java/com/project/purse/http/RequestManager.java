/*
 * Holds one process-wide Volley RequestQueue: init must run before getRequestQueue, addRequest or
 * cancelAll, and release clears the reference so those calls fail until init runs again.
 */
package com.project.purse.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);

    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }
    /**
     * 添加网络请求
     */
    public static void addRequest(Request<?> request,Object tag){
        //绑定标记，便于取消请求
        if(tag!=null){
            // A tag lets cancelAll(tag) drop this request later; with a null tag the request
            // cannot be cancelled by tag.
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }
    /**
     * 取消网络请求
     */
    public static void cancelAll(Object tag){
        mRequestQueue.cancelAll(tag);//取消指定tag 的网络请求
    }

    /**
     * 释放请求队列
     */
    public static void release(){
        mRequestQueue=null;

    }

}
