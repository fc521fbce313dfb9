/*
 * Shows the merchant's friends in a bottom sheet, grouped by initial letter, with a side letter
 * index and a search box. initLayout reads the launch extras and sizes the window. initView wires
 * the views and fills the list from the local friend table. Each onResume refetches the list from
 * the server, stores every entry locally and shows only the entries whose applyType is 2. The
 * index bar and the list follow each other: touching a letter scrolls the list, and scrolling
 * moves the index highlight. Whether goodId was passed decides if a pick returns a result or opens
 * a goods screen.
 */
package com.project.purse.activity.friend;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manu.letter.widget.LetterView;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.CleanableEditText;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.merkb.AllgoodsActivity;
import com.project.purse.activity.merkb.AllgoodsContentActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.sql.DbServerTest;
import com.project.purse.util.sql.FriendBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据首字母分类显示通讯录
 */
public class FriendSelectActivity extends BaseActivity implements LetterView.OnLetterChangeListener, AbsListView.OnScrollListener {
    private LinearLayout mLin;
    private LetterSelectAdapter mAdapter;
    private TextView tvLetterHeader;
    private LetterView letterView;
    private ArrayList<FriendBase> mFriendList;


    private ListView lvData;

    /**
     * All of these hold launch extras; getStringExtra gives null for any extra not passed, so
     * initLayout can replace these empty defaults with null.
     */
    private String merkbId = "";
    private String goodName = "";
    private String goodlogo = "";
    private String goodAmt = "";
    private String goodDescribe = "";
    private String goodId = "";
    private String myMerkbType = "";
    private String goodQuantity = "";
    private CleanableEditText et_select;
    private List<Map<String, Object>> friendMapdatas = new ArrayList<>();

