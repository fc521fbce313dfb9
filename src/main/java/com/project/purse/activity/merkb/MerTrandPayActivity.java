/*
 * Shows a payment request that a friend sent in a chat. It reads the trade identifiers from the
 * Intent and, on every onResume, queries the order from the server and fills the merchant and
 * goods views. The confirm button branches on the last query: before any success it queries again;
 * if isProgressing is "1" it warns that payment is already under way; otherwise it opens a payment
 * dialog. That dialog either reports the goods as unavailable, for goodType "0" or "3", or
 * forwards to YlOnlineCodeActivityBank with the chat trade string and amount. The query response
 * writes goodType, isProgressing, orderAmt, merkbId and orderLoaded, and the click handlers read
 * them.
 */
package com.project.purse.activity.merkb;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.RoundImageView;
import com.evtevia.view.YuanJiaoImageView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MerTrandPayActivity extends BaseActivity {

    private LinearLayout mLin_left;
    private TextView tv_title;
    private RoundImageView mImage_trand_con_merlogo;
    private TextView mText_trand_con_merName,mText_trand_con_Amt,mText_trand_con_merjianjie;
    private ImageView mImage_trand_con_merup;
    private ImageView mImage_button_confirm_pay;
    private YuanJiaoImageView mImage_trand_con_goodsLogo;
    private TextView mText_trand_con_goodsName,mText_trand_con_goodAmt,mText_trand_con_goodQuantity;
    /**
     * Sent in the order query and passed on unchanged as the "content" extra to the payment
     * screen.
     */
    private String chitchatTrand = "";
    private String friendId = "";
    private String friendName = "";
    private String msgId = "";
    private String merkbId = "";
    private String orderAmt = "";
    /**
     * Only the value "1" is treated as in progress; an empty value, as before any reply, falls to
     * the payment dialog.
     */
    private String isProgressing = "";
    /**
     * Empty until a reply arrives; a reply without the key sets "1", so a missing goodType counts
     * as available.
     */
    private String goodType = "";
    /**
     * Set only by a "000" reply and never reset, so later taps skip the re-query even if a later
     * refresh fails.
     */
    private boolean orderLoaded = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_mer_trand_pay);
        chitchatTrand = getIntent().getStringExtra("chitchatTrand");
        friendId = getIntent().getStringExtra("friendId");
        friendName = getIntent().getStringExtra("friendName");
        msgId = getIntent().getStringExtra("msgId");
        merkbId = getIntent().getStringExtra("merkbId");
        // The amount from the Intent is shown only until the query reply overwrites it.
        orderAmt = getIntent().getStringExtra("orderAmt");
    }

    @Override
    public void initView() {
        mLin_left = findViewById(R.id.mLin_left);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(friendName+"的收款");
        mImage_trand_con_merlogo = findViewById(R.id.mImage_trand_con_merlogo);
        mText_trand_con_merName = findViewById(R.id.mText_trand_con_merName);
        mText_trand_con_merjianjie = findViewById(R.id.mText_trand_con_merjianjie);
        mImage_trand_con_merup = findViewById(R.id.mImage_trand_con_merup);
        mText_trand_con_Amt = findViewById(R.id.mText_trand_con_Amt);
        mImage_button_confirm_pay = findViewById(R.id.mImage_button_confirm_pay);
        mImage_trand_con_goodsLogo = findViewById(R.id.mImage_trand_con_goodsLogo);
        mText_trand_con_goodsName = findViewById(R.id.mText_trand_con_goodsName);
        mText_trand_con_goodAmt = findViewById(R.id.mText_trand_con_goodAmt);
        mText_trand_con_goodQuantity = findViewById(R.id.mText_trand_con_goodQuantity);
        mLin_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImage_trand_con_merup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the storefront with fixed myMerkbType "0" and friendIdType "1", and uses
                // merkbId as last set by the query reply.
                startActivity(new Intent(getActivity(),MerContentActivity.class)
                        .putExtra("myMerkbType","0")
                        .putExtra("friendName",friendName)
                        .putExtra("friendId",friendId)
                        .putExtra("friendIdType","1")
                        .putExtra("merkbId",merkbId));
            }
        });
        mImage_button_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first query succeeds the order status is unknown, so a tap before that
                // queries the order again instead of opening a dialog.
                if (!orderLoaded){
                    try {
                        sendQueryTrand();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Uses the isProgressing value from the last successful query; string comparison
                // means "01" or " 1" would not count.
                if (isProgressing.equals("1")){
                    showDialog();
                }else {
                    showAuthDialog();
                }
            }
        });
    }

    /**
     * Builds a single-button notice: the second button is hidden, and tapping the first only
     * dismisses the dialog.
     */
    public void showDialog(){
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.new_prompt_dialog, null);
        ((TextView)v.findViewById(R.id.txt_title)).setText("提示");
        TextView btn_bind_next=v.findViewById(R.id.bt_bind);
        btn_bind_next.setText("订单正在支付中，请勿重复付款！");
        btn_bind_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        TextView btn_bind_next1=v.findViewById(R.id.bt_nobind);
        btn_bind_next1.setVisibility(View.GONE);
        dialogs.setContentView(v);
        dialogs.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-queries each time the activity returns to the foreground, so status changes made
            // on other screens show here.
            sendQueryTrand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payment dialog from the goodType and orderAmt set by the last query.
     */
    public void showAuthDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View v1 = getLayoutInflater().inflate(R.layout.new_prompt_dialog_fk, null);
        LinearLayout mLin_right = v1.findViewById(R.id.mLin_right);
        TextView mText_trand_con_cont = v1.findViewById(R.id.mText_trand_con_cont);
        TextView mText_trand_con_Amt = v1.findViewById(R.id.mText_trand_con_Amt);
        ImageView mImage_button_confirm_pay = v1.findViewById(R.id.mImage_button_confirm_pay);
        // The pay button starts hidden and is shown only in the available branch, so goods that
        // are off sale cannot be paid from here.
        mImage_button_confirm_pay.setVisibility(View.GONE);
        // For example, goodType "3" shows a red message with a blank amount, while "1" with
        // orderAmt "12.50" shows the payee line and "¥12.50".
        if (goodType.equals("0") || goodType.equals("3")){
            mText_trand_con_cont.setText("该商品已下架，请联系收款人处理！");
            mText_trand_con_cont.setTextColor(getResources().getColor(R.color.red));
            mText_trand_con_Amt.setText("");
        }else {
            mText_trand_con_cont.setText("向"+friendName+"付款");
            mText_trand_con_cont.setTextColor(getResources().getColor(R.color.real_black));
            mText_trand_con_Amt.setText("¥"+orderAmt);
            mImage_button_confirm_pay.setVisibility(View.VISIBLE);
        }
        mImage_button_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MinTran, feeType, CodeType and isC2c are fixed values; only content and transAmt
                // vary with the order.
                Intent intent = new Intent(getActivity(), YlOnlineCodeActivityBank.class)
                        .putExtra("content", chitchatTrand)
                        .putExtra("transAmt", ""+orderAmt)
                        .putExtra("MinTran", "0")
                        .putExtra("feeType", "0")
                        .putExtra("CodeType", "100")
                        .putExtra("isC2c","1");
                startActivity(intent);
                // Finishing here means returning from the payment screen skips this page; the
                // dialog is then dismissed so its window does not outlive the finishing activity.
                finish();
                dialog.dismiss();
            }
        });
        mLin_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v1);
        dialog.show();
    }

    /**
     * Posts chitchatTrand, friendId and msgId with the stored token. The progress dialog is
     * dismissed first thing in both callbacks, so it closes whatever the outcome.
     */
    public void sendQueryTrand() throws JSONException {
        JSONObject requestObject = new JSONObject();
        String httpEndUrl = UrlConstants.getQueryTrand();
        requestObject.put("chitchatTrand", chitchatTrand);
        requestObject.put("friendId", friendId);
        requestObject.put("msgId", msgId);
        progressDialog.show();
        HttpRequest request = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String jsonString) {
                progressDialog.dismiss();
                Map<String, Object> jsonMap = parseJsonMap(jsonString);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + jsonMap.toString());
                // With no respCode nothing else happens, and orderLoaded keeps its earlier value.
                if (jsonMap.get("respCode") == null) {

                } else if (Objects.requireNonNull(jsonMap.get("respCode")).toString().equals("000")) {
                    // From here on the confirm button opens a dialog instead of re-querying.
                    orderLoaded = true;
                    merkbId = jsonMap.containsKey("merkbId") ? jsonMap.get("merkbId").toString() : "";
                    String merkbName = jsonMap.containsKey("merkbName") ? jsonMap.get("merkbName").toString() : "";
                    isProgressing = jsonMap.containsKey("isProgressing") ? jsonMap.get("isProgressing").toString() : "";
                    String merkblogo = jsonMap.containsKey("merkblogo") ? jsonMap.get("merkblogo").toString() : "";
                    String goodName = jsonMap.containsKey("goodName") ? jsonMap.get("goodName").toString() : "";
                    String orderStatus = jsonMap.containsKey("orderStatus") ? jsonMap.get("orderStatus").toString() : "";
                    String goodPhoto = jsonMap.containsKey("goodPhoto") ? jsonMap.get("goodPhoto").toString() : "";
                    String goodAmt = jsonMap.containsKey("goodAmt") ? jsonMap.get("goodAmt").toString() : "";
                    String goodQuantity = jsonMap.containsKey("goodQuantity") ? jsonMap.get("goodQuantity").toString() : "";
                    // The fallback "1" differs from the empty default the other fields get; it
                    // keeps the available branch when the key is missing.
                    goodType = jsonMap.containsKey("goodType") ? jsonMap.get("goodType").toString() : "1";
                    orderAmt = jsonMap.containsKey("orderAmt") ? jsonMap.get("orderAmt").toString() : "";
                    String orderType = jsonMap.containsKey("orderType") ? jsonMap.get("orderType").toString() : "";
                    String finishDateTimeS = jsonMap.containsKey("finishDateTimeS") ? jsonMap.get("finishDateTimeS").toString() : "";
                    String createDateTimeS = jsonMap.containsKey("createDateTimeS") ? jsonMap.get("createDateTimeS").toString() : "";

                    mText_trand_con_merName.setText(merkbName);
                    // The brief view shows the merchant name as well; the reply's other fields are
                    // not put into these views.
                    mText_trand_con_merjianjie.setText(merkbName);
                    mText_trand_con_Amt.setText(orderAmt);
                    if (merkblogo.length()>0){
                        Utils.ImageLoadView(merkblogo,mImage_trand_con_merlogo);
                    }else {
                        mImage_trand_con_merlogo.setImageResource(R.drawable.db_home_footbar);
                    }
                    mText_trand_con_goodsName.setText(goodName);
                    mText_trand_con_goodAmt.setText(goodAmt);
                    // Quantity gets an "x" prefix, so "2" shows as "x2".
                    mText_trand_con_goodQuantity.setText("x"+goodQuantity);
                    if (goodPhoto.length()>0){
                        Utils.ImageLoadView(goodPhoto,mImage_trand_con_goodsLogo);
                    }else {
                        mImage_trand_con_goodsLogo.setImageResource(R.drawable.img_default_avatar);
                    }
                }else {
                    // Any other code shows the server's respDesc, or a fixed fallback when it is
                    // absent, and closes the activity.
                    Utils.showToast(getActivity(),jsonMap.containsKey("respDesc") ? jsonMap.get("respDesc").toString() : "请求失败");
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // If no query has succeeded yet, orderLoaded stays false, so the next confirm tap
                // queries again.
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(httpEndUrl, requestObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
