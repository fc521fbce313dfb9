/*
 * Lets the user set a new six-digit payment password once SMS verification is done. initView wires
 * the back button, the input limits and a submit button that checks the new password: it must be
 * non-empty, six characters long, not all the same digit and not consecutive, and the confirmation
 * must match it. sendSmsRequest then posts the phone number, the smsCode and msgCode from the
 * launching Intent's extras and an MD5 of the new password, using the stored token. A "000" reply
 * shows success and calls exitUpdatePwd on the same application object this screen registered with
 * in initLayout.
 */
package com.project.purse.activity.selfcenter.sett.paypwd;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.PwdCheckUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiPayPwdActivity extends BaseActivity {

    private TextView tv_title;
    private Button bt_modifu;
    private EditText et_newpwd, et_ensurenewpwd;

    private ImageButton leftButton;

    @Override
    public void initLayout() {
        // 添加Activity到堆栈
        BaseApplication.getInstance().addUpdatePwdActivity(this);
        setContentView(R.layout.xiugai_pwd);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_modifu = (Button) findViewById(R.id.bt_modifu);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_ensurenewpwd = (EditText) findViewById(R.id.et_ensurenewpwd);

        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("修改支付密码");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiugaiPayPwdActivity.this.finish();
            }
        });

        // Both fields get the same space filter and six-character limit, so the two fields are
        // validated under identical input rules.
        Utils.setEditTextInhibitInputSpace(et_newpwd);
        Utils.setEditTextInhibitInputSpace(et_ensurenewpwd);
        Utils.setInputMaxLeng(et_newpwd, 6);
        Utils.setInputMaxLeng(et_ensurenewpwd, 6);

        bt_modifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and only the first failure is reported; the confirmation
                // field is not examined until the new password has passed every rule.
                if (et_newpwd.getText().toString().trim().equals("")) {
                    Utils.showToast(getActivity(), "请输入新支付密码");
                } else if (et_newpwd.getText().toString().length() != 6) {
                    Utils.showToast("请确认密码是否为6位数字");
                    et_newpwd.setText("");
                    et_ensurenewpwd.setText("");
                } else if (!PwdCheckUtil.isNotAllSame(et_newpwd.getText().toString())) {
                    Utils.showToast("请不要使用相同的数字。");
                    et_newpwd.setText("");
                    et_ensurenewpwd.setText("");
                } else if (!PwdCheckUtil.isNotConsecutive(et_newpwd.getText().toString())) {
                    Utils.showToast("请不要使用连续的数字。");
                    et_newpwd.setText("");
                    et_ensurenewpwd.setText("");
                } else if (et_ensurenewpwd.getText().toString().trim().equals("")) {
                    Utils.showToast(getActivity(), "请输入确认支付密码");
                } else {
                    // On a mismatch only the confirmation is cleared, which keeps the
                    // already-validated new password.
                    if (et_newpwd.getText().toString().trim()
                            .equals(et_ensurenewpwd.getText().toString().trim())) {
                        try {
                            sendSmsRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Utils.showToast(getActivity(), "两次密码不一致，请重新输入");
                        et_ensurenewpwd.setText("");
                    }
                }
            }
        });


        et_newpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The three ints are joined with no separators, so start 0, after 1, count 0 logs
                // as "010".
                LogUtil.i(TAG, "beforeTextChanged: " + start + after + count);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                LogUtil.i(TAG, "onTextChanged: " + start + before + count);
            }

            public void afterTextChanged(Editable edt) {
                // Text longer than six characters wipes the whole field rather than cutting it
                // back to six.
                if (edt.length() > 6) {
                    et_newpwd.setText("");
                    et_newpwd.setFocusable(true);
                    Utils.showToast(getActivity(), "请输入6位数字密码");
                    return;
                }
            }
        });


        et_ensurenewpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.i(TAG, "beforeTextChanged: " + start + after + count);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                LogUtil.i(TAG, "onTextChanged: " + start + before + count);
            }

            public void afterTextChanged(Editable edt) {
                if (edt.length() > 6) {
                    et_ensurenewpwd.setText("");
                    et_ensurenewpwd.setFocusable(true);
                    Utils.showToast(getActivity(), "请输入6位数字密码");
                    return;
                }
            }
        });

    }

    /**
     * Despite the name, no SMS is sent here; it posts the password change itself.
     */
    public void sendSmsRequest() throws JSONException {

        progressDialog.show();

        String url = UrlConstants.getupdateTransPwdPwdUrl();
        JSONObject jsonObject = new JSONObject();
        // The phone number comes from saved preferences, not from anything typed on this screen.
        jsonObject.put("phone", PreferencesUtils.getString(this,
                PreferencesUtils.PHONE));
        // Both codes are read from the extras of the Intent that opened this screen, under the
        // keys "smsCode" and "msgCode".
        jsonObject.put("smsCode", getIntent().getExtras().getString("smsCode"));
        jsonObject.put("msgCode", getIntent().getExtras().getString("msgCode"));
        // No old password is sent; the request carries the SMS codes from the earlier step
        // instead.
        jsonObject.put("oldPwd", "");
        // Only the MD5 hash of the new password is placed in the request body, never the typed
        // digits.
        jsonObject.put("newPwd", MD5Util.md5(et_newpwd.getText().toString()));
        jsonObject.put("appType", "android");

        HttpRequest http = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                LogUtil.e("result***", response);
                // The dialog is dismissed before parsing, so it closes whatever the response code
                // is.
                XiugaiPayPwdActivity.this.progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // Only "000" counts as success; any other respCode leaves the screen open and
                // shows no message.
                if (null != map.get("respCode") && map.get("respCode").toString().equals("000")) {
                    Utils.showToast(XiugaiPayPwdActivity.this, "修改密码成功");
                    BaseApplication.getInstance().exitUpdatePwd();
                }
            }

            @Override
            public void onErrorResponse() {
                XiugaiPayPwdActivity.this.progressDialog.dismiss();
                Utils.showToast(XiugaiPayPwdActivity.this, XiugaiPayPwdActivity.this.getResources().getString(R.string.error_prompt));
            }
        };

        // postToken sends the body together with the saved login token.
        http.postToken(url, jsonObject, PreferencesUtils.getString(this,
                PreferencesUtils.TOKEN));
    }
}
