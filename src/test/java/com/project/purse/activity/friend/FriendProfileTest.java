/*
 * Tests the friend profile screen and the screens around it: the phone search, request and accept
 * buttons, the shop and goods links, and the settings that clear or delete. Every profile is
 * opened through profile(). It waits until the server's phone number is shown, so the buttons read
 * afterwards reflect server data. friendIdType picks the mode: "0" for a stranger, "1" for a
 * pending request, null for an existing friend.
 */
package com.project.purse.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.evtevia.view.view.MyGuideView;
import com.project.purse.R;
import com.project.purse.activity.merkb.AllgoodsActivity;
import com.project.purse.activity.merkb.AllgoodsContentActivity;
import com.project.purse.activity.merkb.MerContentActivity;
import com.project.purse.server.Account;
import com.project.purse.server.FriendShopEndpoints;
import com.project.purse.util.sql.DbServerTest;
import com.project.purse.util.sql.FriendBase;
import com.project.purse.util.sql.msg_DbServerTest;

import org.junit.Test;

public class FriendProfileTest extends FriendShopTestBase {

    static FrinendContentModifyActivity profile(Account of, String friendIdType) {
        Intent i = new Intent(app(), FrinendContentModifyActivity.class).putExtra("friendId", of.merId)
                .putExtra("friendIdType", friendIdType).putExtra("friendPhone", of.phone);
        FrinendContentModifyActivity p = launch(FrinendContentModifyActivity.class, i);
        // The phone field is filled only after the server answers, so it marks the end of loading.
        waitFor("the profile", () -> ((TextView) p.findViewById(R.id.mText_friend_phone)).getText().length() > 0);
        return p;
    }

    @Test
    public void searchFindsAUserByPhoneAndAnUnknownPhoneGetsTheServersMessage() {
        Account me = account("13911000011", "张三"), li = account("13911000012", "李四");
        logIn(me);
        FriendListActivity page = launch(FriendListActivity.class);
        click(page, R.id.mLin_right);
        SearFrinendActivity search = follow(SearFrinendActivity.class);
        SearchView sv = search.findViewById(R.id.mSearchView);
        // setQuery with submit true fires the search. An unknown phone gets the server's message
        // as a toast, and a known one opens the profile in stranger mode "0".
        sv.setQuery("13911000099", true);
        waitForToast("该用户不存在");
        sv.setQuery(li.phone, true);
        Intent found = started(FrinendContentModifyActivity.class);
        assertEquals(li.merId + " 0 " + li.phone, found.getStringExtra("friendId") + " "
                + found.getStringExtra("friendIdType") + " " + found.getStringExtra("friendPhone"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aProfileSendsARequestThatTheOtherSideAcceptsOrRejects() {
        Account me = account("13911000021", "张三"), li = account("13911000022", "李四"), zhao = account("13911000023", "赵六");
        logIn(me);
        FrinendContentModifyActivity p = profile(li, "0");
        assertEquals("添加好友 李四", text(p, R.id.mText_button_1) + " " + text(p, R.id.mText_friend_Nickname));
        click(p, R.id.mLin_button_logo1);
        waitForToast("已成功发送请求！");
        assertTrue(p.isFinishing());
        // Reopening the same stranger after sending shows the request as pending.
        assertEquals("申请中", text(profile(li, "0"), R.id.mText_button_1));

        call(zhao, "addFriend", "friendId", me.merId);
        // The request is put into the local friend cache by hand, so the reject can be seen
        // removing it.
        new DbServerTest(p).add(new FriendBase(Integer.parseInt(me.merId), Integer.parseInt(zhao.merId), "", "赵六", 1, zhao.phone, 0, "0"));
        p = profile(zhao, "1");
        assertEquals("接受 拒绝", text(p, R.id.mText_button_1) + " " + text(p, R.id.mText_button_2));
        click(p, R.id.mLin_button_logo2);
        waitForToast("已拒绝添加好友！");
        assertEquals(0, new DbServerTest(p).getFind(Integer.parseInt(me.merId), 0).size());
        // Rejecting leaves no friendship on 赵六's side.
        assertEquals(null, zhao.social.friends.get(me));

        logIn(li);
        // 李四 now sees my earlier request and accepts it with the first button.
        click(profile(me, "1"), R.id.mLin_button_logo1);
        waitForToast("已同意添加好友！");
        assertEquals("1", me.social.friends.get(li));
    }

    @Test
    public void aFriendsProfileOpensTheChatPaysInTheShopAndShowsItsGoods() {
        Account me = account("13911000031", "张三"), wang = account("13911000032", "王五"), li = account("13911000033", "李四");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.befriend(server.state, me, li);
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00", "碧螺春", "60.00", "普洱", "70.00",
                "白茶", "80.00", "红茶", "90.00");
        shopWith(wang, "王五二店", "茶杯", "20.00");
        logIn(me);
        // Opened as a friend (null type), the profile offers the chat and a payment and shows the
        // friend's first shop.
        FrinendContentModifyActivity p = profile(wang, null);
        assertEquals("查看消息 发起付款 王五茶庄", text(p, R.id.mText_button_1) + " " + text(p, R.id.mText_button_2)
                + " " + text(p, R.id.mText_friend_merName));
        click(p, R.id.mLin_button_logo2);
        assertEquals(shop.merkbId, started(MerContentActivity.class).getStringExtra("merkbId"));
        MyGuideView grid = p.findViewById(R.id.mGrid_goods);
        // Five goods give four grid cells. The fourth cell, index 3, opens the whole goods list
        // instead of a single good.
        assertEquals(4, grid.getAdapter().getCount());
        tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.mImage_friend_goodslog));
        Intent good = started(AllgoodsContentActivity.class);
        assertEquals("龙井 " + wang.merId, good.getStringExtra("goodName") + " " + good.getStringExtra("friendId"));
        tap(grid.getAdapter().getView(3, null, grid).findViewById(R.id.mImage_friend_goodslog4));
        assertEquals(shop.merkbId, started(AllgoodsActivity.class).getStringExtra("merkbId"));
        click(p, R.id.mLin_mer_list);
        ListPopupWindow shops = shadowOf(app()).getLatestListPopupWindow();
        // The shop picker lists the owner's shops; item 1 is the second one, and the profile then
        // shows its name.
        shops.performItemClick(1);
        waitFor("the second shop", () -> text(p, R.id.mText_friend_merName).equals("王五二店"));
        click(p, R.id.mLin_button_logo1);
        assertEquals(Integer.parseInt(wang.merId), started(FrinendMsgActivity.class).getIntExtra("friendId", 0));

        // A friend with no shop cannot be paid, and the toast names them.
        click(profile(li, null), R.id.mLin_button_logo2);
        waitForToast("李四未开通店铺，无法进行付款");
    }

