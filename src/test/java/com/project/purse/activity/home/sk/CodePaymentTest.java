/*
 * Drives the payer's side of a personal collection code from the amount screen to the payment. The
 * amount screen is reached either by long-pressing the payee's own code or by scanning another
 * user's code with the camera. The tests cover the amount keypad and its limits, the server's
 * refusals shown as dialogs, the payee name check asked for large amounts, and the wallet's
 * answer. Each test reads and changes the shared stub server's codes, orders and accounts through
 * the base class helpers. Orders are asserted through their amount in hundredths, their state
 * strings and their notes.
 */
package com.project.purse.activity.home.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.project.purse.R;
import com.project.purse.activity.home.tran.BillsTest;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.server.Account;
import com.project.purse.qr.QrActivity;
import com.project.purse.server.CodePayEndpoints;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;


/** The payer's side of a personal code: amount and remark, the payee check, the wallet, cancelling. */
public class CodePaymentTest extends CodeTestBase {

    /** The payee's own code, paid by long press: the amount screen. */
    static SK_PaymentAmtActivity amountScreen(Sk_CodeActivity sk) {
        // A long press on the code image opens the amount screen; follow runs the screen it
        // started and returns it.
        sk.findViewById(R.id.iv_sk_code).performLongClick();
        return follow(SK_PaymentAmtActivity.class);
    }

    @Test
    public void thePayeesCodePaidByLongPressTakesAnAmountAndGoesOnToCardPay() {
        Account a = logIn("13900000101");
        Sk_CodeActivity sk = codeScreen();
        // The code screen's request left a code on the server whose payee is the account just
        // logged in.
        assertSame(a, lastCode().payee);
        assertEquals(View.VISIBLE, sk.findViewById(R.id.mLincode_sf).getVisibility());   // settlement card: UnionPay
        // A code with no amount set keeps its amount row hidden.
        assertEquals(View.GONE, sk.findViewById(R.id.mLin_amt).getVisibility());
        SK_PaymentAmtActivity pay = amountScreen(sk);
        // The amount screen shows the payee's real name masked to a star plus its last characters.
        assertEquals("*三丰", text(pay, R.id.mText_Name));
        // keys maps "1", "2" and "5" to grid positions 0, 1 and 4, and "." to position 9.
        keys(pay, "12.5");
        // Tapping the remark row brings up the remark field that type then fills.
        click(pay, R.id.mText_remarks);
        type(pay, R.id.mEditText_sk_payment_remarks, "咖啡");
        click(pay, R.id.bt_Determine);
        // started only returns the Intent, so the bank screen is checked by its extras and never
        // run.
        Intent bank = started(YlOnlineCodeActivityBank.class);
        // On this path the amount goes on as typed, unformatted, unlike the "1200.00" of the
        // payee-check path below.
        assertEquals("12.5", bank.getStringExtra("transAmt"));
        assertEquals("咖啡", bank.getStringExtra("commodityInfo"));
        assertEquals(lastCode().id, bank.getStringExtra("content"));
        CodePayEndpoints.Order order = lastOrder();
        // 12.5 yuan is stored as 1250, so order amounts are in hundredths of a yuan.
        assertEquals(1250, order.amount);
        assertSame(a, order.payer);
        // "2" is the state an order holds once placed and before any payment answers it.
        assertEquals("2", order.state);

        // The left button cancels; the cancel reaches the server asynchronously, so the test waits
        // for the screen to finish before reading the state.
        click(pay, R.id.leftButton);
        waitFor("the cancel", pay::isFinishing);
        assertEquals("0", order.state);
    }

    @Test
    public void keypadAndAmountLimits() {
        logIn("13900000102");
        SK_PaymentAmtActivity pay = amountScreen(codeScreen());
        keys(pay, "0.");
        assertEquals("", text(pay, R.id.mEditText_sk_payment_amt));     // no leading 0, no leading point
        keys(pay, "3.4.56");
        assertEquals("3.45", text(pay, R.id.mEditText_sk_payment_amt)); // one point, two decimals
        // Three deletes on "3.45" remove "5", "4" and ".", leaving "3".
        keys(pay, "<<<");
        assertEquals("3", text(pay, R.id.mEditText_sk_payment_amt));
        click(pay, R.id.bt_Determine);
        // 3 yuan is under the 10-yuan minimum, so no order is placed.
        assertEquals("最小金额为10.00元", toast());
        // A zero is refused only as the first character, so "00001" after "3" gives 300001 yuan,
        // over the 50000 maximum.
        keys(pay, "00001");
        click(pay, R.id.bt_Determine);
        assertEquals("超过最大限额50000元", toast());

        // The MinTran extra turns the code screen into small collection, whose limits are 100 and
        // 1000 yuan.
        Sk_CodeActivity small = shown(launch(Sk_CodeActivity.class, new Intent(app(), Sk_CodeActivity.class)
                .putExtra("MinTran", "1")));
        assertEquals("小额收款", text(small, R.id.tv_title));
        SK_PaymentAmtActivity smallPay = amountScreen(small);
        keys(smallPay, "99");
        click(smallPay, R.id.bt_Determine);
        assertEquals("最小金额为100.00元", toast());
        // Two deletes clear "99", then "1001" is typed: 1001 yuan is one over the 1000-yuan
        // maximum.
        keys(smallPay, "<<1001");
        click(smallPay, R.id.bt_Determine);
        assertEquals("超过最大限额1000元", toast());
    }

