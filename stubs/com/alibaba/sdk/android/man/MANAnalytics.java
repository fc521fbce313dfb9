// Stand-in for the mobile analytics SDK's event tracker (com.alibaba.sdk.android.man): only logs.
package com.alibaba.sdk.android.man;

import android.util.Log;

public class MANAnalytics {

    public void userRegister(String userNick) {
        Log.d("MANAnalytics", "userRegister");
    }
}
