/*
 * Checks the personal centre: the profile it fills in from the stub server's account, the screen
 * each entry opens, the checks that block entries, and the switch to the merchant centre with its
 * avatar upload. Tests set fields and flags on the Account before launching, because the screen
 * reads them from the server when it loads; values that arrive after launch are awaited with
 * waitFor before anything is asserted. clickTo pairs a click with the started-activity check, so
 * each entry is one line and the returned Intent can be inspected for extras.
 */
package com.project.purse.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.view.util.PickUtils;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.card.CardListActivity;
import com.project.purse.activity.selfcenter.next.CustomerActivity;
import com.project.purse.activity.selfcenter.qianbao.WalletActivity;
import com.project.purse.activity.selfcenter.sett.SettingActivity;
import com.project.purse.activity.selfcenter.sett.SettingSafeActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.SelfCodeActivity;
import com.project.purse.activity.share.ShareActivity;
import com.project.purse.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.purse.activity_merchants.selfcenter.wxOpenActivity_merchants;
import com.project.purse.server.Account;

import org.junit.Test;

import java.io.FileOutputStream;

public class SelfCenterActivityTest extends MeTestBase {

    /**
     * Clicks a view and returns the Intent of the activity it started, asserting the target class
     * on the way.
     */
    private static Intent clickTo(Activity a, int id, Class<?> target) {
        click(a, id);
        return started(target);
    }

