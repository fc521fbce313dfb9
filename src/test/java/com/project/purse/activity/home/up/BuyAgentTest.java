/*
 * Buys memberships and points goods through the purchase screens, paying with Alipay, WeChat or
 * the balance, and checks the orders the stub server records and the result page that follows.
 * newOrder() taps a pay button and then reads the order straight from the server's state under its
 * lock, before the app handles the reply. play() stands in for a web page button by calling the
 * matching bridge method by reflection, since the WebView runs no script. wechatAnswers() sends a
 * pay response into the app the way the WeChat SDK does, which opens WXPayEntryActivity.
 */
package com.project.purse.activity.home.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONObject;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.sk.yl.CardPayTest;
import com.project.purse.http.HttpRequest;
import com.project.purse.server.Account;
import com.project.purse.server.CardBillEndpoints;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Buying a membership or points goods: WeChat, Alipay, balance; and the WeChat result WeChat hands back. */
public class BuyAgentTest extends AppTestBase {

    /**
     * The points shop intent: a 10.00 price plus 100 points, which buysPointsGoodsWithAlipay takes
     * from 500 to leave 400.
     */
    static Intent shop() {
        return new Intent(app(), BuyAgentShopActivity.class).putExtra("agentType", "30").putExtra("money", "10.00")
                .putExtra("moneys", "10.00").putExtra("exId", "E1").putExtra("point", "100").putExtra("remarks", "积分兑换");
    }

