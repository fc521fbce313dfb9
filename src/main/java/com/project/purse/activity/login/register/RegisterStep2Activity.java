/*
 * Second registration screen: it requests an SMS code for the phone passed in the launching
 * Intent, shows a countdown on the send button, and spreads the typed digits across six boxes.
 * onResume starts a HandlerThread-backed SmsCountDownHandler whose callbacks post to the
 * main-thread handler, which rewrites the button label; the first resume also sends one SMS
 * request automatically. A "000" SMS response stores smsCode and msgCode, which the next button
 * compares against and forwards to RegisterStep3Activity. When UrlConstants.IF_SERVER_IP is set,
 * that response instead chains into sendRegisterRequest and then sendLoginRequest, ending at
 * MainActivity.
 */
package com.project.purse.activity.login.register;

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
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity {

    /**
     * "self" preferences, written with username, loginPwd and the login flag once registration
     * succeeds.
     */
    private SharedPreferences sp;
    private Button bt_sendyzm;
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Latest full text of the hidden input field, replaced on every edit and split across t1..t6
     * by setKey.
     */
    private String key = "";
    private EditText passwEditText;
    private static final int HANDLER_SHOW_MESSAGE = 0;
    private static final int HANDLER_ENABLE_SUBMIT = 1;
    private static final int HANDLER_DISABLE_SUBMIT = 2;
    private static final int HANDLER_ENABLE_CODE = 3;
    private static final int HANDLER_DISABLE_CODE = 4;
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    private static final int HANDLER_ENABLE_CODE_TIME = 6;
    /**
     * Built in onResume on the worker thread's looper and set back to null in onDestroy.
     */
    private SmsCountDownHandler smsHandler;
    /**
     * Written from the countdown callbacks on the worker thread and read by the send-button click:
     * false while counting, true again once time is up.
     */
    private Boolean canGetCode = true;
    /**
     * Makes only the first onResume send the automatic request; later resumes just reattach the
     * countdown listener.
     */
    private boolean autoSmsSent = false;
    private HandlerThread thread;
    private SharedPreferences wxself;
    /**
     * Both stay empty until a "000" SMS response arrives, so before that any non-empty input fails
     * the comparison in the next button.
     */
    private String theCode = "", msgCode = "";

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify_phone);
        sp = getSharedPreferences("self", MODE_PRIVATE);
        // Supplies nickname, unionid and openid to sendLoginRequest, each defaulting to an empty
        // string when absent.
        wxself = getSharedPreferences("wxself", MODE_PRIVATE);
    }

    @Override
    public void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        bt_sendyzm = findViewById(R.id.bt_sendyzm);
        Button bt_reg3_next = findViewById(R.id.bt_reg3_next);
        passwEditText = findViewById(R.id.set_trade_passw_edit);
        t1 = findViewById(R.id.set_trade_passw_1);
        t2 = findViewById(R.id.set_trade_passw_2);
        t3 = findViewById(R.id.set_trade_passw_3);
        t4 = findViewById(R.id.set_trade_passw_4);
        t5 = findViewById(R.id.set_trade_passw_5);
        t6 = findViewById(R.id.set_trade_passw_6);
        ImageButton leftButton = findViewById(R.id.leftButton);
        tv_title.setText("输入验证码");
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {//获取验证码：启动倒计时并请求短信验证码

            @Override
            public void onClick(View v) {
                if (canGetCode) {//倒计时期间不允许再次获取
                    // The countdown starts before the request, so it runs even if the request
                    // later fails.
                    smsHandler.start();//启动倒计时
                    //获取网络请求
                    try {
                        sendSmsRequest();//获取短信验证码
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bt_reg3_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needed because theCode is empty until the SMS response arrives: without this
                // check an empty entry would equal it and pass.
                if (passwEditText.getText().toString().equals("")) {
                    Utils.showToast(RegisterStep2Activity.this, "请输入验证码");
                    return;
                }
                // Exact string match with the server's smsCode; e.g. input "1234 " against "1234"
                // fails.
                if (passwEditText.getText().toString().equals(theCode)) {
                    Intent intent = new Intent(RegisterStep2Activity.this, RegisterStep3Activity.class);//跳转到注册第三步页面，页面数据传递
                    intent.putExtra("smsCode", theCode);
                    intent.putExtra("msgCode", msgCode);
                    // Phone and invite code are forwarded from this screen's own extras, so it
                    // must be launched with both.
                    intent.putExtra("phone", getIntent().getExtras().getString("phone"));
                    intent.putExtra("inviteCode", getIntent().getExtras().getString("inviteCode"));
                    startActivity(intent);
                    finish();
                } else {
                    Utils.showToast(RegisterStep2Activity.this, "验证码错误");
                }
            }
        });
        passwEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on deletions as well, so the boxes are always redrawn
                // from the whole text.
                key = s.toString();
                setKey();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The worker thread and countdown handler are created once; later resumes reuse them.
        if (thread == null) {
            thread = new HandlerThread("SmsCounterDown");
            thread.start();//启动异步线程
            smsHandler = new SmsCountDownHandler(thread.getLooper());//用异步线程的Looper构造倒计时Handler
        }
        // Callbacks run on the worker thread, so UI changes go through the main-thread handler
        // instead of touching views directly.
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            //	do something when time's up
            public void onTimeUp() {
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int seconds) {
                canGetCode = false;
                Message msg = Message.obtain();
                msg.obj = "倒计时：" + seconds + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });
        // Same start-then-request order as the button, guarded so returning to this screen does
        // not send a second SMS.
        if (canGetCode && !autoSmsSent) {
            autoSmsSent = true;
            smsHandler.start();//防止回调时重复启动倒计时
            try {
                sendSmsRequest();//获取短信验证码
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped before its looper thread quits, then both fields are released.
        smsHandler.stop();//暂停倒计时
        thread.quit();//注册的activity牵扯handler，避免发生泄露
        smsHandler = null;//异步线程Handler，回收Handler，
        thread = null;
        if (handler != null) {
            // Drops queued label updates so none reach the button after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears all six boxes, then fills one per character; e.g. key "123" shows 1, 2, 3 in t1..t3
     * and leaves t4..t6 blank. Characters past the sixth are ignored.
     */
    void setKey() {
        char[] key_ = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < key_.length; i++) {
            if (i == 0) {
                t1.setText(String.valueOf(key_[0]));
            } else if (i == 1) {
                t2.setText(String.valueOf(key_[1]));
            } else if (i == 2) {
                t3.setText(String.valueOf(key_[2]));
            } else if (i == 3) {
                t4.setText(String.valueOf(key_[3]));
            } else if (i == 4) {
                t5.setText(String.valueOf(key_[4]));
            } else if (i == 5) {
                t6.setText(String.valueOf(key_[5]));
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so it uses the main looper;
     * returning false lets Handler's default handling also run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handlerCon(message);
            return false;
        }
    });

    /**
     * Only the countdown tick and time-up codes are handled; any other what value is ignored.
     */
    private void handlerCon(Message message) {
        switch (message.what) {
            case HANDLER_ENABLE_CODE_TIME://计时时间
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText((String) message.obj);
                }
                break;
            case HANDLER_ENABLE_CODE_OK://计时完毕
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText("获取验证码");
                }
                break;
        }

    }

    /**
     * Body carries the phone, smsType "10" and chkValue, an MD5 over HttpRequest.agentId, the
     * phone, the same smsType and a constant suffix in that order, so a smsType change must be
     * made in both places.
     */
    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getSmsUrl();
        JSONObject json = new JSONObject();
        json.put("phone", getIntent().getStringExtra("phone"));
        json.put("smsType", "10");
        json.put("chkValue", MD5Util.md5(HttpRequest.agentId + getIntent().getStringExtra("phone") + "10YOUR_SIGN_KEY"));
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                // A missing respCode or any code other than "000" only dismisses the dialog; no
                // message is shown.
                if (resultMap.get("respCode") != null) {
                    if (resultMap.get("respCode").toString().equals("000")) {
                        theCode = resultMap.get("smsCode").toString();
                        msgCode = resultMap.get("msgCode").toString();
                        // When IF_SERVER_IP is true, code entry is skipped and registration is
                        // sent right away with the same hashed default password used for login.
                        if (UrlConstants.IF_SERVER_IP) {
                            try {//注册请求，参数（手机号码，短信验证码，短信编号，邀请码，登录密码）
                                sendRegisterRequest(getIntent().getStringExtra("phone"), theCode,
                                        msgCode, getIntent().getStringExtra("inviteCode"), MD5Util.md5("123456"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(RegisterStep2Activity.this, getResources().getString(R.string.error_prompt));
            }
        }.post(url, json);
    }

    /**
     * The phone becomes loginName and the invite code becomes chnlId in the request body.
     */
    public void sendRegisterRequest(String phone, String smsCode, String msgCode, String inviteCode, String loginPwd) throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getRegUrl();
        JSONObject json = new JSONObject();
        json.put("loginName", phone);
        json.put("smsCode", smsCode);
        json.put("msgCode", msgCode);
        json.put("chnlId", inviteCode);
        json.put("loginPwd", loginPwd);
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                if (resultMap.get("respCode") != null) {
                    if (resultMap.get("respCode").toString().equals("000")) {//注册成功，存储信息并登录
                        // Status, merchant id and token from the registration response are stored
                        // before logging in.
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, resultMap.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, resultMap.get("merId").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, resultMap.get("token").toString());
                        try {
                            // The login call is asynchronous, so the preference writes below run
                            // before its response arrives.
                            sendLoginRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PreferencesUtils.clear(getActivity());
                        // Each commit writes synchronously; username comes from the launching
                        // Intent's extras.
                        sp.edit().putString("username", getIntent().getExtras().getString("phone")).commit();
                        sp.edit().putString("loginPwd", MD5Util.md5("123456")).commit();
                        sp.edit().putBoolean("login", true).commit();
                        Utils.showToast(getActivity(), "注册成功");
                    } else {
                        // Both failure branches send the user to the login screen through
                        // BaseActivity.startLogin.
                        Utils.showToast(getActivity(), "注册失败");
                        BaseActivity.startLogin(getActivity());
                    }
                } else {
                    Utils.showToast(getActivity(), "注册失败");
                    BaseActivity.startLogin(getActivity());
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(url, json);
    }

    /**
     * Logs in with the phone from the extras and the same hashed default password used in
     * registration, plus the three values read from wxself.
     */
    public void sendLoginRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getloginCode();
        JSONObject json = new JSONObject();
        json.put("loginName", getIntent().getExtras().getString("phone"));
        json.put("loginPwd", MD5Util.md5("123456"));
        json.put("nickname", wxself.getString("nickname", ""));
        json.put("unionid", wxself.getString("unionid", ""));
        json.put("openid", wxself.getString("openid", ""));
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                if (resultMap.get("respCode") != null) {
                    if (resultMap.get("respCode").toString().equals("000")) {
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, resultMap.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, resultMap.get("merId").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, resultMap.get("token").toString());
                        // realName is optional and stored only when the key is present and its
                        // value is non-null.
                        if (resultMap.containsKey("realName") && resultMap.get("realName") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, resultMap.get("realName").toString());
                        }
                        // On success MainActivity opens with empty news and title extras, then
                        // this screen finishes and BaseApplication.exit is called.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("news", "");
                        intent.putExtra("title", "");
                        startActivity(intent);
                        finish();
                        BaseApplication.getInstance().exit();
                    } else {
                        // Login failure only shows a toast; the user stays on this screen.
                        Utils.showToast(getActivity(), "登录失败");
                    }
                } else {
                    Utils.showToast(getActivity(), "登录失败");
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.post(url, json);
    }

}
