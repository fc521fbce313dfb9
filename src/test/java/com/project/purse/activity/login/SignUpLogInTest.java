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
import com.project.purse.activity.login.register.RegisterStep1Activity;
import com.project.purse.activity.login.register.RegisterStep2Activity;
import com.project.purse.activity.login.register.RegisterStep3Activity;

import org.junit.Test;

public class SignUpLogInTest extends AppTestBase {

    static String logIn(String phone, String pwd) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, pwd);
        click(login, R.id.bt_login);
        return phone;
    }

    private static void signUpStep1(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.rel_reg);
        RegisterStep1Activity step1 = follow(RegisterStep1Activity.class);
        type(step1, R.id.et_reg_username, phone);
        click(step1, R.id.iv_yzm);
        assertFalse(step1.findViewById(R.id.et_reg_invitecode).isShown());
        click(step1, R.id.iv_check);
        click(step1, R.id.bt_step2_next);
    }

    @Test
    public void newUserSignsUpThenLogsInAgainFromAFreshStart() {
        String phone = "13700000001";
        signUpStep1(phone);
        RegisterStep2Activity step2 = follow(RegisterStep2Activity.class);
        waitFor("the SMS", () -> server.lastSms(phone) != null);
        settle();
        type(step2, R.id.set_trade_passw_edit, server.lastSms(phone));
        click(step2, R.id.bt_reg3_next);
        RegisterStep3Activity step3 = follow(RegisterStep3Activity.class);
        type(step3, R.id.et_inputpwd, "abc12345");
        type(step3, R.id.et_ensure_inputpwd, "abc12345");
        click(step3, R.id.bt_reg_finish);
        started(MainActivity.class);
        assertEquals(MD5Util.md5("abc12345"), server.state.account(phone).loginPwd);

        logIn(phone, "abc12345");
        Intent main = started(MainActivity.class);
        assertTrue(main.getStringExtra("title").contains("开户通知"));
        waitFor("the profile", () -> phone.equals(PreferencesUtils.getString(app(), PreferencesUtils.PHONE)));
        assertNotNull(PreferencesUtils.getString(app(), PreferencesUtils.TOKEN));
        signUpStep1(phone);
        waitForToast("手机号已注册");
    }
}
