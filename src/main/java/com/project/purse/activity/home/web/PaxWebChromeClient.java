/*
 * A WebChromeClient whose constructor accepts the host Activity but stores nothing, so the
 * platform's default behaviour applies.
 */
package com.project.purse.activity.home.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient of the web page host XYKtActivity, which only constructs it.
 */
public class PaxWebChromeClient extends WebChromeClient {

    public PaxWebChromeClient(Activity activity) {
    }
}
