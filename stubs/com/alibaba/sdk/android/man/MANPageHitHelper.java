// Stand-in for the mobile analytics SDK's page tracker (com.alibaba.sdk.android.man): only logs.
package com.alibaba.sdk.android.man;

import android.app.Activity;
import android.util.Log;

public class MANPageHitHelper {

    public void pageDisAppear(Activity activity) {
        Log.d("MANPageHitHelper", "pageDisAppear " + activity.getClass().getSimpleName());
    }
}
