/*
 * Reuses the web page activity: it copies name into the title extra and presets the result before
 * the parent's initLayout runs, so both are in place however the page is left.
 */
package com.project.purse.activity.home.fk;

import android.content.Intent;

import com.project.purse.activity.home.web.XYKtActivity;

/**
 * 银联绑卡网页（extras content = 网址, name = 标题）。关闭后以结果码 102 回到付款码页，付款码页按 type "0" 重新取码。
 */
public class FkResultActivity extends XYKtActivity {

    @Override
    public void initLayout() {
        // XYKtActivity 的标题取自 extra "text"
        setIntent(new Intent(getIntent()).putExtra("text", getIntent().getStringExtra("name")));
        setResult(102, new Intent().putExtra("type", "0"));
        super.initLayout();
    }
}
