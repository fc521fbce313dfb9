/*
 * Shows the cached friend list at once, then refreshes it from the server on every resume and
 * writes each returned friend into the local database. Rows from both sources go through show(),
 * which tags rows that have unread messages. show() then lets LetterAdapter group them into the
 * shared friends list that the adapter displays. Accepting a request posts to the add-friend
 * endpoint and reloads the list on success.
 */
package com.project.purse.activity.friend;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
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
 * The friends tab: requests ("~"), friends with new messages ("#", a "2" before the name) and the
 * others A-Z, from the local cache and then /getFriendmsg.
 */
public class FriendListActivity extends BaseActivity implements LetterAdapter.onClickMyTextView {
    /**
     * This is the same list instance the adapter holds, so show() clears and refills it instead of
     * replacing it.
     */
    private final ArrayList<FriendBase> friends = new ArrayList<>();
    private LetterAdapter adapter;
    private DbServerTest db;
    private int userId;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_friend_list);
    }

    @Override
    public void initView() {
        findViewById(R.id.mLin_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearFrinendActivity.class));
            }
        });
        adapter = new LetterAdapter(this, friends);
        adapter.setOnClickMyTextView(this);
        ((ListView) findViewById(R.id.lvData)).setAdapter(adapter);
        db = new DbServerTest(this);
        userId = Integer.parseInt(PreferencesUtils.getString(this, PreferencesUtils.MERID));
        // Loads the cached rows of this user so the screen is filled before the network answers.
        show(db.getFind(userId, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to the page, so changes made on other pages show up.
        load();
    }

    private void load() {
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = parseJsonMap(result);
                // Any code other than 000 leaves the current list and the cache untouched and
                // shows no message.
                if (!"000".equals(String.valueOf(map.get("respCode")))) {
                    return;
                }
                ArrayList<FriendBase> list = new ArrayList<>();
                for (Map<String, Object> f : (List<Map<String, Object>>) map.get("friendList")) {
                    FriendBase friend = new FriendBase(userId, Integer.valueOf(f.get("friendId").toString()),
                            f.get("friendLogo").toString(), f.get("friendName").toString(),
                            Integer.valueOf(f.get("applyType").toString()), f.get("applyPhone").toString(),
                            Integer.valueOf(f.get("friendMsgNumber").toString()), f.get("applymerType").toString());
                    // Stored before show() adds the prefix, so the cache keeps the plain name.
                    db.add(friend);
                    list.add(friend);
                }
                // An empty reply clears the user's whole cache. Otherwise the received rows go to
                // deletePassivelist as a copy, so anything that call does to its list cannot reach
                // the rows shown next.
                if (list.isEmpty()) {
                    db.deleteFriendAll(userId);
                } else {
                    db.deletePassivelist(new ArrayList<>(list));
                }
                show(list);
            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getGetFriendmsg(), new JSONObject(), PreferencesUtils.getString(this, PreferencesUtils.TOKEN));
    }

    private void show(ArrayList<FriendBase> list) {
        for (FriendBase f : list) {
            // Example: applyType 2 with friendMsgNumber 3 turns the name abc into 2abc; applyType
            // 0 or 1, or zero messages, leaves the name as it is.
            if (f.getApplyType() >= 2 && f.getFriendMsgNumber() > 0) {
                f.setFriendName("2" + f.getFriendName());
            }
        }
        friends.clear();
        friends.addAll(LetterAdapter.getData(list));
        // Required because the adapter's list was changed in place.
        adapter.notifyDataSetChanged();
    }

    /** The accept button of a request row. */
    @Override
    public void myTextViewClick(int position) {
        JSONObject request = new JSONObject();
        try {
            request.put("friendType", "1");
            // The position indexes the adapter's grouped list, not the server's raw order.
            request.put("friendId", "" + adapter.getDataList().get(position).getFriendId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String result) {
                if ("000".equals(String.valueOf(parseJsonMap(result).get("respCode")))) {
                    Utils.showToast(getActivity(), "已同意添加好友！");
                    // Reloads so the list reflects the accepted request.
                    load();
                }
            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getRequestAddfriend(), request, PreferencesUtils.getString(this, PreferencesUtils.TOKEN));
    }
}
