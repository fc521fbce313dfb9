/*
 * Drives the phone-number settings screens end to end against the stub server: changing the login
 * phone, which needs an SMS check of the current number and then of the new one, and closing the
 * account, which can be revoked at the next login. Each test logs in through MeTestBase, edits the
 * Account held in server.state to set balances and flags, then walks the screens in order and
 * follows each activity they start. smsCheck reads the code the server recorded for a phone, so it
 * only works after the send button has added a new entry to server.state.sms. Turning on the
 * loginFaceType flag makes both flows go to the face-liveness screen instead of the first SMS
 * screen.
 */
package com.project.purse.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.activity.selfcenter.sett.CancelLoginPhoneActivity;
import com.project.purse.activity.selfcenter.sett.CancelPhoneActivity;
import com.project.purse.activity.selfcenter.sett.SettingPhoneActivity;
import com.project.purse.activity.selfcenter.sett.UpdateLoginPhoneActivity;
import com.project.purse.activity.selfcenter.sett.UpdateLoginPhoneSmsActivity;
import com.project.purse.activity.selfcenter.sett.UpdateLoginPhoneSmsVActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_update;
import com.project.purse.server.Account;

import org.junit.Test;

public class PhoneTest extends MeTestBase {

    /** Sends the code from the SMS screen, refuses a wrong one and enters the right one. */
    private static void smsCheck(android.app.Activity sms, String phone) {
        // The SMS count is taken before sending so the new message is found by index: if three
        // were already sent, the new one is sms.get(3), whatever earlier steps left in the list.
        int before = server.state.sms.size();
        click(sms, R.id.bt_sendyzm);
        waitFor("the SMS", () -> server.state.sms.size() > before);
        settle();
        assertEquals(phone, server.state.sms.get(before).phone);
        // A one-character wrong code must be refused with the error toast first, so the screen
        // only moves on at the second submit; the caller then follows whatever screen the correct
        // code opens.
        type(sms, R.id.set_trade_passw_edit, "x");
        click(sms, R.id.bt_reg3_next);
        assertEquals("验证码错误", toast());
        type(sms, R.id.set_trade_passw_edit, server.lastSms(phone));
        click(sms, R.id.bt_reg3_next);
    }

    /**
     * Types a phone into the update field, submits it and returns the toast it raised, so each
     * validation message can be compared in one line.
     */
    private static String updateTo(UpdateLoginPhoneActivity u, String phone) {
        type(u, R.id.mEditText_update_phone, phone);
        click(u, R.id.bt_update_phone);
        return toast();
    }