    @Test
    public void theServersRefusalsShowInADialog() {
        logIn("13900000103");
        SK_PaymentAmtActivity pay = amountScreen(codeScreen());
        // The order count is kept to prove that none of the three refusals below places an order.
        int orders = server.state.codeOrders.size();
        CodePayEndpoints.Code code = lastCode();
        // Each refusal is set directly in the server state and undone right after, so each case is
        // tested alone.
        code.payee.closed = true;
        keys(pay, "20");
        click(pay, R.id.bt_Determine);
        dialogWith(R.id.message, "收款方账户异常，暂不能收款");
        code.payee.closed = false;

        CodePayEndpoints.Order earlier = new CodePayEndpoints.Order();   // paid to the payee today already
        earlier.payee = code.payee;
        // 4999000 hundredths is 49,990 yuan already taken today, so another 20 yuan brings the
        // payee to 50,010 yuan.
        earlier.amount = 4999000;
        server.state.codeOrders.add(earlier);
        click(pay, R.id.bt_Determine);
        dialogWith(R.id.message, "收款方今日收款额度已满");
        server.state.codeOrders.remove(earlier);

        // With the code gone from the server, the same confirm meets the invalid-code answer.
        server.state.codes.remove(code.id);
        click(pay, R.id.bt_Determine);
        TextView button = dialogWith(R.id.message, "收款码已失效，请让收款方重新生成").findViewById(R.id.determine);
        assertEquals("确认", button.getText().toString());
        assertEquals(orders, server.state.codeOrders.size());
    }

    @Test
    public void aLargeAmountAsksForThePayeeFirstAndBackCancelsIt() {
        Account a = logIn("13900000104");
        SK_PaymentAmtActivity pay = amountScreen(codeScreen());
        // 1500 yuan goes to the payee check screen instead of straight to card pay; follow runs
        // that screen.
        keys(pay, "1500");
        click(pay, R.id.bt_Determine);
        UserInfoActivity info = follow(UserInfoActivity.class);
        // The order already exists while the check screen shows, so the cancel below has something
        // to cancel.
        CodePayEndpoints.Order order = lastOrder();
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("the cancel", info::isFinishing);
        assertEquals("付款方已取消", order.note);

        // This pass uses started instead of follow, so the check screen's Intent can be read
        // before it is launched by hand.
        pay = amountScreen(shown(launch(Sk_CodeActivity.class)));
        keys(pay, "1200");
        click(pay, R.id.bt_Determine);
        Intent check = started(UserInfoActivity.class);
        assertEquals("1200.00", check.getStringExtra("transAmt"));
        info = launch(UserInfoActivity.class, check);
        // The surname is wrong; substring(7) of an 11-digit phone gives its last four digits,
        // which are right.
        type(info, R.id.mEditText_userinfo_realName, "李");
        type(info, R.id.mEditText_userinfo_mobile, a.phone.substring(7));
        click(info, R.id.bt_Determine);
        waitForToast("收款人信息不正确，请核对后重试");
        // A mismatch from the server keeps the check screen open and leaves the order unchecked.
        assertTrue(!info.isFinishing() && !lastOrder().checked);
        // Three digits are rejected on the screen itself with a prompt, before any request.
        type(info, R.id.mEditText_userinfo_mobile, "123");
        click(info, R.id.bt_Determine);
        assertEquals("请输入收款人的登录账号后4位", toast());
        // The right surname is the first character of the real name that logIn sets.
        type(info, R.id.mEditText_userinfo_realName, "张");
        type(info, R.id.mEditText_userinfo_mobile, a.phone.substring(7));
        click(info, R.id.bt_Determine);
        Intent bank = started(YlOnlineCodeActivityBank.class);
        assertEquals("1200.00", bank.getStringExtra("transAmt"));
        assertEquals("100", bank.getStringExtra("CodeType"));
        assertTrue(lastOrder().checked);
    }

