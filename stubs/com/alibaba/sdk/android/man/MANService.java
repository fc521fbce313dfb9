// Stand-in for the mobile analytics SDK's service (com.alibaba.sdk.android.man): hands out the page
// and event trackers.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANPageHitHelper mPageHitHelper = new MANPageHitHelper();
    private final MANAnalytics mAnalytics = new MANAnalytics();

    public MANPageHitHelper getMANPageHitHelper() {
        return mPageHitHelper;
    }

    public MANAnalytics getMANAnalytics() {
        return mAnalytics;
    }
}
