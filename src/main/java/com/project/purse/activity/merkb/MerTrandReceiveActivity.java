/*
 * Shows the result of a payment or collection order sent in a chat, fetched from the server each
 * time the screen comes to the front. initLayout copies the intent extras into string fields, and
 * initView binds the views and makes the top-left row close the screen. onResume then calls
 * sendQueryTrand, which posts the order key, friend id and message id with the stored token. On a
 * "000" reply it picks the header text, icon and time labels from chitchatTrandType and the
 * returned orderStatus, then fills in the goods block. A progress dialog is shown before the
 * request and dismissed in both callbacks.
 */
package com.project.purse.activity.merkb;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value shown comes from the query reply, not from the extras; the extras only identify the
 * order and choose the header layout.
 */
public class MerTrandReceiveActivity extends BaseActivity {

    private ImageView mImage_trand_con_logo;
    private ImageView mImage_trand_con_goodsLogo;
    private TextView mText_trand_con_cont;
    private TextView mText_trand_con_Amt;
    private TextView mText_trand_con_create;
    private TextView mText_trand_con_createTime;
    private TextView mText_trand_con_fishTime;
    private TextView mText_trand_con_goodsName;
    private TextView mText_trand_con_goodAmt;
    private TextView mText_trand_con_goodQuantity;
    private LinearLayout mLIn_trand_con_fish;

    private LinearLayout mLin_left;

