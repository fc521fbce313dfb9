/*
 * Runs the phone-number-and-password login screen. On create it clears the stored token, asks for
 * phone-state and storage permissions, reads a device identifier and prefills the phone field. It
 * then wires the buttons. A login tap validates input and posts the identifiers plus an MD5 of the
 * password, then branches on respCode. Success saves session values and chains a user-info
 * request; that request's success writes many preference keys and opens MainActivity with
 * collected news and titles. Other codes clear the saved login flag and show a device-replace
 * dialog, a face-verification step, a cancellation dialog or a cancellation page.
 */
package com.project.purse.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.evtevia.view.view.CleanableEditText;
import com.evtevia.view.xzPopupWindow;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.login.forget.ForgetPwdStep1Activity;
import com.project.purse.activity.login.register.RegisterStep1Activity;
import com.project.purse.activity.selfcenter.sett.CancelPhoneActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity {

    // 登录按钮
    private Button bt_login;

    /**
     * Phone-number input, capped at 11 characters with spaces blocked in initView; filled from the
     * test account, the saved username or the SIM line number delivered through mHandler.
     */
    private CleanableEditText et_username;
    private CleanableEditText et_password;

    /**
     * The "self" preferences file; holds username, loginPwd, the login boolean, loginTime and
     * ProtocolShow, and the login boolean decides whether MainStart overwrites the stored
     * credentials.
     */
    private SharedPreferences sp;

    /**
     * Only read here: nickname, unionid and openid are copied into the login request, each falling
     * back to an empty string when the key is absent.
     */
    private SharedPreferences wxself;
    /**
     * Built once in initLayout; every request method shows it before posting and its callbacks
     * dismiss it.
     */
    private Dialog progressDialog;
    /**
     * Collects "@"-terminated news texts from each successful login response; they are appended to
     * and not reset, then passed to MainActivity as the "news" extra.
     */
    private String str_news = "";
    private String str_title = "";

    private static final String TAG = "登录界面 ";
    /**
     * Sent as "location" in the login request; it keeps its initial value unless Utils.isLocation
     * returned true when initLayout read it.
     */
    private String location = "";
    /**
     * Set from the username field on each login tap with all spaces stripped; every later request,
     * dialog and preference write in this class uses this value.
     */
    private String loginNameString = "";

    /**
     * Initial identifier sent with the login request; initLayout replaces it via
     * SystemUtil.getIMEI when the SDK is below 23 or phone-state permission is granted.
     */
    private String IMEI = "000000000000000";

    /**
     * Recreated on every logo tap; itemsOnClick dismisses it before applying the chosen server.
     */
    xzPopupWindow menuWindow; //菜单显示窗口
    /**
     * The handler is created while the activity is constructed, so it runs on the main thread;
     * messages with what == 1 prefill the phone field from the device's line number.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.i("接收到通知");
            // Any other message code is ignored; both senders in this class use 1.
            if (msg.what == 1) {
                String phone = Utils.getLine1Number(LoginActivity.this);
                // Requires more than 10 characters, so a missing or short number leaves the field
                // untouched, while an 11-digit number replaces whatever the field holds.
                if (phone != null && phone.length() > 10) {
                    et_username.setText(phone);
                }
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // also runs after this callback.
            return false;
        }
    });


    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult to tell the two prompts apart.
     */
    private static final int READ_PHONE_STATE = 10;
    private static final int WRITE_EXTERNAL_STORAGE = 20;

    /**
     * Single-element arrays; every use reads index 0 for the self-permission check and passes the
     * whole array to the request.
     */
    private final String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    private final String[] permissions2 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created lazily in initLayout only on the first-run permission branch; onResume builds its
     * own instance separately.
     */
    RxPermissions rxPermissions = null;

    /**
     * Set to true when the matching platform prompt is denied; isPermission1 goes back to false on
     * a grant or an empty result, isPermission2 is only reset in initLayout.
     */
    private boolean isPermission1 = false;
    private boolean isPermission2 = false;
    /**
     * Makes the phone-state request in onResume happen once per activity instance; a recreated
     * activity starts with false and asks again.
     */
    private boolean phoneStateRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must precede setContentView, which happens inside initLayout, so
        // the title removal runs before the layout is set.
        super.onCreate(savedInstanceState);
        BaseApplication.mInstance.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 除去title栏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clears any stored session token every time this screen is created; a successful login
        // writes a new one before sendUserInfoRequest reads it for postToken.
        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, "");
        // initLayout has to run first because initView reads sp and needs the inflated layout to
        // find its views.
        initLayout();
        initView();
    }

    /**
     * Sets the layout, opens both preference files and creates the dialog. It then runs one of two
     * permission paths chosen by the stored ISPERMISSION flag, refreshes IMEI and queues the
     * phone-number prefill.
     */
    public void initLayout() {
        LogUtil.i(TAG, "initLayout: ");
        setContentView(R.layout.login_new2);
        Utils.SetHide(getActivity());
        sp = getSharedPreferences("self", Context.MODE_PRIVATE);
        wxself = getSharedPreferences("wxself", Context.MODE_PRIVATE);
        LogUtil.i(TAG, "initLayout loginsss  " + sp.getBoolean("login", false));
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(LoginActivity.this);
        }
        // An absent or empty value counts as "0", meaning no permission result has been recorded
        // yet; "1" is written either by the all-granted RxPermissions callback or by
        // onRequestPermissionsResult for code 10.
        String isPermission = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISPERMISSION, "0");
        isPermission = isPermission.equals("") ? "0" : isPermission;
        if (isPermission.equals("0")) {
            //权限请求逻辑
            if(rxPermissions == null){
                rxPermissions = new RxPermissions(LoginActivity.this);
            }
            //首次弹出弹框
            rxPermissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        LogUtil.i("accept: 申请的权限全部允许");
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ISPERMISSION, "1");
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ISPERMISSION2, "1");
                    } else {
                        LogUtil.i("accept: 只要有一个权限被拒绝，就会执行");
                    }
                }
            });
            //已经弹出过弹框
            if (Build.VERSION.SDK_INT >= 23) {
                LogUtil.i("onResume: permissions[]" + 0);
                if (ContextCompat.checkSelfPermission(LoginActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i("onResume: permissions[]" + 1);
                    showPermissionsDialog(0);
                } else {
                    isPermission1 = false;
                }
            } else {
                // Below SDK 23 permissions are granted at install time, so the identifier can be
                // read immediately.
                IMEI = SystemUtil.getIMEI(getActivity());
            }
            // Location comes from a value already stored in preferences under LOCATION, not from a
            // fresh fix.
            if (Utils.isLocation(getActivity())) {
                location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
            }
            Utils.getNewMac(getActivity());
        } else {
            // Reached once ISPERMISSION is "1"; this path re-checks only storage permission, and
            // only while its own flag is still unset.
            String permissionState2 = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISPERMISSION2, "0");
            LogUtil.i("onResume: ISPERMISSION2=" + permissionState2);
            permissionState2 = permissionState2.equals("") ? "0" : permissionState2;
            // Location is read only inside the SDK 23 check here, so on older devices this branch
            // just calls getNewMac.
            if (permissionState2.equals("0")) {
                //已经弹出过弹框
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtil.i("onResume: permissions2[]" + 0);
                    // If storage is still not granted, a platform request with code 20 is started;
                    // otherwise the identifier is read.
                    if (ContextCompat.checkSelfPermission(LoginActivity.this, permissions2[0]) != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.i("onResume: permissions2[]" + 1);
                        showPermissionsDialog(1);
                    } else {
                        isPermission2 = false;
                        IMEI = SystemUtil.getIMEI(getActivity());
                        LogUtil.i("onResume: permissions2[]" + 2);
                    }
                    if (Utils.isLocation(getActivity())) {
                        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                    }
                }
                Utils.getNewMac(getActivity());
            }
        }
        // Runs after both branches, so whenever phone-state is granted the identifier is read
        // again even if a branch already did so.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(LoginActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            IMEI = SystemUtil.getIMEI(getActivity());
        }
        //异步发起通知
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including after the permission dialogs close.
        super.onResume();
        Utils.SetHide(getActivity());
        // While the shared debug flag is true the safety dialog is shown on each resume.
        if (BaseActivity.isApkInDebug) {
            LogUtil.i("", "debug模式");
            // 非正式版，引导用户重新安装
            AuthUtils.showDialogSafety2(getActivity(), "安全提示", "当前APP为DEBUG模式，请卸载后在应用商店下载安装！\n退出请点击确定。");
        } else {
            LogUtil.i(TAG, "onResume: isAppIsInBackground " + Utils.isAppIsInBackground(getActivity()));
        }

        // Guard so that the request below is issued on the first resume only.
        if (phoneStateRequested) {
            return;
        }
        phoneStateRequested = true;
        // requestEach emits one Permission per requested name, here exactly one; a grant re-posts
        // the prefill message so the number can be read now that access exists.
        new RxPermissions(getActivity())
                .requestEach(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            LogUtil.i("accept: 用户已经同意该权限:" + permission.name);
                            // Matched by substring on the permission name, which contains
                            // READ_PHONE_STATE for this request.
                            if (permission.name.contains("READ_PHONE_STATE")) {
                                LogUtil.i(TAG, "onRequestPermissionsResult: READ_PHONE_STATE 权限获取成功");
                                //异步发起通知
                                Message msg = mHandler.obtainMessage();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Finds the views, applies input limits, prefills credentials and attaches every click
     * listener; it expects sp to be set already by initLayout.
     */
    public void initView() {
        LogUtil.i(TAG, "initView: ");
        TextView mText_lianxikefu = (TextView) findViewById(R.id.mText_lianxikefu);
        TextView tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
        TextView tv_reg = (TextView) findViewById(R.id.rel_reg);
        TextView tv_versionCode = (TextView) findViewById(R.id.mText_versionCode);
        bt_login = (Button) findViewById(R.id.bt_login);
        et_username = (CleanableEditText) findViewById(R.id.et_username);
        et_password = (CleanableEditText) findViewById(R.id.et_password);
        Utils.setEditTextInhibitInputSpace(et_password);
        Utils.setEditTextInhibitInputSpace(et_username);
        // Limits the phone field to 11 characters, the same length the login check treats as
        // complete.
        Utils.setMaxLength(et_username,11);
        tv_versionCode.setText("v" + Utils.getVersionLogin(getActivity()));
        // When IF_SERVER_IP is on, fixed test credentials are filled in; otherwise only a saved
        // username of exactly 11 characters is restored, e.g. a 10-character saved value is
        // ignored.
        if (UrlConstants.IF_SERVER_IP) {
            // 实现填充用户名和密码
            et_username.setText(UrlConstants.CESHIUSER);
            et_password.setText(UrlConstants.CESHIPASS);
        } else {
            if (Objects.requireNonNull(sp.getString("username", "")).length() == 11) {
                et_username.setText(sp.getString("username", ""));
            }
        }

        // 登录logo
        ImageView mImage_icon = (ImageView) findViewById(R.id.mImage_icon);

        // Validates the phone and password locally and calls sendLoginRequest only when both
        // checks pass.
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 去除用户名中所有空格
                loginNameString = et_username.getText().toString().trim().replaceAll(" ", "");
                // 判断前台输入用户名是否为空
                if (loginNameString.length() != 11) {
                    // Reached only when the space-stripped name is not 11 characters: empty input
                    // shows a prompt, and input failing isMobileNO is cleared. An 11-character
                    // value such as "12345678901" skips isMobileNO entirely.
                    if (et_username.getText().toString().trim().equals("")) {
                        Utils.showToast("请输入手机号");
                        return;
                    } else {
                        if (!Utils.isMobileNO(et_username.getText().toString().trim())) {
                            Utils.showToast("请输入正确的手机号");
                            et_username.setText("");
                            return;
                        }
                    }
                }

                // 判断前台输入密码是否为空
                if (et_password.getText().toString().trim().equals("")) {
                    // A blank or whitespace-only password stops here without a request.
                    Utils.showToast("请输入密码");
                    return;
                } else {
                    // Passwords shorter than 6 characters after trimming get the same prompt; e.g.
                    // "abc12" (5 characters) is rejected and "abc123" goes on.
                    if (et_password.getText().toString().trim().length() < 6) {
                        Utils.showToast("请输入密码");
                        return;
                    }
                }
                // sendLoginRequest throws only from building the JSON body; the exception is
                // printed and nothing else is shown.
                try {
                    sendLoginRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens step one of registration; this screen stays on the back stack.
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_reg = new Intent(getActivity(), RegisterStep1Activity.class);
                startActivity(intent_reg);
            }
        });
        // Opens the customer-service chat page in XYKtActivity, passing its address in the
        // "content" extra.
        mText_lianxikefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentxykt = new Intent(getActivity(), XYKtActivity.class);
                intentxykt.putExtra("content",
                        "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=&urlTitle=&language=ZHCN");
                startActivity(intentxykt);
            }
        });
        // Opens step one of the forgot-password flow.
        tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 跳转至修改密码页面
                Intent intent_forgetpwd = new Intent(getActivity(), ForgetPwdStep1Activity.class);
                startActivity(intent_forgetpwd);

            }
        });

        // The logo opens the server-selection popup only when IF_SERVER_IP is true; otherwise a
        // tap does nothing.
        mImage_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UrlConstants.IF_SERVER_IP) {
                    menuWindow = new xzPopupWindow(getActivity(), itemsOnClick);
                    //显示窗口
                    menuWindow.showAtLocation((View) findViewById(R.id.mImage_icon),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                }
            }
        });
    }

    /**
     * 0 asks for phone-state with code 10; any other value asks for storage with code 20.
     */
    private void startRequestPermission(int ispermission) {
        LogUtil.i(TAG, "startRequestPermission: "+ispermission);
        if (ispermission == 0) {
            ActivityCompat.requestPermissions(this, permissions, READ_PHONE_STATE);
        } else {
            ActivityCompat.requestPermissions(this, permissions2, WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Both codes record "1" regardless of outcome, so initLayout takes the later path next time;
     * only the grant flags differ between grant and denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case READ_PHONE_STATE:
                PreferencesUtils.putString(getActivity(), PreferencesUtils.ISPERMISSION, "1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // An empty grantResults, which the platform delivers when a request is
                    // interrupted, falls to the else branch and is treated like a grant.
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.e("请求权限报错，可能是权限被禁止");
                        isPermission1 = true;
                    } else {
                        isPermission1 = false;
                    }
                }
                break;
            case WRITE_EXTERNAL_STORAGE:
                // The storage flag is written before the result is checked, so a denial still
                // marks the prompt as done.
                PreferencesUtils.putString(getActivity(), PreferencesUtils.ISPERMISSION2, "1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0) {
                        // 用户未授权
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            LogUtil.e("请求权限报错，可能是权限被禁止");
                            isPermission2 = true;
                        }
                    }
                }
                break;
        }
    }




    /**
     * Routes through Utils with this activity as context.
     */
    public void showToast(String text) {
        Utils.showToast(getActivity(), text);
    }

    /**
     * 获取权限
     */
    public void showPermissionsDialog(int is) {
        // Forwards directly; callers pass 0 for phone-state and 1 for storage.
        startRequestPermission(is);

    }
    /**
     * 登录请求
     */
    public void sendLoginRequest() throws JSONException {
        // Builds the login JSON and posts it; username and IMEI go to preferences before the
        // response arrives, so they persist even when the login fails.
        progressDialog.show();
        String url = UrlConstants.getloginCode();
        JSONObject json = new JSONObject();
        json.put("location", location);
        json.put("IMEI", IMEI);
        json.put("nickname",wxself.getString("nickname",""));
        json.put("unionid",wxself.getString("unionid",""));
        json.put("openid",wxself.getString("openid",""));
        PreferencesUtils.putString(getActivity(), PreferencesUtils.IMEI, IMEI);
        json.put("loginName", loginNameString);
        PreferencesUtils.putString(getActivity(), PreferencesUtils.USERNAME, loginNameString);
        // Spaces are removed before hashing, while MainStart and the face flow hash the raw text,
        // so the hashes match only when the field holds no spaces.
        String loginPwd = MD5Util.md5(et_password.getText().toString().replaceAll(" ", ""));
        json.put("loginPwd", loginPwd);
        // commit writes synchronously, unlike the apply calls elsewhere in this class.
        sp.edit().putString("username", loginNameString).commit();
        LogUtil.i(TAG, "sendLoginRequest 账号: " + loginNameString);
        // Anonymous HttpRequest subclass; post sends the JSON and later calls onResponse with the
        // body or onErrorResponse on failure.
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // 结束loading动画
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // 解析返回报文
                Map map = parseJsonMap(response);
                // A response without respCode goes to the final else, which shows respDesc if
                // present and clears the login state.
                if (map.get("respCode") != null) {
                    // On "000", isAuthentication, merId and token are read without a presence
                    // check, so a success response missing any of them throws. The token must be
                    // stored here because sendUserInfoRequest sends it.
                    if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("000")) {
                        // 获取认证状态
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, map.get("isAuthentication").toString());
                        // 获取商户号
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, Objects.requireNonNull(map.get("merId")).toString());
                        // 获取token
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, Objects.requireNonNull(map.get("token")).toString());
                        //获取aeskey
                        aeskey = map.containsKey("aesKey") ? map.get("aesKey").toString() : "";
                        //获取用户真实名称
                        if (map.containsKey("realName") && map.get("realName") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, Objects.requireNonNull(map.get("realName")).toString());
                        }
                        //获取用户角色
                        if (map.containsKey("roleType") && map.get("roleType") != null) {
                            roleType = Objects.requireNonNull(map.get("roleType")).toString();
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, Objects.requireNonNull(map.get("roleType")).toString());
                        }
                        // Each newsInfo entry adds its news and title followed by "@" only when
                        // the key exists; e.g. [{news:"A",title:"T"},{title:"U"}] gives str_news
                        // "A@" and str_title "T@U@".
                        List<Map<String, Object>> list = new ArrayList<>();
                        if (map.containsKey("newsInfo")) {
                            list = (List<Map<String, Object>>) map.get("newsInfo");
                            for (int i = 0; i < Objects.requireNonNull(list).size(); i++) {
                                str_news = str_news + (list.get(i).containsKey("news") ? Objects.requireNonNull(list.get(i).get("news")).toString() + "@" : "");
                                str_title = str_title + (list.get(i).containsKey("title") ? Objects.requireNonNull(list.get(i).get("title")).toString() + "@" : "");
                            }
                        }
                        // Success does not open the main screen yet; that waits for the user-info
                        // response.
                        try {
                            sendUserInfoRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("110")) {
                        //已在其他设备上登录
                        sp.edit().putString("loginPwd", "").apply();
                        // Code 110: stored password and login flag are cleared, then the replace
                        // dialog opens with the typed password and an empty face type.
                        sp.edit().putBoolean("login", false).apply();
                        AuthUtils.showReplaceDialog(getActivity(), loginNameString, et_password.getText().toString(), "");
                    } else if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("120")) {
                        //登录需要人脸识别重新进行身份验证
                        sp.edit().putString("loginPwd", "").apply();
                        // Code 120: after clearing the same state, getBaiduFaceVerifyType(1)
                        // fetches the face type, which also ends in the replace dialog, this time
                        // with that type.
                        sp.edit().putBoolean("login", false).apply();
                        try {
                            getBaiduFaceVerifyType(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("130")) {
                        // 弹出账号被注销不可登录对话框
                        sp.edit().putString("loginPwd", "").apply();
                        // Code 130: clears the stored state and shows the cancelled-account
                        // dialog.
                        sp.edit().putBoolean("login", false).apply();
                        AuthUtils.showCancelLoginDialog(getActivity());
                    } else if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("133")) {
                        // Code 133: clears stored state and opens CancelPhoneActivity with the
                        // phone and cancelTime, using a fixed fallback string when cancelTime is
                        // absent.
                        sp.edit().putString("loginPwd", "").apply();
                        sp.edit().putBoolean("login", false).apply();
                        String cancelTime = map.containsKey("cancelTime") ? map.get("cancelTime").toString() : "2022-01-01";
                        startActivity(new Intent(getActivity(), CancelPhoneActivity.class)
                                .putExtra("cancelPhone", loginNameString)
                                .putExtra("cancelTime", cancelTime));
                    } else {
                        // 登录失败返回应答信息
                        if (map.get("respDesc") != null)
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        // Any other code: respDesc is shown when present, and the saved password
                        // and login flag are reset so MainStart stores fresh values on the next
                        // success.
                        sp.edit().putString("loginPwd", "").apply();
                        sp.edit().putBoolean("login", false).apply();
                    }
                } else {
                    // Same handling as an unknown code, for responses that lack respCode.
                    if (map.get("respDesc") != null)
                        Utils.showToast(getActivity(), Objects.requireNonNull(map.get("respDesc")).toString());
                    sp.edit().putString("loginPwd", "").apply();
                    sp.edit().putBoolean("login", false).apply();
                }
            }

            // Network or transport failure: only the dialog and a generic error message; stored
            // login state is untouched.
            @Override
            public void onErrorResponse() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Utils.showToast(getResources().getString(R.string.error_prompt));
            }
        }.post(url, json);

    }

    //请求获取用户信息
    public void sendUserInfoRequest() throws JSONException {
        // Second step after a "000" login; sends the merId stored by sendLoginRequest and
        // authenticates with the token saved there.
        LogUtil.i(TAG, "sendUserInfoRequest: ");
        progressDialog.show();
        String url = UrlConstants.getUserInfo();
        JSONObject json = new JSONObject();
        json.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.i(TAG, "onResponse: "+response);
                // 结束loading动画
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // 解析返回报文
                Map map = parseJsonMap(response);
                // Only "000" is handled; any other code, or none, dismisses the dialog and leaves
                // the user on this screen with no message.
                if (map.get("respCode") != null) {
                    if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("000")) {
                        LogUtil.i(TAG, "onResponse: ");
                        //获取到的用户信息
                        if (map.containsKey("phone") && map.get("phone") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.PHONE, Objects.requireNonNull(map.get("phone")).toString());
                        }
                        if (map.containsKey("isProtocol") && map.get("isProtocol") != null) {
                            String isprotocol = Objects.requireNonNull(map.get("isProtocol")).toString();
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISPROTOCOL, isprotocol);
                            // isProtocol "1" resets ProtocolShow to "0"; other values leave
                            // ProtocolShow unchanged.
                            if (isprotocol.equals("1")) {
                                sp.edit().putString("ProtocolShow", "0").apply();
                            }
                            LogUtil.i("ProtocolShow:" + sp.getString("ProtocolShow", "0"));
                        }
                        if (map.containsKey("couponStatus") && map.get("couponStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.COUPONSTATUS, Objects.requireNonNull(map.get("couponStatus")).toString());
                        }
                        if (map.containsKey("memberType") && map.get("memberType") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.MEMBERTYPE, Objects.requireNonNull(map.get("memberType")).toString());
                        }
                        if (map.containsKey("authenticationStatus") && map.get("authenticationStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, Objects.requireNonNull(map.get("authenticationStatus")).toString());
                        }
                        if (map.containsKey("paymentType") && map.get("paymentType") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.PAYMENTTYPE, Objects.requireNonNull(map.get("paymentType")).toString());
                        }
                        // From here each key either stores the response value or a fallback, so
                        // values from a previously logged-in account are overwritten.
                        if (map.containsKey("shareStatus") && map.get("shareStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SHARESTATUS, Objects.requireNonNull(map.get("shareStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SHARESTATUS, "0");
                        }
                        if (map.containsKey("nfcStatus") && map.get("nfcStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.NFCSTATUS, Objects.requireNonNull(map.get("nfcStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.NFCSTATUS, "0");
                        }
                        if (map.containsKey("frinedPrompt") && map.get("frinedPrompt") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.FRINEDPROMPT, Objects.requireNonNull(map.get("frinedPrompt")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.FRINEDPROMPT, "0");
                        }
                        if (map.containsKey("securityStatus") && map.get("securityStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SECURITYSTATUS, Objects.requireNonNull(map.get("securityStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SECURITYSTATUS, "0");
                        }
                        if (map.containsKey("IdPictureMsg") && map.get("IdPictureMsg") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.IDPICTUREMSG, Objects.requireNonNull(map.get("IdPictureMsg")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.IDPICTUREMSG, "");
                        }
                        //获取aeskey
                        aeskey = map.containsKey("aesKey") ? map.get("aesKey").toString() : "";
                        //获取用户真实姓名
                        if (map.containsKey("realName") && map.get("realName") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, Objects.requireNonNull(map.get("realName")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, "");
                        }
                        //获取用户认证状态
                        if (map.containsKey("authenticationStatus") && map.get("authenticationStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, Objects.requireNonNull(map.get("authenticationStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, "-1");
                        }
                        //获取用户秒到状态
                        if (map.containsKey("settlementStatus") && map.get("settlementStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, Objects.requireNonNull(map.get("settlementStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, "0");
                        }
                        //获取用户交易密码状态
                        if (map.containsKey("isSetTransPwd") && map.get("isSetTransPwd") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, Objects.requireNonNull(map.get("isSetTransPwd")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISSETTRANSPWD, "0");
                        }
                        //获取人脸识别状态
                        if (map.containsKey("liveTest") && map.get("liveTest") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.LIVETEST, Objects.requireNonNull(map.get("liveTest")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.LIVETEST, "-1");
                        }
                        //第三方支付可用额度
                        if (map.containsKey("avlAmt") && map.get("avlAmt") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.AVLAMT, Objects.requireNonNull(map.get("avlAmt")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.AVLAMT, "0");
                        }
                        //信用额度
                        if (map.containsKey("totalavlAmt") && map.get("totalavlAmt") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.TOTALAVLAMT, Objects.requireNonNull(map.get("totalavlAmt")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.TOTALAVLAMT, "0");
                        }
                        //获取头像图片信息
                        if (map.containsKey("iconPath") && map.get("iconPath") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ICONPATH, Objects.requireNonNull(map.get("iconPath")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ICONPATH, "");
                        }
                        //获取昵称
                        if (map.containsKey("nickName") && map.get("nickName") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.NICKNAME, Objects.requireNonNull(map.get("nickName")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.NICKNAME, "");
                        }
                        //是否语音
                        if (map.containsKey("speechType") && map.get("speechType") != null) {
                            // speechType is the one key here whose fallback is "1".
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SPEECHTYPE, Objects.requireNonNull(map.get("speechType")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.SPEECHTYPE, "1");
                        }
                        //收银员
                        if (map.containsKey("isally") && map.get("isally") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISALLY, Objects.requireNonNull(map.get("isally")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISALLY, "-1");
                        }
                        //是否开通第四方支付
                        if (map.containsKey("openPayment") && map.get("openPayment") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.OPENPAYMENT, Objects.requireNonNull(map.get("openPayment")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.OPENPAYMENT, "0");
                        }
                        //第三方支付
                        if (map.containsKey("paymentType") && map.get("paymentType") != null) {
                            // paymentType and memberType were already stored above without
                            // fallback; these second writes add the "0" default when the key is
                            // missing.
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.PAYMENTTYPE, Objects.requireNonNull(map.get("paymentType")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.PAYMENTTYPE, "0");
                        }
                        //会员等级
                        if (map.containsKey("memberType") && map.get("memberType") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.MEMBERTYPE, Objects.requireNonNull(map.get("memberType")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.MEMBERTYPE, "0");
                        }
                        //信用评级
                        if (map.containsKey("creditRatingType") && map.get("creditRatingType") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.CREDITRATINGTYPE, Objects.requireNonNull(map.get("creditRatingType")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.CREDITRATINGTYPE, "0");
                        }
                        //是否绑卡
                        if (map.containsKey("merkbStatus") && map.get("merkbStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.MERKBSTATUS, Objects.requireNonNull(map.get("merkbStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.MERKBSTATUS, "0");
                        }
                        //是否在第四方支付开户
                        if (map.containsKey("friendStatus") && map.get("friendStatus") != null) {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.FRIENDSTATUS, Objects.requireNonNull(map.get("friendStatus")).toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.FRIENDSTATUS, "0");
                        }

                        // 登陆成功,跳转到主页面
                        MainStart();

                    }
                }
            }

            // Failure only dismisses the dialog and shows the generic error; the token and merId
            // from the login step remain stored.
            @Override
            public void onErrorResponse() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Utils.showToast(getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(this, PreferencesUtils.TOKEN));
    }

    /**
     * Each popup item assigns a pair of static bases, UrlConstants.SERVER_IP and SERVER_WEB_IP;
     * this is process-wide state that lasts until reassigned or the process ends, and nothing here
     * saves it.
     */
    private final View.OnClickListener itemsOnClick = new View.OnClickListener() {
        final String SERVER_IP1 = "https://walletapp.example/flypayfx/mobile";
        final String SERVER_IP12 = "http://web.walletapp.example:8081/flypayfx/mobile";
        final String SERVER_IP122 = "http://web.walletapp.example:8082/flypayfx/mobile";
        final String SERVER_IP14 = "http://web.walletapp.example:8084/flypayfx/mobile";
        final String SERVER_IP15 = "http://web.walletapp.example:8085/flypayfx/mobile";
        final String SERVER_IP16 = "http://dev2.walletapp.example:8086/flypayfx/mobile";

        final String SERVER_IP20 = "http://203.0.113.10:8080/flypayfx/mobile";
        final String SERVER_IP21 = "http://203.0.113.10:8081/flypayfx/mobile";
        final String SERVER_IP22 = "http://203.0.113.10:8082/flypayfx/mobile";
        final String SERVER_IP23 = "http://203.0.113.10:8083/flypayfx/mobile";
        final String SERVER_IP24 = "http://203.0.113.10:8084/flypayfx/mobile";
        final String SERVER_IP25 = "http://203.0.113.10:8085/flypayfx/mobile";
        final String SERVER_IP26 = "http://203.0.113.10:8086/flypayfx/mobile";
        final String SERVER_IP27 = "http://203.0.113.10:8087/flypayfx/mobile";
        final String SERVER_IP28 = "http://203.0.113.10:8088/flypayfx/mobile";
        final String SERVER_IP29 = "http://203.0.113.10:8089/flypayfx/mobile";
        final String SERVER_IP30 = "http://203.0.113.10:39871/flypayfx/mobile";

        final String SERVER_IP3 = "http://tunnel-a.example:23746/flypayfx/mobile";
        final String SERVER_IP7 = "http://tunnel-b.example/flypayfx/mobile";
        final String SERVER_IP8 = "https://tunnel-c.example/flypayfx/mobile";

        final String SERVER_WEB_IP1 = "https://web.walletapp.example:8443/flypay2/flypay/html";
        final String SERVER_WEB_IP11 = "https://web.walletapp.example:8443/flypay2/flypay/html";
        final String SERVER_WEB_IP4 = "http://203.0.113.10:8010/flypay/html";
        final String SERVER_WEB_IP87 = "http://test.walletapp.example:8010/html8087/flypay/html";
        final String SERVER_WEB_IP86 = "http://test.walletapp.example:8010/html8086/flypay/html";

        // The popup is dismissed first, so an item id matching no case closes the window without
        // changing either base.
        @Override
        public void onClick(View v) {            // 关闭窗口
            menuWindow.dismiss();
            switch (v.getId()) {
                // item_3 pairs its API base with SERVER_WEB_IP4, while the item_1 and item_11x
                // group all use SERVER_WEB_IP11.
                case R.id.item_3:
                    UrlConstants.SERVER_IP = SERVER_IP3;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_1:
                    UrlConstants.SERVER_IP = SERVER_IP1;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP11;
                    break;
                case R.id.item_11:
                    UrlConstants.SERVER_IP = SERVER_IP12;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP11;
                    break;
                case R.id.item_111:
                    UrlConstants.SERVER_IP = SERVER_IP122;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP11;
                    break;
                case R.id.item_112:
                    UrlConstants.SERVER_IP = SERVER_IP14;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP11;
                    break;
                case R.id.item_113:
                    UrlConstants.SERVER_IP = SERVER_IP15;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP11;
                    break;
                case R.id.item_114:
                    UrlConstants.SERVER_IP = SERVER_IP16;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP11;
                    break;
                case R.id.item_7:
                    UrlConstants.SERVER_IP = SERVER_IP7;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_20:
                    UrlConstants.SERVER_IP = SERVER_IP20;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_21:
                    UrlConstants.SERVER_IP = SERVER_IP21;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_22:
                    UrlConstants.SERVER_IP = SERVER_IP22;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_23:
                    UrlConstants.SERVER_IP = SERVER_IP23;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_24:
                    UrlConstants.SERVER_IP = SERVER_IP24;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_25:
                    UrlConstants.SERVER_IP = SERVER_IP25;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                // item_26 and item_27 are the only items with their own web bases; the remaining
                // numbered items use SERVER_WEB_IP4.
                case R.id.item_26:
                    UrlConstants.SERVER_IP = SERVER_IP26;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP86;
                    break;
                case R.id.item_27:
                    UrlConstants.SERVER_IP = SERVER_IP27;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP87;
                    break;
                case R.id.item_28:
                    UrlConstants.SERVER_IP = SERVER_IP28;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
                case R.id.item_29:
                    UrlConstants.SERVER_IP = SERVER_IP29;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;

                case R.id.item_30:
                    UrlConstants.SERVER_IP = SERVER_IP30;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;

                case R.id.item_8:
                    UrlConstants.SERVER_IP = SERVER_IP8;
                    UrlConstants.SERVER_WEB_IP = SERVER_WEB_IP4;
                    break;
            }
        }
    };

    /**
     * Stores credentials only when the login flag is false; every failure branch clears it, but if
     * it is still true from an earlier session the stored password hash and loginTime are left as
     * they were.
     */
    private void MainStart() {
        LogUtil.i(TAG, "MainStart: ");
        if (!sp.getBoolean("login", false)) {
            //用来存储登录的信息
            LogUtil.i("MainStart用来存储登录的信息");
            sp.edit().putString("username", loginNameString).apply();
            sp.edit().putLong("loginTime", System.currentTimeMillis()).apply();
            //储存登录密码的MD5，与其他登录方式一致
            sp.edit().putString("loginPwd", MD5Util.md5(et_password.getText().toString())).apply();
            sp.edit().putBoolean("login", true).apply();
        }
        LogUtil.i(TAG, "MainStart: username " + loginNameString);
        LogUtil.i(TAG, "MainStart: loginPwd ******");
        Utils.SetHide(getActivity());
        // The accumulated news and title strings travel as extras; the login screen finishes so
        // Back from the main screen does not return here.
        Intent intentMain = new Intent(getActivity(), MainActivity.class);
        // 通知、标题信息
        intentMain.putExtra("news", str_news);
        intentMain.putExtra("title", str_title);
        // 跳转到主页面
        startActivity(intentMain);
        // 关闭登陆框
        finish();
        // Runs after finish() has been called, using this activity as the toast context.
        showToast("登录成功");
    }

    /*
    获取人脸识别类型
     */
    public void getBaiduFaceVerifyType(int i) throws JSONException {
        // Posts an empty JSON body; username is saved first so the face flow can find it in
        // preferences.
        progressDialog.show();
        // 请求服务器接口获取人脸类型
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject json = new JSONObject();
        sp.edit().putString("username", loginNameString).apply();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                // 解析返回报文
                Map map = parseJsonMap(response);
                // Any non-"000" or missing respCode is ignored after the dialog closes.
                if (map.get("respCode") != null) {
                    if ((Objects.requireNonNull(map.get("respCode")).toString()).equals("000")) {
                        //设置活体检测超时时间（服务端给秒，转为毫秒）
                        if (map.containsKey("baiduTime") && map.get("baiduTime") != null) {
                            // baiduTime arrives in seconds and becomes milliseconds in a static
                            // field of the face library, e.g. 30 becomes 30000; a non-numeric
                            // value makes parseLong throw.
                            FaceEnvironment.TIME_LIVENESS_MODULE = (Long.parseLong(Objects.requireNonNull(map.get("baiduTime")).toString())) * 1000;
                        }

                        // FaceType must be present on success, or requireNonNull throws.
                        String FaceType = Objects.requireNonNull(map.get("FaceType")).toString();
                        // The login flow passes 1 and gets the replace dialog; any other value
                        // opens the liveness activity directly with loginFaceType "0" and the
                        // password hash.
                        if (i == 1) {
                            AuthUtils.showReplaceDialog(getActivity(), loginNameString, et_password.getText().toString(), FaceType);
                        } else {
                            //直接调取人脸验证
                            Intent intent = new Intent(getActivity(), FaceLivenessExpActivity_login.class);
                            intent.putExtra("FaceType", FaceType);
                            intent.putExtra("loginName", loginNameString);
                            intent.putExtra("loginFaceType", "0");
                            intent.putExtra("loginPwd", MD5Util.md5(et_password.getText().toString()));
                            startActivity(intent);
                        }
                    }
                }
            }

            // Unlike the other error handlers, this one shows no message.
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        }.post(url, json);
    }
    /**
     * Gives the anonymous listeners and request callbacks this activity as their Context without
     * writing LoginActivity.this each time.
     */
    protected Activity getActivity() {
        return LoginActivity.this;
    }
}
