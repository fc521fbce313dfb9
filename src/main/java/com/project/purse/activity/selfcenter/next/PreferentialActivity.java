/*
 * Shows the user's red-packet coupons and withdrawal coupons in two list views, fetched from the
 * server, and lets the user pick one to carry into a collection flow. initLayout copies the
 * amount, remark, rate and coupon parameters from the launching intent into fields, and initView
 * uses SK_type to pick which list to load. The choice is then either returned with result code 120
 * or forwarded to Sk_CodeActivity or SK_Setting_AmtActivity. getQueryCoupon and getQueryWithdr
 * replace the shared lists mList_admin and mList_withdr, which the two inner adapters read on each
 * bind. A "self" SharedPreferences file remembers whether each rules page has been opened, and
 * hides the red dot once it has.
 */
package com.project.purse.activity.selfcenter.next;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.sk.SK_Setting_AmtActivity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView reads sp, layoutInflater and SK_type, which initLayout sets, so initLayout has to run
 * before initView.
 */
public class PreferentialActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView_coupon;
    private LinearLayout mLin_bg_charge;
    private TextView mText_coupon_info_charge;
    private TextView mText_content_charge;
    private LinearLayout mLin_Use_charge;
    /**
     * Coupon rows from the "couponInfo" array of the coupon query; CouponAdapter reads this field
     * on every call, so assigning a new list here changes what the list shows.
     */
    private List<Map<String, Object>> mList_admin = new ArrayList<>();
    /**
     * Filled with one "0" entry per coupon position after each successful coupon query and cleared
     * again in onDestroy.
     */
    private final Map<Integer, String> mList = new HashMap<>();
    private LayoutInflater layoutInflater;
    private CouponAdapter couponAdapter;
    /**
     * These strings come from the intent and are passed on again, unchanged or overwritten, in the
     * result or forward intents; getStringExtra yields null for a missing extra, so any of them
     * can be null.
     */
    private String rate = "";
    private String rateOther = "";
    private String rateOtherAdditional = "";
    private String couponType = "";
    private String withdrType = "";
    private String MinTran = "";
    private String couponAmt = "";
    private String couponMin = "";
    private String couponMax = "";
    private String money = "";
    private String remarks = "";
    private String SK_type = "";
    private String feeType = "";
    /**
     * Withdrawal-coupon rows from the "withdrInfo" array of the withdrawal query; withdrAdaped
     * reads this field directly.
     */
    private List<Map<String, Object>> mList_withdr = new ArrayList<>();
    /**
     * Amount bounds from the intent; the withdrawal path forwards them as they arrived, while the
     * coupon path sends couponMin and couponMax under these same extra names instead.
     */
    private String sameMin = "";
    private String sameMax = "";
    private TextView tv_title;
    private withdrAdaped withdrAdaped_2;
    private ListView mListView_withdr;
    private LinearLayout mLin_pre_conupon;
    private LinearLayout mLin_pre_withdr;
    private LinearLayout mLin_type_H, mLin_type_T;
    private LinearLayout mLin_type_title;
    private TextView mText_type_H, mText_type_T;
    private ImageView mIma_withdr_sygz_red, mIma_coupon_sygz_red;
    /**
     * Private "self" preferences; the keys "couponShow" and "withdrShow" stay empty until the
     * matching rules page is opened, and are "1" after that.
     */
    private SharedPreferences sp;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addCodeActivity(this);
        setContentView(R.layout.activity_preferential);
        layoutInflater = LayoutInflater.from(getActivity());
        // Must be set before initView, which reads the two red-dot flags from it.
        sp = getSharedPreferences("self",Context.MODE_PRIVATE);
        // The catch block only supplies defaults when reading the intent throws; extras that are
        // simply absent leave the fields null instead of "".
        try {
            money = this.getIntent().getStringExtra("money");
            remarks = this.getIntent().getStringExtra("remarks");
            SK_type = this.getIntent().getStringExtra("SK_type");
            couponType = this.getIntent().getStringExtra("couponType");
            feeType = this.getIntent().getStringExtra("feeType");
            rateOtherAdditional = this.getIntent().getStringExtra("rateOtherAdditional");
            sameMin = this.getIntent().getStringExtra("sameMin");
            sameMax = this.getIntent().getStringExtra("sameMax");
            rate = this.getIntent().getStringExtra("rate");
            rateOther = this.getIntent().getStringExtra("rateOther");
            MinTran = this.getIntent().getStringExtra("MinTran");
            couponAmt = this.getIntent().getStringExtra("couponAmt");
            withdrType = this.getIntent().getStringExtra("withdrType");
        } catch (NullPointerException e) {
            money = "";
            remarks = "";
            SK_type = "";
            couponType = "";
            withdrType = "";
            rateOtherAdditional = "";
            sameMin = "";
            sameMax = "";
            rate = "";
            rateOther = "";
            MinTran = "";
            couponAmt = "100";
            feeType = "0";
        }
        // Logs every parameter received, which is the quickest way to see which caller and SK_type
        // opened the screen.
        LogUtil.i(TAG, "initLayout:   money:" + money + "   remarks:" + remarks + "   SK_type:" + SK_type
                + "   couponType:" + couponType + "   withdrType:" + withdrType + "   rateOtherAdditional:" +
                rateOtherAdditional + "   sameMin:" + sameMin + "   sameMax:" + sameMax + "   rate:" + rate +
                "   rateOther:"
                + rateOther + "   MinTran:" + MinTran + "   couponAmt:" + couponAmt + "   feeType:" + feeType);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        ImageButton ibtn_back = findViewById(R.id.leftButton);
        LinearLayout mLin_coupon_mingxi;
        RelativeLayout mLin_coupon_sygz;
        LinearLayout mLin_withdr_mingxi;
        RelativeLayout mLin_yue_rule;


        mListView_coupon = findViewById(R.id.mListView_coupon);
        mLin_bg_charge = findViewById(R.id.mLin_bg_charge);
        mText_coupon_info_charge = findViewById(R.id.mText_coupon_info_charge);
        mText_content_charge = findViewById(R.id.mText_content_charge);
        mLin_Use_charge = findViewById(R.id.mLin_Use_charge);
        mLin_coupon_mingxi = findViewById(R.id.mLin_coupon_mingxi);
        mLin_coupon_sygz = findViewById(R.id.mLin_coupon_sygz);
        mIma_coupon_sygz_red = findViewById(R.id.mIma_coupon_sygz_red);
        mListView_withdr = findViewById(R.id.mListView_withdr);
        mLin_withdr_mingxi = findViewById(R.id.mLin_withdr_mingxi);
        mLin_yue_rule = findViewById(R.id.mLin_withdr_sygz);
        mIma_withdr_sygz_red = findViewById(R.id.mIma_withdr_sygz_red);

        mLin_pre_conupon = findViewById(R.id.mLin_pre_conupon);
        mLin_pre_withdr = findViewById(R.id.mLin_pre_withdr);

        mText_type_H = findViewById(R.id.mText_type_H);
        mLin_type_H = findViewById(R.id.mLin_type_H);
        mLin_type_title = findViewById(R.id.mLin_type_title);
        mText_type_T = findViewById(R.id.mText_type_T);
        mLin_type_T = findViewById(R.id.mLin_type_T);

        ibtn_back.setOnClickListener(this);
        mLin_coupon_mingxi.setOnClickListener(this);
        mLin_coupon_sygz.setOnClickListener(this);
        mLin_withdr_mingxi.setOnClickListener(this);
        mLin_yue_rule.setOnClickListener(this);
        // The two tab handlers swap the selected and unselected backgrounds and text colours, show
        // one panel and hide the other, then create a fresh adapter and query that list again on
        // every tap.
        mText_type_H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setText("我的红包");

                mLin_type_H.setBackgroundResource(R.drawable.bank_account_sle_l);
                mText_type_H.setTextColor(getResources().getColor(R.color.white));
                mLin_type_T.setBackgroundResource(R.drawable.bank_account_not_r);
                mText_type_T.setTextColor(getResources().getColor(R.color.color_fd3a51));
                mLin_pre_conupon.setVisibility(View.VISIBLE);
                mLin_pre_withdr.setVisibility(View.GONE);
                // The charge banner belongs to the withdrawal response, so it is hidden when
                // switching to red packets; getQueryWithdr shows it again only if the response has
                // "chargeAmt".
                mLin_bg_charge.setVisibility(View.GONE);
                couponAdapter = new CouponAdapter();
                mListView_coupon.setAdapter(couponAdapter);
                try {
                    getQueryCoupon();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mLin_type_T.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setText("我的提现券");

                mLin_type_H.setBackgroundResource(R.drawable.bank_account_not_l);
                mText_type_H.setTextColor(getResources().getColor(R.color.themeText));
                mLin_type_T.setBackgroundResource(R.drawable.bank_account_sle_r);
                mText_type_T.setTextColor(getResources().getColor(R.color.white));
                mLin_pre_withdr.setVisibility(View.VISIBLE);
                mLin_pre_conupon.setVisibility(View.GONE);
                withdrAdaped_2 = new withdrAdaped();
                mListView_withdr.setAdapter(withdrAdaped_2);
                try {
                    getQueryWithdr();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // A non-null SK_type means the screen serves one flow only: the tab row is hidden and a
        // single list is loaded. "amtC" and "0" select red packets, and any other value, such as
        // "amtW", selects withdrawal coupons.
        if (SK_type != null) {
            tv_title.setVisibility(View.VISIBLE);
            mLin_type_title.setVisibility(View.GONE);
            if (SK_type.equals("amtC") || SK_type.equals("0")) {
                tv_title.setText("我的红包");

                mLin_pre_conupon.setVisibility(View.VISIBLE);
                mLin_pre_withdr.setVisibility(View.GONE);
                mLin_bg_charge.setVisibility(View.GONE);
                couponAdapter = new CouponAdapter();
                mListView_coupon.setAdapter(couponAdapter);
                try {
                    getQueryCoupon();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tv_title.setText("我的提现券");

                mLin_pre_withdr.setVisibility(View.VISIBLE);
                mLin_pre_conupon.setVisibility(View.GONE);
                withdrAdaped_2 = new withdrAdaped();
                mListView_withdr.setAdapter(withdrAdaped_2);
                try {
                    getQueryWithdr();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            // With no SK_type, the plain title is hidden, the tab row is left as laid out, and the
            // red-packet list loads first.
            tv_title.setVisibility(View.GONE);
            couponAdapter = new CouponAdapter();
            mListView_coupon.setAdapter(couponAdapter);
            try {
                getQueryCoupon();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A red dot marks each rules entry until its preference flag is set; for example, a fresh
        // install has "" for both keys, so both dots show.
        if (Objects.equals(sp.getString("couponShow", ""), "")) {
            mIma_coupon_sygz_red.setVisibility(View.VISIBLE);
        } else {
            mIma_coupon_sygz_red.setVisibility(View.GONE);
        }

        if (sp.getString("withdrShow","").equals("")) {
            mIma_withdr_sygz_red.setVisibility(View.VISIBLE);
        } else {
            mIma_withdr_sygz_red.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The toolbar back button returns result code 120 with type "1" (nothing chosen) and
            // fewer extras than the hardware back key in onKeyDown; with a null SK_type no result
            // is set before finishing.
            case R.id.leftButton:
                if (SK_type != null) {
                    if (SK_type.equals("amtC") || SK_type.equals("0")) {
                        intent = new Intent();
                        intent.putExtra("money", money);
                        intent.putExtra("remarks", remarks);
                        intent.putExtra("couponAmt", couponAmt);
                        intent.putExtra("type", "1");
                        setResult(120, intent);
                    } else {
                        intent = new Intent();
                        intent.putExtra("money", money);
                        intent.putExtra("remarks", remarks);
                        intent.putExtra("type", "1");
                        setResult(120, intent);
                    }
                }
                finish();
                break;
            case R.id.mLin_coupon_mingxi:
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_coupon_info());
                startActivity(intent);
                break;
            // Opening the rules page sets "couponShow" to "1" so the red dot stays hidden on later
            // visits, and hides it right away for this visit.
            case R.id.mLin_coupon_sygz:
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_coupon_info_law());
                startActivity(intent);
                sp.edit().putString("couponShow", "1").apply();
                mIma_coupon_sygz_red.setVisibility(View.GONE);
                break;
            case R.id.mLin_withdr_mingxi:
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_withdr_info());
                startActivity(intent);
                break;
            // Same pattern as the coupon rules entry, but with the "withdrShow" key.
            case R.id.mLin_withdr_sygz:
                intent = new Intent(getActivity(), XYKtActivity_new.class);
                intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_withdr_info_law());
                startActivity(intent);
                sp.edit().putString("withdrShow", "1").apply();
                mIma_withdr_sygz_red.setVisibility(View.GONE);
                break;
        }
    }

    // 获取优惠
    public void getQueryCoupon() throws JSONException {
        // Posts an empty JSON body with the stored token; on respCode "000" it replaces
        // mList_admin, updates the three rate fields, and shows or hides the coupon list. Any
        // other respCode only dismisses the progress dialog.
        LogUtil.d(TAG, "sendUserInfoRequest: ");
        // The dialog is dismissed in both callbacks, so each request must end in onResponse or
        // onErrorResponse to release it.
        progressDialog.show();
        String end_url = UrlConstants.getQueryCouponTwo();

        JSONObject object = new JSONObject();
        // HTTP请求
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                // The response is handled as a map; "couponInfo" is cast to a list of row maps
                // without further checks, so its structure must match what CouponAdapter reads.
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "onResponse: " + map.toString());

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        // Clearing comes first so the old rows and position flags are dropped
                        // before the new list is assigned.
                        mList_admin.clear();
                        mList.clear();
                        mList_admin = (List<Map<String, Object>>) map.get("couponInfo");
                        LogUtil.i("mList_admin : " + mList_admin.toString());
                        LogUtil.i("rate : " + map.get("rate"));

                        // Each rate falls back to "1" when the server omits the key; these values
                        // later go out as "rate", "rateOther" and "rateOtherAdditional" when a
                        // coupon is used.
                        rate = map.containsKey("rate") ? map.get("rate").toString() : "1";

                        rateOther = map.containsKey("rateOther") ? map.get("rateOther").toString() : "1";

                        rateOtherAdditional = map.containsKey("rateOtherAdditional") ? map.get("rateOtherAdditional").toString() : "1";

                        // When there are rows, one "0" flag is stored per position, then the
                        // adapter is attached again so the list rebuilds from the new mList_admin;
                        // Utils.getListHeight is called after that, with the new rows in place.
                        if (mList_admin.size() > 0) {
                            for (int i = 0; i < mList_admin.size(); i++) {
                                mList.put(i, "0");
                            }

                            mListView_coupon.setVisibility(View.VISIBLE);
                            mListView_coupon.setFocusable(false);
                            mListView_coupon.setAdapter(couponAdapter);
                            Utils.getListHeight(mListView_coupon);
                        } else {
                            mListView_coupon.setVisibility(View.GONE);
                            Utils.showToast("未查询到信息");
                        }
                    }
                }
            }

            // Network or server failure dismisses the dialog and shows the shared error prompt
            // string.
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(end_url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @SuppressLint("SetTextI18n")
    public void getQueryWithdr() throws JSONException {
        // Sends "type" "0" when SK_type is "amtW" and "1" in every other case, including null; for
        // example, SK_type "amtC" sends "1".
        LogUtil.d(TAG, "getQueryWithdr: ");
        progressDialog.show();
        String end_url = UrlConstants.getQueryWithdrSecuritiesInfo();

        JSONObject object = new JSONObject();
        if (SK_type != null) {
            if (SK_type.equals("amtW")) {
                object.put("type", "0");
            } else {
                object.put("type", "1");
            }
        } else {
            object.put("type", "1");
        }
        // HTTP请求
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "onResponse: " + map.toString());

                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        mList_withdr.clear();
                        // The list object is replaced with the server's "withdrInfo" array, which
                        // withdrAdaped reads on its next bind.
                        mList_withdr = (List<Map<String, Object>>) map.get("withdrInfo");
                        LogUtil.i("mList_admin : " + mList_withdr.toString());

                        // The charge banner appears only when "chargeAmt" is present. Its content
                        // line is set only when "chargeExpiredTime" is also present, so without it
                        // the content text keeps whatever it held before.
                        if (map.containsKey("chargeAmt")) {
                            mLin_bg_charge.setVisibility(View.VISIBLE);
                            String chargeAmt = map.get("chargeAmt").toString();
                            mText_coupon_info_charge.setText(chargeAmt);
                            if (map.containsKey("chargeExpiredTime")) {
                                String chargeExpiredTime = map.get("chargeExpiredTime").toString();
                                mText_content_charge.setText("每笔交易成功返还" + chargeAmt + "\n" + chargeExpiredTime + "到期");
                            }
                        } else {
                            mLin_bg_charge.setVisibility(View.GONE);
                        }

                        // As with coupons, the adapter is attached again before the height helper
                        // runs, and an empty result hides the list and shows a toast.
                        if (mList_withdr.size() > 0) {

                            mListView_withdr.setVisibility(View.VISIBLE);
                            mListView_withdr.setFocusable(false);
                            mListView_withdr.setAdapter(withdrAdaped_2);
                            Utils.getListHeight(mListView_withdr);
                        } else {
                            mListView_withdr.setVisibility(View.GONE);
                            Utils.showToast("未查询到信息");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(end_url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        // Only the position-flag map is cleared here; the row lists stay as they are.
        super.onDestroy();
        mList.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The hardware back key returns more than the toolbar button: in the red-packet flow it
        // adds feeType, couponType, withdrType and MinTran; in the other flow it returns every
        // parameter, so the caller can restore its state. Fields changed by an earlier coupon tap
        // are sent with their new values.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent;
            if (SK_type != null) {
                if (SK_type.equals("amtC") || SK_type.equals("0")) {
                    intent = new Intent();
                    intent.putExtra("money", money);
                    intent.putExtra("remarks", remarks);
                    intent.putExtra("couponAmt", couponAmt);
                    intent.putExtra("feeType", feeType);
                    intent.putExtra("couponType", couponType);
                    intent.putExtra("withdrType", withdrType);
                    intent.putExtra("MinTran", MinTran);
                    intent.putExtra("type", "1");
                    setResult(120, intent);
                } else {
                    intent = new Intent();
                    intent.putExtra("money", money);
                    intent.putExtra("remarks", remarks);
                    intent.putExtra("withdrType", withdrType);
                    intent.putExtra("couponType", couponType);
                    intent.putExtra("rateOtherAdditional", rateOtherAdditional);
                    intent.putExtra("sameMin", sameMin);
                    intent.putExtra("sameMax", sameMax);
                    intent.putExtra("rate", rate);
                    intent.putExtra("MinTran", MinTran);
                    intent.putExtra("rateOther", rateOther);
                    intent.putExtra("couponAmt", couponAmt);
                    intent.putExtra("feeType", feeType);
                    intent.putExtra("type", "1");
                    setResult(120, intent);
                }
            }
            finish();
        }
        // finish has already been called by this point, and the key event still goes to the
        // superclass.
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Binds each row of mList_admin to a coupon_item_two view, and reuses views through a
     * ViewHolder kept in the view's tag.
     */
    private class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList_admin.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_admin.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new view is inflated only when there is no recycled one; otherwise the cached
            // holder is reused, so ShowText must set every part of the view that differs between
            // rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.coupon_item_two, parent,
                        false);
                holder.mText_coupon_info = convertView.findViewById(R.id.mText_coupon_info);
                holder.mText_coupon_name = convertView.findViewById(R.id.mText_coupon_name);
                holder.mText_couponPastAmt = convertView.findViewById(R.id.mText_couponPastAmt);
                holder.mText_coupon_info3 = convertView.findViewById(R.id.mText_coupon_info3);
                holder.mIma_use = convertView.findViewById(R.id.mIma_use);
                holder.mImage_fgz = convertView.findViewById(R.id.mImage_fgz);
                holder.mLin_Use = convertView.findViewById(R.id.mLin_Use);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShowText(position, holder);
            return convertView;
        }

        @SuppressLint("SetTextI18n")
        private void ShowText(final int position, ViewHolder holder) {
            String couponAmtText = "";
            // A row without "couponAmt" shows empty text instead of keeping the text from a
            // recycled view.
            if (mList_admin.get(position).containsKey("couponAmt")) {
                couponAmtText = mList_admin.get(position).get("couponAmt").toString() + "元";
            }
            holder.mText_coupon_info.setText(couponAmtText);


            // The past amount shows only when it differs from the exact string "0.00元"; a missing
            // key falls back to that string, so the past amount and its label are hidden. For
            // example, "12.50" becomes "12.50元" and is shown.
            String couponPastAmt = "0.00元";
            if (mList_admin.get(position).containsKey("couponPastAmt")) {
                couponPastAmt = mList_admin.get(position).get("couponPastAmt").toString() + "元";
            }
            if (couponPastAmt.equals("0.00元")) {
                holder.mText_couponPastAmt.setVisibility(View.GONE);
                holder.mText_coupon_info3.setVisibility(View.GONE);
            } else {
                holder.mText_couponPastAmt.setVisibility(View.VISIBLE);
                holder.mText_coupon_info3.setVisibility(View.VISIBLE);
                holder.mText_couponPastAmt.setText(couponPastAmt);
            }

            // couponType picks the label and images; type "2" uses the second image set, and types
            // "0", "1", "3" and "4" use the first. Other values, or a missing key, leave the label
            // and images of a recycled view unchanged.
            if (mList_admin.get(position).containsKey("couponType")) {
                if (mList_admin.get(position).get("couponType").toString().equals("0")) {
                    holder.mText_coupon_name.setText("新人红包");
                    holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                    holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f0);
                } else if (mList_admin.get(position).get("couponType").toString().equals("1")) {
                    holder.mText_coupon_name.setText("推荐红包");
                    holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                    holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f0);
                } else if (mList_admin.get(position).get("couponType").toString().equals("2")) {
                    holder.mText_coupon_name.setText("会员红包");
                    holder.mIma_use.setImageResource(R.drawable.img_cuopon_but1);
                    holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f1);
                } else if (mList_admin.get(position).get("couponType").toString().equals("3")) {
                    holder.mText_coupon_name.setText("定额红包");
                    holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                    holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f0);
                } else if (mList_admin.get(position).get("couponType").toString().equals("4")) {
                    holder.mText_coupon_name.setText("积分红包");
                    holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                    holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f0);
                }
            }

            // A new listener is attached on each bind, so it always refers to the current
            // position.
            holder.mLin_Use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "mLin_Use: position=" + position);

                    // Each account check (authentication, bank card, liveness test) ends the tap
                    // when it returns false; whatever those calls show the user is handled inside
                    // getUserState.
                    if (!getUserState.getInstance(getActivity()).UserAuthState()) {
                        return;
                    }

                    if (!getUserState.getInstance(getActivity()).UserBankState()) {
                        return;
                    }

                    if (!getUserState.getInstance(getActivity()).UserLiveTestState()) {
                        return;
                    }

                    // Overwrites the activity fields with the chosen coupon, using the defaults ""
                    // for couponType, "100" for couponAmt, "10" for couponMin and "500000" for
                    // couponMax; because these are fields, a later back press also returns them.
                    couponType = mList_admin.get(position).containsKey("couponType") ? mList_admin.get(position).get("couponType").toString() : "";
                    couponAmt = mList_admin.get(position).containsKey("couponAmt") ? mList_admin.get(position).get("couponAmt").toString() : "100";
                    couponMin = mList_admin.get(position).containsKey("couponMin") ? mList_admin.get(position).get("couponMin").toString() : "10";
                    couponMax = mList_admin.get(position).containsKey("couponMax") ? mList_admin.get(position).get("couponMax").toString() : "500000";
                    LogUtil.i(TAG, "onClick:  couponType" + couponType);

                    Intent intent;
                    // A null SK_type is treated as "0", so the coupon opened from the tabbed view
                    // starts a new collection flow.
                    if (SK_type == null) {
                        SK_type = "0";
                    }
                    // In the "amtC" flow the choice goes back to the caller as result code 120
                    // with type "2", and the coupon bounds are sent as sameMax and sameMin.
                    if (SK_type.equals("amtC")) {
                        intent = new Intent();
                        intent.putExtra("type", "2");
                        intent.putExtra("sameMax", couponMax);
                        intent.putExtra("sameMin", couponMin);
                        intent.putExtra("couponType", couponType);
                        intent.putExtra("couponAmt", couponAmt);
                        intent.putExtra("withdrType", withdrType);
                        intent.putExtra("MinTran", MinTran);
                        intent.putExtra("feeType", feeType);
                        intent.putExtra("rate", rate);
                        intent.putExtra("rateOther", rateOther);
                        intent.putExtra("rateOtherAdditional", rateOtherAdditional);
                        if (money != null) {
                            if (!money.equals("")) {
                                // money and couponMax must both parse as doubles. The amount is
                                // capped at couponMax; for example, money "800" with couponMax
                                // "500" sends "500", and money "300" sends "300".
                                if (Double.parseDouble(money) > Double.parseDouble(couponMax)) {
                                    intent.putExtra("money", couponMax);
                                } else {
                                    intent.putExtra("money", money);
                                }
                                // A type "3" coupon replaces that amount with Utils.totalMoney of
                                // couponAmt times 1000; for example, couponAmt "2" passes 2000.0.
                                if (couponType.equals("3")) {
                                    intent.putExtra("money", Utils.totalMoney(Float.parseFloat(couponAmt) * 1000) + "");
                                }
                            }
                        }
                        setResult(120, intent);
                        finish();
                    }

                    // In the "0" flow, a non-empty money goes straight to Sk_CodeActivity with the
                    // same capping and type "3" override. A null or empty money opens
                    // SK_Setting_AmtActivity so the amount can be entered first.
                    if (SK_type.equals("0")) {
                        if (money != null) {
                            if (!money.equals("")) {
                                intent = new Intent(getActivity(), Sk_CodeActivity.class);
                                if (Double.parseDouble(money) > Double.parseDouble(couponMax)) {
                                    intent.putExtra("money", couponMax);
                                } else {
                                    intent.putExtra("money", money);
                                }

                                if (couponType.equals("3")) {
                                    intent.putExtra("money", Utils.totalMoney(Float.parseFloat(couponAmt) * 1000) + "");
                                }
                            } else {
                                intent = new Intent(getActivity(), SK_Setting_AmtActivity.class);
                            }
                        } else {
                            intent = new Intent(getActivity(), SK_Setting_AmtActivity.class);
                        }

                        // Both targets receive the same parameter extras, and this screen then
                        // finishes.
                        intent.putExtra("type", "2");
                        intent.putExtra("sameMax", couponMax);
                        intent.putExtra("sameMin", couponMin);
                        intent.putExtra("couponType", couponType);
                        intent.putExtra("couponAmt", couponAmt);
                        intent.putExtra("withdrType", withdrType);
                        intent.putExtra("feeType", feeType);
                        intent.putExtra("rate", rate);
                        intent.putExtra("rateOther", rateOther);
                        intent.putExtra("rateOtherAdditional", rateOtherAdditional);
                        intent.putExtra("MinTran", MinTran);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        /**
         * Caches the row's views so findViewById runs only when a view is inflated.
         */
        private class ViewHolder {
            private TextView mText_coupon_info;
            private TextView mText_coupon_name;
            private TextView mText_couponPastAmt;
            private TextView mText_coupon_info3;
            private ImageView mIma_use;
            private ImageView mImage_fgz;
            private LinearLayout mLin_Use;
        }
    }

    // 提现优惠券
    private class withdrAdaped extends BaseAdapter {
        /**
         * withdrAdaped binds each row of mList_withdr to a withdr_item view and handles use taps
         * on withdrawal coupons.
         */
        @Override
        public int getCount() {
            return mList_withdr.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_withdr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.withdr_item, parent,
                        false);
                holder.mText_withdr_info = convertView.findViewById(R.id.mText_coupon_info);
                holder.mText_withdr_name = convertView.findViewById(R.id.mText_coupon_name);
                // Keeps the name's original colours from the layout so ShowText can restore them
                // after a type "22" row has recoloured a recycled view.
                holder.mName_colors = holder.mText_withdr_name.getTextColors();
                holder.mText_coupon_number = convertView.findViewById(R.id.mText_coupon_number);
                holder.mText_content = convertView.findViewById(R.id.mText_content);
                holder.mIma_use = convertView.findViewById(R.id.mIma_use);
                holder.mImage_fgz = convertView.findViewById(R.id.mImage_fgz);
                holder.mLin_Use = convertView.findViewById(R.id.mLin_Use);
                convertView.setTag(holder);
            } else {
                holder = (PreferentialActivity.withdrAdaped.ViewHolder) convertView.getTag();
            }
            ShowText(position, holder);
            return convertView;
        }

        @SuppressLint("SetTextI18n")
        private void ShowText(final int position, ViewHolder holder) {
            // Rows are expected to carry a non-null "withdrType"; requireNonNull throws if that
            // value is null, and the comparisons below read it without the containsKey guard.
            String withdrType = mList_withdr.get(position).containsKey("withdrType") ? Objects.requireNonNull(mList_withdr.get(position).get("withdrType")).toString() : "";
            LogUtil.i(TAG, "onClick:  withdrType" + withdrType);

            String withdrNumber = "0";
            if (mList_withdr.get(position).containsKey("withdrNumber")) {
                withdrNumber = Objects.requireNonNull(mList_withdr.get(position).get("withdrNumber")).toString();
            }
            LogUtil.i(TAG, "onClick:  withdrNumber" + withdrNumber);
            // The image, name colour and button visibility are reset to the defaults first,
            // because a recycled view may have been changed by a type "22" row.
            holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f0);
            holder.mText_withdr_name.setTextColor(holder.mName_colors);
            holder.mLin_Use.setVisibility(View.VISIBLE);
            // Types "1", "2" and "3" show a trade coupon worth that many yuan, with the remaining
            // count. Other values leave the amount and content text of a recycled view unchanged.
            if (Objects.requireNonNull(mList_withdr.get(position).get("withdrType")).toString().equals("1")) {
                holder.mText_withdr_info.setText("-1.00元");
                holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                holder.mText_coupon_number.setText(withdrNumber + "张");
                holder.mText_content.setText("每笔交易成功返现1元");
                holder.mText_withdr_name.setText("交易提现券");
            } else if (Objects.requireNonNull(mList_withdr.get(position).get("withdrType")).toString().equals("2")) {
                holder.mText_withdr_info.setText("-2.00元");
                holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                holder.mText_coupon_number.setText(withdrNumber + "张");
                holder.mText_content.setText("每笔交易成功返现2元");
                holder.mText_withdr_name.setText("交易提现券");
            } else if (Objects.requireNonNull(mList_withdr.get(position).get("withdrType")).toString().equals("3")) {
                holder.mText_withdr_info.setText("-3.00元");
                holder.mIma_use.setImageResource(R.drawable.img_cuopon_but0);
                holder.mText_coupon_number.setText(withdrNumber + "张");
                holder.mText_content.setText("每笔交易成功返现3元");
                holder.mText_withdr_name.setText("交易提现券");
            } else if (Objects.requireNonNull(mList_withdr.get(position).get("withdrType")).toString().equals("22")) {
                // Type "22" is the balance-withdrawal coupon: it uses the theme colour and the
                // second image, and hides the use button with INVISIBLE, so the row keeps its
                // layout space.
                holder.mText_withdr_info.setText("-2.00元");
                holder.mText_coupon_number.setText(withdrNumber + "张");
                holder.mText_withdr_name.setText("余额提现券");
                holder.mText_content.setText("余额提现时免提现费2元");
                holder.mText_withdr_name.setTextColor(getResources().getColor(R.color.themeText));
                holder.mImage_fgz.setImageResource(R.drawable.img_cuopon_f1);
                holder.mLin_Use.setVisibility(View.INVISIBLE);
            }

            holder.mLin_Use.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "mLin_Use: position=" + position);

                    // The row is read again at tap time; a missing count becomes "0", and a
                    // missing type or state becomes "".
                    String number = mList_withdr.get(position).containsKey("withdrNumber") ? Objects.requireNonNull(mList_withdr.get(position).get("withdrNumber")).toString() : "0";
                    String withdrType = mList_withdr.get(position).containsKey("withdrType") ? Objects.requireNonNull(mList_withdr.get(position).get("withdrType")).toString() : "";
                    String withdrState = mList_withdr.get(position).containsKey("withdrState") ? Objects.requireNonNull(mList_withdr.get(position).get("withdrState")).toString() : "";

                    //余额专用券
                    if (withdrType.equals("22")) {
                        // Balance coupons cannot be used from here, so the tap is ignored before
                        // any account check runs.
                        return;
                    }

                    if (!getUserState.getInstance(getActivity()).UserAuthState()) {
                        return;
                    }

                    if (!getUserState.getInstance(getActivity()).UserBankState()) {
                        return;
                    }

                    if (!getUserState.getInstance(getActivity()).UserLiveTestState()) {
                        return;
                    }

                    // The count must parse as an int; zero or fewer remaining coupons, or a state
                    // of "0", stop the tap with a toast.
                    if (Integer.parseInt(number) <= 0) {
                        Utils.showToast("该类型无剩余券，请重新选择");
                        return;
                    }

                    if (withdrState.equals("0")) {
                        Utils.showToast("该类型提现券不可用，请重新选择");
                        return;
                    }

                    Intent intent;
                    // In the "amtW" flow the row's withdrType goes back with result code 120 and
                    // type "2", along with the unchanged amount and the bounds received. This
                    // local withdrType shadows the field, so the field itself is not updated.
                    if (SK_type != null && SK_type.equals("amtW")) {
                        intent = new Intent();
                        intent.putExtra("type", "2");
                        intent.putExtra("sameMax", sameMax);
                        intent.putExtra("sameMin", sameMin);
                        intent.putExtra("couponType", couponType);
                        intent.putExtra("couponAmt", couponAmt);
                        intent.putExtra("feeType", feeType);
                        intent.putExtra("withdrType", withdrType);
                        intent.putExtra("rate", rate);
                        intent.putExtra("rateOther", rateOther);
                        intent.putExtra("rateOtherAdditional", rateOtherAdditional);
                        intent.putExtra("MinTran", MinTran);
                        intent.putExtra("money", money);
                        setResult(120, intent);
                        finish();
                    } else {
                        // Every other flow, including a null SK_type, forwards to Sk_CodeActivity
                        // when money is non-empty and to SK_Setting_AmtActivity otherwise; money
                        // is not capped here the way it is on the coupon path.
                        if (money != null) {
                            if (!money.equals("")) {
                                intent = new Intent(getActivity(), Sk_CodeActivity.class);
                                intent.putExtra("money", money);
                            } else {
                                intent = new Intent(getActivity(), SK_Setting_AmtActivity.class);
                            }
                        } else {
                            intent = new Intent(getActivity(), SK_Setting_AmtActivity.class);
                        }

                        intent.putExtra("type", "2");
                        intent.putExtra("sameMax", sameMax);
                        intent.putExtra("sameMin", sameMin);
                        intent.putExtra("couponType", couponType);
                        intent.putExtra("couponAmt", couponAmt);
                        intent.putExtra("feeType", feeType);
                        intent.putExtra("withdrType", withdrType);
                        intent.putExtra("rate", rate);
                        intent.putExtra("rateOther", rateOther);
                        intent.putExtra("rateOtherAdditional", rateOtherAdditional);
                        intent.putExtra("MinTran", MinTran);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        /**
         * Also holds the name's default ColorStateList, captured when the view is inflated, so
         * that recycled rows can be reset.
         */
        private class ViewHolder {
            private TextView mText_withdr_info;
            private TextView mText_withdr_name;
            private ColorStateList mName_colors;
            private TextView mText_coupon_number;
            private TextView mText_content;
            private ImageView mIma_use;
            private ImageView mImage_fgz;
            private LinearLayout mLin_Use;
        }
    }
}
