/*
 * Covers a new user's whole path: signing up over the three register screens with the server's SMS
 * code, then logging in again. After real-name checks by form and face, it opens 宝贝信用 and reaches
 * the pay code. The home pay button asks for each missing step in turn, and the server state is
 * read between steps to check what was stored.
 */
package com.project.purse.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.activity.home.fk.FkCodeActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.login.register.RegisterStep1Activity;
import com.project.purse.activity.login.register.RegisterStep2Activity;
import com.project.purse.activity.login.register.RegisterStep3Activity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceChecksTest;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_auth;
import com.project.purse.server.Account;

import org.junit.Test;

public class SignUpLogInTest extends AppTestBase {

    /**
     * Fills in and submits the log-in form on a fresh screen without waiting for the reply. It
     * returns the phone so callers can chain it.
     */
    static String logIn(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, pwd);
        click(login, R.id.bt_login);
        return phone;
    }

    private static void signUpStep1(String phone) {
        // The first register screen: phone, code request, iv_check and next. The invite code field
        // must stay hidden.
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.rel_reg);
        RegisterStep1Activity step1 = follow(RegisterStep1Activity.class);
        type(step1, R.id.et_reg_username, phone);
        click(step1, R.id.iv_yzm);
        assertFalse(step1.findViewById(R.id.et_reg_invitecode).isShown());
        click(step1, R.id.iv_check);
        click(step1, R.id.bt_step2_next);
    }

    /** Signs up through RegisterStep1/2/3 with password abc12345. */
    private static void signUp(String phone) {
        signUpStep1(phone);
        RegisterStep2Activity step2 = follow(RegisterStep2Activity.class);
        // Waits for the SMS the server recorded, and lets the app handle the reply before typing
        // its code.
        waitFor("the SMS", () -> server.lastSms(phone) != null);
        settle();
        type(step2, R.id.set_trade_passw_edit, server.lastSms(phone));
        click(step2, R.id.bt_reg3_next);
        RegisterStep3Activity step3 = follow(RegisterStep3Activity.class);
        type(step3, R.id.et_inputpwd, "abc12345");
        type(step3, R.id.et_ensure_inputpwd, "abc12345");
        click(step3, R.id.bt_reg_finish);
        started(MainActivity.class);
    }

    @Test
    public void newUserSignsUpThenLogsInAgainFromAFreshStart() {
        String phone = "13700000001";
        signUp(phone);
        // The server stores only the MD5 of the password.
        assertEquals(MD5Util.md5("abc12345"), server.state.account(phone).loginPwd);

        logIn(phone, "abc12345");
        Intent main = started(MainActivity.class);
        // The first log-in opens the home screen with a 开户通知 title. The phone and token are saved
        // once the profile arrives.
        assertTrue(main.getStringExtra("title").contains("开户通知"));
        waitFor("the profile", () -> phone.equals(PreferencesUtils.getString(app(), PreferencesUtils.PHONE)));
        assertNotNull(PreferencesUtils.getString(app(), PreferencesUtils.TOKEN));
        // Starting sign-up again with the same number is refused as already registered.
        signUpStep1(phone);
        waitForToast("手机号已注册");
    }

    @Test
    public void newUserGetsRealNamedOpensBabyCreditAndThenThePayCode() throws Exception {
        String phone = "13700000002";
        signUp(phone);
        signIn(phone);
        Account a = server.state.account(phone);
        FuzhuActivity home = HomeTest.home();
        assertTrue(home.findViewById(R.id.sy_mLine_fk).isShown());
        click(home, R.id.sy_mLine_fk);
        // The pay button asks for each missing step in turn: first real-name.
        assertEquals("您未实名认证，请先认证！", HomeTest.dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        String answer = submit(follow(XYKtActivity_new.class), "realName", "张三丰", "idNo", "110101199001011234");
        assertTrue(answer, answer.contains("请返回完成人脸识别认证"));

        FaceChecksTest.bindRecorder();
        click(HomeTest.home(), R.id.sy_mLine_fk);
        assertEquals("实名认证进行中，是否继续进行实名认证？", HomeTest.dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        FaceLivenessExpActivity_auth face = follow(FaceLivenessExpActivity_auth.class);
        FaceChecksTest.allowCapture(face);
        // Frames of another face and then the owner's. The server marks real-name passed, and
        // authStatus becomes "1".
        FaceChecksTest.detect(face, FaceChecksTest.frames(FaceChecksTest.OTHER, FaceChecksTest.OWNER));
        waitFor("the real-name pass", () -> "1".equals(a.authStatus));

        // the settlement card, the pay password and the face registration have their own screens and tests
        for (String k : new String[]{"settlementStatus", "isSetTransPwd", "liveTest"}) a.flags.put(k, "1");
        click(HomeTest.home(), R.id.sy_mLine_fk);
        assertEquals("您未开通宝贝信用，请先去开通", HomeTest.dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        answer = submit(follow(XYKtActivity_new.class));
        assertTrue(answer, answer.contains("宝贝信用开通成功"));

        home = HomeTest.home();
        assertTrue(home.findViewById(R.id.sy_mLine_fk).isShown());
        click(home, R.id.sy_mLine_fk);
        // With every step done, the pay button opens the pay code screen.
        follow(FkCodeActivity.class);
    }
}
