/*
 * Drives the account security settings screen, with one click handler for its rows. The rows open
 * the password, phone, privacy, secret, standby and activation pages, a logout confirmation, and
 * the face-update flow. A separate listener handles the face-login switch. Each onResume posts a
 * token-signed status query, and its reply fills the shared fields baiduUpType and activatStatus,
 * shows or hides the activation row and status text, and sets the switch. Later clicks read
 * baiduUpType, so a click made before the first reply sees its default "2". Turning face login on
 * goes through a server-supplied liveness setup and a liveness page; turning it off posts a new
 * login face type after a confirmation dialog.
 */
package com.project.purse.activity.selfcenter.sett;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.AnimSwitch;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.sett.pwd.XiugaiPwdActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login_face;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingSafeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLin_activat;
    /**
     * Face-update state from the last status query. "0" shows the manual-review text and makes
     * onClick refuse a new face update; "2" hides the status text. It starts as "2", so the
     * face-update row is not blocked before the first reply arrives.
     */
    private String baiduUpType = "2";
    /**
     * Activation state from the status query; "0" hides the activation row. It is written and read
     * only inside that query's reply handler.
     */
    private String activatStatus = "0";
    private TextView mText_baiduUpType;
    private AnimSwitch switchButton;
    /**
     * Created on the first confirm in the face-update dialog, then reused for every later camera
     * request from this screen.
     */
    RxPermissions rxPermissions = null;

    @Override
    public void initLayout() {
        setContentView(R.layout.setting_safe);
        getSharedPreferences("self", Context.MODE_PRIVATE);
        BaseApplication.getInstance().addSmrzActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String roleType  = PreferencesUtils.getString(getActivity(), PreferencesUtils.ROLETYPE);
        LogUtil.i(TAG, "onResume: roleType = "+roleType);
        // Runs on every resume, not only on first creation, so coming back from a face, activation
        // or settings page refreshes the status text, the activation row and the switch.
        sendQueryBaiduUpType();
    }

    private void initViewData() {
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the switch reads on, a click is treated as a request to turn face login
                // off. That goes through a confirmation dialog and sendSetLoginFaceType(0), which
                // moves the switch only after a success reply.
                if (switchButton.isOn()){
                    showExpDialog(0);
                }else {
                    // Turning face login on needs all four getUserState checks, including the
                    // credit-rating one that the face-update row does not use; if any check fails,
                    // this handler does nothing more.
                    if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState() && getUserState.getInstance(getActivity()).UsercreditRatingType()){
                        getBaiduFaceVerifyType();
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        switchButton = (AnimSwitch) findViewById(R.id.switchButton);
        mText_baiduUpType = (TextView) findViewById(R.id.mText_baiduUpType);
        RelativeLayout rel_pwd1 = (RelativeLayout) findViewById(R.id.rel_pwd1);
        RelativeLayout rel_pwd2 = (RelativeLayout) findViewById(R.id.rel_pwd2);
        RelativeLayout rel_privacyType = (RelativeLayout) findViewById(R.id.rel_privacyType);
        RelativeLayout rel_miammi = (RelativeLayout) findViewById(R.id.rel_miammi);
        RelativeLayout rel_standby = (RelativeLayout) findViewById(R.id.rel_standby);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        RelativeLayout rel_baiduUp = (RelativeLayout) findViewById(R.id.rel_baiduUp);
        RelativeLayout rel_setting_phone = (RelativeLayout) findViewById(R.id.rel_setting_phone);
        LinearLayout lin_out = (LinearLayout) findViewById(R.id.lin_out);
        mLin_activat = (LinearLayout) findViewById(R.id.mLin_activat);
        // Each row below shares this activity's onClick, which dispatches on the view id.
        tv_title.setText("安全设置");
        lin_out.setOnClickListener(this);
        mLin_activat.setOnClickListener(this);
        rel_baiduUp.setOnClickListener(this);
        rel_setting_phone.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rel_pwd1.setOnClickListener(this);
        rel_pwd2.setOnClickListener(this);
        rel_privacyType.setOnClickListener(this);
        rel_miammi.setOnClickListener(this);
        rel_standby.setOnClickListener(this);

        // The switch gets its own listener, and only after switchButton has been found above,
        // because initViewData reads that field.
        initViewData();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            //返回
            case R.id.leftButton:
                finish();
                break;
            case R.id.lin_out:
                showLoginOutDialog();
                break;
            case R.id.rel_setting_phone:
                startActivity(new Intent(getActivity(), SettingPhoneActivity.class));
                break;
            case R.id.rel_standby://待机
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_standby());
                startActivity(intent);
                break;
            case R.id.rel_miammi://密秘设置
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                // The stored secret type is appended as a query fragment, for example a stored
                // value 1 gives "&secretType=1", so the web page opens showing the current
                // setting.
                intent.putExtra("content", new UrlConstants_html(getActivity(), "&secretType=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.SECRETTYPE)).getUrl_SettingSecret());
                startActivity(intent);
                break;
            case R.id.rel_pwd1:
                //修改密码
                startActivity(new Intent(this, XiugaiPwdActivity.class));
                break;
            case R.id.rel_pwd2:
                //修改支付密码
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState()){
                    startActivity(new Intent(this, ModifyPayPwdStep1Activity.class));
                }
                break;
            case R.id.rel_privacyType:
                //隐私设置
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                // Same pattern as the secret page, but it carries the stored privacy type as
                // "&privacyType=..." and uses the privacy page URL.
                intent.putExtra("content", new UrlConstants_html(getActivity(), "&privacyType=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.PRIVACYTYPE)).getUrl_SettingPrivacy());
                startActivity(intent);
                break;
            case R.id.rel_baiduUp:
                // Compares against the value from the last status query. While it is "0", a new
                // face update is refused with a toast. Otherwise three state checks, without the
                // credit-rating check used by the switch, gate the face-update declaration dialog.
                if (baiduUpType.equals("0")){
                    Utils.showToast("人工审核中");
                }else {
                    if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()){
                        showExpDialog();
                    }
                }
                break;
            case R.id.mLin_activat:
                //激活
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_activat());
                startActivity(intent);
                break;
        }
    }

    /**
     * 退出登录弹窗
     */
    public void showLoginOutDialog() {
        final Dialog dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.new_prompt_dialog, null);
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons below
        // close it.
        dialogs.setCancelable(false);

        TextView dialogTxt_title = (TextView) view.findViewById(R.id.txt_title);
        View mView = view.findViewById(R.id.mView);
        dialogTxt_title.setText("确定退出当前账户?");
        mView.setVisibility(View.VISIBLE);

        TextView bt_bind = (TextView) view.findViewById(R.id.bt_bind);
        bt_bind.setText("取消");
        bt_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        TextView bt_nobind = (TextView) view.findViewById(R.id.bt_nobind);
        bt_nobind.setVisibility(View.VISIBLE);
        bt_nobind.setText("退出");
        bt_nobind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // After startLogin the settings screen finishes, so going back does not return to
                // it.
                startLogin(getActivity());
                finish();
            }
        });
        dialogs.setContentView(view);
        dialogs.show();
    }

    /**
     *  刷脸更新查询
     */
    public void sendQueryBaiduUpType() {
        // Both the response and error callbacks dismiss this progress dialog, so it cannot stay
        // open after either outcome.
        progressDialog.show();
        String url = UrlConstants.getQueryBaiduUpType();
        JSONObject params = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String jsonStr) {
                progressDialog.dismiss();
                Map<String, Object> json = parseJsonMap(jsonStr);
                LogUtil.i("onResponse: " + json.toString());

                // A missing respCode, or any code other than "000", leaves the fields, the views
                // and the switch exactly as they were.
                if (json.get("respCode") == null || !json.get("respCode").toString().equals("000")) {
                    return;
                }
                // Absent keys fall back to defaults: "2" hides the status text, activatStatus "0"
                // hides the activation row, and loginFaceType "0" shows the switch off.
                baiduUpType = json.containsKey("baiduUpType") ? json.get("baiduUpType").toString() : "2";
                activatStatus = json.containsKey("activatStatus") ? json.get("activatStatus").toString() : "0";
                // This text, prefixed with the update-time label, is shown only when baiduUpType
                // is neither "0" nor "2". It is empty when the reply has no upTime.
                String upTime = json.containsKey("upTime") ? "更新时间：" + json.get("upTime").toString() : "";
                String loginFaceType = json.containsKey("loginFaceType") ? json.get("loginFaceType").toString() : "0";
                if (activatStatus.equals("0")) {//如果没有激活就隐藏条目，如果有激活就显示
                    mLin_activat.setVisibility(View.GONE);
                } else {
                    mLin_activat.setVisibility(View.VISIBLE);
                }

                mText_baiduUpType.setVisibility(View.VISIBLE);
                if (baiduUpType.equals("0")) {
                    mText_baiduUpType.setText("人工审核中");
                    mText_baiduUpType.setTextColor(getResources().getColor(R.color.black));
                } else if (baiduUpType.equals("2")) {
                    // The view is made visible again above, so after a "2" response a later "0"
                    // or other value in the same activity shows its text.
                    mText_baiduUpType.setVisibility(View.GONE);
                } else {
                    mText_baiduUpType.setText(upTime);
                    mText_baiduUpType.setTextColor(getResources().getColor(R.color.color_ff931f));
                }
                // Only an exact "0" shows the switch off; any other value, for example "1", shows
                // it on. This call passes false, while sendSetLoginFaceType passes true after a
                // user change.
                if (loginFaceType.equals("0")){
                    switchButton.setOff(false);
                }else {
                    switchButton.setOn(false);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        }.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Sends the type as a string, so 0 becomes "0". After a "000" reply it shows a toast and moves
     * the switch; after an error or any other code the switch keeps its state. In this class it is
     * reached only from the close-confirmation dialog, with 0.
     */
    public void sendSetLoginFaceType(final int loginFaceType) throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getSetLoginFaceType();
        JSONObject params = new JSONObject();
        params.put("loginFaceType", ""+loginFaceType);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String jsonStr) {
                progressDialog.dismiss();
                Map<String, Object> json = parseJsonMap(jsonStr);
                LogUtil.i("onResponse: " + json.toString());

                if (json.get("respCode") == null || !json.get("respCode").toString().equals("000")) {
                    return;
                }
                if (loginFaceType==0){
                    Utils.showToast("关闭成功");
                    switchButton.setOff(true);
                }else {
                    Utils.showToast("开启成功");
                    switchButton.setOn(true);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        }.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 刷脸声明
     */
    public void showExpDialog() {
        // Declaration dialog shown before a face update; it is reached only from the face-update
        // row once its checks pass.
        final Dialog dialog = new Dialog(getActivity(), com.project.purse.R.style.flashbuyDialog);
        //不可取消
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.custom_dailog_02_new, null);
        Button dailog_new_determine = (Button) view.findViewById(R.id.dailog_new_determine);
        TextView dailog_new_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) view.findViewById(R.id.dailog_new_message);
        dailog_new_message.setText("该功能为录入新的人脸、替换旧的人脸，让用户验证更为方便快捷！");
        dailog_new_title.setText("声明");
        // The button with id dailog_new_determine is labelled cancel and dailog_new_cancel is
        // labelled confirm. The handlers follow the labels, not the ids.
        dailog_new_determine.setText("取消");
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dailog_new_cancel = (Button) view.findViewById(R.id.dailog_new_cancel);
        dailog_new_cancel.setVisibility(View.VISIBLE);
        View dailog_new_splitline = view.findViewById(R.id.dailog_new_splitline);
        dailog_new_splitline.setVisibility(View.VISIBLE);
        dailog_new_cancel.setText("确定");
        dailog_new_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(getActivity());
                }
                // Emits true only when the camera permission is granted. On a grant it opens the
                // face-detect page with CodeType "300" and then closes the dialog. On a refusal
                // the dialog stays open and AuthUtils' settings dialog is shown over it.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            LogUtil.i("accept: 申请的权限全部允许");
                            Intent intent = new Intent(getActivity(), FaceDetectExpActivity.class);
                            intent.putExtra("CodeType", "300");
                            startActivity(intent);
                            dialog.dismiss();
                        } else {
                            LogUtil.i("accept: 只要有一个权限被拒绝，就会执行");
                            AuthUtils.showToAppSettingDialog(getActivity(), 2);
                        }
                    }
                });
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 关闭刷脸登录确认
     */
    public void showExpDialog(final int loginFaceType) {
        // Confirmation for turning face login off; the given type is forwarded unchanged to
        // sendSetLoginFaceType.
        final Dialog dialog = new Dialog(getActivity(), com.project.purse.R.style.flashbuyDialog);
        //不可取消
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.custom_dailog_02_new, null);
        Button dailog_new_determine = (Button) view.findViewById(R.id.dailog_new_determine);
        TextView dailog_new_title = (TextView) view.findViewById(R.id.dailog_new_title);
        TextView dailog_new_message = (TextView) view.findViewById(R.id.dailog_new_message);
        dailog_new_message.setText("确认关闭刷脸登录吗？");
        dailog_new_title.setText("提示");
        dailog_new_determine.setText("取消");
        dailog_new_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dailog_new_cancel = (Button) view.findViewById(R.id.dailog_new_cancel);
        dailog_new_cancel.setVisibility(View.VISIBLE);
        View dailog_new_splitline = view.findViewById(R.id.dailog_new_splitline);
        dailog_new_splitline.setVisibility(View.VISIBLE);
        dailog_new_cancel.setText("确定");
        dailog_new_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog closes right after the request is sent, without waiting for the
                    // reply; the toast and the switch change happen later in the request callback.
                    sendSetLoginFaceType(loginFaceType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 基础参数，以及是否活体
     */
    public void getBaiduFaceVerifyType() {
        // Fetches the liveness setup before face login is switched on; the liveness page opens
        // only after a "000" reply, so a failed request starts nothing.
        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject params = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String jsonStr) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + jsonStr);
                Map<String, Object> json = parseJsonMap(jsonStr);
                if (json.get("respCode") == null || !(json.get("respCode").toString().equals("000"))) {
                    return;
                }
                // baiduTime arrives in seconds, for example 30 becomes 30000. It is written into
                // the static FaceEnvironment field before the liveness page starts. When the key
                // is absent or null, the previous value stays.
                if (json.containsKey("baiduTime") && json.get("baiduTime")!=null){
                    // 秒转毫秒
                    FaceEnvironment.TIME_LIVENESS_MODULE = (Long.parseLong(json.get("baiduTime").toString())*1000);
                }
                // The server's FaceType goes unchanged to the login-face liveness page.
                String FaceType = json.get("FaceType").toString();
                Intent intent = new Intent(getActivity(), FaceLivenessExpActivity_login_face.class);
                intent.putExtra("FaceType", FaceType);
                startActivity(intent);
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        }.postToken(url, params, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
