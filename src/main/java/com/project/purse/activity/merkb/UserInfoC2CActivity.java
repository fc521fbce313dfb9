/*
 * Runs a check on the payee before a person-to-person payment opened from a scanned code. The user
 * types the payee's surname and the last four characters of their login account, and
 * sendCheckReceiveUserInfo posts these with the code content. A "000" reply opens
 * YlOnlineCodeActivityBank with the code and amount and closes this screen. The title-bar back
 * button and the hardware back key both post a cancel request for the code instead of closing at
 * once. The cancel reply, or a network failure, finishes the screen and calls exitYlPay on the
 * application.
 */
package com.project.purse.activity.merkb;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoC2CActivity extends BaseActivity {
    private ImageButton leftButton;
    private TextView tv_title;

    private CleanableEditText mEditText_userinfo_mobile;
    private CleanableEditText mEditText_userinfo_realName;
    private Button bt_Determine;

    /**
     * content is sent as codeInformation in both requests and forwarded to the next screen, and
     * transAmt is only forwarded.
     */
    private String content = "";
    private String transAmt = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_info);
        transAmt = getIntent().getStringExtra("transAmt");
        content = getIntent().getStringExtra("content");
        LogUtil.i(TAG, "initLayout:   transAmt:" + transAmt + "   content:" + content);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mEditText_userinfo_realName = (CleanableEditText) findViewById(R.id.mEditText_userinfo_realName);
        mEditText_userinfo_mobile = (CleanableEditText) findViewById(R.id.mEditText_userinfo_mobile);
        tv_title.setText("安全验证");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // This does not finish directly; closing happens in the cancel request's callbacks.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendCancelCollection();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before checking, and a blank surname stops here with a
                // prompt.
                if (mEditText_userinfo_realName.getText().toString().trim().equals("")) {
                    Utils.showToast("请输入收款人的姓");
                    return;
                }
                // Only the length is checked, so exactly four characters of any kind pass; "12345"
                // or "123" are rejected.
                if (mEditText_userinfo_mobile.getText().toString().trim().equals("") || mEditText_userinfo_mobile.getText().
                        toString().trim().length() != 4) {
                    Utils.showToast("请输入收款人的登录账号后4位");
                    return;
                }
                try {
                    sendCheckReceiveUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel request is sent and the back press is consumed. The cancel reply closes the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                sendCancelCollection();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void sendCancelCollection() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCancelCollection();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation", content);

        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();
                Map<String, Object> resultParams = parseJsonMap(json);
                LogUtil.i("" + resultParams.toString());
                // Any reply carrying a respCode, success or not, closes the screen and leaves the
                // payment flow; only a reply without respCode keeps the screen open.
                if (null != resultParams.get("respCode")) {
                    finish();
                    BaseApplication.getInstance().exitYlPay();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A failed cancel request also closes the screen and leaves the flow, so the user
                // is never kept here by a network error.
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        };
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    public void sendCheckReceiveUserInfo() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getCheckReceiveUserInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("codeInformation", content);
        // The same trimmed values that passed the checks in initView are sent, with isC2c fixed to
        // "1".
        jsonObject.put("isC2c", "1");
        jsonObject.put("Username", mEditText_userinfo_realName.getText().toString().trim());
        jsonObject.put("Mobile", mEditText_userinfo_mobile.getText().toString().trim());

        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();
                Map<String, Object> resultParams = parseJsonMap(json);
                LogUtil.i("" + resultParams.toString());
                // On success the next screen gets the code, the amount and fixed values for the
                // other extras, and this screen finishes, so going back from it does not return
                // here.
                if (resultParams.containsKey("respCode") && resultParams.get("respCode").equals("000")) {
                    Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class).
                            putExtra("content", content).putExtra("transAmt", transAmt).
                            putExtra("MinTran", "0").putExtra("feeType", "0").
                            putExtra("CodeType", "100").putExtra("isC2c", "1");
                    startActivity(intent);
                    finish();
                } else if (resultParams.containsKey("respDesc") && resultParams.get("respDesc").toString().length() > 0) {
                    Utils.showToast(getActivity(), resultParams.get("respDesc").toString());
                }
            }

            @Override
            public void onErrorResponse() {
                // Unlike the cancel request, a failed check keeps the screen open and only shows a
                // toast.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "请求失败，请稍后重试！");
            }
        };
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
