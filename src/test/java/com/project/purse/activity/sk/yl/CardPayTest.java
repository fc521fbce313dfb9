/*
 * Tests paying a pending code payment by card on YlOnlineCodeActivityBank against the in-process
 * test server. The helpers write the server's state directly. logIn creates an account with a pay
 * password and an optional settlement card, then signs in. pending adds a code and its order,
 * addCard binds an extra credit card, and intent opens the pay screen for an order. Tests walk the
 * dialogs the screen raises, enter the pay password digit by digit through pad, and check the next
 * screen, a toast, or the server's account and order fields.
 */
package com.project.purse.activity.sk.yl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.sk.CodeTestBase;
import com.project.purse.activity.home.sk.SK_PaymentAmtActivity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.tran.BillsTest;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity2;
import com.project.purse.server.Account;
import com.project.purse.server.CodePayEndpoints;
import com.project.purse.server.Gateways;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.url.getUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Paying a pending payment into a code with a bound card (YlOnlineCodeActivityBank and its card screens). */
public class CardPayTest extends AppTestBase {
    /**
     * The add-card screen labels DEBIT as a debit card and refuses it. CREDIT and CREDIT2 serve as
     * cards bound besides the settlement card.
     */
    static final String CREDIT = "4392250000000009", CREDIT2 = "6225800000000009", DEBIT = "6225880000000001";

