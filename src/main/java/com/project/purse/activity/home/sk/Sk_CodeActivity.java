/*
 * Shows the merchant's own collection QR code and reacts to payments made against it. On each
 * resume it checks GPS and runtime permissions, then CreateCollectionCode posts the amount,
 * remarks, fee and coupon flags and location to the server. The reply fills the code URL, limits,
 * rate and status fields and the QR bitmap, which is drawn either on a worker thread and delivered
 * through handler message 0, or directly on the main thread. When a positive amount came with the
 * intent, a countdown on its own HandlerThread reports back through the same handler, and time-up
 * regenerates the code. Payment events arriving over EventBus are merged into a list shown by
 * SkEcentAdapter, and tilting the device flips the layout upside down.
 */
package com.project.purse.activity.home.sk;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SKEvent;
import com.evtevia.view.util.SmsCountDownHandler;
import com.evtevia.view.view.SelectSKPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.next.PreferentialActivity;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.qr.QrActivity;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.QRCode;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in string fields. They start from intent extras, are overwritten by
 * onActivityResult and by each successful server reply, and are read back when the next request is
 * built, so the last writer wins.
 */
public class Sk_CodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * matches on these values to decide which denial flag to update.
     */
    private final static int CAMERA = 10;
    private final static int ACCESS_FINE_LOCATION = 20;
    private final static int WRITE_EXTERNAL_STORAGE = 30;
    /**
     * Request code for the amount-setting screen; onActivityResult only reads a result that comes
     * back under this code with non-null data.
     */
    public static final int REQUEST_CODE_BACK = 102;
    /**
     * What codes posted by the countdown listener: handlerCon regenerates the code on 5 and
     * records a running countdown on 6. They must stay distinct from 0, 1 and 2, which handlerCon
     * uses for the QR bitmap and the save results.
     */
    private final static int HANDLER_ENABLE_CODE_OK = 5;// 倒计日完成
    private final static int HANDLER_ENABLE_CODE_TIME = 6;// 倒计中

    private final ArrayList<Map<String, Object>> mList_admin = new ArrayList<>();
    /**
     * Image id returned as codeHDLink. The save action downloads SERVER_IP + "/getImage/" + this
     * value and writes it to storage; while it is empty, saving shows an error toast instead.
     */
    private String codeHDLink = "";
    /**
     * Stored location, read once in initView when Utils.isLocation is true and passed to
     * HuifuFunctionValidation on long press. CreateCollectionCode reads the preference afresh
     * instead of this field.
     */
    private String location = "";

    public RelativeLayout mRelative_bj;
    private ListView mListView_sk_code;
    private LinearLayout mLinear_opone, mLincode_wx, mLincode_sf, mLincode_zfb, mLin_amt;
    public LinearLayout mLinear_bj;
    private TextView tv_title, mText_setting_Amt, mText_coupon, mText_sk_title, mText_Collection_Amt, mText_Remarks_Amt;

    private View mVew_coupon;
    private ImageView mIma_red, iv_sk_code;

    /**
     * Rebuilt on each menu-button tap; onClick_popup dismisses it before handling the chosen item,
     * so it is set whenever itemsOnClick fires.
     */
    private SelectSKPopupWindow menuWindow;// 自定义的布局文件
    /**
     * Same-amount limits from the server reply (sameMin, MinTranAmtmin) plus a fixed upper bound;
     * they are only forwarded to the payment-amount screen by HuifuFunctionValidation.
     */
    private String sameMin = "";
    private String MinTranAmtmin = "";
    private String sameMax = "50000";

    /**
     * Status flags from the server reply, kept as numeric strings because onClick and the reply
     * handler pass them to Integer.parseInt; any value above zero shows the red dot mIma_red.
     */
    private String rateStatus = "0";
    private String quotaStatus = "0";

    /**
     * Fee mode: "1" hides the coupon row in onResume and forces couponType to "66" in
     * CreateCollectionCode. A missing extra is normalised to "0" in initLayout.
     */
    private String feeType = "0";
    /**
     * Small-amount mode flag: "1" switches title and colours in onResume, forces both couponType
     * and withdrType to "66", and leaves the zfb, wx and sf rows untouched after a reply.
     */
    private String MinTran = "0";

    public Button bt_friend;
    /**
     * Third menu status flag from the reply; parsed with Integer.parseInt both in onClick and in
     * the reply handler, so it must stay numeric.
     */
    private String selectBillStatus = "0";

    private LinearLayout mLin_nfc, mLin_conupon, mLin_listView;

    private LayoutInflater layoutInflater;
    /**
     * Payment rows received over EventBus, kept free of equal entries and sorted by moneyId
     * descending. SkEcentAdapter reads this list directly, and it is only changed in
     * onEventMainThread on the main thread.
     */
    private final ArrayList<SKEcentBean> mList_SKEcentBean = new ArrayList<>();// 数据列表

    /**
     * Latest QR bitmap. With a stored icon it is written on a worker thread before handler message
     * 0 is posted, and it is read in handlerCon on the main thread.
     */
    public Bitmap mBitmap;
    public Dialog progressDialog;
    public Dialog progressDialog2;
    /**
     * True while no countdown tick has arrived since the last time-up. CreateCollectionCode only
     * starts a countdown while it is true, so a regeneration from onResume in the middle of a
     * countdown does not restart the timer.
     */
    private boolean isCODE_TIME = true;
    private final String TAG = "Sk_CodeActivity";

    /**
     * Handler bound to the thread that creates the activity, forwarding every message to
     * handlerCon. Returning false lets Handler's own handleMessage run as well, which is empty by
     * default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });

    /**
     * Countdown driver, created only in initView and only when the incoming amount is positive.
     * While it is null no timed refresh happens, even if an amount is set later through
     * onActivityResult.
     */
    private SmsCountDownHandler smsHandler;

    private String money = "";
    private String remarks = "";
    private String couponType = "";
    private String withdrType = "";
    /**
     * Value of the QRCODE preference, refreshed in each onResume; the long-press shortcut is only
     * active while it equals "0".
     */
    private String QRCode_2 = "0";

    /**
     * Rate and coupon values overwritten by each successful reply, with fixed defaults used when a
     * key is absent.
     */
    private String rate = "", rateOther = "", rateOtherAdditional = "", couponAmt = "";
    /**
     * A value of "1" shows the matching zfb, wx or sf row after a reply, unless small-amount mode
     * is on.
     */
    private String aliRegisterStatus = "", wxRegisterStatus = "", ylRegisterStatus = "";

    /**
     * Looper thread owned by smsHandler; stopCountdown quits it and clears the reference.
     */
    private HandlerThread thread;

    /**
     * Registers this activity with BaseApplication through addCodeActivity, starts the orientation
     * listener and copies the payment parameters from the intent. MinTran and feeType fall back to
     * "0" when their extras are missing. Both lists are emptied before EventBus registration,
     * which onDestroy undoes.
     */
    @Override
    public void initLayout() {
        BaseApplication.getInstance().addCodeActivity(this);
        setContentView(R.layout.activity_sk_code);
        startOrientationChangeListener();
        layoutInflater = LayoutInflater.from(getActivity());
        // couponType, withdrType, money and remarks stay null when their extras are absent; later
        // code null-checks them before use.
        couponType = getIntent().getStringExtra("couponType");
        withdrType = getIntent().getStringExtra("withdrType");
        money = getIntent().getStringExtra("money");
        remarks = getIntent().getStringExtra("remarks");
        MinTran = getIntent().getStringExtra("MinTran");
        feeType = getIntent().getStringExtra("feeType");
        MinTran = MinTran == null ? "0" : MinTran;
        couponAmt = couponAmt == null ? "100" : couponAmt;
        rateOtherAdditional = rateOtherAdditional == null ? "1" : rateOtherAdditional;
        rateOther = rateOther == null ? "1" : rateOther;
        rate = rate == null ? "1" : rate;
        sameMin = sameMin == null ? "10.00" : sameMin;
        sameMax = sameMax == null ? "50000" : sameMax;
        feeType = feeType == null ? "0" : feeType;
        LogUtil.i(TAG, "initLayout:   remarks:" + remarks + "   couponType:" + couponType + "   withdrType:" + withdrType + "   money:" + money + "   MinTran:" + MinTran + "   feeType:" + feeType);
        mList_admin.clear();
        mList_SKEcentBean.clear();
        mLocationClient.start();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds views and click handlers, shows remarks and the formatted amount, wires the long-press
     * shortcut and, for a positive amount, creates the countdown thread and its listener.
     */
    @Override
    public void initView() {
        mLincode_zfb = (LinearLayout) findViewById(R.id.mLincode_zfb);
        mLincode_wx = (LinearLayout) findViewById(R.id.mLincode_wx);
        mLincode_sf = (LinearLayout) findViewById(R.id.mLincode_sf);
        mText_setting_Amt = (TextView) findViewById(R.id.mText_setting_Amt);
        mText_coupon = (TextView) findViewById(R.id.mText_coupon);
        mText_sk_title = (TextView) findViewById(R.id.mText_sk_title);
        mVew_coupon = findViewById(R.id.mVew_coupon);
        mText_Collection_Amt = (TextView) findViewById(R.id.mText_Collection_Amt);
        mText_Remarks_Amt = (TextView) findViewById(R.id.mText_Remarks_Amt);
        TextView mText_bc = (TextView) findViewById(R.id.mText_bc);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ImageButton mImaBackC = (ImageButton) findViewById(R.id.leftButton);
        ImageButton mImaMenuC = (ImageButton) findViewById(R.id.leftButton2);
        mLin_amt = (LinearLayout) findViewById(R.id.mLin_amt);
        LinearLayout mLinear_back = (LinearLayout) findViewById(R.id.mLin_bg);
        mLin_conupon = (LinearLayout) findViewById(R.id.mLin_conupon);
        mLin_nfc = (LinearLayout) findViewById(R.id.mLin_nfc);
        mLinear_opone = (LinearLayout) findViewById(R.id.mLinear_opone);
        mLin_listView = (LinearLayout) findViewById(R.id.mLin_listView);
        mIma_red = (ImageView) findViewById(R.id.mIma_red);
        iv_sk_code = (ImageView) findViewById(R.id.iv_sk_code);
        mListView_sk_code = (ListView) findViewById(R.id.mListView_sk_code);
        mRelative_bj = (RelativeLayout) findViewById(R.id.mRelative_bj);
        mLinear_bj = (LinearLayout) findViewById(R.id.mLinear_bj);
        bt_friend = (Button) findViewById(R.id.bt_friend);

        mText_setting_Amt.setOnClickListener(this);
        mText_coupon.setOnClickListener(this);
        mImaBackC.setOnClickListener(this);
        mImaMenuC.setOnClickListener(this);
        mText_bc.setOnClickListener(this);
        mLin_nfc.setOnClickListener(this);
        bt_friend.setOnClickListener(this);

        mText_sk_title.setText(getResources().getString(R.string.app_name) + "扫一扫，向我付钱");

        // Remarks are shown only when non-null and non-empty; otherwise the remarks view keeps its
        // layout visibility.
        String remarks1 = remarks;
        if (remarks1 != null) {
            LogUtil.i("remarks=", remarks);
            if (remarks.length() > 0) {
                mText_Remarks_Amt.setVisibility(View.VISIBLE);
                mText_Remarks_Amt.setText(remarks);
            }
        }
        // Normalises a positive amount to two decimals: "12." becomes "12.00", "12" becomes
        // "12.00", "12.5" becomes "12.50", and "12.34" is left alone. Double.parseDouble throws
        // NumberFormatException for non-numeric text, so the extra must be a plain number. A
        // missing, empty or zero amount hides the amount row and shows 设置金额 instead.
        if (money != null && !(money.equals("")) && Double.parseDouble(money) > 0) {
            if (money.substring(money.length() - 1).equals(".")) {
                money = money + "00";
            } else {
                String[] strs2 = money.split("\\.");
                LogUtil.i("strs2.length" + strs2.length);
                if (strs2.length == 1) {
                    money = money + ".00";
                } else {
                    LogUtil.i("strs2[0]" + strs2[0]);
                    LogUtil.i("strs2[1]" + strs2[1]);
                    LogUtil.i("strs2[1].length()" + strs2[1].length());
                    if (strs2[1].length() == 1) {
                        money = money + "0";
                    }
                }
            }
            mLin_amt.setVisibility(View.VISIBLE);
            mText_Collection_Amt.setText(money);
        } else {
            mLin_amt.setVisibility(View.GONE);
            mText_setting_Amt.setText("设置金额");
        }

        // Long-pressing the own code runs the same validation as scanning it, but only when
        // location is available, the three user-state checks pass, QRCode_2 is "0" and a code URL
        // has been received. Returning false leaves the long press unconsumed.
        iv_sk_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.i(TAG, "开始位置判断");
                if (Utils.isLocation(getActivity())) {
                    LogUtil.i(TAG, "获取到位置是 " + PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION));
                    if (chargeClick() && QRCode_2.equals("0") && urls.length() > 0) {
                        try {
                            HuifuFunctionValidation(getActivity(), urls, location, sameMin, sameMax, MinTranAmtmin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        if (Utils.isLocation(getActivity())) {
            location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        }

        // The countdown exists only for a fixed positive amount. Counting happens on the
        // HandlerThread, while ticks and time-up are posted to handler so handlerCon runs on the
        // main thread.
        if (money != null && !(money.equals("")) && Double.parseDouble(money) > 0) {
            thread = new HandlerThread("SmsCounterDown");
            thread.start();
            smsHandler = new SmsCountDownHandler(thread.getLooper());
            smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
                @Override
                public void onTimeUp() {
                    // Time-up lets handlerCon set isCODE_TIME back to true and request a fresh
                    // code.
                    handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
                }

                @Override
                public void onCountDown(int timeleft) {
                    // Message.obtain reuses pooled messages; obj carries the remaining-seconds
                    // text, which handlerCon only logs.
                    Message msg = Message.obtain();
                    msg.obj = "倒计时：" + timeleft + "秒";// 剩余的秒数
                    msg.what = HANDLER_ENABLE_CODE_TIME;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Back calls BaseApplication.exitcode and finishes this screen before the default key handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            BaseApplication.getInstance().exitcode();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only when all three getUserState checks pass. Each check goes through its own
     * getInstance call, and && stops at the first false.
     */
    public boolean chargeClick() {
        return getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState();
    }

    /**
     * Dispatches taps on the views bound in initView; the popup's own items go to onClick_popup
     * through itemsOnClick instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_friend:
                // Sets the FINPAY preference to "1" and closes this screen without calling
                // exitcode, unlike the back paths.
                PreferencesUtils.putString(getActivity(), PreferencesUtils.FINPAY, "1");
                finish();
                break;
            case R.id.leftButton:
                BaseApplication.getInstance().exitcode();
                finish();
                break;
            case R.id.leftButton2:// 菜单弹框
                // A new popup is built for each tap and told which explanation icons to show.
                // Integer.parseInt throws on any non-numeric status, and ISSHOWTRAN defaults to
                // "1" when unset.
                menuWindow = new SelectSKPopupWindow(getActivity(), itemsOnClick, 0);
                menuWindow.SetIma_explain(Integer.parseInt(rateStatus));
                menuWindow.SetIma_quotaexplain(Integer.parseInt(quotaStatus));
                menuWindow.SetIma_select_bill(Integer.parseInt(PreferencesUtils.getString(getActivity(), PreferencesUtils.ISSHOWTRAN, "1")), Integer.parseInt(selectBillStatus));
                // 显示窗口
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.leftButton2), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                break;
            case R.id.mText_coupon:
                // Passes the current amount and remarks to the coupon screen with SK_type "0".
                Intent i = new Intent(getActivity(), PreferentialActivity.class);
                i.putExtra("money", money);
                i.putExtra("remarks", remarks);
                i.putExtra("SK_type", "0");
                startActivity(i);
                break;
            case R.id.mText_setting_Amt:
                // The chosen amount comes back in onActivityResult under REQUEST_CODE_BACK.
                Intent i_amt = new Intent(getActivity(), SK_Setting_AmtActivity.class);
                startActivityForResult(i_amt, REQUEST_CODE_BACK);
                break;
            case R.id.mLin_nfc:
                // The NFC entry needs the same three user checks as chargeClick. Then a device
                // without an adapter gets a toast, a disabled adapter opens the settings dialog,
                // and only an enabled one starts the NFC amount screen.
                NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()) {
                    if (mNfcAdapter == null) {
                        Utils.showToast("该设备不支持nfc");
                    } else {
                        if (!mNfcAdapter.isEnabled()) {
                            AuthUtils.showToAppSettingDialog(getActivity(), 5);
                        } else {
                            Intent startnfc = new Intent(this, SK_Setting_nfcAmt_Activity.class);
                            startActivity(startnfc);
                        }
                    }
                }
                break;
            case R.id.mText_bc:
                // Created lazily and shared with the scan action in onClick_popup.
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(this);
                }
                // Saving needs WRITE_EXTERNAL_STORAGE; a denial opens the settings dialog instead
                // of saving.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            // All requested permissions are granted
                            LogUtil.i("accept: 申请的权限全部允许");
                            if (ifFileCode) {
                                if (progressDialog2 == null) {
                                    progressDialog2 = Utils.createLoadingDialog2(getActivity(), "保存中....");
                                }
                                progressDialog2.show();
                                // Download and file write run on a plain thread because
                                // loadImageSync and disk I/O block; every path through it reaches
                                // end(), so the saving dialog is dismissed.
                                if (Utils.isNetLink(getActivity(), 0)) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                                                if (sdCardExist) {
                                                    // codeHDLink is only non-empty after a successful
                                                    // CreateCollectionCode reply; the image is then
                                                    // loaded as ARGB_8888 from the server path built
                                                    // from it.
                                                    if (!(codeHDLink == null) && (!(codeHDLink.equals(""))) & (codeHDLink.length() > 0)) {
                                                        DisplayImageOptions mOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).build();
                                                        Bitmap mBitmap = ImageLoader.getInstance().loadImageSync(UrlConstants.SERVER_IP + "/getImage/" + codeHDLink, mOptions);
                                                        saveFile(mBitmap);
                                                    } else {
                                                        Utils.showToast(getActivity(), "图片链接异常，请重新生成二维码！");
                                                        end();
                                                    }
                                                } else {
                                                    Utils.showToast(getActivity(), "内存卡不存在！");
                                                    end();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                end();
                                            } finally {
                                                end();
                                            }
                                        }
                                    }).start();
                                } else {
                                    Utils.showToast("网络异常，保存失败！");
                                    end();
                                }
                            }
                        } else {
                            // At least one permission is denied
                            LogUtil.i("accept: 只要有一个权限被拒绝，就会执行");
                            AuthUtils.showToAppSettingDialog(getActivity(), 1);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Checked before a save starts; end() sets it to true.
     */
    private boolean ifFileCode = true;

    /**
     * Resets the save guard and dismisses the saving dialog. It is reached from the worker thread,
     * from saveFile's finally block and from handler messages 1 and 2, so it can run several times
     * for one save; dismissing a dialog that is no longer shown does nothing.
     */
    private void end() {
        LogUtil.i("end");
        ifFileCode = true;
        try {
            progressDialog2.dismiss();
        } catch (RuntimeException e) {
            LogUtil.i("Runtime Exception : " + e);
            Looper.prepare();
            progressDialog2.dismiss();
            Looper.loop();
        }
    }

    /**
     * Handles the amount screen result. Type "1" carries a new amount, which is normalised as in
     * initView (for example "8" becomes "8.00") and triggers a fresh CreateCollectionCode; type
     * "0" clears the amount display. Any other type changes no views, though money, remarks,
     * couponType and MinTran have already been overwritten from the extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BACK && data != null) {
            LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
            String type = data.getStringExtra("type");
            money = data.getStringExtra("money");
            remarks = data.getStringExtra("remarks");
            couponType = data.getStringExtra("couponType");
            MinTran = data.getStringExtra("MinTran");
            LogUtil.i("type = ", type == null || type.equals("") ? "" : type);
            LogUtil.i("money = ", money == null || money.equals("") ? "" : money);
            LogUtil.i("remarks = ", remarks == null || remarks.equals("") ? "" : remarks);
            LogUtil.i("couponType = ", couponType == null || couponType.equals("") ? "" : couponType);
            LogUtil.i("MinTran = ", MinTran == null || MinTran.equals("") ? "" : MinTran);

            if (!type.equals("1")) {
                if (type.equals("0")) {// 如果没有金额
                    LogUtil.i("没有金额信息");
                    mText_setting_Amt.setText("设置金额");
                    mLin_amt.setVisibility(View.GONE);
                }
            } else {
                if (remarks != null) {
                    LogUtil.i("remarks=", remarks);
                    if (remarks.length() > 0) {
                        mText_Remarks_Amt.setVisibility(View.VISIBLE);
                        mText_Remarks_Amt.setText(remarks);
                    }
                }
                // The substring call needs at least one character, so a type "1" result must carry
                // a non-empty amount.
                if (money.substring(money.length() - 1, money.length()).equals(".")) {
                    money = money + "00";
                } else {
                    String[] strs2 = money.split("\\.");
                    LogUtil.i("strs2.length" + strs2.length);
                    if (strs2.length == 1) {
                        money = money + ".00";
                    } else {
                        LogUtil.i("strs2[0]" + strs2[0]);
                        LogUtil.i("strs2[1]" + strs2[1]);
                        LogUtil.i("strs2[1].length()" + strs2[1].length());
                        if (strs2[1].length() == 1) {
                            money = money + "0";
                        }
                    }
                }
                mLin_amt.setVisibility(View.VISIBLE);
                mText_Collection_Amt.setText(money);
                try {
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The coupon text, divider and row are always hidden together.
     */
    private void hideCoupon() {
        mText_coupon.setVisibility(View.GONE);
        mVew_coupon.setVisibility(View.GONE);
        mLin_conupon.setVisibility(View.GONE);
    }

    /**
     * The coupon text, divider and row are always shown together.
     */
    private void showCoupon() {
        mText_coupon.setVisibility(View.VISIBLE);
        mVew_coupon.setVisibility(View.VISIBLE);
        mLin_conupon.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every return to the screen. It reloads QRCode_2, applies theme and coupon visibility
     * from MinTran, feeType and COUPONSTATUS, then regenerates the code once GPS is on and, from
     * Android 6.0, storage and then location permission are granted. The code is therefore
     * requested again on each resume, not only on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        QRCode_2 = PreferencesUtils.getString(getActivity(), PreferencesUtils.QRCODE);

        // Normal mode uses the blue theme and shows coupons only when COUPONSTATUS is not "0".
        // MinTran "1" switches to small-amount mode with a red background and forces couponType to
        // "66".
        if (TextUtils.isEmpty(MinTran) || MinTran.equals("0")) {
            mRelative_bj.setBackgroundResource(R.color.color_008FD7);
            mLinear_bj.setBackgroundResource(R.color.color_008FD7);
            if (PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("0")) {
                hideCoupon();
            } else {//显示红包
                showCoupon();
            }
        } else {
            if (MinTran.equals("1")) {
                tv_title.setText("小额收款");
                mRelative_bj.setBackgroundResource(R.color.color_fd5144);
                mLinear_bj.setBackgroundResource(R.drawable.drawable_sx_bj_hui2);
                couponType = "66";
                hideCoupon();
            }
        }

        // feeType "1" hides the coupon row after the mode choice, so it wins over COUPONSTATUS.
        if (!(feeType == null)) {
            if (!feeType.equals("")) {
                if (feeType.equals("1")) {
                    hideCoupon();
                }
            }
        }

        // Without GPS no code is requested at all; only the settings dialog is shown.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// 如果GPS是打开的直接进行定位
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断当前手机版本是否是6.0或版本以上
                int hasPermission = ContextCompat.checkSelfPermission(Sk_CodeActivity.this, permissionsWRITE[0]);
                // checkSelfPermission returns PERMISSION_DENIED (-1) when a permission is missing,
                // so a negative value means not granted. Storage is checked first and location
                // only once storage is granted; showPermissionsDialog either asks again or sends
                // the user to settings, depending on the earlier result.
                if (hasPermission < 0) {
                    // showPermissionsDialog中也有申请权限的操作,这里可以根据情况提醒用户后再申请权限
                    showPermissionsDialog(2);
                } else {
                    isPermissionWRITE = false;
                    int hasPermission2 = ContextCompat.checkSelfPermission(Sk_CodeActivity.this, permissions2[0]);
                    if (hasPermission2 < 0) {
                        // showPermissionsDialog中也有申请权限的操作,这里可以根据情况提醒用户后再申请权限
                        showPermissionsDialog(1);
                    } else {
                        isPermission = false;
                        try {
                            CreateCollectionCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Below Android 6.0 permissions are granted at install time, so the code is
                // requested directly.
                try {
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.i(TAG, "getMyLocation: 请打开GPS开关");
            AuthUtils.showToAppSettingDialog(getActivity(), 4);
        }
        // The NFC entry is hidden when NFCSTATUS is "0" and shown when the preference is unset.
        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.NFCSTATUS, "1").equals("0")) {
            mLin_nfc.setVisibility(View.GONE);
        } else {
            mLin_nfc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Encodes url into a 1000 by 1000 QR matrix with level H error correction, which tolerates the
     * centre being covered, and paints a logo over the middle. The logo is scaled to 156 by 156 (2
     * * 78) and drawn where 422 < x < 578 and 422 < y < 578 around the centre 500, so pixel (423,
     * 423) takes logo pixel (1, 1). Any exception, including a null logo, returns null, and
     * handlerCon then falls back to the launcher-icon code.
     */
    public Bitmap createQRCodeWithLogo(String url, Bitmap logo) {
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置字符集编码类型
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 高质量容错
            QRCodeWriter writer = new QRCodeWriter();
            int QR_CODE_WIDTH = 1000;
            int QR_CODE_HEIGHT = 1000;
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_CODE_WIDTH, QR_CODE_HEIGHT, hst);// 加入设置信息
            int IMAGE_WIDTH = matrix.getWidth();
            int IMAGE_HEIGHT = matrix.getHeight();
            int IMG_WIDTH = IMAGE_WIDTH / 2;
            int IMG_HEIGHT = IMAGE_HEIGHT / 2;
            Matrix matr = new Matrix();
            // The scale factors map any logo size to 156 pixels; for example a 312-pixel-wide logo
            // gets sx 0.5.
            float sx = ((float) 2 * 78) / logo.getWidth();
            float sy = ((float) 2 * 78) / logo.getHeight();
            matr.setScale(sx, sy);
            Bitmap bitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matr, false);
            int[] pixels = new int[QR_CODE_WIDTH * QR_CODE_HEIGHT];
            for (int y = 0; y < QR_CODE_HEIGHT; y++) {
                for (int x = 0; x < QR_CODE_WIDTH; x++) {
                    if (x > IMG_WIDTH - 78 && x < IMG_WIDTH + 78 && y > IMG_HEIGHT - 78 && y < IMG_HEIGHT + 78) {
                        pixels[y * IMAGE_WIDTH + x] = bitmap.getPixel(x - IMG_WIDTH + 78, y - IMG_HEIGHT + 78);
                    } else {
                        // Set modules become opaque black and all others opaque white, stored as
                        // ARGB ints row by row.
                        if (matrix.get(x, y)) {
                            pixels[y * QR_CODE_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_CODE_WIDTH + x] = 0xffffffff;
                        }
                    }
                }
            }
            // The pixel array fills a new ARGB_8888 bitmap of the same 1000 by 1000 size in one
            // setPixels call.
            Bitmap bitmaps = null;
            bitmaps = Bitmap.createBitmap(QR_CODE_WIDTH, QR_CODE_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmaps.setPixels(pixels, 0, QR_CODE_WIDTH, 0, 0, QR_CODE_WIDTH, QR_CODE_HEIGHT);
            return bitmaps;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG to getPath() + "/AppPicture", creating the folder when needed,
     * under a name built from the current time in milliseconds. A media-scan broadcast then lets
     * galleries pick up the file. Success posts message 1, and end() runs in the finally block and
     * once more afterwards, so the dialog is dismissed on every outcome. An IOException from
     * creating the file propagates to the caller.
     */
    public void saveFile(final Bitmap bm) throws IOException {
        String saveDir = getPath() + "/AppPicture";
        File dirFile = new File(saveDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The millisecond timestamp gives each save its own file name, so earlier saves are kept.
        final File file = new File(saveDir, "img" + System.currentTimeMillis() + ".png");
        if (!file.exists()) {
            file.createNewFile();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // From KitKat on, a scan of this single file is requested; older versions get the
            // whole-volume mount broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file)));
            }
            // Message 1 lets handlerCon show the saved-path toast on the main thread.
            handler.sendEmptyMessage(1);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            LogUtil.i("FileNotFoundException : " + e1);
        } catch (NullPointerException e) {
            LogUtil.i("NullPointerException : " + e);
            e.printStackTrace();
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            LogUtil.i("Runtime Exception : " + e1);
        } finally {
            LogUtil.i("finally: ");
            end();
        }
        LogUtil.i("finally1111111: ");
        end();
    }

    /**
     * EventBus delivers SKEvent here on the main thread, as its onEventMainThread naming
     * convention defines. The content is parsed into a map and turned into an SKEcentBean, which
     * is appended, copied over any entry with the same moneyId, de-duplicated with
     * SKEcentBean.equals, sorted by numeric moneyId and reversed so the largest id comes first.
     * For example ids 3, 10 and 7 end up as 10, 7, 3.
     */
    public void onEventMainThread(SKEvent event) {
        String content = event.getContent();
        LogUtil.i(TAG, "SKEvent: content :" + content);
        LogUtil.i("mActivity" + getActivity().getClass().getName());
        LogUtil.i(TAG, "SKEvent: event :" + event.toString());
        Map params = new HashMap<>();
        // The empty HashMap is replaced at once by the parsed result; setUtf is applied to the
        // content before parsing.
        params = HttpRequest.parseJsonMap(HttpRequest.setUtf(content));
        // moneyId defaults to "0" and every other field to an empty string when its key is
        // missing. A key that is present but holds null makes requireNonNull throw.
        SKEcentBean b = new SKEcentBean(params.containsKey("moneyId") ? Objects.requireNonNull(params.get("moneyId")).toString() : "0", params.containsKey("moneyType") ? Objects.requireNonNull(params.get("moneyType")).toString() : "", params.containsKey("name") ? Objects.requireNonNull(params.get("name")).toString() : "", params.containsKey("iconPath") ? Objects.requireNonNull(params.get("iconPath")).toString() : "", params.containsKey("type") ? Objects.requireNonNull(params.get("type")).toString() : "", params.containsKey("money") ? Objects.requireNonNull(params.get("money")).toString() : "");

        // The new bean is appended first and then copied into every slot whose moneyId equals the
        // incoming one, so an older row with that id ends up holding the same object as the
        // appended one.
        mList_SKEcentBean.add(b);

        for (int i = 0; i < mList_SKEcentBean.size(); i++) {
            LogUtil.i("i :" + i);
            LogUtil.i("Bean.get(i).getMoneyId():" + mList_SKEcentBean.get(i).getMoneyId());
            LogUtil.i("params.get(moneyId):" + params.get("moneyId"));
            LogUtil.i(mList_SKEcentBean.get(i).getMoneyId().equals(params.get("moneyId")));
            if (mList_SKEcentBean.get(i).getMoneyId().equals(params.get("moneyId"))) {
                mList_SKEcentBean.set(i, b);
            }
        }
        // 去重 思路双层嵌套，判断筛选，如果元素相同就删除。
        for (int i = 0; i < mList_SKEcentBean.size() - 1; i++) {
            // Removing at j and stepping j back keeps the element that slides into slot j from
            // being skipped; the pairwise pass grows quadratically with the list size.
            for (int j = i + 1; j < mList_SKEcentBean.size(); j++) {
                if (mList_SKEcentBean.get(i).equals(mList_SKEcentBean.get(j))) {
                    mList_SKEcentBean.remove(j);
                    j--;
                }
            }
        }
        LogUtil.i("mList_SKEcentBean：" + mList_SKEcentBean.size());
        // Integer.valueOf throws NumberFormatException for a non-numeric moneyId, the empty string
        // included. A missing moneyId defaults to "0", so such a row sorts last after the reverse.
        Collections.sort(mList_SKEcentBean, new Comparator<SKEcentBean>() {
            @Override
            public int compare(SKEcentBean o1, SKEcentBean o2) {
                return Integer.valueOf(o1.getMoneyId()).compareTo(Integer.valueOf(o2.getMoneyId()));
            }
        });
        Collections.reverse(mList_SKEcentBean);

        // The list container is shown only when there is at least one row.
        if (mList_SKEcentBean.size() > 0) {
            mLin_listView.setVisibility(View.VISIBLE);
        } else {
            mLin_listView.setVisibility(View.GONE);
        }
        // A new adapter is set each time, and Utils.getListHeight recalculates the ListView height
        // for its rows.
        mListView_sk_code.setAdapter(new SkEcentAdapter());
        Utils.getListHeight(mListView_sk_code);
    }

    /**
     * Text encoded into the QR code: codeInformationUrl when the reply has it, otherwise
     * codeInformation. It stays empty until the first successful reply, which keeps the long-press
     * shortcut inactive.
     */
    private String urls = "";

    /**
     * Requests a new collection code with the current amount, remarks, fee and coupon settings and
     * the stored location, then applies the reply. progressDialog stays up until the reply or the
     * error arrives. It is called from onResume, onActivityResult, countdown time-up and a granted
     * location permission, so it may run several times.
     */
    public void CreateCollectionCode() throws JSONException {
        String Url = UrlConstants.getCreateCollectionCode();
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(getActivity());
        }
        progressDialog.show();
        JSONObject object = new JSONObject();
        object.put("money", money);
        object.put("reason", remarks);
        object.put("feeType", feeType);
        object.put("type", "0");
        object.put("MinTran", MinTran);
        // The order of these overrides matters: small-amount mode forces both types to "66",
        // feeType "1" forces couponType to "66", and only then a couponType of "2" forces
        // withdrType to "66". So with feeType "1" and couponType "2" from the intent, couponType
        // becomes "66" and withdrType stays as it was.
        if (!(MinTran == null)) {
            if (MinTran.equals("1")) {
                couponType = "66";
                withdrType = "66";
            }
        }
        if (!(feeType == null)) {
            if (feeType.equals("1")) {
                couponType = "66";
            }
        }
        if (!(couponType == null)) {
            if (couponType.equals("2")) {
                withdrType = "66";
            }
        }
        object.put("couponType", couponType);
        object.put("withdrType", withdrType);
        // A stored location shorter than two characters is replaced by Utils.getCSname. The result
        // is saved back only when it contains 市; otherwise the fallback is computed again on the
        // next call.
        String mLocation = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);
        if (mLocation.length() < 2) {
            mLocation = Utils.getCSname(getApplicationContext());
            if (mLocation.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, mLocation);
            }
        }
        object.put("location", mLocation);

        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                LogUtil.i("result:" + result);
                // The dialog is dismissed before parsing, so it closes on every reply, including
                // failures.
                progressDialog.dismiss();
                Map params = new HashMap<>();
                params = parseJsonMap(result);
                // respCode "000" means success. Any other code stops the countdown, calls
                // exitcode, finishes and shows respDesc; a reply without respCode only stops the
                // countdown and leaves the screen open.
                if (!(params.get("respCode") == null)) {
                    if (Objects.requireNonNull(params.get("respCode")).toString().equals("000")) {

                        // refreshTime defaults to 0, which starts no countdown; Integer.parseInt
                        // throws on a non-numeric value.
                        int refreshTime = 0;
                        if (params.containsKey("refreshTime")) {
                            refreshTime = Integer.parseInt(Objects.requireNonNull(params.get("refreshTime")).toString());
                        }

                        // A countdown starts only when smsHandler exists, the amount is positive,
                        // refreshTime is above zero and no tick has arrived since the last
                        // time-up.
                        if ((smsHandler != null)) {
                            if (!(money == null) && (!(money.equals(""))) && (Double.parseDouble(money) > 0)) {

                                if (refreshTime > 0) {
                                    if (isCODE_TIME) {
                                        smsHandler.startFreedom(refreshTime);
                                    }
                                }
                            }
                        }

                        // codeHDLink and sameMin are read without a containsKey check, so a
                        // successful reply carrying codeInformation must include both.
                        if (params.containsKey("codeInformation")) {
                            if (Objects.requireNonNull(params.get("codeInformation")).toString().length() > 0) {

                                urls = Objects.requireNonNull(params.get("codeInformation")).toString();
                                urls = params.containsKey("codeInformationUrl") ? Objects.requireNonNull(params.get("codeInformationUrl")).toString() : urls;
                                codeHDLink = Objects.requireNonNull(params.get("codeHDLink")).toString();
                                sameMin = Objects.requireNonNull(params.get("sameMin")).toString();
                                MinTranAmtmin = params.containsKey("MinTranAmtmin") ? Objects.requireNonNull(params.get("MinTranAmtmin")).toString() : "100";
                                rateStatus = params.containsKey("rateStatus") ? Objects.requireNonNull(params.get("rateStatus")).toString() : "0";
                                // couponType and withdrType keep their current values when absent,
                                // while the status flags fall back to "0" and the rates and
                                // couponAmt to fixed defaults.
                                couponType = params.containsKey("couponType") ? Objects.requireNonNull(params.get("couponType")).toString() : couponType;
                                withdrType = params.containsKey("withdrType") ? Objects.requireNonNull(params.get("withdrType")).toString() : withdrType;
                                quotaStatus = params.containsKey("quotaStatus") ? Objects.requireNonNull(params.get("quotaStatus")).toString() : "0";
                                selectBillStatus = params.containsKey("selectBillStatus") ? Objects.requireNonNull(params.get("selectBillStatus")).toString() : "0";

                                rate = params.containsKey("rate") ? Objects.requireNonNull(params.get("rate")).toString() : "1";
                                rateOther = params.containsKey("rateOther") ? Objects.requireNonNull(params.get("rateOther")).toString() : "3";
                                rateOtherAdditional = params.containsKey("rateOtherAdditional") ? Objects.requireNonNull(params.get("rateOtherAdditional")).toString() : "1";
                                couponAmt = params.containsKey("couponAmt") ? Objects.requireNonNull(params.get("couponAmt")).toString() : "100";

                                aliRegisterStatus = params.containsKey("aliRegisterStatus") ? Objects.requireNonNull(params.get("aliRegisterStatus")).toString() : "0";
                                wxRegisterStatus = params.containsKey("wxRegisterStatus") ? Objects.requireNonNull(params.get("wxRegisterStatus")).toString() : "0";
                                ylRegisterStatus = params.containsKey("ylRegisterStatus") ? Objects.requireNonNull(params.get("ylRegisterStatus")).toString() : "0";
                                // In small-amount mode, or when MinTran is null, the zfb, wx and
                                // sf rows keep whatever visibility they already had.
                                if (!(MinTran == null)) {
                                    if (!MinTran.equals("1")) {
                                        if (aliRegisterStatus.equals("1")) {
                                            mLincode_zfb.setVisibility(View.VISIBLE);
                                        } else {
                                            mLincode_zfb.setVisibility(View.GONE);
                                        }
                                        if (wxRegisterStatus.equals("1")) {
                                            mLincode_wx.setVisibility(View.VISIBLE);
                                        } else {
                                            mLincode_wx.setVisibility(View.GONE);
                                        }
                                        if (ylRegisterStatus.equals("1")) {
                                            mLincode_sf.setVisibility(View.VISIBLE);
                                        } else {
                                            mLincode_sf.setVisibility(View.GONE);
                                        }
                                    }
                                }


                                // Any of the three status flags above zero shows the red dot on
                                // the menu button; parseInt throws if the server sends a
                                // non-numeric flag.
                                if ((Integer.parseInt(rateStatus) > 0) || (Integer.parseInt(quotaStatus) > 0) || Integer.parseInt(selectBillStatus) > 0) {
                                    mIma_red.setVisibility(View.VISIBLE);
                                } else {
                                    mIma_red.setVisibility(View.GONE);
                                }
                                String mText_coupon2 = "";
                                String mText_withdrType2 = "";
                                // withdrType "1" to "3" gets a label for the toast; "66" and any
                                // other value leave it empty.
                                if (!(withdrType == null) && !(withdrType.equals(""))) {
                                    switch (withdrType) {
                                        case "1":
                                            mText_withdrType2 = "-1提现券";
                                            break;
                                        case "2":
                                            mText_withdrType2 = "-2提现券";
                                            break;
                                        case "3":
                                            mText_withdrType2 = "-3提现券";
                                            break;
                                    }
                                }
                                // couponType "0" to "4" sets the coupon text and colour. A null or
                                // empty type shows 选择红包 in red, and other values such as "66"
                                // leave the previous text.
                                if (!(couponType == null) && !(couponType.equals(""))) {
                                    switch (couponType) {
                                        case "0":
                                            mText_coupon2 = "新人红包";
                                            mText_coupon.setText(mText_coupon2);
                                            mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                            break;
                                        case "1":
                                            mText_coupon2 = "推荐红包";
                                            mText_coupon.setText(mText_coupon2);
                                            mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                            break;
                                        case "2":
                                            mText_coupon2 = "会员红包";
                                            mText_coupon.setText(mText_coupon2);
                                            mText_coupon.setTextColor(getResources().getColor(R.color.color_00ABEA));
                                            break;
                                        case "3":
                                            mText_coupon2 = "定额红包";
                                            mText_coupon.setText(mText_coupon2);
                                            mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                            break;
                                        case "4":
                                            mText_coupon2 = "积分红包";
                                            mText_coupon.setText(mText_coupon2);
                                            mText_coupon.setTextColor(getResources().getColor(R.color.color_FAA267));
                                            break;
                                    }
                                } else {
                                    mText_coupon.setText("选择红包");
                                    mText_coupon.setTextColor(getResources().getColor(R.color.color_ff5144));
                                }
                                ShowToast(mText_coupon2, mText_withdrType2);

                                // With a stored icon path, the icon is downloaded and drawn on a
                                // worker thread and shown through handler message 0; without one,
                                // the launcher icon is used synchronously on the main thread.
                                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH).length() > 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).build();
                                            // If the icon download fails, createQRCodeWithLogo
                                            // returns null and handlerCon draws the fallback code.
                                            mBitmap = createQRCodeWithLogo(urls, ImageLoader.getInstance().loadImageSync(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH), mOptions));
                                            handler.sendEmptyMessage(0);

                                        }
                                    }).start();
                                } else {
                                    mBitmap = QRCode.createQRCodeWithLogo(urls, 1000, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108));
                                    iv_sk_code.setImageBitmap(mBitmap);
                                }
                            } else {
                                Utils.showToast("二维码生成失败，请返回重试");
                            }
                        } else {
                            Utils.showToast("二维码生成失败，请返回重试");
                        }
                    } else {
                        if ((smsHandler != null)) {
                            smsHandler.stop();
                        }
                        // The activity is closed before the toast; the toast shows respDesc, or an
                        // empty string when the key is absent.
                        BaseApplication.getInstance().exitcode();
                        finish();
                        Utils.showToast(getActivity(), params.containsKey("respDesc") ? Objects.requireNonNull(params.get("respDesc")).toString() : "");
                    }
                } else {
                    if ((smsHandler != null)) {
                        smsHandler.stop();
                    }
                }
            }

            // A network failure dismisses the dialog, finishes this screen, stops the countdown
            // and shows the generic error text.
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                if ((smsHandler != null)) {
                    smsHandler.stop();
                }
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(Url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    /**
     * Stops the countdown, quits its looper thread and removes all pending handler messages, so no
     * late tick or bitmap message runs after destruction, then calls BaseApplication.exitFK.
     */
    private void stopCountdown() {
        LogUtil.i("关闭倒计时");
        if ((smsHandler != null)) {
            smsHandler.stop();
        }
        if ((thread != null)) {
            thread.quit();
            thread = null;
        }
        handler.sendEmptyMessage(88);
        if (!(handler == null)) {
            handler.removeCallbacksAndMessages(null);
        }
        BaseApplication.getInstance().exitFK();
    }

    /**
     * Acts only when COUPONSTATUS is not "0": it animates the coupon text unless it still reads
     * 选择红包, then toasts the chosen labels. Both labels give 已选择A 和 B, a single label gives 已选择
     * followed by that label, and no label shows nothing.
     */
    private void ShowToast(String mText_coupon2, String mText_withdrType2) {
        if (!PreferencesUtils.getString(getActivity(), PreferencesUtils.COUPONSTATUS, "0").equals("0")) {
            if (!mText_coupon.getText().toString().equals("选择红包")) {
                Utils.startAnimation(mText_coupon);
            }
            if (mText_coupon2.length() > 0 && mText_withdrType2.length() > 0) {
                Utils.showToast("已选择" + mText_coupon2 + " 和 " + mText_withdrType2);
            } else if (mText_coupon2.length() != 0 || mText_withdrType2.length() != 0) {
                Utils.showToast("已选择" + mText_coupon2 + mText_withdrType2);
            }
        }
    }

    /**
     * Runs on the main thread for all handler messages. 0 shows mBitmap, falling back to a
     * launcher-icon code when the logo version is null or at most 10 pixels wide; 1 and 2 report
     * the save result and close the dialog; 5 and 6 come from the countdown. Other codes are
     * ignored.
     */
    private void handlerCon(Message msg) {
        switch (msg.what) {
            case 0:
                if ((mBitmap == null) || (mBitmap.getWidth() <= 10)) {
                    iv_sk_code.setImageBitmap(QRCode.createQRCodeWithLogo(urls, 1000, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108)));
                } else {
                    iv_sk_code.setImageBitmap(mBitmap);
                }
                break;
            case 1:
                LogUtil.i("图片已保存至相册/" + getResources().getString(R.string.fileName) + "/AppPicture");
                Utils.showToast(getActivity(), "图片已保存至相册/" + getResources().getString(R.string.fileName) + "/AppPicture");
                end();
                break;
            case 2:
                LogUtil.i("保存失败");
                Utils.showToast(getActivity(), "保存失败");
                end();
                break;
            case HANDLER_ENABLE_CODE_OK:// 倒计日完成
                LogUtil.i("倒计时完毕，可以刷新了");
                // Re-enabling before the request lets CreateCollectionCode start the next
                // countdown cycle.
                isCODE_TIME = true;
                try {
                    CreateCollectionCode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case HANDLER_ENABLE_CODE_TIME:// 倒计中
                // Any tick marks a countdown as running, which stops CreateCollectionCode from
                // starting another.
                isCODE_TIME = false;
                LogUtil.i("倒计时未完成" + (String) msg.obj);
                break;
        }
    }

    /**
     * Validates the scanned code content together with the merchant id and location. A response
     * containing "money" opens the direct-payment screen. Without "money", the payment-amount
     * screen is opened with the same-amount limits given. Shared with the scanner (QrActivity).
     */
    public static void HuifuFunctionValidation(final Activity activity, final String content, String location, final String sameMin, final String sameMax, final String MinTranAmtmin) throws JSONException {
        // Uses its own local dialog and captures only its arguments, so it works for any Activity
        // passed in. Every outcome, the error path included, finishes that activity.
        final Dialog progressDialog = Utils.createLoadingDialog2(activity);
        progressDialog.show();
        JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(activity, PreferencesUtils.MERID));
        String Url = UrlConstants.getValidationTwo();
        object.put("codeInformation", content);
        object.put("location", location);

        new HttpRequest(activity.getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                LogUtil.i("Sk_CodeActivity", "扫码成功后返回数据: " + result);
                Map params = new HashMap<>();
                params = parseJsonMap(result);
                if (!(params.get("respCode") == null)) {
                    if (Objects.requireNonNull(params.get("respCode")).toString().equals("000")) {
                        // The direct-payment branch forwards the reply's reason as commodityInfo
                        // and money as transAmt, with CodeType "100"; MinTran and feeType default
                        // to "0".
                        if (params.containsKey("money")) {
                            Intent i = new Intent(activity, YlOnlineCodeActivityBank.class);// 云闪付直接支付
                            i.putExtra("content", content);
                            i.putExtra("CodeType", "100");
                            i.putExtra("commodityInfo", params.containsKey("reason") ? Objects.requireNonNull(params.get("reason")).toString() : "");
                            i.putExtra("realName", params.containsKey("realName") ? Objects.requireNonNull(params.get("realName")).toString() : "");
                            i.putExtra("transAmt", params.containsKey("money") ? Objects.requireNonNull(params.get("money")).toString() : "");
                            i.putExtra("iconPath", params.containsKey("iconPath") ? Objects.requireNonNull(params.get("iconPath")).toString() : "");
                            i.putExtra("MinTran", params.containsKey("MinTran") ? Objects.requireNonNull(params.get("MinTran")).toString() : "0");
                            i.putExtra("feeType", params.containsKey("feeType") ? Objects.requireNonNull(params.get("feeType")).toString() : "0");
                            activity.startActivity(i);
                            activity.finish();
                        } else {
                            // The amount-entry branch also calls exitcode before finishing, which
                            // the direct branch does not.
                            Intent i = new Intent(activity, SK_PaymentAmtActivity.class);
                            i.putExtra("content", content);
                            i.putExtra("sameMin", sameMin);
                            i.putExtra("sameMax", sameMax);
                            i.putExtra("MinTranAmtmin", MinTranAmtmin);
                            i.putExtra("realName", params.containsKey("realName") ? Objects.requireNonNull(params.get("realName")).toString() : "");
                            i.putExtra("iconPath", params.containsKey("iconPath") ? Objects.requireNonNull(params.get("iconPath")).toString() : "");
                            i.putExtra("MinTran", params.containsKey("MinTran") ? Objects.requireNonNull(params.get("MinTran")).toString() : "0");
                            i.putExtra("feeType", params.containsKey("feeType") ? Objects.requireNonNull(params.get("feeType")).toString() : "0");
                            activity.startActivity(i);
                            BaseApplication.getInstance().exitcode();
                            activity.finish();
                        }
                    } else {
                        // respDesc is read without a containsKey check, so a failure reply must
                        // carry it.
                        Utils.showToast(Objects.requireNonNull(params.get("respDesc")).toString());
                        activity.finish();
                    }
                } else {
                    Utils.showToast("系统返回数据失败！");
                    activity.finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(activity.getResources().getString(R.string.error_prompt));
                activity.finish();
            }
        }.postToken(Url, object, PreferencesUtils.getString(activity, PreferencesUtils.TOKEN));
    }

    /**
     * Unregisters from EventBus, disables the orientation sensor listener and stops the countdown,
     * so no callbacks reach the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        stopCountdown();
    }

    /**
     * Dismisses the popup, then handles the chosen item. Scanning needs the three user checks and
     * the CAMERA permission; the other items open web pages with a URL and a title.
     */
    private void onClick_popup(View v) {
        // 隐藏弹出窗口
        menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.item_popupwindows_off:// 扫一扫
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()) {
                    if (rxPermissions == null) {
                        rxPermissions = new RxPermissions(this);
                    }
                    // A denied camera permission opens the settings dialog instead of the scanner.
                    rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                // All requested permissions are granted
                                LogUtil.i("accept: 申请的权限全部允许");
                                Intent intent5 = new Intent(getActivity(), QrActivity.class);//扫一扫
                                intent5.putExtra("title", "扫一扫");
                                intent5.putExtra("text", "将二维码放入框内，即可自动扫描");
                                startActivity(intent5);
                            } else {
                                // At least one permission is denied
                                LogUtil.i("accept: 只要有一个权限被拒绝，就会执行");
                                AuthUtils.showToAppSettingDialog(getActivity(), 2);
                            }
                        }
                    });
                }
                break;
            case R.id.Re_popupwindows_explain:// 费率说明
                // The rate and bill pages build their URL from an instance tied to this activity,
                // while the limits page uses a static URL getter.
                Intent i = new Intent(getActivity(), XYKtActivity_new.class);
                i.putExtra("content", new UrlConstants_html(getActivity()).getUrl_my_rate());
                i.putExtra("text", "我的费率");
                startActivity(i);
                break;
            case R.id.Re_popupwindows_quotaexplain:// 限额说明
                Intent i2 = new Intent(getActivity(), XYKtActivity.class);
                i2.putExtra("content", UrlConstants_html.getUrl_static_instructions());
                i2.putExtra("text", "银行限额表");
                startActivity(i2);
                break;
            case R.id.Re_popupwindows_select_bill:// 账单设置
                Intent i_bill = new Intent(getActivity(), XYKtActivity_new.class);
                i_bill.putExtra("content", new UrlConstants_html(getActivity()).getUrl_SettingSelect_bill());
                i_bill.putExtra("text", "账单设置");
                startActivity(i_bill);
                break;
        }
    }

    /**
     * isPermissionWRITE and isPermission become true after a denial in onRequestPermissionsResult,
     * and showPermissionsDialog then opens the settings dialog instead of asking again.
     * isPermission0 records the camera result.
     */
    private boolean isPermissionWRITE = false;
    private boolean isPermission = false;
    private boolean isPermission0 = false;
    /**
     * One-element arrays; index 0 is what onResume checks.
     */
    private final String[] permissions2 = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final String[] permissionsWRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String[] permissions = {Manifest.permission.CAMERA};

    /**
     * 通知用户打开安卓权限
     */
    public void showPermissionsDialog(int what) {
        // what 1 handles location, 0 camera and any other value storage. A first request goes to
        // the system dialog, and a repeat after a denial goes to the settings dialog.
        if (what == 1) {
            if (isPermission) {// 是否除了拒绝权限外没其他异常
                AuthUtils.showToAppSettingDialog(getActivity(), 3);// 没权限的时候异常中断弹窗
            } else {
                startRequestPermission2();
            }
        } else if (what == 0) {// 用户操作是何时无权限
            AuthUtils.showToAppSettingDialog(getActivity(), 2);// 没权限的时候点击每个条目都弹窗
        } else {
            if (isPermissionWRITE) {// 如果还是未获取权限
                AuthUtils.showToAppSettingDialog(getActivity(), 1);// 没权限的时候点击每个条目都弹窗
            } else {
                startRequestPermissionW();
            }
        }
    }


    /**
     * Each helper passes the request code that onRequestPermissionsResult matches on.
     */
    private void startRequestPermission() {
        ActivityCompat.requestPermissions(getActivity(), permissions, CAMERA);
    }

    private void startRequestPermissionW() {
        ActivityCompat.requestPermissions(getActivity(), permissionsWRITE, WRITE_EXTERNAL_STORAGE);
    }

    private void startRequestPermission2() {
        ActivityCompat.requestPermissions(this, permissions2, ACCESS_FINE_LOCATION);
    }

    /**
     * Only updates the denial flags, except that a granted location request also generates the
     * code. An empty grantResults array, which Android returns when the request is interrupted,
     * falls into the granted branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == CAMERA) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 获取权限没有成功
                    LogUtil.i(TAG, "onRequestPermissionsResult:CAMERA 权限获取失败");
                    isPermission0 = true;// 没有权限
                } else {
                    LogUtil.i(TAG, "onRequestPermissionsResult: CAMERA权限获取成功 ");
                    isPermission0 = false;
                }
            }
        }
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 获取权限没有成功
                    LogUtil.i(TAG, "onRequestPermissionsResult:WRITE_EXTERNAL_STORAGE 权限获取失败");
                    isPermissionWRITE = true;// 没有权限
                } else {
                    LogUtil.i(TAG, "onRequestPermissionsResult: WRITE_EXTERNAL_STORAGE权限获取成功 ");
                    isPermissionWRITE = false;
                }
            }
        }
        LogUtil.i(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == ACCESS_FINE_LOCATION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断当前手机版本是否是6.0或版本以上.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 第一个参数是获取权限的条目，第二个参数判断是否执行成功。
                    // 获取权限没有成功
                    LogUtil.e("请求权限报错，可能是权限被禁止");
                    isPermission = true;// 没有权限
                } else {// 如果权限成功，且是第一次尝试过 ，重置为false，但如果用户拒绝后还是false就会和第一次的状态一样的。先越过了显示框，点击选择的时候，要提醒请他在高级获取权限的弹窗，所以要区分是否是第一次
                    isPermission = false;
                    LogUtil.i(TAG, "onRequestPermissionsResult: 权限获取成功");
                    try {
                        CreateCollectionCode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Renders mList_SKEcentBean rows with the ViewHolder pattern: each inflated row keeps its
     * holder in the view tag, so recycled rows skip findViewById.
     */
    private class SkEcentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList_SKEcentBean.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_SKEcentBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is returned as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.sk_item, parent, false);
                holder.mimage_sk_icon = (ImageView) convertView.findViewById(R.id.mimage_sk_icon);
                holder.mText_sk_name = (TextView) convertView.findViewById(R.id.mText_sk_name);
                holder.mText_sk_money = (TextView) convertView.findViewById(R.id.mText_sk_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // moneyType "1" shows the amount in black, "2" shows 支付中... in grey, and any other
            // non-empty value shows 交易失败 in red. An empty type leaves the money text as the view
            // last had it.
            if (!(mList_SKEcentBean.get(position).getMoneyType().length() == 0)) {
                String moneyType = mList_SKEcentBean.get(position).getMoneyType();
                if (moneyType.equals("1")) {
                    holder.mText_sk_money.setText("¥ " + mList_SKEcentBean.get(position).getMoney());
                    holder.mText_sk_money.setTextColor(getResources().getColor(R.color.black));
                } else if (moneyType.equals("2")) {
                    holder.mText_sk_money.setText("支付中...");
                    holder.mText_sk_money.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    holder.mText_sk_money.setText("交易失败");
                    holder.mText_sk_money.setTextColor(getResources().getColor(R.color.color_ff0000));
                }
            }
            if (!(mList_SKEcentBean.get(position).getName().length() == 0)) {
                String name = mList_SKEcentBean.get(position).getName();
                holder.mText_sk_name.setText(name);
            }

            // Icons load from the server image path; an empty path uses the launcher drawable.
            if (!(mList_SKEcentBean.get(position).getIconPath().length() == 0)) {
                String iconPath = mList_SKEcentBean.get(position).getIconPath();
                Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + iconPath, holder.mimage_sk_icon);
            } else {
                holder.mimage_sk_icon.setImageResource(R.drawable.ic_launcher);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView mText_sk_name;
            private TextView mText_sk_money;
            private ImageView mimage_sk_icon;
        }
    }

    // 弹出窗条目点击
    private final View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Popup item clicks are routed to onClick_popup.
        @Override
        public void onClick(View v) {
            onClick_popup(v);
        }
    };

    /**
     * Created lazily on first use in onClick or onClick_popup.
     */
    RxPermissions rxPermissions = null;

    // 屏幕的方向：1 正竖屏，2 正横屏，3 反竖屏，4 反横屏
    private int screenCurOrient = 2;

    private OrientationEventListener mOrientationListener;

    /**
     * Maps sensor degrees to orientation codes. Unknown, or within 10 degrees of 0, is 1; 81 to 99
     * is 4; 121 to 219 is 3; 261 to 279 is 2. Other angles, such as 45 or 300, keep the current
     * state. The listener is enabled here and disabled in onDestroy.
     */
    private void startOrientationChangeListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    // 正竖屏
                    screenOrientChange(1);
                } else if ((rotation >= 10) && (rotation <= 350)) {
                    if ((rotation < 100) && (rotation > 80)) {
                        // 反横屏
                        screenOrientChange(4);
                    } else if ((rotation < 220) && (rotation > 120)) {
                        // 反竖屏
                        screenOrientChange(3);
                    } else if ((rotation < 280) && (rotation > 260)) {
                        // 正横屏
                        screenOrientChange(2);
                    }
                } else {
                    // 正常竖屏
                    screenOrientChange(1);
                }
            }
        };
        mOrientationListener.enable();
    }


    /**
     * Acts only on a change, so repeated sensor readings do no work. screenCurOrient starts at 2,
     * so the first portrait reading runs case 1. Only 1 and 3 change the layout: 3 turns the title
     * and code 180 degrees and hides the options, NFC entry and background, and 1 restores them.
     */
    private void screenOrientChange(int orient) {
        if (orient == screenCurOrient) {
            return;
        }
        screenCurOrient = orient;
        switch (orient) {
            case 1:
                LogUtil.i(TAG, "正竖屏:");
                if (PreferencesUtils.getString(getActivity(), PreferencesUtils.NFCSTATUS, "1").equals("0")) {
                    mLin_nfc.setVisibility(View.GONE);
                } else {
                    mLin_nfc.setVisibility(View.VISIBLE);
                }
                if (mList_SKEcentBean.size() > 0) {
                    mLin_listView.setVisibility(View.VISIBLE);
                } else {
                    mLin_listView.setVisibility(View.GONE);
                }
                mLinear_opone.setVisibility(View.VISIBLE);
                mRelative_bj.setVisibility(View.VISIBLE);
                setAnim2(mText_sk_title);
                setAnim2(iv_sk_code);
                setAnim3();
                break;
            case 4:
                LogUtil.i(TAG, "反横屏:");
                break;
            case 3:
                LogUtil.i(TAG, "反竖屏:");
                mLin_nfc.setVisibility(View.GONE);
                // In this state the list container is hidden when it has rows and shown when it is
                // empty, the opposite of case 1.
                if (mList_SKEcentBean.size() > 0) {
                    mLin_listView.setVisibility(View.GONE);
                } else {
                    mLin_listView.setVisibility(View.VISIBLE);
                }
                mLinear_opone.setVisibility(View.INVISIBLE);
                mRelative_bj.setVisibility(View.INVISIBLE);
                setAnim(mText_sk_title);
                setAnim(iv_sk_code);
                setAnim3();
                break;
            case 2:
                LogUtil.i(TAG, "正横屏:");
                break;
        }
    }

    /**
     * Rotates to 180 degrees with duration 0, so the view jumps straight to its final state; the
     * alpha keyframes 1, 0, 1 leave it fully opaque.
     */
    private void setAnim(View view) {
        // 同时旋转180度并改变透明度
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotation", 0F, 180F);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
        // 动画集合
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(anim1, anim2);
        animSet.setDuration(0);
        animSet.start();
    }

    /**
     * Same as setAnim but rotates from 180 back to 0 degrees.
     */
    private void setAnim2(View view) {
        // 同时旋转回0度并改变透明度
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotation", 180F, 0F);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
        // 动画集合
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(anim1, anim2);
        animSet.setDuration(0);
        animSet.start();
    }

    // 弹簧
    private void setAnim3() {
        // Scales the title from 0.8 to full size over one second with
        // SpringScaleInterpolator(0.4), so it briefly overshoots and settles at 1.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mText_sk_title, "scaleX", 0.8f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mText_sk_title, "scaleY", 0.8f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(1000);
        animSet.setInterpolator(new SpringScaleInterpolator(0.4f));
        animSet.playTogether(anim1, anim2);
        animSet.start();
    }

    /**
     * Damped sine easing: f(t) = 2^(-10t) * sin((t - factor/4) * 2π / factor) + 1. At t = 0 the
     * sine is sin(-π/2) = -1, so f(0) = 0. The decaying factor shrinks the swing around 1, and
     * with factor 0.4, f(1) = 1 + 2^-10 * sin(4.5π), about 1.001.
     */
    public static class SpringScaleInterpolator implements Interpolator {
        private final float factor;

        /**
         * factor is the oscillation period in input units: the sine argument grows by 2π each time
         * t grows by factor.
         */
        public SpringScaleInterpolator(float factor) {
            this.factor = factor;
        }

        @Override
        public float getInterpolation(float input) {
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
        }
    }

}
