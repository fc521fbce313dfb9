/*
 * Lets the user set a nickname. The confirm button checks that the trimmed text is 1 to 10
 * characters long, then posts it with the stored token. The screen closes after a successful reply
 * or a network error, and a link opens the naming-rules page in XYKtActivity.
 */
package com.project.purse.activity.selfcenter.smrz.shiming;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置昵称界面
 */
public class Setting_Nickname_Activity extends BaseActivity {

    private TextView tv_title;
    private TextView mText_nickname_xy;
    private CleanableEditText mEditText_setting_mNickname;
    private Button bt_Determine;

    private ImageButton leftButton;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting_nickname);
    }


    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_nickname_xy = (TextView) findViewById(R.id.mText_nickname_xy);
        tv_title.setText("设置昵称");
        mEditText_setting_mNickname = (CleanableEditText) findViewById(R.id.mEditText_setting_mNickname);
        // LimitInputTextWatcher watches the text as it is typed; the length limits are checked
        // separately, only when confirm is pressed.
        mEditText_setting_mNickname.addTextChangedListener(new LimitInputTextWatcher(mEditText_setting_mNickname));
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mText_nickname_xy.setOnClickListener(new View.OnClickListener() {// 昵称命名规范
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                // The rules page URL is passed under the "content" key and the page title under
                // "text".
                intent.putExtra("content", UrlConstants_html.getUrl_static_agreement_nick());
                intent.putExtra("text", "昵称命名规范");
                startActivity(intent);
            }
        });

        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so " ab " counts as 2 characters and input that is
                // only spaces fails the lower bound; length counts Java chars, so ten Chinese
                // characters pass and eleven are rejected.
                String mNickname = mEditText_setting_mNickname.getText().toString().trim();
                if (mNickname.length() < 1) {
                    Utils.showToast("请输入您的昵称 不超过10个字符");
                } else if (mNickname.length() > 10) {
                    Utils.showToast("昵称长度过长，控制在10位以内");
                } else {
                    try {
                        sendSetNickName();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 设置昵称
     */
    public void sendSetNickName() throws JSONException {
        // The request reads the field again and trims it, so the value sent is the one just
        // checked unless the text changes in between.
        progressDialog.show();
        String ss = UrlConstants.getSetNickName();
        JSONObject jsonObject = new JSONObject();
        // The only field sent is nickName; the stored token is attached separately by postToken.
        jsonObject.put("nickName", mEditText_setting_mNickname.getText().toString().trim());
        HttpRequest td = new HttpRequest(getApplicationContext()) {
            /**
             * 成功反馈的结果
             */
            @Override
            public void onResponse(String results) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(results);
                LogUtil.i(map.toString() + "");
                // Only success closes the screen; a refusal shows its message and the screen stays
                // open.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    finish();
                } else if (map.get("respDesc") != null) {
                    Utils.showToast(getActivity(), map.get("respDesc").toString());
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
            }
        };
        td.postToken(ss, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
