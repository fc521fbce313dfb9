/*
 * Exercises the settings screens: more settings (cache, feedback, log upload, sharing, about), the
 * about screen's update check with the two download paths in util/down, safety settings, customer
 * service and the login history. Each test logs in through MeTestBase, shapes server.state or the
 * Account, launches a screen and follows the activities it starts through Robolectric shadows.
 * Downloads never reach the network: the shadow DownloadManager only records requests, and the
 * test sets their status or sends the completion broadcast itself, in the order the code under
 * test expects.
 */
package com.project.purse.activity.selfcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.AnimSwitch;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.login.LoginActivity;
import com.project.purse.activity.selfcenter.next.CustomerActivity;
import com.project.purse.activity.selfcenter.next.QueryLoginInfoActivity;
import com.project.purse.activity.selfcenter.sett.AppMessActivity;
import com.project.purse.activity.selfcenter.sett.CheckVersionUpdateActivity;
import com.project.purse.activity.selfcenter.sett.SettingActivity;
import com.project.purse.activity.selfcenter.sett.SettingPhoneActivity;
import com.project.purse.activity.selfcenter.sett.SettingSafeActivity;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.sett.pwd.XiugaiPwdActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceDetectExpActivity;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_login_face;
import com.project.purse.server.Account;
import com.project.purse.util.down.CXVersionCheckUtils;
import com.project.purse.util.down.DownLoadRunnable;
import com.project.purse.util.sql.DbServer;
import com.project.purse.util.sql.FriendBase;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends MeTestBase {

    @Test
    public void moreSettingsClearTheCacheAndOpenTheirPages() {
        logIn("13590090011", true);
        // A stored friend row gives the cache a non-zero size, and clearing the cache must also
        // empty that table.
        DbServer db = new DbServer(app());
        db.add(new FriendBase(1, 2, "", "李四", 1, "13800000000", 0, "0"));
        SettingActivity more = launch(SettingActivity.class);
        assertFalse(text(more, R.id.mText_size).equals("0KB"));
        click(more, R.id.rel_qchc);
        assertEquals("0KB", text(more, R.id.mText_size));
        assertTrue(db.find(1, 0).isEmpty());
        click(more, R.id.rel_yjfk);
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("suggest"));
        click(more, R.id.rel_swhz);
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("business"));
        // No storage permission is granted in this test, so the log button raises a dialog with a
        // settings button instead of uploading.
        click(more, R.id.rel_qchc_up);
        assertEquals("设置", dialogText(R.id.bt_bind));
        click(more, R.id.lin_weixin); // WeChat is not installed: the SDK refuses the share
        click(more, R.id.rel_appicon);
        started(AppMessActivity.class);
    }

    @Test
    public void uploadsTheLogFileByteForByte() throws Exception {
        Account a = logIn("13590090019", true);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity more = launch(SettingActivity.class);
        // The log file lives in the app's external files dir; deleting it first makes the first
        // upload attempt report that there is no log.
        File log = new File(app().getExternalFilesDir(null), "log.txt");
        log.delete();
        click(more, R.id.rel_qchc_up);
        assertEquals("暂无日志", toast());
        // Two LogUtil calls write the file; its bytes are read after settling and must equal
        // exactly what the server stores under the account's logFile flag.
        com.project.purse.https.LogUtil.w("第一行");
        com.project.purse.https.LogUtil.e("second line");
        settle();
        byte[] sent = java.nio.file.Files.readAllBytes(log.toPath());
        click(more, R.id.rel_qchc_up);
        waitForToast("上传成功");
        assertArrayEquals(sent, server.state.images.get((String) a.flags.get("logFile")));
    }

    @Test
    public void aboutChecksForAnUpdateThatTheDownloadManagerFetchesAndTheInstallerOpens() throws Exception {
        logIn("13590090012", true);
        AppMessActivity about = launch(AppMessActivity.class);
        // While the server reports the same version as the app, the update check only toasts.
        assertEquals("1.0", text(about, R.id.mText_appness_versionId));
        click(about, R.id.lin_update);
        waitForToast("已经是最新版本");
        // A higher server version with notes opens the update screen; the version is put back
        // right away so later checks see no update.
        server.state.appVersion = "1.1";
        server.state.appNotes = "1. 修复已知问题";
        click(about, R.id.lin_update);
        CheckVersionUpdateActivity update = follow(CheckVersionUpdateActivity.class);
        server.state.appVersion = "1.0";
        assertEquals("1. 修复已知问题", text(update, R.id.tv_content));
        // The update button opens the app URL through ACTION_VIEW rather than downloading in
        // place.
        click(update, R.id.bt_reg3_next);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.state.appUrl, view.getDataString());
        click(about, R.id.lin_lxkf);
        started(CustomerActivity.class);

        // the download of util/down: the download manager fetches, its broadcast starts the installer
        long id = new CXVersionCheckUtils(update).download(server.state.appUrl, "baby.apk", "新版本");
        ShadowDownloadManager dm = Shadow.extract(app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(server.state.appUrl, Shadow.<ShadowDownloadManager.ShadowRequest>extract(dm.getRequest(id)).getUri().toString());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app().sendBroadcast(done);
        // The first completion broadcast arrives before any file exists in the downloads dir, so
        // the receiver only toasts; once baby.apk is created, the same broadcast starts the
        // installer.
        waitForToast("下载的安装包不存在");
        assertTrue(new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "baby.apk").createNewFile());
        app().sendBroadcast(done);
        idle();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent uses the apk MIME type and a content URI from the app's FileProvider
        // authority.
        assertEquals("com.project.purse.fileprovider", install.getData().getAuthority());

        // DownLoadRunnable reports DownloadManager status codes as the what of Handler messages on
        // the main looper, collected here in arrival order.
        List<Integer> progress = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> progress.add(m.what));
        Thread t = new Thread(new DownLoadRunnable(app(), server.state.appUrl, handler));
        // A daemon thread cannot keep the test JVM alive if the runnable never returns, and join
        // is bounded at five seconds.
        t.setDaemon(true);
        t.start();
        // The runnable enqueues a second request, which gets the next id, id + 1.
        waitFor("the second download", () -> dm.getRequest(id + 1) != null);
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(dm.getRequest(id + 1));
        // Status is advanced by hand on the shadow request: RUNNING must reach the handler before
        // SUCCESSFUL is set, and after success the thread is joined and the looper idled.
        r.setStatus(DownloadManager.STATUS_RUNNING);
        waitFor("the progress", () -> progress.contains(DownloadManager.STATUS_RUNNING));
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        t.join(5000);
        idle();
        // The last status delivered must be SUCCESSFUL.
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void safetySettingsSwitchFaceLoginOpenTheirScreensAndLogOut() {
        Account a = logIn("13590090013", true);
        a.flags.put("loginFaceType", "1");
        SettingSafeActivity safe = launch(SettingSafeActivity.class);
        AnimSwitch face = safe.findViewById(R.id.switchButton);
        // The switch reflects the server's loginFaceType only after the screen has loaded it.
        waitFor("the switch on", face::isOn);
        click(safe, R.id.switchButton);
        // Tapping dailog_new_cancel in the confirmation dialog turns face login off, both on
        // screen and as 0 in the Account's flags.
        tap(dialogView(R.id.dailog_new_cancel));
        waitForToast("关闭成功");
        assertFalse(face.isOn());
        assertEquals("0", a.flags.get("loginFaceType"));
        // Turning face login back on needs a face check; the FaceType extra carries a value joined
        // with &.
        click(safe, R.id.switchButton);
        assertTrue(started(FaceLivenessExpActivity_login_face.class).getStringExtra("FaceType").contains("&"));

        // The camera permission must be granted before the face-detect entry can start
        // FaceDetectExpActivity.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        click(safe, R.id.rel_baiduUp);
        tap(dialogView(R.id.dailog_new_cancel));
        idle();
        assertEquals("300", started(FaceDetectExpActivity.class).getStringExtra("CodeType"));
        click(safe, R.id.rel_pwd1);
        started(XiugaiPwdActivity.class);
        click(safe, R.id.rel_pwd2);
        started(ModifyPayPwdStep1Activity.class);
        click(safe, R.id.rel_setting_phone);
        started(SettingPhoneActivity.class);
        click(safe, R.id.rel_privacyType);
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("SettingPrivacy.html?merId=" + a.merId));

        // Logging out is confirmed through bt_nobind; it finishes the safety screen, opens login
        // and leaves the stored token empty.
        click(safe, R.id.lin_out);
        tap(dialogView(R.id.bt_nobind));
        assertTrue(safe.isFinishing());
        follow(LoginActivity.class);
        assertEquals("", PreferencesUtils.getString(app(), PreferencesUtils.TOKEN, ""));
    }

    @Test
    public void customerServiceDialsBrowsesCopiesAndChats() {
        logIn("13590090014", true);
        CustomerActivity kf = launch(CustomerActivity.class);
        // The first hotline tap only requests CALL_PHONE; after the grant, the second tap starts a
        // dial Intent with the tel: URI of app_phone.
        click(kf, R.id.mLin_kfrx);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(kf).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(kf, R.id.mLin_kfrx);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals("tel:" + kf.getString(R.string.app_phone), call.getDataString());
        click(kf, R.id.mLin_url);
        assertEquals(kf.getString(R.string.app_url), shadowOf(app()).getNextStartedActivity().getDataString());
        // The WeChat entry copies the app_name string to the clipboard rather than opening
        // anything.
        click(kf, R.id.mLin_wxgz);
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(kf.getString(R.string.app_name), clip.getPrimaryClip().getItemAt(0).getText().toString());
        click(kf, R.id.mLin_customer);
        // The chat page is opened with clientId set to the MERID stored in preferences.
        assertTrue(started(XYKtActivity.class).getStringExtra("content").contains("clientId=" + PreferencesUtils.getString(app(), PreferencesUtils.MERID)));
    }

    @Test
    public void theLogInHistoryListsEachAttemptNewestFirst() {
        Account a = logIn("13590090015", false);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_username, a.phone);
        // A wrong password adds a failed attempt to the history next to the earlier successful
        // login.
        type(login, R.id.et_password, "wrong1234");
        click(login, R.id.bt_login);
        waitForToast("登录密码错误");
        // The token is written back from the Account so the history request is made as this
        // account.
        PreferencesUtils.putString(app(), PreferencesUtils.TOKEN, a.token);
        QueryLoginInfoActivity history = launch(QueryLoginInfoActivity.class);
        ListView list = history.findViewById(R.id.mListView_logininfo);
        // Newest first: row 0 is the failed attempt, row 1 the earlier successful login.
        waitFor("the history", () -> list.getAdapter().getCount() == 2);
        String tried = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mText_admin_content)).getText().toString();
        String ok = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.mText_admin_content)).getText().toString();
        assertTrue(tried, tried.contains("手机尝试登录") && tried.contains("IMEI000000000000000"));
        assertTrue(ok, ok.contains("手机成功登录"));
    }
}
