/*
 * Shows a merchant's goods in a pull-to-refresh list and sends a tap either to a web page for the
 * good or to a detail screen. The launch extras read in initLayout fix the merchant id, the mode
 * flag upgoog and the friend data passed on with a tap. onRefresh resets page to 1, and
 * sendgetKbgoodinfo then replaces apk_list and the adapter. onLoadMore raises page, and
 * sendGetKbgoodinfoMore appends to the same list object the adapter holds. Both requests post the
 * goods query with the stored token, and both call onLoad to stop the list's spinners.
 */
package com.project.purse.activity.merkb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//全部商品
public class AllgoodsActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView goosdlistview;
    private Allgoods_ListAdapter adapter;
    /**
     * Page number sent as pageNum: 1 after a refresh, raised before each load-more request, and
     * lowered again when that request brings nothing.
     */
    private int page = 1;
    /**
     * Rows as returned under goodList. The adapter reads this same list object, so appending here
     * shows after notifyDataSetChanged, while assigning a new list needs a new adapter.
     */
    private List<Map<String, Object>> apk_list = new ArrayList<Map<String, Object>>();
    private TextView tv_title;
    private String merkbId = "";
    /**
     * Mode flag from the launch intent. "1" makes a tap open the web page for the good; any other
     * value opens AllgoodsContentActivity. The adapter is given it too.
     */
    private String upgoog = "";
    private String myMerkbType = "";
    private String friendName = "";
    private String friendId = "";
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_all_goods);
        myMerkbType = getIntent().getStringExtra("myMerkbType");
        merkbId = getIntent().getStringExtra("merkbId");
        friendName = getIntent().getStringExtra("friendName");
        friendId = getIntent().getStringExtra("friendId");
        upgoog = getIntent().getStringExtra("upgoog");

        LogUtil.i("initLayout: upgoog:" + upgoog + ",merkbId:" + merkbId + ",myMerkbType:" + myMerkbType + ",friendName:" + friendName + ",friendId:" + friendId);

    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("全部商品");
        initListView();
        adapter = new Allgoods_ListAdapter(getActivity(), apk_list, upgoog);
        goosdlistview.setAdapter(adapter);

        goosdlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                list_OnItemClickListener(position);
            }
        });
        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        AllgoodsActivity.this.onRefresh();
    }

    /**
     * The list position is one ahead of the list index, so tapping position 1 reads apk_list entry
     * 0. A missing goodType counts as "1".
     */
    private void list_OnItemClickListener(int position) {

        String goodId = apk_list.get(position - 1).get("goodId").toString();
        String goodType = apk_list.get(position - 1).containsKey("goodType") ? apk_list.get(position - 1).get("goodType").toString() : "1";
        LogUtil.i("list_OnItemClickListener: " + goodId);
        if (upgoog.equals("1")) {
            // Type "3" is the type the adapter marks with the img_good_meng3 badge, and such a
            // good only gets a toast here.
            if (goodType.equals("3")) {
                Utils.showToast("此商品审核中，请耐心等待！");
            } else {
                // goodId is added as a query fragment to the goods page URL built by
                // UrlConstants_html; for example, goodId 42 gives "&goodId=42".
                startActivity(new Intent(getActivity(), XYKtActivity_new.class)
                        .putExtra("content", new UrlConstants_html(getActivity(), "&goodId=" + goodId).getUrl_goodsup()));
            }
        } else {
            Intent intent = new Intent(getActivity(), AllgoodsContentActivity.class);
            intent.putExtra("merkbId", merkbId);
            intent.putExtra("myMerkbType", myMerkbType);
            intent.putExtra("friendName", friendName);
            intent.putExtra("friendId", friendId);
            intent.putExtra("goodId", goodId);
            // Each extra falls back to "" when its key is absent, except goodType, which falls
            // back to "1" as for goodType above.
            intent.putExtra("goodType", apk_list.get(position - 1).containsKey("goodType") ? apk_list.get(position - 1).get("goodType").toString() : "1");
            intent.putExtra("goodMsg", apk_list.get(position - 1).containsKey("goodMsg") ? apk_list.get(position - 1).get("goodMsg").toString() : "");
            intent.putExtra("goodName", apk_list.get(position - 1).containsKey("goodName") ? apk_list.get(position - 1).get("goodName").toString() : "");
            intent.putExtra("goodlogo", apk_list.get(position - 1).containsKey("goodlogo") ? apk_list.get(position - 1).get("goodlogo").toString() : "");
            intent.putExtra("goodAmt", apk_list.get(position - 1).containsKey("goodAmt") ? apk_list.get(position - 1).get("goodAmt").toString() : "");
            intent.putExtra("goodDescribe", apk_list.get(position - 1).containsKey("goodDescribe") ? apk_list.get(position - 1).get("goodDescribe").toString() : "");
            intent.putExtra("goodNorms", apk_list.get(position - 1).containsKey("goodNorms") ? apk_list.get(position - 1).get("goodNorms").toString() : "");
            startActivity(intent);
            // This screen closes after opening the detail screen, so going back does not return
            // here.
            finish();
        }
    }

    /**
     * Loads the first page. On respCode "000" the whole list is replaced by goodList and a new
     * adapter is set, because the old adapter still holds the previous list. Any other code leaves
     * the list as it was.
     */
    public void sendgetKbgoodinfo() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getgetKbgoodinfo();
        JSONObject object = new JSONObject();
        object.put("merkbId", merkbId);
        object.put("pageNum", page);
        // pageSize is sent as the string "10", while pageNum is sent as a number.
        object.put("pageSize", "10");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i(TAG, "result: " + result);
                // Stops both the refresh and the load-more indicators before the result is
                // checked, so they stop even when respCode is not "000".
                onLoad();
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    apk_list = (List<Map<String, Object>>) map.get("goodList");
                    LogUtil.i(TAG, "onResponse222: " + apk_list.toString());
                    adapter = new Allgoods_ListAdapter(getActivity(), apk_list, upgoog);
                    goosdlistview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                onLoad();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    private void initListView() {
        goosdlistview = findViewById(R.id.goosdlistview);
        goosdlistview.setPullRefreshEnable(true);
        goosdlistview.setPullLoadEnable(true);
        goosdlistview.setAutoLoadEnable(true);
        goosdlistview.setXListViewListener(this);
        goosdlistview.setRefreshTime(getTime());
    }

    //上拉加载更多
    public void sendGetKbgoodinfoMore() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getgetKbgoodinfo();
        JSONObject object = new JSONObject();
        object.put("merkbId", merkbId);
        object.put("pageNum", page);
        object.put("pageSize", "10");
        object.put("appType", "android");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                LogUtil.i(TAG, "result: " + result);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    List<Map<String, Object>> apk_list_nextPage = (List<Map<String, Object>>) map.get("goodList");
                    if (apk_list_nextPage != null && apk_list_nextPage.size() > 0) {
                        apk_list.addAll(apk_list_nextPage);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty next page moves page back, so the next pull asks for the same
                        // page number again.
                        page -= 1;
                        Utils.showToast(getActivity(), "暂无数据");
                    }
                } else {
                    // A reply other than "000" rolls page back as well, and so does a network
                    // error below.
                    page -= 1;
                }
                onLoad();
            }

            @Override
            public void onErrorResponse() {
                page -= 1;
                onLoad();
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Timestamp shown in the list header as month-day hour:minute, in the China locale.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next load-more ask for page 2.
        page = 1;
        try {
            sendgetKbgoodinfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before sending so the request carries the new number. For example, from 2 it asks
        // for page 3, and stays at 3 only if that page has goods.
        page += 1;
        try {
            sendGetKbgoodinfoMore();
        } catch (JSONException e) {
            // Building the request body failed, so no request went out and the increment is
            // undone.
            page -= 1;
            e.printStackTrace();
        }
    }

    /**
     * Called from both request paths, so it stops both indicators whichever one is running.
     */
    private void onLoad() {
        goosdlistview.stopRefresh();
        goosdlistview.stopLoadMore();
        goosdlistview.setRefreshTime(getTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1, which drops any pages appended before.
        AllgoodsActivity.this.onRefresh();
    }
}
