/*
 * Checks the friend chat screen against the test server's friend and shop state. It covers paging
 * of order messages, where each kind of row leads, how a paid order looks to each side, reloading
 * by the list footer, a message that lacks its type, and choosing a friend to recommend a good to.
 * Each test sets server state directly, logs in, then opens FrinendMsgActivity through chat. Rows
 * are read from the adapter inside the list's HeaderViewListAdapter, so the header and footer are
 * not counted.
 */
package com.project.purse.activity.friend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.project.purse.R;
import com.project.purse.activity.merkb.AllgoodsActivity;
import com.project.purse.activity.merkb.MerContentActivity;
import com.project.purse.activity.merkb.MerTrandPayActivity;
import com.project.purse.activity.merkb.MerTrandReceiveActivity;
import com.project.purse.activity.merkb.MerkbActivity;
import com.project.purse.server.Account;
import com.project.purse.server.Endpoint;
import com.project.purse.server.FriendShopEndpoints;
import com.project.purse.util.sql.msg_DbServerTest;

import org.junit.Test;

public class FriendChatTest extends FriendShopTestBase {

    /**
     * The friend's merId is passed as an int, so it must be numeric; applymerType is always "1"
     * here.
     */
    static FrinendMsgActivity chat(Account with, String name) {
        return launch(FrinendMsgActivity.class, new Intent(app(), FrinendMsgActivity.class)
                .putExtra("friendId", Integer.parseInt(with.merId)).putExtra("friendName", name).putExtra("applymerType", "1"));
    }

