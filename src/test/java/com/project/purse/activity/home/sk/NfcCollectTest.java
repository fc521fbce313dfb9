/*
 * Drives collecting by card over the phone's NFC, from the amount screen through the trade screen
 * and the POS SDK to the server's order. nfcAccount prepares a verified account with a settlement
 * card stored on the device, and tradeScreen opens the trade screen and waits for the order it
 * places. PosTool approves the next payment and taps a card. The tests check the order's card,
 * state and note, the balance and the bills. Large trades pass through the face check. A missing
 * document makes the trade screen ask for a supplement, and the flow goes on after the photo is
 * uploaded.
 */
package com.project.purse.activity.home.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.R;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.home.tran.BillsTest;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_nfc;
import com.project.purse.server.Account;
import com.project.purse.server.CodePayEndpoints;
import com.project.purse.server.Endpoint;
import com.project.purse.server.StubServer;
import com.project.purse.util.FaceBean;
import com.taltavik.fuyu.PosTool;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Collecting by card on the phone's NFC: amount, the POS SDK's trade, the face check and the photo it may wait for. */
public class NfcCollectTest extends CodeTestBase {
    /**
     * The tests compare this number with the card the server records and the one the face screen
     * receives.
     */
    static final String CARD = "6222021000000001239";

    static Account nfcAccount(String phone) {
        // The bank name and card number flags are extra merchant values, read later by the card
        // photo screen.
        Account a = logIn(phone, "bankName=工商银行", "cardNo=6222020000001234");
        launch(FuzhuActivity.class);
        // Home's request stores the settlement card number in preferences, and the NFC screens
        // wait until it is there.
        waitFor("the settlement card", () -> !PreferencesUtils.getString(app(), PreferencesUtils.CARDNO).isEmpty());
        // NFC and audio are granted here on top of the permissions logIn grants.
        shadowOf(app()).grantPermissions(Manifest.permission.NFC, Manifest.permission.RECORD_AUDIO);
        return a;
    }

    /** The trade screen as the amount screen starts it; it places the order at once. */
    static SK_Setting_nfcpay_Activity tradeScreen(String money) {
        // The count before launch lets the wait see the new order the screen places by itself.
        int orders = server.state.codeOrders.size();
        SK_Setting_nfcpay_Activity pay = launch(SK_Setting_nfcpay_Activity.class,
                new Intent(app(), SK_Setting_nfcpay_Activity.class).putExtra("money", money).putExtra("remarks", "水果"));
        waitFor("the order", () -> server.state.codeOrders.size() > orders);
        return pay;
    }

    @Test
    public void theAmountIsCheckedAgainstTheNfcLimits() {
        Account a = nfcAccount("13900000201");
        a.flags.remove("nfcMin");   // the server sends no limits: 100 to 10000 yuan hold
        a.flags.remove("nfcMax");
        // The device must report NFC as present and switched on for the NFC entry to lead to the
        // amount screen.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        Sk_CodeActivity sk = codeScreen();
        click(sk, R.id.mLin_nfc);
        SK_Setting_nfcAmt_Activity amt = follow(SK_Setting_nfcAmt_Activity.class);
        // 99 yuan is under the 100-yuan minimum.
        keys(amt, "99");
        click(amt, R.id.bt_Determine);
        assertEquals("小于最低金额：100元", toast());
        // After "99", one point and two decimals are kept, so "999.999" adds "999.99" and gives
        // "99999.99".
        keys(amt, "999.999");
        assertEquals("99999.99", text(amt, R.id.mEditText_sk_setting_amt));
        click(amt, R.id.bt_Determine);
        assertEquals("超过最大金额：10000元", toast());
        // Six deletes on the eight characters "99999.99" leave "99", and "5" makes "995".
        keys(amt, "<<<<<<5");
        assertEquals("995", text(amt, R.id.mEditText_sk_setting_amt));
        // The remark field stays hidden until its row is tapped.
        assertFalse(amt.findViewById(R.id.mEditText_sk_setting_remarks).isShown());
        click(amt, R.id.mText_remarks);
        type(amt, R.id.mEditText_sk_setting_remarks, "水果");
        click(amt, R.id.bt_Determine);
        Intent pay = started(SK_Setting_nfcpay_Activity.class);
        // The money goes on as typed, unformatted.
        assertEquals("995", pay.getStringExtra("money"));
        assertEquals("水果", pay.getStringExtra("remarks"));
    }

