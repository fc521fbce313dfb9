/*
 * Lets the user enter a new login phone number and checks it locally. It then asks the server
 * which verification the change needs and opens a face-liveness page or an SMS page, both with the
 * number and CodeType "Update". A separate link opens a static notice page in the web activity.
 * The local checks run in order (empty, length not 11, then Utils.isMobileNO) and stop at the
 * first failure with a toast, so only an 11-character number that passes isMobileNO is sent.
 */
package com.project.purse.activity.selfcenter.sett;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_update;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLoginPhoneActivity extends BaseActivity {

    CleanableEditText mEditText_update_phone;
    TextView tv_title;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_update_login_phone);
    }

    @Override
    public void initView() {
        mEditText_update_phone =  findViewById(R.id.mEditText_update_phone);
        tv_title =  findViewById(R.id.tv_title);
        tv_title.setText("更换登录账号");
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mText_update_xingqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                // The notice URL comes from a static UrlConstants_html method, and the "text"
                // extra carries the page title.
                intent.putExtra("content", UrlConstants_html.getUrl_static_infoUpdate());
                intent.putExtra("text", "更新账号须知");
                startActivity(intent);
            }
        });
        findViewById(R.id.bt_update_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty and gets the
                // enter-number toast.
                String updateLogin  = mEditText_update_phone.getText().toString().trim();
                if (updateLogin.equals("")){
                    Utils.showToast(getActivity(), "请输入手机号");
                    return;
                }
                // Length is checked before the format, so a 10-digit entry gets the correct-number
                // toast rather than the format one.
                if (updateLogin.length() != 11) {
                    Utils.showToast(getActivity(), "请输入正确的手机号");
                    return;
                }
                if (!Utils.isMobileNO(updateLogin)) {
                    Utils.showToast(getActivity(), "手机号格式不正确");
                    return;
                }
                try {
                    // Reads and trims the field again, which gives the same value that was just
                    // validated.
                    sendUpdateLoginPhoneType(mEditText_update_phone.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 查询更换登录账号的验证方式
     */
    public void sendUpdateLoginPhoneType(String updateLogin) throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getQueryUpdateLoginPhoneType();
        JSONObject params = new JSONObject();
        params.put("updateLogin", updateLogin);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String jsonStr) {
                progressDialog.dismiss();
                Map<String, Object> json = parseJsonMap(jsonStr);
                LogUtil.i("onResponse: " + json.toString());

                // A missing respCode ends silently, with no message. A non-"000" code instead
                // shows a dialog with respDesc, or "账号异常" when the reply has none.
                if (json.get("respCode") == null) {
                    return ;
                }
                if (!json.get("respCode").toString().equals("000")) {
                    AuthUtils.showDialogRespDesc(getActivity(), 1, "提示", json.containsKey("respDesc")?json.get("respDesc").toString():"账号异常");
                    return;
                }
                String verifyType = json.containsKey("verifyType")?json.get("verifyType").toString():"0";//1是刷脸验证，否则短信验证
                // Defaults to empty and is passed on only along the face path.
                String FaceType = json.containsKey("FaceType")?json.get("FaceType").toString():"";
                Intent intent ;
                // Both pages receive CodeType "Update" and the number. Only the face page also
                // gets FaceType, and only the SMS page also gets type "0".
                if (verifyType.equals("1")){
                    intent = new Intent(getActivity(), FaceLivenessExpActivity_update.class);
                    intent.putExtra("FaceType", FaceType);
                    intent.putExtra("CodeType", "Update");
                    intent.putExtra("updateLogin", updateLogin);
                }else {
                    intent = new Intent(getActivity(), UpdateLoginPhoneSmsActivity.class);
                    intent.putExtra("CodeType", "Update");
                    intent.putExtra("updateLogin", updateLogin);
                    intent.putExtra("type", "0");
                }
                startActivity(intent);
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        }.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
