/*
 * Runs a home screen. On each resume it refreshes user info and requests a banner, a notice list
 * and a grid of feature tiles from the server, then fills the views from each reply. Server
 * replies arrive in HttpRequest callbacks. The notice lines go through mHandler, which builds the
 * marquee text. The tile list replaces mapdatas, which the inner GridAdapter reads each time it
 * draws. Taps on the fixed shortcuts and on grid tiles pass account-state checks (real-name, bound
 * card, liveness, and a credit check for payment) before opening a screen. A three-step spotlight
 * guide repeats on every resume until a preference flag marks it as seen.
 */
package com.project.purse.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evtevia.view.bean.GetBanner;
import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PerEventLo;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.PromptEvent;
import com.evtevia.view.view.GuideView;
import com.evtevia.view.view.MyGuideView;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.fk.FkCodeActivity;
import com.project.purse.activity.home.mess.MsgListActivity;
import com.project.purse.activity.home.mess.NewsAdapter;
import com.project.purse.activity.home.sk.SK_Setting_AmtActivity;
import com.project.purse.activity.home.sk.SK_Setting_nfcAmt_Activity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.tran.TransactActivity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.next.PreferentialActivity;
import com.project.purse.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.qr.QrActivity;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.WeixinShareManager;
import com.project.purse.util.url.getUserInfo;
import com.project.purse.util.url.getUserState;
import com.project.purse.util.url.staticPopup;
import com.project.purse.wxUtils.Util;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the fixed shortcut rows, the two images and the notice text all
 * share the single switch in onClick; setGD_banner may later swap mIma_upgrade's listener for its
 * own.
 */
