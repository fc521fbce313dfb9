/*
 * Downloads an APK through the system download manager and installs it afterwards. Construction
 * stores the activity and fixes the target file; start removes any still-tracked earlier task
 * before enqueuing a new one. The static installApk, called when the download completes, clears
 * the tracked id, checks the file and opens the package installer on it. saveFile is static and
 * set only by the constructor, so an instance must exist before installApk runs.
 */
package com.project.purse.util.down;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.project.purse.https.LogUtil;
import com.project.purse.util.Utils;

import java.io.File;

public class CXVersionCheckUtils {

    private Activity activity;
    private static Activity staticActivity;

    private static File saveFile;

    public CXVersionCheckUtils(Activity activity) {
        this.activity = activity;
        staticActivity = activity;
        initFile();
    }

    private void initFile() {
        // Set once per process; later instances keep the first path.
        if (saveFile == null)
            saveFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "baby.apk");
    }


    /**
     * Zero means no task is tracked; shared by all instances and reset by installApk.
     */
    private static long downloadId;//下载的ID

    public void start(String url, String title, String desc) {
        // Removes the earlier task before its id is overwritten, so an older task does not keep
        // running against the same file.
        if (downloadId != 0) {
            clearCurrentTask(downloadId);
        }
        downloadId = download(url, title, desc);
    }

    /**
     * 下载APK的主要方法
     *
     * @param url   安装包地址链接
     * @param title 通知栏标题
     * @param desc  通知栏描述
     * @return 任务的ID
     */
    public long download(String url, String title, String desc) {
        LogUtil.i("这里将要下载");
        Uri resource = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // Downloads only over Wi-Fi; on other networks the task waits.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, title);
        // Removes the previous package so installApk finds the new file rather than a stale one.
        if (saveFile.exists())
            saveFile.delete();
        request.setDestinationUri(Uri.fromFile(saveFile));
        request.setTitle(title);
        request.setDescription(desc);
        request.setMimeType("application/vnd.android.package-archive");

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(
                Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    /**
     * 清理当前下载任务
     *
     * @param id 任务ID
     */
    public void clearCurrentTask(long id) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(
                Context.DOWNLOAD_SERVICE);
        try {
            // remove may throw IllegalArgumentException; it is only printed.
            downloadManager.remove(id);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void installApk(Context context) {
        // Marks no task as tracked, so the next start skips removal.
        downloadId = 0;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Mode 644 gives the owner read-write and everyone else read access; the process is
            // not waited on and failures are only printed.
            String[] command2 = {"chmod", "644", saveFile.getAbsolutePath()};
            ProcessBuilder processBuilder = new ProcessBuilder(command2);
            processBuilder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i("这里将要安装");

        LogUtil.i("这是安装的地址：" + "saveFile:" + saveFile);
        if (!saveFile.exists()) {
            Utils.showToast("下载的安装包不存在");
            LogUtil.i("这是下载的安装包不存在");
            return;
        } else {
            LogUtil.i("这是下载的安装包存在");
        }
        // From API 24 a file URI may not be handed to another app, so a FileProvider content URI
        // with a read grant is used; the authority must match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
            LogUtil.i("这>7.0");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    context
                    , "com.project.purse.fileprovider", saveFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            LogUtil.i("这<7.0");
            intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static void showToasts(String s) {
    }

}
