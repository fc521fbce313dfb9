/*
 * Offers two actions on one friend, clearing the chat history or deleting the friend, each
 * confirmed through a SelectClearWindow popup. The friend id and name arrive as launch extras. A
 * click on either row stores the pending action in msg. The popup's confirm button reads msg to
 * pick the server endpoint, and the response handler reads it again to decide what local data to
 * remove. The activity registers itself through addFriendActivity, and a completed deletion calls
 * exitFriend before finishing.
 */
package com.project.purse.activity.friend;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.SelectClearWindow;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.sql.DbServerTest;
import com.project.purse.util.sql.msg_DbServerTest;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FrinendSettActivity extends BaseActivity {
    private LinearLayout mLin_clear_msg;
    private LinearLayout mLin_clear;
    private SelectClearWindow menuWindow; // 自定义的弹出框类
    private TextView tv_title;
    /**
     * msg is both the popup text and the mode flag: "0" means clear the chat history, and any
     * other value means delete the friend.
     */
    private String msg = "0";
    private String friendId = "";
    private String friendName = "";

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addFriendActivity(this);
        setContentView(R.layout.activity_friend_sett);
        // The popup is created once with itemsOnClick and shared by both rows, which only change
        // its text when showing it.
        menuWindow = new SelectClearWindow(getActivity(), itemsOnClick);
        friendId = getIntent().getStringExtra("friendId");
        friendName = getIntent().getStringExtra("friendName");
        LogUtil.i("initLayout: friendId:" + friendId + "，friendName:" + friendName);

    }

    @Override
    public void initView() {
        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("资料设置");
        mLin_clear_msg = findViewById(R.id.mLin_clear_msg);
        mLin_clear = findViewById(R.id.mLin_clear);
        mLin_clear_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.showAtLocation(mLin_clear_msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Setting msg here tells the confirm handler that clearing messages was chosen.
                msg = "0";
                menuWindow.SetMsg(msg);
            }
        });
        mLin_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.showAtLocation(mLin_clear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // The warning names the friend; since it is not "0", it also selects the
                // delete-friend endpoint.
                msg = "将删除联系人“" + friendName + "”，同时删除与他的聊天记录";
                menuWindow.SetMsg(msg);
            }
        });
    }


    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any popup button closes the popup, but only the view with id mLin_sure sends a
            // request, so the other buttons act as cancel.
            menuWindow.dismiss();
            if (v.getId() == R.id.mLin_sure) {
                if ("0".equals(msg)) {
                    try {
                        ClearFriendmsg(UrlConstants.getClearFriendmsg());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        ClearFriendmsg(UrlConstants.getClearFriend());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * 清除好友消息 || 删除好友
     */
    public void ClearFriendmsg(String url) throws JSONException {
        final JSONObject requestData = new JSONObject();
        // Both endpoints take the same body, which holds only the friend id as a string.
        requestData.put("friendId", friendId);

        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + map.toString());
                // A reply without respCode is ignored; a code other than "000" shows respDesc when
                // the server sends one.
                if (map.get("respCode") != null) {
                    if (Objects.requireNonNull(map.get("respCode")).toString().equals("000")) {
                        if ("0".equals(msg)) {
                            Utils.showToast("已清除聊天记录");
                            // Clearing chat removes only the local messages for this merchant and
                            // friend, and the screen stays open.
                            new msg_DbServerTest(getActivity()).deleteFriend(PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID), friendId);
                        } else {
                            Utils.showToast("已删除好友");
                            DbServerTest dbTest = new DbServerTest(getActivity());
                            // Both the merchant id and friendId must parse as integers here. The
                            // friend is removed from the friend table and its messages from the
                            // message table before exitFriend runs.
                            int merId = Integer.parseInt(PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
                            dbTest.deleteFriend(merId, Integer.parseInt(friendId));
                            new msg_DbServerTest(getActivity()).deleteFriend(merId + "", friendId);
                            BaseApplication.getInstance().exitFriend();
                            finish();
                        }
                    } else {
                        if (map.get("respDesc") != null) {
                            Utils.showToast(getActivity(), Objects.requireNonNull(map.get("respDesc")).toString());
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure only shows the generic error text and changes no local data.
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, requestData, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
