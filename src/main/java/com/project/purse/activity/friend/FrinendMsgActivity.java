/*
 * Shows the chat history between the current user and one friend as a two-sided list, and opens a
 * payment screen for that friend or a detail screen for a tapped message. All rows live in one
 * shared list that the adapter reads. initView first fills that list from the local
 * msg_DbServerTest store. Every onResume then calls onLoadMore, which resets page to 1, fetches
 * the newest 10 rows, replaces the list and saves each row locally. A pull calls onRefresh, which
 * steps page forward and puts that older page above the shown rows without storing it.
 */
package com.project.purse.activity.friend;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListViewMsg;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.TimeUtil;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.merkb.MerContentActivity;
import com.project.purse.activity.merkb.MerTrandPayActivity;
import com.project.purse.activity.merkb.MerTrandReceiveActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.sql.MsgFriendBase;
import com.project.purse.util.sql.msg_DbServerTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class FrinendMsgActivity extends BaseActivity implements XListViewMsg.IXListViewListener {
    /**
     * Taken from the activity in initLayout and used by getView to inflate rows, so initLayout
     * must run before the adapter draws anything.
     */
    private LayoutInflater layoutInflater;
    private XListViewMsg mListView_friend_msg;
    /**
     * Replaced by a new instance after every successful first-page load;
     * sendQueryFriendchitchatMore notifies whichever instance is current at that moment.
     */
    FriendmsgAdapter mFriendmsgAdapter;
    private ImageView mImage_friend_payment;
    private TextView mText_friend_name;
    private LinearLayout mLin_left, mLin_right;
    private TextView tv_title;
    /**
     * Holds the int extra as text, so a missing extra gives "0"; sent in every request and used
     * with the merchant id as the local store key.
     */
    private String friendId = "";
    private String friendName = "";
    /**
     * Both flags are filled in initLayout, with defaults when the extra is absent, and are only
     * read by the pay button's checks.
     */
    private String applymerType = "";
    private String applyType = "";
    private ImageView mImage_right;
    /**
     * The single row list shared by the adapter and both requests. Older pages are inserted at
     * index 0, so the earliest page ends up on top and the newest rows at the bottom.
     */
    private final ArrayList<MsgFriendBase> mXList_EcentBean = new ArrayList<MsgFriendBase>();

    /**
     * Created lazily in initView; the first-page response creates it again only if it is still
     * null.
     */
    private msg_DbServerTest msgDbServerTest = null;
    /**
     * Stays "" until a first-page response carries friendmerkbId, and the pay button passes
     * whatever it holds at tap time.
     */
    String friendmerkbId = "";//好友商户id
    /**
     * A relative path that getView appends to SERVER_IP + "/getImage/" for the friend's avatar; an
     * empty value shows the fallback drawable instead.
     */
    String chitchatlogo = "";//好友持卡人头像

    /**
     * Number of pages loaded: 1 after onLoadMore, raised by each pull and stepped back when that
     * page fails or is empty. Example: after two good pulls page is 3; a third pull asks for 4,
     * gets no rows and returns to 3.
     */
    private int page = 1;


    /**
     * Reads the intent extras before any view exists; initView relies on friendName, the two type
     * flags and layoutInflater set here.
     */
    @Override
    public void initLayout() {
        // Registers this activity with the application object through addFriendActivity before the
        // layout is set.
        BaseApplication.getInstance().addFriendActivity(FrinendMsgActivity.this);
        setContentView(R.layout.activity_friend_msg);
        layoutInflater = LayoutInflater.from(getActivity());
        // getIntExtra returns 0 when the extra is missing, so friendId becomes "0" in that case.
        friendId = getIntent().getIntExtra("friendId", 0) + "";
        friendName = getIntent().getStringExtra("friendName");
        //商户标识 0-持卡人  1-商户
        applymerType = getIntent().getStringExtra("applymerType");
        applyType = getIntent().getStringExtra("applyType");

        // Missing extras fall back to applymerType "0", which makes the pay button stop with a
        // toast, and applyType "1", which passes the status check.
        applymerType = (applymerType == null) ? "0" : applymerType;
        applyType = (applyType == null) ? "1" : applyType;
        LogUtil.i("initLayout: friendId:" + friendId + ",friendName:" + friendName + ",applymerType:" + applymerType + ",applyType:" + applyType);
    }

    @Override
    public void initView() {
        mListView_friend_msg = findViewById(R.id.mListView_friend_msg);
        initListView();
        mImage_friend_payment = findViewById(R.id.mImage_friend_payment);
        mLin_left = findViewById(R.id.mLin_left);
        mLin_right = findViewById(R.id.mLin_right);
        mImage_right = findViewById(R.id.mImage_right);

        tv_title = findViewById(R.id.tv_title);
        mText_friend_name = findViewById(R.id.mText_friend_name);
        tv_title.setText(friendName);
        mText_friend_name.setText("向" + friendName + "付款");
        // The right header area is always shown here; tapping it opens the friend detail screen.
        mLin_right.setVisibility(View.VISIBLE);
        mFriendmsgAdapter = new FriendmsgAdapter();
        mListView_friend_msg.setAdapter(mFriendmsgAdapter);
        mFriendmsgAdapter.notifyDataSetChanged();
        Utils.getListHeight(mListView_friend_msg);
        // The left header area only closes this screen.
        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImage_friend_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 向好友付款
                if (applymerType.equals("0")) {
                    Utils.showToast(friendName + "未开通店铺，无法进行付款");
                    return;
                }
                if (applyType.equals("3")) {//状态异常
                    Utils.showToast(friendName + "状态异常，无法进行付款");
                    return;
                }
                // Reached only when the friend has a shop and a normal status. friendmerkbId is
                // sent as it stands, so a tap before the first response arrives passes "".
                startActivity(new Intent(getActivity(), MerContentActivity.class)
                        .putExtra("merkbId", friendmerkbId) // 商户id
                        .putExtra("friendId", friendId)
                        .putExtra("myMerkbType", "0")
                        .putExtra("friendName", friendName));
            }
        });
        mLin_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FrinendContentModifyActivity.class);
                intent.putExtra("friendId", friendId);
                intent.putExtra("friendName", friendName);
                startActivity(intent);
                // This chat is finished after the detail screen starts, so going back from the
                // detail screen does not return to this instance.
                FrinendMsgActivity.this.finish();
            }
        });
        // Built once here; the response handler reuses this instance when it saves rows.
        if (msgDbServerTest == null) {
            msgDbServerTest = new msg_DbServerTest(getActivity());
        }
        // Cached rows are read under the MERID preference, but saved under HttpRequest.merId, so
        // both must hold the same id for the cache to be found.
        String merId = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
        // Cached rows show at once and stay until the request started in onResume replaces them;
        // with no saved rows the list stays empty until then.
        if (msgDbServerTest.getCount(merId, friendId) > 0) {
            mXList_EcentBean.clear();
            mXList_EcentBean.addAll(msgDbServerTest.getFind(merId, friendId));
            mFriendmsgAdapter.notifyDataSetChanged();
            // Fewer than 5 rows lay out from the top; 5 or more stack from the bottom so the
            // newest row sits at the bottom edge. Example: 3 rows start at the top, 10 rows end at
            // the bottom.
            if (mXList_EcentBean.size() < 5) {
                mListView_friend_msg.setStackFromBottom(false);
            } else {
                mListView_friend_msg.setStackFromBottom(true);
            }
        }
    }

    /**
     * Both pull directions are enabled with auto loading off, and this activity is the listener.
     * By the code, onRefresh fetches the older page while onLoadMore reloads the first page.
     */
    private void initListView() {
        mListView_friend_msg.setPullRefreshEnable(true);
        mListView_friend_msg.setPullLoadEnable(true);
        mListView_friend_msg.setAutoLoadEnable(false);
        mListView_friend_msg.setXListViewListener(this);
        mListView_friend_msg.setRefreshTime(getTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so page resets to 1 and any older pages added by
        // earlier pulls are dropped when the first page replaces the list.
        onLoadMore();
    }

    /**
     * Called from both content areas of a row; the position is the row's index in the shared list.
     */
    private void list_OnItemClickListener(int position) {
        startTrandType(position);
    }

    /**
     * The position must be a valid index in the shared list at tap time.
     */
    private void startTrandType(int position) {
        Intent intent;
        LogUtil.i("list_OnItemClickListener: " + mXList_EcentBean.get(position).getChitchatTrandType());
        // A message without chitchatTrandType (kept as "") counts as type 0, and getOrderStatus()
        // must be non-null. Types 0 and 1 with status "I" open the pay screen.
        // Every other combination opens the receive screen.
        String trandType = mXList_EcentBean.get(position).getChitchatTrandType();
        // A non-numeric type throws NumberFormatException here. Example: "1" with status "I" opens
        // the pay screen, while "5" opens the receive screen whatever the status.
        int chitchatTrandType = trandType.isEmpty() ? 0 : Integer.valueOf(trandType);
        String orderStatus = mXList_EcentBean.get(position).getOrderStatus().toString();
        if (chitchatTrandType < 2) {
            if (orderStatus.equals("I")) {
                intent = new Intent(getActivity(), MerTrandPayActivity.class);
            } else {
                intent = new Intent(getActivity(), MerTrandReceiveActivity.class);
            }
        } else {
            intent = new Intent(getActivity(), MerTrandReceiveActivity.class);
        }
        // chitchatTrandType is sent as the parsed number, so a stored "" reaches the next screen
        // as "0".
        intent.putExtra("chitchatTrand", mXList_EcentBean.get(position).getChitchatTrand());
        intent.putExtra("friendId", friendId);
        intent.putExtra("friendName", friendName);
        intent.putExtra("merkbId", mXList_EcentBean.get(position).getMerkbId());
        intent.putExtra("msgId", mXList_EcentBean.get(position).getChitchatId());
        intent.putExtra("orderAmt", mXList_EcentBean.get(position).getOrderAmt());
        intent.putExtra("chitchatTrandType", "" + chitchatTrandType);
        startActivity(intent);
    }


    /**
     * Always asks for pageNum 1 whatever page holds; pageSize goes as the string "10" while
     * pageNum is sent as a number.
     */
    public void sendQueryFriendchitchat() throws JSONException {
        progressDialog.show();
        LogUtil.i("sendQueryFriendchitchat: 刷新");
        String queryFriendchitchat = UrlConstants.getQueryFriendchitchat();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("friendId", friendId);
        jsonObject.put("pageNum", 1);
        jsonObject.put("pageSize", "10");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                // The dialog and the pull header are stopped before parsing, so they end even when
                // the response code is not "000".
                progressDialog.dismiss();
                onLoad();
                Map<String, Object> stringObjectMap = parseJsonMap(result);
                // Any other code leaves the shown rows, including cached ones, untouched.
                if (stringObjectMap.get("respCode") != null && stringObjectMap.get("respCode").toString().equals("000")) {
                    // A "000" response must carry Chitchatlist, since the loop below reads it
                    // without a null check.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) stringObjectMap.get("Chitchatlist");
                    // The list is cleared only after a success, so a failed load keeps what is
                    // already shown.
                    mXList_EcentBean.clear();
                    // Both values are refreshed on every first-page load and become "" when the
                    // response lacks them.
                    friendmerkbId = stringObjectMap.containsKey("friendmerkbId") ? stringObjectMap.get("friendmerkbId").toString() : "";//好友商户id
                    chitchatlogo = stringObjectMap.containsKey("chitchatlogo") ? stringObjectMap.get("chitchatlogo").toString() : "";//好友头像
                    for (Map<String, Object> map : list) {
                        // Each absent key becomes "", the same rule that text() applies for the
                        // older pages.
                        String chitchatId = map.containsKey("chitchatId") ? map.get("chitchatId").toString() : "";
                        String chitchatTrand = map.containsKey("chitchatTrand") ? map.get("chitchatTrand").toString() : "";
                        String merkbLogo = map.containsKey("merkbLogo") ? map.get("merkbLogo").toString() : "";
                        String merkbName = map.containsKey("merkbName") ? map.get("merkbName").toString() : "";
                        String merkbId = map.containsKey("merkbId") ? map.get("merkbId").toString() : "";//商户
                        String chitchatTrandType = map.containsKey("chitchatTrandType") ? map.get("chitchatTrandType").toString() : "";
                        String goodQuantity = map.containsKey("goodQuantity") ? map.get("goodQuantity").toString() : "";
                        String orderAmt = map.containsKey("orderAmt") ? map.get("orderAmt").toString() : "";
                        String orderStatus = map.containsKey("orderStatus") ? map.get("orderStatus").toString() : "";
                        String createDateTime = map.containsKey("createDateTime") ? map.get("createDateTime").toString() : "";//创建时间
                        String finishDateTimeS = map.containsKey("finishDateTimeS") ? map.get("finishDateTimeS").toString() : "";//结束时间
                        String msgDateTime = map.containsKey("msgDateTime") ? map.get("msgDateTime").toString() : "";//消息创建时间
                        String goodName = map.containsKey("goodName") ? map.get("goodName").toString() : "";//消息中的商品名
                        String goodPhoto = map.containsKey("goodPhoto") ? map.get("goodPhoto").toString() : "";//消息中的商品封面图
                        // Rows are tagged with HttpRequest.merId as the owner and friendId as the
                        // peer; the local store keeps them under these values.
                        MsgFriendBase msgFriendBase = new MsgFriendBase(HttpRequest.merId, friendId, chitchatId, chitchatTrand,
                                merkbLogo, merkbName, merkbId, chitchatTrandType, goodQuantity, orderAmt, orderStatus, createDateTime,
                                finishDateTimeS, msgDateTime,
                                goodName, goodPhoto);
                        mXList_EcentBean.add(msgFriendBase);
                        if (msgDbServerTest == null) {
                            msgDbServerTest = new msg_DbServerTest(getActivity());
                        }
                        // Every row of this first page is written to the local store, so the next
                        // visit can show it before the network answers.
                        msgDbServerTest.add(msgFriendBase);
                    }
                    // Same threshold as initView: under 5 rows from the top, otherwise stacked
                    // from the bottom.
                    if (mXList_EcentBean.size() < 5) {
                        mListView_friend_msg.setStackFromBottom(false);
                    } else {
                        mListView_friend_msg.setStackFromBottom(true);
                    }
                    // A new adapter is attached instead of only notifying; its rows read
                    // chitchatlogo just set above for the friend's avatar.
                    mFriendmsgAdapter = new FriendmsgAdapter();
                    mListView_friend_msg.setAdapter(mFriendmsgAdapter);
                    mFriendmsgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {
                // On a network error the shown rows stay and only the error prompt appears.
                onLoad();
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(queryFriendchitchat, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Requests the page held in page with the same 10-row size and puts its (older) rows above the
     * ones shown. A notify and onLoad run on every outcome, so the pull-to-refresh header is always
     * stopped.
     */
    public void sendQueryFriendchitchatMore() throws JSONException {
        // page has already been raised by onRefresh before this runs, so the request asks for the
        // next older page.
        progressDialog.show();
        String queryFriendchitchat = UrlConstants.getQueryFriendchitchat();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("friendId", friendId);
        jsonObject.put("pageNum", page);
        jsonObject.put("pageSize", "10");
        LogUtil.i("sendQueryFriendchitchat: 加载新数据");
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> stringObjectMap = parseJsonMap(result);
                if (stringObjectMap.get("respCode") != null) {
                    if (stringObjectMap.get("respCode").toString().equals("000")) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) stringObjectMap.get("Chitchatlist");
                        // Walking the page backwards while inserting at 0 keeps its order.
                        // Example: rows a, b, c go in as c, then b, then a, giving a, b, c
                        // followed by the rows already shown.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Map<String, Object> m = list.get(i);
                            // Every field is read through text(), so an absent key becomes "".
                            mXList_EcentBean.add(0, new MsgFriendBase(HttpRequest.merId, friendId, text(m, "chitchatId"), text(m, "chitchatTrand"),
                                    text(m, "merkbLogo"), text(m, "merkbName"), text(m, "merkbId"), text(m, "chitchatTrandType"), text(m, "goodQuantity"),
                                    text(m, "orderAmt"), text(m, "orderStatus"), text(m, "createDateTime"), text(m, "finishDateTimeS"),
                                    text(m, "msgDateTime"), text(m, "goodName"), text(m, "goodPhoto")));
                        }
                        // These older rows are kept only in memory; unlike the first page they are
                        // not written to msgDbServerTest.
                        mFriendmsgAdapter.notifyDataSetChanged();
                        onLoad();
                        // An empty page shows the "暂无数据" toast. A failed response code stops the
                        // header silently. Both move page back.
                        if (list.size() == 0) {
                            page -= 1;
                            Utils.showToast(getActivity(), "暂无数据");
                        }
                    } else {
                        page -= 1;
                        onLoad();
                    }
                } else {
                    // A response with no respCode at all is handled like a failed code: page steps
                    // back and the header stops.
                    page -= 1;
                    onLoad();
                }
            }

            @Override
            public void onErrorResponse() {
                // A network error also moves page back, so the next pull asks for the same page
                // again; the rows are unchanged.
                page -= 1;
                onLoad();
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(queryFriendchitchat, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onRefresh() {
        // Raised before the request is built. Example: page 1 becomes 2 and page 2 is requested.
        page += 1;
        try {
            sendQueryFriendchitchatMore();
        } catch (JSONException e) {
            // If the request body cannot be built, page is stepped back so the count matches what
            // is actually shown.
            page -= 1;
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // Resetting page matches the replacement that sendQueryFriendchitchat does, since it
        // always fetches page 1.
        page = 1;
        try {
            sendQueryFriendchitchat();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for an absent key, otherwise the value's toString().
     */
    private static String text(Map<String, Object> map, String key) {
        return map.containsKey(key) ? map.get(key).toString() : "";
    }

    /**
     * Stops both the header and footer animations and stamps the header with the current time;
     * both requests call it on each outcome.
     */
    private void onLoad() {
        mListView_friend_msg.stopRefresh();
        mListView_friend_msg.stopLoadMore();
        mListView_friend_msg.setRefreshTime(getTime());
    }

    /**
     * Formats the current time as month-day hour:minute with Locale.CHINA, using a new formatter
     * on each call.
     */
    private String getTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "MM-dd HH:mm", Locale.CHINA);
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * Reads the shared row list directly, so each position is an index into mXList_EcentBean and
     * notifyDataSetChanged must follow every change to it.
     */
    private class FriendmsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mXList_EcentBean.size();
        }

        @Override
        public Object getItem(int position) {
            return mXList_EcentBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when older rows are inserted at the
            // top.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // The first inflation caches every child view in a ViewHolder stored as the tag; a
            // reused view takes its holder back without looking views up again.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_friend_msg2, parent, false);
                mHolder.left_layout = (LinearLayout) convertView.findViewById(R.id.left_layout);
                mHolder.mLin_left_content = (LinearLayout) convertView.findViewById(R.id.mLin_left_content);
                mHolder.mText_friend_msg_left_time = (TextView) convertView.findViewById(R.id.mText_friend_msg_left_time);
                mHolder.mImag_friend_msg_left_logo = (ImageView) convertView.findViewById(R.id.mImag_friend_msg_left_logo);
                mHolder.mText_friend_msg_left_amt = (TextView) convertView.findViewById(R.id.mText_friend_msg_left_amt);
                mHolder.mImag_friend_msg_left_goods_logo = (ImageView) convertView.findViewById(R.id.mImag_friend_msg_left_goods_logo);
                mHolder.mImag_friend_msg_left_goods_logo2 = (ImageView) convertView.findViewById(R.id.mImag_friend_msg_left_goods_logo2);
                mHolder.mText_friend_msg_left_goods_name = (TextView) convertView.findViewById(R.id.mText_friend_msg_left_goods_name);
                mHolder.mText_friend_msg_left_mer_name = (TextView) convertView.findViewById(R.id.mText_friend_msg_left_mer_name);
                mHolder.mImage_friend_left_msg_pay = (ImageView) convertView.findViewById(R.id.mImage_friend_left_msg_pay);
                mHolder.mText_friend_left_msg_pay = (TextView) convertView.findViewById(R.id.mText_friend_left_msg_pay);
                mHolder.righ_layout = (LinearLayout) convertView.findViewById(R.id.righ_layout);
                mHolder.mLin_righ_content = (LinearLayout) convertView.findViewById(R.id.mLin_righ_content);
                mHolder.mText_friend_msg_righ_time = (TextView) convertView.findViewById(R.id.mText_friend_msg_righ_time);
                mHolder.mImag_friend_msg_righ_logo = (ImageView) convertView.findViewById(R.id.mImag_friend_msg_righ_logo);
                mHolder.mText_friend_msg_righ_amt = (TextView) convertView.findViewById(R.id.mText_friend_msg_righ_amt);
                mHolder.mImag_friend_msg_righ_goods_logo = (ImageView) convertView.findViewById(R.id.mImag_friend_msg_righ_goods_logo);
                mHolder.mImag_friend_msg_righ_goods_logo2 = (ImageView) convertView.findViewById(R.id.mImag_friend_msg_righ_goods_logo2);
                mHolder.mText_friend_msg_righ_mer_name = (TextView) convertView.findViewById(R.id.mText_friend_msg_righ_mer_name);
                mHolder.mText_friend_msg_righ_goods_name = (TextView) convertView.findViewById(R.id.mText_friend_msg_righ_goods_name);
                mHolder.mImage_friend_righ_msg_pay = (ImageView) convertView.findViewById(R.id.mImage_friend_righ_msg_pay);
                mHolder.mText_friend_righ_msg_pay = (TextView) convertView.findViewById(R.id.mText_friend_righ_msg_pay);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The left avatar is the friend's image from the last first-page response; the right
            // avatar is the current user's image from the ICONPATH preference.
            if (chitchatlogo != null && chitchatlogo.length() > 0) {
                Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + chitchatlogo, mHolder.mImag_friend_msg_left_logo);
            } else {
                mHolder.mImag_friend_msg_left_logo.setImageResource(R.drawable.db_home_footbar);
            }
            String iconImgUrl = UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH);
            // Loading is skipped when the image view's tag already equals this URL.
            if (!iconImgUrl.equals(mHolder.mImag_friend_msg_righ_logo.getTag())) {
                Utils.ImageLoadView(iconImgUrl, mHolder.mImag_friend_msg_righ_logo);
            }
            // chitchatTrandType decides which side of the chat the row uses. Values below 4 draw
            // the left bubble, and 4 and above draw the right bubble. A missing value (kept as "")
            // is drawn as type 0.
            String trandType = mXList_EcentBean.get(position).getChitchatTrandType();
            // Integer.parseInt throws on non-numeric text, so stored types must be "" or digits.
            int chitchatTrandType = trandType.isEmpty() ? 0 : Integer.parseInt(trandType);
            LogUtil.i("getView: chitchatTrandType：" + chitchatTrandType);
            String OrderAmt = mXList_EcentBean.get(position).getOrderAmt();
            LogUtil.i("getView: OrderAmt：" + OrderAmt);
            String MerkbName = mXList_EcentBean.get(position).getMerkbName();
            String goodName = mXList_EcentBean.get(position).getGoodName();
            String msgDateTimeS = mXList_EcentBean.get(position).getMsgDateTime();
            LogUtil.i("getView: MerkbName：" + MerkbName);
            LogUtil.i("getView: goodName：" + goodName);
            LogUtil.i("getView: msgDateTimeS：" + msgDateTimeS);
            // The stored msgDateTime must be a decimal count of milliseconds, since Long.parseLong
            // throws on anything else, "" included; it is passed with the current time to
            // TimeUtil.getDistanceTime3 for the time label.
            String msgDateTime = TimeUtil.getDistanceTime3(Long.parseLong(mXList_EcentBean.get(position).getMsgDateTime()), System.currentTimeMillis());
            LogUtil.i("getView: msgDateTime：" + msgDateTime);
            String MerkbLogo = mXList_EcentBean.get(position).getMerkbLogo();
            LogUtil.i("getView: MerkbLogo：" + MerkbLogo);
            String GoodPhoto = mXList_EcentBean.get(position).getGoodPhoto();
            LogUtil.i("getView: GoodPhoto：" + GoodPhoto);
            // On the left side, type 1 shows the pay icon, and types 2 and 3 show a status text
            // instead. Type 0 shows neither the icon nor the text.
            if (chitchatTrandType < 4) {
                LogUtil.i("getView: 111");
                mHolder.righ_layout.setVisibility(View.GONE);
                mHolder.left_layout.setVisibility(View.VISIBLE);
                // The amount text is shown as received, with no formatting.
                mHolder.mText_friend_msg_left_amt.setText(OrderAmt);
                LogUtil.i("getView: 222");
                if (chitchatTrandType == 1) {
                    mHolder.mImage_friend_left_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mText_friend_left_msg_pay.setVisibility(View.GONE);
                } else if (chitchatTrandType == 3) {
                    mHolder.mImage_friend_left_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_left_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mText_friend_left_msg_pay.setText("已成功支付");
                    mHolder.mText_friend_left_msg_pay.setTextColor(getResources().getColor(R.color.red));
                } else if (chitchatTrandType == 2) {
                    mHolder.mImage_friend_left_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_left_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mText_friend_left_msg_pay.setText("主动支付成功");
                    mHolder.mText_friend_left_msg_pay.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mHolder.mImage_friend_left_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_left_msg_pay.setVisibility(View.GONE);
                }
                mHolder.mImage_friend_left_msg_pay = (ImageView) convertView.findViewById(R.id.mImage_friend_left_msg_pay);
                mHolder.mText_friend_left_msg_pay = (TextView) convertView.findViewById(R.id.mText_friend_left_msg_pay);
                LogUtil.i(": 333");
                mHolder.mText_friend_msg_left_mer_name.setText(MerkbName);
                mHolder.mText_friend_msg_left_goods_name.setText(goodName);
                // MerkbLogo and GoodPhoto are used as complete URLs, unlike chitchatlogo, which
                // gets the SERVER_IP prefix; an empty value shows the fallback drawable.
                if (MerkbLogo != null && MerkbLogo.length() > 0) {
                    Utils.ImageLoadView(MerkbLogo, mHolder.mImag_friend_msg_left_goods_logo);
                } else {
                    mHolder.mImag_friend_msg_left_goods_logo.setImageResource(R.drawable.db_home_footbar);
                }
                LogUtil.i("getView: 444");
                if (GoodPhoto != null && GoodPhoto.length() > 0) {
                    Utils.ImageLoadView(GoodPhoto, mHolder.mImag_friend_msg_left_goods_logo2);
                } else {
                    mHolder.mImag_friend_msg_left_goods_logo2.setImageResource(R.drawable.db_home_footbar);
                }
                LogUtil.i("getView: 555");
                mHolder.mText_friend_msg_left_time.setText(msgDateTime);
                LogUtil.i("getView: 666");
            } else {
                mHolder.righ_layout.setVisibility(View.VISIBLE);
                mHolder.left_layout.setVisibility(View.GONE);
                mHolder.mText_friend_msg_righ_amt.setText(OrderAmt);
                // Right-side statuses: 4 shows a failed text in middleblack, 5 a request-sent text
                // in absblack, and 6 and 7 success texts in red; the pay icon is hidden in each of
                // these.
                if (chitchatTrandType == 4) {
                    mHolder.mText_friend_righ_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mImage_friend_righ_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_righ_msg_pay.setText("付款失败");
                    mHolder.mText_friend_righ_msg_pay.setTextColor(getResources().getColor(R.color.middleblack));
                } else if (chitchatTrandType == 5) {
                    mHolder.mText_friend_righ_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mImage_friend_righ_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_righ_msg_pay.setText("已发送收款申请");
                    mHolder.mText_friend_righ_msg_pay.setTextColor(getResources().getColor(R.color.absblack));
                } else if (chitchatTrandType == 6) {
                    mHolder.mText_friend_righ_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mImage_friend_righ_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_righ_msg_pay.setText("主动支付成功");
                    mHolder.mText_friend_righ_msg_pay.setTextColor(getResources().getColor(R.color.red));
                } else if (chitchatTrandType == 7) {
                    mHolder.mText_friend_righ_msg_pay.setVisibility(View.VISIBLE);
                    mHolder.mImage_friend_righ_msg_pay.setVisibility(View.GONE);
                    mHolder.mText_friend_righ_msg_pay.setText("已成功支付");
                    mHolder.mText_friend_righ_msg_pay.setTextColor(getResources().getColor(R.color.red));
                }
                mHolder.mText_friend_msg_righ_mer_name.setText(MerkbName);
                mHolder.mText_friend_msg_righ_goods_name.setText(goodName);
                if (MerkbLogo != null && MerkbLogo.length() > 0) {
                    Utils.ImageLoadView(MerkbLogo, mHolder.mImag_friend_msg_righ_goods_logo);
                } else {
                    mHolder.mImag_friend_msg_righ_goods_logo.setImageResource(R.drawable.db_home_footbar);
                }
                if (GoodPhoto != null && GoodPhoto.length() > 0) {
                    Utils.ImageLoadView(GoodPhoto, mHolder.mImag_friend_msg_righ_goods_logo2);
                } else {
                    mHolder.mImag_friend_msg_righ_goods_logo2.setImageResource(R.drawable.db_home_footbar);
                }
                mHolder.mText_friend_msg_righ_time.setText(msgDateTime);
            }
            // Listeners are set again on every call because a reused view may now show another
            // position; each one captures this call's position.
            mHolder.mImag_friend_msg_left_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the friend's avatar opens the detail screen and finishes this chat,
                    // like the right header area.
                    Intent intent = new Intent(getActivity(), FrinendContentModifyActivity.class);
                    intent.putExtra("friendId", friendId);
                    intent.putExtra("friendName", friendName);
                    startActivity(intent);
                    finish();
                }
            });
            // Both content areas route to startTrandType, so the tapped row's type and order
            // status pick the next screen.
            mHolder.mLin_left_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_OnItemClickListener(position);
                }
            });
            mHolder.mLin_righ_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_OnItemClickListener(position);
                }
            });
            return convertView;
        }

        /**
         * Holds one set of views for each side; getView shows only the side matching the row's
         * type and hides the other.
         */
        private class ViewHolder {
            private LinearLayout left_layout;
            private LinearLayout mLin_left_content;
            private TextView mText_friend_msg_left_time;
            private ImageView mImag_friend_msg_left_logo;
            private TextView mText_friend_msg_left_amt;
            private ImageView mImag_friend_msg_left_goods_logo;
            private ImageView mImag_friend_msg_left_goods_logo2;
            private TextView mText_friend_msg_left_goods_name;
            private TextView mText_friend_msg_left_mer_name;
            private ImageView mImage_friend_left_msg_pay;
            private TextView mText_friend_left_msg_pay;

            private LinearLayout righ_layout;

            private LinearLayout mLin_righ_content;
            private TextView mText_friend_msg_righ_time;
            private ImageView mImag_friend_msg_righ_logo;
            private TextView mText_friend_msg_righ_amt;
            private ImageView mImag_friend_msg_righ_goods_logo;
            private ImageView mImag_friend_msg_righ_goods_logo2;
            private TextView mText_friend_msg_righ_goods_name;
            private TextView mText_friend_msg_righ_mer_name;
            private ImageView mImage_friend_righ_msg_pay;
            private TextView mText_friend_righ_msg_pay;
        }
    }

}
