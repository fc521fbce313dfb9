/*
 * Runs a second login check by SMS. On the first resume it starts a countdown and requests a code
 * for the login name passed in the intent. The user types the code, which is mirrored into six
 * boxes; a match with the code held from the server response leads to a verification post, then
 * the login post, then a user-info fetch, and finally MainActivity opens. A HandlerThread runs
 * SmsCountDownHandler, whose callbacks flip canGetCode and post to the main-thread handler that
 * relabels the send button. The network callbacks share theCode, msgCode, location and IMEI.
 */
package com.project.purse.activity.login;

import android.content.Context;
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
import com.evtevia.view.util.SystemUtil;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity{
    private TextView tv_title;
    private ImageButton leftButton;
    private Button bt_sendyzm,bt_reg3_next;
    private String key = "";
    private EditText passwEditText;
    private TextView t1,t2,t3,t4,t5,t6;
    private SmsCountDownHandler smsHandler;
    /**
     * Set false on every countdown tick and true when time runs out, through the listener
     * registered in onResume; both the send button and the automatic send in onResume read it.
     */
    private Boolean canGetCode = true;// 是否允许获取短信验证码
    /**
     * Keeps the automatic SMS request to once per activity instance, even though onResume runs
     * every time the screen returns to the foreground.
     */
    private boolean autoSmsSent = false;
    /**
     * Holds smsCode from the last SMS response whose respCode was "000". Empty input is rejected
     * before the comparison, so no entry can match until a response has filled this field.
     */
    private String theCode="";//短信
    private String msgCode="";
    private String loginName="";
    private String loginPwd="";
    private SharedPreferences sp;
    private HandlerThread thread;
    private String location="";
    /**
     * Overwritten with SystemUtil.getIMEI in initLayout and later sent with the login request.
     */
    private String IMEI="000000000000000";

    private static final int HANDLER_SHOW_MESSAGE = 0;
    private static final int HANDLER_ENABLE_CODE_OK = 5;// 倒计时结束
    private static final int HANDLER_ENABLE_CODE_TIME = 6;// 倒计时
    /**
     * The activity is constructed on the main thread, so this handler is bound to the main looper.
     * Countdown callbacks post here so that button text changes happen on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handlerCon(message);
            return false;
        }
    });
    private String str_news = "";
    private String str_title = "";


    @Override
    public void initLayout() {
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_verify_phone);

        // The "self" preferences receive the login state written in MainStart.
        sp = getSharedPreferences("self", Context.MODE_PRIVATE);
        // loginName is also sent as the phone number in the SMS and verify requests.
        loginName = getIntent().getStringExtra("loginName");
        loginPwd = getIntent().getStringExtra("loginPwd");
        LogUtil.i(TAG, "initLayout: loginName = " + loginName);

        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        // A stored location shorter than two characters, including an empty one, counts as missing
        // and is recomputed. Only a result containing 市 is saved, so any other result is
        // recomputed on the next visit.
        if (location.length() < 2) {
            location = Utils.getCSname(getApplicationContext());
            if (location.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, location);
            }
        }
        IMEI = SystemUtil.getIMEI(getActivity());
        LogUtil.i(TAG, "onCreate:城市 " + location);
        LogUtil.i(TAG, "onCreate:EIMI " + IMEI);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
         bt_sendyzm = (Button) findViewById(R.id.bt_sendyzm);
        bt_reg3_next = (Button) findViewById(R.id.bt_reg3_next);
        passwEditText=findViewById(R.id.set_trade_passw_edit);
        t1=findViewById(R.id.set_trade_passw_1);
        t2=findViewById(R.id.set_trade_passw_2);
        t3=findViewById(R.id.set_trade_passw_3);
        t4=findViewById(R.id.set_trade_passw_4);
        t5=findViewById(R.id.set_trade_passw_5);
        t6=findViewById(R.id.set_trade_passw_6);

        leftButton = findViewById(R.id.leftButton);
        tv_title.setText("登录验证");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown runs, canGetCode is false and the tap does nothing; otherwise
                // the counter starts and a new code is requested.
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
                // Empty input only shows a prompt. Any other input must exactly equal theCode
                // before the server verification call is made.
                if(passwEditText.getText().toString().equals("")){
                    Utils.showToast(getActivity(),"请输入验证码");
                    return;
                }
                if(passwEditText.getText().toString().equals(theCode)){
                    try {
                        getVerifyPhone();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Utils.showToast(getActivity(),"验证码错误");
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
                // Every edit copies the whole text into key, so setKey always redraws from the
                // full current value.
                key = editable.toString();
                setKey();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread and counter are created only once and are reused across resumes until
        // onDestroy nulls them. The listener, by contrast, is registered again on every resume.
        if (thread == null) {
            thread = new HandlerThread("SmsCounterDown");
            thread.start();
            smsHandler = new SmsCountDownHandler(thread.getLooper());
        }
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int i) {
                canGetCode = false;
                Message msg = Message.obtain();
                msg.obj = "倒计时：" + i + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });

        // Sends the first code automatically when the screen first appears, so the user does not
        // have to tap.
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
        // Stops the counter before its looper quits. Removing pending messages afterwards means no
        // countdown label update reaches the button after destroy.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }


    /**
     * Clears all six boxes and then fills one character per box from key; characters after the
     * sixth are ignored. For example, key "1234" shows 1, 2, 3 and 4 in t1 to t4 and leaves t5 and
     * t6 blank.
     */
    void setKey() {
        char[] chars = key.toCharArray();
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

    /**
     * HANDLER_SHOW_MESSAGE has no action. The other two cases either restore the button label or
     * show the text built in onCountDown, so a tick of 42 displays "倒计时：42秒".
     */
    private void handlerCon(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null)
                    bt_sendyzm.setText("获取验证码");
                break;
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null)
                    bt_sendyzm.setText((String) msg.obj);
                break;
        }
    }



    /**
     * Posts phone, smsType "90" and chkValue. chkValue is the MD5 of HttpRequest.agentId, then
     * loginName, then "90loginverify", joined with no separators.
     */
    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getLoginVerifySms();
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("phone", loginName);
        jsonRequest.put("smsType", "90");
        jsonRequest.put("chkValue", MD5Util.md5(HttpRequest.agentId + loginName + "90loginverify"));

        HttpRequest request = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                LogUtil.e("result***", result);
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                // Only respCode "000" stores the new code pair. Any other reply keeps the earlier
                // theCode and msgCode and shows no message to the user.
                if (resultMap.get("respCode") != null && resultMap.get("respCode").toString().equals("000")) {
                    theCode = resultMap.get("smsCode").toString();
                    msgCode = resultMap.get("msgCode").toString();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.post(url, jsonRequest);
    }

    /**
     * Sends the stored theCode and msgCode, which at this point equal the typed input. The IMEI is
     * read again here rather than taken from the field.
     */
    public void getVerifyPhone() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getVerifyPhone();
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("phone", loginName);
        jsonRequest.put("IMEI", SystemUtil.getIMEI(getActivity()));
        jsonRequest.put("smsCode", theCode);
        jsonRequest.put("msgCode", msgCode);
        jsonRequest.put("location", location);

        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map resultMap = parseJsonMap(result);
                // A reply other than "000" just closes the dialog, and no login request follows.
                if (resultMap.get("respCode") != null && resultMap.get("respCode").toString().equals("000")) {
                    try {
                        sendLoginRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.post(url, jsonRequest);
    }

    public void sendLoginRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getloginCode();
        JSONObject jsonRequest = new JSONObject();

        // The social-login fields are sent empty, so this request logs in by name and password
        // only.
        jsonRequest.put("nickname", "");
        jsonRequest.put("unionid", "");

        jsonRequest.put("openid", "");
        jsonRequest.put("IMEI", IMEI);
        jsonRequest.put("location", location);

        LogUtil.i(TAG, "sendLoginRequest: name t ");
        jsonRequest.put("loginName", loginName);
        jsonRequest.put("loginPwd", loginPwd);
        // If loginPwd is empty, the method returns here, before any request object is created or
        // posted.
        if (jsonRequest.getString("loginPwd").equals("")) {
            return;
        }

        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {

                Map resultMap = parseJsonMap(result);
                if (resultMap.get("respCode") != null) {
                    if (resultMap.get("respCode").toString().equals("000")) {
                        // On success it stores the username, authentication status, merId and
                        // token. The shared HttpRequest.aeskey is set from aesKey, or to an empty
                        // string when the reply has none.
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.USERNAME, loginName);
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, resultMap.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, resultMap.get("merId").toString());
                        String token = resultMap.get("token").toString();
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, token);
                        HttpRequest.aeskey = resultMap.containsKey("aesKey") ? resultMap.get("aesKey").toString() : "";

                        if (resultMap.containsKey("realName") && resultMap.get("realName") != null){
                            PreferencesUtils.putString(getActivity(),PreferencesUtils.REALNAME,resultMap.get("realName").toString());
                        }

                        // roleType is set to "0" both in the field and in preferences when the
                        // reply has no usable value.
                        if (resultMap.containsKey("roleType") && resultMap.get("roleType") != null){
                            roleType= resultMap.get("roleType").toString();
                            PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,resultMap.get("roleType").toString());
                        } else {
                            PreferencesUtils.putString(getActivity(),PreferencesUtils.ROLETYPE,"0");
                            roleType="0";
                        }
                        List<String> strings = new ArrayList<>();
                        // Each item adds its news or title followed by '@'; items lacking that key
                        // add nothing. For example, titles "A" and "B" give "A@B@". Both strings
                        // are appended to, never reset, so a second successful login here would
                        // add to them.
                        if (resultMap.containsKey("newsInfo")) {
                            List<Map> list = (List<Map>) resultMap.get("newsInfo");
                            for (int i = 0; i < list.size(); i++) {
                                str_news += list.get(i).containsKey("news") ? list.get(i).get("news").toString() + "@" : "";
                                str_title += list.get(i).containsKey("title") ? list.get(i).get("title").toString() + "@" : "";
                            }
                        }

                        // Leaving this screen waits for the getUserInfo callback; MainStart runs
                        // only from getDataSuccess.
                        getUserInfo instance = getUserInfo.getInstance(getActivity(), progressDialog);
                        instance.geturlinfo();
                        instance.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                            @Override
                            public void getDataSuccess() {
                                LogUtil.i("getUserInfo 回调");
                                MainStart();
                            }
                        });
                    } else {
                        // A missing respCode or any value other than "000" sends the user back to
                        // the login screen through BaseActivity.startLogin.
                        BaseActivity.startLogin(getActivity());
                    }
                } else {
                    BaseActivity.startLogin(getActivity());
                }
                // Closes the dialog on every branch of the response. The getUserInfo instance was
                // also given this dialog.
                progressDialog.dismiss();
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.post(url, jsonRequest);
    }

    /**
     * Saves the username, password, a login flag and the current time in milliseconds to the
     * "self" preferences. It then passes the '@'-joined news and title strings to MainActivity and
     * finishes this screen, so going back does not return here.
     */
    private void MainStart() {

        LogUtil.i(TAG, "MainStart: ");

        sp.edit().putString("username", loginName).commit();
        sp.edit().putString("loginPwd", loginPwd).commit();
        sp.edit().putBoolean("login", true).commit();
        sp.edit().putLong("loginTime", System.currentTimeMillis()).commit();

        LogUtil.i(TAG, "MainStart: username " + loginName);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("news", str_news);
        intent.putExtra("title", str_title);
        startActivity(intent);
        finish();
        Utils.showToast(getActivity(), "登录成功");
    }
}