public class FuzhuActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIma_upgrade;
    private ImageView mIma_upgrade_shop;
    private TextView tv_notice;

    /**
     * Shortcut rows wired to onClick in initView. The visibility of sy_mLine_fk is set from HIDE
     * in initView and from PAYMENTTYPE in onResume, and it also decides whether the guide's third
     * step runs.
     */
    private LinearLayout sy_mLine_nfc;
    private LinearLayout sy_mLine_sk;
    private LinearLayout sy_mLine_fk;
    private LinearLayout sy_mLine_sys;

    private ListView mListView_news;//公告列表
    private TextView mText_news;

    /**
     * Notice lines taken from the content of each message in getInfoList; handleCon joins them
     * into the marquee text and adds two fixed lines when the list is empty.
     */
    private ArrayList<String> mAdvertisements = new ArrayList<String>();
    /**
     * Copy of the HIDE preference, read in initView and again in onResume; "1" hides the payment
     * row in initView, and setGD_banner gives mIma_upgrade its fallback listener only when this is
     * "0".
     */
    private String hide = "1";
    /**
     * Tile list for the grid, replaced rather than refilled by getDisplaySwitch. GridAdapter
     * indexes into it by position, and the tile click handler reads "type" as an integer string,
     * plus "webUrl" and "name" for web tiles.
     */
    private List<Map<String, Object>> mapdatas = new ArrayList<>();
    /**
     * News items, filled only by getNewInfoList and handed to NewsAdapter; replaced as a whole on
     * each "000" reply.
     */
    private List<Map<String, Object>> Newsmapdatas = new ArrayList<>();
    private MyGuideView gridview;
    private LayoutInflater layoutInflater;
    private GridAdapter gridAdapter;
    private NewsAdapter news_base;
    //重要权限
    private final String[] permissionsREAD = {
            Manifest.permission.READ_PHONE_STATE
    };
    private final String[] permissionsWRITE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private LinearLayout mFuzhuMain;
    private ArrayList<GetBanner> mBannerList = new ArrayList<GetBanner>();//banner数据
    /**
     * Camera permission checked in the scan branch of onClick before QrActivity opens; only index
     * 0 is read.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Location permission, checked in the scan branch before the camera one; only index 0 is read.
     */
    private final String[] permissions2 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    //定位信息
    private String location = "";
    /**
     * WeChat API handle created and registered in initLayout. The direct-send branch of the
     * public-account tile replaces it with a freshly registered instance before sending.
     */
    private IWXAPI api;
    private ImageView mIma_sk;
    private ImageView mIma_sys;
    /**
     * Fetched again on each tap of the NFC row; a null result means the device has no NFC adapter.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * The "self" preferences file. It holds versionShow, which decides whether the guide runs, and
     * ProtocolShow, which the user-info callback resets.
     */
    private SharedPreferences sp;
    /**
     * Three guide overlays shown as a chain: tapping guideView shows guideView2, which leads on to
     * guideViewfk only when the payment row is visible. onPause hides whichever of them exist.
     */
    private GuideView guideView;
    private GuideView guideView2;
    private GuideView guideViewfk;
    private ImageView mIma_fk;
    /**
     * The only message code handleCon acts on; setGD_text posts it after each notice-list reply.
     */
    private final int HOME_AD_RESULT = 1;
    /**
     * A Handler made with the no-looper constructor binds to the looper of the thread that creates
     * it, which is where handleCon then runs. Returning false lets Handler fall through to its own
     * handleMessage, which is empty in the base class.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleCon(msg);
            return false;
        }
    });
    /**
     * Marquee text as last built by handleCon; it is reset to empty before each rebuild.
     */
    String mAdvertisementsContent = "";


    /**
     * Sets the content view, starts location updates and registers with WeChat. The crash reporter
     * is tagged with the value HttpRequest.merId holds at this moment, so a later change is not
     * picked up here.
     */
    @Override
    public void initLayout() {
        Utils.SetHide(getActivity());
        setContentView(R.layout.activity_fz);
        mLocationClient.start();//获取定位
        layoutInflater = LayoutInflater.from(getActivity());
        // The third argument, false, turns off signature checking for this API object; the same
        // app id is then registered so that later sendReq calls can reach WeChat.
        api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId), false);
        api.registerApp(getResources().getString(R.string.WXAppId));
        CrashReport.setUserId(HttpRequest.merId);//设置用户标识
    }

    /**
     * Binds the views, reads HIDE and wires the click handlers. It runs before onResume, which can
     * then override the payment row's visibility from PAYMENTTYPE.
     */
    @Override
    public void initView() {
        sp = getSharedPreferences("self", MODE_PRIVATE);
        gridview = (MyGuideView) findViewById(R.id.GridView);
        mListView_news = (ListView) findViewById(R.id.mListView_news);
        mText_news = (TextView) findViewById(R.id.mText_news);
        mFuzhuMain = (LinearLayout) findViewById(R.id.mFuzhuMain);
        mIma_upgrade = (ImageView) findViewById(R.id.mIma_upgrade);
        mIma_upgrade_shop = (ImageView) findViewById(R.id.mIma_upgrade_shop);

        tv_notice = (TextView) findViewById(R.id.tv_notice);

        sy_mLine_nfc = (LinearLayout) findViewById(R.id.sy_mLine_nfc);
        sy_mLine_sk = (LinearLayout) findViewById(R.id.sy_mLine_sk);
        sy_mLine_fk = (LinearLayout) findViewById(R.id.sy_mLine_fk);
        sy_mLine_sys = (LinearLayout) findViewById(R.id.sy_mLine_sys);

        // With the default "1", the payment row starts hidden when the preference has never been
        // written.
        hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
        if (hide.equals("1")) {
            sy_mLine_fk.setVisibility(View.GONE);
        }
        // Resets the stored role to "0" each time the view is built; SetRoleType writes the
        // server's role back under the same key after the 聚合码 tile is tapped.
        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");

        sy_mLine_sk.setOnClickListener(this);
        sy_mLine_fk.setOnClickListener(this);
        sy_mLine_sys.setOnClickListener(this);
        mIma_upgrade.setOnClickListener(this);
        mIma_upgrade_shop.setOnClickListener(this);
        tv_notice.setOnClickListener(this);
        sy_mLine_nfc.setOnClickListener(this);
    }


    /**
     * Refreshes the whole screen on every return to it: user info, banner, notices, tile grid,
     * payment row, location and guide. The network requests start one after another without
     * waiting, so their callbacks can arrive in any order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.SetHide(getActivity());
        staticPopup.getInstance(getActivity()).dismiss();

        LogUtil.i(TAG, "onResume: isAppIsInBackground " + Utils.isAppIsInBackground(getActivity()));//判断当前app是否进入后台

        hide = PreferencesUtils.getString(getActivity(), PreferencesUtils.HIDE, "1");
        LogUtil.i("hide：" + hide);

        try {
            // The success callback sets ProtocolShow to "0" when ISPROTOCOL is "1", then posts a
            // PromptEvent on the default EventBus for whichever subscriber handles prompts.
            getUserInfo instance = getUserInfo.getInstance(getActivity(), progressDialog);
            instance.geturlinfo();
            instance.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                @Override
                public void getDataSuccess() {
                    LogUtil.i("getUserInfo 回调");
                    if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ISPROTOCOL).equals("1")) {
                        sp.edit().putString("ProtocolShow", "0").commit();
                    }
                    LogUtil.i("ProtocolShow:" + sp.getString("ProtocolShow", "0"));
                    EventBus.getDefault().post(new PromptEvent());
                }
            });


            // Banner and notice requests share one catch, so if building the banner request threw,
            // the notice request would be skipped; the grid adapter and tile request still run
            // after it.
            try {
                getBanner();
                getInfoList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is attached with whatever mapdatas holds from the previous visit, so
            // the grid shows the old tiles until getDisplaySwitch's reply replaces them.
            gridAdapter = new GridAdapter();
            gridview.setAdapter(gridAdapter);
            getDisplaySwitch();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // PAYMENTTYPE "1" shows the payment row and any other value hides it, overriding the
        // HIDE-based choice made in initView.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.PAYMENTTYPE).equals("1")) {
            sy_mLine_fk.setVisibility(View.VISIBLE);
        } else {
            sy_mLine_fk.setVisibility(View.GONE);
        }
        mLocationClient.start();//获取定位信息
        LogUtil.i("显示蒙层", "初始判断");
        LogUtil.i("显示蒙层", "versionShow " + sp.getString("versionShow", ""));
        LogUtil.i("显示蒙层", "versionName " + sp.getString("versionName", ""));
        // versionShow becomes "1" only when the last guide step is tapped. Until then, including
        // the first run when the key is absent and the default "0" applies, every resume restarts
        // the guide.
        if (sp.getString("versionShow", "0").equals("0")) {
            LogUtil.i("显示蒙层", "显示");
            setGuideView();
        }

    }

    /**
     * Builds three spotlight overlays, each pointing a custom image at one shortcut icon, and
     * starts the first. Tapping a step hides it and shows the next. The chain ends, saving
     * versionShow as "1", at the payment step, or at the scan step when the payment row is hidden.
     * The three icons are looked up here, not in initView, so those fields stay null until the
     * guide first runs.
     */
    private void setGuideView() {
        ImageView myView = new ImageView(this);
        myView.setImageResource(R.drawable.ceshi1);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myView.setLayoutParams(lps);

        ImageView myView2 = new ImageView(this);
        myView2.setImageResource(R.drawable.ceshi2);
        RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myView2.setLayoutParams(lps2);

        ImageView myView3 = new ImageView(this);
        myView3.setImageResource(R.drawable.ceshi3);
        RelativeLayout.LayoutParams lps3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myView3.setLayoutParams(lps3);
        mIma_sk = (ImageView) findViewById(R.id.mIma_sk);
        mIma_sys = (ImageView) findViewById(R.id.mIma_sys);
        mIma_fk = (ImageView) findViewById(R.id.mIma_fk);

        guideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mIma_sk)//设置目标
                .setCustomGuideView(myView)
                .setDirction(GuideView.Direction.BOTTOM)//    设置引导文字所在的位置（上、下、左、右）
                .setShape(GuideView.MyShape.CIRCULAR)//设置目标所在的形状   圆形、矩形
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // The guide fields are read when the tap happens, not when this callback
                        // is built, so guideView2 is already assigned even though it is built
                        // below.
                        guideView.hide();
                        guideView2.show();
                    }
                })
                .build();

        guideView2 = GuideView.Builder
                .newInstance(this)
                .setTargetView(mIma_sys)//设置目标
                .setCustomGuideView(myView2)
                .setDirction(GuideView.Direction.BOTTOM)//    设置引导文字所在的位置（上、下、左、右）
                .setShape(GuideView.MyShape.CIRCULAR)//设置目标所在的形状   圆形、矩形
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        LogUtil.i(sy_mLine_fk.getVisibility() == View.VISIBLE);
                        guideView2.hide();
                        // When the payment row is hidden its step is skipped and this step becomes
                        // the last, so it marks the guide as seen; otherwise marking is left to
                        // the payment step.
                        if (sy_mLine_fk.getVisibility() == View.VISIBLE) {
                            guideViewfk.show();
                        } else {
                            sp.edit().putString("versionShow", "1").commit();
                        }
                    }
                })
                .build();


        guideViewfk = GuideView.Builder
                .newInstance(this)
                .setTargetView(mIma_fk)//设置目标
                .setCustomGuideView(myView3)
                .setDirction(GuideView.Direction.BOTTOM)//    设置引导文字所在的位置（上、下、左、右）
                .setShape(GuideView.MyShape.CIRCULAR)//设置目标所在的形状   圆形、矩形
                .setRadius(180)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideViewfk.hide();
                        // commit writes synchronously, so the flag is stored before the next
                        // onResume reads it.
                        sp.edit().putString("versionShow", "1").commit();
                    }
                })
                .build();

        guideView.show();
    }

    /**
     * Hides any guide overlay still showing so it does not stay over the next screen. Because
     * versionShow is only set on the final tap, a guide cut short here restarts from step one on
     * the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (guideView != null) {
            guideView.hide();
        }
        if (guideView2 != null) {
            guideView2.hide();
        }
        if (guideViewfk != null) {
            guideViewfk.hide();
        }
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
    }

    /**
     * Routes taps on the fixed shortcuts and images. Each gated branch asks getUserState in turn
     * for real-name, bound card and liveness status, and stops at the first check that returns
     * false.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sy_mLine_sk://收银
                if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                    if (getUserState.getInstance(getActivity()).UserBankState()) {//绑定安全卡
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {//活体认证

                            startActivity(new Intent(this, Sk_CodeActivity.class));
                        }
                    }
                }
                break;
            // Payment adds a fourth, credit-rating check after the three the other shortcuts
            // share.
            case R.id.sy_mLine_fk://付款
                if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                    if (getUserState.getInstance(getActivity()).UserBankState()) {//绑定安全卡
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {//活体认证
                            if (getUserState.getInstance(getActivity()).UsercreditRatingType()) {//信用
                                startActivity(new Intent(this, FkCodeActivity.class));
                            }

                        }
                    }
                }
                break;

            case R.id.sy_mLine_sys://扫一扫

                if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                    if (getUserState.getInstance(getActivity()).UserBankState()) {//绑定安全卡
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {//活体认证
                            // GPS must be on before any permission is looked at; with it off,
                            // AuthUtils.showToAppSettingDialog is called with 4 instead.
                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//检查当前定位
                                // Runtime permissions exist only from API 23; below that the
                                // scanner opens at once. Location is checked before camera. A
                                // missing permission posts PerEventLo or PerEvent for a subscriber
                                // to handle, instead of asking here. A result of 0 is
                                // PackageManager.PERMISSION_GRANTED.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    int checkCALLPermission1 = ContextCompat.checkSelfPermission(getActivity(),
                                            permissions2[0]);
                                    if (checkCALLPermission1 != 0) {//位置
                                        EventBus.getDefault().post(new PerEventLo());
                                    } else {
                                        int checkCALLPermission = ContextCompat.checkSelfPermission(getActivity(),
                                                permissions[0]);
                                        if (checkCALLPermission != 0) {//拍照权限
                                            EventBus.getDefault().post(new PerEvent());
                                        } else {
                                            location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                                            LogUtil.i("location", location);
                                            // The title and prompt text extras are passed for the
                                            // scanner screen to display.
                                            Intent openCameraIntent = new Intent(getActivity(), QrActivity.class);
                                            openCameraIntent.putExtra("title", "扫一扫");
                                            openCameraIntent.putExtra("text", "将二维码放入框内，即可自动扫描");
                                            startActivity(openCameraIntent);
                                        }
                                    }
                                } else {
                                    location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
                                    LogUtil.i("location", location);
                                    Intent openCameraIntent = new Intent(getActivity(), QrActivity.class);
                                    openCameraIntent.putExtra("title", "扫一扫");
                                    openCameraIntent.putExtra("text", "将二维码放入框内，即可自动扫描");
                                    startActivity(openCameraIntent);
                                }
                            } else {
                                LogUtil.i(TAG, "getMyLocation: " + "请打开GPS开关");
                                AuthUtils.showToAppSettingDialog(getActivity(), 4);
                            }
                        }
                    }
                }

                break;
            case R.id.mIma_upgrade_shop://积分商城
                Intent intent_next = new Intent(getActivity(), XYKtActivity_new.class);
                // The shop page url comes from UrlConstants_html built with this activity; no
                // extra query is added here, unlike the shop tile in the grid.
                intent_next.putExtra("content", new UrlConstants_html(getActivity()).getUrl_jf_shop());
                startActivity(intent_next);
                break;
            case R.id.tv_notice://消息通知
                // Tapping the marquee opens the full message list.
                startActivity(new Intent(getActivity(), MsgListActivity.class));
                break;
            // The adapter is fetched before the account checks, so it is refreshed on every tap
            // even when a check fails. Null means no NFC hardware; present but disabled calls
            // showToAppSettingDialog with 5; enabled opens the NFC amount screen.
            case R.id.sy_mLine_nfc:
                mNfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());

                if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                    if (getUserState.getInstance(getActivity()).UserBankState()) {//绑定安全卡
                        if (getUserState.getInstance(getActivity()).UserLiveTestState()) {//活体认证
                            if (mNfcAdapter == null) {
                                Utils.showToast("该设备不支持nfc");
                            } else {
                                if (!mNfcAdapter.isEnabled()) {//没开启
                                    //跳到设置界面
                                    AuthUtils.showToAppSettingDialog(getActivity(), 5);
                                } else {
                                    Intent intent = new Intent(this, SK_Setting_nfcAmt_Activity.class);
                                    startActivity(intent);
                                }
                            }

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取开关
     */
    public void getDisplaySwitch() throws JSONException {
        // Creates the loading dialog only when none exists yet; the reply and error callbacks
        // below both dismiss it.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(FuzhuActivity.this);
        }
        String url = UrlConstants.getDisplaySwitch();
        JSONObject jsonObject = new JSONObject();
        // Posts an empty JSON body with the stored token; the reply string is parsed into a map
        // before any field is read.
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {

                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                progressDialog.dismiss();
                // Both "9999" and "0000" count as success here, unlike the other requests in this
                // class, which accept only "000". Any other code leaves the grid and popup
                // unchanged.
                if (map.get("respCode") != null && (map.get("respCode").toString().equals("9999") || map.get("respCode").toString().equals("0000"))) {
                    // mapdatas is replaced by the server list, not filled in place. GridAdapter
                    // reads the field directly, so setting the adapter again below makes the grid
                    // redraw with the new list. If "list" is missing, mapdatas becomes an empty
                    // list.
                    mapdatas.clear();
                    mapdatas = map.get("list") != null ? (List<Map<String, Object>>) map.get("list") : new ArrayList<Map<String, Object>>();
                    LogUtil.i(mapdatas.toString());
                    gridview.setAdapter(gridAdapter);
                    // text and content default to "1". The popup appears only when both come back
                    // longer than one character, so missing keys or one-letter values keep it off;
                    // for example text "Notice" with content "Hi" shows it, while content "x" does
                    // not.
                    String text = "1";
                    String content = "1";
                    if (map.containsKey("text")) {
                        text = map.get("text").toString();
                    }
                    if (map.containsKey("content")) {
                        content = map.get("content").toString();
                    }

                    if (text.length() > 1 && content.length() > 1) {
                        AuthUtils.showDialogBabyShop_new(getActivity(), text, content);
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                // On a network failure the grid keeps its previous tiles and a generic error toast
                // is shown.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Makes a request id by appending the millisecond clock to the type, giving "webpage" followed
     * by those digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 首页Banner
     */
    public void getBanner() throws JSONException {
        // Sends an empty body. The banner list is cleared as soon as any reply arrives, so every
        // path that ends in state 1 leaves it empty.
        String url = UrlConstants.getBannerInfoData();
        JSONObject jsonObject = new JSONObject();
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "getBanner onResponse: " + map.toString());
                mBannerList.clear();
                if (map.get("respCode") != null) {
                    // Only "000" with a non-empty banners array loads entries; each entry needs
                    // imgUrl, actionUrl and name, since toString is called on all three.
                    if (map.get("respCode").toString().equals("000")) {
                        List<Map> mlist = (List) map.get("banners");
                        if (mlist.size() > 0) {
                            for (Map mIfo : mlist) {
                                GetBanner banner = new GetBanner(mIfo.get("imgUrl").toString(),
                                        mIfo.get("actionUrl").toString(),
                                        mIfo.get("name").toString());
                                mBannerList.add(banner);
                            }
                            // State 0 is chosen only after the list has at least one entry, which
                            // is what lets setGD_banner read index 0.
                            setGD_banner(0);
                            LogUtil.i(TAG, "onResponse: mBannerList " + mBannerList.toString());
                        } else {
                            setGD_banner(1);
                        }

                    } else {
                        setGD_banner(1);
                    }
                } else {
                    setGD_banner(1);
                }

            }

            @Override
            public void onErrorResponse() {
                // A network error also falls back to state 1; the list is not cleared on this
                // path, but state 1 does not read it.
                setGD_banner(1);
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * State 0 means mBannerList has at least one entry, and only index 0 is used. Any other state
     * leaves the image as it is and sets a fallback click listener only when hide is "0". When
     * hide is not "0", the listener is set back to this activity, as in initView, which routes
     * to onClick, where mIma_upgrade has no case.
     */
    private void setGD_banner(int state) {
        if (state == 0) {
            LogUtil.i(TAG, "setGD_banner: " + state);
            // The image address is the server address, then /getImage/, then the banner's imgUrl.
            Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + mBannerList.get(0).getImgUrl(), mIma_upgrade);
            mIma_upgrade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With IF_SERVER_IP set, the banner always opens the auth page and actionUrl
                    // is ignored. Otherwise it needs real-name status and a non-empty actionUrl.
                    if (UrlConstants.IF_SERVER_IP) {
                        startActivity(new Intent(getActivity(), XYKtActivity_new.class).putExtra("content",
                                new UrlConstants_html(getActivity()).getUrl_auth()));
                    } else {
                        if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                            if (mBannerList.get(0).getActionUrl().length() > 0) {
                                Intent intent_next = new Intent(getActivity(), XYKtActivity.class);
                                // A "?agentId=" query is always appended, so an actionUrl of
                                // "/act" with agentId 12 becomes "/act?agentId=12"; this expects
                                // actionUrl to carry no query of its own.
                                intent_next.putExtra("content", mBannerList.get(0).getActionUrl() + "?agentId=" + HttpRequest.agentId);
                                intent_next.putExtra("text", mBannerList.get(0).getName());
                                startActivity(intent_next);
                            }
                        }
                    }
                }
            });
        } else {
            if (hide.equals("0")) {

                mIma_upgrade.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same IF_SERVER_IP split as the banner listener: one branch opens the
                        // mandatory-photos page, the other a fixed static page titled 免费赠险 after
                        // the real-name check.
                        if (UrlConstants.IF_SERVER_IP) {
                            Intent intent_next = new Intent(getActivity(), XYKtActivity_new.class);
                            intent_next.putExtra("content", new UrlConstants_html(getActivity()).getUrl_mandatory_photos());
                            startActivity(intent_next);
                        } else {
                            if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                                Intent intent_next = new Intent(getActivity(), XYKtActivity.class);
                                intent_next.putExtra("content", UrlConstants_html.getUrl_static_quartet());
                                intent_next.putExtra("text", "免费赠险");
                                startActivity(intent_next);
                            }
                        }
                    }
                });
            } else {
                mIma_upgrade.setOnClickListener(this);
            }
        }
    }


    /**
     * Hands the update to mHandler instead of setting tv_notice here, so the text is set on the
     * handler's thread.
     */
    private void setGD_text() {
        mHandler.sendEmptyMessage(HOME_AD_RESULT);
    }


    /**
     * Builds the scrolling notice text from mAdvertisements. If the list is empty, two fixed lines
     * are added first, so the marquee never shows blank. Each entry is followed by a run of spaces
     * as a gap, and the HTML quote entities &ldquo; and &rdquo; are swapped for real curly quotes.
     * The limit of -1 makes the marquee repeat forever.
     */
    private void handleCon(Message msgs) {
        switch (msgs.what) {
            case HOME_AD_RESULT:
                if (mAdvertisements.size() < 1) {
                    mAdvertisements.add("澳门行政官对话马云，功能打造智慧澳门");
                    mAdvertisements.add("澳门行政官对话马云，功能打造智慧澳门");
                }
                // The text is rebuilt from scratch every time from the latest server messages.
                mAdvertisementsContent = "";
                for (int x = 0; x < mAdvertisements.size(); x++) {
                    // For entries "A" and "B" the result is "A", a gap, "B", a gap, so a gap also
                    // separates the last and first entries when the marquee wraps round.
                    mAdvertisementsContent += mAdvertisements.get(x) + "           ";
                }
                LogUtil.i(TAG, "handleMessage: text " + mAdvertisementsContent);
                mAdvertisementsContent = mAdvertisementsContent.replace("&ldquo;", "“").replace("&rdquo;", "”");
                tv_notice.setText(mAdvertisementsContent);
                // A TextView marquee scrolls only while the view is focused or selected, so focus
                // is enabled once the text is set.
                tv_notice.setFocusable(true);
                tv_notice.setMarqueeRepeatLimit(-1);
                break;
        }
    }

    /**
     * 获取最新新闻
     */
    public void getNewInfoList() throws JSONException {
        // Shows the loading dialog, then asks for page 1 of type "0" news with ten items per page.
        // The list and its header are shown only when items come back.
        progressDialog.show();
        String url = UrlConstants.getGetNewsInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "0");
        jsonObject.put("pageNum", 1);
        jsonObject.put("pageSize", "10");
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        Newsmapdatas.clear();
                        // Replaced as a whole; a missing newlist gives an empty list, which takes
                        // the hide branch below.
                        Newsmapdatas = map.get("newlist") != null ? (List<Map<String, Object>>) map.get("newlist") : new ArrayList<Map<String, Object>>();
                        if (Newsmapdatas != null && Newsmapdatas.size() > 0) {
                            mListView_news.setVisibility(View.VISIBLE);
                            mText_news.setVisibility(View.VISIBLE);
                            LogUtil.i(Newsmapdatas.toString());

                            // NewsAdapter is given the application context rather than this
                            // activity.
                            news_base = new NewsAdapter(BaseApplication.getInstance(), Newsmapdatas);
                            mListView_news.setAdapter(news_base);
                            Utils.getListHeight(mListView_news);
                        } else {
                            // The list and its header are hidden together on an empty list, a
                            // non-"000" code, a missing code or a network error.
                            mListView_news.setVisibility(View.GONE);
                            mText_news.setVisibility(View.GONE);
                        }

                    } else {
                        mListView_news.setVisibility(View.GONE);
                        mText_news.setVisibility(View.GONE);
                    }
                } else {
                    mListView_news.setVisibility(View.GONE);
                    mText_news.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                mListView_news.setVisibility(View.GONE);
                mText_news.setVisibility(View.GONE);
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 查询消息列表
     */
    public void getInfoList() throws JSONException {
        // Requests page 1 of messages with an empty msgType, ten per page, and turns the content
        // of each message into one marquee line.
        String url = UrlConstants.queryInfoList();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msgType", "");
        jsonObject.put("pageNum", 1);
        jsonObject.put("pageSize", "10");
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // mAdvertisements is cleared only on a "000" reply, so any other reply
                        // keeps the previous lines. On "000" the ordersInfo list must be present
                        // and each item needs a content value.
                        List<Map<String, Object>> mlist = (List<Map<String, Object>>) map.get("ordersInfo");
                        mAdvertisements.clear();
                        for (int x = 0; x < mlist.size(); x++) {
                            mAdvertisements.add(mlist.get(x).get("content").toString());
                        }
                    }
                }
                // Runs for every reply, success or not, so the marquee is rebuilt from new lines,
                // the previous lines, or the fixed fallback.
                setGD_text();
            }

            @Override
            public void onErrorResponse() {
                // On a network error the marquee is not rebuilt and keeps its previous text.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog so it does not outlive the window it was attached to.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Feeds the tile grid from mapdatas, read at call time, so replacing that field and setting
     * the adapter again is enough to redraw. Each tile shows an icon, a name and an optional red
     * dot. On tap it routes by "type": 2 opens a web page or a share, and any other value opens a
     * native screen chosen by words in the name.
     */
    private class GridAdapter extends BaseAdapter {

        GridAdapter() {
        }

        @Override
        public int getCount() {

            return mapdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mapdatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across a replaced list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their holder in the view's tag, so the lookups run only when a
            // row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.jiugongge, parent, false);

                holder.mIma_withdr_jgg_red = (ImageView) view.findViewById(R.id.mIma_withdr_jgg_red);
                holder.mIma_jyzd = (ImageView) view.findViewById(R.id.mIma_jyzd);
                holder.mText_text = (TextView) view.findViewById(R.id.mText_text);
                holder.mLin = (LinearLayout) view.findViewById(R.id.mLin);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LogUtil.i("gridview," + gridview.getHeight());
            LogUtil.i("gridview," + holder.mLin.getHeight());
            ShowText(position, holder);
            return view;
        }

        /**
         * Fills one row and resets every view it touches, since a recycled holder still shows the
         * previous row's state; that is why the red dot is set on every path.
         */
        private void ShowText(final int position, ViewHolder holder) {
            String imgUrl = "";
            // A missing img gives an empty url for the image loader, and a missing name shows 无.
            if (mapdatas.get(position).containsKey("img")) {
                imgUrl = mapdatas.get(position).get("img").toString();
            }
            Utils.ImageLoadView(imgUrl, holder.mIma_jyzd);

            String name = "无";
            if (mapdatas.get(position).containsKey("name")) {
                name = mapdatas.get(position).get("name").toString();
            }

            holder.mText_text.setText(name);
            final String finalName = name;

            // 首页会员icon小红点显示
            if (finalName.contains("会员")) {
                LogUtil.i("ShowText: " + "ISALLY：" + Float.parseFloat(PreferencesUtils.getString(getActivity(), PreferencesUtils.ISALLY, "0")));
                LogUtil.i("ShowText:" + "MEMBERSTATUS： " + PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0"));
                LogUtil.i("ShowText:" + "name： " + finalName);
                // The dot shows when ISALLY parses below 1 and MEMBERSTATUS is "1". For example
                // ISALLY "0" with status "1" shows it, while ISALLY "1" hides it. ISALLY must be
                // numeric text for parseFloat.
                if (Float.parseFloat(PreferencesUtils.getString(getActivity(), PreferencesUtils.ISALLY, "0")) < 1
                        && PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0").equals("1")) {
                    LogUtil.i("ShowText: " + "666666666666");
                    holder.mIma_withdr_jgg_red.setVisibility(View.VISIBLE);
                } else {
                    LogUtil.i("ShowText: " + "888888888888");
                    holder.mIma_withdr_jgg_red.setVisibility(View.GONE);
                }
            } else if (finalName.equals("我的红包")) {
                String couponPrompt = PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONPROMPT, "0");//判断用户红包状态
                LogUtil.i("ShowText: " + "couponPrompt：" + couponPrompt);
                // The dot follows COUPONPROMPT: "1" shows it and any other value, including the
                // default "0", hides it.
                if (couponPrompt.equals("1")) {
                    holder.mIma_withdr_jgg_red.setVisibility(View.VISIBLE);
                } else {
                    holder.mIma_withdr_jgg_red.setVisibility(View.GONE);
                }
            } else {
                holder.mIma_withdr_jgg_red.setVisibility(View.GONE);
            }

            // A new listener is made on each bind so that it captures this row's position and
            // name.
            holder.mLin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "mLin_Use: position=" + position);
                    LogUtil.i(mapdatas.get(position).get("type"));
                    LogUtil.i(mapdatas.get(position).get("img"));
                    LogUtil.i(mapdatas.get(position).get("name"));
                    LogUtil.i(mapdatas.get(position).get("webUrl"));
                    // type must be an integer string; 2 takes the web branch and every other value
                    // the native branch.
                    int strPosition = Integer.valueOf(mapdatas.get(position).get("type").toString());
                    if (strPosition == 2) {//web
                        // Names are matched by substring and the first match wins, so a name
                        // containing both 公众号 and 在线客服 goes to the share branch.
                        if (finalName.contains("公众号")) {

                            String url = mapdatas.get(position).get("webUrl").toString();
                            LogUtil.i("进入分享功能");
                            WeixinShareManager mWeixinShareManager = WeixinShareManager.getInstance(getActivity());
                            // The SDK's own share runs only when the installed WeChat reports an
                            // API level below 0x22000001; otherwise the direct send below runs.
                            boolean hasInstalled = api.getWXAppSupportAPI() >= 0x22000001;
                            if (!hasInstalled) {
                                // The helper shares the tile's name as both title and description,
                                // its webUrl as the link, and the launcher icon as the image.
                                mWeixinShareManager.shareByWeixin(mWeixinShareManager.new ShareContentWebpage(
                                                mapdatas.get(position).get("name").toString(),
                                                mapdatas.get(position).get("name").toString(),
                                                mapdatas.get(position).get("webUrl").toString(),
                                                R.drawable.ic_launcher512)
                                        , 0);
                            } else {
                                // A fresh API object is built with the two-argument factory and
                                // registered, replacing the one set in initLayout.
                                api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId));
                                api.registerApp(getResources().getString(R.string.WXAppId));

                                WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                                localWXWebpageObject.webpageUrl = url;

                                WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
                                localWXMediaMessage.title = mapdatas.get(position).get("name").toString();
                                localWXMediaMessage.description = mapdatas.get(position).get("name").toString();

                                Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                                // The launcher bitmap is turned into bytes for the thumbnail shown
                                // with the shared link.
                                localWXMediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);

                                SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                                localReq.transaction = buildTransaction("webpage");
                                localReq.message = localWXMediaMessage;
                                // WXSceneSession sends the link into a chat conversation.
                                localReq.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(localReq);
                                LogUtil.i("手机内已安装微信");
                            }
                        } else if (finalName.contains("在线客服")) {
                            Intent intent_next = new Intent(getActivity(), XYKtActivity.class);
                            intent_next.putExtra("content", mapdatas.get(position).get("webUrl").toString());
                            intent_next.putExtra("text", mapdatas.get(position).get("name").toString());
                            startActivity(intent_next);
                        } else if (finalName.contains("积分商城")) {

                            Intent intent_next = new Intent(getActivity(), XYKtActivity_new.class);
                            // Appends merId, token, agentId and appType=android as a new query
                            // string, so a webUrl of "/shop" becomes
                            // "/shop?merId=...&token=...&agentId=...&appType=android"; this
                            // expects webUrl to carry no query yet.
                            intent_next.putExtra("content", mapdatas.get(position).get("webUrl").toString() +
                                    "?merId=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID)
                                    + "&token=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN)
                                    + "&agentId=" + HttpRequest.agentId + "&appType=android");
                            startActivity(intent_next);
                        } else if (finalName.contains("信用卡")) {

                            Intent intent_next = new Intent(getActivity(), XYKtActivity.class);
                            // Credit-card tiles open the webUrl unchanged, titled with the tile
                            // name, with no account check.
                            intent_next.putExtra("content", mapdatas.get(position).get("webUrl").toString());
                            intent_next.putExtra("text", mapdatas.get(position).get("name").toString());
                            startActivity(intent_next);
                        } else {
                            String weburl = mapdatas.get(position).get("webUrl").toString();

                            Intent intent_next = new Intent(getActivity(), XYKtActivity.class);
                            // Only urls containing one of three fixed markers get "?agentId="
                            // appended; any other url opens unchanged.
                            if (weburl.contains("325dp31462") || weburl.contains("18b2z84712") || weburl.contains("bbpurse")) {
                                intent_next.putExtra("content", weburl + "?agentId=" + HttpRequest.agentId);
                            } else {
                                intent_next.putExtra("content", weburl);
                            }
                            intent_next.putExtra("text", mapdatas.get(position).get("name").toString());
                            startActivity(intent_next);

                        }

                    } else {//Native
                        if (finalName.contains("账单")) {
                            // The bill tile needs only the real-name check before opening the
                            // transaction list.
                            if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                                startActivity(new Intent(getActivity(), TransactActivity.class));
                            }

                        } else if (finalName.contains("会员")) {
                            // The member tile does nothing unless MEMBERSTATUS is "1" and the
                            // real-name check passes.
                            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.MEMBERSTATUS, "0").equals("1")) {
                                if (getUserState.getInstance(getActivity()).UserAuthState()) {
                                    // 引导开通入网
                                    String isEnter = PreferencesUtils.getString(getActivity(), PreferencesUtils.ISALLY).trim();
                                    // A blank ISALLY, or a value of 0 or less, opens the member
                                    // page with &type=1; exactly 1 opens it with &type=0; values
                                    // above 1, such as "2", open nothing. A non-blank value must
                                    // be a whole number for Integer.valueOf.
                                    if (!isEnter.equals("")) {
                                        int ISTTRIKE = Integer.valueOf(isEnter);
                                        if (ISTTRIKE <= 0) {
                                            //未入网
                                            startActivity(new Intent(getActivity(), XYKtActivity_new.class).putExtra("content", new UrlConstants_html(getActivity(), "&type=1").getUrl_member()));
                                        } else if (ISTTRIKE == 1) {
                                            //已入网
                                            startActivity(new Intent(getActivity(), XYKtActivity_new.class).putExtra("content", new UrlConstants_html(getActivity(), "&type=0").getUrl_member()));
                                        }
                                    } else {
                                        startActivity(new Intent(getActivity(), XYKtActivity_new.class).putExtra("content", new UrlConstants_html(getActivity(), "&type=1").getUrl_member()));
                                    }
                                }
                            }

                        } else if (finalName.contains("小额交易")) {
                            if (getUserState.getInstance(getActivity()).UserAuthState()) {//实名认证状态
                                // Small transactions need real-name status and a bound card but
                                // skip the liveness check that the shortcut rows require; MinTran
                                // "1" is passed to the amount screen.
                                if (getUserState.getInstance(getActivity()).UserBankState()) {
                                    Intent intent = new Intent(getActivity(), SK_Setting_AmtActivity.class);
                                    intent.putExtra("MinTran", "1");
                                    startActivity(intent);
                                }
                            }
                        } else if (finalName.contains("我的红包")) {
                            // The red-packet tile opens the coupon screen with type "0" and no
                            // account check.
                            startActivity(new Intent(getActivity(), PreferentialActivity.class).putExtra("type", "0"));
                        } else if (finalName.contains("聚合码")) {
                            try {
                                // The 聚合码 tile asks the server to switch the role to "1";
                                // SetRoleType opens the merchant center only if the reply confirms
                                // that role.
                                SetRoleType("1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
        }


        /**
         * Holds the four views of one tile so recycled rows skip repeated lookups.
         */
        private class ViewHolder {
            private ImageView mIma_jyzd;//交易指定或者二维码
            private TextView mText_text;
            private LinearLayout mLin;
            private ImageView mIma_withdr_jgg_red;
        }
    }

    /**
     * 商家收银类
     */
    public void SetRoleType(String openMode) throws JSONException {

        // Sends the requested roleType with the stored token. On "000" the role the server returns
        // is saved under ROLETYPE, and the merchant self-center opens only when that role is "1".
        // Other codes show respDesc as a toast when it is present.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("roleType", openMode);
        String url = UrlConstants.getSetRoleType();
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {

                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // requireNonNull throws NullPointerException when a "000" reply lacks
                        // roleType, so no role is stored in that case.
                        String roletype = Objects.requireNonNull(map.get("roleType")).toString();
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, roletype);//保存角色
                        if (roletype.equals("1")) {
                            Intent intent_self = new Intent(getActivity(), SelfCenterActivity_merchants.class);
                            startActivity(intent_self);
                        }
                    } else {
                        if (map.get("respDesc") != null) {
                            Utils.showToast(getActivity(), Objects.requireNonNull(map.get("respDesc")).toString());
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network error leaves the stored role unchanged and shows the generic error
                // toast.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }
}
