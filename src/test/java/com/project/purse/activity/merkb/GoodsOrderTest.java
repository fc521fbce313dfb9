/*
 * Covers a shop's goods under Robolectric against the fake server: the paged goods list in its two
 * modes, a buyer ordering a friend's good, the payee check on a large payment, an owner raising a
 * collection order for a friend, and the quantity and price limits on the goods page. Tests seed
 * shops and goods directly in server.state, launch screens with the extras the app passes, and
 * check both the started intents and the orders the server recorded. Amounts appear in two forms,
 * yuan text on screen and in intents, and whole cents on the stored order, so 150.0 yuan is stored
 * as 15000.
 */
package com.project.purse.activity.merkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.project.purse.R;
import com.project.purse.activity.friend.FriendSelectActivity;
import com.project.purse.activity.friend.FriendShopTestBase;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.server.Account;
import com.project.purse.server.FriendShopEndpoints;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GoodsOrderTest extends FriendShopTestBase {

    /** The goods page of the shop's i-th good, as the shop, goods list or a friend's profile opens it. */
    static AllgoodsContentActivity good(FriendShopEndpoints.Shop shop, int i, String myMerkbType, Account friend) {
        // Copies the good's id, name, price and type from the server's record into the extras; a
        // null friend becomes empty friendId and friendName, as when the owner opens their own
        // good.
        FriendShopEndpoints.Good g = shop.goods.get(i);
        AllgoodsContentActivity c = launch(AllgoodsContentActivity.class, new Intent(app(), AllgoodsContentActivity.class)
                .putExtra("merkbId", shop.merkbId).putExtra("myMerkbType", myMerkbType).putExtra("goodId", g.goodId)
                .putExtra("goodName", g.name).putExtra("goodAmt", Account.yuan(g.price)).putExtra("goodType", g.type)
                .putExtra("friendId", friend == null ? "" : friend.merId).putExtra("friendName", friend == null ? "" : friend.realName));
        // Returns only once the loading dialog has closed, so callers click on a settled page; a
        // dialog must have been shown, or getLatestDialog is null.
        waitFor("the recommendations", () -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    static int count(ListView lv) {
        // The list wraps its data adapter, so rows are counted on the wrapped one; tapItem
        // positions run one past the good's index, position 12 being the twelfth good and 1 the
        // first.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void allGoodsPagesOnAndOpensAGoodOrItsEditPage() throws Exception {
        Account me = account("13911000201", "张三");
        FriendShopEndpoints.Shop shop = shopWith(me, "张三小店");
        // Twelve goods priced i0.00, so the third costs 30.00; the last then gets type 3.
        for (int i = 1; i <= 12; i++) {
            FriendShopEndpoints.addGood(server.state, shop, "茶" + i, i + "0.00");
        }
        shop.goods.get(11).type = "3";
        logIn(me);
        // upgoog 0 is the list that opens a good's page; 1 is the owner's editing list.
        for (String upgoog : new String[]{"0", "1"}) {
            AllgoodsActivity all = launch(AllgoodsActivity.class, new Intent(app(), AllgoodsActivity.class)
                    .putExtra("merkbId", shop.merkbId).putExtra("myMerkbType", "1").putExtra("upgoog", upgoog));
            ListView lv = all.findViewById(R.id.goosdlistview);
            // Ten rows make the first page; the half-second wait lets both initial loads finish
            // before onLoadMore asks for page two.
            waitFor("the first page", () -> count(lv) == 10);
            long t = System.currentTimeMillis();
            waitFor("both first loads", () -> System.currentTimeMillis() - t > 500);
            all.onLoadMore();
            // Page two adds the remaining two goods, making 12 rows.
            waitFor("the next page", () -> count(lv) == 12);
            tapItem(lv, 12);
            if (upgoog.equals("0")) {
                Intent good = started(AllgoodsContentActivity.class);
                assertEquals("茶12 120.00 3 1", good.getStringExtra("goodName") + " " + good.getStringExtra("goodAmt") + " "
                        + good.getStringExtra("goodType") + " " + good.getStringExtra("myMerkbType"));
                // Opening a good also finishes the list.
                assertTrue(all.isFinishing());
            } else {
                // In the editing list the type 3 good only toasts; the first good opens its edit
                // page, whose URL ends with that good's id.
                waitForToast("此商品审核中，请耐心等待！");
                tapItem(lv, 1);
                XYKtActivity_new up = follow(XYKtActivity_new.class);
                assertTrue(up.getIntent().getStringExtra("content").matches(".*/goodsup.html\\?.*&goodId=" + shop.goods.get(0).goodId));
                assertTrue(submit(up).contains("已下架"));   // taken off sale: a buyer sees the other ten
                // pageSize 20 is above the twelve goods, so paging cannot be what limits the
                // count.
                JSONArray seen = call(account("13911000202", "李四"), "getKbgoodinfo", "merkbId", shop.merkbId,
                        "pageSize", "20").getJSONArray("goodList");
                assertEquals(10, seen.size());
            }
        }
    }

    @Test
    public void aBuyerOrdersAFriendsGoodAndPaysByCard() {
        Account me = account("13911000211", "张三"), wang = account("13911000212", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "50.00", "碧螺春", "60.00", "普洱", "70.00");
        logIn(me);
        // myMerkbType 0 with a friend opens the page as a buyer, so the price-edit row stays
        // hidden.
        AllgoodsContentActivity c = good(shop, 0, "0", wang);
        waitFor("the recommendations", () -> c.findViewById(R.id.mLin_googs).getVisibility() == View.VISIBLE);
        assertFalse(c.findViewById(R.id.mLin_up_amt).isShown() || c.findViewById(R.id.mEdit_amt_up).isShown());
        // Two plus taps raise the quantity from 1 to 3, giving 3 x 50.00 = 150.0.
        click(c, R.id.mImage_plus);
        click(c, R.id.mImage_plus);
        assertEquals("3 150.0", text(c, R.id.mEdit_Quantity) + " " + text(c, R.id.mText_orderAmt));
        click(c, R.id.mImage_button_confirm_pay);
        Intent pay = started(YlOnlineCodeActivityBank.class);
        // The card screen's content extra is the new order's id, used to fetch the server's
        // record.
        FriendShopEndpoints.Order o = server.state.market.orders.get(pay.getStringExtra("content"));
        // The stored order is a pay order of 15000 cents, with status I.
        assertEquals("150.0 1 pay 15000 I", pay.getStringExtra("transAmt") + " " + pay.getStringExtra("isC2c") + " "
                + o.orderType + " " + o.amount + " " + o.status);
        assertTrue(c.isFinishing());
    }

    @Test
    public void aPriceWithCentsTimesTheQuantityIsAnExactTotal() {
        Account me = account("13911000251", "张三"), wang = account("13911000252", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        // In double arithmetic 20.1 * 3 is 60.300000000000004, so this pins the total to 60.3 both
        // on screen and in transAmt.
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "龙井", "20.10");
        logIn(me);
        AllgoodsContentActivity c = good(shop, 0, "0", wang);
        click(c, R.id.mImage_plus);
        click(c, R.id.mImage_plus);
        assertEquals("3 60.3", text(c, R.id.mEdit_Quantity) + " " + text(c, R.id.mText_orderAmt));
        click(c, R.id.mImage_button_confirm_pay);
        assertEquals("60.3", started(YlOnlineCodeActivityBank.class).getStringExtra("transAmt"));
    }

    @Test
    public void aBigPaymentNamesThePayeeFirstOrIsCancelled() {
        Account me = account("13911000221", "张三"), wang = account("13911000222", "王五");
        FriendShopEndpoints.befriend(server.state, me, wang);
        // Two goods at 600.00 make 1200.0, and confirm then goes through the payee check screen
        // instead of straight to card payment.
        FriendShopEndpoints.Shop shop = shopWith(wang, "王五茶庄", "大红袍", "600.00");
        logIn(me);
        // Round 0 passes the check after one refused attempt; round 1 backs out of it.
        for (int round = 0; round < 2; round++) {
            AllgoodsContentActivity c = good(shop, 0, "0", wang);
            click(c, R.id.mImage_plus);
            click(c, R.id.mImage_button_confirm_pay);
            UserInfoC2CActivity check = follow(UserInfoC2CActivity.class);
            String order = check.getIntent().getStringExtra("content");
            assertEquals("1200.0", check.getIntent().getStringExtra("transAmt"));
            if (round == 0) {
                // A wrong name with the payee's last four digits is refused; only the name is
                // retyped next, and the mobile typed before is kept.
                type(check, R.id.mEditText_userinfo_realName, "李");
                type(check, R.id.mEditText_userinfo_mobile, "0222");
                click(check, R.id.bt_Determine);
                waitForToast("收款人信息有误，请重新输入");
                type(check, R.id.mEditText_userinfo_realName, "王");
                click(check, R.id.bt_Determine);
                // The check continues with the same order id rather than a new order.
                assertEquals(order, started(YlOnlineCodeActivityBank.class).getStringExtra("content"));
            } else {
                // Back on the check screen cancels the order; status F is polled because the
                // cancel reaches the server asynchronously.
                check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                waitFor("the cancel", () -> "F".equals(server.state.market.orders.get(order).status));
            }
        }
    }

    @Test
    public void aMerchantPicksAFriendAndAsksThemToPayOrIsSentToOpenCredit() {
        Account me = account("13911000231", "张三"), li = account("13911000232", "李四");
        FriendShopEndpoints.befriend(server.state, me, li);
        FriendShopEndpoints.Shop shop = shopWith(me, "张三小店", "龙井", "50.00");
        logIn(me);
        // myMerkbType 1 with no friend opens the owner's own good, whose price-edit field starts
        // hidden.
        AllgoodsContentActivity c = good(shop, 0, "1", null);
        assertFalse(c.findViewById(R.id.mEdit_amt_up).isShown());
        // Each tap on the price row toggles between the edit field and the fixed price; the second
        // tap applies 120 and hides the field.
        click(c, R.id.mLin_up_amt);
        assertTrue(c.findViewById(R.id.mEdit_amt_up).isShown() && !c.findViewById(R.id.mText_Amt).isShown());
        type(c, R.id.mEdit_amt_up, "120");
        click(c, R.id.mLin_up_amt);
        assertFalse(c.findViewById(R.id.mEdit_amt_up).isShown());
        click(c, R.id.mImage_button_confirm_pay);
        Intent pick = started(FriendSelectActivity.class);
        // The picker is launched from the recorded intent, and its result is handed back through
        // receiveResult, since Robolectric does not pass results between activities by itself; the
        // result code is FRIEND_SELECT_CODE.
        FriendSelectActivity select = launch(FriendSelectActivity.class, pick);
        ListView lv = select.findViewById(R.id.lvData);
        // Waits for the single friend row to be laid out so tapItem hits a real child.
        waitFor("the friend's row on screen", () -> lv.getChildCount() == 1);
        tapItem(lv, 0);
        assertEquals(AllgoodsContentActivity.FRIEND_SELECT_CODE, shadowOf(select).getResultCode());
        shadowOf(c).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Confirming the dialog creates a receive order of 12000 cents and puts one message in the
        // friend's chat.
        tap(dialogView(R.id.mBut_but));
        assertEquals("订单已生成，等待李四的付款 120.0", ((TextView) dialogView(R.id.mText_trand_con_cont)).getText() + " "
                + ((TextView) dialogView(R.id.mText_trand_con_Amt)).getText());
        FriendShopEndpoints.Order o = server.state.market.orders.values().stream().filter(x -> x.shop == shop).findFirst().get();
        assertEquals("receive 12000 0", o.orderType + " " + o.amount + " " + me.social.isShowTranType);
        assertEquals(1, li.social.chat.size());

        // With creditRatingType 0 the owner cannot collect: confirm offers the credit dialog,
        // whose button opens the credit rating page.
        me.flags.put("creditRatingType", "0");
        AllgoodsContentActivity again = good(shop, 0, "1", li);
        click(again, R.id.mImage_button_confirm_pay);
        TextView open = (TextView) dialogView(R.id.bt_bind);
        assertEquals("收款前请先开通宝贝信用 去开通", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText()
                + " " + open.getText());
        tap(open);
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("/credit_rating/creditRating"));
    }

    @Test
    public void quantityAndPriceStayWithinTheirLimits() {
        Account me = account("13911000241", "张三");
        FriendShopEndpoints.Shop shop = shopWith(me, "张三小店", "龙井", "50.00");
        logIn(me);
        AllgoodsContentActivity c = good(shop, 0, "1", null);
        // The quantity floors at 1: minus at 1 toasts, and a typed 0 is put back to 1.
        click(c, R.id.mImage_minus);
        waitForToast("不能再少了");
        type(c, R.id.mEdit_Quantity, "0");
        assertEquals("1", text(c, R.id.mEdit_Quantity));
        // 99 is the most the plus button reaches; a typed 100 is refused only on confirm, which
        // resets the quantity to 1 and the total to 50.0.
        type(c, R.id.mEdit_Quantity, "99");
        click(c, R.id.mImage_plus);
        waitForToast("不能再加了");
        type(c, R.id.mEdit_Quantity, "100");
        click(c, R.id.mImage_button_confirm_pay);
        waitForToast("数量超限，请重新输入！");
        assertEquals("1 50.0", text(c, R.id.mEdit_Quantity) + " " + text(c, R.id.mText_orderAmt));

        // An edited price must lie between 100 and 100000 yuan, checked when the field closes; 100
        // then becomes both the unit price and, at quantity 1, the total.
        click(c, R.id.mLin_up_amt);
        type(c, R.id.mEdit_amt_up, "99.99");
        click(c, R.id.mLin_up_amt);
        waitForToast("最低金额100元，请重新修改！");
        type(c, R.id.mEdit_amt_up, "100001");
        click(c, R.id.mLin_up_amt);
        waitForToast("最高金额10万元，请重新修改！");
        type(c, R.id.mEdit_amt_up, "100");
        click(c, R.id.mLin_up_amt);
        assertEquals("100.0 100.0", text(c, R.id.mText_Amt) + " " + text(c, R.id.mText_orderAmt));
    }
}
