/*
 * Gives the code tests their shared setup and helpers. logIn makes a fully verified account on the
 * stub server and signs in through the real screens. codeScreen and scan reach the code screen and
 * the scanner from home. frame turns text into a camera preview frame. keys, dialogWith and text
 * drive and read the screens. lastCode and lastOrder read the newest entries of the server state
 * that every test shares, and timer with seconds step the code screen's countdown thread.
 */
package com.project.purse.activity.home.sk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evtevia.view.view.VirtualKeyboardView;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.FuzhuActivity;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.http.HttpRequest;
import com.project.purse.qr.QrActivity;
import com.project.purse.server.Account;
import com.project.purse.server.CodePayEndpoints;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Receive and pay by code: a verified account logged in, the code screen, the keypads, the server's codes. */
public abstract class CodeTestBase extends AppTestBase {


    /** A verified account (real name, settlement card, pay password 135790, face) logged in through the real
     *  screen; flags are more /queryMerInfo values as key=value. */
    public static Account logIn(String phone, String... flags) {
        // The login password is stored as its MD5 hash, matching what the sign-in screen sends.
        Account a = server.state.addAccount(phone, MD5Util.md5("abc12345"), "000000000000000");
        a.authStatus = "1";
        a.realName = "张三丰";
        a.transPwd = MD5Util.md5("135790");
        // These flags are all "1" for every account; later put calls, including the extra flags,
        // overwrite them.
        for (String k : new String[]{"settlementStatus", "isSetTransPwd", "liveTest", "nfcStatus"}) a.flags.put(k, "1");
        a.flags.put("QRCode", "0");
        // Each extra flag must contain "="; its key is the text before the first "=" and its value
        // all the rest, so "a=b=c" stores key "a" with value "b=c".
        for (String kv : flags) a.flags.put(kv.split("=")[0], kv.split("=", 2)[1]);
        signIn(phone);
        // The permissions are granted at app level, so the screens reached later find location,
        // storage and camera already held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return a;
    }

    /** Home -> receive: the code screen once its code is shown. */
    public static Sk_CodeActivity codeScreen() {
        FuzhuActivity home = HomeTest.home();   // its profile request stores what the code screen reads (QRCODE)
        click(home, R.id.sy_mLine_sk);
        return shown(follow(Sk_CodeActivity.class));
    }

    /** Home -> 扫一扫: the scanner, its camera shown the text as a QR code (nothing in view for null). */
    public static QrActivity scan(String text) throws WriterException {
        click(HomeTest.home(), R.id.sy_mLine_sys);
        QrActivity qr = follow(QrActivity.class);
        // The camera is a private field of the scanner, read by reflection so a frame can be
        // delivered to its preview callback.
        Camera camera = ReflectionHelpers.getField(qr, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
        // idle lets the decoding and whatever screen it starts finish before the scanner is
        // returned.
        idle();
        return qr;
    }

    /** A camera frame (NV21 at the camera's preview size) showing text as a QR code, or nothing when text is null. */
    public static byte[] frame(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // size, so a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value; the luma plane is then filled with 255, giving a white
        // frame.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The matrix is requested at the preview size, so its x and y line up one to one with
            // the luma plane's pixels.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                // Dark modules set luma to 0, drawing the code black on white; the chroma bytes
                // are left untouched.
                for (int x = 0; x < size.width; x++) if (qr.get(x, y)) nv21[y * size.width + x] = 0;
            }
        }
        return nv21;
    }

    public static <T extends Activity> T shown(T sk) {
        ImageView qr = sk.findViewById(R.id.iv_sk_code);
        // The screen's code image gets a drawable only once its code has been generated, so the
        // wait ends when the code shows.
        waitFor("the code", () -> qr.getDrawable() != null);
        return sk;
    }

    /** The next Activity the screen started for a result, as Android would deliver its answer back. */
    public static Intent forResult(Activity a, Class<?> cls) {
        // Other started-for-result intents are skipped until one names the class asked for.
        while (true) {
            Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
    }

    public static CodePayEndpoints.Code lastCode() {
        CodePayEndpoints.Code last = null;
        // The result is the last code in the map's iteration order, or null when the server has no
        // codes.
        for (CodePayEndpoints.Code c : server.state.codes.values()) last = c;
        return last;
    }

    public static CodePayEndpoints.Order lastOrder() {
        // Orders are appended, so the newest is at the end; the list must hold at least one order.
        return server.state.codeOrders.get(server.state.codeOrders.size() - 1);
    }

    /** Taps the amount keypad: digits, "." and "<" for delete. */
    public static void keys(Activity a, String keys) {
        GridView grid = ((VirtualKeyboardView) a.findViewById(R.id.virtualKeyboardView)).getGridView();
        for (char k : keys.toCharArray()) {
            // The grid holds 1 to 9 at positions 0 to 8, then ".", "0" and delete at 9, 10 and 11;
            // for example "5" gives '5' - '1' = 4.
            int position = k == '.' ? 9 : k == '0' ? 10 : k == '<' ? 11 : k - '1';
            tapItem(grid, position);
        }
    }

    /** The newest countdown thread's looper (SmsCountDownHandler), to let its seconds pass. */
    public static Looper timer() {
        Looper timer = null;
        for (Looper l : ShadowLooper.getAllLoopers()) {
            // Among threads with that name, the highest thread id is the one created last, so an
            // older screen's timer is not picked.
            if (l.getThread().getName().equals("SmsCounterDown")
                    && (timer == null || l.getThread().getId() > timer.getThread().getId())) timer = l;
        }
        return timer;
    }

    public static void seconds(Looper timer, int seconds) {
        // Stepping one second at a time runs each per-second tick in order; the final idle lets
        // the main thread handle what the ticks posted.
        for (int s = 0; s < seconds; s++) shadowOf(timer).idleFor(Duration.ofSeconds(1));
        idle();
    }

    /** Waits for a showing dialog whose view id reads text, and returns that dialog. */
    public static Dialog dialogWith(int id, String text) {
        Dialog[] found = new Dialog[1];
        // The one-element array carries the match out of the lambda; if several dialogs match, the
        // last one scanned wins.
        waitFor("a dialog reading " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null
                        && text.equals(((TextView) d.findViewById(id)).getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
