/*
 * Builds a bill filter from four spinners and two picked dates, then returns it to the caller.
 * Each spinner is filled from a label/value table. On search, the selected position indexes that
 * same table to get the value that is sent, so labels and values stay aligned as long as a table's
 * rows are edited together. Reset puts every spinner back to position 0 and clears the dates.
 */
package com.project.purse.activity.home.tran;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.util.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 账单筛选：以结果码 111 返回 transStat, orderType, startDate, endDate (yyyyMMdd), cdType, couponType；"" 表示全部。
 */
public class SearchActivity extends BaseActivity {

    /**
     * Row 0 of every table is the all option with value ""; spinner() shows column 0, and search
     * sends column 1.
     */
    private static final String[][] TRANS_STAT = {{"全部", ""}, {"交易成功", "S"}, {"交易失败", "F"}, {"交易退款", "E"}};
    private static final String[][] ORDER_TYPE = {{"全部", ""}, {"银联在线", "500"}, {"NFC", "400"}, {"支付宝_二维码", "200"},
            {"微信_二维码", "300"}, {"提现_现金", "700"}, {"提现_佣金", "710"}, {"转账", "800"}, {"佣金_代理", "100"}};
    private static final String[][] CD_TYPE = {{"全部", ""}, {"收款", "1"}, {"付款", "-1"}};
    private static final String[][] COUPON_TYPE = {{"全部", ""}, {"新人红包", "0"}, {"推荐红包", "1"}, {"会员红包", "2"},
            {"定额红包", "3"}, {"积分红包", "4"}};

    private Spinner sp_transStat, sp_orderType, sp_cdType, sp_couponType;
    private TextView tv_startDate, tv_endDate;
    private String startDate = "", endDate = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search_bill);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("筛选");
        sp_transStat = spinner(R.id.sp_transStat, TRANS_STAT);
        sp_orderType = spinner(R.id.sp_orderType, ORDER_TYPE);
        sp_cdType = spinner(R.id.sp_cdType, CD_TYPE);
        sp_couponType = spinner(R.id.sp_couponType, COUPON_TYPE);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        tv_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does not finish the page; the caller gets nothing until search is pressed.
                sp_transStat.setSelection(0);
                sp_orderType.setSelection(0);
                sp_cdType.setSelection(0);
                sp_couponType.setSelection(0);
                startDate = "";
                endDate = "";
                tv_startDate.setText("");
                tv_endDate.setText("");
            }
        });
        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates are fixed-width, zero-padded yyyyMMdd, so string order equals calendar
                // order. The check runs only when both dates are set, so a range with one open end
                // is allowed.
                if (!startDate.equals("") && !endDate.equals("") && startDate.compareTo(endDate) > 0) {
                    Utils.showToast(getActivity(), "开始日期不能晚于结束日期");
                    return;
                }
                // Only this button sets a result; leaving through leftButton or back sets none.
                Intent data = new Intent();
                data.putExtra("transStat", TRANS_STAT[sp_transStat.getSelectedItemPosition()][1]);
                data.putExtra("orderType", ORDER_TYPE[sp_orderType.getSelectedItemPosition()][1]);
                data.putExtra("startDate", startDate);
                data.putExtra("endDate", endDate);
                data.putExtra("cdType", CD_TYPE[sp_cdType.getSelectedItemPosition()][1]);
                data.putExtra("couponType", COUPON_TYPE[sp_couponType.getSelectedItemPosition()][1]);
                setResult(111, data);
                finish();
            }
        });
    }

    private Spinner spinner(int id, String[][] items) {
        // Labels are copied in row order, so spinner position i is table row i.
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i][0];
        }
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        return spinner;
    }

    private void pickDate(final boolean start) {
        // The picker always opens on today, not on a date chosen earlier.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at 0, so month 0 with day 5 is written as 0105 after the
                // year; the fixed locale keeps the digits ASCII whatever the device language.
                String date = String.format(Locale.CHINA, "%04d%02d%02d", year, month + 1, day);
                // The stored value stays in yyyyMMdd for the result; only the label uses the
                // display form.
                String shown = Utils.getDateString(date);
                if (start) {
                    startDate = date;
                    tv_startDate.setText(shown);
                } else {
                    endDate = date;
                    tv_endDate.setText(shown);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
