/*
 * Exercises the wallet screens against the stub server: balance and withdrawal, fee limits and the
 * fee coupon, failing fee and profile endpoints, paging and filtering of records, coupon lists and
 * settlement-card binding. Each test logs in through MeTestBase.logIn, sets the Account fields the
 * server answers from, launches a screen and follows the intents it starts. Tests that replace an
 * endpoint with server.on put the saved one back in finally, so later tests get the normal reply.
 */
package com.project.purse.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.project.purse.R;
import com.project.purse.activity.home.sk.SK_Setting_AmtActivity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.tran.MessageContentActivity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.card.AddJsk_Step1Activity;
import com.project.purse.activity.selfcenter.card.CardListActivity;
import com.project.purse.activity.selfcenter.next.PreferentialActivity;
import com.project.purse.activity.selfcenter.qianbao.WalletActivity;
import com.project.purse.activity.selfcenter.qianbao.WithDrawActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.tixian.MessageListOldActivity;
import com.project.purse.server.Account;
import com.project.purse.server.Endpoint;
import com.project.purse.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends MeTestBase {

    /**
     * Builds an ordered JSONObject (fastjson's true flag keeps insertion order) from "key=value"
     * strings. Each argument must contain one '=': the key is the text before it and the value the
     * text after it.
     */
    private static JSONObject row(String... kv) {
        JSONObject o = new JSONObject(true);
        for (String p : kv) o.put(p.split("=")[0], p.split("=")[1]);
        return o;
    }

    /**
     * Returns the toast shown right after the button press. It is only meant for checks the screen
     * makes before sending any request.
     */
    private static String withdraw(WithDrawActivity w, String amount) {
        type(w, R.id.et_inputmoney, amount);
        click(w, R.id.bt_ensure_withdraw);
        return toast();
    }

    /**
     * The pay-password keypad is the latest popup window. The assertion fails if it has been
     * dismissed.
     */
    private static View pad() {
        PopupWindow pw = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        return pw.getContentView();
    }

    /**
     * Presses each digit's key by its label. idle() then lets the submission started by the last
     * digit run.
     */
    private static void typePad(String digits) {
        for (char c : digits.toCharArray()) clickText(pad(), String.valueOf(c));
        idle();
    }

    @Test
    public void theBalanceIsWithdrawnWithThePayPasswordAndListedInTheRecords() {
        Account a = logIn("13590090041", true);
        // The balance is in cents: 30000 shows as 300.00.
        a.balance = 30000;
        WalletActivity wallet = launch(WalletActivity.class);
        waitFor("the balance", () -> "300.00".equals(text(wallet, R.id.tv_avlAmt)));
        click(wallet, R.id.bt_withdraw);
        WithDrawActivity w = follow(WithDrawActivity.class);
        waitFor("the fees", () -> "单笔最低提现金额：10.00元".equals(text(w, R.id.TextView)));
        assertEquals("请输入提现金额", withdraw(w, ""));
        assertEquals("提现金额大于余额", withdraw(w, "300.01"));
        assertEquals("提现金额不能为小于10.00元", withdraw(w, "9.99"));
        type(w, R.id.et_inputmoney, "100");
        // 100 entered, minus the 2.00 fee, is shown as 98.0 received. The record below carries
        // that 2.00 fee.
        assertEquals("98.0元", text(w, R.id.tv_fee3));
        click(w, R.id.bt_ensure_withdraw);
        // The forgot-password link opens the change-password screen while the keypad stays up for
        // the next entry.
        tap(pad().findViewById(R.id.tv_wjmm));
        started(ModifyPayPwdStep1Activity.class);
        typePad("111111");
        // A wrong six-digit password is refused and the keypad stays open for a second try.
        waitForToast("支付密码错误");
        typePad(PAY_PWD);
        waitForToast("发起提现成功");
        // 30000 minus 100.00 (10000 cents) leaves 20000; the amount is deducted, not the amount
        // after the fee.
        assertEquals(20000, a.balance);

        WithDrawActivity again = launch(WithDrawActivity.class);
        click(again, R.id.rightButton);
        MessageListOldActivity records = follow(MessageListOldActivity.class);
        ListView list = records.findViewById(R.id.homelistview);
        waitFor("the record", () -> dataRows(list) == 1);
        tapItem(list, 1);
        Intent detail = started(MessageContentActivity.class);
        assertEquals("100.00", detail.getStringExtra("str5"));
        assertEquals("2.00", detail.getStringExtra("str6"));
        assertEquals("提现_现金", detail.getStringExtra("str4"));
    }

    @Test
    public void limitsFeesAndTheFeeCoupon() {
        Account a = logIn("13590090042", true);
        a.balance = 600000;
        // The T0 type has its own limits: a minimum of 20.00 and a maximum of 5000.00.
        a.dexchangeType = "0";  // T0: its own limits
        a.flags.put("withdrawalStatus", "1");
        // A type-22 withdrawal coupon with one use left waives the 2.00 fee, so 100 entered shows
        // 100.0 received.
        a.withdrCoupons.add(row("withdrType=22", "withdrNumber=1", "withdrState=1"));
        WalletActivity wallet = launch(WalletActivity.class);
        waitFor("the balance", () -> "6000.00".equals(text(wallet, R.id.tv_avlAmt)));
        click(wallet, R.id.bt_withdraw);
        WithDrawActivity w = follow(WithDrawActivity.class);
        waitFor("the fees", () -> "单笔最低提现金额：20.00元".equals(text(w, R.id.TextView)));
        assertEquals("提现金额不能为小于20.00元", withdraw(w, "15"));
        assertEquals("提现金额不能为大于5000.00元", withdraw(w, "5000.01"));
        type(w, R.id.et_inputmoney, "100");
        click(w, R.id.mLin_withdr_type);
        assertEquals("已选择", text(w, R.id.mText_withdr_type));
        assertEquals("2.00元", text(w, R.id.mText_jianmian));
        assertEquals("100.0元", text(w, R.id.tv_fee3));
        click(w, R.id.bt_ensure_withdraw);
        typePad(PAY_PWD);
        waitForToast("发起提现成功");
        // Using the coupon brings its count from 1 to 0, and the order is stored with status "S".
        assertEquals("0", a.withdrCoupons.get(0).getString("withdrNumber"));
        assertEquals("S", a.orders.get(0).getString("orderStatus"));

        WithDrawActivity none = launch(WithDrawActivity.class);
        // With no uses left the screen shows that no coupon is available. Its dialog's button
        // leads to a web page whose URL contains jf_shop.
        waitFor("the fees", () -> "无此优惠券".equals(text(none, R.id.mText_withdr_type)));
        click(none, R.id.mLin_withdr_type);
        assertEquals("暂无可用余额提现券!", dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("jf_shop"));

        // An empty pay password makes the confirm button send the user to set one instead of
        // opening the keypad.
        a.transPwd = "";   // no pay password yet: set one first
        WithDrawActivity noPwd = launch(WithDrawActivity.class);
        waitFor("the fees", () -> "单笔最低提现金额：20.00元".equals(text(noPwd, R.id.TextView)));
        assertEquals("请设置支付密码", withdraw(noPwd, "50"));
        started(AddPayPwdActivity.class);

        MessageListOldActivity records = launch(MessageListOldActivity.class,
                new Intent(app(), MessageListOldActivity.class).putExtra("title", "提现记录"));
        ListView list = records.findViewById(R.id.homelistview);
        waitFor("the record", () -> dataRows(list) == 1);
        tapItem(list, 1);
        // The coupon-paid withdrawal is recorded with a fee of 0.00.
        assertEquals("0.00", started(MessageContentActivity.class).getStringExtra("str6"));
    }

    @Test
    public void withoutTheFeeLimitsTheWithdrawalGoesOnToTheServer() {
        Account a = logIn("13590090049", true);
        a.balance = 30000;
        // The normal fee endpoint is kept so that finally can restore it.
        Endpoint fees = server.endpoint("queryMerFeeInfo");
        server.on("queryMerFeeInfo", (q, s) -> StubServer.fail("001", "系统繁忙"));
        try {
            WalletActivity wallet = launch(WalletActivity.class);
            waitFor("the balance", () -> "300.00".equals(text(wallet, R.id.tv_avlAmt)));
            click(wallet, R.id.bt_withdraw);
            WithDrawActivity w = follow(WithDrawActivity.class);
            // Waits for the loading dialog to close, which marks the failed fee reply as handled
            // before an amount is typed.
            waitFor("the fee reply", () -> !ShadowDialog.getLatestDialog().isShowing());
            type(w, R.id.et_inputmoney, "100");
            click(w, R.id.bt_ensure_withdraw);
            typePad(PAY_PWD);
            waitForToast("发起提现成功");
            // Without fee limits the withdrawal still reaches the server and the balance drops
            // from 30000 to 20000.
            assertEquals(20000, a.balance);
        } finally {
            server.on("queryMerFeeInfo", fees);
        }
    }

    @Test
    public void aRefusedProfileRefreshShowsTheServersMessage() {
        logIn("13590090050", true);
        Endpoint info = server.endpoint("queryMerInfo");
        server.on("queryMerInfo", (q, s) -> StubServer.fail("001", "商户信息查询失败"));
        try {
            launch(WalletActivity.class);
            // The server's own failure message is shown as the toast.
            waitForToast("商户信息查询失败");
        } finally {
            server.on("queryMerInfo", info);
        }
    }

    @Test
    public void recordsPageAndFilterByType() {
        Account a = logIn("13590090043", true);
        // Twelve rows of type 700 and three of type 800. Under this title the first page shows 10
        // and loading more adds the remaining 2, for 12. The filter chosen through tv_fl4 shows
        // the 3 of type 800.
        for (int i = 0; i < 15; i++) {
            a.orders.add(row("orderId=" + i, "orderType=" + (i < 12 ? "700" : "800"), "orderAmt=1.00", "orderFee=0.00",
                    "orderStatus=S", "cdType=-1", "transPayType=0", "createDateTime=20260101120000"));
        }
        MessageListOldActivity records = launch(MessageListOldActivity.class,
                new Intent(app(), MessageListOldActivity.class).putExtra("title", "提现记录"));
        ListView list = records.findViewById(R.id.homelistview);
        waitFor("the first page", () -> dataRows(list) == 10);
        records.onLoadMore();
        waitFor("the second page", () -> dataRows(list) == 12);
        click(records, R.id.tv_right);
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_fl4));
        waitFor("the transfers", () -> dataRows(list) == 3);
    }

    @Test
    public void couponsAreListedAndUsedForACollection() {
        Account a = logIn("13590090044", true);
        // One type-0 red packet ranging from 10 to 1000.
        a.coupons.add(row("couponType=0", "couponAmt=5", "couponMin=10", "couponMax=1000"));
        // The withdrawal coupons occupy list rows 0 to 2: type 1 with two uses, type 2 with none,
        // and type 22 with one.
        a.withdrCoupons.add(row("withdrType=1", "withdrNumber=2", "withdrState=1"));
        a.withdrCoupons.add(row("withdrType=2", "withdrNumber=0", "withdrState=1"));
        a.withdrCoupons.add(row("withdrType=22", "withdrNumber=1", "withdrState=1"));
        PreferentialActivity p = launch(PreferentialActivity.class, new Intent(app(), PreferentialActivity.class).putExtra("type", "0"));
        ListView coupons = p.findViewById(R.id.mListView_coupon);
        waitFor("the red packets", () -> coupons.getAdapter().getCount() == 1);
        View packet = coupons.getAdapter().getView(0, null, coupons);
        assertEquals("新人红包", ((android.widget.TextView) packet.findViewById(R.id.mText_coupon_name)).getText().toString());
        tap(packet.findViewById(R.id.mLin_Use));
        Intent amount = started(SK_Setting_AmtActivity.class);
        assertEquals("1000", amount.getStringExtra("sameMax"));
        // The amount screen gets the packet's maximum and the account's rate from the server.
        assertEquals("0.38", amount.getStringExtra("rate"));

        // from the collection screen with an amount above the red packet's maximum
        p = launch(PreferentialActivity.class, new Intent(app(), PreferentialActivity.class)
                .putExtra("money", "2000").putExtra("SK_type", "0"));
        ListView again = p.findViewById(R.id.mListView_coupon);
        waitFor("the red packets", () -> again.getAdapter().getCount() == 1);
        tap(again.getAdapter().getView(0, null, again).findViewById(R.id.mLin_Use));
        // The 2000 brought in from the collection screen is capped to the packet's maximum of
        // 1000.
        assertEquals("1000", started(Sk_CodeActivity.class).getStringExtra("money"));

        p = launch(PreferentialActivity.class);
        click(p, R.id.mLin_type_T);
        ListView withdr = p.findViewById(R.id.mListView_withdr);
        waitFor("the withdrawal coupons", () -> withdr.getAdapter().getCount() == 3);
        assertTrue(withdr.isShown() && !p.findViewById(R.id.mListView_coupon).isShown());   // one tab at a time
        View used = withdr.getAdapter().getView(1, null, withdr);
        tap(used.findViewById(R.id.mLin_Use));
        // Row 1, the coupon with no uses left, is refused with a toast.
        assertEquals("该类型无剩余券，请重新选择", toast());
        // Row 2, the type-22 coupon, has its use button hidden.
        assertEquals(View.INVISIBLE, withdr.getAdapter().getView(2, null, withdr).findViewById(R.id.mLin_Use).getVisibility());
        // Row 0 passes its type on to the amount screen.
        tap(withdr.getAdapter().getView(0, null, withdr).findViewById(R.id.mLin_Use));
        assertEquals("1", started(SK_Setting_AmtActivity.class).getStringExtra("withdrType"));
    }

    @Test
    public void theSettlementCardIsBoundWithABankSmsCode() {
        Account a = logIn("13590090045", false);
        // Real-name status "1" is set without a settlement card, so the card list starts empty.
        a.authStatus = "1";
        CardListActivity cards = launch(CardListActivity.class);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_empty).getVisibility());
        click(cards, R.id.bt_add);
        AddJsk_Step1Activity add = follow(AddJsk_Step1Activity.class);
        type(add, R.id.et_cardNo, "4392251234567896");
        waitFor("the bank", () -> text(add, R.id.tv_bankName).contains("信用卡"));
        click(add, R.id.bt_sendyzm);
        // A credit card number is recognised by the bank lookup but refused for a settlement card.
        assertEquals("请输入储蓄卡卡号", toast());
        type(add, R.id.et_cardNo, "6222020200112233446");
        waitFor("the bank", () -> text(add, R.id.tv_bankName).equals("工商银行 | 储蓄卡"));
        type(add, R.id.et_phone, a.phone);
        click(add, R.id.bt_sendyzm);
        waitForToast("发送验证码成功");
        type(add, R.id.et_code, "0");
        // The toast count is read before submitting. After settle() exactly one toast must have
        // been added for the wrong code.
        int shown = ShadowToast.shownToastCount();
        click(add, R.id.bt_submit);
        waitForToast("短信验证码错误或已失效");
        settle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        type(add, R.id.et_code, server.lastSms(a.phone));
        click(add, R.id.bt_submit);
        waitForToast("结算卡绑定成功");
        assertEquals("1", a.flags.get("settlementStatus"));
        cards = launch(CardListActivity.class);
        // Only the last four digits of the 19-digit card are shown, after three masked groups.
        assertEquals("**** **** **** 3446", text(cards, R.id.tv_cardNo));
        assertEquals("工商银行", text(cards, R.id.tv_bankName));
    }
}
