/*
 * Binds a bank card. Typing at least 15 characters of the card number starts validateBankCode,
 * which fills bankName and cardType. Both the SMS button and submit first require checkCard,
 * meaning a recognised card of the kind that cardKind() returns. Submit posts the card, phone,
 * code and msgCode to submitUrl() and passes the result to onBound. cardKind, titleText, submitUrl
 * and onBound are protected hooks, so a subclass can reuse the flow with another kind, title,
 * endpoint and success action. Every request carries the stored TOKEN.
 */
package com.project.purse.activity.selfcenter.card;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定结算卡（储蓄卡）：卡号（/validateBankCode 识别开户行和卡种）+ 银行预留手机号 + 短信验证码（/sendBankSms）
 * -> /updateSettlementBankCard。YlAddcardActivity 用同一流程添加信用卡。
 */
public class AddJsk_Step1Activity extends BaseActivity {

    private EditText et_cardNo, et_phone, et_code;
    private TextView tv_bankName;
    private Button bt_sendyzm;
    private SmsCountDownHandler smsHandler;
    private boolean canGetCode = true;
    /**
     * bankName and cardType hold the last recognition result for the current card number, and they
     * are cleared on every edit. msgCode stays empty until an SMS request succeeds.
     */
    private String bankName = "", cardType = "", msgCode = "";

    // 卡种：J 储蓄卡，X 信用卡
    protected String cardKind() {
        return "J";
    }

    protected String titleText() {
        return "绑定结算卡";
    }

    /**
     * Endpoint for the final bind request; subclasses override it together with cardKind.
     */
    protected String submitUrl() {
        return UrlConstants.getUpdateCard();
    }

    /**
     * The default success action saves SETTLEMENTSTATUS "1" together with the bank name and card
     * number. CardListActivity reads these keys in onResume to show the bound card.
     */
    protected void onBound(String cardNo, String bankName) {
        PreferencesUtils.putString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, "1");
        PreferencesUtils.putString(getActivity(), PreferencesUtils.BANKNAME, bankName);
        PreferencesUtils.putString(getActivity(), PreferencesUtils.CARDNO, cardNo);
        Utils.showToast(getActivity(), "结算卡绑定成功");
        finish();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.add_card);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(titleText());
        ((TextView) findViewById(R.id.tv_name)).setText("持卡人：" + PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME, ""));
        et_cardNo = (EditText) findViewById(R.id.et_cardNo);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_bankName = (TextView) findViewById(R.id.tv_bankName);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        smsHandler = new SmsCountDownHandler(Looper.getMainLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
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
        et_cardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit throws away the earlier recognition first, so a bank name found for an
                // older number can never pass checkCard.
                bankName = "";
                cardType = "";
                tv_bankName.setText("");
                // Example: at 14 characters no request is sent. From 15 characters on, every
                // further keystroke sends a new recognition request.
                if (s.length() >= 15) {
                    try {
                        validateBankCode(s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString().trim();
                // checkCard shows its own message. The countdown starts only after both the card
                // and the phone number check out.
                if (!canGetCode || !checkCard()) {
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Utils.showToast(getActivity(), "请输入正确的手机号");
                    return;
                }
                canGetCode = false;
                smsHandler.start();
                try {
                    sendSmsRequest(phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkCard()) {
                    return;
                }
                if (!Utils.isMobileNO(et_phone.getText().toString().trim())) {
                    Utils.showToast(getActivity(), "请输入正确的手机号");
                } else if (msgCode.equals("")) {
                    Utils.showToast(getActivity(), "请先获取验证码");
                } else if (et_code.getText().toString().trim().equals("")) {
                    Utils.showToast(getActivity(), "请输入验证码");
                } else {
                    try {
                        submit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the number was recognised and its type matches cardKind(). Example:
     * cardKind() is "J" and the number is recognised as "X", so this shows "请输入储蓄卡卡号" and returns
     * false.
     */
    private boolean checkCard() {
        if (bankName.equals("")) {
            Utils.showToast(getActivity(), "请输入正确的银行卡号");
            return false;
        }
        if (!cardType.equals(cardKind())) {
            Utils.showToast(getActivity(), cardKind().equals("X") ? "请输入信用卡卡号" : "请输入储蓄卡卡号");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsHandler.stop();
    }

    // 卡号识别：出错不提示（HttpRequest 对这个地址的 053 不弹提示）
    public void validateBankCode(final String cardNo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cardNo", cardNo);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "validateBankCode: " + map);
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")
                        && cardNo.equals(et_cardNo.getText().toString())) {
                    bankName = map.get("bankName") == null ? "" : map.get("bankName").toString();
                    cardType = map.get("cardType") == null ? "" : map.get("cardType").toString();
                    // Any cardType other than "X" is labelled as a debit card.
                    tv_bankName.setText(bankName + (cardType.equals("X") ? " | 信用卡" : " | 储蓄卡"));
                }
            }

            @Override
            public void onErrorResponse() {
            }
        }.postToken(UrlConstants.getvalidateBankCodeUrl(), json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    public void sendSmsRequest(String phone) throws JSONException {
        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        // The card number is sent exactly as typed, without trimming.
        json.put("cardNo", et_cardNo.getText().toString());
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                // Unlike the password-reset screen, a failure here leaves the countdown running,
                // so the button stays locked until time runs out.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    Utils.showToast(getActivity(), "发送验证码成功");
                    msgCode = map.get("msgCode") == null ? "" : map.get("msgCode").toString();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getSmsUrlBank(), json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    public void submit() throws JSONException {
        progressDialog.show();
        // The card number and bank name are captured now, so onBound receives the values that were
        // submitted even if the fields change while the request runs.
        final String cardNo = et_cardNo.getText().toString();
        final String bank = bankName;
        JSONObject json = new JSONObject();
        json.put("cardNo", cardNo);
        // cardType comes from recognition; checkCard has already confirmed that it equals
        // cardKind().
        json.put("cardType", cardType);
        json.put("bankName", bank);
        json.put("phone", et_phone.getText().toString().trim());
        json.put("smsCode", et_code.getText().toString().trim());
        json.put("msgCode", msgCode);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                // On "000" onBound takes over. Otherwise respDesc is shown only when the code
                // matches the pattern. Example: "003" matches 00[1-4], "0021" matches 002[0-2] and
                // "TP510" matches TP5[0-2]0, but "005" does not. A missing respCode becomes
                // "null", which never matches.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    onBound(cardNo, bank);
                } else if (map.get("respDesc") != null
                        && String.valueOf(map.get("respCode")).matches("9999|00[1-4]|0000|007|111|002[0-2]|0019|TP5[0-2]0|130")) {
                    // HttpRequest shows respDesc itself for every other reply code
                    Utils.showToast(getActivity(), map.get("respDesc").toString());
                }
            }

            @Override
            public void onErrorResponse() {
                // On a network error the form keeps its input so the user can submit again.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(submitUrl(), json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
