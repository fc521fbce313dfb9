/*
 * Shows one contact's profile page. The friend id, name and relationship hints come from the
 * launching Intent, and QueryFriend then fetches the full record with a token-authenticated post.
 * Its response fills in the names, logo, phone and address, and sets the relationship type that
 * decides which of the two top buttons appear and what clicking them sends. That response also
 * passes through extracted, which shows the contact's profile picker and goods grid; picking
 * another profile calls KbuserInfo, which refetches and reruns extracted. The click handlers and
 * both adapters read the fields as the latest response left them, not as the Intent set them.
 */
package com.project.purse.activity.friend;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.RoundImageView;
import com.evtevia.view.YuanJiaoImageView;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.MyGuideView;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.merkb.AllgoodsActivity;
import com.project.purse.activity.merkb.AllgoodsContentActivity;
import com.project.purse.activity.merkb.MerContentActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.sql.DbServerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for viewing a contact and acting on the relationship. initLayout must run before
 * initView, because the adapters use the inflater and the handlers use the defaults set there.
 */
public class FrinendContentModifyActivity extends BaseActivity {

    /**
     * Layout containers looked up in initView; several are shown or hidden per relationship type
     * by the QueryFriend response.
     */
    private LinearLayout mLin_mer_list,mLin_right, mLin_button_logo1, mLin_button_logo2, mLin_friend_name, mLin_friend_add, mLin_friend_adds, mLin_friend_goods_list;
    private ImageView mImage_friend_type, mImage_friend_merup, mImage_button_logo1, mImage_button_logo2;
    private TextView tv_title, mText_friend_name, mText_friend_Nickname, mText_button_1, mText_button_2, mText_friend_phone, mText_friend_adds, mText_friend_merName, mText_friend_merjianjie;
    private RoundImageView mImage_friend_merlogo;
    private YuanJiaoImageView mImage_friend_logo;
    private MyGuideView mGrid_goods;/// 列出用户简介 下属商品列表

    private goodsAdapter goodsAdapter_2; //下属商品列表适配器

    /**
     * Contact state shared by the handlers, adapters and network callbacks. Each value starts as
     * "", initLayout may overwrite some with Intent extras, and QueryFriend and KbuserInfo
     * overwrite them again from server data.
     */
    private String friendId = "", friendIdType = "", friendLogo = "", friendName = "", friendNickName = "", applymerType = "", applyType = "", friendPhone = "", merkbId = "", friendAddre = "", merkbName = "";
    /**
     * Created lazily, only when a friend request is rejected, to delete the local friend row.
     */
    DbServerTest serverTest = null;

    /**
     * Set in initLayout and used by both adapters to inflate rows, so it must exist before any
     * list or grid is drawn.
     */
    private LayoutInflater layoutInflater;

    /**
     * extracted replaces these references with the lists from a response, which may be null. Both
     * adapters read the fields at call time, so they see the newest list after a new adapter is
     * set or notified.
     */
    private List<Map<String, Object>> merkbListMapdatas = new ArrayList<>(), goodListMapdatas = new ArrayList<>();/// 用户简介数据接受列表 下属商品列表

