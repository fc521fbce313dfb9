/*
 * Runs every face-liveness screen without the face SDK's licence by building the frames the SDK
 * would return and calling onLivenessCompletion directly. Each test then checks where the screen
 * sends the user and what it sends to the test server. Frames are one-colour PNGs in Base64, keyed
 * so a later colour gets a higher score, and the server treats a face as the owner's when it
 * matches the WEBP bytes ownFace stored. A test logs in, registers a face, binds the recorder and
 * grants capture where the screen records video, launches the screen, then calls detect. FaceBean
 * carries card-payment data into the pay face screen.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.activity.home.sk.SK_Setting_nfcpay_Activity;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.activity.selfcenter.sett.UpdateLoginPhoneSmsVActivity;
import com.project.purse.activity.selfcenter.smrz.SmrzTest;
import com.project.purse.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.purse.activity.sk.yl.YlPayResultActivity_new;
import com.project.purse.server.Account;
import com.project.purse.server.CodePayEndpoints;
import com.project.purse.util.FaceBean;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.widget.Config;
import com.taltavik.fuyu.PosTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The face screens behind the licence: a test hands them the frames the SDK would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceChecksTest extends AppTestBase {
    /**
     * OWNER is the colour of the registered face and OTHER any face that differs. The same owner
     * colour is used for the avatar in SmrzTest.
     */
    public static final int OWNER = 0xFF3366CC, OTHER = 0xFFCC6633;

    /** A PNG of one colour, Base64 as the SDK hands it over. */
    static String png(int color) {
        // A 32×32 opaque bitmap compressed as lossless PNG. NO_WRAP keeps the Base64 on one line.
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** SDK frames keyed "action_n_score" with the face colours given worst score first, so the app must sort. */
    public static HashMap<String, ImageInfo> frames(int... colors) {
        HashMap<String, ImageInfo> m = new HashMap<>();
        // Keys run "Eye_0_0.1", "Eye_1_0.2", and so on. In frames(OTHER, OWNER) the owner
        // therefore has the best score, 0.2, and in frames(OWNER, OTHER) the other face wins.
        for (int i = 0; i < colors.length; i++) {
            m.put("Eye_" + i + "_0." + (i + 1), new ImageInfo(png(colors[i])));
        }
        return m;
    }

    /** The owner's face as the app uploads it (WEBP of the SDK frame). */
    static byte[] ownerFace() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decodes the PNG with the app's Config.base64ToBitmap and re-encodes it as WEBP at
        // quality 80. The stored face must be byte-equal to what the app uploads, so any change to
        // this conversion breaks the comparisons.
        Config.base64ToBitmap(png(OWNER)).compress(Bitmap.CompressFormat.WEBP, 80, out);
        return out.toByteArray();
    }

    /** The account registered the owner's face. */
    public static void ownFace(Account a) {
        // Adds to the account's list of faces; tests that clear the list get the "no face
        // recorded" path.
        a.faces.add(ownerFace());
    }

    /** The SDK's callback after a licensed detection; no frames: the actions timed out. */
    public static void detect(FaceLivenessActivity face, HashMap<String, ImageInfo> frames) {
        // An empty map reports the timeout status and otherwise OK; the frame count is passed as
        // the last argument. idle then runs whatever the screen posted in response, so callers can
        // assert straight after.
        face.onLivenessCompletion(frames.isEmpty() ? FaceStatusNewEnum.DetectRemindCodeTimeout : FaceStatusNewEnum.OK,
                "", new HashMap<>(), frames, frames.size());
        idle();
    }

    static Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(app(), cls);
        // Extras are read as name/value pairs, so an odd number of strings throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** Android binds the screen recorder service; the user allows camera, audio and storage. */
    public static void bindRecorder() {
        // Robolectric creates the real service, and its binder is returned to any bindService call
        // for that component.
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), RecordService.class),
                service.onBind(null));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** "现在开始", then the user allows screen capture: the system answers with a projection. */
    public static void allowCapture(Activity face) {
        // Confirming the dialog makes the screen start the system screen-capture request, which is
        // read back as the next started-for-result intent.
        tap(dialogView(R.id.bt_bind));
        ShadowActivity.IntentForResult ask = shadowOf(face).getNextStartedActivityForResult();
        Binder token = new Binder();
        // A dynamic proxy implements IMediaProjection. asBinder returns the token so the token's
        // local interface resolves to the proxy, applyVirtualDisplayFlags passes its flags
        // through, getTaskId gives -1, other boolean methods answer true and the rest null.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, args) -> {
                    switch (m.getName()) {
                        case "asBinder": return token;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        default: return m.getReturnType() == boolean.class ? true : null;
                    }
                }), IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The token goes under the extra name the platform reads the projection from in a capture
        // result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        // Answers the screen's pending capture request with RESULT_OK and that extra, then runs
        // the posted work.
        shadowOf(face).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        idle();
    }

    /** The card payment YlOnlineCodeActivityBank hands over through FaceBean, and its face screen. */
    static FaceLivenessExpActivity2 cardPayFace() {
        Map<String, String> pay = new HashMap<>();
        // Space-separated key=value pairs, so no value here may contain a space or '='.
        for (String kv : "transAmt=100.00 content=货款 cardId=C9 isTran=1 MinTran=0 isC2c=0 isShowTranType=0".split(" ")) {
            pay.put(kv.split("=")[0], kv.split("=")[1]);
        }
        // The pay data must be in FaceBean before the screen launches. The payment tests check
        // that it is emptied afterwards.
        FaceBean.addMap(pay);
        return launch(FaceLivenessExpActivity2.class,
                intent(FaceLivenessExpActivity2.class, "FaceType", "Eye&Mouth", "CodeType", "100"));
    }

    static List<String> savedFrames() {
        // File.list returns null when the directory does not exist yet; that case gives an empty
        // list.
        String[] left = new File(Config.getPath() + "/FaceLiveness").list((d, n) -> n.startsWith("detect_"));
        return left == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(left));
    }

    /** Removes the frames that the test's earlier checks left (a retry keeps them). */
    static void clearFrames() {
        for (String f : savedFrames()) new File(Config.getPath() + "/FaceLiveness", f).delete();
    }

    static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void licenceRefusedSoEveryFaceScreenWaitsForTheSdk() throws Exception {
        bindRecorder();
        // The image count is taken first to show that no screen uploads anything while the licence
        // is refused.
        int images = server.state.images.size();
        List<Intent> screens = new ArrayList<>(Arrays.asList(faceScreens()));
        screens.add(intent(FaceDetectExpActivity.class, "CodeType", "200"));
        for (Intent i : screens) {
            // Each screen class is taken from its intent's component so all screens run through
            // one loop.
            Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
            Activity face = Robolectric.buildActivity(cls, i).setup().get();
            idle();
            // Without a licence Faceinit reports failure, and each screen must stay open waiting
            // for the SDK instead of finishing.
            assertFalse(Faceinit.getInstance(face).getSuccess());
            assertFalse(cls.getSimpleName(), face.isFinishing());
            // Screens given FaceType "Eye&Mouth" must split it on '&' and configure the SDK with
            // Eye then Mouth, in that order.
            if (i.hasExtra("FaceType")) {
                assertEquals(Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth),
                        FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList());
            }
        }
        assertEquals(images, server.state.images.size());
    }

    /** The face screens behind the licence, each with the extras its callers give. */
    static Intent[] faceScreens() {
        // The auth and credit-rating screens are launched without extras, matching how their
        // callers start them.
        return new Intent[]{
                intent(FaceLivenessExpActivity2.class, "FaceType", "Eye&Mouth", "CodeType", "100"),
                intent(FaceLivenessExpActivity_location.class, "FaceType", "Eye&Mouth"),
                intent(FaceLivenessExpActivity_login.class, "FaceType", "Eye&Mouth", "loginName", "13700000000"),
                intent(FaceLivenessExpActivity_login_face.class, "FaceType", "Eye&Mouth"),
                intent(FaceLivenessExpActivity_nfc.class, "FaceType", "Eye&Mouth", "CodeType", "NFC", "cardString", "1"),
                intent(FaceLivenessExpActivity_update.class, "FaceType", "Eye&Mouth", "CodeType", "Update"),
                intent(FaceLivenessExpActivity_auth.class), intent(FaceLivenessExpActivity_creditRating.class)};
    }

    /** A denied camera is asked for again while Android still asks the user; after "don't ask again" it is not. */
    @Test
    @SuppressWarnings("unchecked")
    public void cameraDeniedForGoodIsNotAskedForAgain() throws Exception {
        bindRecorder();
        // The camera is denied before any screen is built, so each asks for it during setup.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        Intent[] screens = faceScreens();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        for (Intent i : screens) {
            Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
            Activity face = Robolectric.buildActivity(cls, i).setup().get();
            // The first request, made on create, is kept to compare with later ones by identity.
            ShadowActivity.PermissionsRequest asked = shadowOf(face).getLastRequestedPermission();
            // Rationale true means Android would still ask the user, so a denial must lead to a
            // new request.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
            face.onRequestPermissionsResult(99, camera, denied);  // "deny": asked again
            ShadowActivity.PermissionsRequest again = shadowOf(face).getLastRequestedPermission();
            // assertNotSame shows a second request object was recorded after the denial.
            assertNotSame(cls.getSimpleName(), asked, again);
            assertArrayEquals(cls.getSimpleName(), camera, again.requestedPermissions);
            // With rationale false, a denial means "don't ask again". The screen must not request
            // again, so the last request stays the same object.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
            face.onRequestPermissionsResult(99, camera, denied);  // "don't ask again": Android answers at once
            assertSame(cls.getSimpleName(), again, shadowOf(face).getLastRequestedPermission());
        }
    }

    @Test
    public void registersTheFaceFromTheBiometricPrompt() {
        Account a = SmrzTest.logIn("13720000001", "1");
        // Setting liveTest to "-1" in both the account and preferences makes the basic-info entry
        // offer face registration instead of a face check.
        a.flags.put("liveTest", "-1");
        PreferencesUtils.putString(app(), PreferencesUtils.LIVETEST, "-1");
        AuthFailActivity info = launch(AuthFailActivity.class);
        click(info, R.id.rel_location);
        tap(dialogView(R.id.bt_bind));
        FaceDetectExpActivity face = follow(FaceDetectExpActivity.class);
        // A single frame is enough for registration; there is no comparison against a stored face.
        detect(face, frames(OWNER));
        waitFor("the registration", face::isFinishing);
        waitForToast("人脸采集成功");
        // The registered bytes equal the WEBP form of the frame, and afterwards the preference
        // flips to "1".
        assertArrayEquals(ownerFace(), a.faces.get(0));
        assertEquals("1", PreferencesUtils.getString(app(), PreferencesUtils.LIVETEST));
        assertTrue(savedFrames().isEmpty());
    }

    @Test
    public void cardPayFaceCheckGoesOnToThePayment() throws Exception {
        ownFace(SmrzTest.logIn("13720000002", "1"));
        FaceLivenessExpActivity2 face = cardPayFace();
        // OWNER scores best here, so the compared face matches and the screen continues to the
        // payment.
        detect(face, frames(OTHER, OWNER));
        // The content is URL-encoded, so it is decoded before checking that the card id and remark
        // from FaceBean reach the payment page.
        String pay = URLDecoder.decode(started(YlPayResultActivity_new.class).getStringExtra("content"), "utf-8");
        assertTrue(pay, pay.contains("cardIdPay=C9&") && pay.contains("&content=货款&") && pay.contains("appTypePay=android"));
        assertTrue(face.isFinishing());
        // The pay data is consumed from FaceBean once the payment starts.
        assertTrue(FaceBean.getMap().isEmpty());
    }

    /** The best frame (highest score) is the one compared; 1001 new actions, 1004 and 1005 other face, else end. */
    @Test
    public void respCodesOfTheFaceCheck() {
        Account a = SmrzTest.logIn("13720000003", "1");
        ownFace(a);
        FaceLivenessExpActivity2 face = cardPayFace();
        detect(face, frames(OWNER, OWNER));  // one picture twice: no live face
        // The retry relaunches the same screen class with a new action pair joined by '&', and the
        // current screen finishes.
        Intent again = started(FaceLivenessExpActivity2.class);
        assertTrue(again.getStringExtra("FaceType").contains("&"));
        assertTrue(face.isFinishing());

        face = cardPayFace();
        // OTHER scores best, so the compared face is someone else's. Without a pay password, the
        // PIN option is hidden and the server counts one failure.
        detect(face, frames(OWNER, OTHER));  // someone else's face scored best; no pay password: no PIN offer
        assertEquals(View.GONE, dialogView(R.id.mima).getVisibility());
        assertEquals(1, a.faceFails);
        // Tapping the dialog title retries, which starts the screen again with new actions.
        tap(dialogView(R.id.title));  // retry with new actions
        assertTrue(started(FaceLivenessExpActivity2.class).hasExtra("FaceType"));

        face = cardPayFace();
        // Frames left by the earlier checks are removed so the count below reflects only this
        // check's two frames.
        clearFrames();
        detect(face, frames(OWNER, OTHER));
        dialogView(R.id.determine);  // the answer: someone else
        // Both frames stay on disk while the mismatch dialog is open.
        assertEquals(2, savedFrames().size());
        tap(dialogView(R.id.determine));  // return: the pay data goes back, the frames are deleted
        // Returning gives result code 0 (RESULT_CANCELED), hands the card id back in the result
        // intent and deletes the saved frames.
        assertEquals(0, shadowOf(face).getResultCode());
        assertEquals("C9", shadowOf(face).getResultIntent().getStringExtra("cardId"));
        assertTrue(savedFrames().isEmpty());

        // With no stored face, the server reply makes the screen show the "no face recorded" toast
        // and finish.
        a.faces.clear();
        face = cardPayFace();
        detect(face, frames(OTHER, OWNER));
        waitForToast("您尚未录入人脸，请先进行人脸采集");
        assertTrue(face.isFinishing());
    }

    @Test
    public void payPasswordStandsInForTheFace() {
        Account a = SmrzTest.logIn("13720000004", "1");
        ownFace(a);
        // A pay password on the account makes the mismatch dialog offer PIN entry.
        a.transPwd = MD5Util.md5("123456");
        // The wrong PIN is tried first and then the right one, each on a fresh screen.
        for (String pin : new String[]{"111111", "123456"}) {
            FaceLivenessExpActivity2 face = cardPayFace();
            detect(face, frames(OWNER, OTHER));
            waitForToast("人脸比对不一致，可使用支付密码验证");
            tap(dialogView(R.id.mima));
            assertEquals("交易金额100.00元", dialogText(R.id.tv_tixianmoney));
            // Digit characters index the key array: '3' gives keys[3], which is R.id.line3. Only
            // digits 0–6 are covered, which is enough for both PINs.
            int[] keys = {R.id.line0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6};
            for (char c : pin.toCharArray()) tap(dialogView(keys[c - '0']));
            // The screen finishes after either PIN answer. Only the wrong one shows the error
            // toast, and only the right one starts the payment page.
            waitFor("the PIN check", face::isFinishing);
            if (pin.equals("111111")) waitForToast("支付密码错误");
        }
        assertTrue(started(YlPayResultActivity_new.class).getStringExtra("content").contains("cardIdPay=C9"));
    }

    @Test
    public void timeoutOffersRetryOrReturnAndClosingDeletesFrames() {
        ownFace(SmrzTest.logIn("13720000005", "1"));
        FaceLivenessExpActivity2 face = cardPayFace();
        // An empty frame map gives the timeout dialog. Recollect keeps the screen open for another
        // try, and return after a second timeout finishes it.
        detect(face, frames());
        tap(dialogView(R.id.timeout_dialog_recollect));
        assertFalse(face.isFinishing());
        detect(face, frames());
        tap(dialogView(R.id.timeout_dialog_return));
        assertTrue(face.isFinishing());

        face = cardPayFace();
        detect(face, frames(OWNER, OTHER));
        dialogView(R.id.mima);  // the answer: someone else
        assertEquals(2, savedFrames().size());
        ArrayList<View> close = new ArrayList<>();
        // The close control has no id checked here, so it is found by its content description.
        face.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(close.get(0));
        assertTrue(face.isFinishing());
        // Closing the mismatch dialog finishes the screen and deletes the saved frames.
        assertTrue(savedFrames().isEmpty());
    }

    @Test
    public void basicInfoFaceCheckOpensTheEditPage() {
        ownFace(SmrzTest.logIn("13720000006", "1"));
        AuthFailActivity info = launch(AuthFailActivity.class);
        // With a passed status and a stored face, the basic-info entry goes straight to the face
        // screen with no dialog.
        click(info, R.id.rel_location);
        FaceLivenessExpActivity_location face = follow(FaceLivenessExpActivity_location.class);
        detect(face, frames(OTHER, OWNER));
        Intent web = started(XYKtActivity.class);
        assertEquals("基本信息修改", web.getStringExtra("text"));
        assertTrue(web.getStringExtra("content").contains("/smrz/authup/authup.html"));
        assertTrue(face.isFinishing());
    }

    /** NFC collection waits in the card SDK while the face screen checks; its answer lets the trade go on or stops it. */
    @Test
    public void nfcCardCheckAnswersTheWaitingCollection() {
        Account a = SmrzTest.logIn("13720000007", "1");
        ownFace(a);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The collection screen takes the amount and remark as string extras.
        SK_Setting_nfcpay_Activity nfc = launch(SK_Setting_nfcpay_Activity.class,
                intent(SK_Setting_nfcpay_Activity.class, "money", "2000", "remarks", "货款"));
        // The simulated card tap makes the collection wait while it starts the NFC face screen.
        PosTool.tapCard("6222021234567890128");
        FaceLivenessExpActivity_nfc face = follow(FaceLivenessExpActivity_nfc.class);
        detect(face, frames(OTHER, OWNER));
        // A passed check writes "1" to NFC_TYPE, which the waiting collection reads.
        waitFor("the face check", () -> "1".equals(PreferencesUtils.getString(app(), PreferencesUtils.NFC_TYPE)));
        // The last order in the server's list is the one this tap created.
        CodePayEndpoints.Order order = server.state.codeOrders.get(server.state.codeOrders.size() - 1);
        waitFor("the trade to go on", () -> "0".equals(order.state));  // to the acquirer, which answers unpaid

        // someone else's face, no pay password (no PIN offer), return: the collection is stopped
        nfc = launch(SK_Setting_nfcpay_Activity.class,
                intent(SK_Setting_nfcpay_Activity.class, "money", "2000", "remarks", "货款"));
        PosTool.tapCard("6222021234567890128");
        face = follow(FaceLivenessExpActivity_nfc.class);
        detect(face, frames(OWNER, OTHER));
        assertEquals(View.GONE, dialogView(R.id.mima).getVisibility());
        tap(dialogView(R.id.determine));
        waitFor("the collection to stop", nfc::isFinishing);
        CodePayEndpoints.Order stopped = server.state.codeOrders.get(server.state.codeOrders.size() - 1);
        // Returning from a mismatch without a PIN option stops the collection and leaves the order
        // in state "2".
        assertEquals("2", stopped.state);

        // every other way out of the face check stops the collection too
        a.transPwd = MD5Util.md5("123456");
        for (String way : new String[]{"timeout", "wrong PIN", "PIN pad back", "forgotten PIN"}) {
            SK_Setting_nfcpay_Activity next = launch(SK_Setting_nfcpay_Activity.class,
                    intent(SK_Setting_nfcpay_Activity.class, "money", "2000", "remarks", "货款"));
            PosTool.tapCard("6222021234567890128");
            face = follow(FaceLivenessExpActivity_nfc.class);
            if (way.equals("timeout")) {
                detect(face, frames());
                tap(dialogView(R.id.timeout_dialog_return));
            } else {
                detect(face, frames(OWNER, OTHER));
                tap(dialogView(R.id.mima));
                // A wrong PIN is six taps on line1, that is "111111". The other two routes tap one
                // control: leftButton to back out of the pad, or title_tips for a forgotten PIN.
                int[] keys = way.equals("wrong PIN") ? new int[]{R.id.line1, R.id.line1, R.id.line1, R.id.line1, R.id.line1,
                        R.id.line1} : new int[]{way.equals("PIN pad back") ? R.id.leftButton : R.id.title_tips};
                for (int k : keys) tap(dialogView(k));
            }
            // Whichever way the check ends, the collection screen must finish.
            waitFor("the collection to stop after " + way, next::isFinishing);
        }
    }

    @Test
    public void realNameFaceVideoIsUploadedAndJudged() {
        // Status "2" makes the basic-info entry ask whether to continue the real-name check in
        // progress.
        Account a = SmrzTest.logIn("13720000008", "2");
        bindRecorder();
        AuthFailActivity info = launch(AuthFailActivity.class);
        click(info, R.id.rel_location);  // real-name check in progress: continue it
        assertEquals("实名认证进行中，是否继续进行实名认证？", dialogText(R.id.txt_title));
        tap(dialogView(R.id.bt_bind));
        FaceLivenessExpActivity_auth face = follow(FaceLivenessExpActivity_auth.class);
        // The auth screen first asks to record the screen, so capture must be allowed before
        // detection.
        assertEquals("需进行录屏操作", dialogText(R.id.txt_title));
        allowCapture(face);
        detect(face, frames(OWNER, OWNER));  // no live face in the video
        // The server judges the uploaded video, counts a failure and sets the status back to "0".
        // The dialog then offers a retry.
        waitFor("the answer", () -> a.faceFails == 1);
        assertEquals("人脸审核失败，请重新认证", dialogText(R.id.txt_title));
        assertEquals("重试", dialogText(R.id.bt_bind));
        assertEquals("0", a.authStatus);
        tap(dialogView(R.id.bt_bind));  // retry: a new check that hands its files back
        // The retry starts a new check for a result, with CodeType "100", so its files come back
        // to this screen.
        ShadowActivity.IntentForResult retry = shadowOf(face).getNextStartedActivityForResult();
        assertEquals("100", retry.intent.getStringExtra("CodeType"));

        // Launched with CodeType "200", a matching check makes the server pass the account, and
        // the saved frames are deleted.
        face = launch(FaceLivenessExpActivity_auth.class, intent(FaceLivenessExpActivity_auth.class, "CodeType", "200"));
        allowCapture(face);
        detect(face, frames(OTHER, OWNER));
        waitFor("the pass", () -> "1".equals(a.authStatus));
        assertEquals("实名认证成功", dialogText(R.id.txt_content));
        assertTrue(savedFrames().isEmpty());

        // Launched without a CodeType on an account that has already passed, the screen only
        // reports that fact.
        face = launch(FaceLivenessExpActivity_auth.class, intent(FaceLivenessExpActivity_auth.class));
        allowCapture(face);
        detect(face, frames(OTHER, OWNER));
        waitFor("the answer", () -> dialogText(R.id.txt_content).equals("您已通过实名认证"));

        // Back in progress with three failures recorded, the retry button instead offers a photo
        // upload.
        a.authStatus = "2";
        a.faceFails = 3;
        face = launch(FaceLivenessExpActivity_auth.class, intent(FaceLivenessExpActivity_auth.class));
        allowCapture(face);
        detect(face, frames(OTHER, OWNER));
        waitFor("the limit", () -> dialogText(R.id.bt_bind).equals("上传照片"));
    }

    @Test
    public void faceVideoFilesGoBackToTheCaller() {
        bindRecorder();
        Intent[] screens = {intent(FaceLivenessExpActivity_auth.class, "CodeType", "100"),
                intent(FaceLivenessExpActivity_creditRating.class)};
        for (Intent i : screens) {
            FaceLivenessActivity face = i.hasExtra("CodeType") ? launch(FaceLivenessExpActivity_auth.class, i)
                    : launch(FaceLivenessExpActivity_creditRating.class, i);
            allowCapture(face);
            detect(face, frames(OTHER, OWNER));
            // The auth screen with CodeType "100" returns result code 200, and the credit-rating
            // screen returns 100.
            assertEquals(i.hasExtra("CodeType") ? 200 : 100, shadowOf(face).getResultCode());
            Intent back = shadowOf(face).getResultIntent();
            assertEquals("1", back.getStringExtra("type"));
            List<String> files = back.getStringArrayListExtra("content");
            // The result carries type "1" and three paths: the first a "_1.png" frame and the
            // third the ".mp4" recording, both present on disk.
            assertEquals(3, files.size());
            assertTrue(files.get(0), files.get(0).endsWith("_1.png") && new File(files.get(0)).exists());
            assertTrue(files.get(2), files.get(2).endsWith(".mp4") && new File(files.get(2)).exists());
        }
        FaceLivenessExpActivity_creditRating rating = launch(FaceLivenessExpActivity_creditRating.class);
        // Backing out of the credit-rating screen still sets a result, with type "0".
        rating.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("0", shadowOf(rating).getResultIntent().getStringExtra("type"));
    }

    /** The microphone is first asked for once the capture is allowed; allowing it starts the recording. */
    @Test
    public void faceVideoIsRecordedOnceTheMicrophoneIsAllowed() {
        bindRecorder();
        Intent[] screens = {intent(FaceLivenessExpActivity_auth.class, "CodeType", "100"),
                intent(FaceLivenessExpActivity_creditRating.class)};
        for (Intent i : screens) {
            // The microphone is denied before each launch so its request happens only after
            // capture is allowed.
            shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
            FaceLivenessActivity face = i.hasExtra("CodeType") ? launch(FaceLivenessExpActivity_auth.class, i)
                    : launch(FaceLivenessExpActivity_creditRating.class, i);
            allowCapture(face);
            ShadowActivity.PermissionsRequest mic = shadowOf(face).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, mic.requestedPermissions);
            shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // Delivering the grant under the screen's own request code starts the recording, whose
            // file is returned as the third path.
            face.onRequestPermissionsResult(mic.requestCode, mic.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            detect(face, frames(OTHER, OWNER));
            File video = new File(shadowOf(face).getResultIntent().getStringArrayListExtra("content").get(2));
            assertTrue(video.getPath(), video.getName().endsWith(".mp4") && video.exists());
            // The recording is removed before the next screen runs.
            video.delete();
        }
    }

    @Test
    public void faceLogInFromTheLogInScreen() {
        // The account is created directly and not signed in. faceCheck set to true makes the
        // log-in ask for face verification.
        Account a = server.state.addAccount("13720000009", MD5Util.md5("abc12345"), "000000000000000");
        ownFace(a);
        a.faceCheck = true;
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> toasts = new ArrayList<>();
        // The first shot lets OTHER score best and is refused. The second lets OWNER score best
        // and logs in.
        for (int[] shot : new int[][]{{OWNER, OTHER}, {OTHER, OWNER}}) {
            LoginActivity login = launch(LoginActivity.class);
            type(login, R.id.et_username, a.phone);
            type(login, R.id.et_password, "abc12345");
            click(login, R.id.bt_login);
            tap(dialogView(R.id.bt_bind));  // "立即验证"
            FaceLivenessExpActivity_login face = follow(FaceLivenessExpActivity_login.class);
            detect(face, frames(shot));
            waitFor("the answer", face::isFinishing);
            toasts.add(toast());
        }
        assertEquals(Arrays.asList("人脸比对不一致", "登录成功"), toasts);
        assertTrue(started(MainActivity.class).getStringExtra("title").contains("开户通知"));
        // A face log-in stores the account's token and clears faceCheck on the server.
        assertEquals(a.token, PreferencesUtils.getString(app(), PreferencesUtils.TOKEN));
        assertFalse(a.faceCheck);
    }

    @Test
    public void enablesFaceLogIn() {
        Account a = SmrzTest.logIn("13720000010", "1");
        ownFace(a);
        // FaceType "HeadUp&Eye" must become the SDK's action list in that order.
        FaceLivenessExpActivity_login_face face = launch(FaceLivenessExpActivity_login_face.class,
                intent(FaceLivenessExpActivity_login_face.class, "FaceType", "HeadUp&Eye"));
        assertEquals(Arrays.asList(LivenessTypeEnum.HeadUp, LivenessTypeEnum.Eye),
                FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList());
        detect(face, frames(OTHER, OWNER));
        waitForToast("开启成功");
        assertTrue(face.isFinishing());
        // A passed check turns face log-in on by setting loginFaceType to "1".
        assertEquals("1", a.flags.get("loginFaceType"));
    }

    @Test
    public void faceCheckAllowsNewLoginPhoneOrClosesTheAccount() {
        Account a = SmrzTest.logIn("13720000011", "1");
        ownFace(a);
        // CodeType "Update" with a new number opens the SMS step with that number and type "1",
        // and records the change on the server.
        FaceLivenessExpActivity_update face = launch(FaceLivenessExpActivity_update.class, intent(
                FaceLivenessExpActivity_update.class, "FaceType", "Eye&Mouth", "CodeType", "Update", "updateLogin", "13729999999"));
        detect(face, frames(OTHER, OWNER));
        Intent sms = started(UpdateLoginPhoneSmsVActivity.class);
        assertEquals("13729999999", sms.getStringExtra("updateLogin"));
        assertEquals("1", sms.getStringExtra("type"));
        assertEquals("13729999999", a.phoneChange);

        // CodeType "Cancel" makes the server set a closing time, which the dialog then shows.
        face = launch(FaceLivenessExpActivity_update.class,
                intent(FaceLivenessExpActivity_update.class, "FaceType", "Eye&Mouth", "CodeType", "Cancel"));
        detect(face, frames(OTHER, OWNER));
        waitFor("the closing", () -> a.cancelTime != null);
        assertEquals("注销申请已提交，账号将于" + a.cancelTime + "注销", dialogText(R.id.dailog_new_message));
        tap(dialogView(R.id.dailog_new_determine));
        assertTrue(face.isFinishing());
    }
}
