/*
 * Tests Sk_CodeActivity, the payee's collection-code screen. Setting an amount through
 * SK_Setting_AmtActivity yields a fixed code whose money, amount text and remark are shown and
 * passed on by a long press. A screen opened with an amount renews its code every sixty seconds
 * and refuses a stale one, and the menu entries open their pages. Payments pushed through EventBus
 * as SKEvent JSON update the received list, one row per payment id. lastCode, an inherited helper,
 * returns the server's newest code, so comparing its identity shows whether a new code was made.
 */
package com.project.purse.activity.home.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SKEvent;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.next.PreferentialActivity;
import com.project.purse.activity.sk.yl.YlOnlineCodeActivityBank;
import com.project.purse.qr.QrActivity;
import com.project.purse.server.Account;
import com.project.purse.server.CodePayEndpoints;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

/** The payee's collection code screen: the code, its amount, its menu and the payments it receives. */
public class SkCodeTest extends CodeTestBase {

    @Test
    public void anAmountMakesAFixedCodeThatPaysStraightOnAndExpires() {
        logIn("13900000002");
        Sk_CodeActivity sk = codeScreen();
        click(sk, R.id.mText_setting_Amt);
        // forResult gives the intent sk started for a result. The amount screen is launched from
        // it and told its caller, so its result has somewhere to go.
        Intent set = forResult(sk, SK_Setting_AmtActivity.class);
        SK_Setting_AmtActivity amt = launch(SK_Setting_AmtActivity.class, set);
        shadowOf(amt).setCallingActivity(sk.getComponentName());
        type(amt, R.id.mEditText_sk_setting_amt, "12.5");
        type(amt, R.id.mEditText_sk_setting_remarks, "午饭");
        click(amt, R.id.bt_Determine);
        ImageView qr = sk.findViewById(R.id.iv_sk_code);
        // The open code's drawable, kept to see it replaced.
        Object openCode = qr.getDrawable();
        // Hands the amount screen's result back to sk, as returning from that screen would.
        shadowOf(sk).receiveResult(set, Activity.RESULT_OK, shadowOf(amt).getResultIntent());
        waitFor("the fixed code", () -> qr.getDrawable() != openCode);
        // 12.5 yuan is stored as 1250 and shown as 12.50.
        assertEquals(1250, lastCode().money);
        assertEquals("12.50", ((TextView) sk.findViewById(R.id.mText_Collection_Amt)).getText().toString());
        assertEquals("午饭", ((TextView) sk.findViewById(R.id.mText_Remarks_Amt)).getText().toString());

        CodePayEndpoints.Code code = lastCode();
        qr.performLongClick();
        // A long press on the code opens YlOnlineCodeActivityBank with the code's id, the amount
        // to two places, the remark and CodeType "100".
        Intent bank = started(YlOnlineCodeActivityBank.class);
        assertEquals(code.id, bank.getStringExtra("content"));
        assertEquals("12.50", bank.getStringExtra("transAmt"));
        assertEquals("午饭", bank.getStringExtra("commodityInfo"));
        assertEquals("100", bank.getStringExtra("CodeType"));

        // a screen opened with an amount renews its code each minute; a code older than that is refused
        Sk_CodeActivity again = shown(launch(Sk_CodeActivity.class,
                new Intent(app(), Sk_CodeActivity.class).putExtra("money", "12.5")));
        CodePayEndpoints.Code first = lastCode();
        ImageView code1 = again.findViewById(R.id.iv_sk_code);
        Object shown1 = code1.getDrawable();
        // The timer's looper is advanced by hand. After 59 s the newest code is still the same
        // object, and one more second brings a new one.
        Looper timer = timer();
        seconds(timer, 59);
        assertSame(first, lastCode());
        seconds(timer, 1);
        waitFor("a new code", () -> code1.getDrawable() != shown1);
        assertTrue(lastCode() != first);
        // Back-dates the newest code by 61 s, past its minute, so the long press is refused with a
        // toast and the screen finishes.
        lastCode().created -= 61_000;
        again.findViewById(R.id.iv_sk_code).performLongClick();
        waitForToast("收款码已过期，请让收款方刷新");
        assertTrue(again.isFinishing());
    }

