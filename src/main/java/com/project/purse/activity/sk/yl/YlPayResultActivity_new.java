/*
 * Opens the web payment page by rewriting its own intent before the parent screen sets itself up,
 * so the parent gets the full payment URL and the title "支付".
 */
package com.project.purse.activity.sk.yl;

import android.content.Intent;

import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.util.UrlConstants;

/**
 * 支付页：extra content 是 URL 编码好的支付参数，拼在 UrlConstants.getHuifuFunctionStorage()（以 "?" 结尾）之后，
 * 由网页完成支付并显示结果。
 */
public class YlPayResultActivity_new extends XYKtActivity {

    @Override
    public void initLayout() {
        // The intent is replaced before super.initLayout runs, so the parent's setup sees the
        // combined URL rather than the bare parameters.
        setIntent(new Intent(getIntent())
                .putExtra("content", UrlConstants.getHuifuFunctionStorage() + getIntent().getStringExtra("content"))
                .putExtra("text", "支付"));
        super.initLayout();
    }
}
