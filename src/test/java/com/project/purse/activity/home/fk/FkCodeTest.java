/*
 * Robolectric tests of FkCodeActivity, the payer's code screen, reached from the home pay entry
 * through HomeTest's helpers. payer seeds an account with the pay gates passed and two cards. The
 * first card is a savings card marked open for code payments, and the second is not. The
 * openPayment flag decides whether the screen starts on the switch-on panel or on the code. pad
 * types on the pay-password dialog, and timer and seconds advance the refresh clock. The tests
 * check the switch-on and switch-off round trip against the server flag, which views show in each
 * state, the code's format and its renewal every 150 seconds, and the hand-off to card binding.
 */
package com.project.purse.activity.home.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.R;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.activity.home.sk.CodeTestBase;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.server.Account;

import org.junit.Test;

/** The payer's pay code: switched on with the pay password, shown for a card, refreshed, switched off. */
public class FkCodeTest extends CodeTestBase {

    static Account payer(String phone, String openPayment) {
        Account a = logIn(phone, "creditRatingType=1", "paymentType=1", "openPayment=" + openPayment);
        // Card ids are built from the phone, so each test's ids are unique. For example, phone
        // 13900000303 gives "C139000003032" for the second card, which the card-choice test
        // expects.
        a.cards.add(card("C" + phone + "1", "6222021000000001239", "工商银行", "1"));
        a.cards.add(card("C" + phone + "2", "4392250000000002", "招商银行", "0"));
        return a;
    }

    static JSONObject card(String id, String no, String bank, String upOpen) {
        // fastjson's JSONObject(true) keeps the keys in insertion order. cardType comes from the
        // prefix: "62…" gives "J" and anything else "X".
        JSONObject c = new JSONObject(true);
        c.put("cardId", id);
        c.put("cardNo", no);
        c.put("cardType", no.startsWith("62") ? "J" : "X");
        c.put("openBankName", bank);
        c.put("bankIco", "");
        c.put("upOpen", upOpen);
        return c;
    }

    static FkCodeActivity payScreen() {
        // Opens a fresh home screen and taps pay. This needs creditRatingType "1", which payer
        // sets.
        click(HomeTest.home(), R.id.sy_mLine_fk);
        return follow(FkCodeActivity.class);
    }

    /** Types on the pay password pad: digits, "<" for delete. */
    static void pad(String keys) {
        // Index i of lines is the key for digit i, so lines[k - '0'] maps '7' to R.id.line7. Any
        // character other than a digit or '<' gives an index outside 0..9 and throws.
        int[] lines = {R.id.line0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6,
                R.id.line7, R.id.line8, R.id.line9};
        for (char k : keys.toCharArray()) {
            tap(dialogView(k == '<' ? R.id.linedel : lines[k - '0']));
        }
        // One idle after all the keys, so the request made when the sixth digit completes the
        // password gets processed.
        idle();
    }

