// Stand-in for the customer-service bot SDK's client (com.paradigm.botkit.BotKitClient): keeps the
// access key it is given; there is no bot service to connect to here.
package com.paradigm.botkit;

import android.content.Context;
import android.util.Log;

public class BotKitClient {
    private static BotKitClient sInstance;
    private String mAccessKey;

    private BotKitClient() {
    }

    public static synchronized BotKitClient getInstance() {
        if (sInstance == null) {
            sInstance = new BotKitClient();
        }
        return sInstance;
    }

    public void init(Context context, String accessKey) {
        mAccessKey = accessKey;
        Log.i("BotKitClient", "init");
    }
}
