package com.project.purse.qr;

import android.view.View;
import android.widget.TextView;

import com.project.purse.BaseActivity;
import com.project.purse.R;

/**
 * 扫一扫：标题和提示语由调用方给出（extras title、text）。
 * 摄像头是设备，这里没有取景与解码，只显示标题和提示语。
 */
public class QrActivity extends BaseActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_qr);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_text)).setText(getIntent().getStringExtra("text"));
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