    @Test
    public void theWalletAnswersUnpaidUnlessTheUserConfirms() {
        Account a = logIn("13900000106");
        // shouxinyi is set on the account before the code screens read it.
        a.shouxinyi = true;
        // Going through home once stores the profile that the directly launched code screens below
        // read.
        codeScreen();
        // a code whose payer bears the fee (from the coupon page's settings)
        Sk_CodeActivity sk = shown(launch(Sk_CodeActivity.class,
                new Intent(app(), Sk_CodeActivity.class).putExtra("feeType", "1")));
        SK_PaymentAmtActivity pay = amountScreen(sk);
        keys(pay, "100");
        click(pay, R.id.bt_Determine);
        // With the payer bearing the fee, 100 yuan costs the payer 100.60 while the payee receives
        // 100; bt_bind goes on to the wallet.
        tap(dialogWith(R.id.txt_title2, "需要支付金额：100.60元\n预计收款方到账金额：100元").findViewById(R.id.bt_bind));
        // Without confirmNextPayment the wallet answers that the user cancelled, so the order
        // falls to "0".
        waitForToast("支付失败：用户取消支付");
        waitFor("the cancel", pay::isFinishing);
        assertEquals("0", lastOrder().state);

        pay = amountScreen(shown(launch(Sk_CodeActivity.class)));
        keys(pay, "30");
        // confirmNextPayment arms only the next wallet payment, so it is called right before the
        // confirm that triggers it.
        WalletPay.confirmNextPayment();
        click(pay, R.id.bt_Determine);
        Intent result = started(XYKtActivity.class);
        // The wallet's result opens the web screen on the order callback URL, which carries "U"
        // plus the order id.
        assertTrue(result.getStringExtra("content").endsWith("/upay/orderCallbackUrl?orderNumber=U" + lastOrder().id));
        assertEquals("1", lastOrder().state);   // the wallet notified the server before answering
    }

    @Test
    public void anotherUsersCodePaidByTheWalletCreditsThePayeeAndShowsInBothBills() throws Exception {
        Account payee = logIn("13900000107");
        payee.shouxinyi = true;
        codeScreen();
        CodePayEndpoints.Code code = lastCode();
        // Logging in as a second account makes the payer a different user from the code's payee;
        // scan feeds the code id to the camera as a QR frame.
        logIn("13900000108");
        scan(code.id);
        SK_PaymentAmtActivity pay = follow(SK_PaymentAmtActivity.class);
        keys(pay, "30");
        WalletPay.confirmNextPayment();
        click(pay, R.id.bt_Determine);
        // The result page shows the amount and the payee's masked name.
        assertTrue(page(follow(XYKtActivity.class)).contains("<h2>支付成功</h2><p>¥30.00 付给 *三丰</p>"));
        // 30 yuan reaches the payee's balance as 3000 hundredths.
        assertEquals(3000, payee.balance);
        assertEquals("转账 ¥30.00 交易成功", BillsTest.newestRow());
        // Signing in as the payee shows the same transfer as the newest row in the payee's bills.
        signIn(payee.phone);
        assertEquals("转账 ¥30.00 交易成功", BillsTest.newestRow());
    }

    @Test
    public void theScannerOpenedFromHomeReadsAnotherUsersCodeAndTakesThePayerToItsAmountScreen() throws Exception {
        Account payee = logIn("13900000107");
        codeScreen();
        CodePayEndpoints.Code code = lastCode();
        // The payee is renamed after the code was made, so the masked name checked below must come
        // from the account at scan time.
        payee.realName = "李小龙";
        logIn("13900000108");
        QrActivity qr = scan(null);     // nothing in view: keeps scanning
        // The scanner's camera is a private field, read by reflection so that a second frame can
        // be fed to the same scanner.
        Camera camera = ReflectionHelpers.getField(qr, "camera");
        assertTrue(!qr.isFinishing());
        assertNoScreenStarted();
        // The code frame is fed to the same scanner that had seen nothing, proving it kept
        // scanning.
        shadowOf(camera).invokePreviewCallback(frame(camera, code.id));
        SK_PaymentAmtActivity pay = follow(SK_PaymentAmtActivity.class);
        assertEquals(code.id, pay.getIntent().getStringExtra("content"));
        assertEquals("*小龙", text(pay, R.id.mText_Name));
        // A read code closes the scanner once the amount screen is open.
        assertTrue(qr.isFinishing());

        qr = scan("SK1000000470874970313");   // unknown; its finder patterns are read only by trying every triple
        waitForToast("无效的收款码");
        assertTrue(qr.isFinishing());
    }
}
