/*
 * Runs the wallet withdrawal screen. Each time the screen resumes it fetches the merchant's fee
 * configuration. That response sets the fee, the T0 or T1 settlement mode, the withdrawal-coupon
 * state and the amount limits, all held in fields. Typing an amount or tapping the coupon row
 * sends the current text through showMoney, which redraws the gross, reduction and credited
 * amounts. The confirm button checks the amount against the cached balance and limits, then either
 * opens pay-password setup or shows a keypad popup. The keypad returns the entered password to
 * getNumber, which sends the withdrawal.
 */
package com.project.purse.activity.selfcenter.qianbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PwdPanView;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.tixian.MessageListOldActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity implements PwdPanView.panListener {
    private Dialog dialog;
    private LinearLayout mLin_withdr_type;
    private Button bt_ensure_withdraw, bt_t0, bt_t1;
    private EditText et_inputmoney;//提现金额
    private ImageButton leftButton;
    private TextView rightButton;
    private PopupWindow popupWindowPwd;
    private View parent;
    private String key = "";
    /**
     * The field named TextView holds the label for the minimum single withdrawal; it is filled in
     * once fee info has loaded.
     */
    private TextView tv_fee1, tv_fee2, tv_fee3, TextView, mText_share_content, mText_withdr_type, mText_jianmian, text_qbtx;
    /**
     * Available balance as a string, read from preferences only once in initView. It feeds the
     * hint, "withdraw all" and the over-balance check, and is not reread on resume.
     */
    private String mymoney;
    /**
     * Parsed map of the most recent fee-info response.
     */
    private Map<String, Object> mapdata = new HashMap<>();
    /**
     * Fee as a decimal string. It stays "2" until a successful fee-info response supplies feeT0,
     * whichever settlement mode is active.
     */
    private String feestr = "2";//手续费
    /**
     * Sent unchanged in the withdrawal request. The coupon row swaps it between "1" and "2", and
     * it stays empty until fee info sets it.
     */
    private String withdrawalType = "";//减免类型：0 无可用提现券，1 已选择减免，2 未选择减免
    private String dexchangeType = "";//0 为 T0 到账，其他为 T1 到账
    /**
     * minFeeAmtd and maxFeeAmtd hold the T0 limits. After fee info loads, minFeeAmtT1 and
     * maxFeeAmtT1 hold the limits of the active mode. An empty string means that bound is not
     * checked.
     */
    private String minFeeAmtd = "";
    private String minFeeAmtT1 = "";
    private String minFeeAmtt = "";
    private String maxFeeAmtd = "";
    private String maxFeeAmtT1 = "";
    private String maxFeeAmtt = "";
    private View view;
    /**
     * Credited amount kept for display only; the withdrawal request sends the raw input instead.
     */
    private String transAmt;
    /**
     * Settlement mode sent with the withdrawal. It is overwritten from dexchangeType when fee info
     * arrives.
     */
    private String transType = "T1";
    private int count_withdr = 0;



    @Override
    public void initLayout() {
        setContentView(R.layout.tixian);
        // Root view used as the anchor when the password popup is shown at the bottom of the
        // screen.
        parent = findViewById(R.id.main);
    }


    @Override
    public void initView() {
        rightButton = (TextView) findViewById(R.id.rightButton);
        et_inputmoney = (EditText) findViewById(R.id.et_inputmoney);
        mymoney = PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT);//可用余额
        et_inputmoney.setHint("可用余额（" + mymoney + "）元");
        tv_fee1 = (TextView) findViewById(R.id.tv_fee1);//提现金额
        text_qbtx = (TextView) findViewById(R.id.text_qbtx);
        tv_fee2 = (TextView) findViewById(R.id.tv_fee2);//提现减免
        tv_fee3 = (TextView) findViewById(R.id.tv_fee3);//实际到账
        TextView = (TextView) findViewById(R.id.TextView);//单笔最低提现金额
        mText_share_content = (TextView) findViewById(R.id.mText_share_content);
        view = findViewById(R.id.view);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        bt_t0 = (Button) findViewById(R.id.bt_t0);
        bt_t1 = (Button) findViewById(R.id.bt_t1);
        mText_withdr_type = (TextView) findViewById(R.id.mText_withdr_type);
        mText_jianmian = (TextView) findViewById(R.id.mText_jianmian);
        mLin_withdr_type = (LinearLayout) findViewById(R.id.mLin_withdr_type);


        // Copying the balance into the field fires the text watcher, so the breakdown is
        // recomputed without an extra call.
        text_qbtx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全部提现
                et_inputmoney.setText(mymoney);
            }
        });
        //提现减免
        mLin_withdr_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" means no coupon, so the dialog offers a points exchange. "1" and "2" swap
                // the selection. Any other value, such as the empty string before fee info loads,
                // changes nothing here.
                switch (withdrawalType) {
                    case "0":
                        showWithdrDialog("暂无可用余额提现券!", "积分兑换", "关闭");
                        break;
                    case "1":
                        withdrawalType = "2";
                        mText_jianmian.setText("0.00元");
                        mText_withdr_type.setText("未选择");
                        mText_withdr_type.setTextColor(getResources().getColor(R.color.text_000));


                        break;
                    case "2":

                        withdrawalType = "1";
                        mText_jianmian.setText(feestr + "元");
                        mText_withdr_type.setText("已选择用");
                        mText_withdr_type.setTextColor(getResources().getColor(R.color.themeText));


                        break;
                }
                // Recomputes with the current text because showMoney decides from withdrawalType
                // whether the fee is deducted. It also rewrites the labels that were just set.
                showMoney(et_inputmoney.getText().toString());
            }
        });
        // Every edit runs showMoney. When showMoney trims extra decimals it calls setText, which
        // re-enters this watcher once with text that already has at most two decimals, so the loop
        // stops there.
        et_inputmoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showMoney(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bt_ensure_withdraw = (Button) findViewById(R.id.bt_ensure_withdraw);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageListOldActivity.class);
                intent.putExtra("title", "提现记录");
                startActivity(intent);
            }
        });
        bt_ensure_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty, over balance, below minimum, above maximum. The last
                // three clear the field. Example: balance "100", minimum "10", input "5" fails the
                // minimum check.
                if (et_inputmoney.getText().toString().trim().equals("")) {
                    Utils.showToast(getActivity(), "请输入提现金额");
                } else if (Float.parseFloat(mymoney) < Float.parseFloat(et_inputmoney.getText().toString().trim())) {
                    Utils.showToast(getActivity(), "提现金额大于余额");
                    et_inputmoney.setText("");
                } else if (!minFeeAmtT1.trim().equals("") && Float.parseFloat(et_inputmoney.getText().toString().trim()) < Float.parseFloat(minFeeAmtT1.trim())) {
                    Utils.showToast(getActivity(), "提现金额不能为小于" + minFeeAmtT1 + "元");
                    et_inputmoney.setText("");
                } else if (!maxFeeAmtT1.trim().equals("") && Float.parseFloat(et_inputmoney.getText().toString().trim()) > Float.parseFloat(maxFeeAmtT1.trim())) {
                    Utils.showToast(getActivity(), "提现金额不能为大于" + maxFeeAmtT1 + "元");
                    et_inputmoney.setText("");
                } else {
                    // The stored flag is refreshed by each fee-info response. "0" sends the user
                    // to set a pay password; any other value opens the keypad.
                    if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ISSETTRANSPWD).equals("0")) {
                        Utils.showToast(getActivity(), "请设置支付密码");
                        Intent intent = new Intent(getActivity(), AddPayPwdActivity.class);
                        startActivity(intent);
                    } else {
                        operateDialogNew(getActivity());
                    }
                }
            }
        });
    }


    /**
     * Reads the trimmed field text, treating empty as "0". It limits the input to two decimals and
     * then redraws the gross, reduction and credited amounts for the current coupon state.
     */
    private void showMoney(CharSequence s) {
        String moneyString = et_inputmoney.getText().toString().trim();
        if (moneyString.equals("")) {
            moneyString = "0";
        }
        // A lone "." becomes "0". That setText re-enters the watcher with "0".
        if (moneyString.equals(".")) {
            et_inputmoney.setText("0");
            moneyString = "0";
        }
        // 最多保留两位小数
        if (s.toString().contains(".")) {
            // Example: "12.345" has its point at index 2 and length 6, so 6-1-2 = 3 > 2. The text
            // is cut to "12.34" and the cursor moves to the end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                et_inputmoney.setText(s);
                moneyString = s.toString();
                et_inputmoney.setSelection(s.length());
            }
        }
        BigDecimal bigMoney = new BigDecimal(moneyString);
        BigDecimal bigFee = new BigDecimal(feestr);//手续费
        BigDecimal withdrawMoney = bigMoney
                .subtract(bigFee);
        // The gross amount is shown exactly as typed.
        tv_fee1.setText(moneyString + "元");
        // "0" and "2" deduct the fee: 100 with fee "2" credits "98.0" (Float formatting). "1"
        // means the coupon covers the fee, so the full "100.0" is credited. Other values leave the
        // reduction and credited labels as they were.
        switch (withdrawalType) {
            case "0":
                mText_withdr_type.setText("未选择");
                mText_jianmian.setText("0.00元");
                //实际到账
                transAmt = (Float.parseFloat(moneyString)
                        - Float.parseFloat(feestr))
                        + "";
                tv_fee3.setText(transAmt + "元");
                break;
            case "1":
                mText_withdr_type.setText("已选择");
                mText_jianmian.setText(feestr + "元");
                //实际到账
                transAmt = Float.parseFloat(moneyString) + "";
                tv_fee3.setText(transAmt + "元");
                break;
            case "2":

                mText_withdr_type.setText("未选择");
                mText_jianmian.setText("0.00元");
                //实际到账
                transAmt = (Float.parseFloat(moneyString)
                        - Float.parseFloat(feestr))
                        + "";
                tv_fee3.setText(transAmt + "元");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Missing preference defaults to "0". Only "1" shows the coupon row.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRAWALSTATUS, "0").equals("1")) {
            count_withdr = 0;
            mLin_withdr_type.setVisibility(View.VISIBLE);
        } else {
            mLin_withdr_type.setVisibility(View.GONE);
        }
        try {
            // Fee info is fetched again on every resume. Returning from password setup or the
            // points exchange therefore refreshes the limits, the coupon state and the
            // pay-password flag.
            sendMerFeeRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the half-opacity dimming applied when the keypad popup opened.
     */
    public class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 提现
     *
     * @param pwd 支付密码
     */
    public void sendWithDrawRequest(String pwd) throws JSONException {
        // Sends the mode, the coupon state, the trimmed raw input amount and the MD5 of the
        // password, posted with the stored token. Only respCode "000" counts as success, and
        // success finishes the activity.
        progressDialog.show();
        String url = UrlConstants.getDoAllyOut();
        JSONObject json = new JSONObject();
        json.put("transType", transType);
        json.put("withdrawalType", withdrawalType);
        json.put("transAmt", et_inputmoney.getText().toString().trim());
        json.put("transPwd", MD5Util.md5(pwd));

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        Utils.showToast(getActivity(), "发起提现成功");
                        getActivity().finish();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        // Non-success responses show the server's respDesc and leave the screen
                        // open for another attempt.
                        Utils.showToast(getActivity(), map.get("respDesc").toString());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } else {
                    Utils.showToast(getActivity(), map.get("respDesc").toString());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(),
                        getResources().getString(R.string.error_prompt));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    // 获取商户手续费信息及清算方式、提现减免配置
    public void sendMerFeeRequest() throws JSONException {
        // Posts an empty body. The response handler must read the mode before the limits, and must
        // copy the T0 limits only after all four limits are read.
        progressDialog.show();

        String url = UrlConstants.getMerFeeInfo();
        JSONObject json = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                mapdata = parseJsonMap(response);
                LogUtil.i("提现", "onResponse: " + mapdata.toString());
                if (mapdata.get("respCode") != null) {
                    if (mapdata.get("respCode").toString().equals("000")) {
                        //判断用户是否已经设置支付密码
                        if (mapdata.containsKey("isSetTransPwd") && mapdata.get("isSetTransPwd") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, mapdata.get("isSetTransPwd").toString());
                        }
                        if (mapdata.containsKey("feeT0") && mapdata.get("feeT0") != null) {
                            feestr = mapdata.get("feeT0").toString();
                        }
                        if (mapdata.containsKey("dexchangeType") && mapdata.get("dexchangeType") != null) {
                            dexchangeType = mapdata.get("dexchangeType").toString();
                        }
                        if (mapdata.containsKey("withdrawalType") && mapdata.get("withdrawalType") != null) {
                            withdrawalType = mapdata.get("withdrawalType").toString();
                        }

                        // Only "0" selects T0; any other value, including empty, falls to T1 with
                        // the matching buttons and arrival text.
                        if (dexchangeType.equals("0")) {
                            transType = "T0";
                            bt_t0.setVisibility(View.VISIBLE);
                            bt_t1.setVisibility(View.INVISIBLE);
                            view.setVisibility(View.GONE);
                            mText_share_content.setText("提现时间 6:00-22:00      提现完成后10分钟内到结算卡");
                        } else {

                            transType = "T1";
                            bt_t0.setVisibility(View.GONE);
                            bt_t1.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            mText_share_content.setText("提现时间 6:00-22:00      提现完成后一个工作日后到结算卡");
                        }

                        if (mapdata.containsKey("minFeeAmtT0") && mapdata.get("minFeeAmtT0") != null) {
                            minFeeAmtd = mapdata.get("minFeeAmtT0").toString();
                        }
                        if (mapdata.containsKey("minFeeAmtT1") && mapdata.get("minFeeAmtT1") != null) {
                            minFeeAmtT1 = mapdata.get("minFeeAmtT1").toString();
                        }
                        if (mapdata.containsKey("maxFeeAmtT0") && mapdata.get("maxFeeAmtT0") != null) {
                            maxFeeAmtd = mapdata.get("maxFeeAmtT0").toString();
                        }

                        if (mapdata.containsKey("maxFeeAmtT1") && mapdata.get("maxFeeAmtT1") != null) {
                            maxFeeAmtT1 = mapdata.get("maxFeeAmtT1").toString();
                        }
                        // Example: mode "0", minFeeAmtT0 "10", minFeeAmtT1 "100" leaves
                        // minFeeAmtT1 at "10". That value is then used by the confirm check and
                        // the label.
                        if (transType.equals("T0")) { // T0 到账用 T0 的限额
                            minFeeAmtT1 = minFeeAmtd;
                            maxFeeAmtT1 = maxFeeAmtd;
                        }

                        String moneyString = et_inputmoney.getText().toString().trim();
                        if (moneyString.equals("")) {
                            moneyString = "0";
                        }
                        // An empty field counts as "0", so the initial credited value with fee "2"
                        // is "-2.0".
                        String transAmts = Float.parseFloat(moneyString) - Float.parseFloat(feestr) + "";
                        //提现金额
                        tv_fee1.setText(moneyString + "元");
                        transAmt = transAmts;
                        tv_fee2.setText(feestr + "元");
                        // With the coupon selected, the credited label reads "0.00元" until the
                        // next edit or tap runs showMoney. Every other state gets the "无此优惠券"
                        // label, including "2".
                        if (withdrawalType.equals("1")) {
                            mText_withdr_type.setText("已选择");
                            mText_jianmian.setText(feestr + "元");
                            tv_fee3.setText("0.00元");
                        } else {
                            mText_withdr_type.setText("无此优惠券");
                            tv_fee3.setText(transAmt + "元");
                            mText_jianmian.setText("0.00元");
                        }
                        // Shows the minimum for the active mode, or an empty value when the server
                        // sent none.
                        TextView.setText("单笔最低提现金额：" + minFeeAmtT1 + "元");
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                // On failure the fields keep their previous values. On a first load that means fee
                // "2", mode T1 and empty limits, so no range check applies.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    // 操作密码
    private void operateDialogNew(Activity context) {
        // Dims the window to half opacity; the dismiss listener restores it.
        backgroundAlpha(0.5f);
        PwdPanView pwdPanView = new PwdPanView();
        // Registers this activity so the keypad delivers the finished password to getNumber.
        pwdPanView.setPanListener(this);
        View v = pwdPanView.getView(getActivity());

        ImageButton leftButton = (ImageButton) v.findViewById(R.id.leftButton);
        TextView tv_wjmm = (TextView) v.findViewById(R.id.tv_wjmm);

        popupWindowPwd = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindowPwd.setFocusable(true); // 取得焦点
        popupWindowPwd.setBackgroundDrawable(new BitmapDrawable());
        popupWindowPwd.setOnDismissListener(new poponDismissListener());
        popupWindowPwd.setAnimationStyle(R.style.animation);
        // 这一句 是为了实现弹出PopupWindow后，当PopupWindow内容超出屏幕使其图中的EditText能够获取焦点
        popupWindowPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This call replaces the previous soft-input mode, so ADJUST_RESIZE is the one in effect.
        popupWindowPwd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindowPwd.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the popup; no request is sent.
                popupWindowPwd.dismiss();
            }
        });
        tv_wjmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the modify-password flow while the popup stays open behind it.
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the whole window's alpha: 0.5f dims it under the popup and 1f restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void getNumber(String number) {
        try {
            sendWithDrawRequest(number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable two-button prompt. The first button always opens the points-mall page
     * whatever its label says; the second only closes the prompt.
     */
    public void showWithdrDialog(String message, String btnName, String btnName1) {
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.new_prompt_dialog, null);
        TextView txt_title = (TextView) dialogView
                .findViewById(R.id.txt_title);
        txt_title.setText(message);

        TextView bt_bind = (TextView) dialogView.findViewById(R.id.bt_bind);
        bt_bind.setText(btnName);
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();

                Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_jf_shop());
                startActivity(intent);

            }
        });
        View mView = dialogView.findViewById(R.id.mView);
        TextView bt_no = (TextView) dialogView.findViewById(R.id.bt_nobind);
        bt_no.setVisibility(View.VISIBLE);
        bt_no.setText(btnName1);
        mView.setVisibility(View.VISIBLE);
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        // The user must tap one of the two buttons, because back or an outside tap does not close
        // the prompt.
        dialogs.setCancelable(false);
        dialogs.setContentView(dialogView);
        dialogs.show();
    }
}
