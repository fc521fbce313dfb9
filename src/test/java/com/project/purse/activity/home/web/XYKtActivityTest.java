/*
 * Drives the web-page screen under Robolectric. Each test opens it through open(), which puts the
 * URL in the "content" extra and an optional title in "text". It then reaches the WebView, the
 * first child of the web container, and calls the WebViewClient, WebChromeClient, download
 * listener and "android" bridge directly through the shadow. Results are read from the last loaded
 * URL, the title view, started intents, dialogs, preferences and the stub server's account flags.
 */
package com.project.purse.activity.home.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.AppTestBase;
import com.project.purse.R;
import com.project.purse.activity.home.HomeTest;
import com.project.purse.server.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web page screen: the URL it is given is what it loads; its title, back, files, downloads and bridge. */
public class XYKtActivityTest extends AppTestBase {
    /**
     * One URL serves as the page to load, the base of the history entries and the prefix of the
     * download link.
     */
    private static final String PAGE = "http://127.0.0.1/flypay2/flypay/html/derivative/home/page.html";

    /**
     * The "text" extra is only added when a title is given, so a null title leaves the screen on
     * its default, which the error test checks is an empty title.
     */
    private static XYKtActivity open(String url, String title) {
        Intent intent = new Intent(app(), XYKtActivity.class).putExtra("content", url);
        return launch(XYKtActivity.class, title == null ? intent : intent.putExtra("text", title));
    }

    /**
     * Assumes the WebView is the container's first child; anything added before it would make this
     * cast fail.
     */
    private static WebView web(XYKtActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.mWebContainer)).getChildAt(0);
    }

    private static String title(XYKtActivity page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void loadsItsUrlWithTitleAndGoesBackThroughHistory() {
        XYKtActivity page = open(PAGE, "账单");
        WebView web = web(page);
        ShadowWebView shadow = shadowOf(web);
        // The screen loads exactly the URL it was given and refuses mixed HTTP content on the
        // page.
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("账单", title(page));
        shadow.getWebChromeClient().onReceivedTitle(web, "我的账单明细");
        assertEquals("我的账单明细", title(page));
        // A received title of "page" leaves the previous title in place, so the screen does not
        // copy every title the page reports.
        shadow.getWebChromeClient().onReceivedTitle(web, "page");
        assertEquals("我的账单明细", title(page));

        // With two history entries the first back press goes back inside the WebView to PAGE. The
        // second finds nothing left to go back to and finishes the activity.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(PAGE + "#detail"); // the page's own link
        click(page, R.id.leftButton);
        assertEquals(PAGE, web.getUrl());
        click(page, R.id.leftButton);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageAndDownloadsGoToTheHost() {
        XYKtActivity page = open(PAGE, null);
        assertEquals("", title(page));
        ShadowWebView shadow = shadowOf(web(page));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. idle() lets work posted by the error handler run
        // before the last loaded URL is read.
        shadow.getWebViewClient().onReceivedError(web(page), -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        idle();
        assertEquals("file:///android_asset/error.html", shadow.getLastLoadedUrl());

        // The download is handed to the system as an ACTION_VIEW intent for the file's URL,
        // started on the application rather than the activity.
        shadow.getDownloadListener().onDownloadStart(PAGE + "app.apk", "", "", "application/octet-stream", 10);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(PAGE + "app.apk"), view.getData());
    }

    @Test
    public void theFileChooserTakesAPhotoForThePage() {
        XYKtActivity page = open(PAGE, "上传证件");
        // One-slot array so the lambda can record what the page is given back.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // Capture is enabled and images are accepted, which is what makes the screen start the
        // camera instead of a picker.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        WebChromeClient chrome = shadowOf(web(page)).getWebChromeClient();
        chrome.onShowFileChooser(web(page), callback, params);
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to a FileProvider content URI under the app's own authority, not a plain
        // file path.
        assertEquals("com.project.purse.fileprovider", photo.getAuthority());
        // A null result intent still delivers the EXTRA_OUTPUT URI, because the photo was written
        // to that file.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen[0]);

        // a camera that answers with an empty intent: the photo is still in the file it was given
        chrome.onShowFileChooser(web(page), callback, params);
        // Each request starts a new capture, so the expected URI is read from this second camera
        // intent.
        camera = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen[0]);
        // openFileChooser is called directly on the client. It returns a single Uri rather than an
        // array.
        Uri[] single = new Uri[1];   // the one-file chooser of older WebViews
        chrome.openFileChooser(value -> single[0] = value, "image/*", "camera");
        camera = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), single[0]);
    }

    @Test
    public void aPagesCameraRequestWaitsForTheUsersAnswer() {
        XYKtActivity page = open(PAGE, "上传证件");
        List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(PAGE); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + resources[0]); }
            public void deny() { answers.add("deny"); }
        };
        shadowOf(web(page)).getWebChromeClient().onPermissionRequest(request);
        // The request is not answered on arrival; only the dialog's buttons call deny or grant.
        assertTrue(answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        shadowOf(web(page)).getWebChromeClient().onPermissionRequest(request);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The negative button denies. The positive button grants the request's own resources, here
        // the video-capture one.
        assertEquals(Arrays.asList("deny", "grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }

    @Test
    public void thePagesShareButtonSharesTheInvitationLink() throws Exception {
        // The account is logged in so that the invitation link can carry its merId.
        Account a = HomeTest.logIn("13800000011", true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is installed so that the share panel has that target to offer.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        XYKtActivity page = open(PAGE, "推广活动");
        Object bridge = shadowOf(web(page)).getJavascriptInterface("android");
        // showShare is looked up on the bridge object's runtime class. setAccessible lets it be
        // invoked even if that class is not public.
        java.lang.reflect.Method showShare = bridge.getClass().getMethod("showShare");
        showShare.setAccessible(true);
        // Because the call runs off the main thread, the panel appears later, so the test waits
        // for the dialog instead of checking right after join().
        Thread bridgeThread = new Thread(() -> {   // pages call the bridge on a thread of their own
            try {
                showShare.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        waitFor("the share panel", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 2 of the share list targets the installed package with an ACTION_SEND text intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 微信
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/register/register.html?chnlId=" + a.merId));
    }

    @Test
    public void titlesClearTheirPromptsAndTheLoanPageAsksConsent() {
        Account a = HomeTest.logIn("13800000012", true);
        // The server flags are set to "1" so the titles opened below have prompts to clear.
        a.flags.put("rateStatus", "1");
        a.flags.put("loanType", "1");
        open(PAGE, "我的费率");
        // The rate title alone makes the screen reset rateStatus to "0" on the server.
        waitFor("the rate prompt cleared", () -> "0".equals(a.flags.get("rateStatus")));

        // LOANTYPE "1" in the preferences is what makes the loan title show the consent dialog.
        PreferencesUtils.putString(app(), PreferencesUtils.LOANTYPE, "1");
        XYKtActivity loan = open(PAGE, "信用卡代还");
        // Refusing consent finishes the screen.
        tap(dialogView(R.id.dailog_new_cancel)); // 不允许
        assertTrue(loan.isFinishing());
        open(PAGE, "信用卡代还");
        // Allowing sends the change. The server flag and the local preference both become "0".
        tap(dialogView(R.id.dailog_new_determine)); // 允许
        waitForToast("修改成功");
        assertEquals("0", a.flags.get("loanType"));
        assertEquals("0", PreferencesUtils.getString(app(), PreferencesUtils.LOANTYPE));
    }
}
