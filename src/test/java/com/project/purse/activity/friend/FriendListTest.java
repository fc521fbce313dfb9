/*
 * Tests the friend list and its local SQLite caches. The first test seeds friends, a pending
 * request and an unread order on the stub server, then opens the Friends tab and reads each row
 * through rows(). It accepts the request, then removes a friend from the other side and checks
 * that the cache and a freshly created page follow. The second test feeds LetterAdapter directly
 * for its header order. It also writes duplicate rows through DbServerTest and msg_DbServerTest to
 * show that a repeated key replaces the old row.
 */
package com.project.purse.activity.friend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.server.Account;
import com.project.purse.server.FriendShopEndpoints;
import com.project.purse.util.sql.DbServerTest;
import com.project.purse.util.sql.FriendBase;
import com.project.purse.util.sql.MsgFriendBase;
import com.project.purse.util.sql.msg_DbServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class FriendListTest extends FriendShopTestBase {

    /** Each row as "header:name(badge)", the header only where it shows. */
    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView letter = row.findViewById(R.id.tvLetter), number = row.findViewById(R.id.mText_number);
            // The header text is only appended when tvLetter is visible, so rows under the same
            // header as the row before show just the name; an empty badge adds nothing.
            sb.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    .append(((TextView) row.findViewById(R.id.mText_friend_name)).getText())
                    .append(number.getText().length() > 0 ? "(" + number.getText() + ")" : "").append(' ');
        }
        // trim removes the last separator; an empty adapter gives "".
        return sb.toString().trim();
    }

    @Test
    public void friendsTabListsRequestsNewMessagesAndFriendsAndTakesARequest() {
        Account me = account("13911000001", "张三"), li = account("13911000002", "李四");
        Account wang = account("13911000003", "王五"), zhao = account("13911000004", "赵六");
        FriendShopEndpoints.befriend(server.state, me, li);
        FriendShopEndpoints.befriend(server.state, me, wang);
        receiveOrder(me, shopWith(wang, "王五茶庄", "龙井", "50.00"), 2);
        call(zhao, "addFriend", "friendId", me.merId);
        MainActivity main = launch(MainActivity.class, logIn(me));
        click(main, R.id.tab_friend);
        FriendListActivity page = follow(FriendListActivity.class);
        ListView lv = page.findViewById(R.id.lvData);
        // Three rows: 赵六's request, 王五 with one unread order, and 李四 under his initial.
        waitFor("the list", () -> lv.getAdapter().getCount() == 3);
        assertEquals("好友申请:赵六 新消息:王五(1) L:李四", rows(lv));

        tap(lv.getAdapter().getView(0, null, lv).findViewById(R.id.mLin_list));
        Intent profile = started(FrinendContentModifyActivity.class);
        assertEquals(zhao.merId, profile.getStringExtra("friendId"));
        tap(lv.getAdapter().getView(2, null, lv).findViewById(R.id.mLin_list));
        assertEquals(Integer.parseInt(li.merId), started(FrinendMsgActivity.class).getIntExtra("friendId", 0));

        // Accepting is done from the request row's own button. 赵六 then moves under Z among the
        // friends, and the server side records the friendship as "1".
        tap(lv.getAdapter().getView(0, null, lv).findViewById(R.id.mImage_friend_button));
        waitForToast("已同意添加好友！");
        waitFor("the new friend", () -> rows(lv).equals("新消息:王五(1) L:李四 Z:赵六"));
        assertEquals("1", server.state.account(zhao.phone).social.friends.get(me));
        // After the accept, the cache holds the three rows 王五, 李四 and 赵六.
        ArrayList<FriendBase> cached = new DbServerTest(page).getFind(Integer.parseInt(me.merId), 0);
        assertEquals(3, cached.size());

        call(li, "clearFriend", "friendId", me.merId);
        launch(FriendListActivity.class);
        // When 李四 deletes me from his side, a relaunch of the list drops him from the local cache.
        waitFor("the friend who left to go", () -> new DbServerTest(page).getFind(Integer.parseInt(me.merId), 0).size() == 2);
        // Only create() is run here, so the rows seen come from what the Activity shows on
        // creation, before any resume.
        FriendListActivity again = Robolectric.buildActivity(FriendListActivity.class).create().get();
        assertEquals("新消息:王五(1) Z:赵六", rows(again.findViewById(R.id.lvData)));
    }

    @Test
    public void pinyinHeadersOrderTheRowsAndTheCacheUpsertsWithParameters() {
        ArrayList<FriendBase> list = new ArrayList<>(Arrays.asList(new FriendBase(1, 2, "", "王五", 2, "", 0),
                new FriendBase(1, 3, "", "2李四", 2, "", 1), new FriendBase(1, 4, "", "赵六", 1, "139", 0),
                new FriendBase(1, 5, "", "安娜", 2, "", 0), new FriendBase(1, 6, "", "Bob", 2, "", 0)));
        StringBuilder headers = new StringBuilder();
        for (FriendBase f : LetterAdapter.getData(list)) {
            headers.append(f.getNameHeader()).append(f.getFriendId());
        }
        // Each header is followed by its friend id. 4 (赵六) comes first under "~", 3 (a name
        // starting with a digit) under "#", then 安娜, Bob and 王五 by initial A, B and W.
        assertEquals("~4#3A5B6W2", headers.toString());
        // An empty name also gets the "~" header.
        assertEquals("~", LetterAdapter.getData(new ArrayList<>(Arrays.asList(new FriendBase(1, 7, "", "", 2, "", 0)))).get(0).getNameHeader());

        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        DbServerTest db = new DbServerTest(a);
        // The two adds share the key (7, 8), and the second replaces the first rather than adding
        // a row. The apostrophe in O'Neil must go through SQL as a bound value.
        db.add(new FriendBase(7, 8, "x.png", "O'Neil", 1, "139", 0, "0"));
        db.add(new FriendBase(7, 8, "x.png", "O'Neil", 2, "139", 3, "1"));
        db.add(new FriendBase(7, 9, "", "李四", 2, "138", 0, "0"));
        ArrayList<FriendBase> rows = db.getFind(7, 0);
        assertEquals("[O'Neil 2 3 1, 李四 2 0 0]", Arrays.toString(rows.stream().map(f -> f.getFriendName() + " "
                + f.getApplyType() + " " + f.getFriendMsgNumber() + " " + f.getApplymerType()).toArray()));
        // Removing the 李四 row leaves one row for owner 7.
        db.deletePassivelist(new ArrayList<>(rows.subList(1, 2)));
        assertEquals(1, (int) db.getCount(7));

        msg_DbServerTest msgs = new msg_DbServerTest(a);
        msgs.add(new MsgFriendBase("7", "9", "M1", "T1", "", "店'", "KB1", "1", "1", "9.00", "I", "d", "", "1", "茶", ""));
        // Both messages have the same key, so the second, with status S and finish time e,
        // replaces the first, and the count stays 1. The apostrophe in the shop name comes back
        // unchanged.
        msgs.add(new MsgFriendBase("7", "9", "M1", "T1", "", "店'", "KB1", "1", "1", "9.00", "S", "d", "e", "1", "茶", ""));
        assertEquals(1, (int) msgs.getCount("7", "9"));
        assertEquals("S e 店'", msgs.getFind("7", "9").get(0).getOrderStatus() + " " + msgs.getFind("7", "9").get(0).getFinishDateTime()
                + " " + msgs.getFind("7", "9").get(0).getMerkbName());
    }
}
