/*
 * Lets the user enter a remark for one order and submits it. The order id arrives as an Intent
 * extra read during initLayout. The confirm button checks that the trimmed text is 1 to 10
 * characters, then sendAddOrderRemark posts the id and trimmed text with the saved token. The
 * server's reply is shown as a toast and the screen closes, except when the reply has no respCode.
 */
package com.project.purse.activity.home.tran;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置备注
 */

public class Setting_Remarks_Activity extends BaseActivity {
    private ImageButton leftButton;
    private TextView tv_title;
    private CleanableEditText mEditText_setting_remarks;
    private Button bt_Determine;
    /**
     * Read from the extras in initLayout and sent unchanged with the remark; a launch without
     * extras throws there.
     */
    private String orderId;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting_remarks);
        orderId = getIntent().getExtras().getString("orderId");
        LogUtil.i("orderId= " + orderId);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        mEditText_setting_remarks = findViewById(R.id.mEditText_setting_remarks);
        mEditText_setting_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_setting_remarks));
        tv_title.setText("添加备注");
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_Determine = findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both limits use the trimmed text, which is the same value that is sent. "  ab  "
                // passes as 2 characters, while an 11-character remark is refused with a toast
                // before any request is made.
                if (mEditText_setting_remarks.getText().toString().trim().length() == 0) {
                    Utils.showToast("请输入备注信息");
                    return;
                }
                if (mEditText_setting_remarks.getText().toString().trim().length() > 10) {
                    Utils.showToast("备注信息不超过10个字符");
                    return;
                }
                try {
                    sendAddOrderRemark();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and still passes the event to super, whose result is returned.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The progress dialog shown here is dismissed in both callbacks below.
     */
    public void sendAddOrderRemark() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getAddOrderRemark();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId);
        jsonObject.put("remark", mEditText_setting_remarks.getText().toString().trim());
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i(TAG, "result: " + result);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                // Without a respCode, the screen stays open with only the progress dialog
                // dismissed. With one, the server's respDesc is preferred over the fixed success
                // or failure text, and the screen closes either way.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        if (map.get("respDesc") != null) {
                            Utils.showToast(map.get("respDesc").toString());
                        } else {
                            Utils.showToast("提交成功！");
                        }
                    } else {
                        if (map.get("respDesc") != null) {
                            Utils.showToast(map.get("respDesc").toString());
                        } else {
                            Utils.showToast("提交失败！");
                        }
                    }
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
                // A network error also closes the screen, so the typed remark is not kept.
                finish();
            }
        };
        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
