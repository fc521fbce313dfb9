/*
 * Shows a payment QR code and barcode for the user's chosen card, and lets the user switch the
 * payment feature on or off. onResume reads the stored open flag: when it is off, a six-digit PIN
 * typed on the custom keypad is verified (operateDialog, showText, getVerifyPassword) and then
 * SetPayment switches the feature on. When it is on and the keyboard notice has been accepted,
 * getSkCreateQrcode fetches a code for cardId, draws both images and starts a countdown on a
 * background HandlerThread. When that countdown ends, the main handler calls getSkCreateQrcode
 * again, so the code keeps refreshing until stopCountdown tears the thread down on back or
 * destroy.
 */
package com.project.purse.activity.home.fk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.evtevia.view.util.SystemUtil;
import com.evtevia.view.view.SelectExplainPopupWindow;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FkCodeActivity extends BaseActivity{
    private static final String TAG = "FkCodeActivity";

    private ImageView iv_twocode;   //二维码
    private ImageView iv_onecode;   //一维码
    private TextView mText_card_name;  // 银行卡名称
    private RelativeLayout mLin_card;  // 展示银行卡的layout
    private TextView mText_card_number;  // 银行卡号
    private TextView mText_weight;  //  占空间权重
    private TextView mText_tishi;  // 提示文字
    private ImageView mImage_card; // 展示银行卡的图标
    private LinearLayout mLin_anquan; // 安全键盘背景
    private ImageView mIma_open_off; // 收款设置按钮
    private LinearLayout mLayout_fk_code;  // 商家收款码 大布局
    private LinearLayout mLayout_fk;  //付款界面
    private SharedPreferences anquan;  // 持有用户是否同意安全键盘的本地缓存值
    /**
     * Card sent with every code request; empty until a card is picked or a successful response
     * stores the server's cardId here, so later refreshes ask for the same card.
     */
    private String cardId="";
    private LinearLayout mLin_open; // 开通收款界面
    private LinearLayout mLin_fk_anquan; // 生成付款码那一部分
    private LinearLayout mLin_fk_code; // 二维码图片的布局
    private ImageView mImag_1ewm; // 一维码
    private Animation mAnimationRight;

    public static final int REQUEST_CODE_BACK = 102;
    private TextView mlblRightPhotoNum;   // 展示付款码的

    private ImageButton leftButton2;
    private LinearLayout linedel;
    private LinearLayout line9;
    private LinearLayout line8;
    private LinearLayout line7;
    private LinearLayout line6;
    private LinearLayout line5;
    private LinearLayout line4;
    private LinearLayout line3;
    private LinearLayout line2;
    private LinearLayout line1;
    private LinearLayout line0;

    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;

    /**
     * Rebuilt on each operateDialog call; showText and the cancel button dismiss whichever
     * instance is current.
     */
    private Dialog dialog;  // 输入密码的弹窗

    /**
     * Message codes for handler: 0 is posted on teardown and ignored by handlerCon, 6 carries the
     * remaining-time text and is only logged, 5 triggers a new code request.
     */
    private static final int HANDLER_SHOW_MESSAGE  = 0;  // 取消倒计时
    private static final int HANDLER_ENABLE_CODE_TIME    = 6; // 倒计时，以通知的形式显示倒计时
    private static final int HANDLER_ENABLE_CODE_OK      = 5;  // 倒计时停止
    /**
     * Runs on thread's looper, so its listener callbacks arrive off the main thread and must be
     * forwarded to handler before touching views.
     */
    private SmsCountDownHandler smsHandler;
    private HandlerThread thread;  //倒计时工具
    private Boolean  canGetCode     = true;
    /**
     * True while the rotate animation has not yet run since the enlarged barcode panel was last
     * closed; it limits the animation to the first open.
     */
    private boolean mAnimationRightType=true;
    /**
     * Built during activity construction on the main thread, so handlerCon, and the network calls
     * and view updates it starts, run on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });
    @Override
    public void initLayout() {
        // Registers this screen with the application; it pairs with the exitFK call at the end of
        // stopCountdown.
        BaseApplication.getInstance().addFKActivity(this);
        setContentView(R.layout.activity_fk_code);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so the payment
        // codes are not captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Under key "anquan", "0" or a missing value means the security-keyboard notice has not
        // been accepted and "1" means it has.
        anquan = getSharedPreferences("anquan",MODE_PRIVATE);
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        mText_card_name = (TextView) findViewById(R.id.mText_card_name);
        mLin_card = (RelativeLayout) findViewById(R.id.mLin_card);
        mText_card_number = (TextView) findViewById(R.id.mText_card_number);

        mText_weight = (TextView) findViewById(R.id.mText_weight);
        mText_tishi = (TextView) findViewById(R.id.mText_tishi);
        iv_twocode = (ImageView)findViewById(R.id.iv_twocode);   //大二维码
        iv_onecode = (ImageView)findViewById(R.id.iv_onecode);   //一维码
        mImage_card = (ImageView)findViewById(R.id.mImage_card);
        ImageButton mImageBack = (ImageButton) findViewById(R.id.leftButton);
        ImageView mIma_anquan = (ImageView) findViewById(R.id.mIma_anquan);
        mLayout_fk_code = (LinearLayout)findViewById(R.id.mLayout_fk_code);
        mLin_anquan = (LinearLayout)findViewById(R.id.mLin_anquan);
        mLin_open = (LinearLayout) findViewById(R.id.mLin_open);
        ImageView mIma_open = (ImageView) findViewById(R.id.mIma_open);
        mIma_open_off = (ImageView) findViewById(R.id.mIma_open_off);
        tv_title.setText("付款二维码");   //设置标题
        mLayout_fk = (LinearLayout) findViewById(R.id.mLayout_fk);
        mLin_fk_anquan = (LinearLayout) findViewById(R.id.mLin_fk_anquan);
        ImageView mImag_queding = (ImageView) findViewById(R.id.mImag_queding);
        mlblRightPhotoNum = (TextView) findViewById(R.id.lblRightPhotoNum);
        mLin_fk_code = (LinearLayout) findViewById(R.id.mLin_fk_code);
        mImag_1ewm = (ImageView) findViewById(R.id.mImag_1ewm);   // 图片赋值
        mAnimationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_right);
        // Keeps the rotated end state on screen after the animation finishes, instead of snapping
        // back.
        mAnimationRight.setFillAfter(true);

        //去手输一段码界面
        mImag_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card-and-code area and shows the enlarged barcode panel; the rotation
                // plays only when the flag says it has not run since the last close.
                mLin_fk_anquan.setVisibility(View.GONE);
                if(mAnimationRightType) {
                    mLin_fk_code.setVisibility(View.VISIBLE);
                    mAnimationRightType=false;
                    mLin_fk_code.setAnimation(mAnimationRight);
                }else{
                    mLin_fk_code.setVisibility(View.VISIBLE);
                }
            }
        });

        // 返回付款码的界面
        mLayout_fk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLin_fk_anquan.setVisibility(View.VISIBLE);
                mLin_fk_code.setVisibility(View.GONE);
                // clearAnimation drops the filled-after rotation and the flag is reset with it, so
                // the next open animates again.
                mLin_fk_code.clearAnimation();
                mAnimationRightType=true;
                mLayout_fk_code.setVisibility(View.VISIBLE);
            }
        });

        // 点击付款码 回到付款界面
        iv_onecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the small barcode collapses the code area and returns to the plain
                // payment layout with the card section visible.
                mLayout_fk_code.setVisibility(View.GONE);
                mLin_fk_code.setVisibility(View.GONE);
                mLayout_fk.setVisibility(View.VISIBLE);
                mLin_fk_anquan.setVisibility(View.VISIBLE);
            }
        });

        // 返回的监听
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button only tears down the countdown; stopCountdown ends by
                // calling exitFK.
                stopCountdown();
            }
        });

        // 创建倒计时工具
        createCountDown();

        // Hidden until a code response arrives; every outcome of getSkCreateQrcode that has a
        // response code shows it again.
        mLin_card.setVisibility(View.GONE);
        //安全键盘响应的监听
        mIma_anquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing "1" makes onResume skip the notice and request a code directly next
                // time; the request here is made at once because the notice was the only thing
                // holding it back.
                SharedPreferences.Editor edit =   anquan.edit();
                edit.putString("anquan","1");
                edit.apply();
                mLin_anquan.setVisibility(View.GONE);
                try {
                    getSkCreateQrcode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //选择银行卡后，请重新获取二维码url
        mLin_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's answer comes back through onActivityResult under REQUEST_CODE_BACK.
                Intent intent = new Intent(getActivity(), FkCodeBankActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BACK);
            }
        });

        // 打开收款的监听
        mIma_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching payments on always goes through the PIN dialog first; SetPayment runs
                // only after the server accepts the PIN.
                operateDialog();
            }
        });
        mIma_open_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建 PopupWindow 对象
                menuWindow = new SelectExplainPopupWindow(getActivity(), itemsOnClick, 0);
                // Anchored to the same settings button but placed at the bottom centre of the
                // window.
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.mIma_open_off),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            }
        });
    }

    private SelectExplainPopupWindow menuWindow;
    /**
     * Every menu item goes through onClick_popup, which closes the popup before acting.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            onClick_popup(v);
        }
    };

    /**
     * 创建倒计时工具
     */
    private void createCountDown() {
        // Also called from SetPayment when thread is null, so a countdown quit by a close or a
        // teardown is recreated when payments are switched on again.
        thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {
            @Override
            public void onTimeUp() {
                // Runs on the background looper, so the refresh is handed to the main handler as
                // HANDLER_ENABLE_CODE_OK instead of calling the network code here.
                canGetCode = true;
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int during) {
                canGetCode = false;
                // Message.obtain reuses a pooled message; the text in obj is only logged by
                // handlerCon.
                Message msg = Message.obtain();
                msg.obj = "倒计时：" + during + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 关闭倒计时线程
     */
    private void stopCountdown() {
        // The countdown handler is stopped before its looper is quit; thread is nulled so
        // SetPayment knows to recreate it and a second call skips the quit.
        LogUtil.i("关闭倒计时");
        if (smsHandler != null) {
            smsHandler.stop();
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }

        // removeCallbacksAndMessages(null) drops every message still queued, including this one
        // and any pending refresh, so no code request fires after teardown.
        handler.sendEmptyMessage(HANDLER_SHOW_MESSAGE);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        BaseApplication.getInstance().exitFK();
    }


    // 选卡返回后重新获取付款码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches stop the running countdown and request a fresh code; they differ only in
        // whether cardId is replaced.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BACK:
                LogUtil.i(TAG, "onActivityResult: " + "得到返回的数据");
                String type = data.getStringExtra("type");
                LogUtil.i("type=", type);
                LogUtil.i("接收到选卡后的信息\n" +
                        "比对与接口中返回的信息cardId是否一致\n不一致时，从新调取接口，传入cardId值，获取新的二维码url\n" +
                        "一致时，不执行操作");
                // Type "1" means a card was picked and its id replaces cardId; any other type
                // keeps the previous id, usually the one from the last server response.
                if (type.equals("1")) {
                    cardId = data.getStringExtra("cardId");
                    LogUtil.i("cardId=", cardId);
                    // Stopping first keeps the old countdown from firing a second refresh;
                    // start150 restarts it once the new response succeeds.
                    smsHandler.stop();
                    try {
                        // 成功获取到返回过来的银行卡信息后，重新获取付款二维码
                        getSkCreateQrcode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 再次进行展示操作
                    LogUtil.i("没有选择付款卡信息");
                    smsHandler.stop();
                    try {
                        getSkCreateQrcode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                break;
            default:
                break;
        }
    }

    /**
     * 判断用户是否开通收款功能
     */
    @Override
    protected void onResume() {
        // Caches the device identifier in preferences whenever a usable one is returned.
        String imei = SystemUtil.getIMEI(getActivity());
        LogUtil.i("IMEI=", imei);
        if (imei != null && !imei.equals("000000000000000")) {
            LogUtil.i("IMEI=", imei);
            PreferencesUtils.putString(getActivity(), PreferencesUtils.IMEI, imei);
        }

        // 根据屏幕的尺寸 设置 线性布局中各自所占的体积吧
        int androiodScreenProperty = Utils.getAndroiodScreenProperty(getActivity());
        // The spacer's weight grows with the screen property: above 700 it gets 3, above 650 it
        // gets 2, otherwise 1; for 680 the second branch gives weight 2. Height 0 means the weight
        // alone sets its share of the spare height.
        if (androiodScreenProperty > 700) {
            mText_weight.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3));
        } else if (androiodScreenProperty > 650) {
            mText_weight.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
        } else {
            mText_weight.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }

        openPayment = PreferencesUtils.getString(getActivity(), PreferencesUtils.OPENPAYMENT);

        LogUtil.i(TAG, "onResume: openPayment = " + openPayment);
        // Only "1" counts as opened; every other stored value shows the open panel and hides the
        // settings button.
        if (openPayment.equals("1")) {
            // 用户的收款被开通，然后判断是否是第一次登录页面，是的话就显示安全键盘
            mLin_open.setVisibility(View.GONE);
            mIma_open_off.setVisibility(View.VISIBLE);
            String anquans = anquan.getString("anquan", "0");
            // On a first visit the notice is shown and the code request waits until the user
            // accepts it through mIma_anquan.
            if (Objects.equals(anquans, "0")) {
                // 当前用户第一次进入页面 显示安全键盘
                mLin_anquan.setVisibility(View.VISIBLE);
            } else {
                mLin_anquan.setVisibility(View.GONE);
                try {
                    // 自动请求二维码图片
                    getSkCreateQrcode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 其他状态都算是 没有开通
            mIma_open_off.setVisibility(View.GONE);
            mLin_open.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * 创建付款二维码
     */
    public void getSkCreateQrcode() throws JSONException {
        LogUtil.i(TAG, "sendAgentIdRequest: ");
        // progressDialog is dismissed in both the success and the error callback.
        progressDialog.show();
        String url = UrlConstants.getSkCreateQrcode();
        JSONObject jsonObject = new JSONObject();
        // On the first request cardId is still the empty initial value.
        jsonObject.put("cardId", cardId);
        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(s);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    // "000" is success, "111" means the card is not bound, and any other code is a
                    // plain failure.
                    if (Objects.requireNonNull(map.get("respCode")).toString().equals("000")) {

                        if (smsHandler != null) {
                            // Restarts the countdown; its onTimeUp posts HANDLER_ENABLE_CODE_OK,
                            // which calls this method again, giving the refresh loop.
                            smsHandler.start150();
                        }
                        mLin_card.setVisibility(View.VISIBLE);

                        // 返回的银行卡信息
                        String cardId = "";
                        String cardNo = "";
                        String bankIco = "";
                        String cardType = "";
                        String openBankName = "";
                        String qrNo = "";
                        if (map.containsKey("cardId")) {
                            cardId = Objects.requireNonNull(map.get("cardId")).toString();
                        }
                        FkCodeActivity.this.cardId = cardId;

                        if (map.containsKey("cardNo")) {
                            cardNo = Objects.requireNonNull(map.get("cardNo")).toString();
                        }
                        if (map.containsKey("bankIco")) {
                            bankIco = Objects.requireNonNull(map.get("bankIco")).toString();
                        }
                        if (map.containsKey("cardType")) {
                            cardType = Objects.requireNonNull(map.get("cardType")).toString();
                        }
                        if (map.containsKey("openBankName")) {
                            openBankName = Objects.requireNonNull(map.get("openBankName")).toString();
                        }
                        if (map.containsKey("qrNo")) {
                            qrNo = Objects.requireNonNull(map.get("qrNo")).toString();
                        }
                        // qrNo becomes urls, which feeds the QR code, the barcode and the grouped
                        // digit text; a missing qrNo leaves urls empty.
                        FkCodeActivity.this.urls = qrNo;
                        LogUtil.i("cardId", cardId);
                        LogUtil.i("cardNo", cardNo);
                        LogUtil.i("bankIco", bankIco);
                        LogUtil.i("cardType", cardType);
                        LogUtil.i("openBankName", openBankName);
                        LogUtil.i("qrNo", qrNo);


                        // 银行卡详细展示
                        String text_card_number = cardNo.substring(0, 4) + "    " + "******" + "    " + cardNo.substring((cardNo.length() - 4), cardNo.length());
                        String text_card_name = "";
                        // Type "J" is labelled a debit card and every other type a credit card.
                        if (cardType.equals("J")) {
                            text_card_name = "储蓄卡";
                        } else {
                            text_card_name = "信用卡";
                        }
                        // The bank icon is fetched from the server's /getImage/ path using the
                        // bankIco value.
                        Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + bankIco, mImage_card);
                        mText_card_name.setText(openBankName + " | " + text_card_name);
                        mText_card_number.setText(text_card_number);


                        //生成二维码图片
                        createQRCodeWithLogo(urls, 700, ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());

                        //生成一维码图片
                        Bitmap bitmap_code = creatBarcode(getActivity(), urls, Utils.getScreenWidth(getActivity()), 400, false);
                        if (bitmap_code != null) {
                            iv_onecode.setVisibility(View.VISIBLE);
                            iv_onecode.setImageBitmap(bitmap_code);
                            mText_tishi.setVisibility(View.VISIBLE);
                        }


                        // Groups the digits five, five, five and the rest, e.g.
                        // "1234567890123456789" becomes "12345  67890  12345  6789"; urls needs at
                        // least 15 characters.
                        String s1 = urls.substring(0, 5) + "  " + urls.substring(5, 10) + "  " + urls.substring(10, 15) + "  " + urls.substring(15, urls.length());
                        LogUtil.i("要展示的一维码数字是：" + s1);
                        mlblRightPhotoNum.setText(s1);
                        // The same barcode bitmap is reused in the enlarged panel.
                        mImag_1ewm.setImageBitmap(bitmap_code);
                    } else if (map.get("respCode").toString().equals("111")) {
                        // 未绑卡
                        mLin_card.setVisibility(View.VISIBLE);
                        // The countdown stops, so no refresh happens while the bind-card dialog
                        // built from openCardUrl is shown.
                        smsHandler.stop();
                        LogUtil.i("提示用户跳转到绑卡界面");
                        String url = "";
                        if (map.containsKey("openCardUrl")) {
                            url = map.get("openCardUrl").toString();
                        }
                        AuthUtils.showDialogFk(getActivity(),
                                "进行银联绑卡","您的付款卡未在银联进行相关绑定，未进行绑定的卡将不能进行付款操作。如果需要绑卡请点击确定。", url);
                    } else {
                        // 其他失败
                        smsHandler.stop();
                        // Any other failure stops the countdown but shows the card row so another
                        // card can be chosen.
                        mLin_card.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 没有返回码，停止倒计时
                    smsHandler.stop();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure stops the countdown, so there is no automatic retry; a new
                // request needs resume, a card pick or the notice button.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
                smsHandler.stop();
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * 处理倒计时发来的消息
     */
    private void handlerCon(Message msg) {
        // Runs on the main thread through handler's callback.
        switch (msg.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_CODE_TIME:
                LogUtil.i("倒计时未完成" + msg.obj);
                break;
            case HANDLER_ENABLE_CODE_OK:
                LogUtil.i("倒计时完毕，可以刷新了");
                try {
                    // The refresh requested when a countdown finishes; success starts the next
                    // countdown.
                    getSkCreateQrcode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Replaced by the server's qrNo on every successful response; it is the payload of both code
     * images.
     */
    private String urls = "2348765432123456";
    /**
     * Static but overwritten by createQRCodeWithLogo with a tenth of the image size, so it holds
     * whatever size was drawn last.
     */
    private static int IMAGE_HALFWIDTH = 50;
    /**
     * Fixed size used by createQRImage only; createQRCodeWithLogo takes its size as a parameter.
     */
    private int QR_WIDTH = 800;
    private int QR_HEIGHT = 800;
    private Bitmap bitmap;

    /**
     * 生成二维码
     *
     * @param url
     */
    public void createQRImage(String url) {
        // Draws a plain QR code without logo at QR_WIDTH by QR_HEIGHT; a null or empty url returns
        // without changing the image.
        LogUtil.i(TAG, "createQRImage: " + url);
        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Flattens the matrix row by row into index y*QR_WIDTH+x: set modules become opaque
            // black, others opaque white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the pixel array has no padding between rows.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            iv_twocode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public void createQRCodeWithLogo(String url, int widthAndHeight, Bitmap logoBitmap) {
        try {
            // With widthAndHeight 700 this gives 70, so the logo becomes a 140-pixel square.
            IMAGE_HALFWIDTH = widthAndHeight / 10;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
            // Level H lets the code survive the centre being covered by the logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置最高纠错等级
            // A margin of 1 keeps a thin quiet zone round the code.
            hst.put(EncodeHintType.MARGIN, 1);// 设置二维码边的空度，非负数
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
                    widthAndHeight, widthAndHeight, hst);
            // For the 700 request made here the matrix comes back exactly 700 wide and high, so
            // width and widthAndHeight are the same number.
            int width = matrix.getWidth();
            int height = matrix.getHeight();

            // 二维码中间的 头像
            int halfW = width / 2;
            int halfH = height / 2;
            Matrix m = new Matrix();
            // Scales the logo to 2*IMAGE_HALFWIDTH on each side; a 144-pixel icon with
            // IMAGE_HALFWIDTH 70 gets scale 140/144 on both axes.
            float sx = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getHeight();
            m.setScale(sx, sy);// 设置缩放系数，缩放后的图片边长为2*IMAGE_HALFWIDTH
            logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0,
                    logoBitmap.getWidth(), logoBitmap.getHeight(), m, false);

            int[] pixelArray = new int[widthAndHeight * widthAndHeight];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，二维码为黑白，所以为了编码需求，将二维码为黑色的点画上黑色
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    // The logo area is the open square (halfW-70, halfW+70); for 700 that is x and
                    // y from 281 to 419. Logo coordinates are shifted by halfW-IMAGE_HALFWIDTH, so
                    // x 281 reads logo column 1.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                        // 该位置用于存放图片信息
                        pixelArray[y * width + x] =
                                logoBitmap.getPixel
                                        (x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else if (matrix.get(x, y)) {
                        // Outside the logo square the QR module colour is copied, black for set
                        // modules and white otherwise.
                        pixelArray[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixelArray[y * widthAndHeight + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap qrBitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight,
                    Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixelArray, 0, widthAndHeight, 0, 0, widthAndHeight,
                    widthAndHeight);
            // The drawn bitmap replaces whatever code image was shown before.
            iv_twocode.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    /**
     * Left offset of the barcode in a merged bitmap and the extra width on each side of the text
     * strip.
     */
    static private int marginW = 20;
    /**
     * Every barcode from creatBarcode is CODE_128.
     */
    static private BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

    /**
     * 生成条形码图片并加上string信息
     */
    public static Bitmap creatBarcode(Context context, String contents, int desiredWidth,
                                      int desiredHeight, boolean isShowText) {
        // With isShowText false, as in this activity, the encoded bitmap is returned unchanged;
        // with true, a text strip is drawn below it at y = desiredHeight.
        Bitmap ruseltBitmap = encodeAsBitmap(contents, barcodeFormat, desiredWidth, desiredHeight);
        if (isShowText) {
            // The text strip is 2*marginW wider than the barcode, e.g. 1120 for a 1080-wide code.
            Bitmap codeBitmap = creatCodeBitmap(contents, desiredWidth + marginW * 2, desiredHeight,
                    context);
            ruseltBitmap = mixtureBitmap(ruseltBitmap, codeBitmap, new PointF(0, desiredHeight));
        }

        return ruseltBitmap;
    }

    /**
     * 生成条形码的Bitmap
     *
     * @param contents      条形码内容
     * @param format        编码格式
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    protected static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
                                           int desiredHeight) {
        // Opaque colours in ARGB int form: all bits set is white, alpha only is black.
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            // MultiFormatWriter picks the writer for the format; null means no encoding hints.
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // offset is the start of row y in the flat array, so pixel (x, y) lands at y*width+x.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * 条形码下加入文字
     *
     * @param string
     * @param viewWidth
     * @param viewHeight
     * @param context
     * @return
     */
    @SuppressLint("WrongConstant")
    protected static Bitmap creatCodeBitmap(String string, int viewWidth, int viewHeight,
                                            Context context) {
        // Renders the text off-screen: setWidth and setHeight fix the size, measuring with
        // UNSPECIFIED then reports that size, and layout gives the view its bounds before the
        // cache is built.
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(string);
        tv.setHeight(viewHeight);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(viewWidth);
        tv.setDrawingCacheEnabled(true);
        // Black text on the cache's default background so the strip matches the barcode's colours.
        tv.setTextColor(Color.BLACK);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        // The returned bitmap is the TextView's own drawing cache, not a separate copy.
        tv.buildDrawingCache();

        return tv.getDrawingCache();
    }

    /**
     * 将两个Bitmap合并一个Bitmap
     *
     * @param first
     * @param second
     * @param fromPoint 第二个Bitmap开始绘制的起始位置
     * @return
     */
    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second,
                                          PointF fromPoint) {
        // Any null input gives a null result instead of a merged image.
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        // The canvas is the sum of both widths plus marginW and both heights; a 1080x400 code with
        // a 1120x400 strip makes 2220x800, stored as ARGB_4444.
        Bitmap newBitmap = Bitmap.createBitmap(
                first.getWidth() + second.getWidth() + marginW,
                first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        // The first bitmap is drawn marginW pixels from the left, and the second at fromPoint.
        cv.drawBitmap(first, marginW, 0, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        cv.save();
        cv.restore();

        return newBitmap;
    }


    @Override
    public void onDestroy() {
        // stopCountdown may already have run from a back press; the null checks and the nulled
        // thread keep this second pass from quitting the thread again.
        super.onDestroy();
        LogUtil.i("onDestroy");
        stopCountdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the countdown and then lets the default handling finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopCountdown();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Value sent by SetPayment: "1" after the PIN is verified and "0" from the close item in the
     * popup.
     */
    private String openPayments = "0";
    /**
     * Mirrors the stored open flag; it is read in onResume and updated from SetPayment's response.
     */
    private String openPayment = "0";

    // 向服务器设置收款的开通或关闭
    public void SetPayment() throws JSONException {
        // Sends the merchant id and the requested state; the branch below follows the server's
        // returned openPayment, not the requested value.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("openPayment", openPayments);
        String url = UrlConstants.getSetPayment();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String s) {
                Map<String, Object> map = parseJsonMap(s);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // 返回成功
                        String openPayment = map.get("openPayment").toString();
                        LogUtil.i(TAG, " 服务器返回的 openPayment " + openPayment);
                        if (openPayment.equals("1")) {
                            // 开通
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.OPENPAYMENT, "1");

                            FkCodeActivity.this.openPayment = "1";
                            // The thread is null after stopCountdown or a close, so it is
                            // recreated before any code request can start the countdown.
                            if (thread == null) {
                                createCountDown();
                            }
                            mLin_open.setVisibility(View.GONE);
                            mIma_open_off.setVisibility(View.VISIBLE);
                            String anquans = anquan.getString("anquan", "0");
                            if (anquans.equals("0")) {
                                mLin_anquan.setVisibility(View.VISIBLE);
                            } else {
                                mLin_anquan.setVisibility(View.GONE);
                                try {
                                    getSkCreateQrcode();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }



                            // Whatever the branch above did, these lines finish by showing the
                            // notice and resetting the stored flag to "0", so after opening the
                            // user is asked to accept the notice again.
                            Utils.showToast(getActivity(), "开通成功");
                            mLin_open.setVisibility(View.GONE);
                            mLin_anquan.setVisibility(View.VISIBLE);
                            mIma_open_off.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor edit = anquan.edit();
                            edit.putString("anquan", "0");
                            // commit writes synchronously, unlike the apply used when the notice
                            // is accepted.
                            edit.commit();
                        } else {
                            // 关闭
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.OPENPAYMENT, "0");
                            FkCodeActivity.this.openPayment = "0";
                            // 关闭倒计时线程
                            LogUtil.i("关闭倒计时");
                            if (smsHandler != null) {
                                smsHandler.stop();
                            }
                            if (thread != null) {
                                thread.quit();
                                thread = null;
                            }
                            // Posts the ignored code 0; nothing is cleared from the queue here.
                            handler.sendEmptyMessage(HANDLER_SHOW_MESSAGE);
                            mLin_open.setVisibility(View.VISIBLE);
                            mLin_anquan.setVisibility(View.VISIBLE);
                            mIma_open_off.setVisibility(View.GONE);
                            // Resetting to "0" means the notice is shown again the next time
                            // payments are opened.
                            SharedPreferences.Editor edit = anquan.edit();
                            edit.putString("anquan", "0");
                            edit.commit();
                            Utils.showToast(getActivity(), "停用成功");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure only shows a toast; the screen state and stored flag stay as
                // they were.
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 弹出菜单各项的点击处理
     *
     */
    private void onClick_popup(View v) {
        // The popup is dismissed before any item runs, including the close item's network call.
        menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.item_popupwindows_mmi:// 设置支付方式
                 Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                    // The settings page URL carries the stored secretType as an extra query
                    // parameter.
                    UrlConstants_html u = new UrlConstants_html(getActivity(),
                            "&secretType=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.SECRETTYPE));
                    intent.putExtra("content", u.getUrl_SettingSecret());
                    startActivity(intent);
                break;
            case R.id.item_popupwindows_explain:// 收款说明
                Intent intent1 = new Intent(getActivity(), XYKtActivity.class);
                intent1.putExtra("content", UrlConstants_html.getUrl_static_explain());
                intent1.putExtra("text", "使用说明");
                startActivity(intent1);
                break;
            case R.id.item_popupwindows_off:// 关闭收款
                // Requests closing; the UI only changes if SetPayment's response returns a state
                // other than "1".
                openPayments = "0";
                try {
                    SetPayment();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.item_popupwindows_quotaexplain://限额说明
                Intent i_new = new Intent(getActivity(), XYKtActivity_new.class);
                UrlConstants_html uh = new UrlConstants_html(getActivity());
                i_new.putExtra("content", uh.getUrl_quotaexplain());
                startActivity(i_new);

                break;
            default:
                break;
        }
    }

    /**
     * 获取输入交易密码
     */
    private void operateDialog() {
        // Builds a fresh PIN dialog each time with its own digit keys, mask boxes and listeners
        // bound to the fields.
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
        LinearLayout mLinPayPwd = (LinearLayout) dialogView.findViewById(R.id.line_inputpaypwd);
        leftButton2 = (ImageButton) dialogView.findViewById(R.id.leftButton);
        line1 = (LinearLayout) dialogView.findViewById(R.id.line1);
        line2 = (LinearLayout) dialogView.findViewById(R.id.line2);
        line3 = (LinearLayout) dialogView.findViewById(R.id.line3);
        line4 = (LinearLayout) dialogView.findViewById(R.id.line4);
        line5 = (LinearLayout) dialogView.findViewById(R.id.line5);
        line6 = (LinearLayout) dialogView.findViewById(R.id.line6);
        line7 = (LinearLayout) dialogView.findViewById(R.id.line7);
        line8 = (LinearLayout) dialogView.findViewById(R.id.line8);
        line9 = (LinearLayout) dialogView.findViewById(R.id.line9);
        line0 = (LinearLayout) dialogView.findViewById(R.id.line0);
        linedel = (LinearLayout) dialogView.findViewById(R.id.linedel);
        TextView title = (TextView) dialogView.findViewById(R.id.title_tips);
        TextView tv_tixianmoney = (TextView) dialogView.findViewById(R.id.tv_tixianmoney);
        // The amount line of the shared PIN layout is hidden because no amount applies here.
        tv_tixianmoney.setVisibility(View.GONE);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title opens the change-PIN flow without closing the dialog.
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
            }
        });
        leftButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides reaching six digits, this button is the only way to close the dialog,
                // because it is not cancelable.
                dialog.dismiss();
            }
        });
        //make the keyboard down
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLinPayPwd.getLayoutParams(); //取当前的布局参数
        int width = Utils.getScreenWidth(getActivity());// 屏幕宽度
        // Stretches the keypad to the full screen width.
        linearParams.width = width;// 宽度设为屏幕宽度
        mLinPayPwd.setLayoutParams(linearParams); //应用设置好的布局参数

        t1 = (TextView) dialogView.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) dialogView.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) dialogView.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) dialogView.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) dialogView.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) dialogView.findViewById(R.id.set_trade_passw_6);
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each digit key appends its digit through showText; only linedel removes one.
                showText("0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("9");
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last digit and redraws the masks.
                nuberDel();
            }
        });

        // Back presses and outside touches do not close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Digits typed so far, from empty to six; cleared after each attempt.
     */
    private String key = "";

    public void showText(String num) {
        // Appends the digit, redraws the masks and, on the sixth digit, starts verification; e.g.
        // "12345" plus "6" reaches length 6 and sends the request.
        key = key + num;

        setKey();

        if (key.length() == 6) {
            try {
                // getVerifyPassword hashes key at once, so clearing key and the boxes afterwards
                // does not affect the request; the dialog closes before the answer arrives.
                getVerifyPassword();
                t1.setText("");
                t2.setText("");
                t3.setText("");
                t4.setText("");
                t5.setText("");
                t6.setText("");
                key = "";
                dialog.dismiss();
            } catch (JSONException e) {
                // If building the request fails, the input is cleared but the dialog stays open
                // for another try.
                e.printStackTrace();
                key = "";
                t1.setText("");
                t2.setText("");
                t3.setText("");
                t4.setText("");
                t5.setText("");
                t6.setText("");
            }

        }
    }

    //数字删除按钮
    private void nuberDel() {
        LogUtil.i("nuberDel");
        // Does nothing on an empty key; otherwise drops the last character.
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    void setKey() {
        // Clears all six boxes then stars the first key.length() of them, e.g. key "123" stars t1
        // to t3; characters past six are never shown.
        char[] chars = key.toCharArray();

        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");

        for (int i = 0; i < chars.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }


    /**
     * 验证交易密码，开启收款接口
     *
     * @throws JSONException
     */
    public void getVerifyPassword() throws JSONException {
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        // Only the MD5 hash of the typed PIN is sent, never the plain digits.
        jsonObject.put("transPwd", MD5Util.md5(key));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // 密码验证成功，请求开通收款
                        openPayments = "1";
                        try {
                            SetPayment();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (map.get("respDesc") != null) {
                            // On rejection the server's respDesc is shown; the dialog has already
                            // been closed by showText.
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A network failure during verification closes the whole screen and then shows the
                // error toast.
                finish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
