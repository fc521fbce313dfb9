/*
 * Lets the user type an NFC collection amount on an in-app numeric keypad, with an optional
 * remark, and then opens SK_Setting_nfcpay_Activity with both values. initLayout reads the minimum
 * and maximum amounts from preferences and loads the keypad animations. initView wires the views,
 * and the keypad taps arrive through onItemClickListener, which edits the amount text and keeps at
 * most two decimal places. The NFC permission result, from onResume or onRequestPermissionsResult,
 * sets SuccessPermission1, and the confirm button does nothing while that flag is false.
 */
package com.project.purse.activity.home.sk;

import android.Manifest;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.evtevia.view.view.VirtualKeyboardView;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.MPermissionUtils;
import com.project.purse.util.PermissionUtils;
import com.project.purse.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Screen for setting an NFC collection amount. Validation runs only on confirm, never while
 * typing.
 */
public class SK_Setting_nfcAmt_Activity extends BaseActivity {
    private TextView tv_title;
    private Button bt_Determine;
    private VirtualKeyboardView virtualKeyboardView;
    private GridView gridView;
    private Animation enterAnim;
    private Animation exitAnim;
    private CleanableEditText mEditText_sk_setting_amt;
    private CleanableEditText mEditText_sk_setting_remarks;
    /**
     * Keypad cell data taken from the keyboard view. Each entry's "name" is the text that a tap
     * appends.
     */
    private ArrayList<Map<String, String>> valueList;
    private String money = "";
    private TextView mText_remarks;
    private LinearLayout mLin_remarks;
    /**
     * Bounds kept as strings and parsed with Float.valueOf at confirm time. They fall back to 100
     * and 10000 when the preference is absent.
     */
    private String sameMin = "";
    private String sameMax = "";
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.NFC,
    };
    private final int REQUEST_NFC = 10;
    /**
     * Set only by the permission callbacks. When it is false, tapping confirm shows no message at
     * all.
     */
    boolean SuccessPermission1 = false;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_sk_setting_nfc_amt_new);
        BaseApplication.getInstance().addCodeActivity(this);
        // getExtras() is null when the intent carries no extras, and the resulting
        // NullPointerException resets money to an empty string.
        try {
            money = getIntent().getExtras().getString("money");
        } catch (NullPointerException e) {
            money = "";
        }

        sameMin = PreferencesUtils.getString(getActivity(), PreferencesUtils.NFCMIN);
        sameMax = PreferencesUtils.getString(getActivity(), PreferencesUtils.NFCMAX);

        LogUtil.i(TAG, "initLayout:   money:" + money + "initLayout:   sameMin:" + sameMin + "initLayout:   sameMax:" + sameMax);

        // The null checks come after the log line, so the log shows the raw stored values before
        // any defaults are applied.
        if (sameMin == null) {
            sameMin = "100";
        }

        if (sameMax == null) {
            sameMax = "10000";
        }
        // The animations must be loaded here, because the keypad show and hide listeners set up in
        // initView use enterAnim and exitAnim.
        initAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the settings dialog re-checks the NFC
        // permission and refreshes the flag.
        MPermissionUtils.requestPermissionsResult(getActivity(), REQUEST_NFC, PERMISSIONS,
                new MPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        SuccessPermission1 = true;
                    }

                    @Override
                    public void onPermissionDenied() {
                        SuccessPermission1 = false;
                        AuthUtils.showToAppSettingDialog(getActivity(),5);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_NFC results are handled here, and a grant or a denial overwrites the flag.
        if (requestCode == REQUEST_NFC) {
            LogUtil.i("111onRequestPermissionsResult 1111" + PermissionUtils.isPermissionRequestSuccess(grantResults));
            if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                SuccessPermission1 = true;
            } else {
                SuccessPermission1 = false;
            }
        }
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_remarks = (TextView) findViewById(R.id.mText_remarks);
        mLin_remarks = (LinearLayout) findViewById(R.id.mLin_remarks);
        tv_title.setText("NFC设置金额");
        mEditText_sk_setting_amt = (CleanableEditText) findViewById(R.id.mEditText_sk_setting_amt);
        mEditText_sk_setting_remarks = (CleanableEditText) findViewById(R.id.mEditText_sk_setting_remarks);
        // The remark field gets an input-limiting watcher, while the amount field is filled only
        // through the keypad listener.
        mEditText_sk_setting_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_sk_setting_remarks));
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_Determine = (Button) findViewById(R.id.bt_Determine);
        bt_Determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuccessPermission1) {
                    // The checks run in order: empty, below minimum, above maximum. For example,
                    // with the defaults "50" hits the minimum toast and "20000" hits the maximum
                    // toast. Text such as "12." still parses, because Float.valueOf accepts a
                    // trailing dot.
                    if (mEditText_sk_setting_amt.getText().toString().trim().equals("")) {
                        Utils.showToast("请输入金额！");
                    } else if (Float.valueOf(mEditText_sk_setting_amt.getText().toString().trim()) < Float.valueOf(sameMin)) {
                        Utils.showToast("小于最低金额：" + sameMin + "元");

                    } else if (Float.valueOf(mEditText_sk_setting_amt.getText().toString().trim()) > Float.valueOf(sameMax)) {
                        Utils.showToast("超过最大金额：" + sameMax + "元");

                    } else {
                        // The untrimmed amount and remark texts are forwarded, and this screen
                        // then finishes, so going back does not return here.
                        Intent intent = new Intent(getActivity(), SK_Setting_nfcpay_Activity.class);
                        intent.putExtra("money", mEditText_sk_setting_amt.getText().toString());
                        intent.putExtra("remarks", mEditText_sk_setting_remarks.getText().toString());
                        startActivity(intent);

                        finish();
                    }

                }
            }
        });
        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        // The keypad's back area hides the keypad with the exit animation but leaves the field's
        // focus as it is.
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.startAnimation(exitAnim);
                virtualKeyboardView.setVisibility(View.GONE);
            }
        });
        gridView = virtualKeyboardView.getGridView();
        gridView.setOnItemClickListener(onItemClickListener);
        mEditText_sk_setting_amt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.startAnimation(enterAnim);
                virtualKeyboardView.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the remark label swaps it for the remark input row and hides the keypad without
        // animation.
        mText_remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mText_remarks.setVisibility(View.GONE);
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setVisibility(View.GONE);
                mLin_remarks.setVisibility(View.VISIBLE);
            }
        });
        mEditText_sk_setting_remarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the remark field makes the keypad non-focusable and hides it, so the
                // remark is typed with the system keyboard.
                if (hasFocus) {
                    virtualKeyboardView.setFocusable(false);
                    virtualKeyboardView.setFocusableInTouchMode(false);
                    virtualKeyboardView.startAnimation(exitAnim);
                    virtualKeyboardView.setVisibility(View.GONE);
                }
            }
        });
        mEditText_sk_setting_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On API 10 and below, the system keyboard is suppressed by giving the field no
                // input type. Newer versions keep the input type and turn off show-on-focus by
                // reflection. If that call fails, the stack trace is printed and the custom keypad
                // is still shown.
                if (android.os.Build.VERSION.SDK_INT <= 10) {
                    mEditText_sk_setting_amt.setInputType(InputType.TYPE_NULL);
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    try {
                        Class<EditText> cls = EditText.class;
                        Method setShowSoftInputOnFocus;
                        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                        setShowSoftInputOnFocus.setAccessible(true);
                        setShowSoftInputOnFocus.invoke(mEditText_sk_setting_amt, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The listener ignores hasFocus, so it shows the keypad whether the amount field
                // gains or loses focus.
                virtualKeyboardView.setFocusable(true);
                virtualKeyboardView.setFocusableInTouchMode(true);
                virtualKeyboardView.startAnimation(enterAnim);
                virtualKeyboardView.setVisibility(View.VISIBLE);
                hideInputKeyboard(mEditText_sk_setting_amt);

            }
        });
        valueList = virtualKeyboardView.getValueList();
    }

    private void initAnim() {
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
    }

    /**
     * Keypad layout: position 9 appends the decimal-point cell, position 11 deletes the last
     * character, and every other position below 11 appends a digit. Positions from 12 up do
     * nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 11 && position != 9) {   //点击0~9按钮
                String amount = mEditText_sk_setting_amt.getText().toString().trim();
                String value = valueList.get(position).get("name");
                LogUtil.i("name" + value);
                LogUtil.i("amount" + amount);
                // dd is a preview of the text after the tap, used only to decide whether the new
                // digit may be added.
                String dd = "";
                // A leading "0" on an empty field is dropped, so the amount cannot start with
                // zero. After "0." a zero is allowed, because the field is no longer empty.
                if (amount.length() == 0 && value.equals("0")) {
                    dd = amount + "";
                } else {
                    dd = amount + value;
                }

                if (dd.contains(".")) {
                    String[] strs2 = dd.split("\\.");
                    LogUtil.i("strs2.length" + strs2.length);
                    LogUtil.i("strs2[0]" + strs2[0]);
                    LogUtil.i("strs2[1]" + strs2[1]);
                    LogUtil.i("strs2[1].length()" + strs2[1].length());
                    // Example: with "12.3", tapping 4 previews "12.34", whose fraction has length
                    // 2, so it is kept. Tapping 5 next previews "12.345", whose fraction has
                    // length 3, so the digit is ignored.
                    if (strs2[1].length() <= 2) {
                        amount += value;
                    }  //不做else是因为，金额大于2位，不在进行添加。新添加的值
                } else {
                    if (amount.length() == 0 && value.equals("0")) {
                        amount += "";
                    } else {
                        amount += value;
                    }
                }

                // When the field was empty and "0" was dropped, the text is left unchanged instead
                // of being rewritten to empty.
                if (amount.length() > 0) {
                    mEditText_sk_setting_amt.setText(amount);
                }
                // The caret is moved to the end after each rewrite, because setText would
                // otherwise leave it elsewhere.
                Editable ea = mEditText_sk_setting_amt.getText();
                mEditText_sk_setting_amt.setSelection(ea.length());
            } else {
                if (position == 9) {
                    String amount = mEditText_sk_setting_amt.getText().toString().trim();
                    // A decimal point cannot be the first character, and the contains check stops
                    // a second one from being added.
                    if (amount.length() > 0) {
                        if (!amount.contains(".")) {   //避免重复出现小数点
                            amount += valueList.get(position).get("name");
                            mEditText_sk_setting_amt.setText(amount);
                            Editable ea = mEditText_sk_setting_amt.getText();
                            mEditText_sk_setting_amt.setSelection(ea.length());
                        }
                    }
                }
                if (position == 11) {      //点击退格键

                    String amount = mEditText_sk_setting_amt.getText().toString().trim();
                    if (amount.length() > 0) {
                        // Backspace removes the last character of the trimmed text. An empty field
                        // is left untouched.
                        amount = amount.substring(0, amount.length() - 1);
                        mEditText_sk_setting_amt.setText(amount);
                        Editable ea = mEditText_sk_setting_amt.getText();
                        mEditText_sk_setting_amt.setSelection(ea.length());
                    }
                }
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and still passes the event to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
