/*
 * First step of changing the payment password: getting an SMS code and checking it. On the first
 * onResume it starts a countdown on a background HandlerThread and requests a code. The countdown
 * callbacks set canGetCode and send messages to the main-thread handler, which updates the send
 * button's label. A successful SMS response stores smsCode and msgCode in theCode and msgCode. The
 * next button compares the typed text with theCode and, on a match, starts XiugaiPayPwdActivity
 * with both values. A TextWatcher copies each keystroke into six single-character TextViews.
 */
package com.project.purse.activity.selfcenter.sett.paypwd;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPayPwdStep1Activity extends BaseActivity {

    /**
     * Message ids for handler. Only HANDLER_ENABLE_CODE_TIME and HANDLER_ENABLE_CODE_OK change
     * anything in handlerCon; the other cases just break.
     */
    private static final int HANDLER_SHOW_MESSAGE = 0;
    private static final int HANDLER_ENABLE_SUBMIT = 1;
    private static final int HANDLER_DISABLE_SUBMIT = 2;
    private static final int HANDLER_ENABLE_CODE = 3;
    private static final int HANDLER_DISABLE_CODE = 4;
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    private static final int HANDLER_ENABLE_CODE_TIME = 6;

    /**
     * setKey fills these with the first six characters of the input, one character each.
     */
    private TextView t1, t2, t3, t4, t5, t6;
    private EditText passwEditText;
    /**
     * Holds the latest text of passwEditText, copied in afterTextChanged just before setKey reads
     * it.
     */
    private String key = "";
    private Button bt_sendyzm, bt_reg3_next;
    private TextView tv_title;
    private TextView title_tips;
    private ImageButton leftButton;
    /*
  * 是否可以获取验证码
  */
    private Boolean canGetCode = true;
    /**
     * Makes the automatic request in onResume run once per instance, so coming back from
     * XiugaiPayPwdActivity does not send another SMS.
     */
    private boolean autoSmsSent = false;

    /**
     * Created lazily on the first onResume and released in onDestroy, which also nulls both
     * fields.
     */
    private HandlerThread thread;
    private SmsCountDownHandler smsHandler;
    /**
     * Both stay empty until a response with respCode "000" arrives. Empty input is rejected before
     * the comparison, so the empty initial theCode is never accepted.
     */
    private String theCode = "";
    private String msgCode = "";


    @Override
    public void initLayout() {
        // Registers this activity in both BaseApplication lists; AddPayPwdActivity calls
        // exitUpdatePwd on success.
        BaseApplication.getInstance().addActivity(ModifyPayPwdStep1Activity.this);
        BaseApplication.getInstance().addUpdatePwdActivity(ModifyPayPwdStep1Activity.this);
        // Reuses the reg_step2 layout; title_tips is hidden below because this flow does not use
        // it.
        setContentView(R.layout.reg_step2);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        title_tips = (TextView) findViewById(R.id.title_tips);
        title_tips.setVisibility(View.INVISIBLE);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);

        passwEditText = (EditText) findViewById(R.id.set_trade_passw_edit);


        t1 = (TextView) findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) findViewById(R.id.set_trade_passw_6);
        leftButton = (ImageButton) findViewById(R.id.leftButton);

        tv_title.setText("获取短信验证码");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canGetCode is false while the countdown ticks, so taps are ignored then. The
                // countdown starts before the request, so it runs even if the request fails.
                if (canGetCode) {
                    smsHandler.start();
                    try {
                        sendSmsRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bt_reg3_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwEditText.getText().toString().equals("")) {
                    Utils.showToast(getActivity(), "请输入验证码");
                    return;
                } else if (passwEditText.getText().toString().equals(theCode)) {
                    Intent intent = new Intent(getActivity(), XiugaiPayPwdActivity.class);

                    // Both values returned by the SMS request are passed on for the next step.
                    intent.putExtra("smsCode", theCode);
                    intent.putExtra("msgCode",msgCode);

                    startActivity(intent);
                } else {
                    Utils.showToast(getActivity(), "验证码错误");
                    return;
                }
            }
        });

        passwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                key = editable.toString();

                // Redraws all six boxes from scratch on every edit, so deleting a character also
                // clears its box.
                setKey();
            }

        });


    }
    protected void onResume() {
        super.onResume();
        // thread is null only on the first resume or after onDestroy, so one HandlerThread serves
        // the whole life of the activity.
        if (thread == null) {
            thread = new HandlerThread("SmsCounterDown");
            thread.start();
            smsHandler = new SmsCountDownHandler(thread.getLooper());
        }

        // The listener is reattached on every resume. Its callbacks run on the HandlerThread's
        // looper, so they change no views and send messages to handler instead.
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }
            @Override
            public void onCountDown(int leftSecond) {
                canGetCode = false;
                Message msg = Message.obtain();
                // With leftSecond 42 the button later shows "倒计时：42秒".
                msg.obj = (Object) ("倒计时：" + leftSecond + "秒");
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });

        // The first resume sends a code automatically, but only if no countdown is already
        // running.
        if (canGetCode && !autoSmsSent) {
            autoSmsSent = true;
            smsHandler.start();
            try {
                sendSmsRequest();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown before quitting its looper. Clearing handler drops queued label
        // updates meant for a destroyed screen.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Example: key "123" gives t1 "1", t2 "2" and t3 "3", while t4 to t6 stay blank after the
     * reset. Characters past the sixth are ignored.
     */
    void setKey() {

        char[] ch = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < ch.length; i++) {

            if (i == 0) {
                t1.setText(String.valueOf(ch[0]));
            } else if (i == 1) {
                t2.setText(String.valueOf(ch[1]));
            } else if (i == 2) {
                t3.setText(String.valueOf(ch[2]));
            } else if (i == 3) {
                t4.setText(String.valueOf(ch[3]));
            } else if (i == 4) {
                t5.setText(String.valueOf(ch[4]));
            } else if (i == 5) {
                t6.setText(String.valueOf(ch[5]));
            }
        }

    }



    /**
     * Built as a field initializer, so it binds to the main looper that constructs the activity
     * and its callback can touch views. Returning false lets Handler's own handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handlerCon(message);
            return false;
        }
    });

    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_SUBMIT:
                break;
            case HANDLER_DISABLE_SUBMIT:
                break;
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText((String) msg.obj);
                }
                break;
            // There is no break here, so control falls into HANDLER_ENABLE_CODE, which only
            // breaks; the result is the same.
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText("获取验证码");
                }
            case HANDLER_ENABLE_CODE:
                break;
            case HANDLER_DISABLE_CODE:
                break;
        }
    }

    public void sendSmsRequest() throws JSONException {

        progressDialog.show();

        String url = UrlConstants.getModifySmsUrl();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("loginName", PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE));
        jsonObject.put("smsType", "30");

        // chkValue is the MD5 of agentId, merId and phone concatenated in that order, followed by
        // a fixed literal. It uses the same preference values as the fields above.
        jsonObject.put("chkValue", MD5Util.md5(PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID)
                + PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID) + PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE) + "30YOUR_SIGN_KEY"));
        jsonObject.put("appType", "android");


        HttpRequest request=new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***",result);
                progressDialog.dismiss();
                Map map = parseJsonMap(result);
                // Any non-"000" code, or no respCode at all, shows no toast and leaves theCode
                // unchanged, while the countdown keeps running.
                if (map.get("respCode") != null) {
                    //respCode返回000表示成功
                    if (map.get("respCode").toString().equals("000")) {

                        Utils.showToast(getActivity(), "发送验证码成功");

                        theCode = map.get("smsCode").toString();

                        msgCode = map.get("msgCode").toString();

                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure shows the shared error prompt. The countdown started before
                // the request keeps running, so the user must wait for it to end before retrying.
                progressDialog.dismiss();
                Utils.showToast(getActivity(),getResources().getString(R.string.error_prompt));
            }
        };
        // Posts with the stored TOKEN; the response arrives in onResponse or onErrorResponse
        // above.
        request.postToken(url,jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
