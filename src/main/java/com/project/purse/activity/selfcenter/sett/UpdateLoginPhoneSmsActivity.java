/*
 * Drives an SMS verification screen for either changing or cancelling the login account, chosen by
 * the "CodeType" extra. initLayout reads the extras and the stored phone before initView builds
 * the masked-number title and wires the buttons. Pressing the send button starts a countdown on a
 * background HandlerThread. Its callbacks post to the main-thread handler, which relabels the
 * button. The same press posts a request whose success stores smsCode and msgCode. Typed digits
 * are mirrored into six boxes, and pressing next compares the input with the stored smsCode before
 * posting both codes to a verify endpoint.
 */
package com.project.purse.activity.selfcenter.sett;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录账号短信验证
 */

public class UpdateLoginPhoneSmsActivity extends BaseActivity
{
    /**
     * Message "what" codes dispatched by handlerCon; HANDLER_SHOW_MESSAGE is accepted but does
     * nothing.
     */
    private static final int HANDLER_SHOW_MESSAGE = 0;
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    private static final int HANDLER_ENABLE_CODE_TIME = 6;
    private EditText passwEditText;
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private String key = "";
    private TextView title_tips, tv_title;
    private Button bt_reg3_next;
    private ImageButton leftButton;
    private SmsCountDownHandler smsHandler;
    private Button bt_sendyzm;
    private HandlerThread thread;
    /**
     * Cleared by every countdown tick and set again at time-up, it decides whether a send click
     * starts a new countdown and request. It is written from the countdown thread and read on the
     * main thread.
     */
    private Boolean canGetCode = true;
    /**
     * theCode and msgCode are filled only by a send response with respCode "000". Until then
     * theCode stays empty, so any non-empty input fails the match in the next-button handler.
     */
    private String theCode = "";
    private String msgCode = "";
    /**
     * updateLogin defaults to "0". CodeType defaults to "Update", and any other value selects the
     * cancel flow everywhere it is tested.
     */
    private String updateLogin = "";
    private String CodeType = "";
    private String phone = "";
    private SharedPreferences sp;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify_phone);
        updateLogin = getIntent().getStringExtra("updateLogin");
        CodeType = getIntent().getStringExtra("CodeType");
        // The defaults are applied after reading, so a missing extra never leaves null for the
        // equals calls and JSON fields below.
        updateLogin = null == updateLogin ? "0" : updateLogin;
        CodeType = null == CodeType ? "Update" : CodeType;
        phone = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
        sp = getSharedPreferences("self", Activity.MODE_PRIVATE);
    }

    @Override
    public void initView() {
        title_tips = (TextView)findViewById(R.id.title_tips);
        tv_title = (TextView)findViewById(R.id.tv_title);
        bt_sendyzm = (Button)findViewById(R.id.bt_sendyzm);
        bt_reg3_next = (Button)findViewById(R.id.bt_reg3_next);
        passwEditText = (EditText)findViewById(R.id.set_trade_passw_edit);
        t1 = (TextView)findViewById(R.id.set_trade_passw_1);
        t2 = (TextView)findViewById(R.id.set_trade_passw_2);
        t3 = (TextView)findViewById(R.id.set_trade_passw_3);
        t4 = (TextView)findViewById(R.id.set_trade_passw_4);
        t5 = (TextView)findViewById(R.id.set_trade_passw_5);
        t6 = (TextView)findViewById(R.id.set_trade_passw_6);

        leftButton = (ImageButton)findViewById(R.id.leftButton);
        if (CodeType.equals("Update")) {
            // Masks the middle digits, e.g. 13812345678 becomes 138****5678. The stored phone must
            // have at least four characters for these substring bounds.
            String prefix = phone.substring(0, 3);
            String suffix = phone.substring(phone.length() - 4, phone.length());
            String phoneme = prefix + "****" + suffix;
            tv_title.setText("更换登录账号短信验证");
            title_tips.setText("验证码将发送至" + phoneme);
        } else {
            String prefix = phone.substring(0, 3);
            String suffix = phone.substring(phone.length() - 4, phone.length());
            String phoneme = prefix + "****" + suffix;
            tv_title.setText("注销登录账号短信验证");
            title_tips.setText("验证码将发送至" + phoneme);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获得动态口令
                thread = new HandlerThread("SmsCounterDown");
                thread.start();
                // The countdown callbacks run on this new looper thread, so they change the UI
                // only by sending messages to the main-thread handler.
                smsHandler = new SmsCountDownHandler(thread.getLooper());
                smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
                    @Override
                    public void onTimeUp() {
                        canGetCode = true;
                        handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
                    }

                    @Override
                    public void onCountDown(int seconds) {
                        // Each tick carries its label in msg.obj, e.g. seconds 59 gives "倒计时：59秒",
                        // which handlerCon writes onto the send button.
                        canGetCode = false;
                        Message msg = Message.obtain();
                        msg.obj = "倒计时：" + seconds + "秒";
                        msg.what = HANDLER_ENABLE_CODE_TIME;
                        handler.sendMessage(msg);
                    }
                });

                // While a countdown is running the click does nothing more, so no second request
                // is sent before onTimeUp resets the flag.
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
            public void onClick(View v) {
                // Empty input shows a prompt, input equal to theCode sends the verify request, and
                // anything else shows "验证码错误".
                if (passwEditText.getText().toString().equals("")) {
                    Utils.showToast(UpdateLoginPhoneSmsActivity.this, "请输入验证码");
                } else if (passwEditText.getText().toString().equals(theCode)) {
                    try {
                        sendSmsRequestVerify();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(UpdateLoginPhoneSmsActivity.this, "验证码错误");
                }

            }
        });

        passwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so setKey always redraws the boxes
                // from the full current text.
                key = s.toString();
                setKey();
            }
        });
    }

    // 将输入的验证码逐位显示到六个格子中
    void setKey() {
        // All six boxes are cleared first so deleted characters disappear, and characters after
        // the sixth are ignored. E.g. "1234" fills t1 to t4 and leaves t5 and t6 empty.
        char chars[] = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < chars.length; i++) {
            if (i == 0) {
                t1.setText(String.valueOf(chars[0]));
            } else if (i == 1) {
                t2.setText(String.valueOf(chars[1]));
            } else if (i == 2) {
                t3.setText(String.valueOf(chars[2]));
            } else if (i == 3) {
                t4.setText(String.valueOf(chars[3]));
            } else if (i == 4) {
                t5.setText(String.valueOf(chars[4]));
            } else if (i == 5) {
                t6.setText(String.valueOf(chars[5]));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown and quits its looper, then drops pending main-thread messages so no
        // late tick relabels the button of a destroyed screen.
        super.onDestroy();
        try {
            if (smsHandler != null)
            {
                smsHandler.stop();
                thread.quit();
                smsHandler = null;
            }
        } catch (NullPointerException e) {
            LogUtil.w("onDestroy: " + e);
        }
        thread = null;
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Built when the activity object is constructed on the main thread, so handlerCon runs on the
     * UI thread. Returning false lets Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }

    });

    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_CODE_TIME:
                // A tick can arrive before initView or after the view is gone, hence the null
                // check before relabelling.
                if (bt_sendyzm != null)
                {
                    bt_sendyzm.setText((String)msg.obj);
                }
                break;
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null)
                {
                    bt_sendyzm.setText("获取验证码");
                }
                break;
        }
    }

    public void sendSmsRequest() throws JSONException {
        // The dialog is dismissed in both the success and the error callback.
        progressDialog.show();
        JSONObject object = new JSONObject();
        object.put("phone", phone);
        // Type "0" is sent in both the send and the verify body.
        object.put("type", "0");

        String realUrl;
        String key = "YOUR_CHECK_KEY";
        if (CodeType.equals("Update")) {
            realUrl = UrlConstants.getSendUpdateLoginPhoneSms();
            object.put("updateLogin", updateLogin);
            // chkValue is an MD5 of agentId, phone, the key and a flow-specific suffix, so the
            // update and cancel flows produce different digests for the same phone.
            object.put("chkValue", MD5Util.md5(HttpRequest.agentId + phone + key + "updateloginphone"));
        } else {
            realUrl = UrlConstants.getSendCancelLoginPhoneSms();
            // The cancel flow sends the phone under "cancelLogin" instead of the updateLogin flag.
            object.put("cancelLogin", phone);
            object.put("chkValue", MD5Util.md5(HttpRequest.agentId + phone + key + "cancelLogin"));
        }

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i("result***", result);
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                // Only respCode "000" stores the codes, and both smsCode and msgCode are expected
                // to be present then. Other responses keep the previous values and show nothing.
                if (resultMap.get("respCode") != null && resultMap.get("respCode").toString().equals("000")) {
                    theCode = resultMap.get("smsCode").toString();
                    msgCode = resultMap.get("msgCode").toString();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(UpdateLoginPhoneSmsActivity.this, getResources().getString(R.string.error_prompt));
            }
        }.post(realUrl, object);
    }

    public void sendSmsRequestVerify() throws JSONException {
        progressDialog.show();
        JSONObject object = new JSONObject();

        String realUrl;
        object.put("phone", phone);
        // Sends back the codes from the send response rather than the typed text; the click
        // handler has already required the two to match.
        object.put("smsCode", theCode);
        object.put("msgCode", msgCode);
        object.put("type", "0");

        if (CodeType.equals("Update")) {
            realUrl = UrlConstants.getUpdateLoginPhoneSmsVerify();
            object.put("updateLogin", updateLogin);
        } else {
            realUrl = UrlConstants.getCancelLoginPhoneSmsVerify();
            object.put("cancelLogin", phone);
        }

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                if (resultMap.get("respCode") != null && resultMap.get("respCode").toString().equals("000")) {
                    // On success the update flow opens UpdateLoginPhoneSmsVActivity with type "1"
                    // and closes this screen. The cancel flow stays here and shows a dialog with
                    // the server's respDesc, or a default notice when that key is absent.
                    if (CodeType.equals("Update")) {
                        Intent intent = new Intent(getActivity(), UpdateLoginPhoneSmsVActivity.class);
                        intent.putExtra("CodeType", "Update");
                        intent.putExtra("updateLogin", updateLogin);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        AuthUtils.showDialogUpdate(getActivity(), sp, "系统提示", resultMap.containsKey("respDesc") ? resultMap.get("respDesc").toString() : "注销申请已提交，请耐心等待!\n时间预计在3~6个工作日之间", 0);
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network error only shows a toast; the typed code and any running countdown are
                // left as they were.
                progressDialog.dismiss();
                Utils.showToast(UpdateLoginPhoneSmsActivity.this, getResources().getString(R.string.error_prompt));
            }
        }.post(realUrl, object);
    }
}