    private LayoutInflater layoutInflater;
    /**
     * Created lazily, either in initView or in the response handler, whichever runs first.
     */
    DbServerTest serverTest = null;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_friend_select_mletter);
        layoutInflater = LayoutInflater.from(getActivity());
        mLin = findViewById(R.id.mLin);
        goodId = getIntent().getStringExtra("goodId");
        merkbId = getIntent().getStringExtra("merkbId");
        goodName = getIntent().getStringExtra("goodName");
        goodlogo = getIntent().getStringExtra("goodlogo");
        goodAmt = getIntent().getStringExtra("goodAmt");
        goodDescribe = getIntent().getStringExtra("goodDescribe");
        myMerkbType = getIntent().getStringExtra("myMerkbType");
        goodQuantity = getIntent().getStringExtra("goodQuantity");
        LogUtil.i("initLayout: merkbId" + merkbId + "，goodName:" + goodName + "，goodlogo:" + goodlogo + "，goodAmt:" + goodAmt +
                "，goodDescribe:" + goodDescribe + "，myMerkbType:" + myMerkbType + "，goodQuantity:" + goodQuantity +
                "，goodId:" + goodId);
        // Anchors the window to the bottom edge at full width and 80% of the screen height; on a
        // 2000-pixel-high screen the cast gives 1600.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight(getActivity()) * 0.8));
        int screenHeight = Utils.getScreenHeight(getActivity());
    }

    @Override
    public void initView() {
        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With goodId present the caller expects a result, so type "0" tells it no friend
                // was picked; without goodId the screen just closes.
                if (goodId != null) {
                    Intent inten = new Intent();
                    inten.putExtra("type", "0");
                    setResult(AllgoodsContentActivity.FRIEND_SELECT_CODE, inten);
                }
                finish();
            }
        });
        this.letterView = findViewById(R.id.letterView);
        this.lvData = findViewById(R.id.lvData);
        this.tvLetterHeader = findViewById(R.id.tvLetterHeader);
        this.letterView.setOnLetterChangeListener(this);
        mFriendList = new ArrayList<>();
        // The click, scroll and index handlers all read rows through the adapter's getDataList, so
        // every position they use refers to the rows the adapter currently holds.
        mAdapter = new LetterSelectAdapter(this, mFriendList);
        lvData.setAdapter(mAdapter);
        this.lvData.setOnScrollListener(this);
        this.lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list_OnItemClickListener(position);
            }
        });
        if (serverTest == null) {
            serverTest = new DbServerTest(getActivity());
        }
        // The stored merchant id must parse as an integer, or parseInt throws and the screen fails
        // to build.
        int merId = Integer.parseInt(PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        // Local rows let the list show at once, before the server reply in onResume replaces them;
        // a count of zero leaves the list empty until that reply arrives.
        if (serverTest.getCount(merId) > 0) {
            mFriendList.clear();
            mFriendList.addAll(serverTest.getFind(merId, 2));
            mFriendList = LetterAdapter.getData(mFriendList);
            lvData.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        et_select = findViewById(R.id.et_select);
        et_select.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters by the whole current text, so deleting characters
                // widens the match again.
                mAdapter.getFilter().filter(et_select.getText().toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void list_OnItemClickListener(int position) {
        // goodId decides the mode: when it is present this screen returns a picked friend to
        // AllgoodsContentActivity with type "1"; when it is absent it opens AllgoodsActivity for
        // the friend instead.
        // position indexes the rows shown, which the filter may have narrowed
        ArrayList<FriendBase> mFriendList = mAdapter.getDataList();
        if (goodId != null) {
            Intent inten = new Intent();
            inten.putExtra("friendName", mFriendList.get(position).getFriendName());
            inten.putExtra("friendId", "" + mFriendList.get(position).getFriendId());
            inten.putExtra("type", "1");
            setResult(AllgoodsContentActivity.FRIEND_SELECT_CODE, inten);
        } else {
            startActivity(new Intent(getActivity(), AllgoodsActivity.class)
                    .putExtra("merkbId", merkbId)
                    .putExtra("friendName", "" + mFriendList.get(position).getFriendName())
                    .putExtra("friendId", "" + mFriendList.get(position).getFriendId())
                    .putExtra("myMerkbType", "1")
                    .putExtra("upgoog", "0"));
        }
        // Both modes close the selector after a pick.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key mirrors the close button: a type "0" result when goodId was passed,
            // then finish.
            if (goodId != null) {
                Intent inten = new Intent();
                inten.putExtra("type", "0");
                setResult(AllgoodsContentActivity.FRIEND_SELECT_CODE, inten);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLetterListener(String letter) {
        // While a letter is touched its large header stays visible and the list jumps to that
        // letter's first row; onLetterDismissListener hides the header again.
        this.tvLetterHeader.setVisibility(View.VISIBLE);
        this.tvLetterHeader.setText(letter);
        this.updateListView(letter);
    }

    @Override
    public void onLetterDismissListener() {
        this.tvLetterHeader.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count check keeps the get call off an empty list. firstVisibleItem is the top row,
        // so its header letter becomes the index highlight; a top row under "M" highlights M.
        if (this.mAdapter != null && this.mAdapter.getCount() > 0) {
            this.letterView.setTouchIndex(this.mAdapter.getDataList().get(firstVisibleItem).getNameHeader());
        }
    }

    /**
     * 作用：控制ListView滑动到特定的位置 首字母索引滚动索引
     *
     * @param letter
     */
    private void updateListView(String letter) {
        ArrayList<FriendBase> mFriendList = this.mAdapter.getDataList();
        // The scan stops at the first row whose header matches, so with headers A, A, C a touch on
        // C selects row 2; a letter with no rows leaves the list where it is.
        for (int i = 0; i < mFriendList.size(); i++) {
            if (mFriendList.get(i).getNameHeader().equals(letter)) {
                this.lvData.setSelection(i);
                return;
            }
        }
    }

    @Override
    public Resources getResources() {//还原字体大小
        // Resetting to a default Configuration on every call drops the user's font scale, so text
        // sizes here ignore the system font setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 好友及聊天消息
     */
    public void sendAgentIdRequest() throws JSONException {

        // Both callbacks dismiss the dialog, so it stays up until the server answers or the
        // request fails.
        progressDialog.show();
        String url = UrlConstants.getGetFriendmsg();
        // The body is empty; the token passed to postToken identifies the user.
        final JSONObject requestData = new JSONObject();
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                LogUtil.i(BaseActivity.TAG, "result: " + result);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                // Any respCode other than "000", or none at all, leaves the list as it was and
                // shows no message.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    List<Map<String, Object>> friendList = (List<Map<String, Object>>) map.get("friendList");
                    // Clearing before the loop makes each reply replace the list instead of adding
                    // duplicate rows.
                    mFriendList.clear();
                    for (Map<String, Object> friendMap : friendList) {
                        // friendId, userid and applyType must be present and numeric; the other
                        // fields fall back to empty strings, a message count of 0 and a type of
                        // "0".
                        int friendId = Integer.parseInt(friendMap.get("friendId").toString());
                        int userId = Integer.parseInt(friendMap.get("userid").toString());
                        int applyType = Integer.parseInt(friendMap.get("applyType").toString());
                        String friendLogo = friendMap.containsKey("friendLogo") ? friendMap.get("friendLogo").toString() : "";
                        String friendName = friendMap.containsKey("friendName") ? friendMap.get("friendName").toString() : "";
                        String applyPhone = friendMap.containsKey("applyPhone") ? friendMap.get("applyPhone").toString() : "";
                        String msg = friendMap.containsKey("friendMsgNumber") ? friendMap.get("friendMsgNumber").toString() : "0";
                        String types = friendMap.containsKey("applymerType") ? friendMap.get("applymerType").toString() : "0";

                        FriendBase friend = new FriendBase(userId, friendId, friendLogo, friendName, applyType, applyPhone, Integer.valueOf(msg),types);
                        if (serverTest == null) {
                            serverTest = new DbServerTest(getActivity());
                        }
                        // Every friend is written to the local table whatever its applyType, and
                        // initView reads that table on the next launch; only applyType 2 rows
                        // reach the visible list.
                        serverTest.add(friend);
                        if (applyType == 2) {
                            mFriendList.add(friend);
                        }
                    }
                    mFriendList = LetterAdapter.getData(mFriendList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, requestData, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so coming back to this screen refetches the friend list.
            sendAgentIdRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.SetHide(getActivity());
    }
}
