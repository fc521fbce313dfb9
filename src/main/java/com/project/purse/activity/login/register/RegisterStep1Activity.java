/*
 * Runs the first registration screen. It collects an 11-digit phone number, an optional invite
 * code and consent to the service agreement, then asks the server whether the number is already
 * registered before opening RegisterStep2Activity. initLayout sets the content view and initView
 * wires the listeners; when READ_PHONE_STATE is already granted, initView also prefills the phone
 * field from the SIM line number. onResume requests that permission and, once it is granted, sends
 * a message to mHandler, which prefills the field again. The counters count and count2 keep the
 * checkbox and invite-toggle states by their parity, and the next-button check reads them.
 */
package com.project.purse.activity.login.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep1Activity extends BaseActivity {

    private LinearLayout line_zcm;
    private View mView_line_zcm;
    private EditText et_reg_invitecode, et_reg_username;
    private TextView tv_title;
    private ImageButton leftButton;
    private TextView tv_xieyi;
    private Button bt_step2_next;
    private ImageView iv_check, iv_yzm, mImg_yd_zd;
    /**
     * Parity holds the agreement checkbox state: odd means checked. It starts at 0, so the box
     * starts unchecked, and each tap adds one.
     */
    private int count = 0;
    /**
     * Parity holds the invite-code toggle: odd means the invite row is hidden. Even values show
     * the row again.
     */
    private int count2 = 0;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.reg_step1);
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * activity. The permission callback goes through it before it touches the EditText. Only what
     * == 1 does anything, and a number of 10 or fewer characters is ignored. Returning false
     * leaves the message unconsumed.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.i("接收到通知");
            if (msg.what == 1) {
                String phoneNumber = Utils.getLine1Number(getActivity());
                if (null != phoneNumber) {
                    if (phoneNumber.length() > 10) {
                        et_reg_username.setText(phoneNumber);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Only the first entry is read, by the permission check in initView.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        // The request runs on every resume. While the permission stays granted, each resume sends
        // the prefill message again, which can replace whatever the user typed if the SIM number
        // is longer than 10 characters.
        super.onResume();

        /** 动态申请权限 */
        new RxPermissions(getActivity())
                .requestEach(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            LogUtil.i("accept: 用户已经同意该权限:" + permission.name);
                            if (permission.name.contains("READ_PHONE_STATE")) {
                                LogUtil.i(TAG, "onRequestPermissionsResult: READ_PHONE_STATE 权限获取成功");
                                Message message = mHandler.obtainMessage();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                });
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        iv_yzm = (ImageView) findViewById(R.id.iv_yzm);
        mImg_yd_zd = (ImageView) findViewById(R.id.mImg_yd_zd);
        line_zcm = (LinearLayout) findViewById(R.id.line_zcm);
        mView_line_zcm = findViewById(R.id.mView_line_zcm);
        bt_step2_next = (Button) findViewById(R.id.bt_step2_next);
        et_reg_username = (EditText) findViewById(R.id.et_reg_username);//用户名
        et_reg_invitecode = (EditText) findViewById(R.id.et_reg_invitecode);// 邀请码
        // Both fields block space input, so the trim calls below act on the text as the user
        // entered it.
        Utils.setEditTextInhibitInputSpace(et_reg_username);
        Utils.setEditTextInhibitInputSpace(et_reg_invitecode);
        //设置输入框的最大长度
        Utils.setMaxLength(et_reg_username, 11);
        tv_title.setText("注册新号码");

        //返回
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", UrlConstants_html.getUrl_static_agreement());
                intent.putExtra("text", "服务协议");
                startActivity(intent);
            }
        });

        //选中框的点击监听
        iv_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                count++;
                // Even-to-odd shows the checked icon; odd-to-even shows the empty box.
                if (count % 2 == 1) {
                    iv_check.setImageResource(R.drawable.icon_checkbox_checked);
                } else {
                    iv_check.setImageResource(R.drawable.icon_checkbox);
                }
            }
        });

        //邀请码的监听
        iv_yzm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                count2++;
                // The first tap hides the invite row and its divider line. The next-button check
                // then skips invite-code validation, but any text already typed in the field is
                // still sent later.
                if (count2 % 2 == 1) {
                    iv_yzm.setImageResource(R.drawable.icon_check);
                    line_zcm.setVisibility(View.GONE);
                    mView_line_zcm.setVisibility(View.GONE);
                } else {
                    iv_yzm.setImageResource(R.drawable.icon_checked);
                    line_zcm.setVisibility(View.VISIBLE);
                    mView_line_zcm.setVisibility(View.VISIBLE);
                }
            }
        });

        //点击下一步进行注册
        bt_step2_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: an empty phone, a phone length other than 11, then
                // the invite code (only while its row is visible), then the agreement. The first
                // failure shows a toast and stops.
                if (et_reg_username.getText().toString().trim().equals("")) {
                    Utils.showToast(RegisterStep1Activity.this, "请输入手机号");
                } else if (et_reg_username.getText().toString().trim().length() != 11) {
                    Utils.showToast(RegisterStep1Activity.this, "请输入正确的手机号");
                } else {
                    // The invite code is not trimmed, unlike the phone number.
                    String incodeString = et_reg_invitecode.getText().toString();
                    if (line_zcm.getVisibility() == View.VISIBLE) {
                        if (incodeString.equals("")) {
                            Utils.showToast(RegisterStep1Activity.this, "请输入注册码");
                            return;
                        } else {
                            // A 6-character code is accepted as-is. An 11-character code must pass
                            // Utils.isMobileNO. Any other length is rejected; for example, "12345"
                            // (length 5) fails.
                            if (incodeString.length() != 6) {
                                if (incodeString.length() == 11) {
                                    if (!Utils.isMobileNO(incodeString)) {
                                        Utils.showToast(RegisterStep1Activity.this, "注册码格式不正确");
                                        return;
                                    }
                                } else {
                                    Utils.showToast(RegisterStep1Activity.this, "注册码格式不正确");
                                    return;
                                }
                            }

                        }
                    }

                    // An even count means the agreement box is unchecked, so no request is sent.
                    if (count % 2 == 0) {
                        Utils.showToast(RegisterStep1Activity.this, "请同意服务协议");
                    } else {
                        try {
                            sendAgentIdRequest(); // 验证手机号是否已经注册
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // This one-time prefill runs at view setup, separately from the onResume path. If the
        // number contains "+86", the first three characters are removed, which assumes the prefix
        // leads. For example, "+8613812345678" becomes "13812345678". Any exception clears the
        // field instead.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String tel = telephonyManager.getLine1Number();
                if (tel != null && tel.contains("+86")) {
                    tel = tel.substring("+86".length());
                }
                LogUtil.i("initView: tel:" + tel);
                et_reg_username.setText(tel);
            } catch (Exception ex) {
                et_reg_username.setText("");
            }
        }
    }

    //判断手机号是否已经注册
    public void sendAgentIdRequest() throws JSONException {
        // The dialog is dismissed in both the success and the error callback.
        progressDialog.show();
        String url = UrlConstants.mobileExistVerify();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginName", et_reg_username.getText().toString().trim());
        // The check value is the MD5 of HttpRequest.agentId, then the trimmed phone, then a fixed
        // key, concatenated in that order.
        jsonObject.put("chkValue", MD5Util.md5(HttpRequest.agentId + et_reg_username.getText().toString().trim() + "YOUR_SIGN_KEY"));
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                // Only respCode "000" leads anywhere. Any other code, or a missing code, just
                // closes the dialog with no message.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    if (map.get("isExist").toString().equals("Y")) {
                        Utils.showToast(RegisterStep1Activity.this, "手机号已注册");
                    } else {
                        Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
                        // The phone is passed untrimmed, even though the existence check used the
                        // trimmed value.
                        intent.putExtra("phone", et_reg_username.getText().toString());
                        //判断邀请码是否为空
                        if (et_reg_invitecode.getText().toString().equals("")) {
                            // When the invite field is empty, this fixed default is sent in its
                            // place. That includes the case where the invite row was hidden.
                            intent.putExtra("inviteCode", "13900000000");
                        } else {
                            intent.putExtra("inviteCode", et_reg_invitecode.getText().toString());
                        }
                        startActivity(intent);
                        // Finishing here removes this screen, so Back from step 2 does not return
                        // to it.
                        finish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // Any transport failure shows the shared error_prompt string.
                Utils.showToast(RegisterStep1Activity.this, getResources().getString(R.string.error_prompt));
            }
        }.post(url, jsonObject);
    }


}
