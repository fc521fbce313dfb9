/*
 * Edits a collection amount with an on-screen keypad, plus a free-text remark. It checks the
 * amount against optional limits passed in the intent, then hands the result on. determine()
 * either returns the values to a caller that asked for a result or, when the page was started
 * normally, opens the code page with the incoming extras plus the new ones. The system soft
 * keyboard is kept away from the amount field, so the keypad is the only input.
 */
package com.project.purse.activity.home.sk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevia.view.util.LimitInputTextWatcher;
import com.evtevia.view.view.VirtualKeyboardView;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.util.Utils;

/**
 * 收款码设置金额和备注。为结果打开时（Sk_CodeActivity）返回 type "1" + money, remarks, couponType, MinTran，
 * 金额为空时返回 type "0"（清除金额）；否则带着金额打开收款码。
 */
public class SK_Setting_AmtActivity extends BaseActivity {

    private EditText mEditText_sk_setting_amt;
    private EditText mEditText_sk_setting_remarks;
    private VirtualKeyboardView virtualKeyboardView;
    /**
     * These are pass-through extras: an empty sameMin or sameMax means no lower or upper limit,
     * and MinTran "1" switches the title.
     */
    private String couponType = "", MinTran = "0", sameMin = "", sameMax = "";

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addCodeActivity(this);
        setContentView(R.layout.sk_setting_amt);
        Intent intent = getIntent();
        // Missing extras fall back to these defaults, so the later equals calls never see null.
        couponType = intent.getStringExtra("couponType") == null ? "" : intent.getStringExtra("couponType");
        MinTran = intent.getStringExtra("MinTran") == null ? "0" : intent.getStringExtra("MinTran");
        sameMin = intent.getStringExtra("sameMin") == null ? "" : intent.getStringExtra("sameMin");
        sameMax = intent.getStringExtra("sameMax") == null ? "" : intent.getStringExtra("sameMax");
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(MinTran.equals("1") ? "小额收款设置金额" : "设置金额");
        mEditText_sk_setting_amt = (EditText) findViewById(R.id.mEditText_sk_setting_amt);
        mEditText_sk_setting_remarks = (EditText) findViewById(R.id.mEditText_sk_setting_remarks);
        mEditText_sk_setting_remarks.addTextChangedListener(new LimitInputTextWatcher(mEditText_sk_setting_remarks));
        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        // Prefills the amount when the caller passes its current one.
        String money = getIntent().getStringExtra("money");
        if (money != null) {
            mEditText_sk_setting_amt.setText(money);
        }
        // 金额只用下方的数字键盘输入
        mEditText_sk_setting_amt.setShowSoftInputOnFocus(false);
        mEditText_sk_setting_amt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setVisibility(View.VISIBLE);
            }
        });
        mEditText_sk_setting_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keypad follows focus, and clicking a field that already has focus reopens
                // it.
                virtualKeyboardView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        virtualKeyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                virtualKeyboardView.setVisibility(View.GONE);
            }
        });
        virtualKeyboardView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String amount = mEditText_sk_setting_amt.getText().toString().trim();
                String value = virtualKeyboardView.getValueList().get(position).get("name");
                // Example: 12.3 becomes 12.; on empty text nothing changes.
                if (position == 11) {//退格
                    if (amount.length() > 0) {
                        amount = amount.substring(0, amount.length() - 1);
                    }
                } else if (position == 9) {//小数点：前面要有数字，只能一个
                    // Example: 12 becomes 12.; an empty amount, or 1.5, stays as it is.
                    if (amount.length() > 0 && !amount.contains(".")) {
                        amount += value;
                    }
                } else if (!(amount.length() == 0 && value.equals("0"))
                        && !(amount.contains(".") && amount.length() - amount.indexOf('.') > 2)) {//不以0开头，最多两位小数
                    amount += value;
                }
                mEditText_sk_setting_amt.setText(amount);
                // Keeps the cursor at the end after the text is replaced.
                mEditText_sk_setting_amt.setSelection(amount.length());
            }
        });
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_Determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                determine();
            }
        });
    }

    /**
     * The result path and the launch path both use the same extras built here.
     */
    private void determine() {
        String amount = mEditText_sk_setting_amt.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra("remarks", mEditText_sk_setting_remarks.getText().toString().trim());
        data.putExtra("couponType", couponType);
        data.putExtra("MinTran", MinTran);
        if (amount.equals("")) {
            // getCallingActivity is null unless the page was started for a result; only such a
            // caller may receive an empty amount, as type 0.
            if (getCallingActivity() == null) {
                Utils.showToast(getActivity(), "请输入金额！");
                return;
            }
            data.putExtra("type", "0");
            data.putExtra("money", "");
        } else {
            // A trailing point still parses: 12. gives 12.0.
            double value = Double.parseDouble(amount);
            if (value <= 0) {
                Utils.showToast(getActivity(), "请输入正确的金额！");
                return;
            } else if (!sameMin.equals("") && value < Double.parseDouble(sameMin)) {
                Utils.showToast(getActivity(), "小于最低金额：" + sameMin + "元");
                return;
            } else if (!sameMax.equals("") && value > Double.parseDouble(sameMax)) {
                Utils.showToast(getActivity(), "超过最大金额：" + sameMax + "元");
                return;
            }
            data.putExtra("type", "1");
            data.putExtra("money", amount);
        }
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, data);
        } else {
            // 不是为结果打开的（红包、小额收款入口）：带着金额和原有参数打开收款码
            Intent intent = new Intent(getActivity(), Sk_CodeActivity.class);
            if (getIntent().getExtras() != null) {
                // Incoming extras are copied first and data after, so money, remarks, couponType
                // and MinTran override any older values under the same keys.
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtras(data);
            startActivity(intent);
        }
        finish();
    }
}