    @Test
    public void aTappedCardIsCheckedThenTheTerminalsAnswerEndsTheTrade() {
        Account a = nfcAccount("13900000202");
        SK_Setting_nfcpay_Activity pay = tradeScreen("500");
        CodePayEndpoints.Order order = lastOrder();
        assertSame(a, order.payee);
        // 500 yuan is stored as 50000 hundredths, with the collecting account as payee.
        assertEquals(50000, order.amount);
        assertEquals("500.00", ((TextView) pay.findViewById(R.id.mText_amt)).getText().toString());
        // approveNextPayment arms only the next terminal answer; without it a tapped card answers
        // unpaid, as in the second trade.
        PosTool.approveNextPayment();
        PosTool.tapCard(CARD);
        waitFor("the trade", pay::isFinishing);
        assertEquals(CARD, order.card);
        // The acquirer's notice reaches the server after the screen closes, so the state is waited
        // for.
        waitFor("the acquirer's notice", () -> "1".equals(order.state));
        assertEquals(50000, a.balance);
        assertEquals("NFC ¥500.00 交易成功", BillsTest.newestRow());

        pay = tradeScreen("300");
        CodePayEndpoints.Order unpaid = lastOrder();
        PosTool.tapCard(CARD);            // the acquirer stand-in answers unpaid
        waitFor("the failure report", () -> "0".equals(unpaid.state));
        // The server writes the reason for the failure into the order's note.
        assertEquals("收单机构无应答，交易未完成", unpaid.note);
        waitFor("the screen to close", pay::isFinishing);
        assertEquals("NFC ¥300.00 交易失败", BillsTest.newestRow());

        pay = tradeScreen("200");
        CodePayEndpoints.Order refused = lastOrder();
        PosTool.tapCard("6222021000000001238");   // not a card number: the server refuses it
        waitFor("the screen to close", pay::isFinishing);
        // The refused card is never recorded, so the order's card stays empty.
        assertEquals("", refused.card);
    }

    @Test
    public void aLargeTradeGoesThroughTheFaceCheck() {
        nfcAccount("13900000203");
        SK_Setting_nfcpay_Activity pay = tradeScreen("1500");
        PosTool.tapCard(CARD);
        Intent face = started(FaceLivenessExpActivity_nfc.class);
        assertEquals("NFC", face.getStringExtra("CodeType"));
        assertEquals(CARD, face.getStringExtra("cardString"));
        assertEquals("水果", face.getStringExtra("remarks"));
        // FaceType holds two values joined by "&".
        assertEquals(2, face.getStringExtra("FaceType").split("&").length);
        // The trade amount is stored in FaceBean's shared map, formatted to two decimals, for the
        // face screen to read.
        assertEquals("1500.00", FaceBean.getMap().get("transAmt"));
        pay.execute(false);                // the face screen reports back (its licence refuses)
        waitFor("the trade to stop", pay::isFinishing);
        // The order stays at "2" when the face check refuses.
        assertEquals("2", lastOrder().state);
    }

    @Test
    public void aLargeTradeStopsWhenTheServerRefusesTheFaceCheck() {
        nfcAccount("13900000206");
        // The original endpoint is kept so it can be put back after the override.
        Endpoint faceType = server.endpoint("baiduFaceVerifyTypeTwo");
        // The face-type request is made to fail with a code and a message.
        server.on("baiduFaceVerifyTypeTwo", (q, a) -> StubServer.fail("001", "人脸核验暂不可用"));
        try {
            SK_Setting_nfcpay_Activity pay = tradeScreen("1500");
            PosTool.tapCard(CARD);
            waitFor("the trade to stop", pay::isFinishing);
            assertEquals("2", lastOrder().state);
        } finally {
            server.on("baiduFaceVerifyTypeTwo", faceType);
        }
    }

