/*
 * Runs the text-message check for changing the login account. The user asks for a code for the new
 * account, types it into a hidden field that is echoed across six digit boxes, and then submits it
 * for verification. initLayout reads the target account, current phone and original login name
 * from the intent and preferences before initView builds the masked number and the listeners. A
 * countdown on a background HandlerThread posts its ticks to the main-thread handler, which
 * relabels the send button. The countdown also sets canGetCode, which blocks repeat requests. The
 * codes returned by the send request are kept in fields and reused by the verify request.
 */
package com.project.purse.activity.selfcenter.sett;

import android.content.Context;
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

public class UpdateLoginPhoneSmsVActivity extends BaseActivity {
    private EditText passwEditText;
    /**
     * Latest text of the hidden input field, rewritten on every edit and spread over the six boxes
     * by setKey.
     */
    private String key = "";
    private Button bt_sendyzm;
    private Button bt_reg3_next;
    /**
     * Set to false on each countdown tick and back to true when time is up; written from the
     * countdown thread and read in the send button's click handler.
     */
    private Boolean canGetCode = true;
    private SmsCountDownHandler smsHandler;
    private HandlerThread thread;
    /**
     * Values of msg.what that handlerCon switches on; 6 carries the tick label in msg.obj, and 5
     * restores the button label.
     */
    private static final int HANDLER_SHOW_MESSAGE = 0 ;
    private static final int HANDLER_ENABLE_CODE_OK = 5 ;
    private static final int HANDLER_ENABLE_CODE_TIME = 6 ;
    private TextView t1,t2,t3,t4,t5,t6,title_tips,tv_title;
    private ImageButton leftButton;
    /**
     * Stays empty until a send response with respCode 000 arrives, so the next button matches
     * typed input against whatever was last received.
     */
    private String theCode = "";//短信验证码
    private String msgCode = "";//短信验证码消息体代码
    private String updateLogin = "";//要修改的登录账号
    private String phone = "";//原来使用的登录账号
    private String phone2 = "";//新的登录账号
    private SharedPreferences sp;
    private String cancelLogin = "";//原登录账号
    private String CodeType = "";
    @Override
    public void initLayout() {
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify_phone);
        updateLogin = getIntent().getStringExtra("updateLogin");
        // A missing extra becomes "0" so later string calls never see null.
        updateLogin = updateLogin == null ? "0":updateLogin;

        //获取当前登录的手机号
        phone = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
        // Preferences file handed to AuthUtils.showDialogUpdate once the change succeeds.
        sp = getSharedPreferences("self",
                Context.MODE_PRIVATE);
        //获取修改后的登录账号
        updateLogin = getIntent().getStringExtra("updateLogin");
        //获取原登录账号
        cancelLogin = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOGINNAME);
        CodeType = getIntent().getStringExtra("CodeType");
        updateLogin = updateLogin == null? "0": updateLogin;
        cancelLogin = cancelLogin == null? "0": cancelLogin;
        // Falls back to "Update" when the intent carries no CodeType extra.
        CodeType = CodeType == null ? "Update":CodeType;
        phone = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);

    }

    @Override
    public void initView() {
        title_tips = (TextView) findViewById(R.id.title_tips);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);
        passwEditText= (EditText) findViewById(R.id.set_trade_passw_edit);
        t1 = (TextView) findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) findViewById(R.id.set_trade_passw_6);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("更换登录账号短信验证");
        // Masks the middle of the target account: "13812345678" gives "138" + "****" + "5678". The
        // value needs at least three characters for substring(0,3) and at least four for the tail.
        String p = updateLogin.substring(0,3);
        phone2 = p+"****"+updateLogin.substring(updateLogin.length()-4, updateLogin.length());
        title_tips.setText("验证码将发送至"+phone2);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {// 获取验证码发送请求

            @Override
            public void onClick(View v) {
                // Each click creates and starts a fresh looper thread and countdown handler;
                // onDestroy quits only the one held last.
                thread = new HandlerThread("SmsCounterDown");
                thread.start();

                smsHandler = new SmsCountDownHandler(thread.getLooper());
                smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
                    // Called on the countdown thread, not the UI thread, so the button label is
                    // changed by messaging the main handler instead of touching the view here.
                    public void onTimeUp() {
                        canGetCode = true;
                        handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
                    }

                    public void onCountDown(int seconds) {
                        canGetCode = false;
                        // With seconds = 42, the label becomes "倒计时：42秒" and is sent as msg.obj
                        // with what = 6.
                        String time = "倒计时：" + seconds + "秒";
                        Message msg = Message.obtain();
                        msg.obj = time;
                        msg.what = HANDLER_ENABLE_CODE_TIME;
                        handler.sendMessage(msg);
                    }
                });
                // Starts the countdown and the request only when no countdown is running; a click
                // during the countdown sends nothing.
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
                // Empty input only shows a prompt. The server is contacted only when the input
                // exactly equals the stored theCode; any other input shows an error toast.
                if(passwEditText.getText().toString().equals("")){
                    Utils.showToast(UpdateLoginPhoneSmsVActivity.this, "请输入验证码");
                }else{
                    if(passwEditText.getText().toString().equals(theCode)){
                                try {
                                    sendSmsRequestVerify();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                    }else{
                        Utils.showToast(UpdateLoginPhoneSmsVActivity.this, "验证码错误");
                       }
                }
            }
        });
        passwEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Every edit copies the whole current text into key and redraws all six boxes, so
            // deletions clear the trailing boxes too.
            public void afterTextChanged(Editable s) {
                key = s.toString();
                setKey();
            }
        });
    }


    /**
     * 释放倒计时
     */
    @Override
    public void onDestroy() {
        // Stops the countdown, quits its looper thread and drops pending main-thread messages, so
        // no tick relabels the button after the screen is gone.
        super.onDestroy();
        if (smsHandler != null){
            smsHandler.stop();
        }
        if (thread != null){
            thread.quit();
        }
        smsHandler = null;
        thread = null;
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Clears all six boxes, then fills box i+1 with character i; input "12" gives t1 "1", t2 "2"
     * and the rest blank. Characters past the sixth are ignored.
     */
    void setKey()
    {
        char[] cs = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < cs.length; i++) {

            if(i==0){
                t1.setText(String.valueOf(cs[0]));}
            else if(i==1){

                t2.setText(String.valueOf(cs[1]));}
            else if(i==2){
                t3.setText(String.valueOf(cs[2]));}
            else if(i==3){
                t4.setText(String.valueOf(cs[3]));}
            else if(i==4){
                t5.setText(String.valueOf(cs[4]));}
            else if(i==5){
                t6.setText(String.valueOf(cs[5]));}

        }



    }
