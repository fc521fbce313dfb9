/*
 * Fetches a WeChat activation link for the current merchant and shows it as a QR code to scan.
 * initView sets the title and back button and sends the request with the saved merchant id and
 * token. The response callback turns the returned wxUrl into a bitmap. The progress dialog shown
 * before the request is dismissed in both callbacks.
 */
package com.project.purse.activity_merchants.selfcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户微信开通：取 /getwxUrl 的 wxUrl，显示成二维码供商户用微信扫码完成开通。
 */
public class wxOpenActivity_merchants extends BaseActivity {

    private ImageView iv_wx_code;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_wx_open_merchants);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("微信开通");
        iv_wx_code = (ImageView) findViewById(R.id.iv_wx_code);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // JSONException can only come from json.put while building the body. It is printed, and no
        // request goes out.
        try {
            sendWxUrlRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendWxUrlRequest() throws JSONException {
        progressDialog.show();
        JSONObject json = new JSONObject();
        // The merchant id is read from the saved preferences and is the only field in the body.
        json.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // Both code "000" and a wxUrl are needed. Otherwise the image stays as the layout
                // left it and no message appears.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000") && map.get("wxUrl") != null) {
                    iv_wx_code.setImageBitmap(Utils.createQRImage(map.get("wxUrl").toString()));
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getGetwxUrl(), json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
