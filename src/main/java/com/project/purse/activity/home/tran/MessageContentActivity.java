/*
 * Shows the details of one transaction record, using values passed in the launching Intent's
 * extras, and offers actions on that record. initView reads each extra once and fills the header
 * fields. It then shows or hides each optional detail row depending on whether its extra is empty.
 * Money values are formatted to two decimals, and status, coupon, settlement and payment-type
 * codes are mapped to labels or icons. The order id and full order number read there are kept in
 * fields for the click handlers: the remark row opens the remark screen with the order id, the
 * copy link copies the full order number, and the refund link opens a confirmation dialog whose
 * button posts a refund request for that order number.
 */
package com.project.purse.activity.home.tran;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContentActivity extends BaseActivity {
    /**
     * Order id from the extras, forwarded to the remark screen when the remark row is tapped.
     */
    private String orderId;
    /**
     * Starts empty but is replaced in initView by the fullOrderNum extra. It is then shown in tv0,
     * copied on demand and sent as orderNo in the refund request.
     */
    private String fullOrderNum = "";
    /**
     * The pattern always prints two decimals and at least one integer digit, so "5" becomes "5.00"
     * and "0.5" becomes "0.50"; no grouping separators are added.
     */
    private final DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    public void initLayout() {
        setContentView(R.layout.message_content);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void initView() {
        // Every findViewById below needs the layout set in initLayout to be in place first.
        // Optional details are looked up as a container plus its value text, so the whole row can
        // be hidden at once.
        TextView tv_title = findViewById(R.id.tv_title);
        TextView mTextRemarks = findViewById(R.id.mTextRemarks);
        ImageView iv_types = findViewById(R.id.iv_types);
        LinearLayout line_last = findViewById(R.id.line_last);
        LinearLayout lineyl1 = findViewById(R.id.lineyl1);
        LinearLayout lineyl2 = findViewById(R.id.lineyl2);
        LinearLayout mLin_tvttype = findViewById(R.id.mLin_tvttype);

        LinearLayout line_finishStatus = findViewById(R.id.line_finishStatus);
        TextView mText_finishStatus = findViewById(R.id.mText_finishStatus);

        LinearLayout mLin_couponAmt = findViewById(R.id.mLin_couponAmt);
        TextView mText_couponAmt = findViewById(R.id.mText_couponAmt);


        LinearLayout mLin_couponType = findViewById(R.id.mLin_couponType);
        TextView mText_couponType = findViewById(R.id.mText_couponType);
        //提现手续费
        LinearLayout line_withdrawalFee = findViewById(R.id.line_withdrawalFee);
        TextView mText_withdrawalFee = findViewById(R.id.mText_withdrawalFee);
        LinearLayout line_withdrawalFeeReturn = findViewById(R.id.line_withdrawalFeeReturn);
        TextView mText_withdrawalFeeReturn = findViewById(R.id.mText_withdrawalFeeReturn);
        LinearLayout line_withdrawalFeeSecurities = findViewById(R.id.line_withdrawalFeeSecurities);
        TextView mText_withdrawalFeeSecurities = findViewById(R.id.mText_withdrawalFeeSecurities);

        //商户名
        LinearLayout line_merName = findViewById(R.id.line_merName);
        TextView mText_merName = findViewById(R.id.mText_merName);

        LinearLayout line_merNameSK = findViewById(R.id.line_merNameSK);
        TextView mText_merNameSK = findViewById(R.id.mText_merNameSK);
        LinearLayout line_merNameFK = findViewById(R.id.line_merNameFK);
        TextView mText_merNameFK = findViewById(R.id.mText_merNameFK);
        LinearLayout mLin_FeeType = findViewById(R.id.mLin_FeeType);
        TextView mText_FeeType = findViewById(R.id.mText_FeeType);
        //失败原因
        LinearLayout line_finishErrorInfo = findViewById(R.id.line_finishErrorInfo);
        TextView mText_finishErrorInfo = findViewById(R.id.mText_finishErrorInfo);
        //交易时间
        LinearLayout line_finishDate = findViewById(R.id.line_finishDate);
        TextView mText_finishDate = findViewById(R.id.mText_finishDate);
        TextView mText_copy_tv0 = findViewById(R.id.mText_copy_tv0);
        TextView mText_Refund = findViewById(R.id.mText_Refund);
        final TextView tv0 = findViewById(R.id.tv0);
        TextView tv1 = findViewById(R.id.tv1);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv3 = findViewById(R.id.tv3);
        TextView tv4 = findViewById(R.id.tv4);
        TextView tv5 = findViewById(R.id.tv5);
        TextView tv6 = findViewById(R.id.tv6);
        TextView tv7 = findViewById(R.id.tv7);
        TextView tvtypes = findViewById(R.id.tvtypes);
        TextView tvttype = findViewById(R.id.tvttype);

        // requireNonNull makes a launch without extras fail here with a NullPointerException; the
        // later getExtras calls in this method rely on that check having passed.
        fullOrderNum = Objects.requireNonNull(getIntent().getExtras()).getString("fullOrderNum");
        tv0.setText(fullOrderNum);
        tv1.setText(getIntent().getExtras().getString("str1"));
        tv2.setText(getIntent().getExtras().getString("str2"));
        tv3.setText(getIntent().getExtras().getString("str3"));
        tvtypes.setText(getIntent().getExtras().getString("str4"));
        // Only the exact text 交易成功 gets the blue colour; any other status string, including an
        // empty one, is drawn in the color_fd3a51 colour.
        if (tv3.getText().toString().equals("交易成功")) {
            tv3.setTextColor(getResources().getColor(R.color.blues));
        } else {
            tv3.setTextColor(getResources().getColor(R.color.color_fd3a51));
        }
        mText_Refund.setVisibility(View.GONE);
        orderId = getIntent().getExtras().getString("orderId");
        String remark = getIntent().getExtras().getString("remark");
        String accType = getIntent().getExtras().getString("accType");
        String finishStatus = getIntent().getExtras().getString("finishStatus");
        String withdrawalFee = getIntent().getExtras().getString("withdrawalFee");
        String withdrawalFeeReturn = getIntent().getExtras().getString("withdrawalFeeReturn");
        String withdrawalFeeSecurities = getIntent().getExtras().getString("withdrawalFeeSecurities");
        String finishErrorInfo = getIntent().getExtras().getString("finishErrorInfo");
        String finishDate = getIntent().getExtras().getString("finishDate");
        String couponAmt = getIntent().getExtras().getString("couponAmt");
        String couponType = getIntent().getExtras().getString("couponType");
        String FeeType = getIntent().getExtras().getString("FeeType");
        String merName = getIntent().getExtras().getString("merName");
        String merNameSK = getIntent().getExtras().getString("merNameSK");
        String merNameFK = getIntent().getExtras().getString("merNameFK");
        LogUtil.i("withdrawalFeeReturn = " + withdrawalFeeReturn);
        LogUtil.i("withdrawalFeeSecurities = " + withdrawalFeeSecurities);
        LogUtil.i("FeeType = " + FeeType);
        LogUtil.i("couponAmt = " + couponAmt);
        LogUtil.i("withdrawalFee = " + withdrawalFee);
        LogUtil.i("couponType = " + couponType);
        LogUtil.i("finishDate = " + finishDate);
        LogUtil.i("finishErrorInfo = " + finishErrorInfo);
        LogUtil.i("finishStatus = " + finishStatus);
        LogUtil.i("merNameFK = " + merNameFK);
        LogUtil.i("merNameSK = " + merNameSK);
        LogUtil.i("merName = " + merName);
        // Each optional row below follows the same rule: an empty extra hides the row, and any
        // other value shows the row with that value as its text.
        if (merName.equals("")) {
            line_merName.setVisibility(View.GONE);

        } else {
            line_merName.setVisibility(View.VISIBLE);
            mText_merName.setText(merName);
        }

        if (FeeType.equals("")) {
            mLin_FeeType.setVisibility(View.GONE);
        } else {
            mLin_FeeType.setVisibility(View.VISIBLE);
            mText_FeeType.setText(FeeType);
        }
        if (merNameSK.equals("")) {
            line_merNameSK.setVisibility(View.GONE);
        } else {
            line_merNameSK.setVisibility(View.VISIBLE);
            mText_merNameSK.setText(merNameSK);
        }

        if (merNameFK.equals("")) {
            line_merNameFK.setVisibility(View.GONE);
        } else {
            line_merNameFK.setVisibility(View.VISIBLE);
            mText_merNameFK.setText(merNameFK);
        }

        if (finishStatus.equals("")) {
            line_finishStatus.setVisibility(View.GONE);
        } else {//0：失败，1成功，2退款
            // A non-empty code other than 0, 1 or 2 matches no case, so the row stays visible with
            // whatever text the layout gave it.
            switch (finishStatus) {
                case "1":   //成功
                    mText_finishStatus.setText("成功");
                    break;
                case "0":   //失败
                    mText_finishStatus.setText("失败");
                    break;
                case "2":   //已退款
                    mText_finishStatus.setText("已退款");
                    break;
            }
        }

        // Unlike the other rows, this one is never set VISIBLE here. A non-empty message only
        // fills the text, so its visibility otherwise stays as the layout declares it.
        if (finishErrorInfo.equals("")) {
            line_finishErrorInfo.setVisibility(View.GONE);
        } else {
            mText_finishErrorInfo.setText(finishErrorInfo);
        }

        if (couponAmt.equals("")) {
            mLin_couponAmt.setVisibility(View.GONE);
        } else {
            mLin_couponAmt.setVisibility(View.VISIBLE);
            // Numeric text is reformatted through df, so "3.456" shows as "3.46". Text that
            // Double.valueOf cannot parse is shown unchanged instead of failing the screen.
            try {
                mText_couponAmt.setText("" + df.format(Double.valueOf(couponAmt)));
            } catch (NumberFormatException e) {
                mText_couponAmt.setText("" + couponAmt);
            }
        }
        //提现手续费
        if (withdrawalFee.equals("")) {
            line_withdrawalFee.setVisibility(View.GONE);
        } else {
            line_withdrawalFee.setVisibility(View.VISIBLE);
            // Same parse-then-fallback as the coupon amount; the two fee rows below repeat it for
            // their own extras.
            try {
                mText_withdrawalFee.setText("" + df.format(Double.valueOf(withdrawalFee)));
            } catch (NumberFormatException e) {
                mText_withdrawalFee.setText("" + withdrawalFee);
            }
        }
        if (withdrawalFeeReturn.equals("")) {
            line_withdrawalFeeReturn.setVisibility(View.GONE);
        } else {
            line_withdrawalFeeReturn.setVisibility(View.VISIBLE);
            try {
                mText_withdrawalFeeReturn.setText("" + df.format(Double.valueOf(withdrawalFeeReturn)));
            } catch (NumberFormatException e) {
                mText_withdrawalFeeReturn.setText("" + withdrawalFeeReturn);
            }
        }
        if (withdrawalFeeSecurities.equals("")) {
            line_withdrawalFeeSecurities.setVisibility(View.GONE);
        } else {
            line_withdrawalFeeSecurities.setVisibility(View.VISIBLE);
            try {
                mText_withdrawalFeeSecurities.setText("" + df.format(Double.valueOf(withdrawalFeeSecurities)));
            } catch (NumberFormatException e) {
                mText_withdrawalFeeSecurities.setText("" + withdrawalFeeSecurities);
            }

        }


        if (couponType.equals("")) {
            mLin_couponType.setVisibility(View.GONE);
        } else {
            mLin_couponType.setVisibility(View.VISIBLE);
            // Codes 0 to 4 each get a fixed red-packet label; any other non-empty code leaves the
            // row shown with its layout text.
            if (couponType.equals("0")) {
                mText_couponType.setText("新人红包");
            } else if (couponType.equals("1")) {
                mText_couponType.setText("推荐红包");
            } else if (couponType.equals("2")) {
                mText_couponType.setText("会员红包");
            } else if (couponType.equals("3")) {
                mText_couponType.setText("定额红包");
            } else if (couponType.equals("4")) {
                mText_couponType.setText("积分红包");
            }
        }

        if (finishDate.equals("")) {
            line_finishDate.setVisibility(View.GONE);
        } else {
            line_finishDate.setVisibility(View.VISIBLE);
            mText_finishDate.setText(finishDate);
        }

        // An empty remark shows the 添加备注 prompt, which is also the tap target that opens the
        // remark screen.
        if (!remark.equals("")) {
            mTextRemarks.setText(remark);
        } else {
            mTextRemarks.setText("添加备注");
        }
        if (!accType.equals("")) {
            line_last.setVisibility(View.VISIBLE);
            // Codes are compared after trim and checked by separate ifs, so " 11 " shows T+1入账. A
            // code matching none of them leaves the row visible with tvttype's existing text.
            if ((accType.trim().equals("0")) || (accType.trim().equals("10"))) {
                tvttype.setText("实时入账");
            }
            if (accType.trim().equals("100")) {
                tvttype.setText("T+10入账");
            }

            if ((accType.trim().equals("1")) || (accType.trim().equals("11"))) {
                tvttype.setText("T+1入账");
            }

            if (accType.trim().equals("5")) {
                tvttype.setText("T+5入账");
            }

            if (accType.trim().equals("8")) {
                tvttype.setText("T+8入账");
            }

            if (accType.trim().equals("101")) {
                tvttype.setText("D+1入账");
            }
        } else {
            line_last.setVisibility(View.GONE);
        }

        // 支付成功金额
        String str5bundle = getIntent().getExtras().getString("cdType");
        // str5 is prefixed with a sign as-is and not passed through df, so its decimals are
        // whatever the sender supplied.
        String str5 = getIntent().getExtras().getString("str5");
        // Only a cdType of exactly -1 marks an outgoing payment, with a minus sign and 付款. A
        // missing cdType or any other value gives a plus sign and 收款.
        if (str5bundle != null && str5bundle.equals("-1")) {
            tv5.setText("-" + str5);
            tv4.setText("付款");
        } else {
            tv5.setText("+" + str5);
            tv4.setText("收款");
        }

        String str6 = getIntent().getExtras().getString("str6");
        LogUtil.i("str6:" + str6);
        try {
            // Same two-decimal formatting with raw-text fallback as the optional amounts above.
            tv6.setText(df.format(Double.valueOf(str6)));
        } catch (NumberFormatException e) {
            tv6.setText("" + str6);
        }

        // 交易时间
        tv7.setText(Utils.getDateString(getIntent().getExtras().getString("str7")));

        String str_type = getIntent().getExtras().getString("strtype");
        // Branches are checked top to bottom and the first match wins, mixing exact codes with
        // prefix codes. For example, "210" picks img_zfb_select by its first digit. 500, 520 and
        // codes starting with 55 or 56 also reveal the lineyl1 and lineyl2 rows. A null or
        // unmatched code leaves the layout's default icon.
        if (str_type != null && str_type.equals("100")) {
            iv_types.setImageResource(R.drawable.icon_yue);
        } else if (str_type != null && str_type.startsWith("2")) {
            iv_types.setImageResource(R.drawable.img_zfb_select);
        } else if (str_type != null && str_type.startsWith("3")) {
            iv_types.setImageResource(R.drawable.img_wx_select);
        } else if (str_type != null && str_type.equals("400")) {
            iv_types.setImageResource(R.drawable.icon_nfc);
        } else if (str_type != null && str_type.equals("500")) {
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (str_type != null && str_type.equals("520")) {
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (str_type != null && str_type.startsWith("55")) {
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (str_type != null && str_type.startsWith("56")) {
            lineyl1.setVisibility(View.VISIBLE);
            lineyl2.setVisibility(View.VISIBLE);
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (str_type != null && str_type.equals("600")) {
            iv_types.setImageResource(R.drawable.icon_yinlian);
        } else if (str_type != null && str_type.equals("700")) {
            // This branch and the 800 and 710 branches run after the accType block, so they hide
            // the settlement row even when accType made it visible. The 110 branch relabels as 提现
            // but keeps that row.
            line_last.setVisibility(View.GONE);
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (str_type != null && str_type.equals("800")) {
            line_last.setVisibility(View.GONE);
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (str_type != null && str_type.equals("110")) {
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (str_type != null && str_type.equals("710")) {
            line_last.setVisibility(View.GONE);
            iv_types.setImageResource(R.drawable.icon_yue);
            tv4.setText("提现");
        } else if (str_type != null && str_type.startsWith("9")) {//jd
            iv_types.setImageResource(R.drawable.img_jd_select);
        } else if (str_type != null && str_type.startsWith("13")) {//qq钱包支付
            iv_types.setImageResource(R.drawable.img_qq_select);
        } else if (str_type != null && str_type.equals("1100")) {//易支付
            iv_types.setImageResource(R.drawable.img_yzf_select);
        } else if (str_type != null && str_type.equals("1000")) {
            iv_types.setImageResource(R.drawable.img_baidu_select);
        } else if (str_type != null && str_type.equals("1200")) {
            iv_types.setImageResource(R.drawable.img_yl2_select);
        }
        // Because these checks run after the type branches, a 500-type record with an empty str1
        // or str2 still ends with the matching row hidden.
        if (tv1.getText().length() < 1) {
            lineyl1.setVisibility(View.GONE);
        }
        if (tv2.getText().length() < 1) {
            lineyl2.setVisibility(View.GONE);
        }

        ImageButton leftButton = findViewById(R.id.leftButton);
        tv_title.setText("交易详情");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextRemarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes right after starting the remark screen, so it is no longer
                // on the back stack when the remark screen closes.
                Intent intent = new Intent(getActivity(), Setting_Remarks_Activity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        });
        mText_copy_tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies fullOrderNum, the same value shown in tv0 and sent with refund requests.
                Utils.setCopy_Text(getActivity(), fullOrderNum, 1);
            }
        });
        mText_Refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("友情提示", "退款规则:1、内容\n2、内容\n");
            }
        });
    }

    /**
     * 点击发起消息退款弹窗
     */
    public void showDialog(String content, String content02) {
        // content becomes the dialog title and content02 its message body; the dialog uses the
        // flashbuyDialog style.
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        // Inflated with a null parent because setContentView on the Dialog, not an activity view,
        // attaches it.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dailog_02_new, null);
        TextView dailog_new_title = view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = view.findViewById(R.id.dailog_new_message);
        final Button dailog_new_determine = view.findViewById(R.id.dailog_new_determine);
        dailog_new_title.setText(content);
        dailog_new_message.setText(content02);
        dailog_new_determine.setText("确认退款");
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The JSONException can only come
                // from building the request body in sendMemberRefund.
                dialog.dismiss();
                try {
                    sendMemberRefund();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows the shared progress dialog, then posts {"orderNo": fullOrderNum} to the member refund
     * URL with the saved login token. Both callbacks dismiss the progress dialog, so it does not
     * stay up after a reply or an error.
     */
    public void sendMemberRefund() throws JSONException {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        String url = UrlConstants.getMemberRefund();
        jsonObject.put("orderNo", fullOrderNum);
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                // A toast appears only when respCode is 000 and respDesc is present; any other
                // reply just closes the progress dialog without a message.
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null &&
                        map.get("respCode").toString().equals("000") &&
                        map.get("respDesc") != null) {
                    Utils.showToast(map.get("respDesc").toString());
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
