/*
 * Lets the user set a six-digit payment password. The submit handler checks the two fields in a
 * fixed order and stops at the first failed check, showing a toast. Only when every check passes
 * does it call sendAddPayPwdRequest, which posts an MD5 hash of the password together with stored
 * account values. A "000" response records locally that the password is set, calls
 * BaseApplication.exitUpdatePwd and closes the screen; any other outcome leaves the screen open.
 */
package com.project.purse.activity.selfcenter.sett.paypwd;

import android.app.Activity;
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
import com.project.purse.util.PwdCheckUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPayPwdActivity extends BaseActivity {


    private TextView tv_title;
    private ImageButton leftButton;//返回
    private EditText ac_add_paypwd;
    private EditText ac_add_ensurepaypwd;
    private Button bt_submitadd;

    @Override
    public void initLayout() {
        setContentView(R.layout.add_paypwd);
    }

    @Override
    public void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);

        ac_add_paypwd = (EditText) findViewById(R.id.ac_add_paypwd);
        ac_add_ensurepaypwd = (EditText) findViewById(R.id.ac_add_ensurepaypwd);
        bt_submitadd = (Button) findViewById(R.id.bt_submitadd);

        tv_title.setText("设置支付密码");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The else-if order matters: the first field must pass the empty, length,
        // PwdCheckUtil.isNotAllSame and PwdCheckUtil.isNotConsecutive checks before the
        // confirmation field is looked at at all.
        bt_submitadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming here means input made only of spaces counts as empty. The length check
                // below uses the untrimmed text, so spaces there count toward the six characters.
                if (ac_add_paypwd.getText().toString().trim().equals(""))
                {
                    Utils.showToast("请输入支付密码");
                }
                else if (ac_add_paypwd.getText().toString().length()!=6)
                {
                    // Failing a rule on the first field clears both fields, so the user re-enters
                    // the whole pair instead of confirming a rejected value.
                    Utils.showToast("请确认密码是否为6位数字");
                    ac_add_paypwd.setText("");
                    ac_add_ensurepaypwd.setText("");
                }
                else if (!PwdCheckUtil.isNotAllSame(ac_add_paypwd.getText().toString()))
                {
                    Utils.showToast("请不要使用相同的数字。");
                    ac_add_paypwd.setText("");
                    ac_add_ensurepaypwd.setText("");
                }
                else if (!PwdCheckUtil.isNotConsecutive(ac_add_paypwd.getText().toString()))
                {
                    Utils.showToast("请不要使用连续的数字。");
                    ac_add_paypwd.setText("");
                    ac_add_ensurepaypwd.setText("");
                }
                else if (ac_add_ensurepaypwd.getText().toString().trim().equals(""))
                {
                    Utils.showToast("请输入确认支付密码");
                }
                else if (!ac_add_ensurepaypwd.getText().toString().trim().equals(ac_add_paypwd.getText().toString().trim()))
                {
                    // Only the confirmation is cleared here, since the first field has already
                    // passed every rule.
                    Utils.showToast("两次密码不一致,请重新输入");
                    ac_add_ensurepaypwd.setText("");
                }
                else
                {

                    try {
                        // A JSONException can only come from building the body, before the request
                        // is posted. It is printed and nothing is sent.
                        sendAddPayPwdRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    public void sendAddPayPwdRequest() throws JSONException {

        // Shown before the request and dismissed in both onResponse and onErrorResponse, so every
        // outcome closes it.
        progressDialog.show();

        String url = UrlConstants.getAddPayPwd();

        JSONObject jsonObject = new JSONObject();
        // merId, phone and the token used below are read from preferences that must already be
        // saved; this screen never writes them.
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("appType", "android");
        jsonObject.put("phone",PreferencesUtils.getString(getActivity(),PreferencesUtils.PHONE));
        // Spaces are stripped before hashing, so the server only ever gets the MD5 digest, never
        // the typed digits.
        jsonObject.put("newPwd",MD5Util.md5(ac_add_paypwd.getText().toString().replaceAll(" ","")));

        HttpRequest request=new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map map = parseJsonMap(result);
                // A response with no respCode is treated the same as a non-"000" code: the same
                // failure toast is shown.
                if (map.get("respCode") != null) {

                    if ( map.get("respCode").toString().equals("000")) {

                        Utils.showToast(getActivity(), "设置支付密码成功");

                        // The stored "1" records locally that a payment password now exists.
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, "1");

                        BaseApplication.getInstance().exitUpdatePwd();

                        // finish runs only on success. On failure the screen stays open with both
                        // fields still filled.
                        finish();

                    } else {

                        Utils.showToast(getActivity(), "设置支付密码失败");

                    }
                } else {
                    Utils.showToast(getActivity(), "设置支付密码失败");
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        };
        // The stored TOKEN is passed with the JSON body to authenticate the request.
        request.postToken(url,jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
    /**
     * Returns this activity so the anonymous listeners and the HttpRequest callbacks can pass it
     * as the context for preferences and toasts.
     */
    @Override
    public Activity getActivity()
    {
        return AddPayPwdActivity.this;
    }
}
