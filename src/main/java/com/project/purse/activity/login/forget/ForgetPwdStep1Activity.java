/*
 * Resets the login password in two requests. The send button checks the phone number, locks itself
 * through canGetCode and starts the SMS countdown, then calls sendSmsRequest. When that reply
 * succeeds, its msgCode is stored, and submitting is blocked until msgCode holds a value. The
 * submit button validates the phone, the code and the new password, then calls
 * sendForgetPwdRequest. That request sends the MD5 hash of the password along with msgCode and
 * closes the screen when respCode is "000".
 */
package com.project.purse.activity.login.forget;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.SmsCountDownHandler;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.PwdCheckUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记登录密码：手机号 + 短信验证码 + 新密码
 */
public class ForgetPwdStep1Activity extends BaseActivity {

    private EditText et_phone, et_code, et_newpwd, et_ensurenewpwd;
    private Button bt_sendyzm;
    private SmsCountDownHandler smsHandler;
    /**
     * False from the moment a code is requested until the countdown ends or the server rejects the
     * request. While false, taps on the send button are ignored.
     */
    private boolean canGetCode = true;
    /**
     * Empty until an SMS request succeeds. Submit uses this field, not the typed code, to tell
     * whether a code was requested.
     */
    private String msgCode = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.forget_pwd);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("忘记密码");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_ensurenewpwd = (EditText) findViewById(R.id.et_ensurenewpwd);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        // Spaces are blocked and length is capped at 20, which supplies the upper bound of the
        // "8-20" rule checked on submit.
        Utils.setEditTextInhibitInputSpace(et_newpwd);
        Utils.setEditTextInhibitInputSpace(et_ensurenewpwd);
        Utils.setInputMaxLeng(et_newpwd, 20);
        Utils.setInputMaxLeng(et_ensurenewpwd, 20);

        // The handler is built on the main looper, so its countdown callbacks can update
        // bt_sendyzm directly.
        smsHandler = new SmsCountDownHandler(Looper.getMainLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                // When time runs out, the button is unlocked again.
                canGetCode = true;
                bt_sendyzm.setText("获取验证码");
            }

            @Override
            public void onCountDown(int curSecond) {
                bt_sendyzm.setText("倒计时：" + curSecond + "秒");
            }
        });

        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                if (!canGetCode) {
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Utils.showToast(getActivity(), "请输入正确的手机号");
                    return;
                }
                // The lock and the countdown start before the request goes out, so a second tap
                // during the request is ignored even before any reply arrives.
                canGetCode = false;
                smsHandler.start();
                try {
                    sendSmsRequest(phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.bt_modifu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = et_newpwd.getText().toString().trim();
                if (!Utils.isMobileNO(phone)) {
                    Utils.showToast(getActivity(), "请输入正确的手机号");
                } else if (msgCode.equals("")) {
                    Utils.showToast(getActivity(), "请先获取验证码");
                } else if (code.equals("")) {
                    Utils.showToast(getActivity(), "请输入验证码");
                } else if (password.equals("")) {
                    Utils.showToast(getActivity(), "请输入新密码");
                } else if (password.length() < 8 || PwdCheckUtil.isNumeric(password) || PwdCheckUtil.isAllLetters(password)) {
                    Utils.showToast(getActivity(), "新密码必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。");
                } else if (!password.equals(et_ensurenewpwd.getText().toString().trim())) {
                    Utils.showToast(getActivity(), "两次密码不一致,请重新输入");
                } else {
                    try {
                        sendForgetPwdRequest(phone, code, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not touch the button after the activity is
        // destroyed.
        smsHandler.stop();
    }

    public void sendSmsRequest(String phone) throws JSONException {
        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("loginName", phone);
        json.put("smsType", "20");//业务码 20-密码修改
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                // Only respCode "000" counts as success; a missing respCode is treated as failure.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    Utils.showToast(getActivity(), "发送验证码成功");
                    msgCode = map.get("msgCode") == null ? "" : map.get("msgCode").toString();
                } else {
                    // On a rejected request the countdown is cancelled and the button is unlocked
                    // straight away, so the user can retry without waiting.
                    smsHandler.stop();
                    canGetCode = true;
                    bt_sendyzm.setText("获取验证码");
                }
            }

            @Override
            public void onErrorResponse() {
                // On a network error the countdown is not stopped, so the button stays locked
                // until onTimeUp.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(UrlConstants.getModifySmsUrl(), json);
    }

    public void sendForgetPwdRequest(String phone, String smsCode, String password) throws JSONException {
        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("loginName", phone);
        json.put("smsCode", smsCode);
        // The msgCode from the SMS reply is sent back together with the code the user typed.
        json.put("msgCode", msgCode);
        // Only the MD5 hash of the trimmed password is sent.
        json.put("loginPwd", MD5Util.md5(password));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                // Any reply other than "000" just closes the dialog and keeps the form; this
                // method shows no message for it.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    Utils.showToast(getActivity(), "密码重置成功，请重新登录");
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(UrlConstants.forgetLoginPwd(), json);
    }
}
