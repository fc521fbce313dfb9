/*
 * Robolectric tests of the home tab screen, FuzhuActivity, run against an in-process fake server
 * whose state (server.state) each test seeds before launching. The static helpers are shared with
 * other test classes. logIn creates an account and signs in, home launches the screen and waits
 * until its resume requests have answered, and tapGrid finds a grid entry by its label. Each test
 * then taps an entry and checks the dialog, toast or screen it starts, reading the intents through
 * started. Tests that change shared server lists (banners, homeGrid) clear or remove their
 * entries, because later tests count on those lists.
 */
package com.project.purse.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.GuideView;
import com.project.purse.AppTestBase;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.home.fk.FkCodeActivity;
import com.project.purse.activity.home.sk.SK_Setting_AmtActivity;
import com.project.purse.activity.home.sk.SK_Setting_nfcAmt_Activity;
import com.project.purse.activity.home.sk.Sk_CodeActivity;
import com.project.purse.activity.home.tran.TransactActivity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.card.AddJsk_Step1Activity;
import com.project.purse.activity.selfcenter.next.PreferentialActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_auth;
import com.project.purse.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.purse.qr.QrActivity;
import com.project.purse.server.Account;
import com.project.purse.server.ServerState;
import com.project.purse.util.UrlConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The home tab page: what each resume shows, and where each entry leads. */
public class HomeTest extends AppTestBase {

    /** A new account logged in through the log-in screen; ready: verified, card, pay password, face; flags: "key=value". */
    public static Account logIn(String phone, boolean ready, String... flags) {
        Account a = server.state.addAccount(phone, MD5Util.md5("abc12345"), "000000000000000");
        // The four values set here are the gates that userStateGatesLeadToTheScreensThatFixThem
        // walks through one by one, so a ready account passes all of them on its first tap.
        if (ready) {
            a.authStatus = "1";
            a.flags.put("settlementStatus", "1");
            a.flags.put("isSetTransPwd", "1");
            a.flags.put("liveTest", "1");
        }
        // Each flag is split at '=' and the later flags overwrite earlier ones with the same key,
        // including the ready values. A flag without '=' throws ArrayIndexOutOfBoundsException.
        // With more than one '=', only the second piece is stored, so "a=b=c" stores "b".
        for (String f : flags) a.flags.put(f.split("=")[0], f.split("=")[1]);
        signIn(phone);
        return a;
    }

    /** The home page once its resume's requests have answered. */
    public static FuzhuActivity home() {
        // SECURITYSTATUS is primed with the sentinel "x". The wait below takes its replacement as
        // the sign that the status request has answered, since the grid alone may fill first.
        PreferencesUtils.putString(app(), PreferencesUtils.SECURITYSTATUS, "x");
        FuzhuActivity home = launch(FuzhuActivity.class);
        GridView grid = home.findViewById(R.id.GridView);
        waitFor("the home page", () -> grid.getAdapter().getCount() > 0
                && !"x".equals(PreferencesUtils.getString(app(), PreferencesUtils.SECURITYSTATUS)));
        return home;
    }