    static ListAdapter rows(FrinendMsgActivity chat) {
        // Unwraps the HeaderViewListAdapter so counts and positions cover only the messages.
        return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.mListView_friend_msg)).getAdapter()).getWrappedAdapter();
    }

    static View row(FrinendMsgActivity chat, int i) {
        // Builds the view for position i afresh, with no view to recycle and the list as its
        // parent.
        return rows(chat).getView(i, null, chat.findViewById(R.id.mListView_friend_msg));
    }

    @Test
    public void theChatPagesBackOpensPayOrDetailAndTheShop() {
        Account me = account("13911000051", "张三"), wang = account("13911000052", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00");
        // Twelve orders, plus the payment of the first, make thirteen messages. The third argument
        // scales the 50.00 price, so order 2 comes to 100.00.
        String first = receiveOrder(me, shop, 1);
        for (int i = 2; i <= 12; i++) {
            receiveOrder(me, shop, i);
        }
        FriendShopEndpoints.paid(server.state, first, true);
        logIn(me);
        FrinendMsgActivity chat = chat(wang, "王五");
        // The first page holds the ten newest messages.
        waitFor("the newest page", () -> rows(chat).getCount() == 10);
        // The ten loaded rows are also in the local message store for this pair of merchants.
        assertEquals(10, (int) new msg_DbServerTest(chat).getCount(me.merId, wang.merId));
        // A refresh here fetches the older messages: 10 + 3 = 13. The oldest, the first order, is
        // at row 0 and the payment is last at row 12.
        chat.onRefresh();
        waitFor("the older page", () -> rows(chat).getCount() == 13);
        assertEquals("50.00 已成功支付", ((TextView) row(chat, 0).findViewById(R.id.mText_friend_msg_left_amt)).getText()
                + " " + ((TextView) row(chat, 12).findViewById(R.id.mText_friend_righ_msg_pay)).getText());

        // Row 1, the unpaid second order, opens the pay screen with its 100.00 and the friend's
        // id.
        tap(row(chat, 1).findViewById(R.id.mLin_left_content));
        Intent pay = started(MerTrandPayActivity.class);
        assertEquals("100.00 " + wang.merId, pay.getStringExtra("orderAmt") + " " + pay.getStringExtra("friendId"));
        // The paid first order opens the receive screen with type "1"; the payment row on the
        // right opens it with type "7".
        tap(row(chat, 0).findViewById(R.id.mLin_left_content));
        assertEquals("1", started(MerTrandReceiveActivity.class).getStringExtra("chitchatTrandType"));
        tap(row(chat, 12).findViewById(R.id.mLin_righ_content));
        assertEquals("7", started(MerTrandReceiveActivity.class).getStringExtra("chitchatTrandType"));
        // The payment icon opens the friend's shop, and the right-hand header opens
        // FrinendContentModifyActivity.
        click(chat, R.id.mImage_friend_payment);
        assertEquals(shop.merkbId, started(MerContentActivity.class).getStringExtra("merkbId"));
        click(chat, R.id.mLin_right);
        started(FrinendContentModifyActivity.class);
    }

    @Test
    public void thePayeeSeesThePaymentOnTheLeftInRed() {
        Account me = account("13911000061", "张三"), wang = account("13911000062", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.paid(server.state, receiveOrder(me, shopWith(wang, "王五茶庄", "龙井", "50.00"), 1), true);
        logIn(wang);
        FrinendMsgActivity chat = chat(me, "张三");
        // Two rows: the order and its payment.
        waitFor("the chat", () -> rows(chat).getCount() == 2);
        // To the payee, the payment is drawn on the left, with its status in the red colour
        // resource.
        TextView status = row(chat, 1).findViewById(R.id.mText_friend_left_msg_pay);
        assertEquals("已成功支付 " + chat.getResources().getColor(R.color.red), status.getText() + " " + status.getCurrentTextColor());
        // The 50.00 order reaches the payee as 5000 in the balance.
        assertEquals(5000, wang.balance);
    }

    @Test
    public void theLoadFooterReloadsTheChatEachTimeItIsTapped() {
        Account me = account("13911000081", "张三"), wang = account("13911000082", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00");
        receiveOrder(me, shop, 1);
        logIn(me);
        FrinendMsgActivity chat = chat(wang, "王五");
        waitFor("the chat", () -> rows(chat).getCount() == 1);
        ListView lv = chat.findViewById(R.id.mListView_friend_msg);
        // Each pass adds an order on the server and taps the footer, which must reload the list
        // and show one more row each time.
        for (int n = 2; n <= 3; n++) {
            receiveOrder(me, shop, n);
            // The footer is the outer adapter's last position; its first child takes the tap.
            tap(((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0));
            // Copied into an effectively final local for the lambda.
            int count = n;
            waitFor("message " + n, () -> rows(chat).getCount() == count);
        }
    }

    @Test
    public void aMessageWithoutItsTypeIsDrawnAndOpenedAsTypeZero() {
        Account me = account("13911000091", "张三"), wang = account("13911000092", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        receiveOrder(me, shopWith(wang, "王五茶庄", "龙井", "50.00"), 1);
        // Keeps the real endpoint and wraps it to drop chitchatTrandType from the first message.
        // The finally block restores it so later tests get unaltered replies.
        Endpoint chitchat = server.endpoint("queryFriendchitchat");
        server.on("queryFriendchitchat", (q, a) -> {
            JSONObject r = chitchat.handle(q, a);
            r.getJSONArray("Chitchatlist").getJSONObject(0).remove("chitchatTrandType");
            return r;
        });
        try {
            logIn(me);
            FrinendMsgActivity chat = chat(wang, "王五");
            waitFor("the chat", () -> rows(chat).getCount() == 1);
            tap(row(chat, 0).findViewById(R.id.mLin_left_content));
            // The typeless unpaid order opens the pay screen with type "0".
            assertEquals("0", started(MerTrandPayActivity.class).getStringExtra("chitchatTrandType"));
        } finally {
            server.on("queryFriendchitchat", chitchat);
        }
    }

    @Test
    public void recommendingAGoodPicksAFriendFromTheFilteredList() {
        Account me = account("13911000071", "张三");
        String[] names = {"李四", "王五", "安娜"};
        for (int i = 0; i < names.length; i++) {
            // Adds three friends whose numbers end in 72, 73 and 74.
            FriendShopEndpoints.befriend(server.state, me, account("1391100007" + (i + 2), names[i]));
        }
        FriendShopEndpoints.Shop shop = shopWith(me, "张三小店", "龙井", "50.00");
        logIn(me);
        MerkbActivity merkb = launch(MerkbActivity.class);
        // Waits until the shop name shows, so the shop has loaded before the search entry is used.
        waitFor("the shop", () -> ((TextView) merkb.findViewById(R.id.mText_merkb_Name)).getText().length() > 0);
        click(merkb, R.id.mLin_sercheFriend);
        FriendSelectActivity select = follow(FriendSelectActivity.class);
        ListView lv = select.findViewById(R.id.lvData);
        waitFor("the friends", () -> lv.getAdapter().getCount() == 3);
        type(select, R.id.et_select, "王");
        // Typing "王" leaves only the friend whose name holds it.
        waitFor("the filter", () -> lv.getAdapter().getCount() == 1);
        tapItem(lv, 0);
        Intent goods = started(AllgoodsActivity.class);
        // The goods screen gets the chosen friend's name, my own shop's id and myMerkbType "1".
        assertEquals("王五 " + shop.merkbId + " 1", goods.getStringExtra("friendName") + " " + goods.getStringExtra("merkbId")
                + " " + goods.getStringExtra("myMerkbType"));
    }
}