    /** A logged-in account with a pay password 123456 and a settlement card (cardNo null: none). */
    public static Account logIn(String phone, String cardNo) {
        // Both passwords are stored as MD5 digests; the third argument later appears as the IMEI
        // parameter of the storage URL.
        Account a = server.state.addAccount(phone, MD5Util.md5("abc12345"), "000000000000000");
        a.authStatus = "1";
        a.realName = "李四";
        a.transPwd = MD5Util.md5("123456");
        for (String k : new String[]{"isSetTransPwd", "liveTest"}) a.flags.put(k, "1");
        // A cardNo makes that number the settlement card, which the pay list shows as its first
        // row.
        if (cardNo != null) {
            a.flags.put("settlementStatus", "1");
            a.flags.put("cardNo", cardNo);
            a.flags.put("bankName", "招商银行");
        }
        LoginActivity login = signIn(phone);
        boolean[] info = {false};   // the profile as the shop tab reloads it: PASSTYPE and FACESTATUS come only from it
        // The listener is set before geturlinfo, so the completion flag cannot be missed; waitFor
        // then blocks until the profile load reports back.
        getUserInfo.getInstance(login).setHttpUtilsListener(() -> info[0] = true);
        getUserInfo.getInstance(login).geturlinfo();
        waitFor("the full profile", () -> info[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return a;
    }

    /** The payer's pending payment of fen into a new code of another account. */
    static CodePayEndpoints.Order pending(Account payer, long fen, String feeType) {
        // The code and its order are added under the lock of server.state, so another thread
        // locking the same object sees both together.
        synchronized (server.state) {
            CodePayEndpoints.Code c = new CodePayEndpoints.Code();
            // nanoTime keeps ids distinct when one test creates several codes.
            c.id = "SKT" + System.nanoTime();
            // The payee is a second account whose phone is the payer's behind a 135 prefix:
            // 13666660002 gives 13566660002.
            c.payee = server.state.addAccount("135" + payer.phone.substring(3), "", "");
            c.minTran = "0";
            c.feeType = feeType;
            c.reason = "";
            c.created = System.currentTimeMillis();
            server.state.codes.put(c.id, c);
            CodePayEndpoints.Order o = new CodePayEndpoints.Order();
            // The order reuses the code's id, which is what intent passes as the content extra.
            o.id = c.id;
            o.type = "CODE";
            o.code = c;
            o.payee = c.payee;
            o.payer = payer;
            // The amount is in fen, so 10000 is 100.00 yuan.
            o.amount = fen;
            o.reason = "";
            server.state.codeOrders.add(o);
            return o;
        }
    }

    static void addCard(Account a, String id, String no) {
        JSONObject c = new JSONObject();
        c.put("cardId", id);
        c.put("cardNo", no);
        c.put("cardType", "X");
        c.put("openBankName", "招商银行");
        a.cards.add(c);
    }

    static Intent intent(CodePayEndpoints.Order o) {
        // transAmt is fixed at 100.00 and CodeType at 100 whatever the order's amount; only
        // feeType comes from the code.
        return new Intent(app(), YlOnlineCodeActivityBank.class).putExtra("content", o.code.id)
                .putExtra("transAmt", "100.00").putExtra("CodeType", "100").putExtra("MinTran", "0")
                .putExtra("feeType", o.code.feeType).putExtra("isC2c", "0");
    }

    static YlOnlineCodeActivityBank open(CodePayEndpoints.Order o) {
        return launch(YlOnlineCodeActivityBank.class, intent(o));
    }

    static ListView cards(YlOnlineCodeActivityBank bank, int count) {
        ListView list = bank.findViewById(R.id.list_msg);
        // The list fills after a server round trip, so the helper waits for the exact row count
        // rather than for any adapter.
        waitFor(count + " cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static void pad(String digits) {
        for (char d : digits.toCharArray()) {
            // Each digit picks the dialog key whose id name is "line" plus that digit, so "12"
            // taps line1 and then line2.
            tap(dialogView(app().getResources().getIdentifier("line" + d, "id", app().getPackageName())));
        }
    }

    @Test
    public void noCardBoundLeadsToAddingACreditCardWhichTheListThenShows() {
        Account a = logIn("13666660001", null);
        // buildActivity keeps the controller, so the same screen can be paused and resumed once
        // the card has been added.
        ActivityController<YlOnlineCodeActivityBank> c = Robolectric.buildActivity(YlOnlineCodeActivityBank.class,
                intent(pending(a, 10000, "0"))).setup();
        assertEquals("您未绑定信用卡，请先绑定后再支付", ((TextView) dialogView(R.id.txt_title)).getText().toString());
        tap(dialogView(R.id.bt_bind));
        YlAddcardActivity add = follow(YlAddcardActivity.class);
        // A debit number goes in first: the bank label marks it as a debit card, and sending the
        // SMS code is refused.
        type(add, R.id.et_cardNo, DEBIT);
        waitFor("the bank", () -> ((TextView) add.findViewById(R.id.tv_bankName)).getText().toString().equals("招商银行 | 储蓄卡"));
        type(add, R.id.et_phone, "13666660001");
        click(add, R.id.bt_sendyzm);
        assertEquals("请输入信用卡卡号", toast());
        type(add, R.id.et_cardNo, CREDIT);
        waitFor("the bank", () -> ((TextView) add.findViewById(R.id.tv_bankName)).getText().toString().equals("招商银行 | 信用卡"));
        click(add, R.id.bt_sendyzm);
        waitForToast("发送验证码成功");
        type(add, R.id.et_code, "1");
        click(add, R.id.bt_submit);
        waitForToast("短信验证码错误或已失效");
        // The real code comes from server.lastSms, after the wrong code "1" has been rejected.
        type(add, R.id.et_code, server.lastSms("13666660001"));
        click(add, R.id.bt_submit);
        waitForToast("信用卡添加成功");
        assertTrue(add.isFinishing());
        assertEquals(CREDIT, a.cards.get(0).getString("cardNo"));
        // Resuming the kept screen must bring the new card into the list, as its single row
        // because there is no settlement card.
        cards(c.pause().resume().get(), 1);
    }

    @Test
    public void paysWithACardAfterTheFeeDialogAndThePayPassword() {
        Account a = logIn("13666660002", DEBIT);
        addCard(a, "C901", CREDIT);
        YlOnlineCodeActivityBank bank = open(pending(a, 10000, "1"));
        // Row 0 is the settlement card and row 1 is the added CREDIT card, C901.
        tapItem(cards(bank, 2), 1);
        // With feeType "1" the payer bears a fee: a pending 10000 fen shows 100.60 to pay while
        // the payee still gets 100.00.
        assertEquals("需要支付金额：100.60元\n预计收款方到账金额：100.00元",
                ((TextView) dialogView(R.id.txt_title2)).getText().toString());
        tap(dialogView(R.id.bt_bind));
        // After "12" and one delete, only the first box is filled. Five 9s then complete six
        // digits, 1 followed by 99999, which the server rejects.
        pad("12");
        tap(dialogView(R.id.linedel));
        assertEquals("*", ((TextView) dialogView(R.id.set_trade_passw_1)).getText().toString());
        assertEquals("", ((TextView) dialogView(R.id.set_trade_passw_2)).getText().toString());
        pad("99999");
        waitForToast("支付密码错误");
        // After the wrong password, the card is picked and the fee dialog confirmed again before
        // the right password is entered.
        tapItem(cards(bank, 2), 1);
        tap(dialogView(R.id.bt_bind));
        pad("123456");
        YlPayResultActivity_new page = follow(YlPayResultActivity_new.class);
        String url = url(page);
        // The chosen row's card id and the account's IMEI travel in the query of the storage page
        // URL.
        assertTrue(url, url.startsWith(UrlConstants.SERVER_IP + "/storage?cardIdPay=C901&"));
        assertTrue(url, url.contains("&IMEI=000000000000000&"));
        assertTrue(bank.isFinishing());
    }

    @Test
    public void smallAmountAndOwnCodePaymentsAskFirst() {
        Account a = logIn("13666660006", DEBIT);
        CodePayEndpoints.Order small = pending(a, 10000, "0");
        small.code.minTran = "1";
        // minTran is set on the code and in the intent, so the server and the screen both see a
        // small-amount code.
        YlOnlineCodeActivityBank bank = launch(YlOnlineCodeActivityBank.class, intent(small).putExtra("MinTran", "1"));
        tapItem(cards(bank, 1), 0);
        assertEquals("小额优惠需补充身份证、结算卡等图片方可继续交易！是否立即补充",
                ((TextView) dialogView(R.id.txt_title)).getText().toString());
        // Declining still opens the password pad, which finding line1 proves; leftButton then
        // closes it.
        tap(dialogView(R.id.bt_nobind));
        dialogView(R.id.line1);
        tap(dialogView(R.id.leftButton));   // the pad closes
        PreferencesUtils.putString(app(), PreferencesUtils.ISSHOWTRAN, "1");
        CodePayEndpoints.Order own = pending(a, 10000, "0");
        // Making the payer its own payee turns this into an own-code payment, which asks through
        // mBut_but before the pad shows.
        own.code.payee = a;
        bank = open(own);
        tapItem(cards(bank, 1), 0);
        tap(dialogView(R.id.mBut_but));
        assertTrue(dialogView(R.id.line1).isShown());
    }

    @Test
    public void faceCheckWayStartsTheLivenessScreen() {
        Account a = logIn("13666660003", DEBIT);
        // With PASSTYPE at "1", picking a card starts the liveness screen; camera permission is
        // granted beforehand.
        PreferencesUtils.putString(app(), PreferencesUtils.PASSTYPE, "1");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        YlOnlineCodeActivityBank bank = open(pending(a, 10000, "0"));
        tapItem(cards(bank, 1), 0);
        Intent face = started(FaceLivenessExpActivity2.class);
        assertEquals("100", face.getStringExtra("CodeType"));
        assertTrue(face.getStringExtra("FaceType").contains("&"));
    }

    @Test
    public void deletesACardWithThePayPasswordButNotTheSettlementCard() {
        Account a = logIn("13666660004", DEBIT);
        addCard(a, "C902", CREDIT2);
        YlOnlineCodeActivityBank bank = open(pending(a, 10000, "0"));
        ListView list = cards(bank, 2);
        // Row 0, the settlement card, is refused. Row 1, CREDIT2, asks for the pay password before
        // it is removed.
        tap(deleteButton(list, 0));
        assertEquals("结算卡不可删除", ((TextView) dialogView(R.id.dailog_new_message)).getText().toString());
        tap(deleteButton(list, 1));
        pad("123456");
        waitForToast("删除成功");
        // One row remains, the settlement card, while the account's own card list is empty.
        cards(bank, 1);
        assertTrue(a.cards.isEmpty());
    }

    @Test
    public void leavingCancelsThePendingPayment() {
        Account a = logIn("13666660005", DEBIT);
        CodePayEndpoints.Order o = pending(a, 10000, "0");
        YlOnlineCodeActivityBank bank = open(o);
        click(bank, R.id.leftButton);
        // Once the screen has finished, the server must have set the order's state to "0".
        waitFor("the cancel", () -> bank.isFinishing());
        assertEquals("0", o.state);
    }

    @Test
    public void anotherUsersCodePaidByCardOnTheStoragePageCreditsThePayee() throws Exception {
        // The payee signs in and shows a code, then the payer signs in on the same device and
        // scans it.
        Account payee = CodeTestBase.logIn("13666660007");
        CodeTestBase.codeScreen();
        CodePayEndpoints.Code code = CodeTestBase.lastCode();
        logIn("13666660008", DEBIT);
        CodeTestBase.scan(code.id);
        SK_PaymentAmtActivity pay = follow(SK_PaymentAmtActivity.class);
        CodeTestBase.keys(pay, "100");
        click(pay, R.id.bt_Determine);
        tapItem(cards(follow(YlOnlineCodeActivityBank.class), 1), 0);
        pad("123456");
        YlPayResultActivity_new storage = follow(YlPayResultActivity_new.class);
        // The payment is approved only after the storage page is open. Then the page, the payee's
        // 10000 fen balance and the payee's newest bill are checked.
        Gateways.approveNextPayment();
        assertTrue(page(storage).contains("<h2>支付成功</h2><p>¥100.00 付给 *三丰</p>"));
        assertEquals(10000, payee.balance);
        signIn(payee.phone);
        assertEquals("银联在线 ¥100.00 交易成功", BillsTest.newestRow());
    }

    @Test
    public void aCodeWithAnAmountScannedFromHomeIsPaidByCardAndCreditsThePayee() throws Exception {
        Account payee = CodeTestBase.logIn("13666660009");
        // A code shown with money and remarks carries its own amount, so the scan opens the card
        // screen directly, with no amount screen.
        CodeTestBase.shown(launch(Sk_CodeActivity.class, new Intent(app(), Sk_CodeActivity.class)
                .putExtra("money", "23.45").putExtra("remarks", "午餐")));
        CodePayEndpoints.Code code = CodeTestBase.lastCode();
        logIn("13666660010", DEBIT);
        CodeTestBase.scan(code.id);
        YlOnlineCodeActivityBank bank = follow(YlOnlineCodeActivityBank.class);
        assertEquals("23.45元", ((TextView) bank.findViewById(R.id.mText_onlie_money)).getText().toString());
        assertEquals("午餐", ((TextView) bank.findViewById(R.id.mText_onlie_info)).getText().toString());
        tapItem(cards(bank, 1), 0);
        pad("123456");
        YlPayResultActivity_new storage = follow(YlPayResultActivity_new.class);
        Gateways.approveNextPayment();
        assertTrue(page(storage).contains("<h2>支付成功</h2><p>¥23.45 付给 *三丰</p>"));
        // 23.45 yuan credits 2345 fen.
        assertEquals(2345, payee.balance);
        assertEquals("银联在线 ¥23.45 交易成功", BillsTest.newestRow());
    }

    /** The swipe menu's delete item of the row. */
    static View deleteButton(ListView list, int row) {
        // getView with a null convertView builds a fresh row. The row's child 1 holds the swipe
        // menu, and that menu's first child is the delete item.
        ViewGroup menuRow = (ViewGroup) list.getAdapter().getView(row, null, list);
        return ((ViewGroup) menuRow.getChildAt(1)).getChildAt(0);
    }
}