    /** Taps the grid item whose name contains the word. */
    public static void tapGrid(FuzhuActivity home, String word) {
        GridView grid = home.findViewById(R.id.GridView);
        // Rows are built through the adapter rather than read from the grid's children, so entries
        // outside the visible area are found too. Matching uses contains, so the first label that
        // includes the word wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (((TextView) item.findViewById(R.id.mText_text)).getText().toString().contains(word)) {
                // The tap goes to the row's mLin view, not to the row itself.
                tap(item.findViewById(R.id.mLin));
                idle();
                return;
            }
        }
        // When no label contains the word, the test fails and the message names that word.
        throw new AssertionError("no grid item " + word);
    }

    /**
     * Reads a view from the current dialog through dialogView. The cast fails if the id is not a
     * TextView.
     */
    public static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    /**
     * Web screens get their address in the "content" extra, so this is what the tests compare with
     * the expected URL.
     */
    static String url(Intent web) {
        return web.getStringExtra("content");
    }

    /**
     * The first-run guide is added as a direct child of the window's decor view, so scanning those
     * children finds it. Null means no guide is showing.
     */
    private static GuideView guide(FuzhuActivity home) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void eachResumeShowsBannerNoticesGridShopInvitationAndGuide() {
        // Swaps the default banners for one whose action URL points at the fake server and whose
        // image is a generated PNG that the server can serve.
        server.state.banners.clear();
        JSONObject banner = new JSONObject();
        banner.put("imgUrl", "banner-spring.png");
        banner.put("actionUrl", "http://127.0.0.1:" + server.port() + "/flypay2/flypay/html/act/spring.html");
        banner.put("name", "春季活动");
        server.state.banners.add(banner);
        server.state.images.put("banner-spring.png", ServerState.png(0xFFFF8800));
        Account a = logIn("13800000001", true, "paymentType=0");

        // Built with a controller rather than launch so the test can drive pause and resume later.
        ActivityController<FuzhuActivity> c = Robolectric.buildActivity(FuzhuActivity.class).setup();
        FuzhuActivity home = c.get();
        GridView grid = home.findViewById(R.id.GridView);
        // Waits until the grid holds exactly as many entries as the server's homeGrid.
        waitFor("the grid", () -> grid.getAdapter().getCount() == server.state.homeGrid.size());
        // The first resume opens this shop dialog. Cancelling it leaves FINPAY at "1".
        assertEquals("开通宝店", dialogText(R.id.dailog_new_title));
        tap(dialogView(R.id.dailog_new_cancel));
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.FINPAY));
        TextView notice = home.findViewById(R.id.tv_notice);
        waitFor("the notice", () -> notice.getText().toString().contains("您的账户已于"));
        waitFor("the banner image", () -> ((ImageView) home.findViewById(R.id.mIma_upgrade)).getDrawable() != null);
        click(home, R.id.mIma_upgrade);
        Intent web = started(XYKtActivity.class);
        // The banner's actionUrl gets an agentId query appended before it goes to the web screen,
        // and its name becomes the "text" extra.
        assertEquals(banner.getString("actionUrl") + "?agentId=F20160001", url(web));
        assertEquals("春季活动", web.getStringExtra("text"));

        // the first-run guide: receive, then scan (the pay entry is hidden), then done
        tap(guide(home));
        // After the second tap the guide is gone, and the "self" preferences hold versionShow "1".
        // The later resume does not show the guide again.
        tap(guide(home));
        assertNull(guide(home));
        assertEquals("1", home.getSharedPreferences("self", 0).getString("versionShow", ""));

        // A new "N" message is added on the server only, so the notice text can change only
        // through the next pause and resume.
        JSONObject msg = new JSONObject();
        msg.put("title", "活动通知");
        msg.put("content", "春季活动开始了");
        msg.put("msgType", "N");
        a.messages.add(msg);
        c.pause().resume();
        waitFor("the new notice", () -> notice.getText().toString().contains("春季活动开始了"));
        String text = notice.getText().toString();
        // indexOf equal to lastIndexOf proves the account notice appears once, so a second resume
        // does not repeat it in the ticker.
        assertEquals(text.indexOf("您的账户已于"), text.lastIndexOf("您的账户已于"));
        assertNull(guide(home));
        // The server recorded the shop invitation during these resumes.
        assertTrue(a.shopInvited);
        server.state.banners.clear();
        c.pause().resume();   // the banner is gone: its picture opens nothing now
        settle();
        // This click has no assertion: it passes as long as tapping the picture with no banner
        // loaded does not throw.
        click(home, R.id.mIma_upgrade);
    }

    @Test
    public void userStateGatesLeadToTheScreensThatFixThem() {
        // The account is not ready and uses paymentType "1". The first tap on receive meets the
        // unverified gate, whose bind button opens the verification web page.
        logIn("13800000002", false, "paymentType=1");
        FuzhuActivity home = home();
        click(home, R.id.sy_mLine_sk);
        assertEquals("您未实名认证，请先认证！", dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        assertTrue(url(started(XYKtActivity.class)).contains("/derivative/smrz/auth/auth.html?merId="));

        // Each row holds a preference key, the value to write, the expected dialog title and the
        // screen the bind button must start. The rows apply one after another, so each clears the
        // earlier gate and exposes the next. For example, AUTHENTICATIONSTATUS "1" passes
        // verification, and the missing settlement card comes up next. The first two rows are
        // overwritten by the third.
        Object[][] steps = {
                {PreferencesUtils.AUTHENTICATIONSTATUS, "0", "实名认证失败", AuthFailActivity.class},
                {PreferencesUtils.AUTHENTICATIONSTATUS, "2", "实名认证进行中，是否继续进行实名认证？", FaceLivenessExpActivity_auth.class},
                {PreferencesUtils.AUTHENTICATIONSTATUS, "1", "您未绑定结算卡", AddJsk_Step1Activity.class},
                {PreferencesUtils.SETTLEMENTSTATUS, "1", "您未设置支付密码", AddPayPwdActivity.class},
                {PreferencesUtils.ISSETTRANSPWD, "1", "请进行生物识别验证", FaceDetectExpActivity.class},
                {PreferencesUtils.LIVETEST, "0", "生物识别验证失败", FaceDetectExpActivity.class}};
        for (Object[] step : steps) {
            // Writes straight into the preferences the home screen reads, so the gate changes
            // without another resume or request.
            PreferencesUtils.putString(home, (String) step[0], (String) step[1]);
            click(home, R.id.sy_mLine_sk);
            assertEquals(step[2], dialogText(R.id.txt_title));
            tap(dialogView(R.id.bt_bind));
            assertNotNull(started((Class<?>) step[3]));
        }
        // LIVETEST "2" gives only a toast, and "5" gives a limit dialog with a single confirm
        // button instead of the bind dialog.
        PreferencesUtils.putString(home, PreferencesUtils.LIVETEST, "2");
        click(home, R.id.sy_mLine_sk);
        assertEquals("生物识别验证中", toast());
        PreferencesUtils.putString(home, PreferencesUtils.LIVETEST, "5");
        click(home, R.id.sy_mLine_sk);
        assertEquals("人脸注册失败次数已达上限，请联系客服！", dialogText(R.id.dailog_new_message));
        tap(dialogView(R.id.dailog_new_determine));
        // With verification in progress, SECURITYSTATUS "2" gives the daily-limit dialog and "1"
        // gives only a toast.
        PreferencesUtils.putString(home, PreferencesUtils.AUTHENTICATIONSTATUS, "2");
        PreferencesUtils.putString(home, PreferencesUtils.SECURITYSTATUS, "2");
        click(home, R.id.sy_mLine_sk);
        assertEquals("当日认证失败达上限，是否次日重试或上传手持证件照片", dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_nobind));
        PreferencesUtils.putString(home, PreferencesUtils.SECURITYSTATUS, "1");
        click(home, R.id.sy_mLine_sk);
        assertEquals("实名认证中", toast());
        // With every gate passed, receive opens the code screen directly.
        PreferencesUtils.putString(home, PreferencesUtils.AUTHENTICATIONSTATUS, "1");
        PreferencesUtils.putString(home, PreferencesUtils.LIVETEST, "1");
        click(home, R.id.sy_mLine_sk);
        assertNotNull(started(Sk_CodeActivity.class));
        // The pay entry has its own gate on CREDITRATINGTYPE: "0" leads to the credit-rating page,
        // and "1" opens the pay code screen.
        PreferencesUtils.putString(home, PreferencesUtils.CREDITRATINGTYPE, "0");
        click(home, R.id.sy_mLine_fk);
        assertEquals("您未开通宝贝信用，请先去开通", dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        assertTrue(url(started(XYKtActivity.class)).contains("creditRating.html"));
        PreferencesUtils.putString(home, PreferencesUtils.CREDITRATINGTYPE, "1");
        click(home, R.id.sy_mLine_fk);
        assertNotNull(started(FkCodeActivity.class));
    }

    @Test
    public void scanAsksTheHostForLocationThenCameraThenOpensTheScanner() {
        logIn("13800000003", true);
        // Here the home screen runs inside MainActivity, so the permission requests are checked on
        // the host's shadow rather than on FuzhuActivity's.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FuzhuActivity home = follow(FuzhuActivity.class);
        LocationManager lm = home.getSystemService(LocationManager.class);
        // With GPS off, the scan tap shows a dialog whose bind button opens the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(home, R.id.sy_mLine_sys);
        tap(dialogView(R.id.bt_bind));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(home, R.id.sy_mLine_sys);
        // With GPS on, fine location is requested first, then the camera once location is granted.
        // Only with both granted does the tap open QrActivity.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(home, R.id.sy_mLine_sys);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(home, R.id.sy_mLine_sys);
        QrActivity qr = follow(QrActivity.class);
        assertEquals("扫一扫", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("将二维码放入框内，即可自动扫描", ((TextView) qr.findViewById(R.id.tv_text)).getText().toString());
        main.destroy();
    }

    @Test
    public void nfcReceiveNeedsNfcSwitchedOn() {
        logIn("13800000004", true);
        FuzhuActivity home = home();
        // Without NFC hardware, the tap gives only a toast.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        click(home, R.id.sy_mLine_nfc);
        assertEquals("该设备不支持nfc", toast());
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Hardware and the system feature are present, but the adapter is disabled, so the dialog
        // leads to the NFC settings.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(home)).setEnabled(false);
        click(home, R.id.sy_mLine_nfc);
        tap(dialogView(R.id.bt_bind));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(home)).setEnabled(true);
        click(home, R.id.sy_mLine_nfc);
        assertNotNull(started(SK_Setting_nfcAmt_Activity.class));
    }

    @Test
    public void webEntriesOpenTheirPages() {
        logIn("13800000005", true);
        FuzhuActivity home = home();
        // Built from the stored MERID and TOKEN, the same values the screen reads, so the expected
        // URLs match whatever the log-in stored.
        String query = "?merId=" + PreferencesUtils.getString(home, PreferencesUtils.MERID)
                + "&token=" + PreferencesUtils.getString(home, PreferencesUtils.TOKEN);
        // The shop button adds agentId, appType and the account's aesKey, and opens
        // XYKtActivity_new on UrlConstants.SERVER_WEB_IP. The grid entries below use the fake
        // server's base instead.
        click(home, R.id.mIma_upgrade_shop);
        Intent shop = started(XYKtActivity_new.class);
        assertEquals(UrlConstants.SERVER_WEB_IP + "/derivative/selfcenter/shop/jf_shop.html" + query
                + "&agentId=F20160001&appType=android&aesKey=" + server.state.account("13800000005").aesKey, url(shop));
        XYKtActivity page = launch(XYKtActivity_new.class, shop);
        assertEquals(url(shop), url(page));

        String web = "http://127.0.0.1:" + server.port() + "/flypay2/flypay/html";
        // The grid's shop entry builds the same page but without the aesKey parameter.
        tapGrid(home, "积分商城");
        assertEquals(web + "/derivative/selfcenter/shop/jf_shop.html" + query + "&agentId=F20160001&appType=android",
                url(started(XYKtActivity.class)));
        tapGrid(home, "在线客服");
        Intent kf = started(XYKtActivity.class);
        assertEquals(web + "/derivative/home/kf/kf.html", url(kf));
        assertEquals("在线客服", kf.getStringExtra("text"));
        tapGrid(home, "信用卡");
        assertEquals(web + "/derivative/home/xyk/xyk.html", url(started(XYKtActivity.class)));
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        tapGrid(home, "公众号"); // the WeChat SDK's own call: no WeChat app here, so nothing opens
        // The queue of started intents was emptied just before, so this checks only the tap on
        // "公众号".
        assertNoScreenStarted();

        // An entry of type "2" gets only agentId appended to its webUrl. The finally removes it
        // again because the first test waits for the grid to match homeGrid's size.
        JSONObject marked = new JSONObject();
        marked.put("type", "2");
        marked.put("name", "贷款超市");
        marked.put("webUrl", web + "/bbpurse/loan.html");
        server.state.homeGrid.add(marked);
        try {
            // A fresh home screen is launched so the grid is fetched again with the new entry.
            home = home();
            tapGrid(home, "贷款超市");
            assertEquals(web + "/bbpurse/loan.html?agentId=F20160001", url(started(XYKtActivity.class)));
        } finally {
            server.state.homeGrid.remove(marked);
        }
    }

    @Test
    public void nativeGridItemsOpenTheirScreens() {
        Account a = logIn("13800000006", true, "memberStatus=1");
        FuzhuActivity home = home();
        tapGrid(home, "账单");
        assertNotNull(started(TransactActivity.class));
        tapGrid(home, "会员"); // not joined (isally -1), then joined
        assertTrue(url(started(XYKtActivity.class)).matches(".*/derivative/home/member/member.html\\?merId=.*&type=1"));
        // ISALLY "1" switches the member page from type=1 to type=0.
        PreferencesUtils.putString(home, PreferencesUtils.ISALLY, "1");
        tapGrid(home, "会员");
        assertTrue(url(started(XYKtActivity.class)).endsWith("&type=0"));
        tapGrid(home, "小额交易");
        // The small-amount entry passes MinTran "1" to the amount screen.
        assertEquals("1", started(SK_Setting_AmtActivity.class).getStringExtra("MinTran"));
        tapGrid(home, "我的红包");
        assertEquals("0", started(PreferentialActivity.class).getStringExtra("type"));
        tapGrid(home, "聚合码");
        // The aggregate-code entry opens the merchant self-center and, as the next asserts show,
        // sets roleType "1" both on the server account and in the preferences.
        assertNotNull(started(SelfCenterActivity_merchants.class));
        assertEquals("1", a.roleType);
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.ROLETYPE));
    }
}