    @Test
    public void aMissingSettlementCardPhotoIsTakenAndUploadedThenTheTradeGoesOn() throws IOException {
        Account a = nfcAccount("13900000204");
        // With nfcDocs set, the trade screen asks for the missing document before placing any
        // order.
        a.nfcDocs = "TP510";
        int orders = server.state.codeOrders.size();
        SK_Setting_nfcpay_Activity pay = launch(SK_Setting_nfcpay_Activity.class,
                new Intent(app(), SK_Setting_nfcpay_Activity.class).putExtra("money", "500"));
        tap(dialogWith(R.id.bt_bind, "立即补充").findViewById(R.id.bt_bind));
        Intent photo = forResult(pay, nfcBucActivity.class);
        // The photo screen is started for a result, with "S" plus the merchant id as its cardId.
        assertEquals("S" + a.merId, photo.getStringExtra("cardId"));

        nfcBucActivity buc = launch(nfcBucActivity.class, photo);
        // The card number from the cardNo flag shows only its first four and last four digits.
        assertEquals("6222    ******    1234", ((TextView) buc.findViewById(R.id.mText_cardId)).getText().toString());
        // Whether "mnt" existed beforehand decides if the test may delete it afterwards.
        boolean hadMnt = new File("mnt").exists();
        click(buc, R.id.iv_idcard3);
        tap(dialogView(R.id.iv_idcard));
        // Choosing the camera starts the image capture for a result, with the output Uri in its
        // extras.
        Intent camera = shadowOf(buc).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its picture where the media store row it was given points
        File jpg = File.createTempFile("card", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Every column maps to index 0 and every string is the temp file's path, so any read of
        // that row finds the picture just written.
        BaseCursor row = new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return jpg.getPath();
            }
        };
        // The cursor is registered for the exact Uri the capture intent carries, which is where
        // the screen looks up the picture.
        shadowOf(app().getContentResolver()).setCursor((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), row);
        // An OK result from the camera makes the screen upload the picture.
        shadowOf(buc).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("补充成功");
        assertTrue(buc.isFinishing());
        // The upload clears the account's missing-document mark.
        assertEquals("", a.nfcDocs);
        if (!hadMnt) deleteAll(new File("mnt"));

        // The photo screen's result is returned to the trade screen, which then places its order.
        shadowOf(pay).receiveResult(photo, Activity.RESULT_CANCELED, null);
        waitFor("the order", () -> server.state.codeOrders.size() > orders);
        // The trade screen stays open, waiting for a card.
        assertFalse(pay.isFinishing());
        PosTool.tapCard(CARD);
        // No payment was approved, so the tapped card answers unpaid and the trade ends.
        waitFor("the trade to end", pay::isFinishing);
    }

    @Test
    public void aMissingIdPhotoSendsToItsPage() {
        Account a = nfcAccount("13900000205");
        // This nfcDocs value asks for the ID card picture instead of the card photo.
        a.nfcDocs = "TP520";
        SK_Setting_nfcpay_Activity pay = launch(SK_Setting_nfcpay_Activity.class,
                new Intent(app(), SK_Setting_nfcpay_Activity.class).putExtra("money", "500"));
        tap(dialogWith(R.id.txt_title, "需补充身份证图片信息，是否立即补充！").findViewById(R.id.bt_bind));
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("/idPicture.html"));
        // The supplement page opens on the web screen, and the trade screen closes without
        // waiting.
        assertTrue(pay.isFinishing());
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        // Children are deleted first because a directory is deleted only once it is empty;
        // listFiles gives null for a plain file, which stops the recursion.
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }
}
