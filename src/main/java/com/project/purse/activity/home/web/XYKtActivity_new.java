/*
 * Adds a second JavaScript bridge named "pay" to the page shown by XYKtActivity. After the parent
 * sets up the view, it looks up the WebView and registers a PayInterface. Page script then calls
 * one of two methods, and each one opens a purchase screen and passes its string arguments on as
 * Intent extras.
 */
package com.project.purse.activity.home.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.project.purse.R;
import com.project.purse.activity.home.up.BuyAgentActivity;
import com.project.purse.activity.home.up.BuyAgentShopActivity;

/**
 * 会员、积分商城等页面（extras content = 网址, text = 标题）。页面除 XYKtActivity 的 "android" 外还有 "pay"：
 * pay.buyAgent 开通会员，pay.buyAgentShop 积分商城下单。
 */
public class XYKtActivity_new extends XYKtActivity {

    @Override
    public void initView() {
        super.initView();
        // This runs after super.initView(). The casts assume mWebContainer is a FrameLayout whose
        // first child is the WebView; otherwise this throws ClassCastException or
        // NullPointerException.
        WebView web = (WebView) ((FrameLayout) findViewById(R.id.mWebContainer)).getChildAt(0);
        // Only methods annotated with @JavascriptInterface are callable from page script as
        // pay.<method>(...).
        web.addJavascriptInterface(new PayInterface(), "pay");
    }

    private class PayInterface {
        @JavascriptInterface
        public void buyAgent(String money, String agentType) {
            // WebView calls bridge methods on its own background thread, not on the UI thread.
            startActivity(new Intent(getActivity(), BuyAgentActivity.class).putExtra("money", money)
                    .putExtra("agentType", agentType));
        }

        @JavascriptInterface
        public void buyAgentShop(String agentType, String money, String moneys, String exId, String point,
                                 String remarks, String phone) {
            // All seven arguments are forwarded unchanged under extras with the same names.
            startActivity(new Intent(getActivity(), BuyAgentShopActivity.class).putExtra("agentType", agentType)
                    .putExtra("money", money).putExtra("moneys", moneys).putExtra("exId", exId)
                    .putExtra("point", point).putExtra("remarks", remarks).putExtra("phone", phone));
        }
    }
}
