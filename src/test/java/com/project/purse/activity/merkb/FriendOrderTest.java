/*
 * Drives the friend-shop screens under Robolectric against the in-process fake server: a friend's
 * shop page, paying a friend's collection order, and the order detail as payer and payee see it.
 * Each test seeds accounts, friendship, shops and orders directly in server.state, logs in,
 * launches an activity with the extras the app would pass, then polls with waitFor until the
 * asynchronous load has filled the screen. Between launches the test changes server state (order
 * progressing, good type, shop status) to steer the same screen into its other branches. The
 * static order helper builds the extras for both the payment screen and the detail screen, so both
 * read the same stored order.
 */
package com.project.purse.activity.merkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.project.purse.R;
import com.project.purse.activity.friend.FriendShopTestBase;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.server.Account;
import com.project.purse.server.FriendShopEndpoints;

import org.junit.Test;

public class FriendOrderTest extends FriendShopTestBase {

    /**
     * Reads the order already stored under chitchatTrand to fill in the shop id and the amount, so
     * receiveOrder must have created it first; otherwise o is null and this throws. Account.yuan
     * formats the stored amount for the orderAmt extra, and type is passed through unchanged as
     * chitchatTrandType.
     */
    static <T extends Activity> T order(Class<T> cls, String chitchatTrand, Account friend, String type) {
        FriendShopEndpoints.Order o = server.state.market.orders.get(chitchatTrand);
        return launch(cls, new Intent(app(), cls).putExtra("chitchatTrand", chitchatTrand).putExtra("friendId", friend.merId)
                .putExtra("friendName", friend.realName).putExtra("merkbId", o.shop.merkbId).putExtra("msgId", "M")
                .putExtra("orderAmt", Account.yuan(o.amount)).putExtra("chitchatTrandType", type));
    }