    @Test
    public void thePayCodeIsSwitchedOnWithThePayPassword() {
        Account a = payer("13900000301", "0");
        FkCodeActivity fk = payScreen();
        // With openPayment "0", the screen shows the switch-on panel.
        assertEquals(View.VISIBLE, fk.findViewById(R.id.mLin_open).getVisibility());
        click(fk, R.id.mIma_open);
        // The tips link in the password dialog starts the pay-password change screen, while the
        // dialog stays open for the typing below.
        tap(dialogView(R.id.title_tips));
        started(ModifyPayPwdStep1Activity.class);
        // A wrong password gives a toast and leaves the server flag at "0".
        pad("111111");
        waitForToast("支付密码错误");
        assertEquals("0", a.flags.get("openPayment"));

        click(fk, R.id.mIma_open);
        // Five digits fill five boxes, and "<" clears the fifth. "13579", then delete, then "90"
        // makes "135790", the password the server accepts.
        pad("13579");
        assertEquals("*", ((TextView) dialogView(R.id.set_trade_passw_5)).getText().toString());
        pad("<");
        assertEquals("", ((TextView) dialogView(R.id.set_trade_passw_5)).getText().toString());
        pad("90");
        waitForToast("开通成功");
        assertEquals("1", a.flags.get("openPayment"));
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.OPENPAYMENT));
        assertEquals(View.GONE, fk.findViewById(R.id.mLin_open).getVisibility());
        assertEquals(View.VISIBLE, fk.findViewById(R.id.mLin_anquan).getVisibility());

        click(fk, R.id.mIma_anquan);
        // After switching on, the notice is accepted through mIma_anquan before the code loads.
        waitFor("the code", () -> text(fk, R.id.lblRightPhotoNum).length() > 0);
        assertShown(fk, true, R.id.iv_twocode, R.id.iv_onecode, R.id.mLin_card, R.id.mIma_open_off);
        assertShown(fk, false, R.id.mIma_open, R.id.mIma_anquan, R.id.mLayout_fk, R.id.mImag_queding,
                R.id.mImag_1ewm, R.id.lblRightPhotoNum);
        // Tapping the barcode opens the enlarged panel with its confirm button.
        click(fk, R.id.iv_onecode);
        assertShown(fk, true, R.id.mLayout_fk, R.id.mImag_queding);
        assertShown(fk, false, R.id.iv_twocode, R.id.iv_onecode, R.id.mImag_1ewm, R.id.lblRightPhotoNum);
        // Confirm shows the enlarged barcode and number, and starts an animation on the code
        // panel.
        click(fk, R.id.mImag_queding);
        assertShown(fk, true, R.id.mLayout_fk, R.id.mImag_1ewm, R.id.lblRightPhotoNum);
        assertShown(fk, false, R.id.iv_twocode, R.id.iv_onecode, R.id.mImag_queding);
        Animation turn = fk.findViewById(R.id.mLin_fk_code).getAnimation();   // a quarter turn to the right, once
        Transformation t = new Transformation();
        // The animation is set up with 100-pixel sizes and sampled at time 0 and at a far later
        // time so it ends. The rotation angle is atan2(skewY, scaleX), which for a quarter turn is
        // atan2(1, 0) = 90 degrees.
        turn.initialize(100, 100, 100, 100);
        turn.getTransformation(0, t);
        turn.getTransformation(60000, t);
        assertTrue(turn.hasEnded());
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(90, Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))));
        // Tapping the panel returns to both codes and clears the animation. The next confirm
        // reuses the same Animation instance.
        click(fk, R.id.mLayout_fk);
        assertShown(fk, true, R.id.iv_twocode, R.id.iv_onecode);
        assertShown(fk, false, R.id.mImag_1ewm, R.id.lblRightPhotoNum);
        assertNull(fk.findViewById(R.id.mLin_fk_code).getAnimation());   // no longer drawn over the codes
        click(fk, R.id.mImag_queding);
        assertSame(turn, fk.findViewById(R.id.mLin_fk_code).getAnimation());   // the quarter turn again
    }

    @Test
    public void theCodeOfTheFirstCardShowsAfterTheNoticeAndIsRenewedEvery150Seconds() {
        payer("13900000302", "1");
        FkCodeActivity fk = payScreen();
        // FLAG_SECURE is set on the window, which keeps the code out of screenshots and the
        // recents preview.
        assertTrue((fk.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(View.VISIBLE, fk.findViewById(R.id.mLin_anquan).getVisibility());
        click(fk, R.id.mIma_anquan);
        waitFor("the code", () -> text(fk, R.id.lblRightPhotoNum).length() > 0);
        String code = text(fk, R.id.lblRightPhotoNum);
        // The code is 19 digits starting with "62", grouped 5, 5, 5 and 4 with two spaces between
        // groups.
        assertTrue(code, code.matches("62\\d{3}  \\d{5}  \\d{5}  \\d{4}"));
        // The card number is masked to its first four digits, six asterisks and its last four
        // digits.
        assertEquals("6222    ******    1239", text(fk, R.id.mText_card_number));
        assertEquals("工商银行 | 储蓄卡", text(fk, R.id.mText_card_name));
        Bitmap bar = ((BitmapDrawable) ((ImageView) fk.findViewById(R.id.iv_onecode)).getDrawable()).getBitmap();
        // The barcode bitmap is 400 pixels high and as wide as the display.
        assertEquals(400, bar.getHeight());
        assertEquals(fk.getResources().getDisplayMetrics().widthPixels, bar.getWidth());
        assertTrue(((ImageView) fk.findViewById(R.id.iv_twocode)).getDrawable() != null);

        Looper timer = timer();
        // After 149 seconds the code is unchanged, and one more second, 150 in all, brings a new
        // one.
        seconds(timer, 149);
        assertEquals(code, text(fk, R.id.lblRightPhotoNum));
        seconds(timer, 1);
        waitFor("a new code", () -> !code.equals(text(fk, R.id.lblRightPhotoNum)));
    }

    @Test
    public void aCardNotOpenedForCodePaymentsIsSentToBindingAndTheMenuSwitchesTheCodeOff() {
        Account a = payer("13900000303", "1");
        // With the notice already accepted, the code loads without tapping mIma_anquan.
        fkNoticeAccepted();
        FkCodeActivity fk = payScreen();
        waitFor("the code", () -> text(fk, R.id.lblRightPhotoNum).length() > 0);
        click(fk, R.id.mLin_card);
        // The card picker is started for a result. The test launches it itself, picks row 1 (the
        // second card) and feeds its result back through receiveResult.
        Intent choose = forResult(fk, FkCodeBankActivity.class);
        FkCodeBankActivity bank = launch(FkCodeBankActivity.class, choose);
        ListView list = bank.findViewById(R.id.mList_card);
        waitFor("the cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tapItem(list, 1);
        assertEquals("C13900000303" + "2", shadowOf(bank).getResultIntent().getStringExtra("cardId"));
        shadowOf(fk).receiveResult(choose, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
        // The chosen card has upOpen "0", so a binding dialog appears. Its confirm starts
        // FkResultActivity for a result, with the bind URL ending in the card id.
        tap(dialogWith(R.id.dailog_new_title, "进行银联绑卡").findViewById(R.id.dailog_new_determine));
        Intent bind = forResult(fk, FkResultActivity.class);
        assertEquals("银联绑卡", bind.getStringExtra("name"));
        assertTrue(bind.getStringExtra("content").endsWith("/unionpay/openCard.html?cardId=C139000003032"));

        // Each row holds a popup item id, stored as a string to fit the String array and parsed
        // back below, and the page that item must open.
        String[][] items = {{"" + R.id.item_popupwindows_mmi, "SettingSecret.html"},
                {"" + R.id.item_popupwindows_explain, "explain.html"},
                {"" + R.id.item_popupwindows_quotaexplain, "quotaexplain.html"}};
        for (String[] item : items) {
            click(fk, R.id.mIma_open_off);
            tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(Integer.parseInt(item[0])));
            assertTrue(started(XYKtActivity.class).getStringExtra("content").contains(item[1]));
        }
        click(fk, R.id.mIma_open_off);
        // The off item sets the server flag back to "0" and brings back the switch-on panel.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_off));
        waitForToast("停用成功");
        assertEquals("0", a.flags.get("openPayment"));
        assertEquals(View.VISIBLE, fk.findViewById(R.id.mLin_open).getVisibility());
    }

    @Test
    public void theCodeSwitchedOffAndOnAgainIsStillRenewedEvery150Seconds() {
        payer("13900000304", "1");
        fkNoticeAccepted();
        FkCodeActivity fk = payScreen();
        waitFor("the code", () -> text(fk, R.id.lblRightPhotoNum).length() > 0);
        String first = text(fk, R.id.lblRightPhotoNum);
        click(fk, R.id.mIma_open_off);
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_off));
        waitForToast("停用成功");
        click(fk, R.id.mIma_open);
        pad("135790");
        waitForToast("开通成功");
        click(fk, R.id.mIma_anquan);
        // Waits for a code other than the one shown before switching off. settle then lets any
        // pending update finish, so the captured code is the current one.
        waitFor("the code", () -> !first.equals(text(fk, R.id.lblRightPhotoNum)));
        settle();
        String code = text(fk, R.id.lblRightPhotoNum);
        // 150 seconds after switching back on, the code changes again, so the timer still runs
        // after the off and on cycle.
        seconds(timer(), 150);
        waitFor("a new code", () -> !code.equals(text(fk, R.id.lblRightPhotoNum)));
    }

    private static void fkNoticeAccepted() {
        // commit writes the "anquan" value synchronously, so it is in place before the screen
        // reads it.
        app().getSharedPreferences("anquan", 0).edit().putString("anquan", "1").commit();
    }
}