    /**
     * Reads the launch extras. friendId and friendName get no default and stay null if the caller
     * omits them.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_friend_content);
        BaseApplication.getInstance().addFriendActivity(this);

        friendId = getIntent().getStringExtra("friendId");
        friendName = getIntent().getStringExtra("friendName");

        applymerType = getIntent().getStringExtra("applymerType");
        friendIdType = getIntent().getStringExtra("friendIdType");
        friendPhone = getIntent().getStringExtra("friendPhone");


        layoutInflater = LayoutInflater.from(getActivity());

        //判断非空
        applymerType = applymerType == null ? "0" : applymerType;
        // friendIdType defaults to "1", so QueryFriend looks the contact up by friendId rather
        // than by phone when the caller gives no type.
        friendIdType = friendIdType == null ? "1" : friendIdType;
        friendPhone = friendPhone == null ? "" : friendPhone;

        LogUtil.i("initLayout: friendId:" + friendId + ",friendName:" + friendName + ",applymerType:" + applymerType + ",friendIdType:" + friendIdType + ",friendPhone:" + friendPhone);
    }

    /**
     * Binds the views and wires the click handlers, then starts QueryFriend. The query's response
     * arrives asynchronously, so the handlers act only on the state present when they are clicked.
     */
    @Override
    public void initView() {

        mGrid_goods = (MyGuideView) findViewById(R.id.mGrid_goods);/// 列出用户简介 下属商品列表
        tv_title = (TextView) findViewById(R.id.tv_title);//标题
        mLin_right = (LinearLayout) findViewById(R.id.mLin_right);//设置
        // The title is blank for this screen; the contact's name is shown in the profile fields
        // instead.
        tv_title.setText("");

        mLin_mer_list = (LinearLayout) findViewById(R.id.mLin_mer_list);/// 用户简介选择框
        mLin_button_logo1 = (LinearLayout) findViewById(R.id.mLin_button_logo1);/// 最上面logo1
        mLin_button_logo2 = (LinearLayout) findViewById(R.id.mLin_button_logo2);/// 最上面logo2
        mLin_friend_add = (LinearLayout) findViewById(R.id.mLin_friend_add);
        mImage_friend_logo = (YuanJiaoImageView) findViewById(R.id.mImage_friend_logo);/// 好友logo
        mImage_friend_merlogo = (RoundImageView) findViewById(R.id.mImage_friend_merlogo);/// 用户简介logo
        mText_friend_name = (TextView) findViewById(R.id.mText_friend_name);/// 好友真实姓名
        mText_friend_Nickname = (TextView) findViewById(R.id.mText_friend_Nickname);/// 好友昵称
        mLin_friend_name = (LinearLayout) findViewById(R.id.mLin_friend_name);/// 好友昵称VIEW
        mLin_friend_goods_list = (LinearLayout) findViewById(R.id.mLin_friend_goods_list);/// 下属商品列表
        mText_friend_phone = (TextView) findViewById(R.id.mText_friend_phone);/// 好友手机
        mLin_friend_adds = (LinearLayout) findViewById(R.id.mLin_friend_adds);/// 好友地址View
        mText_friend_adds = (TextView) findViewById(R.id.mText_friend_adds);/// 好友地址
        mText_friend_merName = (TextView) findViewById(R.id.mText_friend_merName);/// 用户简介名称
        mImage_friend_type = (ImageView) findViewById(R.id.mImage_friend_type);/// 简介选择展开
        mText_friend_merjianjie = (TextView) findViewById(R.id.mText_friend_merjianjie);/// 用户简介简介
        mImage_friend_merup = (ImageView) findViewById(R.id.mImage_friend_merup);/// 进入用户简介页面箭头
        mImage_button_logo1 = (ImageView) findViewById(R.id.mImage_button_logo1);/// 最上面logo1实体
        mImage_button_logo2 = (ImageView) findViewById(R.id.mImage_button_logo2);/// 最上面logo2实体
        mText_button_1 = (TextView) findViewById(R.id.mText_button_1);/// 最上面logo1文字
        mText_button_2 = (TextView) findViewById(R.id.mText_button_2);/// 最上面logo2文字

        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts with an empty grid over goodListMapdatas; extracted later installs a fresh
        // adapter once the server returns goods.
        goodsAdapter_2 = new goodsAdapter();
        mGrid_goods.setAdapter(goodsAdapter_2);
        // Behavior depends on friendIdType from the latest QueryFriend response: "1" opens
        // messaging, "2" accepts a pending request, "3" does nothing, and any other value sends an
        // add-friend request.
        mLin_button_logo1.setOnClickListener(new View.OnClickListener() {/// 最上面logo1按钮
            @Override
            public void onClick(View view) {
                if ("1".equals(friendIdType)) {/// 如果是好友
                    // friendId is converted to an Integer extra here, while the settings screen
                    // below receives it as a String.
                    startActivity(new Intent(getActivity(), FrinendMsgActivity.class).putExtra("friendId", Integer.valueOf(friendId))
                            .putExtra("friendName", friendName).putExtra("applymerType", applymerType).putExtra("applyType", applyType));
                    finish();
                } else if ("2".equals(friendIdType)) {/// 如果是好友申请
                    try {
                        // Sends "1", which the requestfriend comment marks as accepting the
                        // request.
                        requestfriend("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("3".equals(friendIdType)) {/// 如果是好友申请中，不做处理
                } else {//// 用户还不是好友，只能添加他为好友
                    try {
                        // Passes the current field value, which QueryFriend may have replaced with
                        // the server's id.
                        AddFriend(friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Only types "1" and "2" react. For a friend, it opens the contact's shop unless
        // applymerType is "0" or applyType is "3", and each of those cases shows a toast instead.
        mLin_button_logo2.setOnClickListener(new View.OnClickListener() {/// 最上面logo2按钮
            @Override
            public void onClick(View view) {
                if ("1".equals(friendIdType)) {/// 如果是好友
                    // applymerType is never null here, because both initLayout and QueryFriend
                    // give it the default "0".
                    if (applymerType.equals("0")) { /// 未开通店铺 不能发起支付
                        Utils.showToast(friendName + "\u672a\u5f00\u901a\u5e97\u94fa\uff0c\u65e0\u6cd5\u8fdb\u884c\u4ed8\u6b3e");
                    } else if (applyType.equals("3")) { /// 状态异常
                        Utils.showToast(friendName + "\u72b6\u6001\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fdb\u884c\u4ed8\u6b3e");
                    } else {/// 一切正常 进入 merContent
                        String friendIdV = friendId;
                        // Inside this branch friendIdType is "1", so friendIdV keeps friendId; the
                        // same expression in other handlers blanks it for non-friends.
                        friendIdV = "1".equals(friendIdType) ? friendIdV : "";
                        // myMerkbType "0" is passed by every shop or goods launch in this screen.
                        startActivity(new Intent(getActivity(), MerContentActivity.class).putExtra("merkbId", merkbId).putExtra("friendId", friendIdV)
                                .putExtra("myMerkbType", "0").putExtra("friendName", friendName));
                    }
                } else if ("2".equals(friendIdType)) {/// 如果是好友申请
                    try {
                        // Sends "2", which the requestfriend comment marks as rejecting; on
                        // success the local friend row is deleted too.
                        requestfriend("2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mLin_right.setOnClickListener(new View.OnClickListener() {/// 设置
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FrinendSettActivity.class).putExtra("friendId", friendId).putExtra("friendName", friendName));
            }
        });
        // Unlike the logo2 button, this checks only applyType, not applymerType or friendship. A
        // non-friend can open the shop, but the screen then gets an empty friendId.
        mImage_friend_merup.setOnClickListener(new View.OnClickListener() {/// 进入用户简介页面箭头
            @Override
            public void onClick(View view) {
                if (applyType.equals("3")) { /// 状态异常
                    Utils.showToast(friendName + "\u72b6\u6001\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fdb\u5e97\u67e5\u770b");
                } else {/// 一切正常 进入 merContent
                    String friendIdV = friendId;
                    friendIdV = "1".equals(friendIdType) ? friendIdV : "";
                    startActivity(new Intent(getActivity(), MerContentActivity.class).putExtra("merkbId", merkbId).putExtra("friendId", friendIdV)
                            .putExtra("myMerkbType", "0").putExtra("friendName", friendName));
                }
            }
        });

        // JSONException can come only from building the request body; the request itself completes
        // later in a callback.
        try {
            QueryFriend();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The popup opens only when extracted has stored a non-empty profile list, because that
        // list may be null after a response without "merkbList".
        mLin_mer_list.setOnClickListener(new View.OnClickListener() {/// 选择用户简介
            @Override
            public void onClick(View view) {
                if (merkbListMapdatas != null && merkbListMapdatas.size() > 0)
                    showListPopupWindow(mLin_mer_list);
            }
        });
    }

    /**
     * Shows the contact's profile list under the given view. Picking an entry stores its
     * "merkblistId" in merkbId and reloads that profile through KbuserInfo.
     */
    public void showListPopupWindow(View v) {// 选择用户简介
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new merlistAdapter());
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String text = merkbListMapdatas.get(i).get("merkblistName").toString();
                String merid = merkbListMapdatas.get(i).get("merkblistId").toString();
                // merkbId must be set before KbuserInfo, because the request body reads the field.
                merkbId = merid;
                try {
                    KbuserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listPopupWindow.dismiss(); // 如果已经选择了，隐藏起来
            }
        });
        // Sizes are in pixels. For example, with 4 entries the height is fixed at 500 and the list
        // scrolls, while 2 entries wrap to their content.
        listPopupWindow.setWidth(500); //宽度
        if (merkbListMapdatas.size() > 3) {
            listPopupWindow.setHeight(500); //高度
        } else {
            listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //高度
        }
        // The anchor is set before show, so the popup is placed 50 px right and 50 px below the
        // picker row.
        listPopupWindow.setAnchorView(v);//以传入的控件为基准
        listPopupWindow.setHorizontalOffset(50);//与基准的水平偏移
        listPopupWindow.setVerticalOffset(50);//与基准的垂直偏移
        listPopupWindow.setModal(false);//是否为模态，影响返回键的处理
        listPopupWindow.show();//让ListPopupWindow显示
        // Registered after show and does nothing on dismiss.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { // ListPopupWindow消失的监听
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Row adapter for the profile popup. It reads merkbListMapdatas at call time, so it reflects
     * the latest list stored by extracted.
     */
    private class merlistAdapter extends BaseAdapter {///用户简介列表
        @Override
        public int getCount() {
            return merkbListMapdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return merkbListMapdatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_merlist, parent, false);
                holder.mText_merlist_Name = (TextView) convertView.findViewById(R.id.mText_merlist_Name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An entry without "merkblistName" shows a blank row instead of failing.
            String merlistName = merkbListMapdatas.get(position).containsKey("merkblistName") ? merkbListMapdatas.get(position).get("merkblistName").toString() : "";
            holder.mText_merlist_Name.setText(merlistName);
            return convertView;
        }

        private class ViewHolder {
            private TextView mText_merlist_Name;
        }
    }

    /**
     * Fetches one profile by the current merkbId with status "1". A respCode "000" updates the
     * name and brief, then runs extracted for the logo, picker and goods. Any other code changes
     * nothing, and no progress dialog is shown for this request.
     */
    public void KbuserInfo() throws JSONException {///获取 用户简介 详情
        JSONObject jso = new JSONObject();
        final String url_request = UrlConstants.getKbuserInfo();

        jso.put("merkbId", merkbId);//用户简介Id
        jso.put("status", "1");//用户简介状态
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String arg0) {
                Map<String, Object> mapdatas = parseJsonMap(arg0);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + mapdatas.toString());
                if (mapdatas.get("respCode") != null && mapdatas.get("respCode").toString().equals("000")) {
                    // merkbId becomes "" if the response omits it, which makes extracted hide the
                    // profile and goods sections.
                    merkbId = mapdatas.containsKey("merkbId") ? mapdatas.get("merkbId").toString() : "";/// 用户简介Id
                    String merBrief = mapdatas.containsKey("merBrief") ? mapdatas.get("merBrief").toString() : "";/// 用户简介简介
                    String merName = mapdatas.containsKey("merName") ? mapdatas.get("merName").toString() : "";/// 用户简介名称
                    mText_friend_merName.setText(merName);
                    mText_friend_merjianjie.setText(merBrief);
                    extracted(mapdatas);
                }
            }

            @Override
            public void onErrorResponse() {
                ///获取服务器数据失败
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));//服务器异常，请重新刷新
            }
        }.postToken(url_request, jso, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Shared by QueryFriend and KbuserInfo to fill the profile section from a response map. An
     * empty merkbId hides the add and goods sections and leaves the previous lists in place;
     * otherwise both lists are replaced from "merkbList" and "goodList".
     */
    private void extracted(Map<String, Object> mapdatas) { //填写用户简介内容信息
        merkbId = mapdatas.containsKey("merkbId") ? mapdatas.get("merkbId").toString() : "";/// 用户简介Id
        String merkblogo = mapdatas.containsKey("merkblogo") ? mapdatas.get("merkblogo").toString() : "";/// 用户简介logo
        // The logo is loaded before the id check, so it updates even when the sections are then
        // hidden.
        Utils.ImageLoadView(merkblogo, mImage_friend_merlogo);

        if (merkbId.equals("")) {/// 用户简介Id 为空 用户简介选择项 隐藏
            mLin_friend_add.setVisibility(View.GONE);
            mLin_friend_goods_list.setVisibility(View.GONE);
        } else {
            mLin_friend_add.setVisibility(View.VISIBLE);
            ///Manger-kb 用户简介列表-----------------------------------------------------------------------
            merkbListMapdatas.clear();
            // Unchecked cast of the response's list; a missing key leaves the field null, which
            // the popup click guard and the check below handle.
            merkbListMapdatas = (List<Map<String, Object>>) mapdatas.get("merkbList");
            if (merkbListMapdatas != null && merkbListMapdatas.size() > 0) {
                LogUtil.i(TAG, "onResponse\uff0cmerkbList: " + merkbListMapdatas.toString());
                // The expand arrow shows only when there is at least one profile to pick.
                mImage_friend_type.setVisibility(View.VISIBLE);
            } else {
                mImage_friend_type.setVisibility(View.GONE);
            }
            ///goodList 下属商品列表-----------------------------------------------------------------------
            if (goodListMapdatas != null)
                goodListMapdatas.clear();
            // May become null when the response has no "goodList"; the grid is then hidden and the
            // stale adapter is not redrawn.
            goodListMapdatas = (List<Map<String, Object>>) mapdatas.get("goodList");
            if (goodListMapdatas != null && goodListMapdatas.size() > 0) {
                // A new adapter is installed so the grid rebinds to the list just stored in the
                // field.
                goodsAdapter_2 = new goodsAdapter();
                mLin_friend_goods_list.setVisibility(View.VISIBLE);
                mGrid_goods.setAdapter(goodsAdapter_2);
                goodsAdapter_2.notifyDataSetChanged();
            } else {
                mLin_friend_goods_list.setVisibility(View.GONE);
            }
            //-----------------------------------------------------------------------
        }
    }

    /**
     * Answers a pending friend request; the comment below gives the friendType meanings. The
     * progress dialog is dismissed in both callbacks. On "000" it shows a toast, deletes the local
     * friend row if rejecting, and finishes. Other codes show respDesc or a fallback toast, and a
     * response without respCode only closes the dialog.
     */
    public void requestfriend(String friendType) throws JSONException {///发送--->拒绝或接受 好友申请
        JSONObject jso = new JSONObject();
        final String url_request = UrlConstants.getRequestAddfriend();

        jso.put("friendType", friendType);//好友关系标识：1=同意，2=拒绝
        jso.put("friendId", friendId);//好友Id
        progressDialog.show();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String arg0) {
                progressDialog.dismiss();
                Map<String, Object> mapdatas = parseJsonMap(arg0);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + mapdatas.toString());
                if (mapdatas.get("respCode") != null) {
                    if (mapdatas.get("respCode").toString().equals("000")) {
                        // friendType is read inside the callback, so the parameter must stay
                        // effectively final.
                        if (friendType.equals("1")) {
                            Utils.showToast(getActivity(), "\u5df2\u540c\u610f\u6dfb\u52a0\u597d\u53cb\uff01");
                        } else {
                            Utils.showToast(getActivity(), "\u5df2\u62d2\u7edd\u6dfb\u52a0\u597d\u53cb\uff01");
                            if (serverTest == null)
                                serverTest = new DbServerTest(getActivity());
                            // The local row is keyed by the stored MERID preference and the
                            // contact's id, both parsed as ints.
                            int currentdiId = Integer.parseInt(PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
                            int tofdiId = Integer.parseInt(friendId);
                            serverTest.deleteFriend(currentdiId, tofdiId);
                        }
                        // The screen closes after either outcome succeeds, so the caller's list
                        // must refresh itself to reflect the change.
                        finish();
                    } else {
                        if (friendType.equals("1")) {
                            Utils.showToast(mapdatas.containsKey("respDesc") ? mapdatas.get("respDesc").toString() : "\u53d1\u9001\u597d\u53cb\u7533\u8bf7\u5931\u8d25\uff01");
                        } else {
                            Utils.showToast(mapdatas.containsKey("respDesc") ? mapdatas.get("respDesc").toString() : "\u8bf7\u6c42\u5931\u8d25\uff01");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));//服务器异常，请重新刷新
            }
        }.postToken(url_request, jso, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Sends an add-friend request for the given id; the parameter shadows the field of the same
     * name. On "000" it shows a toast and finishes; on another code it shows respDesc or a
     * fallback.
     */
    public void AddFriend(String friendId) throws JSONException {///添加好友
        progressDialog.show();
        JSONObject jso = new JSONObject();
        final String url_request = UrlConstants.getAddFriend();

        jso.put("friendId", friendId);//好友Id

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String arg0) {
                progressDialog.dismiss();
                Map<String, Object> mapdatas = parseJsonMap(arg0);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + mapdatas.toString());
                if (mapdatas.get("respCode") != null) {
                    if (mapdatas.get("respCode").toString().equals("000")) {
                        Utils.showToast("\u5df2\u6210\u529f\u53d1\u9001\u8bf7\u6c42\uff01");///好友需要验证
                        finish();
                    } else {
                        Utils.showToast(mapdatas.containsKey("respDesc") ? mapdatas.get("respDesc").toString() : "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff01");
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));//服务器异常，请重新刷新
            }
        }.postToken(url_request, jso, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Loads the contact and redraws the page. The lookup key depends on friendIdType at call time:
     * "1" sends friendId, and any other value sends friendPhone. On "000" the response overwrites
     * the contact fields, including friendIdType, so later button behavior follows the server
     * rather than the Intent. Any other code closes the screen.
     */
    public void QueryFriend() throws JSONException {//好友查询
        progressDialog.show();
        JSONObject jso = new JSONObject();
        final String url_request = UrlConstants.getQueryFriend();
        if (friendIdType.equals("1")) {
            jso.put("friendId", friendId);//好友Id
        } else {
            jso.put("friendPhone", friendPhone);//申请人手机
        }
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String arg0) {
                progressDialog.dismiss();
                Map<String, Object> mapdatas = parseJsonMap(arg0);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + mapdatas.toString());
                if (mapdatas.get("respCode") != null) {
                    if (mapdatas.get("respCode").toString().equals("000")) {
                        friendId = mapdatas.containsKey("friendId") ? mapdatas.get("friendId").toString() : "";/// 好友Id
                        // A missing "friendIdType" becomes "", which falls into the add-friend
                        // branch both in the button setup below and in the logo1 handler.
                        friendIdType = mapdatas.containsKey("friendIdType") ? mapdatas.get("friendIdType").toString() : "";/// 好友类型：1=好友，2=好友申请，3=申请中，其他=非好友
                        friendLogo = mapdatas.containsKey("friendLogo") ? mapdatas.get("friendLogo").toString() : "";/// 好友图片照相
                        friendName = mapdatas.containsKey("friendName") ? mapdatas.get("friendName").toString() : "";/// 好友姓名
                        friendPhone = mapdatas.containsKey("friendPhone") ? mapdatas.get("friendPhone").toString() : "";/// 好友电话
                        friendAddre = mapdatas.containsKey("friendAddre") ? mapdatas.get("friendAddre").toString() : "";///  地址
                        applymerType = mapdatas.containsKey("applymerType") ? mapdatas.get("applymerType").toString() : "0";/// 开通店铺标识：0=未开通店铺
                        // When absent, applyType defaults to "2", which passes every check for
                        // "3", and applymerType defaults to "0", which blocks payment.
                        applyType = mapdatas.containsKey("applyType") ? mapdatas.get("applyType").toString() : "2";///状态标识：3=异常
                        friendNickName = mapdatas.containsKey("friendNickName") ? mapdatas.get("friendNickName").toString() : "";///好友昵称
                        /// 好友logo
                        if (friendLogo.length() > 2) {
                            Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + friendLogo, mImage_friend_logo);
                        } else {
                            mImage_friend_logo.setImageResource(R.drawable.db_home_footbar);
                        }

                        /// 好友昵称
                        if (friendNickName != null && friendNickName.length() > 0) {
                            mText_friend_Nickname.setText(friendNickName);
                            mLin_friend_name.setVisibility(View.VISIBLE);
                            mText_friend_name.setText(friendName);
                        } else {
                            mText_friend_Nickname.setText(friendName);
                            mLin_friend_name.setVisibility(View.GONE);
                        }
                        /// 好友电话
                        mText_friend_phone.setText(friendPhone);
                        /// 好友地址
                        if (!friendAddre.equals("") && friendAddre.length() > 0) {
                            mLin_friend_adds.setVisibility(View.VISIBLE);
                            mText_friend_adds.setText(friendAddre);
                        } else {
                            mLin_friend_adds.setVisibility(View.GONE);
                        }
                        /// 最上面logo
                        if ("1".equals(friendIdType)) {
                            mLin_right.setVisibility(View.VISIBLE);
                            mLin_button_logo1.setVisibility(View.VISIBLE);
                            mLin_button_logo2.setVisibility(View.VISIBLE);
                            mText_button_1.setText("\u67e5\u770b\u6d88\u606f");
                            mText_button_2.setText("\u53d1\u8d77\u4ed8\u6b3e");
                        } else if ("2".equals(friendIdType)) {
                            mLin_right.setVisibility(View.GONE);
                            mLin_button_logo1.setVisibility(View.VISIBLE);
                            mLin_button_logo2.setVisibility(View.VISIBLE);
                            mImage_button_logo1.setVisibility(View.GONE);
                            mImage_button_logo2.setVisibility(View.GONE);
                            mText_button_1.setText("\u63a5\u53d7");
                            mText_button_2.setText("\u62d2\u7edd");
                        } else if ("3".equals(friendIdType)) {
                            mLin_right.setVisibility(View.GONE);
                            mLin_button_logo1.setVisibility(View.VISIBLE);
                            mLin_button_logo2.setVisibility(View.GONE);
                            mImage_button_logo1.setVisibility(View.GONE);
                            mText_button_1.setText("\u7533\u8bf7\u4e2d");
                        } else {
                            mLin_right.setVisibility(View.GONE);
                            mLin_button_logo1.setVisibility(View.VISIBLE);
                            mImage_button_logo1.setVisibility(View.GONE);
                            mText_button_1.setText("\u6dfb\u52a0\u597d\u53cb");
                            mLin_button_logo2.setVisibility(View.GONE);
                            mLin_button_logo2.setVisibility(View.GONE);
                        }
                        // Stored in a field, unlike KbuserInfo, which keeps the name local.
                        merkbName = mapdatas.containsKey("merkbName") ? mapdatas.get("merkbName").toString() : "";/// 用户简介名称
                        String merBrief = mapdatas.containsKey("merBrief") ? mapdatas.get("merBrief").toString() : "";/// 用户简介简介
                        mText_friend_merName.setText(merkbName);
                        mText_friend_merjianjie.setText(merBrief);
                        extracted(mapdatas);

                    } else {
                        // The dialog is already dismissed above, so a failed lookup simply leaves
                        // the screen.
                        finish();
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                // The dialog must be closed here as well, or a network failure would leave it
                // open.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));//服务器异常，请重新刷新
            }
        }.postToken(url_request, jso, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }


    /**
     * Grid adapter over goodListMapdatas. Each tile opens that good's detail, and the fourth tile
     * can instead open the full goods list.
     */
    private class goodsAdapter extends BaseAdapter {/// 列出用户简介 下属商品列表
        @Override
        public int getCount() {
            return goodListMapdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return goodListMapdatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.kbgoods_mer, parent, false);
                holder.mImage_friend_goodslog = (YuanJiaoImageView) convertView.findViewById(R.id.mImage_friend_goodslog);/// 商品logo
                holder.mImage_friend_goodslog4 = (ImageView) convertView.findViewById(R.id.mImage_friend_goodslog4);/// 第4项显示的logo，进入全部商品
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Missing keys fall back to defaults, such as goodType "1" and goodAmt "0.00", so the
            // detail screen always receives every extra.
            String goodId = goodListMapdatas.get(position).containsKey("goodId") ? goodListMapdatas.get(position).get("goodId").toString() : "";
            String goodName = goodListMapdatas.get(position).containsKey("goodName") ? goodListMapdatas.get(position).get("goodName").toString() : "\u65e0";
            String goodlogo = goodListMapdatas.get(position).containsKey("goodlogo") ? goodListMapdatas.get(position).get("goodlogo").toString() : "";
            String goodType = goodListMapdatas.get(position).containsKey("goodType") ? goodListMapdatas.get(position).get("goodType").toString() : "1";
            String goodMsg = goodListMapdatas.get(position).containsKey("goodMsg") ? goodListMapdatas.get(position).get("goodMsg").toString() : "";
            String goodAmt = goodListMapdatas.get(position).containsKey("goodAmt") ? goodListMapdatas.get(position).get("goodAmt").toString() : "0.00";
            String goodDescribe = goodListMapdatas.get(position).containsKey("goodDescribe") ? goodListMapdatas.get(position).get("goodDescribe").toString() : "";
            String goodNorms = goodListMapdatas.get(position).containsKey("goodNorms") ? goodListMapdatas.get(position).get("goodNorms").toString() : "";
            // When a logo exists, index 3 (the fourth tile) swaps the goods image for the "all
            // goods" image. For example, with 5 goods, tiles 0 to 2 load their logos and tile 3
            // links to AllgoodsActivity.
            if (goodlogo.length() > 0) {
                if (position != 3)
                    Utils.ImageLoadView(goodlogo, holder.mImage_friend_goodslog);
                else {
                    holder.mImage_friend_goodslog4.setVisibility(View.VISIBLE);
                    holder.mImage_friend_goodslog.setVisibility(View.GONE);
                }
            } else {
                // A good without a logo shows the default avatar, including at index 3.
                holder.mImage_friend_goodslog.setImageResource(R.drawable.img_default_avatar);
            }
            // The listener is set again on each bind, so a recycled view opens the good now at
            // this position.
            holder.mImage_friend_goodslog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // applyType "3" blocks opening the good's detail with the same toast the
                    // payment button uses.
                    if (applyType.equals("3")) { /// 状态异常
                        Utils.showToast(friendName + "\u72b6\u6001\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fdb\u884c\u4ed8\u6b3e");
                    } else {
                        String friendId_s_u = friendId;
                        // Non-friends pass an empty friendId, as the shop buttons do.
                        friendId_s_u = "1".equals(friendIdType) ? friendId_s_u : "";
                        startActivity(new Intent(getActivity(), AllgoodsContentActivity.class)
                                .putExtra("merkbId", merkbId).putExtra("myMerkbType", "0")
                                .putExtra("goodId", goodId).putExtra("goodName", goodName).putExtra("goodlogo", goodlogo)
                                .putExtra("goodAmt", goodAmt).putExtra("goodAmt", goodAmt).putExtra("goodType", goodType)
                                .putExtra("goodMsg", goodMsg).putExtra("goodDescribe", goodDescribe).putExtra("goodNorms", goodNorms)
                                .putExtra("friendName", friendName).putExtra("friendId", friendId_s_u));
                    }
                }
            });
            // Opens the contact's full goods list with upgoog "0"; this is reachable only through
            // the fourth tile's image.
            holder.mImage_friend_goodslog4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (applyType.equals("3")) { /// 状态异常
                        Utils.showToast(friendName + "\u72b6\u6001\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fdb\u884c\u4ed8\u6b3e");
                    } else {
                        String friendId_s_u = friendId;
                        friendId_s_u = "1".equals(friendIdType) ? friendId_s_u : "";
                        startActivity(new Intent(getActivity(), AllgoodsActivity.class).putExtra("merkbId", merkbId)
                                .putExtra("friendName", friendName).putExtra("friendId", friendId_s_u)
                                .putExtra("myMerkbType", "0").putExtra("upgoog", "0"));
                    }
                }
            });


            return convertView;
        }

        /**
         * Caches both image views per row; only one of them is visible on a given tile.
         */
        private class ViewHolder {
            private YuanJiaoImageView mImage_friend_goodslog;
            private ImageView mImage_friend_goodslog4;
        }
    }

}
