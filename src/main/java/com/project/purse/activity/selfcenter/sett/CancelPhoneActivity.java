/*
 * Lets the user withdraw a pending account deletion. It shows the phone and deletion time passed
 * in as the cancelPhone and cancelTime extras, and its button posts that phone as loginName. A 000
 * reply shows respDesc, or a default success text, in a dialog. Any other code shows it, or a
 * default failure text, as a toast.
 */
package com.project.purse.activity.selfcenter.sett;

import android.view.View;
import android.widget.TextView;

import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撤销注销申请
 *
 */
public class CancelPhoneActivity extends BaseActivity {
    /**
     * Replaced in initView by the cancelPhone extra, which is null if the starting intent omits
     * it. The request sends whatever value is held here.
     */
    private String cancelPhone="";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_cancel_phone);
    }

    @Override
    public void initView() {
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_title)).setText("撤销注销账号");

        findViewById(R.id.bt_cancel_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A JSONException from putting loginName is only logged, and no request
                    // follows.
                    sendCancelPhone();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        cancelPhone = getIntent().getStringExtra("cancelPhone");
        String cancelTime = getIntent().getStringExtra("cancelTime");
        ((TextView)findViewById(R.id.mText_cancel_phone)).setText(cancelPhone);
        ((TextView)findViewById(R.id.mText_cancel_time)).setText(cancelTime);
    }

    public void sendCancelPhone() throws JSONException {

        progressDialog.show();
        final String url = UrlConstants.getRevokeCancelPhone();
        JSONObject params = new JSONObject();
        params.put("loginName",cancelPhone);

        HttpRequest request = new HttpRequest(this.getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i("onResponse: "+map.toString());
                // A reply without respCode only closes the progress dialog.
                if (map.get("respCode") != null) {
                    String causeCode = Objects.requireNonNull(map.get("respCode")).toString();
                    if (causeCode.equals("000")) {
                        String causeDesc = map.containsKey("respDesc") ? Objects.requireNonNull(map.get("respDesc")).toString() : "已成功撤销注销";
                        AuthUtils.showDialogRespDesc(getActivity(), 1, "提示",
                                (causeDesc));
                    } else {
                        String causeDesc = map.containsKey("respDesc") ? Objects.requireNonNull(map.get("respDesc")).toString() : "撤销注销失败";
                        Utils.showToast(getActivity(), causeDesc);
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // Errors just close the progress dialog, with no message.
                progressDialog.dismiss();
            }
        };
        // Sent with plain post, and no stored token is passed.
        request.post(url, params);
    }

}
