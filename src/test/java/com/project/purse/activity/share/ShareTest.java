/*
 * Drives the promotion screens against the test server: each test logs an account in, launches
 * ShareActivity, taps one of its rows and follows the dialog or activity that row opens. The
 * expected invitation link is rebuilt from the server's port and the account's merId. The same
 * string is then compared with the saved preference and with the decoded poster QR. The last test
 * calls the static QR builder directly, without any screen.
 */
package com.project.purse.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.server.Account;
import com.project.purse.util.QRCodeTest;
import com.project.purse.util.widget.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The promotion screens: the invitation link shared, the poster saved and shared, the text library. */
public class ShareTest extends AppTestBase {

    /**
     * Only the merId differs between accounts; the port is whichever one the test server bound.
     */
    private static String link(Account a) {
        return "http://127.0.0.1:" + server.port() + "/flypay2/flypay/html/register/register.html?chnlId=" + a.merId;
    }

    @Test
    public void theInvitationLinkGoesToTheSharePanel() {
        Account a = HomeTest.logIn("13800000031", true, "shareStatus=1");
        ShareActivity share = launch(ShareActivity.class);
        click(share, R.id.mLin_fxweb);
        // Waiting for the panel first means the link preference is read only after the tap has
        // been handled.
        waitFor("the share panel", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(link(a), share.getSharedPreferences("code", Context.MODE_PRIVATE).getString("url", ""));
        // Item 0 is the first share target; with no such app on the test device, the tap ends in
        // the not-installed toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("QQ未安装", toast());
    }

    @Test
    public void thePosterShowsTheCodeAndIsSavedAndShared() throws Exception {
        Account a = HomeTest.logIn("13800000032", true, "shareStatus=1");
        ShareActivity share = launch(ShareActivity.class);
        click(share, R.id.mLin_fxewm);
        ShareTgActivity2 poster = follow(ShareTgActivity2.class);
        TextView code = poster.findViewById(R.id.tv_code);
        // The code text and the QR both arrive asynchronously, so each is polled rather than read
        // right after follow.
        waitFor("the code", () -> code.getText().toString().equals("推荐码:" + a.merId));
        ImageView qr = poster.findViewById(R.id.iv_ewm);
        waitFor("the QR", () -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null);
        // Decoding the drawn bitmap proves the poster encodes exactly the invitation link, not
        // merely that some image is shown.
        assertEquals(link(a), QRCodeTest.decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        click(poster, R.id.tv_save);
        // Without WRITE_EXTERNAL_STORAGE the first save only opens the settings prompt.
        assertEquals("点击“设置”，打开“存储”权限", HomeTest.dialogText(R.id.txt_title));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(Config.getPath() + "/payTwoCode/erweimashare.png");
        // A file left by an earlier run is deleted, so the PNG check can only pass on a fresh
        // write.
        saved.delete();
        click(poster, R.id.tv_save);
        waitForToast("图片已保存至相册");
        // 0x89504E47 is the first four bytes of the PNG signature, read as one big-endian int.
        assertEquals(0x89504E47, new java.io.DataInputStream(new java.io.FileInputStream(saved)).readInt()); // a PNG
        // Clearing the recorded dialogs makes the wait below need a new dialog from the share tap,
        // not the settings prompt still on record.
        ShadowAlertDialog.reset();
        click(poster, R.id.tv_share);
        waitFor("the share panel", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void theTextLibraryCopiesAText() {
        HomeTest.logIn("13800000033", false, "shareStatus=1");
        ShareActivity share = launch(ShareActivity.class);
        // The account is logged in as unverified, so the poster row is blocked while the text
        // library row still opens.
        click(share, R.id.mLin_fxewm); // not verified: the auth dialog instead of the poster
        assertEquals("您未实名认证，请先认证！", HomeTest.dialogText(R.id.txt_title));
        click(share, R.id.mLin_wak);
        DocumentActivity texts = follow(DocumentActivity.class);
        ListView list = texts.findViewById(R.id.mList_text);
        // The adapter counts as ready only when it holds every text the server serves.
        waitFor("the texts", () -> list.getAdapter() != null && list.getAdapter().getCount() == server.state.shareTexts.size());
        tapItem(list, 1);
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1 maps to shareTexts.get(1), and tapping it must put that exact text on the
        // clipboard.
        assertEquals(server.state.shareTexts.get(1), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void createQRImageEncodesItsText() throws Exception {
        Bitmap qr = ShareActivity.createQRImage("http://127.0.0.1/r?chnlId=100000001");
        assertEquals(200, qr.getWidth());
        assertEquals("http://127.0.0.1/r?chnlId=100000001", QRCodeTest.decode(qr));
        // An empty text yields null rather than a bitmap.
        assertNull(ShareActivity.createQRImage(""));
    }
}