    @Test
    public void aFriendsShopShowsItsGoodsAndSwitchesShops() {
        Account me = account("13911000301", "张三"), wang = account("13911000302", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        // Goods follow the shop name as name/price pairs, so grid position 1 below is the second
        // pair, 60.00.
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00", "碧螺春", "60.00");
        shopWith(wang, "王五二店", "茶杯", "20.00");
        // A shop with no goods, given status 0 afterwards; opening it at the end must toast and
        // finish.
        FriendShopEndpoints.Shop closed = shopWith(wang, "王五三店");
        closed.shopStatus = "0";
        logIn(me);
        Intent open = new Intent(app(), MerContentActivity.class).putExtra("merkbId", shop.merkbId).putExtra("friendId", wang.merId)
                .putExtra("friendName", "王五").putExtra("myMerkbType", "0");
        MerContentActivity mer = launch(MerContentActivity.class, open);
        // The shop name arrives asynchronously, so the test polls rather than asserting right
        // after launch.
        waitFor("the shop", () -> text(mer, R.id.mText_merkb_Name).equals("王五茶庄"));
        assertEquals("向王五付款", text(mer, R.id.tv_title));
        GridView grid = mer.findViewById(R.id.mGrid_goods);
        // Taps the row view the adapter builds for position 1 instead of a laid-out grid child.
        tap(grid.getAdapter().getView(1, null, grid).findViewById(R.id.mLin));
        Intent good = started(AllgoodsContentActivity.class);
        assertEquals("碧螺春 60.00 " + wang.merId, good.getStringExtra("goodName") + " " + good.getStringExtra("goodAmt") + " "
                + good.getStringExtra("friendId"));
        click(mer, R.id.mLin_allgoogs);
        assertEquals(shop.merkbId, started(AllgoodsActivity.class).getStringExtra("merkbId"));
        click(mer, R.id.mLin_mer_list);
        // Three shops were seeded but the popup lists two, the shop with status 0 being left out;
        // item 1 switches the page to the second shop.
        assertEquals(2, shadowOf(app()).getLatestListPopupWindow().getListView().getAdapter().getCount());
        shadowOf(app()).getLatestListPopupWindow().performItemClick(1);
        waitFor("the other shop", () -> text(mer, R.id.mText_merkb_Name).equals("王五二店"));

        // putExtra changes the same open Intent, so only merkbId differs from the first launch.
        MerContentActivity shut = launch(MerContentActivity.class, open.putExtra("merkbId", closed.merkbId));
        waitForToast("好友店铺信息异常，请重新选择！");
        assertTrue(shut.isFinishing());
    }

    @Test
    public void aFriendsCollectionIsPaidByCardUnlessAPaymentIsUnderWayOrTheGoodIsGone() {
        Account me = account("13911000311", "张三"), wang = account("13911000312", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00");
        // Two goods at 50.00 make the order's 100.00 shown below.
        String t = receiveOrder(me, shop, 2);
        logIn(me);
        MerTrandPayActivity pay = order(MerTrandPayActivity.class, t, wang, "1");
        waitFor("the order", () -> text(pay, R.id.mText_trand_con_Amt).equals("100.00"));
        assertEquals("王五的收款 龙井 x2", text(pay, R.id.tv_title) + " " + text(pay, R.id.mText_trand_con_goodsName) + " "
                + text(pay, R.id.mText_trand_con_goodQuantity));
        // The shop icon opens the payee's shop page with friendIdType 1.
        click(pay, R.id.mImage_trand_con_merup);
        assertEquals("1", started(MerContentActivity.class).getStringExtra("friendIdType"));
        // Confirm first shows a dialog repeating the amount; only its own confirm button starts
        // card payment with the order id, amount and C2C flag.
        click(pay, R.id.mImage_button_confirm_pay);
        assertEquals("¥100.00", ((TextView) dialogView(R.id.mText_trand_con_Amt)).getText().toString());
        tap(dialogView(R.id.mImage_button_confirm_pay));
        Intent card = started(YlOnlineCodeActivityBank.class);
        assertEquals(t + " 100.00 1", card.getStringExtra("content") + " " + card.getStringExtra("transAmt") + " "
                + card.getStringExtra("isC2c"));

        // With progressing set on the server, confirm shows the duplicate-payment notice instead
        // of the amount dialog.
        server.state.market.orders.get(t).progressing = true;
        MerTrandPayActivity again = order(MerTrandPayActivity.class, t, wang, "1");
        waitFor("the order", () -> text(again, R.id.mText_trand_con_Amt).equals("100.00"));
        click(again, R.id.mImage_button_confirm_pay);
        assertEquals("订单正在支付中，请勿重复付款！", ((TextView) dialogView(R.id.bt_bind)).getText().toString());

        server.state.market.orders.get(t).progressing = false;
        // Clearing progressing and setting the only good's type to 0 takes it off sale; that
        // notice arrives asynchronously, hence the poll.
        shop.goods.get(0).type = "0";
        MerTrandPayActivity gone = order(MerTrandPayActivity.class, t, wang, "1");
        waitFor("the order", () -> text(gone, R.id.mText_trand_con_Amt).equals("100.00"));
        click(gone, R.id.mImage_button_confirm_pay);
        waitFor("the notice", () -> "该商品已下架，请联系收款人处理！".equals(((TextView) dialogView(R.id.mText_trand_con_cont)).getText().toString()));
    }

    @Test
    public void theOrderDetailTellsTheStateToEitherSide() {
        Account me = account("13911000321", "张三"), wang = account("13911000322", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00");
        // One, two and three goods at 50.00 give 50.00, 100.00 and 150.00.
        String paid = receiveOrder(me, shop, 1), waiting = receiveOrder(me, shop, 2), cancelled = receiveOrder(me, shop, 3);
        // One order is marked paid and one cancelled through the cancelCollection call, leaving
        // the two-good order waiting.
        FriendShopEndpoints.paid(server.state, paid, true);
        call(me, "cancelCollection", "codeInformation", cancelled);
        logIn(me);
        // The type argument chooses the wording, so the same order reads differently for payer and
        // payee.
        assertEquals("已向王五成功付款 ¥50.00", detail(paid, wang, "7"));
        assertEquals("来自王五的收款订单已失效 ¥150.00", detail(cancelled, wang, "1"));
        assertEquals("向王五付款失败 ¥100.00", detail(waiting, wang, "4"));
        // Logging in as the shop owner shows the same orders from the collecting side.
        logIn(wang);
        assertEquals("已向张三成功收款 ¥50.00", detail(paid, me, "3"));
        assertEquals("等待张三付款 ¥100.00", detail(waiting, me, "5"));
    }

    /**
     * Opens the detail screen for a stored order and returns its status line and amount, joined by
     * a space; it waits for the leading ¥ because both fields fill in only after the order loads.
     */
    static String detail(String chitchatTrand, Account friend, String type) {
        MerTrandReceiveActivity d = order(MerTrandReceiveActivity.class, chitchatTrand, friend, type);
        waitFor("the order", () -> text(d, R.id.mText_trand_con_Amt).startsWith("¥"));
        return text(d, R.id.mText_trand_con_cont) + " " + text(d, R.id.mText_trand_con_Amt);
    }
}