    /**
     * Defaults to an empty string, but initLayout replaces each field with getStringExtra, which
     * gives null when the extra is absent.
     */
    private String chitchatTrand = "";
    private String friendId = "";
    private String friendName = "";
    private String msgId = "";
    private String merkbId = "";
    private String orderAmt = "";
    private String chitchatTrandType = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_mer_trand_receive);
        // chitchatTrandType is the only value that picks the branch in onResponse; friendName only
        // feeds the header sentences.
        chitchatTrandType = getIntent().getStringExtra("chitchatTrandType");
        chitchatTrand = getIntent().getStringExtra("chitchatTrand");
        friendId = getIntent().getStringExtra("friendId");
        friendName = getIntent().getStringExtra("friendName");
        msgId = getIntent().getStringExtra("msgId");
        merkbId = getIntent().getStringExtra("merkbId");
        orderAmt = getIntent().getStringExtra("orderAmt");
        // The orderAmt extra is only logged here, because the amount on screen is read from the
        // reply.
        LogUtil.i("initLayout: chitchatTrand:" + chitchatTrand + ",chitchatTrandType:" +
                chitchatTrandType + ",friendId:" + friendId + ",friendName:" +
                friendName + ",msgId:" + msgId + ",merkbId:" + merkbId + ",orderAmt:" + orderAmt);
    }

    @Override
    public void initView() {
        mLin_left = (LinearLayout) findViewById(R.id.mLin_left);

        mImage_trand_con_logo = (ImageView) findViewById(R.id.mImage_trand_con_logo);
        mText_trand_con_cont = (TextView) findViewById(R.id.mText_trand_con_cont);
        mText_trand_con_Amt = (TextView) findViewById(R.id.mText_trand_con_Amt);
        mText_trand_con_create = (TextView) findViewById(R.id.mText_trand_con_create);
        mText_trand_con_createTime = (TextView) findViewById(R.id.mText_trand_con_createTime);
        mText_trand_con_fishTime = (TextView) findViewById(R.id.mText_trand_con_fishTime);
        mLIn_trand_con_fish = (LinearLayout) findViewById(R.id.mLIn_trand_con_fish);

        mImage_trand_con_goodsLogo = (ImageView) findViewById(R.id.mImage_trand_con_goodsLogo);
        mText_trand_con_goodsName = (TextView) findViewById(R.id.mText_trand_con_goodsName);
        mText_trand_con_goodAmt = (TextView) findViewById(R.id.mText_trand_con_goodAmt);
        mText_trand_con_goodQuantity = (TextView) findViewById(R.id.mText_trand_con_goodQuantity);

        // The row only finishes the activity, with no request, unlike the cancel flow on the
        // security screen.
        mLin_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Querying here rather than once in initView refreshes the order each time the user comes
        // back to the screen, for example after paying elsewhere.
        super.onResume();
        try {
            sendQueryTrand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendQueryTrand() throws JSONException {
        //sendQueryTrand， POST
        JSONObject jsonObject = new JSONObject();
        String url = UrlConstants.getQueryTrand();
        jsonObject.put("chitchatTrand", chitchatTrand);
        jsonObject.put("friendId", friendId);
        jsonObject.put("msgId", msgId);
        // The dialog opens before the request starts and is closed by both onResponse and
        // onErrorResponse.
        progressDialog.show();
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String json) {
                progressDialog.dismiss();
                // The reply is turned into a flat map, and every field below is read from it by
                // key.
                Map<String, Object> resultParams = parseJsonMap(json);
                LogUtil.i(TAG, "onResponse: " + resultParams.toString());

                // Only a "000" code updates the screen; a missing or other code leaves every view
                // as laid out and shows no message.
                if (null != resultParams.get("respCode") && Objects.requireNonNull(resultParams.get("respCode")).
                        toString().equals("000")) {

                    // Each reply field falls back to an empty string when its key is absent, so a
                    // missing goodAmt still shows just "¥".
                    String goodName = "";
                    if (resultParams.containsKey("goodName")) {
                        goodName = resultParams.get("goodName").toString();
                    }
                    // The fallback "I" matches neither "S" nor "F". A reply without orderStatus
                    // therefore shows the waiting state for types "5" and "3", and changes no
                    // header view for type "1".
                    String orderStatus = "I";
                    if (resultParams.containsKey("orderStatus")) {
                        orderStatus = resultParams.get("orderStatus").toString();
                    }
                    String goodPhoto = "";
                    if (resultParams.containsKey("goodPhoto")) {
                        goodPhoto = resultParams.get("goodPhoto").toString();
                    }

                    String goodAmt = "";
                    if (resultParams.containsKey("goodAmt")) {
                        goodAmt = resultParams.get("goodAmt").toString();
                    }
                    String goodQuantity = "";
                    if (resultParams.containsKey("goodQuantity")) {
                        goodQuantity = resultParams.get("goodQuantity").toString();
                    }
                    // This local shadows the orderAmt field, so the order total shown at the end
                    // is the server's figure.
                    String orderAmt = "";
                    if (resultParams.containsKey("orderAmt")) {
                        orderAmt = resultParams.get("orderAmt").toString();
                    }
                    String orderType = "";
                    if (resultParams.containsKey("orderType")) {
                        orderType = resultParams.get("orderType").toString();
                    }
                    String finishTime = "";
                    if (resultParams.containsKey("finishDateTimeS")) {
                        finishTime = resultParams.get("finishDateTimeS").toString();
                    }
                    String createTime = "";
                    if (resultParams.containsKey("createDateTimeS")) {
                        createTime = resultParams.get("createDateTimeS").toString();
                    }

                    // Types "5" and "3" depend on orderStatus: "S" shows the complete icon and
                    // both times with the finish row visible, and any other status shows the wait
                    // icon with the finish row hidden.
                    if (chitchatTrandType.equals("5") || chitchatTrandType.equals("3")) {
                        if (orderStatus.equals("S")) {
                            mText_trand_con_cont.setText("已向" + friendName + "成功收款");
                            mImage_trand_con_logo.setImageResource(R.drawable.img_mer_trand_icon_complete);
                            mText_trand_con_create.setText("订单生成时间");
                            mText_trand_con_createTime.setText(createTime);
                            mText_trand_con_fishTime.setText(finishTime);
                            mLIn_trand_con_fish.setVisibility(View.VISIBLE);
                        } else { //待付款
                            mText_trand_con_cont.setText("等待" + friendName + "付款");
                            mText_trand_con_create.setText("订单生成时间");
                            mText_trand_con_createTime.setText(createTime);
                            mLIn_trand_con_fish.setVisibility(View.GONE);
                            mImage_trand_con_logo.setImageResource(R.drawable.img_mer_trand_icon_wait);
                        }
                    } else if (chitchatTrandType.equals("6") || chitchatTrandType.equals("7")) {
                        mText_trand_con_cont.setText("已向" + friendName + "成功付款");
                        mImage_trand_con_logo.setImageResource(R.drawable.img_mer_trand_icon_complete);
                        mText_trand_con_create.setText("付款时间");
                        mText_trand_con_createTime.setText(createTime);
                        mText_trand_con_fishTime.setText(finishTime);
                        mLIn_trand_con_fish.setVisibility(View.VISIBLE);
                    } else if (chitchatTrandType.equals("2")) {
                        mText_trand_con_cont.setText(friendName + "已向你成功付款");
                        mImage_trand_con_logo.setImageResource(R.drawable.img_mer_trand_icon_complete);
                        mText_trand_con_create.setText("付款时间");
                        mText_trand_con_createTime.setText(createTime);
                        mText_trand_con_fishTime.setText(finishTime);
                        mLIn_trand_con_fish.setVisibility(View.VISIBLE);
                    } else if (chitchatTrandType.equals("1")) {
                        if (orderStatus.equals("S")) {
                            mText_trand_con_cont.setText("已向" + friendName + "成功付款");
                            mImage_trand_con_logo.setImageResource(R.drawable.img_mer_trand_icon_complete);
                            mText_trand_con_create.setText("付款时间");
                            mText_trand_con_createTime.setText(createTime);
                            mLIn_trand_con_fish.setVisibility(View.GONE);
                        } else if (orderStatus.equals("F")) {
                            mText_trand_con_cont.setText("来自" + friendName + "的收款订单已失效");
                            mImage_trand_con_logo.setImageResource(R.drawable.img_pay_defeat);
                            mText_trand_con_create.setText("订单生成时间");
                            mText_trand_con_createTime.setText(createTime);
                            mLIn_trand_con_fish.setVisibility(View.GONE);
                        }
                    } else {
                        mText_trand_con_cont.setText("向" + friendName + "付款失败");
                        mImage_trand_con_logo.setImageResource(R.drawable.img_pay_defeat);
                        mText_trand_con_create.setText("订单生成时间");
                        mText_trand_con_createTime.setText(createTime);
                        mLIn_trand_con_fish.setVisibility(View.GONE);
                    }
                    // An empty goodPhoto shows the default image instead of loading from a URL.
                    if (goodPhoto.length() > 0) {
                        Utils.ImageLoadView(goodPhoto, mImage_trand_con_goodsLogo);
                    } else {
                        mImage_trand_con_goodsLogo.setImageResource(R.drawable.img_default_avatar);
                    }
                    mText_trand_con_goodsName.setText(goodName);
                    // The goods price and order total get a yuan prefix and the quantity an "x",
                    // so a quantity of 2 is shown as "x2".
                    mText_trand_con_goodAmt.setText("¥" + goodAmt);
                    mText_trand_con_Amt.setText("¥" + orderAmt);
                    mText_trand_con_goodQuantity.setText("x" + goodQuantity);
                }
            }

            @Override
            public void onErrorResponse() {
                // On a network failure only a toast appears, and the views keep their previous
                // content.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        // The request is sent with the token saved in preferences.
        request.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
