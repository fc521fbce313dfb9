/*
 * Shows a paged list of orders for the saved merchant, fetched from the order-list service and
 * filtered by an order type code, and opens a detail screen for a tapped row. initView wires the
 * title bar, a popup of seven filter buttons and the list, picks the starting type from the
 * "title" extra, then requests page 1. Pull-to-refresh resets page to 1 and replaces the rows,
 * while load-more advances page and appends rows. Both paths share the fields type, page and
 * apk_list, and both end in onLoad, which stops the list's indicators. A row tap copies that row's
 * fields into instance fields and passes them as extras to MessageContentActivity.
 */
package com.project.purse.activity.selfcenter.tixian;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.tran.MessageContentActivity;
import com.project.purse.activity.home.tran.Transact_ListAdapter;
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
 * Implementing IXListViewListener lets the list call onRefresh and onLoadMore; initListView
 * registers this activity as that listener.
 */
public class MessageListOldActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView homelistview;
    private TextView tv_title;
    private TextView tv_right;
    private Transact_ListAdapter adapter;
    private View views;
    private RelativeLayout rel_title;
    private ImageButton leftButton;
    /**
     * Order type code sent as orderType in every request. It is empty for the first popup button
     * and otherwise 200, 300, 500, 700, 800 or 900, set by a popup button or by the title check at
     * the end of initView.
     */
    private String type = "";
    /**
     * One-based page number sent as pageNum. onRefresh resets it to 1, onLoadMore raises it, and
     * the load-more path lowers it again after an empty page or a failure.
     */
    private int page = 1;
    /**
     * One map per order, taken from ordersInfo. A first-page response replaces the whole list, and
     * load-more appends to it.
     */
    private List<Map<String, Object>> apk_list = new ArrayList<>();
    /**
     * A new popup is created on each tap of tv_right. setInitTvs dismisses it, so that method may
     * only run once the popup has been shown.
     */
    PopupWindow pw;
    private TextView tv_fl1, tv_fl2, tv_fl3, tv_fl4, tv_fl5, tv_fl6, tv_7;
    /**
     * Detail values for the most recently tapped row. Most are overwritten only when that row has
     * the key, so a value can carry over from an earlier tap.
     */
    private String cardNo = "", bankName = "", statusText = "", typeText = "", orderAmt = "", fullOrderNum = "";
    private String orderFee = "", createDateTime = "", str_ordernum = "";
    private String accType = "", strtype = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.messagelistold);
    }

    /***
     * 关闭分类弹出框并重置分类按钮样式
     */
    public void setInitTvs() {
        // Each filter button calls this and then highlights itself, so only the button just
        // pressed is blue with white text. The next tap on tv_right inflates a new layout anyway.
        pw.dismiss();
        tv_fl1.setBackgroundResource(R.drawable.shape_button_gray);
        tv_fl2.setBackgroundResource(R.drawable.shape_button_gray);
        tv_fl3.setBackgroundResource(R.drawable.shape_button_gray);
        tv_fl4.setBackgroundResource(R.drawable.shape_button_gray);
        tv_fl5.setBackgroundResource(R.drawable.shape_button_gray);
        tv_fl6.setBackgroundResource(R.drawable.shape_button_gray);
        tv_7.setBackgroundResource(R.drawable.shape_button_gray);
        tv_fl1.setTextColor(getResources().getColor(R.color.blues));
        tv_fl2.setTextColor(getResources().getColor(R.color.blues));
        tv_fl3.setTextColor(getResources().getColor(R.color.blues));
        tv_fl4.setTextColor(getResources().getColor(R.color.blues));
        tv_fl5.setTextColor(getResources().getColor(R.color.blues));
        tv_fl6.setTextColor(getResources().getColor(R.color.blues));
        tv_7.setTextColor(getResources().getColor(R.color.blues));
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Must run before the adapter is attached below, because homelistview is assigned here.
        initListView();
        views = findViewById(R.id.views);
        rel_title = (RelativeLayout) findViewById(R.id.rel_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        // The same "title" extra is checked again at the end of this method to choose the starting
        // order type.
        tv_title.setText(getIntent().getExtras().getString("title"));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new layout is inflated on every tap, so the tv_fl fields and tv_7 are pointed
                // at the new popup's buttons each time.
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fenlei, null, true);
                RelativeLayout rel = (RelativeLayout) layout.findViewById(R.id.viewalpha);
                LinearLayout line1 = (LinearLayout) layout.findViewById(R.id.liness);
                LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams) line1.getLayoutParams();
                // The popup is WRAP_CONTENT, so the button row is stretched to the full screen
                // width here.
                para1.width = Utils.getScreenWidth(MessageListOldActivity.this);
                line1.setLayoutParams(para1);
                tv_fl1 = (TextView) layout.findViewById(R.id.tv_fl1);
                tv_fl2 = (TextView) layout.findViewById(R.id.tv_fl2);
                tv_fl3 = (TextView) layout.findViewById(R.id.tv_fl3);
                tv_fl4 = (TextView) layout.findViewById(R.id.tv_fl4);
                tv_fl5 = (TextView) layout.findViewById(R.id.tv_fl5);
                tv_fl6 = (TextView) layout.findViewById(R.id.tv_fl6);
                tv_7 = (TextView) layout.findViewById(R.id.tv_7);
                tv_fl1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing type sends an empty orderType, so no type code is selected in
                        // the request.
                        type = "";
                        setInitTvs();
                        tv_fl1.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_fl1.setTextColor(getResources().getColor(R.color.white));
                        // onRefresh sets page back to 1, so a new filter always loads from the
                        // first page.
                        onRefresh();
                    }
                });
                tv_fl2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The remaining buttons follow the same steps with a fixed code. The
                        // labels for these codes appear in the orderType table of the row click
                        // handler.
                        type = "200";
                        setInitTvs();
                        tv_fl2.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_fl2.setTextColor(getResources().getColor(R.color.white));
                        onRefresh();
                    }
                });
                tv_fl3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "300";
                        setInitTvs();
                        tv_fl3.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_fl3.setTextColor(getResources().getColor(R.color.white));
                        onRefresh();
                    }
                });
                tv_fl4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "800";
                        setInitTvs();
                        tv_fl4.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_fl4.setTextColor(getResources().getColor(R.color.white));
                        onRefresh();
                    }
                });
                tv_fl5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "500";
                        setInitTvs();
                        tv_fl5.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_fl5.setTextColor(getResources().getColor(R.color.white));
                        onRefresh();
                    }
                });
                tv_fl6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "700";
                        setInitTvs();
                        tv_fl6.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_fl6.setTextColor(getResources().getColor(R.color.white));
                        onRefresh();
                    }
                });
                tv_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = "900";
                        setInitTvs();
                        tv_7.setBackgroundResource(R.drawable.shape_button_blue);
                        tv_7.setTextColor(getResources().getColor(R.color.white));
                        onRefresh();
                    }
                });
                layout.setVisibility(View.VISIBLE);
                // The last argument makes the popup focusable, so it takes input while it is
                // shown.
                pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw.setBackgroundDrawable(new ColorDrawable(0));
                pw.setOutsideTouchable(false);
                // Anchored directly under the title bar with no offset.
                pw.showAsDropDown(rel_title, 0, 0);
                // The literal is octal zero, so this is the same fully transparent colour that was
                // set before the popup was shown.
                ColorDrawable dw = new ColorDrawable(0000000000);
                pw.setBackgroundDrawable(dw);
                // Applies the changed background to the popup that is already showing.
                pw.update();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An adapter over the still-empty list is attached now, so the list has one before the
        // first response arrives.
        adapter = new Transact_ListAdapter(getActivity(), apk_list);
        homelistview.setAdapter(adapter);
        homelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // i is the list position, and rows are read at i - 1. Position 1 therefore maps to
                // apk_list index 0. Each field is copied only when its key is present and not
                // null.
                if (apk_list.get(i - 1).containsKey("cardNo") && apk_list.get(i - 1).get("cardNo") != null) {
                    cardNo = apk_list.get(i - 1).get("cardNo").toString();
                }
                if (apk_list.get(i - 1).containsKey("bankName") && apk_list.get(i - 1).get("bankName") != null) {
                    bankName = apk_list.get(i - 1).get("bankName").toString();
                }
                // "S" maps to success and "F" to failure; any other status, including an empty
                // one, is shown as pending. When the key is missing, statusText keeps the text from the
                // previously tapped row.
                if (apk_list.get(i - 1).containsKey("orderStatus") && apk_list.get(i - 1).get("orderStatus") != null) {
                    if (apk_list.get(i - 1).get("orderStatus").toString().equals("S")) {
                        statusText = "成功";
                    } else if (apk_list.get(i - 1).get("orderStatus").toString().equals("F")) {
                        statusText = "失败";
                    } else {
                        statusText = "待处理";
                    }
                }
                // An orderType code not listed below leaves typeText unchanged, so it can still hold
                // the label of an earlier row. The filter codes sent by the popup buttons (200,
                // 300, 500, 700, 800, 900) are all present in this table.
                if (apk_list.get(i - 1).containsKey("orderType") && apk_list.get(i - 1).get("orderType") != null) {
                    // The raw code is kept in strtype and is also sent as the "strtype" extra next
                    // to its label.
                    strtype = apk_list.get(i - 1).get("orderType").toString();
                    if (strtype.equals("100")) {
                        typeText = "佣金_代理";
                    } else if (strtype.equals("200")) {
                        typeText = "支付宝_二维码";
                    } else if (strtype.equals("300")) {
                        typeText = "微信_二维码";
                    } else if (strtype.equals("400")) {
                        typeText = "NFC";
                    } else if (strtype.equals("500")) {
                        typeText = "银联在线";
                    } else if (strtype.equals("600")) {
                        typeText = "卡头 ";
                    } else if (strtype.equals("700")) {
                        typeText = "提现_现金";
                    } else if (strtype.equals("800")) {
                        typeText = "转账";
                    } else if (strtype.equals("110")) {
                        typeText = "佣金_流量";
                    } else if (strtype.equals("210")) {
                        typeText = "支付宝_扫码";
                    } else if (strtype.equals("220")) {
                        typeText = "支付宝_服务窗";
                    } else if (strtype.equals("310")) {
                        typeText = "微信_扫码";
                    } else if (strtype.equals("320")) {
                        typeText = "微信_公众号";
                    } else if (strtype.equals("710")) {
                        typeText = "提现_佣金";
                    } else if (strtype.equals("900")) {
                        typeText = "京东_二维码";
                    } else if (strtype.equals("910")) {
                        typeText = "京东_扫码";
                    }
                }
                if (apk_list.get(i - 1).containsKey("orderAmt") && apk_list.get(i - 1).get("orderAmt") != null) {
                    orderAmt = apk_list.get(i - 1).get("orderAmt").toString();
                }
                if (apk_list.get(i - 1).containsKey("fullOrderNum") && apk_list.get(i - 1).get("fullOrderNum") != null) {
                    fullOrderNum = apk_list.get(i - 1).get("fullOrderNum").toString();
                }
                if (apk_list.get(i - 1).containsKey("orderNum") && apk_list.get(i - 1).get("orderNum") != null) {
                    str_ordernum = apk_list.get(i - 1).get("orderNum").toString();
                }
                if (apk_list.get(i - 1).containsKey("orderFee") && apk_list.get(i - 1).get("orderFee") != null) {
                    orderFee = apk_list.get(i - 1).get("orderFee").toString();
                }
                if (apk_list.get(i - 1).containsKey("createDateTime") && apk_list.get(i - 1).get("createDateTime") != null) {
                    createDateTime = apk_list.get(i - 1).get("createDateTime").toString();
                }
                // Unlike the fields above, accType is cleared when the row lacks it, so it never
                // carries over from an earlier tap.
                if (apk_list.get(i - 1).containsKey("accType") && apk_list.get(i - 1).get("accType") != null) {
                    accType = apk_list.get(i - 1).get("accType").toString();
                } else {
                    accType = "";
                }
                Intent intent = new Intent(getActivity(), MessageContentActivity.class);
                // str1 to str7 carry, in order, the card number, bank name, status label, type
                // label, amount, fee and creation time.
                intent.putExtra("str1", cardNo);
                intent.putExtra("str2", bankName);
                intent.putExtra("str3", statusText);
                intent.putExtra("str4", typeText);
                intent.putExtra("str5", orderAmt);
                intent.putExtra("str6", orderFee);
                intent.putExtra("str7", createDateTime);
                intent.putExtra("ordernum", str_ordernum);
                intent.putExtra("accType", accType);
                intent.putExtra("strtype", strtype);
                intent.putExtra("fullOrderNum", fullOrderNum);
                // This screen always sends these extras as empty strings.
                intent.putExtra("orderId", "");
                intent.putExtra("withdrawalFee", "");
                intent.putExtra("withdrawalFeeSecurities", "");
                intent.putExtra("merName", "");
                intent.putExtra("merNameSK", "");
                intent.putExtra("merNameFK", "");
                intent.putExtra("FeeType", "");
                intent.putExtra("withdrawalFeeReturn", "");
                // These optional fields fall back to an empty string when the key is absent or its
                // value is null.
                intent.putExtra("remark", apk_list.get(i - 1).get("remark") != null ? apk_list.get(i - 1).get("remark").toString() : "");
                intent.putExtra("finishDate", apk_list.get(i - 1).get("finishDate") != null ? apk_list.get(i - 1).get("finishDate").toString() : "");
                intent.putExtra("finishErrorInfo", apk_list.get(i - 1).get("finishErrorInfo") != null ? apk_list.get(i - 1).get("finishErrorInfo").toString() : "");
                intent.putExtra("finishStatus", apk_list.get(i - 1).get("finishStatus") != null ? apk_list.get(i - 1).get("finishStatus").toString() : "");
                intent.putExtra("couponAmt", apk_list.get(i - 1).get("couponAmt") != null ? apk_list.get(i - 1).get("couponAmt").toString() : "");
                intent.putExtra("couponType", apk_list.get(i - 1).get("couponType") != null ? apk_list.get(i - 1).get("couponType").toString() : "");
                intent.putExtra("cdType", apk_list.get(i - 1).get("cdType") != null ? apk_list.get(i - 1).get("cdType").toString() : "");
                // Like the neighbouring fields, a row without transPayType sends it as empty.
                intent.putExtra("transPayType", apk_list.get(i - 1).get("transPayType") != null ? apk_list.get(i - 1).get("transPayType").toString() : "");
                startActivity(intent);
            }
        });
        try {
            // A title equal to "提现记录" starts the list on type 700; any other title starts it on
            // type 800. The first page is then requested. The JSONException can only come from
            // building the request body.
            if (getIntent().getExtras().getString("title").equals("提现记录")) {
                type = "700";
            } else {
                type = "800";
            }
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body for the current page from the saved merchant id, type and page, with
     * txType "1" and a page size of 10 sent as a string, and posts it with the saved token. Only a
     * respCode of "000" changes the rows. Any other response leaves the list as it was, and page
     * is never changed here.
     */
    public void sendAgentIdRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getqueryOrderListUrl();
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonobj.put("transStat", "");
        jsonobj.put("orderType", type);
        jsonobj.put("txType", "1");
        jsonobj.put("pageNum", page);
        jsonobj.put("pageSize", "10");
        jsonobj.put("appType", "android");
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                // The indicators are stopped before respCode is checked, so they stop on any
                // response.
                onLoad();
                progressDialog.dismiss();
                Map<String, Object> mapdata = parseJsonMap(result);
                LogUtil.i(BaseActivity.TAG, "onResponse: mapdata=" + mapdata.toString());
                if (mapdata.get("respCode") != null && mapdata.get("respCode").toString().equals("000")) {
                    // The ordersInfo list from the parsed response replaces the rows. A new
                    // adapter is bound to it, so the adapter that load-more later notifies is the
                    // one made here.
                    List<Map<String, Object>> data = (List<Map<String, Object>>) mapdata.get("ordersInfo");
                    apk_list = data;
                    adapter = new Transact_ListAdapter(getActivity(), apk_list);
                    homelistview.setAdapter(adapter);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                onLoad();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        // The token from preferences is passed with the request, the same way as in the load-more
        // request.
        httpRequest.postToken(url, jsonobj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Pull-to-refresh calls onRefresh. Load-more, whether triggered by hand or automatically,
     * calls onLoadMore.
     */
    private void initListView() {
        homelistview = (XListView) findViewById(R.id.homelistview);
        // 设置是否下拉刷新
        homelistview.setPullRefreshEnable(true);
        // 设置是否加载更多
        homelistview.setPullLoadEnable(true);
        // 设置是否自动加载
        homelistview.setAutoLoadEnable(true);
        // The listener must be registered, or pulling and loading more would not reach onRefresh
        // and onLoadMore.
        homelistview.setXListViewListener(this);
        // 更新刷新时间
        homelistview.setRefreshTime(getTime());
    }

    /**
     * Requests the page already advanced by onLoadMore. The body matches the first-page request
     * except that no txType is sent. Example: after a refresh, page is 1. A load-more asks for
     * page 2 and ten rows arrive, so the list grows from 10 to 20. The next load-more asks for
     * page 3. If it gets zero rows, page returns to 2, and the following load-more asks for page 3
     * again.
     */
    public void sendAgentIdRequestMore() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getqueryOrderListUrl();
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonobj.put("transStat", "");
        jsonobj.put("orderType", type);
        jsonobj.put("pageNum", page);
        jsonobj.put("pageSize", "10");
        jsonobj.put("appType", "android");
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> mapdata = parseJsonMap(result);
                LogUtil.i(BaseActivity.TAG, "onResponse: mapdata=" + mapdata.toString());
                if (mapdata.get("respCode") != null) {
                    if (mapdata.get("respCode").toString().equals("000")) {
                        List<Map<String, Object>> data = (List<Map<String, Object>>) mapdata.get("ordersInfo");
                        // Rows are appended in server order after the existing ones. An empty page
                        // adds nothing, undoes page++ and shows the "no data" toast.
                        for (int i = 0; i < data.size(); i++) {
                            apk_list.add(data.get(i));
                        }
                        // Notifies the adapter created by the last first-page response, or the
                        // initial one if no such response has arrived.
                        adapter.notifyDataSetChanged();
                        onLoad();
                        if (data.size() == 0) {
                            page--;
                            Utils.showToast(getActivity(), "暂无数据");
                        }
                    } else {
                        // Any respCode other than "000", or none at all, counts as a failed page.
                        // The page number is rolled back so the same page is asked for next time.
                        page--;
                        onLoad();
                    }
                } else {
                    page--;
                    onLoad();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network error also rolls page back. This keeps page equal to the last page
                // actually loaded.
                page--;
                onLoad();
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, jsonobj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 获取当前时间
     */
    private String getTime() {
        // Month-day and 24-hour hour:minute with no year, shown as the list's last refresh time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from the first page. The response replaces the rows instead of
        // appending, so no rows are duplicated.
        page = 1;
        try {
            // A JSONException here leaves page at 1, which already matches the page being
            // requested.
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request is sent and rolled back when the
        // request fails or returns an empty page.
        page++;
        try {
            sendAgentIdRequestMore();
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent, so the increment is undone at once.
            page--;
            e.printStackTrace();
        }
    }

    /**
     * Called on both success and failure paths. It stops both indicators, whichever one started,
     * and stamps the current time as the refresh time.
     */
    private void onLoad() {
        homelistview.stopRefresh();
        homelistview.stopLoadMore();
        homelistview.setRefreshTime(getTime());
    }
}