    @Test
    public void showsTheProfileAndOpensEachEntry() {
        Account a = logIn("13590090001", true);
        // The balance is kept in cents: 12345 is shown as 123.45 below.
        a.balance = 12345;
        a.nickName = "小明";
        a.flags.put("avlPoint", "88");
        a.flags.put("isally", "1");
        a.flags.put("withdrawalType", "1"); // shows the withdrawal row
        SelfCenterActivity me = launch(SelfCenterActivity.class);
        // The profile comes from the server after launch, so the balance text is awaited before
        // the other fields are read.
        waitFor("the profile", () -> "123.45".equals(text(me, R.id.tv_mymoney)));
        assertEquals("135****0001", text(me, R.id.tv_phone));
        assertEquals("小明", text(me, R.id.tv_names));
        assertEquals("88", text(me, R.id.tv_score));
        assertEquals("黄金会员", text(me, R.id.tv_auth_state));
        // The avatar loads on its own and counts as ready once the ImageView holds a
        // BitmapDrawable.
        waitFor("the avatar", () -> ((ImageView) me.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);

        clickTo(me, R.id.lin_sting, SettingSafeActivity.class);
        clickTo(me, R.id.lin_sting_more, SettingActivity.class);
        clickTo(me, R.id.img_dial, CustomerActivity.class);
        clickTo(me, R.id.text_tx, WalletActivity.class);
        clickTo(me, R.id.lin_jsk, CardListActivity.class);
        clickTo(me, R.id.mImage_self_code, SelfCodeActivity.class);
        clickTo(me, R.id.lin_tuiguang, ShareActivity.class);
        // Three entries all open XYKtActivity and only the content URL tells them apart, so each
        // asserts a piece of it; the explanation page also carries merId and token from the
        // Account.
        assertTrue(clickTo(me, R.id.lin_xeb, XYKtActivity.class).getStringExtra("content").contains("/static/"));
        assertTrue(clickTo(me, R.id.rel_explain, XYKtActivity.class).getStringExtra("content")
                .contains("?merId=" + a.merId + "&token=" + a.token));
        assertTrue(clickTo(me, R.id.lin_creditRating, XYKtActivity.class).getStringExtra("content").contains("creditRatingShow"));
    }

    @Test
    public void theChecksStopAnEntryAndSayWhatIsMissing() {
        // The account is not authenticated here; withdrawalType is set so the withdrawal entry is
        // shown.
        logIn("13590090002", false).flags.put("withdrawalType", "1");
        SelfCenterActivity me = launch(SelfCenterActivity.class);
        waitFor("the profile", () -> "未认证".equals(text(me, R.id.tv_auth_state)));
        // Each check is met by writing its preference directly, so the next click reaches the
        // following check in turn: authentication, settlement card, pay password, then biometric
        // verification for the credit rating.
        click(me, R.id.text_tx);
        assertEquals("您未实名认证，请先认证！", dialogText(R.id.txt_title));
        PreferencesUtils.putString(app(), PreferencesUtils.AUTHENTICATIONSTATUS, "1");
        click(me, R.id.lin_jsk);
        assertEquals("您未绑定结算卡", dialogText(R.id.txt_title));
        PreferencesUtils.putString(app(), PreferencesUtils.SETTLEMENTSTATUS, "1");
        click(me, R.id.text_tx);
        assertEquals("您未设置支付密码", dialogText(R.id.txt_title));
        PreferencesUtils.putString(app(), PreferencesUtils.ISSETTRANSPWD, "1");
        click(me, R.id.lin_creditRating);
        assertEquals("请进行生物识别验证", dialogText(R.id.txt_title));
        // None of the blocked clicks may have started a screen.
        assertNoScreenStarted();
    }

    @Test
    public void switchesToTheMerchantCentreAndBack() throws Exception {
        Account a = logIn("13590090003", true);
        a.flags.put("merchantType", "10");
        a.flags.put("merchantName", "张三小店");
        a.flags.put("backStatusmer", "1");
        a.flags.put("wxopenStatus", "0");
        a.flags.put("channelStatus", "-1");
        SelfCenterActivity me = launch(SelfCenterActivity.class);
        // The role switch sets roleType to 1 on the server Account and opens the merchant centre.
        click(me, R.id.lin_roleType);
        SelfCenterActivity_merchants shop = follow(SelfCenterActivity_merchants.class);
        assertEquals("1", a.roleType);
        waitFor("the merchant profile", () -> "张三小店".equals(text(shop, R.id.tv_names)));
        assertEquals("个人商户", text(shop, R.id.tv_auth_state));
        // A dialog is up on the merchant centre at this point; its bind button opens the web page
        // with addType=1.
        tap(dialogView(R.id.bt_bind));
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("&addType=1"));
        // In merchant mode the settlement-card row carries its label in its first child view.
        assertEquals("结算卡", ((TextView) ((ViewGroup) shop.findViewById(R.id.lin_jsk)).getChildAt(0)).getText().toString());
        clickTo(shop, R.id.lin_jsk, CardListActivity.class);
        clickTo(shop, R.id.img_dial, CustomerActivity.class);
        // The Intent the merchant centre started is launched for real so the QR screen can load
        // its image from the server.
        wxOpenActivity_merchants wx = launch(wxOpenActivity_merchants.class, clickTo(shop, R.id.lin_wxopen, wxOpenActivity_merchants.class));
        waitFor("the WeChat QR code", () -> ((ImageView) wx.findViewById(R.id.iv_wx_code)).getDrawable() != null);

        // a new avatar: picked from the gallery, cropped, uploaded
        PickUtils.doPickPhotoFromGallery(shop);
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The crop output is faked by writing a small 8 by 8 JPEG to PickUtils.tempPicture before
        // the crop result is delivered, so the upload has a real image to send.
        try (FileOutputStream out = new FileOutputStream(PickUtils.tempPicture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The old icon path is kept to prove the upload gave the Account a new one that the server
        // stored among its images.
        String before = a.iconPath;
        shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, null);
        waitForToast("上传成功 ");
        assertTrue(!before.equals(a.iconPath) && server.state.images.containsKey(a.iconPath));

        // The back button in merchant mode switches the role back to 0 on the server and in
        // preferences, then finishes the screen.
        click(shop, R.id.leftButton);
        waitFor("the switch back", () -> shop.isFinishing());
        assertEquals("0", a.roleType);
        assertEquals("0", PreferencesUtils.getString(app(), PreferencesUtils.ROLETYPE));
    }
}