    @Test
    public void theMenuCouponNfcAndSaveEntries() {
        Account a = logIn("13900000003");
        a.flags.put("rateStatus", "1");
        a.flags.put("isShowTran", "1");
        a.flags.put("couponStatus", "1");
        Sk_CodeActivity sk = codeScreen();
        // With the three flags set, the red marker shows.
        assertEquals(View.VISIBLE, sk.findViewById(R.id.mIma_red).getVisibility());

        // Each entry pairs a menu item's id, as a string, with a page name that its web screen's
        // URL must contain; the menu is opened afresh for each entry.
        String[][] items = {{"" + R.id.Re_popupwindows_explain, "my_rate.html"},
                {"" + R.id.Re_popupwindows_quotaexplain, "instructions.html"},
                {"" + R.id.Re_popupwindows_select_bill, "SettingSelect_bill.html"}};
        for (String[] item : items) {
            click(sk, R.id.leftButton2);
            PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
            tap(menu.getContentView().findViewById(Integer.parseInt(item[0])));
            idle();
            assertTrue(started(XYKtActivity.class).getStringExtra("content").contains(item[1]));
        }
        click(sk, R.id.leftButton2);
        tap(shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_off));
        // The off item opens QrActivity with the title "扫一扫".
        assertEquals("扫一扫", started(QrActivity.class).getStringExtra("title"));

        click(sk, R.id.mText_coupon);
        // The coupon entry opens PreferentialActivity with SK_type "0".
        assertEquals("0", started(PreferentialActivity.class).getStringExtra("SK_type"));
        click(sk, R.id.mText_bc);
        // Saving writes under sk.getPath()/AppPicture; the check wants at least one non-empty file
        // there.
        waitForToast("图片已保存至相册/purse/AppPicture");
        File[] saved = new File(sk.getPath() + "/AppPicture").listFiles();
        assertNotNull(saved);
        assertTrue(saved.length > 0 && saved[0].length() > 0);

        // bt_friend sets FINPAY to "1" and finishes the screen.
        click(sk, R.id.bt_friend);
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.FINPAY));
        assertTrue(sk.isFinishing());
    }

    @Test
    public void incomingPaymentsAreListedOncePerPaymentAndTheCodeTurnsForThePayer() throws Exception {
        logIn("13900000004");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen opens, so the screen finds it when it
        // registers its listener.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(gravity);
        Sk_CodeActivity sk = codeScreen();
        // A y reading of -9.8 turns the code and title by 180 degrees and hides mLinear_opone; the
        // +9.8 reading below undoes both.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, -9.8f, 0}).build());
        idle();   // upside down: the payer across the counter sees the code and title upright
        assertEquals(180f, sk.findViewById(R.id.iv_sk_code).getRotation(), 0);
        assertEquals(180f, sk.findViewById(R.id.mText_sk_title).getRotation(), 0);
        assertEquals(View.INVISIBLE, sk.findViewById(R.id.mLinear_opone).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 9.8f, 0}).build());
        idle();
        assertEquals(0f, sk.findViewById(R.id.iv_sk_code).getRotation(), 0);
        assertEquals(View.VISIBLE, sk.findViewById(R.id.mLinear_opone).getVisibility());

        // another phone pays the code, then gives up; the push channel hands the payee each change
        Account payer = server.state.addAccount("13900000005", "", "");
        payer.realName = "李四";
        JSONObject pay = new JSONObject();
        pay.put("codeInformation", lastCode().id);
        pay.put("money", "12.5");
        // Calling the handler as the payer, with the code's id and 12.5, opens a payment order.
        server.endpoint("AddMoneyCollection").handle(pay, payer);
        ListView list = sk.findViewById(R.id.mListView_sk_code);
        // The order's push JSON is posted on the default EventBus as an SKEvent, which is how the
        // screen receives it; the first push shows the payment in progress.
        EventBus.getDefault().post(new SKEvent(lastOrder().push().toJSONString()));
        idle();
        assertEquals("支付中...", text(list, 0));
        server.endpoint("cancelCollection").handle(pay, payer);
        EventBus.getDefault().post(new SKEvent(lastOrder().push().toJSONString()));
        idle();
        // The cancel's push updates the same row, matched by its payment id, so there is still one
        // row, now failed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("交易失败", text(list, 0));
        // The payer's name is masked: 李四 shows as *四.
        assertEquals("*四", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mText_sk_name)).getText().toString());
        JSONObject noId = lastOrder().push();   // a message without its moneyId: a row of its own, kept below
        noId.remove("moneyId");
        noId.put("moneyType", "1");
        EventBus.getDefault().post(new SKEvent(noId.toJSONString()));
        server.endpoint("AddMoneyCollection").handle(pay, payer);
        EventBus.getDefault().post(new SKEvent(lastOrder().push().toJSONString()));
        idle();
        // Newest first: the second payment, still in progress, is on top, the cancelled one comes
        // next, and the id-less message with moneyType "1" is last, showing ¥ 12.50.
        assertEquals(Arrays.asList("支付中...", "交易失败", "¥ 12.50"), Arrays.asList(text(list, 0), text(list, 1), text(list, 2)));
    }

    /**
     * Builds the row's view afresh and reads its money text.
     */
    private static String text(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.mText_sk_money)).getText().toString();
    }
}
