/*
 * Exercises the login and pay password screens: changing the login password after an SMS step,
 * resetting a forgotten one from the log-in screen, and setting and then changing the pay
 * password. Each local rule is checked by filling the form through submit and reading the toast it
 * raises; rules the server decides are awaited with waitForToast. Results are checked on the
 * account record as MD5 hashes. smsStep serves both change flows: it first types a code that
 * cannot match, then the one the fake server recorded.
 */
package com.project.purse.activity.selfcenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.R;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.activity.login.forget.ForgetPwdStep1Activity;
import com.project.purse.activity.selfcenter.sett.paypwd.AddPayPwdActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.sett.paypwd.XiugaiPayPwdActivity;
import com.project.purse.activity.selfcenter.sett.pwd.ModifyPwdStep1Activity;
import com.project.purse.activity.selfcenter.sett.pwd.XiugaiPwdActivity;
import com.project.purse.server.Account;

import org.junit.Test;

import java.util.Objects;

public class PasswordsTest extends MeTestBase {

    private static String submit(Activity a, int button, int[] ids, String... values) {
        // ids and values pair by index, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
        click(a, button);
        // Returns the toast present right after the click, so it suits local checks; server
        // answers arrive later.
        return toast();
    }

    private static String loginPwd(Activity a, String old, String neu, String again) {
        return submit(a, R.id.bt_modifu, new int[]{R.id.et_oldpwd, R.id.et_newpwd, R.id.et_ensurenewpwd}, old, neu, again);
    }

    private static String payPwd(Activity a, String pwd, String again) {
        return submit(a, R.id.bt_submitadd, new int[]{R.id.ac_add_paypwd, R.id.ac_add_ensurepaypwd}, pwd, again);
    }

    /** The SMS step: the code the server sent, typed into the six boxes. */
    private static <T extends Activity> Intent smsStep(Class<T> step, Class<?> next, String phone) {
        T a = launch(step);
        waitFor("the SMS", () -> server.lastSms(phone) != null);
        settle();
        // The wrong code cannot equal the real one: 000001 if the server happened to send 000000.
        type(a, R.id.set_trade_passw_edit, "000000".equals(server.lastSms(phone)) ? "000001" : "000000");
        click(a, R.id.bt_reg3_next);
        assertEquals("验证码错误", toast());
        // The recorded code passes on the same screen, which starts the next screen whose intent
        // is returned.
        type(a, R.id.set_trade_passw_edit, server.lastSms(phone));
        click(a, R.id.bt_reg3_next);
        return started(next);
    }

    @Test
    public void theLoginPasswordChangesUnderItsRulesThenLogsInAgain() {
        Account a = logIn("13590090021", true);
        Intent change = smsStep(ModifyPwdStep1Activity.class, XiugaiPwdActivity.class, a.phone);
        XiugaiPwdActivity x = launch(XiugaiPwdActivity.class, change);
        // Each case breaks one rule, in the order the screen checks them; seven digits get the
        // all-digits message, while eight digits get the length rule.
        assertEquals("请输入原密码", loginPwd(x, "", "abcd1234", "abcd1234"));
        assertEquals("请输入新密码", loginPwd(x, PWD, "", ""));
        assertEquals("新密码不能是全数字", loginPwd(x, PWD, "1234567", ""));
        assertEquals("新密码不能是全字母", loginPwd(x, PWD, "abcdefg", ""));
        assertEquals("必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。", loginPwd(x, PWD, "abc123", ""));
        assertEquals("新密码必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。", loginPwd(x, PWD, "12345678", ""));
        assertEquals("请输入确认密码", loginPwd(x, PWD, "abcd1234", ""));
        assertEquals("两次密码不一致,请重新输入", loginPwd(x, PWD, "abcd1234", "abcd12345"));
        loginPwd(x, "wrong1234", "abcd1234", "abcd1234");
        waitForToast("原密码错误");
        loginPwd(x, PWD, "abcd1234", "abcd1234");
        waitForToast("修改密码成功");
        // Success returns to log-in, with the new hash stored and the token emptied.
        started(LoginActivity.class);
        assertEquals(MD5Util.md5("abcd1234"), a.loginPwd);
        assertEquals("", a.token);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        // Only the account is created; nobody signs in, since the flow starts on the log-in
        // screen.
        Account a = server.state.addAccount("13590090022", MD5Util.md5(PWD), "000000000000000");
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_forgetpwd);
        ForgetPwdStep1Activity forget = follow(ForgetPwdStep1Activity.class);
        type(forget, R.id.et_phone, a.phone);
        click(forget, R.id.bt_sendyzm);
        waitForToast("发送验证码成功");
        int[] form = {R.id.et_code, R.id.et_newpwd, R.id.et_ensurenewpwd};
        // The password rule is checked before the code, so an all-letters password is refused even
        // with code 1.
        assertEquals("新密码必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。", submit(forget, R.id.bt_modifu, form, "1", "abcdefgh", "abcdefgh"));
        submit(forget, R.id.bt_modifu, form, "1", "xyz98765", "xyz98765");
        waitForToast("短信验证码错误或已失效");
        submit(forget, R.id.bt_modifu, form, server.lastSms(a.phone), "xyz98765", "xyz98765");
        waitForToast("密码重置成功，请重新登录");
        assertEquals(MD5Util.md5("xyz98765"), a.loginPwd);
    }

    @Test
    public void thePayPasswordIsSetThenChangedWithAnSmsCode() {
        Account a = logIn("13590090023", false);
        AddPayPwdActivity add = launch(AddPayPwdActivity.class);
        assertEquals("请输入支付密码", payPwd(add, "", ""));
        // A pay password is six digits, not all the same and not a run up or down; 135790 passes.
        assertEquals("请确认密码是否为6位数字", payPwd(add, "12345", ""));
        assertEquals("请不要使用相同的数字。", payPwd(add, "111111", ""));
        assertEquals("请不要使用连续的数字。", payPwd(add, "123456", ""));
        assertEquals("请不要使用连续的数字。", payPwd(add, "987654", ""));
        assertEquals("请输入确认支付密码", payPwd(add, PAY_PWD, ""));
        assertEquals("两次密码不一致,请重新输入", payPwd(add, PAY_PWD, "135791"));
        payPwd(add, PAY_PWD, PAY_PWD);
        waitForToast("设置支付密码成功");
        assertEquals(MD5Util.md5(PAY_PWD), a.transPwd);
        // Setting it also stores ISSETTRANSPWD 1 in local preferences.
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.ISSETTRANSPWD));

        Intent change = smsStep(ModifyPayPwdStep1Activity.class, XiugaiPayPwdActivity.class, a.phone);
        XiugaiPayPwdActivity x = launch(XiugaiPayPwdActivity.class, change);
        int[] form = {R.id.et_newpwd, R.id.et_ensurenewpwd};
        // The repeated-digit rule also applies to the new pay password.
        assertEquals("请不要使用相同的数字。", submit(x, R.id.bt_modifu, form, "888888", "888888"));
        submit(x, R.id.bt_modifu, form, "246802", "246802");
        waitForToast("修改密码成功");
        assertEquals(MD5Util.md5("246802"), a.transPwd);
        // The change flow's SMS is the last one sent, with type 30.
        assertEquals("30", Objects.requireNonNull(server.state.sms.get(server.state.sms.size() - 1)).type);
    }
}
