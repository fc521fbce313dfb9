/*
 * Shows the signed-in user's orders as a paged list that is refreshed by pulling down and extended
 * by pulling up. It also shows two summary totals and opens a detail screen for a tapped row.
 * initView builds the list and adapter, then fetches the first page. onRefresh resets to page 1
 * and replaces the list. onLoadMore moves to the next page and appends rows to the same list. The
 * filter fields are shared by both requests and are overwritten by the search screen's result. A
 * row tap copies that row's map values into Intent extras for MessageContentActivity.
 */
package com.project.purse.activity.home.tran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener for refresh and load-more, and as the click listener for the
 * back button, the image button and the filter bar.
 */
public class TransactActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    private ImageView mImage_transact_kf;
    private TextView mText_transact_today, mText_transact_months;
    private LinearLayout mLin_transact_sx;
    private ImageButton leftButton;

    private XListView transactXListView;
    /**
     * Order-type filter sent as orderType. It stays empty until the search screen returns a value.
     */
    private String type = "";//交易类型
    private Transact_ListAdapter adapter;
    /**
     * 1-based page number sent as pageNum. onRefresh resets it, onLoadMore increments it, and a
     * failed or empty load-more rolls it back.
     */
    private int page = 1;
    /**
     * Rows of the current list. After the first response this is the list object parsed from the
     * server, and the adapter is built on that same object.
     */
    private List<Map<String, Object>> apk_list = new ArrayList<>();
    /**
     * Values taken from the last tapped row and passed as Intent extras. They are reassigned on
     * every tap.
     */
    private String cardNo = "", bankName = "", statusText = "", typeText = "", orderAmt = "", orderFee = "", createDateTime = "", str_ordernum = "",
            accType = "", orderId = "";
    private String remark = "";

    /**
     * Raw orderType code of the tapped row. It is sent as the strtype extra.
     */
    private String strtype = "";
    /**
     * The filter fields below come from the search screen's result. They are sent unchanged with
     * every page request.
     */
    private String strtransStat = "";
    private String startDate = "";// 日期
    private String endDate = "";//终止日期
    private String cdType = "";
    private String couponType = "";

    /**
     * Upgrade suffix for the type label. It is non-empty only when the row's transPayType is "20".
     */
    private String mString_type = "";
    private String channelType = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_transact);
    }

    @Override
    public void initView() {
        mLin_transact_sx = (LinearLayout) findViewById(R.id.mLin_transact_sx);
        // The list must be found and configured before the adapter is attached to it.
        initListView();

        leftButton = (ImageButton) findViewById(R.id.leftButton);

        mImage_transact_kf = (ImageView) findViewById(R.id.mImage_transact_kf);
        mText_transact_today = (TextView) findViewById(R.id.mText_transact_today);
        mText_transact_months = (TextView) findViewById(R.id.mText_transact_months);
        mImage_transact_kf.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        mLin_transact_sx.setOnClickListener(this);

        // This first adapter wraps the initially empty field list. sendAgentIdRequest replaces
        // both the list and the adapter when data arrives.
        adapter = new Transact_ListAdapter(getActivity(), apk_list);
        transactXListView.setAdapter(adapter);

        transactXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position is passed through unchanged. The handler maps it to
                // apk_list index position - 1.
                list_OnItemClickListener(position);
            }
        });

        try {
            // Fetches the first page with empty filters as soon as the views exist.
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reads the row at apk_list index position - 1, so list row 1 is the first order. Each key
     * falls back to an empty string, or to "0" for the fee, when it is absent or null. The values
     * are then packed into extras for the detail screen.
     */
    private void list_OnItemClickListener(int position) {

        if (apk_list.get(position - 1).containsKey("cardNo")
                && apk_list.get(position - 1).get("cardNo") != null) {
            cardNo = apk_list.get(position - 1).get("cardNo").toString();

        } else {
            cardNo = "";
        }

        if (apk_list.get(position - 1).containsKey("bankName")
                && apk_list.get(position - 1).get("bankName") != null) {
            bankName = apk_list.get(position - 1).get("bankName").toString();
        } else {
            bankName = "";
        }

        if (apk_list.get(position - 1).containsKey("orderStatus")
                && apk_list.get(position - 1).get("orderStatus") != null) {
            // Status codes S, F and E map to success, failure and refund text. Any other non-null
            // code means pending, while a missing code gives empty text.
            if (apk_list.get(position - 1).get("orderStatus").toString().equals("S")) {
                //交易成功
                statusText = "交易成功";
            } else if (apk_list.get(position - 1).get("orderStatus").toString().equals("F")) {
                //交易失败
                statusText = "交易失败";
            } else if (apk_list.get(position - 1).get("orderStatus").toString().equals("E")) {
                //交易退款
                statusText = "交易退款";
            } else {
                statusText = "待处理";
            }
        } else {
            statusText = "";
        }

        if (apk_list.get(position - 1).containsKey("transPayType") && apk_list.get(position - 1).get("transPayType") != null) {
            if (apk_list.get(position - 1).get("transPayType").toString().equals("20")) {
                mString_type = "  升级";
            } else {
                mString_type = "";
            }
        } else {
            mString_type = "";
        }

        if (apk_list.get(position - 1).containsKey("channelType")
                && apk_list.get(position - 1).get("channelType") != null) {
            // The two leading spaces separate the channel from the type text it is appended to.
            channelType = "  " + apk_list.get(position - 1).get("channelType").toString();
        } else {
            channelType = "";
        }

        if (apk_list.get(position - 1).containsKey("orderType")
                && apk_list.get(position - 1).get("orderType") != null) {
            // Codes are compared as exact strings in this order. "500" is matched before the "52"
            // prefix test. Any code starting with "52", such as "5201", is labelled small-amount
            // UnionPay. A code with no match leaves typeText empty.
            strtype = apk_list.get(position - 1).get("orderType").toString();
            typeText = "";

            if (strtype.equals("100")) {
                typeText = "佣金_代理" + mString_type;
            } else if (strtype.equals("200")) {
                typeText = "支付宝_二维码" + mString_type;
            } else if (strtype.equals("300")) {
                typeText = "微信_二维码" + mString_type;
            } else if (strtype.equals("400")) {
                typeText = "NFC" + mString_type;
            } else if (strtype.equals("500")) {
                typeText = "银联在线" + mString_type;
            } else if (strtype.startsWith("52")) {
                typeText = "银联小额" + mString_type;
            } else if (strtype.startsWith("55")) {
                // The "55" and "56" branches ignore the upgrade suffix, unlike the other types.
                typeText = "宝贝支付";
            } else if (strtype.startsWith("56")) {
                typeText = "宝贝支付";
            } else if (strtype.equals("600")) {
                typeText = "卡头 " + mString_type;
            } else if (strtype.equals("700")) {
                typeText = "提现_现金" + mString_type;
            } else if (strtype.equals("800")) {
                typeText = "转账" + mString_type;
            } else if (strtype.equals("110")) {
                typeText = "佣金_流量" + mString_type;
            } else if (strtype.equals("210")) {
                typeText = "支付宝_扫码" + mString_type;
            } else if (strtype.equals("220")) {
                typeText = "支付宝_服务窗" + mString_type;
            } else if (strtype.equals("310")) {
                typeText = "微信_扫码" + mString_type;
            } else if (strtype.equals("320")) {
                typeText = "微信_公众号" + mString_type;
            } else if (strtype.equals("710")) {
                typeText = "提现_佣金" + mString_type;
            } else if (strtype.equals("900")) {
                typeText = "京东_二维码" + mString_type;
            } else if (strtype.equals("910")) {
                typeText = "京东_扫码" + mString_type;
            } else if (strtype.equals("1300")) {
                typeText = "QQ钱包_二维码" + mString_type;
            } else if (strtype.equals("1310")) {
                typeText = "QQ钱包_扫码" + mString_type;
            } else if (strtype.equals("1000")) {
                typeText = "百度钱包" + mString_type;
            } else if (strtype.equals("1100")) {
                typeText = "翼支付钱包" + mString_type;
            } else if (strtype.equals("1200")) {
                typeText = "银联钱包" + mString_type;
            }

        } else {
            typeText = "";
        }

        if (apk_list.get(position - 1).containsKey("orderAmt")
                && apk_list.get(position - 1).get("orderAmt") != null) {
            orderAmt = apk_list.get(position - 1).get("orderAmt").toString();
        } else {
            orderAmt = "";
        }

        if (apk_list.get(position - 1).containsKey("orderNum")
                && apk_list.get(position - 1).get("orderNum") != null) {
            str_ordernum = apk_list.get(position - 1).get("orderNum").toString();
        } else {
            str_ordernum = "";
        }

        if (apk_list.get(position - 1).containsKey("orderFee")
                && apk_list.get(position - 1).get("orderFee") != null) {
            // Passing the fee through Float normalises its text form. For example "2" becomes
            // "2.0" and "1.50" becomes "1.5". Non-numeric text throws NumberFormatException before
            // the detail screen opens.
            orderFee = "" + Float.valueOf(apk_list.get(position - 1).get("orderFee").toString());
        } else {
            orderFee = "0";
        }

        if (apk_list.get(position - 1).containsKey("createDateTime")
                && apk_list.get(position - 1).get("createDateTime") != null) {
            createDateTime = apk_list.get(position - 1).get("createDateTime").toString();
        } else {
            createDateTime = "";
        }

        String finishStatus = "";
        if (apk_list.get(position - 1).containsKey("finishStatus")
                && apk_list.get(position - 1).get("finishStatus") != null) {
            finishStatus = apk_list.get(position - 1).get("finishStatus").toString();
        }

        String couponAmt = "";
        if (apk_list.get(position - 1).containsKey("couponAmt")
                && apk_list.get(position - 1).get("couponAmt") != null) {
            couponAmt = apk_list.get(position - 1).get("couponAmt").toString();
        }

        // This local variable shadows the couponType filter field, so reading the row does not
        // change the active filter.
        String couponType = "";
        if (apk_list.get(position - 1).containsKey("couponType")
                && apk_list.get(position - 1).get("couponType") != null) {
            couponType = apk_list.get(position - 1).get("couponType").toString();
        }

        String finishErrorInfo = "";
        if (apk_list.get(position - 1).containsKey("finishErrorInfo")
                && apk_list.get(position - 1).get("finishErrorInfo") != null) {
            finishErrorInfo = apk_list.get(position - 1).get("finishErrorInfo").toString();
        }

        String finishDate = "";
        if (apk_list.get(position - 1).containsKey("finishDate")
                && apk_list.get(position - 1).get("finishDate") != null) {
            finishDate = apk_list.get(position - 1).get("finishDate").toString();
        }

        String withdrawalFee = "";
        if (apk_list.get(position - 1).containsKey("withdrawalFee")
                && apk_list.get(position - 1).get("withdrawalFee") != null) {
            withdrawalFee = apk_list.get(position - 1).get("withdrawalFee").toString();
        }

        String withdrawalFeeReturn = "";
        if (apk_list.get(position - 1).containsKey("withdrawalFeeReturn")
                && apk_list.get(position - 1).get("withdrawalFeeReturn") != null) {
            withdrawalFeeReturn = apk_list.get(position - 1).get("withdrawalFeeReturn").toString();
        }

        String withdrawalFeeSecurities = "";
        if (apk_list.get(position - 1).containsKey("withdrawalFeeSecurities")
                && apk_list.get(position - 1).get("withdrawalFeeSecurities") != null) {
            withdrawalFeeSecurities = apk_list.get(position - 1).get("withdrawalFeeSecurities").toString();
        }

        if (apk_list.get(position - 1).containsKey("accType")
                && apk_list.get(position - 1).get("accType") != null) {
            accType = apk_list.get(position - 1).get("accType").toString();
        } else {
            accType = "";
        }

        if (apk_list.get(position - 1).containsKey("orderId")
                && apk_list.get(position - 1).get("orderId") != null) {
            orderId = apk_list.get(position - 1).get("orderId").toString();
        } else {
            orderId = "";
        }

        if (apk_list.get(position - 1).containsKey("remark")
                && apk_list.get(position - 1).get("remark") != null) {
            remark = apk_list.get(position - 1).get("remark").toString();
        } else {
            remark = "";
        }

        String fullOrderNum = "";
        if (apk_list.get(position - 1).containsKey("fullOrderNum")
                && apk_list.get(position - 1).get("fullOrderNum") != null) {
            fullOrderNum = apk_list.get(position - 1).get("fullOrderNum").toString();
        } else {
            fullOrderNum = "";
        }

        // Every extra is a String. Absent values are sent as empty strings rather than left out.
        Intent intent = new Intent(getActivity(), MessageContentActivity.class);
        intent.putExtra("str1", cardNo);
        intent.putExtra("str2", bankName);
        intent.putExtra("str3", statusText);
        // The channel suffix is added only to the intent extra, so typeText itself never includes it.
        intent.putExtra("str4", typeText + channelType);
        intent.putExtra("str5", orderAmt);
        intent.putExtra("str6", orderFee);
        intent.putExtra("str7", createDateTime);
        intent.putExtra("orderId", orderId);
        intent.putExtra("ordernum", str_ordernum);
        intent.putExtra("fullOrderNum", fullOrderNum);
        intent.putExtra("accType", accType);
        intent.putExtra("strtype", strtype);
        intent.putExtra("remark", remark);
        intent.putExtra("finishDate", finishDate);
        intent.putExtra("finishErrorInfo", finishErrorInfo);
        intent.putExtra("finishStatus", finishStatus);
        intent.putExtra("couponAmt", couponAmt);
        intent.putExtra("couponType", couponType);
        intent.putExtra("withdrawalFee", withdrawalFee);

        intent.putExtra("withdrawalFeeReturn", withdrawalFeeReturn);
        // One variable is reused for three merchant-name keys. It is cleared before each read so a
        // missing key does not inherit the previous value.
        String merName = "";
        // Like the earlier fields, these check both that the key exists and that its value is
        // not null.
        if (apk_list.get(position - 1).containsKey("merName")
                && apk_list.get(position - 1).get("merName") != null) {
            merName = apk_list.get(position - 1).get("merName").toString();
        }
        intent.putExtra("merName", merName);
        merName = "";
        if (apk_list.get(position - 1).containsKey("merNameSK")
                && apk_list.get(position - 1).get("merNameSK") != null) {
            merName = apk_list.get(position - 1).get("merNameSK").toString();
        }
        intent.putExtra("merNameSK", merName);
        merName = "";
        if (apk_list.get(position - 1).containsKey("merNameFK")
                && apk_list.get(position - 1).get("merNameFK") != null) {
            merName = apk_list.get(position - 1).get("merNameFK").toString();
        }
        intent.putExtra("merNameFK", merName);
        intent.putExtra("withdrawalFeeSecurities", withdrawalFeeSecurities);


        // This local variable shadows the cdType filter field, so the filter sent with later
        // requests stays as it was.
        String cdType = "";
        if (apk_list.get(position - 1).containsKey("cdType")
                && apk_list.get(position - 1).get("cdType") != null) {
            cdType = apk_list.get(position - 1).get("cdType").toString();
        }
        intent.putExtra("cdType", cdType);

        String FeeType = "";
        if (apk_list.get(position - 1).containsKey("FeeType")
                && apk_list.get(position - 1).get("FeeType") != null) {
            FeeType = apk_list.get(position - 1).get("FeeType").toString();
        }
        intent.putExtra("FeeType", FeeType);
        // A row missing transPayType sends it as empty, as the earlier label step allows.
        intent.putExtra("transPayType", apk_list.get(position - 1).get("transPayType") != null
                ? apk_list.get(position - 1).get("transPayType").toString() : "");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The back button and the image button both close this screen.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.mImage_transact_kf:
                finish();
                break;
            case R.id.mLin_transact_sx:// 筛选
                Intent intent_search = new Intent(getActivity(), SearchActivity.class);
                // Request code 102 is matched in onActivityResult, together with result code 111.
                startActivityForResult(intent_search, 102);
                break;
            default:
                break;
        }
    }

    /**
     * 接收传递回来的数据 备注：request---->requestCode resultCode---->resultCode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 from request 102 is handled. Any other result leaves the filters
        // and the list unchanged.
        if (requestCode == 102 && resultCode == 111) {
            Bundle bundel = data.getExtras();
            strtransStat = bundel.getString("transStat");
            type = bundel.getString("orderType");// 交易类型
            startDate = bundel.getString("startDate");// 交易日期
            endDate = bundel.getString("endDate");// 交易终止日期
            cdType = bundel.getString("cdType");
            couponType = bundel.getString("couponType");
            // Every filter field is replaced and the list reloads from page 1.
            onRefresh();
        }
    }

    /**********
     * 请求http
     ********** @throws JSONException
     */
    public void sendAgentIdRequest() throws JSONException {
        // The request carries the current filters and page. pageSize is sent as the string "10".
        // Without "000" as respCode, only the spinner and the list's refresh state are reset, and
        // the rows and totals stay.
        progressDialog.show();
        String url = UrlConstants.getqueryOrderListUrl();
        JSONObject json = new JSONObject();

        json.put("transStat", strtransStat);
        json.put("orderType", type);
        json.put("startDate", startDate);
        json.put("endDate", endDate);
        json.put("cdType", cdType);
        json.put("couponType", couponType);
        json.put("pageNum", page);
        json.put("pageSize", "10");

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // onLoad runs before parsing so the pull indicator stops even if the body has no
                // usable data.
                LogUtil.i(TAG, "result: " + response);
                onLoad();
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    List<Map<String, Object>> apk_list_new = (List<Map<String, Object>>) map
                            .get("ordersInfo");
                    // Both the list field and the adapter are replaced together. That way a later
                    // load-more, which appends to apk_list, changes the list the adapter displays.
                    apk_list = apk_list_new;
                    adapter = new Transact_ListAdapter(getActivity(), apk_list);
                    transactXListView.setAdapter(adapter);
                    LogUtil.i(TAG, "onResponse: " + apk_list.toString());

                    // An empty result hides the list view entirely.
                    if (apk_list.size() == 0) {
                        transactXListView.setVisibility(View.GONE);
                    } else {
                        transactXListView.setVisibility(View.VISIBLE);
                    }

                    // Missing totals show ¥0.00 instead of leaving the previous value.
                    if (map.containsKey("tradeAmt")) {// 当日交易
                        mText_transact_today.setText("¥" + map.get("tradeAmt").toString());
                    } else {
                        mText_transact_today.setText("¥0.00");
                    }

                    if (map.containsKey("throughAmt")) {// 当月交易
                        mText_transact_months.setText("¥"
                                + map.get("throughAmt").toString());
                    } else {
                        mText_transact_months.setText("¥0.00");
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                // A network failure keeps the current rows and totals and shows a generic error
                // toast.
                progressDialog.dismiss();
                onLoad();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 初始化上下拉视图
     */
    private void initListView() {
        transactXListView = (XListView) findViewById(R.id.homelistview);
        // Both pull directions and automatic loading are on. They call back into onRefresh and
        // onLoadMore.
        transactXListView.setPullRefreshEnable(true);
        transactXListView.setPullLoadEnable(true);
        transactXListView.setAutoLoadEnable(true);
        transactXListView.setXListViewListener(this);
        // Seeds the "last refreshed" label with the current time.
        transactXListView.setRefreshTime(getTime());
    }

    /**********
     * 上拉加载请求http
     ********** @throws JSONException
     */
    public void sendAgentIdRequestMore() throws JSONException {
        // Unlike the first-page request, this one also sends merId and agentId from preferences
        // and appType "android". page must already point at the new page, as set by onLoadMore.
        progressDialog.show();
        String url = UrlConstants.getqueryOrderListUrl();
        JSONObject json = new JSONObject();


        json.put("merId",
                PreferencesUtils.getString(getActivity(),
                        PreferencesUtils.MERID));
        json.put(
                "agentId",
                PreferencesUtils.getString(getActivity(),
                        PreferencesUtils.AGENTID));

        json.put("transStat", strtransStat);
        json.put("orderType", type);
        json.put("startDate", startDate);
        json.put("endDate", endDate);
        json.put("cdType", cdType);
        json.put("couponType", couponType);
        json.put("pageNum", page);
        json.put("pageSize", "10");
        json.put("appType", "android");

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.i(TAG, "result: " + response);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        List<Map<String, Object>> apk_list_new = (List<Map<String, Object>>) map
                                .get("ordersInfo");

                        // New rows are appended to the same list the adapter was built on, so
                        // notifyDataSetChanged is enough to show them.
                        for (int i = 0; i < apk_list_new.size(); i++) {
                            apk_list.add(apk_list_new.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        onLoad();
                        // An empty page shows a toast and undoes page++, so the next pull asks for
                        // the same page again.
                        if (apk_list_new.size() == 0) {
                            page--;
                            Utils.showToast(getActivity(), "暂无数据");
                        }
                    } else {
                        // A respCode other than "000" undoes the page increment without changing
                        // the list.
                        page--;
                        onLoad();
                    }
                } else {
                    // A missing respCode also undoes the page increment.
                    page--;
                    onLoad();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure undoes the increment, so the next load-more asks for the same
                // page again.
                page--;
                onLoad();
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

    }

    private String getTime() {
        // Formats the current time as zero-padded month-day and 24-hour hour:minute for the
        // refresh label.
        return (new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)).format(new Date());
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 means the response replaces the rows instead of appending to them.
        page = 1;
        try {
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request and rolled back when the request fails or
        // returns an empty page.
        page++;
        try {
            sendAgentIdRequestMore();
        } catch (JSONException e) {
            // If the request body cannot be built, nothing was sent, so the page is restored at
            // once.
            page--;
            e.printStackTrace();
        }
    }

    /**
     * Called on every response path, whether success, failure or error. It ends both pull states
     * and updates the refresh-time label.
     */
    private void onLoad() {
        transactXListView.stopRefresh();
        transactXListView.stopLoadMore();
        transactXListView.setRefreshTime(getTime());
    }
}