    @Test
    public void theLoginPhoneMovesAfterBothPhonesPassTheirSmsCheck() {
        Account a = logIn("13590090031", true);
        server.state.addAccount("13590090032", "x", "1");
        SettingPhoneActivity settings = launch(SettingPhoneActivity.class);
        click(settings, R.id.lin_UpdateLoginPhone);
        UpdateLoginPhoneActivity u = follow(UpdateLoginPhoneActivity.class);
        // Validation runs in this order: empty input, then a ten-digit number, then an
        // eleven-digit number starting with 12 that fails the format check.
        assertEquals("请输入手机号", updateTo(u, ""));
        assertEquals("请输入正确的手机号", updateTo(u, "1359009003"));
        assertEquals("手机号格式不正确", updateTo(u, "12590090033"));
        // A number that already belongs to the account added above is refused with a dialog, not a
        // toast, so the returned toast is ignored and the dialog is dismissed before the next try.
        updateTo(u, "13590090032");
        assertEquals("该手机号已注册", dialogText(R.id.dailog_new_message));
        dialog().dismiss();
        updateTo(u, "13590090033");
        // The first SMS screen checks the current login phone and shows it masked, keeping the
        // first three and last four digits.
        UpdateLoginPhoneSmsActivity old = follow(UpdateLoginPhoneSmsActivity.class);
        assertEquals("验证码将发送至135****0031", text(old, R.id.title_tips));
        smsCheck(old, a.phone);
        // Only after the current phone passes does the second screen check the new number; passing
        // it ends with the success dialog and a return to login.
        UpdateLoginPhoneSmsVActivity neu = follow(UpdateLoginPhoneSmsVActivity.class);
        assertEquals("验证码将发送至135****0033", text(neu, R.id.title_tips));
        smsCheck(neu, "13590090033");
        assertEquals("更换登录账号成功，请使用新账号135****0033重新登录！", dialogText(R.id.dailog_new_message));
        tap(dialogView(R.id.dailog_new_determine));
        started(LoginActivity.class);
        // The same Account object is now keyed by the new phone and the old key is gone, so the
        // change moves the account rather than copying it.
        assertSame(a, server.state.account("13590090033"));
        assertNull(server.state.account("13590090031"));

        a.flags.put("loginFaceType", "1");   // face login on: the face check replaces the old phone's SMS
        a.imeis.add("000000000000000");
        logIn2(a.phone);
        u = launch(UpdateLoginPhoneActivity.class);
        updateTo(u, "13590090034");
        // With face login on, submitting a new number skips the SMS screens and hands the number
        // to the face check as the updateLogin extra.
        Intent face = started(FaceLivenessExpActivity_update.class);
        assertEquals("Update", face.getStringExtra("CodeType"));
        assertEquals("13590090034", face.getStringExtra("updateLogin"));
    }

    /**
     * Logs in through the real login form with PWD and requires the main screen to open.
     */
    private static void logIn2(String phone) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, PWD);
        click(login, R.id.bt_login);
        started(MainActivity.class);
    }

    @Test
    public void closingTheAccountWaivesTheBalanceByAgreementAndCanBeRevoked() {
        Account a = logIn("13590090035", true);
        // With a balance on the account, the close button first raises a dialog; tapping its
        // button accepts and leads on to the SMS check.
        a.balance = 500;
        CancelLoginPhoneActivity cancel = launch(CancelLoginPhoneActivity.class);
        assertEquals("当前账号:135****0035", text(cancel, R.id.mText_phone));
        click(cancel, R.id.bt_update_phone);
        tap(dialogView(R.id.mText_dailog_cancel));
        UpdateLoginPhoneSmsActivity sms = follow(UpdateLoginPhoneSmsActivity.class);
        assertEquals("注销登录账号短信验证", text(sms, R.id.tv_title));
        smsCheck(sms, a.phone);
        // The closing date is set on the Account by the server after the SMS check, so the test
        // waits for it before comparing the dialog text that embeds it.
        waitFor("the closing date", () -> a.cancelTime != null);
        assertEquals("注销申请已提交，账号将于" + a.cancelTime + "注销", dialogText(R.id.dailog_new_message));
        tap(dialogView(R.id.dailog_new_determine));
        started(LoginActivity.class);

        // Logging in to an account pending closure opens the revoke screen rather than the main
        // screen, showing the same closing date.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, a.phone);
        type(login, R.id.et_password, PWD);
        click(login, R.id.bt_login);
        CancelPhoneActivity revoke = follow(CancelPhoneActivity.class);
        assertEquals(a.cancelTime, text(revoke, R.id.mText_cancel_time));
        click(revoke, R.id.bt_cancel_phone);
        assertEquals("已成功撤销注销", dialogText(R.id.dailog_new_message));
        // Revoking clears cancelTime on the Account.
        assertNull(a.cancelTime);

        a.flags.put("loginFaceType", "1");
        // With a zero balance and face login on, the close button goes straight to the face check
        // with CodeType Cancel and no agreement dialog is tapped.
        a.balance = 0;
        logIn2(a.phone);
        cancel = launch(CancelLoginPhoneActivity.class);
        click(cancel, R.id.bt_update_phone);
        assertEquals("Cancel", started(FaceLivenessExpActivity_update.class).getStringExtra("CodeType"));
    }
}
