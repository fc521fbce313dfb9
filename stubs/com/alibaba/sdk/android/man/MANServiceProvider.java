// Stand-in for the mobile analytics SDK's entry point (com.alibaba.sdk.android.man.MANServiceProvider).
// Analytics: events are only logged, nothing is sent.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService sService = new MANService();

    public static MANService getService() {
        return sService;
    }
}