    @Test
    public void settingsClearTheChatOrDeleteTheFriend() {
        Account me = account("13911000041", "张三"), wang = account("13911000042", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        receiveOrder(me, shopWith(wang, "王五茶庄", "龙井", "50.00"), 1);
        logIn(me);
        FrinendMsgActivity chat = launch(FrinendMsgActivity.class, new Intent(app(), FrinendMsgActivity.class)
                .putExtra("friendId", Integer.parseInt(wang.merId)).putExtra("friendName", "王五"));
        msg_DbServerTest cache = new msg_DbServerTest(chat);
        waitFor("the chat", () -> cache.getCount(me.merId, wang.merId) == 1);
        // The profile's top-right button opens the friend settings.
        click(profile(wang, "1"), R.id.mLin_right);
        FrinendSettActivity sett = follow(FrinendSettActivity.class);

        click(sett, R.id.mLin_clear_msg);
        // The same popup instance serves both confirmations; its message text changes for the
        // delete.
        PopupWindow sure = shadowOf(app()).getLatestPopupWindow();
        tap(sure.getContentView().findViewById(R.id.mLin_sure));
        waitForToast("已清除聊天记录");
        assertEquals(0, (int) cache.getCount(me.merId, wang.merId));
        assertTrue(me.social.chat.isEmpty());

        click(sett, R.id.mLin_clear);
        assertEquals("将删除联系人“王五”，同时删除与他的聊天记录",
                ((TextView) sure.getContentView().findViewById(R.id.evutil_clear_msg)).getText().toString());
        tap(sure.getContentView().findViewById(R.id.mLin_sure));
        waitForToast("已删除好友");
        // Deleting the friend finishes both the settings page and the chat opened before.
        assertTrue(sett.isFinishing() && chat.isFinishing());
        assertEquals(null, wang.social.friends.get(me));
    }
}