    /** The order the screen asks for, seen on the server before the app reads the reply (the looper is not run). */
    static JSONObject newOrder(Account a, Activity screen, int id) throws InterruptedException {
        // It taps without idling the looper, so the server has the order while the app has not yet
        // read the reply.
        tap(screen.findViewById(id));
        // Polls every 5 ms for up to 10 s. It locks on server.state because the server's thread
        // adds the orders. It returns the newest order, or throws if none appears.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            synchronized (server.state) {
                if (!a.orders.isEmpty()) return a.orders.get(a.orders.size() - 1);
            }
        }
        throw new AssertionError("no order");
    }

    static String result(String query) {
        // The result page URL the app is expected to open: the given query, followed by the app's
        // agentId.
        return UrlConstants_html.SERVER_WEB_IP_STATIC_FLYPAY + "html/ceshi/pay/payResult2.html?" + query + "&agentId=" + HttpRequest.agentId;
    }

    @Test
    public void buysAMembershipWithAlipay() throws Exception {
        Account a = CardPayTest.logIn("13666662001", null);
        BuyAgentActivity buy = launch(BuyAgentActivity.class, new Intent(app(), BuyAgentActivity.class).putExtra("money", "99.00"));
        assertFalse(buy.findViewById(R.id.mText_point).isShown());   // the points row is the points shop's
        // Makes the next Alipay call answer as paid. Without it, as in
        // unpaidAlipayAnswerAndNoWeChatAppPayNothing, the answer is a failure.
        PayTask.confirmNextPayment();
        JSONObject order = newOrder(a, buy, R.id.rel_alipay);
        XYKtActivity result = follow(XYKtActivity.class);   // Alipay notified the server before answering
        assertEquals(result("type=0"), result.getIntent().getStringExtra("content"));
        waitForToast("支付成功");
        assertTrue(page(result).contains("<h2>支付成功</h2>"));
        assertEquals("99.00", order.getString("orderAmt"));
    }

    @Test
    public void buysTheMemberPagesMembershipFromHomeWithAlipay() throws Exception {
        Account a = HomeTest.logIn("13666662006", true, "memberStatus=1");
        HomeTest.tapGrid(HomeTest.home(), "会员");
        XYKtActivity_new page = follow(XYKtActivity_new.class);
        // With memberStatus=1 the member page URL ends in &type=1. After the purchase it ends in
        // &type=0.
        assertTrue(page.getIntent().getStringExtra("content").endsWith("&type=1"));   // not a member yet
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.mWebContainer)).getChildAt(0);
        String html = page(page);
        // The first membership level, whose price the order must carry after the page's first
        // button is played.
        JSONObject level = server.state.memberships.get(0);
        play(web, html, "buyAgent");   // the page's first 开通 button
        BuyAgentActivity buy = follow(BuyAgentActivity.class);
        PayTask.confirmNextPayment();
        JSONObject order = newOrder(a, buy, R.id.rel_alipay);
        assertEquals(result("type=0"), started(XYKtActivity.class).getStringExtra("content"));
        waitForToast("支付成功");
        assertEquals(level.getString("money"), order.getString("orderAmt"));
        HomeTest.tapGrid(HomeTest.home(), "会员");   // the profile the home page reloads says: a member (isally 1)
        assertTrue(started(XYKtActivity.class).getStringExtra("content").endsWith("&type=0"));
    }

    /** What a button of the page does (Robolectric's WebView runs no script): its onclick's call on the bridge the screen gave the page. */
    static void play(WebView web, String html, String call) throws Exception {
        // Matches onclick="name.call('a','b')". Group 1 is the bridge name the screen registered,
        // and group 2 is the raw argument list.
        Matcher m = Pattern.compile("onclick=\"(\\w+)\\." + call + "\\('(.*?)'\\)\"").matcher(html);
        assertTrue(call + " in " + html, m.find());
        Object bridge = shadowOf(web).getJavascriptInterface(m.group(1));
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(call) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                // Splitting on ',' with limit -1 keeps trailing empty arguments, so 'a','' gives
                // ["a", ""]. Every public method with this name marked @JavascriptInterface is
                // called.
                method.invoke(bridge, (Object[]) m.group(2).split("','", -1));
            }
        }
    }

    @Test
    public void buysPointsGoodsWithAlipay() throws Exception {
        Account a = CardPayTest.logIn("13666662002", null);
        a.flags.put("avlPoint", "500");
        BuyAgentShopActivity buy = launch(BuyAgentShopActivity.class, shop());
        assertEquals("扣除积分：100", ((TextView) buy.findViewById(R.id.mText_point)).getText().toString());
        assertTrue(buy.findViewById(R.id.mText_point).isShown());
        PayTask.confirmNextPayment();
        newOrder(a, buy, R.id.rel_alipay);
        assertEquals(result("type=0"), started(XYKtActivity.class).getStringExtra("content"));
        // 500 available points minus the 100 the shop intent asks for leaves 400.
        assertEquals("400", a.flags.get("avlPoint"));
    }

    @Test
    public void unpaidAlipayAnswerAndNoWeChatAppPayNothing() {
        Account a = CardPayTest.logIn("13666662003", null);
        a.flags.put("avlPoint", "500");
        BuyAgentActivity buy = launch(BuyAgentActivity.class, new Intent(app(), BuyAgentActivity.class).putExtra("money", "99.00"));
        // WeChat is not installed, so this button creates no order.
        click(buy, R.id.rel_wepay);
        assertTrue(a.orders.isEmpty());
        click(buy, R.id.rel_alipay);
        waitForToast("支付失败");
        // Clears the first failure toast, so the next wait has to see a new one.
        ShadowToast.reset();
        BuyAgentShopActivity shop = launch(BuyAgentShopActivity.class, shop());
        click(shop, R.id.rel_wepay);
        click(shop, R.id.rel_alipay);
        // Two orders: one from each Alipay tap. The WeChat taps added none.
        waitFor("the second answer", () -> a.orders.size() == 2);
        waitForToast("支付失败");
        // An unpaid Alipay answer leaves the order in status W.
        assertEquals("W", a.orders.get(1).getString("orderStatus"));
        // Drains every started activity and checks that none is the result page.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            assertNotEquals(XYKtActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }

    @Test
    public void paysFromTheBalanceWithThePayPassword() throws Exception {
        Account a = CardPayTest.logIn("13666662004", null);
        // A balance of 10000 fen pays the 60.00 price, leaving 4000.
        a.balance = 10000;
        BuyAgentActivity buy = launch(BuyAgentActivity.class, new Intent(app(), BuyAgentActivity.class).putExtra("money", "60.00"));
        Method pad = BuyAgentActivity.class.getDeclaredMethod("operateDialogNew");   // the app never opens it
        pad.setAccessible(true);
        pad.invoke(buy);
        View keys = shadowOf(app()).getLatestPopupWindow().getContentView();
        press(keys, "111111");
        waitForToast("支付密码错误");
        // A wrong password closes the pad, so it is opened again for the right one.
        pad.invoke(buy);
        press(shadowOf(app()).getLatestPopupWindow().getContentView(), "123456");
        waitForToast("购买成功");
        assertEquals(4000, a.balance);
        assertEquals("S", a.orders.get(0).getString("orderStatus"));
        assertTrue(buy.isFinishing());
    }

    @Test
    public void weChatHandsBackThePayResult() throws Exception {
        Account a = CardPayTest.logIn("13666662005", null);
        BuyAgentActivity buy = launch(BuyAgentActivity.class, new Intent(app(), BuyAgentActivity.class).putExtra("money", "99.00"));
        buy.sendGetWxpara();   // what rel_wepay does once WeChat is installed
        waitFor("the WeChat order", () -> !a.orders.isEmpty());
        // Marks the order paid on the server before WeChat answers, as its notification would.
        CardBillEndpoints.paid(server, a.orders.get(0).getString("fullOrderNum"));   // WeChat Pay's notification
        wechatAnswers(0);
        follow(WXPayEntryActivity.class);
        assertEquals(result("type=0"), started(XYKtActivity.class).getStringExtra("content"));
        waitForToast("支付成功");
        // Error code -2 is a cancel. The entry screen shows 用户取消 and finishes without starting the
        // result page.
        wechatAnswers(-2);
        WXPayEntryActivity cancelled = follow(WXPayEntryActivity.class);
        assertEquals("用户取消", toast());
        assertTrue(cancelled.isFinishing());
    }

    /** WeChat's part: its pay response to the app, sent the SDK's way. */
    static void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The SDK token key that the receiving side is given along with the bundle.
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        // The send starts WXPayEntryActivity in this app with the response in its extras.
        MMessageActV2.send(app(), args);
    }

    static void press(View pad, String digits) {
        for (char d : digits.toCharArray()) {
            // Taps each digit's key once, then idles a single time so the pad's handling runs
            // after the last digit.
            tap(key(pad, String.valueOf(d)));
        }
        idle();
    }

    static View key(View v, String text) {
        // A depth-first search for the first TextView whose text matches exactly. It returns null
        // if no view matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View k = key(((ViewGroup) v).getChildAt(i), text);
            if (k != null) return k;
        }
        return null;
    }
}
