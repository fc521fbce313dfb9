/*
 * Logs in through SignUpLogInTest.logIn against the stub server and checks what the app does with
 * each reply: local input checks, unknown phone, wrong password, SMS check for a new device, face
 * recheck, closed and closing accounts, and an expired session. account() registers a device id
 * different from the one the tests log in with. Tests that want the device accepted add
 * "000000000000000" to the account's imeis.
 */
package com.project.purse.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.selfcenter.sett.CancelPhoneActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login;
import com.project.purse.server.Account;

import org.junit.Test;

/** The log-in replies the app handles, each decided by the server from the account's state. */
public class LogInRepliesTest extends AppTestBase {

    /**
     * The account is created with the MD5 digest of "abc12345", so logging in with that password
     * matches.
     */
    private Account account(String phone) {
        // an account that signed up on another phone
        return server.state.addAccount(phone, MD5Util.md5("abc12345"), "861111111111111");
    }

    @Test
    public void refusalsShowTheAppsOrTheServersMessage() {
        // An empty phone and a too-short password are refused before any request, so toast() can
        // be read at once. The later refusals come from the server and need waitForToast.
        SignUpLogInTest.logIn("", "abc12345");
        assertEquals("请输入手机号", toast());
        SignUpLogInTest.logIn("13700000011", "abc");
        assertEquals("请输入密码", toast());
        SignUpLogInTest.logIn("13700000011", "abc12345");
        waitForToast("该手机号未注册");
        // The device is made known so that the server answers with a wrong-password refusal rather
        // than a device check.
        account("13700000012").imeis.add("000000000000000");
        SignUpLogInTest.logIn("13700000012", "wrong123");
        waitForToast("登录密码错误");
    }

    @Test
    public void aKnownDeviceIsLetInAndOnlyThePasswordsDigestIsKept() {
        account("13700000051").imeis.add("000000000000000");
        signIn("13700000051");
        // The "self" preferences store the digest under loginPwd, never the typed password.
        assertEquals(MD5Util.md5("abc12345"), app().getSharedPreferences("self", 0).getString("loginPwd", null));
    }

    @Test
    public void aNewDeviceIsCheckedBySmsThenLetIn() {
        Account a = account("13700000021");
        // No known device, so the server asks for a device check. The bind button in its dialog
        // opens the SMS verification screen with the password digest.
        SignUpLogInTest.logIn(a.phone, "abc12345");
        tap(dialogView(R.id.bt_bind));
        Intent verify = started(VerifyPhoneActivity.class);
        assertEquals(MD5Util.md5("abc12345"), verify.getStringExtra("loginPwd"));
        VerifyPhoneActivity activity = launch(VerifyPhoneActivity.class, verify);
        // Waits until the stub server has recorded an SMS for the phone. settle() then lets the
        // screen finish handling that reply before the code is typed.
        waitFor("the SMS", () -> server.lastSms(a.phone) != null);
        settle();
        type(activity, R.id.set_trade_passw_edit, server.lastSms(a.phone));
        click(activity, R.id.bt_reg3_next);
        started(MainActivity.class);
        // A successful check adds this device's id to the account, so the list grows past its
        // single sign-up entry.
        assertTrue(a.imeis.size() > 1);
    }

    @Test
    public void aFaceRecheckStopsAtTheSdkLicence() {
        Account a = account("13700000031");
        a.imeis.add("000000000000000");
        // The device is known, but faceCheck makes the server require the liveness screen instead
        // of letting the user in.
        a.faceCheck = true;
        SignUpLogInTest.logIn(a.phone, "abc12345");
        tap(dialogView(R.id.bt_bind));
        Intent face = started(FaceLivenessExpActivity_login.class);
        FaceLivenessExpActivity_login activity = launch(FaceLivenessExpActivity_login.class, face);
        waitFor("the licence check", () -> server.state.account(a.phone) != null);
        Intent next;
        // Drains every started intent and fails if any of them opens MainActivity. The flow must
        // stop at the liveness screen, which stays open.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            assertTrue(!MainActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        }
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void closedAndClosingAccounts() {
        Account closed = account("13700000041");
        closed.imeis.add("000000000000000");
        // A closed account gets a dialog whose message mentions the cancellation.
        closed.closed = true;
        SignUpLogInTest.logIn(closed.phone, "abc12345");
        TextView message = (TextView) dialogView(R.id.dailog_new_message);
        assertTrue(message.getText().toString().contains("注销"));

        Account closing = account("13700000042");
        closing.imeis.add("000000000000000");
        // A pending cancel time routes the log-in to the cancellation screen. The phone and time
        // are passed as extras.
        closing.cancelTime = "2027-01-01";
        SignUpLogInTest.logIn(closing.phone, "abc12345");
        Intent cancel = started(CancelPhoneActivity.class);
        assertEquals(closing.phone, cancel.getStringExtra("cancelPhone"));
        assertEquals("2027-01-01", cancel.getStringExtra("cancelTime"));
    }

    @Test
    public void anExpiredSessionGoesBackToLogIn() {
        // The stored token is one the server does not accept, so the first request from
        // FuzhuActivity fails as an expired session.
        PreferencesUtils.putString(app(), PreferencesUtils.TOKEN, "stale-token");
        launch(FuzhuActivity.class);
        Intent login = started(LoginActivity.class);
        // Log-in is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
