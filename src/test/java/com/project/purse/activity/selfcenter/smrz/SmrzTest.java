/*
 * Covers real-name status, the personal-info screen, avatar upload, nickname and the QR card
 * against the stub server. NATIVE graphics mode gives bitmaps real pixels, which the JPEG written
 * for the avatar and the QR logo check depend on. logIn creates a named account with an id number,
 * signs it in and grants the camera and storage permissions. Its real-name status "1" also sets
 * the settlement, pay-password, liveness and credit flags to "1".
 */
package com.project.purse.activity.selfcenter.smrz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PickUtils;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.SelfCenterActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.SelfCodeActivity;
import com.project.purse.activity.selfcenter.smrz.shiming.Setting_Nickname_Activity;
import com.project.purse.server.Account;
import com.project.purse.server.Endpoint;
import com.project.purse.server.StubServer;
import com.project.purse.util.widget.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Real-name status, nickname and QR card. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmrzTest extends AppTestBase {

    /** A new account logged in through the log-in screen; real-name status "1" comes with card, pay password, face. */
    public static Account logIn(String phone, String authStatus) {
        // The account is registered with the device id the log-in tests add to accept a device, so
        // signIn needs no SMS step.
        Account a = server.state.addAccount(phone, MD5Util.md5("abc12345"), "000000000000000");
        a.realName = "张三丰";
        a.idNo = "110101199001011234";
        a.authStatus = authStatus;
        if ("1".equals(authStatus)) {
            for (String k : new String[]{"settlementStatus", "isSetTransPwd", "liveTest", "creditRatingType"}) {
                a.flags.put(k, "1");
            }
        }
        signIn(phone);
        // The permissions are granted up front so that photo and save actions run without a
        // permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void choosesAutomaticOrManualCheck() {
        // AUTHADDITIONAL "1" is what appears as &authAdditional=1 in the automatic-check URL
        // below.
        PreferencesUtils.putString(app(), PreferencesUtils.AUTHADDITIONAL, "1");
        SmrzActivity smrz = launch(SmrzActivity.class);
        // The manual check asks for confirmation first. Confirming opens the manual page and
        // finishes this screen.
        click(smrz, R.id.bt_rgsh);
        assertTrue(((TextView) dialogView(R.id.txt_content)).getText().toString().startsWith("您当前选择了人工认证"));
        tap(dialogView(R.id.bt_bind));
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("/smrz/auth/auth.html"));
        assertTrue(smrz.isFinishing());

        smrz = launch(SmrzActivity.class);
        click(smrz, R.id.bt_zdsh);
        String url = started(XYKtActivity.class).getStringExtra("content");
        assertTrue(url, url.contains("/smrz/auto/auto.html") && url.contains("&authAdditional=1"));
        assertTrue(smrz.isFinishing());
    }

    @Test
    public void personalInfoShowsStatusReasonsAndMaskedIds() {
        Account a = logIn("13710000001", "0");
        // Reasons are joined by '#'. The screen numbers them one per line: "A#B" becomes
        // "1、A\n2、B\n".
        a.authReasons = "身份证照片模糊#姓名与身份证不一致";
        SelfCenterActivity me = launch(SelfCenterActivity.class);
        click(me, R.id.rel_auths);  // the me tab: real-name check failed, "查看原因"
        tap(dialogView(R.id.bt_bind));
        AuthFailActivity info = follow(AuthFailActivity.class);
        waitFor("the reasons", () -> text(info, R.id.tvfail).length() > 0);
        assertEquals("1、身份证照片模糊\n2、姓名与身份证不一致\n", text(info, R.id.tvfail));
        assertEquals("实名认证审核失败", text(info, R.id.tvstatus0));
        assertEquals(View.VISIBLE, info.findViewById(R.id.line_authfail1).getVisibility());
        // The 18-character id keeps its first and last four characters with ten stars between. The
        // name keeps its first and last character.
        assertEquals("1101**********1234", text(info, R.id.tv_idno));
        assertEquals("张*丰", text(info, R.id.tv_names));
        assertEquals("设置昵称", text(info, R.id.tv_Nickname));
        assertEquals("上海市", text(info, R.id.tv_location));

        click(info, R.id.bt_loginout);
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("/smrz/auth/auth.html"));
        click(info, R.id.mImage_auth_wenhao);
        Intent help = started(XYKtActivity.class);
        assertEquals("实名认证说明", help.getStringExtra("text"));
        assertTrue(help.getStringExtra("content").contains("authInfo.html"));
        // the basic-info face check needs a passed real-name check: a dialog says so instead
        click(info, R.id.rel_location);
        assertEquals("实名认证失败", ((TextView) dialogView(R.id.txt_title)).getText().toString());

        // After the status turns "1" the relaunched screen reports a pass and hides the failure
        // line.
        a.authStatus = "1";
        AuthFailActivity again = launch(AuthFailActivity.class);
        waitFor("the pass", () -> text(again, R.id.tvstatus0).equals("实名认证已通过审核"));
        assertEquals(View.GONE, again.findViewById(R.id.line_authfail1).getVisibility());
    }

    @Test
    public void changesAvatarThroughGalleryAndCrop() throws Exception {
        Account a = logIn("13710000002", "1");
        AuthFailActivity info = launch(AuthFailActivity.class);
        click(info, R.id.iv_head);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.item_popupwindows_Photo));
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(169, pick.requestCode);
        // A real 60×60 JPEG is written where the pick result points, so the crop and upload read
        // real bytes.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test writes the crop output into PickUtils.tempPicture itself before answering
        // RESULT_OK.
        Files.copy(photo.toPath(), PickUtils.tempPicture.toPath());  // the cropper writes its output
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForToast("上传成功 ");
        String icon = PreferencesUtils.getString(app(), PreferencesUtils.ICONPATH);
        assertEquals(a.iconPath, icon);
        // The server holds the uploaded bytes under the account's new iconPath. The same path is
        // saved locally, and the temp file is deleted after upload.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state.images.get(icon));
        assertFalse(PickUtils.tempPicture.exists());
    }

    @Test
    public void setsNicknameOfOneToTenCharacters() {
        Account a = logIn("13710000003", "1");
        AuthFailActivity info = launch(AuthFailActivity.class);
        click(info, R.id.rel_sznc);
        Setting_Nickname_Activity nick = follow(Setting_Nickname_Activity.class);
        click(nick, R.id.mText_nickname_xy);
        assertEquals("昵称命名规范", started(XYKtActivity.class).getStringExtra("text"));
        // A name of only spaces counts as empty.
        type(nick, R.id.mEditText_setting_mNickname, "  ");
        click(nick, R.id.bt_Determine);
        assertEquals("请输入您的昵称 不超过10个字符", toast());
        // Eleven characters, one over the ten allowed.
        type(nick, R.id.mEditText_setting_mNickname, "一二三四五六七八九十零");
        click(nick, R.id.bt_Determine);
        assertEquals("昵称长度过长，控制在10位以内", toast());
        Endpoint setNickName = server.endpoint("setNickName");
        server.on("setNickName", (q, s) -> StubServer.fail("001", "昵称含有敏感词"));
        try {
            type(nick, R.id.mEditText_setting_mNickname, "小明");
            click(nick, R.id.bt_Determine);
            waitForToast("昵称含有敏感词");
            // A server refusal shows its message and keeps the screen open for another try.
            assertFalse(nick.isFinishing());
        } finally {
            server.on("setNickName", setNickName);
        }
        // Surrounding spaces are trimmed before sending, and the screen closes on success.
        type(nick, R.id.mEditText_setting_mNickname, " 小明 ");
        click(nick, R.id.bt_Determine);
        waitFor("the nickname", nick::isFinishing);
        assertEquals("小明", a.nickName);

        AuthFailActivity again = launch(AuthFailActivity.class);
        waitFor("the nickname shown", () -> text(again, R.id.tv_Nickname).equals("小明"));
    }

    @Test
    public void savesTheQrCardImage() {
        logIn("13710000004", "1");
        AuthFailActivity info = launch(AuthFailActivity.class);
        // The file is deleted first so that a non-zero length proves the long press wrote it anew.
        File saved = new File(Config.getPath() + "/payTwoCode/friendCode.png");
        saved.delete();
        info.findViewById(R.id.iv_sk_code).performLongClick();
        idle();
        assertEquals("图片已保存至相册", toast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void qrCardShowsNameAndAvatarLogoAndSaves() {
        Account a = logIn("13710000005", "1");
        SelfCenterActivity me = launch(SelfCenterActivity.class);
        click(me, R.id.mImage_self_code);
        // Built with buildActivity instead of launch so the controller stays available for the
        // pause and resume below.
        ActivityController<SelfCodeActivity> c = Robolectric.buildActivity(SelfCodeActivity.class,
                started(SelfCodeActivity.class)).setup();
        SelfCodeActivity card = c.get();
        ImageView code = card.findViewById(R.id.mImage_self_code);
        waitFor("the QR card", () -> code.getDrawable() instanceof BitmapDrawable);
        assertEquals("张*丰", text(card, R.id.mText_nack_name));
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The QR bitmap is 1000 pixels wide, so (500, 500) is its centre.
        assertEquals(1000, qr.getWidth());
        // the avatar (one colour, made at sign-up) is the logo in the middle
        int logo = qr.getPixel(500, 500);
        // The centre pixel is neither opaque black nor white, showing the one-colour avatar was
        // drawn as the logo.
        assertTrue(logo != 0xFF000000 && logo != 0xFFFFFFFF);

        File saved = new File(Config.getPath() + "/payTwoCode/friendCode.png");
        saved.delete();
        code.performLongClick();
        idle();
        assertEquals("图片已保存至相册", toast());
        assertTrue(saved.length() > 0);

        a.nickName = "小明";
        // Pausing and resuming makes the card fetch the profile again and show the new nickname.
        c.pause().resume();
        waitFor("the nickname", () -> text(card, R.id.mText_nack_name).equals("小明"));
    }
}
