/*
 * Shows the signed-in user's personal center and routes taps to the account screens. On each
 * resume it sets badge dots from stored preferences and trims the local log file. It then asks the
 * getUserInfo helper to refresh account data, and its callback fills in balances, avatar, masked
 * phone, nickname and the verification/membership banner. Most click targets open a web page or
 * screen, many only after a chain of getUserState checks. Switching to merchant mode posts to the
 * server through SetRoleType. A "1" reply opens the merchant center, and a stored "1" found on a
 * later resume is switched back to "0".
 */
package com.project.purse.activity.selfcenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evtevia.view.RoundImageView;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.evtevia.view.view.SelectPicPopupWindow;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.card.CardListActivity;
import com.project.purse.activity.selfcenter.next.CustomerActivity;
import com.project.purse.activity.selfcenter.qianbao.WalletActivity;
import com.project.purse.activity.selfcenter.sett.SettingActivity;
import com.project.purse.activity.selfcenter.sett.SettingSafeActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.SelfCodeActivity;
import com.project.purse.activity.share.ShareActivity;
import com.project.purse.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.FileUtil;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserInfo;
import com.project.purse.util.url.getUserState;
import com.project.purse.util.url.staticPopup;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的个人中心
 */
public class SelfCenterActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private SelectPicPopupWindow menuWindow;
    private RoundImageView iv_head;// 头像
    private TextView tv_mymoney, tv_lock, tv_score, tv_names, tv_phone;
    private ImageView Image_gwc_red;// 进货单红点提示
    /**
     * Created once in initView, handed to getUserInfo as its loading dialog, and dismissed in
     * onDestroy.
     */
    public Dialog progressDialog;
    private static RequestQueue mSingleQueue;
    private ImageView mIma_red_creditRating, mIma_red_jsk, mIma_red_amt, mIma_red_xeb, mIma_red_explain;//信用评级红点 //结算卡红点 //钱包红点 //信用额度表红点
    /**
     * Set from WITHDRAWALTYPE in the user-info callback: "0" hides both withdrawal views, and any
     * other value shows them.
     */
    private String withdrawalType = "1"; // 是否显示提现 0不显示   1显示
    private RelativeLayout mRela_withdrawal;// 交易金额栏目
    private LinearLayout mLin_withdrawal;// 交易金额栏目下钱包 分润提现
    /**
     * Re-read from the HIDE preference in initLayout and on every resume, defaulting to "1" when
     * the key is absent.
     */
    private String hide = "1";
    /**
     * Private "self" preferences file holding the gwcShow cart-badge flag and the ProtocolShow
     * flag.
     */
    private SharedPreferences sp;
    private RelativeLayout rel_auths;
    private LinearLayout lin_tuiguang;

    @Override
    public void initLayout() {
        setContentView(R.layout.selfcenter);
        this.hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
    }

    @Override
    public void initView() {
        // onResume reads gwcShow from sp, so this file must be opened before the first resume.
        sp = getSharedPreferences("self", MODE_PRIVATE);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // The dialog is built only when none exists yet, so repeated initView calls reuse one
        // instance.
        if (progressDialog == null)
            progressDialog = Utils.createLoadingDialog2(this);
        // Entering this screen marks the stored role as "0" (user mode).
        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
        mRela_withdrawal = findViewById(R.id.mRela_withdrawal);
        mLin_withdrawal = findViewById(R.id.mLin_withdrawal);
        lin_tuiguang = findViewById(R.id.lin_tuiguang);
        LinearLayout lin_tjr = findViewById(R.id.lin_tjr);
        LinearLayout lin_swhz = findViewById(R.id.lin_swhz);
        LinearLayout linCreditRating = findViewById(R.id.lin_creditRating);//信用评级
        LinearLayout linSting = findViewById(R.id.lin_sting);//设置
        LinearLayout linStingMore = findViewById(R.id.lin_sting_more);//设置-更多
        LinearLayout linRoleType = findViewById(R.id.lin_roleType);//切换用户
        LinearLayout linGwc = findViewById(R.id.lin_gwc);//购物车
        LinearLayout linJsk = findViewById(R.id.lin_jsk);//结算卡
        LinearLayout linoneClean = findViewById(R.id.lin_info);//支付介绍
        LinearLayout line_jf = findViewById(R.id.line_jf);//积分
        TextView text_tx = findViewById(R.id.text_tx);//提现
        LinearLayout lin_xeb = findViewById(R.id.lin_xeb);//银行限额表
        LinearLayout lin_explain = findViewById(R.id.lin_explain);//商户费率说明
        ImageView img_dial = findViewById(R.id.img_dial);
        iv_head = findViewById(R.id.iv_head);
        tv_names = findViewById(R.id.tv_names);
        tv_phone = findViewById(R.id.tv_phone);
        tv_mymoney = findViewById(R.id.tv_mymoney);
        tv_lock = findViewById(R.id.tv_lock);
        tv_score = findViewById(R.id.tv_score);
        Image_gwc_red = findViewById(R.id.Image_gwc_red);//购物车红点提示
        mIma_red_creditRating = findViewById(R.id.mIma_red_creditRating);//信用评级红点
        mIma_red_jsk = findViewById(R.id.mIma_red_jsk);//结算卡红点
        mIma_red_amt = findViewById(R.id.mIma_red_amt);//钱包红点
        mIma_red_xeb = findViewById(R.id.mIma_red_xeb);//信用额度表红点
        mIma_red_explain = findViewById(R.id.mIma_red_explain);//商户费率说明红点

        rel_auths = findViewById(R.id.rel_auths);
        tv_auth_state = findViewById(R.id.tv_auth_state);

        // Every view wired below shares this activity as its listener, and onClick tells them
        // apart by view id.
        iv_head.setOnClickListener(this);
        img_dial.setOnClickListener(this);
        lin_tjr.setOnClickListener(this);
        lin_xeb.setOnClickListener(this);
        lin_explain.setOnClickListener(this);
        findViewById(R.id.rel_explain).setOnClickListener(this);
        findViewById(R.id.mImage_self_code).setOnClickListener(this);
        lin_swhz.setOnClickListener(this);
        lin_tuiguang.setOnClickListener(this);
        linCreditRating.setOnClickListener(this);
        linSting.setOnClickListener(this);
        linStingMore.setOnClickListener(this);
        linRoleType.setOnClickListener(this);
        linGwc.setOnClickListener(this);
        linJsk.setOnClickListener(this);
        linoneClean.setOnClickListener(this);
        line_jf.setOnClickListener(this);
        text_tx.setOnClickListener(this);
        rel_auths.setOnClickListener(this);

        // Cached balances and points are shown at once, before the server refresh in onResume
        // replaces them.
        tv_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));
        tv_lock.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT));
        tv_score.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLPOINT));
        ImageView mImage_jf_law = findViewById(R.id.mImage_jf_law);
        mImage_jf_law.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the shared popup instance in case it is still showing when the user returns
        // here.
        staticPopup.getInstance(getActivity()).dismiss();

        // An empty or missing gwcShow means the shop entry was never opened, so the cart dot
        // shows. Tapping lin_gwc stores "1", which hides the dot on later resumes.
        if (Objects.equals(sp.getString("gwcShow", ""), "")) {
            Image_gwc_red.setVisibility(View.VISIBLE);
        } else {
            Image_gwc_red.setVisibility(View.GONE);
        }
        // The local log size is measured in megabytes, and only a value above 2 deletes the file.
        // For example, 2.5 is deleted but exactly 2.0 is kept.
        double obj = FileUtil.readObjectMB();
        LogUtil.i("onResume:获取本地日志大小/MB： " + obj);
        if (obj > 2) {
            FileUtil.delFile();
        }
        PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRSECURITIESSTATUS, "0");// 0是没设置支付密码
        PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRSECURITIESPROMPT, "0");//0温馨提示
        // Badge rules differ by key. CREDITRATINGTYPE and SETTLEMENTSTATUS show a dot when the
        // value is not "1", while BALANCESTATUS, QUOTASTATUS and RATESTATUS show one when it is
        // "1". A missing key defaults to "1", so the first two stay hidden and the last three
        // show.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.CREDITRATINGTYPE, "1").equals("1")) {
            mIma_red_creditRating.setVisibility(View.GONE);
        } else {
            mIma_red_creditRating.setVisibility(View.VISIBLE);
        }
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, "1").equals("1")) {
            mIma_red_jsk.setVisibility(View.GONE);
        } else {
            mIma_red_jsk.setVisibility(View.VISIBLE);
        }
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.BALANCESTATUS, "1").equals("1")) {
            mIma_red_amt.setVisibility(View.VISIBLE);
        } else {
            mIma_red_amt.setVisibility(View.GONE);
        }
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.QUOTASTATUS, "1").equals("1")) {
            mIma_red_xeb.setVisibility(View.VISIBLE);
        } else {
            mIma_red_xeb.setVisibility(View.GONE);
        }
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.RATESTATUS, "1").equals("1")) {
            mIma_red_explain.setVisibility(View.VISIBLE);
        } else {
            mIma_red_explain.setVisibility(View.GONE);
        }

        this.hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
        // The previous role is captured before ROLETYPE is reset to "0"; reading it after the
        // reset would always give "0", and the check at the end of this method would never fire.
        String roleType = PreferencesUtils.getString(getActivity(), PreferencesUtils.ROLETYPE);
        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
        // The helper is fetched with the shared progress dialog, starts its request, and reports
        // back through the listener below, whose getDataSuccess reads the freshly stored
        // preferences.
        getUserInfo ServiceOpenedUtils = getUserInfo.getInstance(getActivity(), progressDialog);
        ServiceOpenedUtils.geturlinfo();
        ServiceOpenedUtils.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
            @Override
            public void getDataSuccess() {
                LogUtil.i("getUserInfo 回调");
                // When ISPROTOCOL is "1", ProtocolShow is stored as "0" in the "self" file; the
                // logged value falls back to "0" when unset.
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ISPROTOCOL).equals("1")) {
                    sp.edit().putString("ProtocolShow", "0").apply();
                }
                LogUtil.i("ProtocolShow:" + sp.getString("ProtocolShow", "0"));
                withdrawalType = PreferencesUtils.getString(getActivity(), PreferencesUtils.WITHDRAWALTYPE);
                if (withdrawalType.equals("0")) {
                    mLin_withdrawal.setVisibility(View.GONE);
                    mRela_withdrawal.setVisibility(View.GONE);
                } else {
                    mRela_withdrawal.setVisibility(View.VISIBLE);
                    mLin_withdrawal.setVisibility(View.VISIBLE);
                }
                // Unlike the other amounts, the locked amount falls back to "0.00" when no value
                // is stored.
                tv_lock.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT, "0.00"));
                String TmpIsSupervisor = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISALLY);
                tv_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));

                tv_score.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLPOINT));
                // The avatar URL is the server address plus "/getImage/" plus the stored ICONPATH.
                Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH), iv_head);
                // The ISALLY value is what setAuthState receives as its membership level.
                setAuthState(TmpIsSupervisor);
                // Posts a PromptEvent on the default EventBus so any registered subscriber can
                // react to the refreshed data.
                EventBus.getDefault().post(new PromptEvent());
                String name = PreferencesUtils.getString(getActivity(), PreferencesUtils.NICKNAME);
                String phone = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
                // Masks the middle of the phone number, keeping the first three and last four
                // characters: 13812345678 becomes 138****5678. This assumes PHONE holds at least
                // seven characters.
                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
                // A null or empty nickname hides the name view instead of showing a blank line.
                if (name == null || name.length() <= 0) {
                    tv_names.setVisibility(View.GONE);
                } else {
                    tv_names.setVisibility(View.VISIBLE);
                    tv_names.setText(name);
                }
                tv_phone.setText(phone);
            }
        });
        // These set the cached values immediately; the callback above overwrites them when the
        // refresh succeeds.
        tv_mymoney.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT));
        tv_lock.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT));
        tv_score.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLPOINT));
        // A role of "1" stored before this resume is switched back to user mode on the server.
        if (roleType.equals("1")) {
            try {
                SetRoleType("0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports to the MAN analytics service that this page has left the screen.
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
    }

    private void setGuideView() {
    }

    /**
     * Parses a JSON object string into a map with fastjson. A parse exception is swallowed and the
     * empty map created first is returned, so callers see an empty map rather than an exception.
     */
    public Map<String, Object> parseJsonMap(String jsonStr) {
        Map<String, Object> map = new HashMap<>();
        //最外层解析
        try {
            map = JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
            });
            return map;
        } catch (Exception e) {
        }
        return map;
    }

    private TextView tv_auth_state;

    // 按认证状态和会员等级设置认证栏的文字与背景
    private void setAuthState(String isGold) {
        String state = PreferencesUtils.getString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS);

        // States "-1" (not verified), "0" (failed) and "2" (pending) share the img_sm1 background.
        // Only "1" (verified) chooses by level: "1" gold, "3" premium, and any other value
        // ordinary, each with its own background. An unrecognised state leaves the text and
        // background unchanged.
        switch (state) {
            case "-1":
                tv_auth_state.setText("未认证");
                rel_auths.setBackgroundResource(R.drawable.img_sm1);
                break;
            case "0"://认证失败
                tv_auth_state.setText("认证失败");
                rel_auths.setBackgroundResource(R.drawable.img_sm1);
                break;
            case "1"://已认证
                if (isGold.equals("1")) {//金卡
                    tv_auth_state.setText("黄金会员");
                    rel_auths.setBackgroundResource(R.drawable.img_sm22);
                } else if (isGold.equals("3")) {
                    tv_auth_state.setText("尊享会员");
                    rel_auths.setBackgroundResource(R.drawable.img_sm21);
                } else {
                    tv_auth_state.setText("普通用户");
                    rel_auths.setBackgroundResource(R.drawable.img_sm11);
                }
                break;
            case "2"://认证中
                tv_auth_state.setText("认证中");
                rel_auths.setBackgroundResource(R.drawable.img_sm1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Several cases run a chain of getUserState checks in order (identity verification, bank
        // card, liveness test, credit rating), and the action runs only when every check in its
        // chain returns true.
        switch (v.getId()) {
            case R.id.iv_head:
            // Tapping the avatar or the verification banner opens the verification-result screen
            // once UserAuthState passes.
            case R.id.rel_auths:
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    intent = new Intent(getActivity(), AuthFailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lin_tjr:// 合作伙伴
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                // Partner page opened in XYKtActivity_new with a URL built for this user; unlike
                // most pages here it passes no "text" title extra.
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_administrator());
                startActivity(intent);
                break;
            case R.id.lin_xeb:
                // Static pages such as the bank limit table go to XYKtActivity with both a content
                // URL and a "text" title.
                intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", UrlConstants_html.getUrl_static_instructions());
                intent.putExtra("text", "银行限额表");
                startActivity(intent);
                break;
            case R.id.lin_explain://商户费率说明
            case R.id.rel_explain://商户费率说明
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_my_rate());
                intent.putExtra("text", "我的费率");
                startActivity(intent);
                break;
            case R.id.mImage_jf_law://积分规则
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrljf_shop_law());
                startActivity(intent);
                break;
            case R.id.img_dial://客服
                intent = new Intent(getActivity(), CustomerActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_creditRating://信用评级
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (getUserState.getInstance(getActivity()).UserBankState()) {
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {
                            intent = new Intent(getActivity(), XYKtActivity_new.class);
                            // A CREDITRATINGTYPE of "1" opens the rating display page, and any
                            // other value opens the rating page itself. This matches onResume,
                            // which shows the red dot when the value is not "1".
                            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.CREDITRATINGTYPE).equals("1")) {
                                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_creditRatingShow());
                            } else {
                                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_creditRating());
                            }
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.lin_sting://设置
                startActivity(new Intent(getActivity(), SettingSafeActivity.class));
                break;
            case R.id.lin_sting_more://设置-更多
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.lin_roleType://切换用户
                try {
                    // Only requests merchant mode here; the merchant center opens in the
                    // SetRoleType response, and only when the server confirms role "1".
                    SetRoleType("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.mImage_self_code://收款二维码
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (getUserState.getInstance(getActivity()).UserBankState()) {
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {
                            // The payment QR code needs all four checks, credit rating included,
                            // which is the longest chain in this switch.
                            if (getUserState.getInstance(getActivity()).UsercreditRatingType()) {
                                startActivity(new Intent(getActivity(), SelfCodeActivity.class));
                            }
                        }
                    }
                }

                break;
            case R.id.text_tx://提现
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (getUserState.getInstance(getActivity()).UserBankState()) {
                        // Withdrawal opens the wallet after the identity and bank-card checks
                        // only.
                        startActivity(new Intent(getActivity(), WalletActivity.class));
                    }
                }
                break;
            case R.id.lin_swhz://商户合作
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    intent = new Intent(getActivity(), XYKtActivity_new.class);
                    intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_business());
                    startActivity(intent);
                }
                break;
            case R.id.lin_tuiguang://推广
                // The "type" extra of "0" selects the referral QR code in ShareActivity.
                intent = new Intent(getActivity(), ShareActivity.class).putExtra("type", "0"); // 拉新二维码
                startActivity(intent);
                break;
            case R.id.lin_info://支付介绍
                intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", UrlConstants_html.getUrl_static_babypayinfo());
                intent.putExtra("text", "宝贝支付介绍");
                startActivity(intent);
                break;
            case R.id.lin_gwc://购物
                // gwcShow is written before the shop opens, so the cart red dot is hidden from the
                // next resume onward.
                sp.edit().putString("gwcShow", "1").apply();
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_jf_shop());
                startActivity(intent);
                break;
            case R.id.lin_jsk://结算卡
                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                    if (getUserState.getInstance(getActivity()).UserBankState()) {
                        // The settlement card list needs the same identity and bank-card checks as
                        // withdrawal.
                        startActivity(new Intent(getActivity(), CardListActivity.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 0：切换成用户模式  1：切换成商户模式
     */
    public void SetRoleType(final String type) throws JSONException {
        // Sends {"roleType": type} to the role endpoint with the stored token. "0" asks for user
        // mode and "1" for merchant mode.
        String url = UrlConstants.getSetRoleType();
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("roleType", type);
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // A reply with no respCode is ignored. Code "000" is success; any other code shows
                // respDesc as a toast when it is present.
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    if (Objects.requireNonNull(map.get("respCode")).toString().equals("000")) {//请求合法性返回成功
                        // The role stored is the one the server returns, not the one requested,
                        // and a success reply must carry roleType or requireNonNull throws. If the
                        // reply's role is "1", the merchant center opens.
                        String type2 = Objects.requireNonNull(map.get("roleType")).toString();

                        PreferencesUtils.putString(SelfCenterActivity.this.getActivity(), PreferencesUtils.ROLETYPE, type2);
                        if (type2.equals("1")) {
                            Intent intent = new Intent(SelfCenterActivity.this.getActivity(), SelfCenterActivity_merchants.class);
                            SelfCenterActivity.this.startActivity(intent);
                        }
                    } else {
                        if (map.get("respDesc") != null) {
                            Utils.showToast(Objects.requireNonNull(map.get("respDesc")).toString());
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // On a network or request failure, only the generic error string resource is
                // shown; the stored role is left unchanged.
                Utils.showToast(SelfCenterActivity.this.getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject2, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog when the activity is destroyed keeps it from outliving its window.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private final String[] permissions = new String[]{
            Manifest.permission.CAMERA};
}