//使用Handler更新UI
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            // Returning false lets Handler's own handleMessage run after the callback as well.
            return false;
        }
    }) ;
    /**
     * Both cases check bt_sendyzm for null, so a late message arriving without a bound button does
     * nothing; unknown codes are ignored.
     */
    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null){
                    bt_sendyzm.setText((String) msg.obj);
                }
                break;
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null){
                    bt_sendyzm.setText("获取验证码");
                }
                break;
            default:
                break;
        }
    }
    //发送短信请求
    public void sendSmsRequest() throws JSONException {
        // The dialog is dismissed in both the response and error callbacks.
        progressDialog.show();
        JSONObject paramObject = new JSONObject();
        paramObject.put("phone", phone);
        paramObject.put("type", "1");
        String smsUrl = UrlConstants.getSendUpdateLoginPhoneSms();//修改登录账号短信请求地址
        paramObject.put("updateLogin", updateLogin);
        // chkValue is the MD5 of agentId, the target account and a fixed suffix concatenated in
        // that order.
        paramObject.put("chkValue", MD5Util.md5(HttpRequest.agentId+updateLogin+"CHK_VALUE_SALT_PLACEHOLDER"));
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.e("result***", response);
                progressDialog.dismiss();
                Map data = this.parseJsonMap(response);
                // Only respCode "000" stores smsCode and msgCode; a missing or different code
                // leaves the earlier values in place and shows nothing to the user.
                if(data.get("respCode")!= null){
                    if(data.get("respCode").toString().equals("000")){
                        theCode = data.get("smsCode").toString();
                        msgCode = data.get("msgCode").toString();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(UpdateLoginPhoneSmsVActivity.this, UpdateLoginPhoneSmsVActivity.this.getResources().getString(R.string.error_prompt));
            }
        };
        // Posts asynchronously; theCode stays at its earlier value until onResponse runs.
        request.post(smsUrl, paramObject);
    }

    //检测输入的短信验证码是否正确
    public void sendSmsRequestVerify() throws JSONException {
        progressDialog.show();
        JSONObject paramObject = new JSONObject();
        // Reads the phone from preferences again instead of using the phone field, and sends the
        // stored theCode and msgCode from the last successful send.
        paramObject.put("phone", PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE));
        paramObject.put("smsCode", theCode);
        paramObject.put("msgCode", msgCode);//短信验证消息体代码
        paramObject.put("type", "1");
        String verifyUrl = UrlConstants.getUpdateLoginPhoneSmsVerify();
        paramObject.put("updateLogin", updateLogin);

        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.e("result***", response);
                progressDialog.dismiss();
                Map data = this.parseJsonMap(response);
                if(data.get("respCode")!= null){
                    if(data.get("respCode").toString().equals("000")){
                        // Rebuilds the same masked form as initView; on success the dialog tells
                        // the user to log in again with that account, using the sp preferences.
                        phone2 = updateLogin.substring(0,3)+"****"+updateLogin.substring(updateLogin.length()-4, updateLogin.length());
                        AuthUtils.showDialogUpdate(getActivity(), sp, "系统提示", "更换登录账号成功，请使用新账号"+phone2 +"重新登录！", 1);
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // Network failure shows the generic error prompt and leaves the screen open for
                // another attempt.
                progressDialog.dismiss();
                Utils.showToast(UpdateLoginPhoneSmsVActivity.this, UpdateLoginPhoneSmsVActivity.this.getResources().getString(R.string.error_prompt));
            }
        };
        request.post(verifyUrl, paramObject);
    }

}
