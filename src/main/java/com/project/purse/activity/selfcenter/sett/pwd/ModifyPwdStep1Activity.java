/*
 * Handles the first step of changing the password: getting an SMS code and checking what the user
 * types against it. On the first onResume it starts a countdown and requests a code, and the send
 * button asks again only when no countdown is running. The server reply supplies smsCode and
 * msgCode, which are kept in fields. The typed code goes into one EditText and is mirrored into
 * six TextViews, and Next opens XiugaiPwdActivity with both codes once the input equals the stored
 * smsCode. Countdown ticks come from SmsCountDownHandler on a background HandlerThread and reach
 * the button label through a main-thread Handler; onDestroy stops both.
 */
package com.project.purse.activity.selfcenter.sett.pwd;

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

public class ModifyPwdStep1Activity extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title;
    private Button bt_reg3_next;
    private Button bt_sendyzm;
    private EditText passwEditText;
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    /**
     * Holds the latest text of passwEditText, which setKey spreads across the six boxes.
     */
    private String key = "";

    private TextView title_tips;
    private SmsCountDownHandler smsHandler;
    private HandlerThread thread;

    /**
     * Written by the countdown callbacks on the background thread and read by the button on the UI
     * thread; true means no countdown is running.
     */
    private Boolean canGetCode = true;
    /**
     * Makes sure the automatic code request happens once per activity instance, not on every
     * resume.
     */
    private boolean autoSmsSent = false;
    /**
     * theCode stays empty until a successful reply, and non-empty input never equals "", so Next
     * cannot go forward before a code arrives.
     */
    private String theCode = "", msgCode = "";


    @Override
    public void initLayout() {
        // 添加Activity到堆栈
        BaseApplication.getInstance().addActivity(this);
        // The screen is added both to the general activity stack and to the update-password group.
        BaseApplication.getInstance().addUpdatePwdActivity(this);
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
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        bt_sendyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during a countdown. The countdown starts before the request, so
                // it runs even if the request fails.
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

                if (passwEditText.getText().toString().equals("")) {
                    Utils.showToast(getActivity(), "请输入验证码");
                } else if (passwEditText.getText().toString()
                        .equals(theCode)) {
                    Intent intent = new Intent(ModifyPwdStep1Activity.this.getActivity(), XiugaiPwdActivity.class);
                    // The extra keys are the same ones XiugaiPayPwdActivity reads back with
                    // getExtras().getString.
                    intent.putExtra("smsCode", theCode);
                    intent.putExtra("msgCode", msgCode);
                    startActivity(intent);

                } else {
                    Utils.showToast(getActivity(), "验证码错误");
                }

            }
        });

        passwEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-renders all six boxes from the full current text.
                key = s.toString();
                setKey();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread and countdown handler are created only once and reused on later resumes;
        // onDestroy sets them back to null.
        if (thread == null) {
            thread = new HandlerThread("SmsCounterDown");
            thread.start();
            smsHandler = new SmsCountDownHandler(thread.getLooper());
        }
        // The listener is set again on every resume and replaces the previous one, so only one
        // listener is ever active.
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                // These callbacks run on the HandlerThread's looper, so the UI change is passed to
                // the main-thread handler instead of touching the button directly.
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int curSecond) {
                canGetCode = false;
                Message msg = Message.obtain();
                // For curSecond 45 the label becomes "倒计时：45秒".
                msg.obj = "倒计时：" + curSecond + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });


        // On the first resume canGetCode is true and autoSmsSent is false, so a code is requested
        // automatically; later resumes skip this step.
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
        // The countdown is stopped before its thread's looper is quit. Pending main-thread
        // messages are then removed so none can update the button after the screen is gone.
        smsHandler.stop();
        thread.quit();
        smsHandler = null;
        thread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears all six boxes first and then fills one box per character; characters past the sixth
     * are ignored. For "4821", t1 to t4 show 4, 8, 2, 1 and t5 and t6 stay empty.
     */
    void setKey() {
        char[] temp2 = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < temp2.length; i++) {
            if (i == 0) {
                t1.setText(String.valueOf(temp2[0]));
            } else if (i == 1) {
                t2.setText(String.valueOf(temp2[1]));
            } else if (i == 2) {
                t3.setText(String.valueOf(temp2[2]));
            } else if (i == 3) {
                t4.setText(String.valueOf(temp2[3]));
            } else if (i == 4) {
                t5.setText(String.valueOf(temp2[4]));
            } else if (i == 5) {
                t6.setText(String.valueOf(temp2[5]));
            }

        }
    }


    /**
     * The values run from 0 to 6 in sequence, but handlerCon acts only on HANDLER_ENABLE_CODE_OK
     * and HANDLER_ENABLE_CODE_TIME.
     */
    private static final int HANDLER_SHOW_MESSAGE = 0, HANDLER_ENABLE_SUBMIT = HANDLER_SHOW_MESSAGE + 1,
            HANDLER_DISABLE_SUBMIT = HANDLER_ENABLE_SUBMIT + 1, HANDLER_ENABLE_CODE = HANDLER_DISABLE_SUBMIT + 1,
            HANDLER_DISABLE_CODE = HANDLER_ENABLE_CODE + 1, HANDLER_ENABLE_CODE_OK = HANDLER_DISABLE_CODE + 1,
            HANDLER_ENABLE_CODE_TIME = HANDLER_ENABLE_CODE_OK + 1;

    //Handler转调方法
    private void handlerCon(Message msg) {
        // Any other what value, HANDLER_SHOW_MESSAGE included, changes nothing.
        switch (msg.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_CODE_OK:
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText("获取验证码");
                }
                break;
            case HANDLER_ENABLE_CODE_TIME:
                if (bt_sendyzm != null) {
                    bt_sendyzm.setText((String) msg.obj);
                }
                break;
        }

    }

    /**
     * Built while the activity object is being created, so it uses the looper of the creating
     * thread, and its messages run on that thread. Returning false lets Handler.handleMessage run
     * afterwards as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });

    public void sendSmsRequest() throws JSONException {

        progressDialog.show();

        // The request identifies the account by agent id, merchant id and phone number, all taken
        // from saved preferences.
        String url = UrlConstants.getModifySmsUrl();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("loginName", PreferencesUtils.getString(getActivity(),
                PreferencesUtils.PHONE));
        // Business code 20 marks a password-change request. The same "20" is repeated inside
        // chkValue on the next line.
        jsonObject.put("smsType", "20");//业务码 20-密码修改
        // chkValue is the MD5 of agentId, merId, phone and "20" joined with no separators in that
        // order, then a fixed suffix; if any field above changes, this line must change with it.
        jsonObject.put("chkValue", MD5Util.md5(PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID) + PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID) + PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE) + "20" + "SIGN_SALT_PLACEHOLDER"));
        jsonObject.put("appType", "android");

        HttpRequest http = new HttpRequest(this.getApplicationContext()) {

            @Override
            public void onResponse(String response) {

                LogUtil.e("result***", response);
                ModifyPwdStep1Activity.this.progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // Only a "000" reply stores the codes; any other reply leaves theCode as it was,
                // and the user has to wait for the countdown before asking again.
                if (null != map.get("respCode") && map.get("respCode").toString().equals("000")) {
                    Utils.showToast(ModifyPwdStep1Activity.this.getActivity(), "发送验证码成功");
                    theCode = map.get("smsCode").toString();
                    msgCode = map.get("msgCode").toString();
                }
            }

            @Override
            public void onErrorResponse() {
                // On a network error the dialog is closed and the generic error_prompt string is
                // shown; the countdown that was already started keeps running.
                ModifyPwdStep1Activity.this.progressDialog.dismiss();
                Utils.showToast(ModifyPwdStep1Activity.this.getActivity(), ModifyPwdStep1Activity.this.getResources().getString(R.string.error_prompt));
            }
        };

        http.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(),
                PreferencesUtils.TOKEN));
    }


}
