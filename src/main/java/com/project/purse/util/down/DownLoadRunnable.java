/*
 * Downloads an APK on a worker thread and reports progress to a handler. run removes any earlier
 * baby.apk, enqueues a hidden, Wi-Fi-only download into the app's external Downloads folder, then
 * blocks, polling the task every 300 ms and posting each status as a message whose what is the
 * DownloadManager status code. Polling ends on success, failure or any exception. The static
 * downloadPath is filled while the request is built so other code can find the file.
 */
package com.project.purse.util.down;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.project.purse.https.LogUtil;

import java.io.File;

public class DownLoadRunnable implements Runnable {

    private Context mContext;
    private Handler handler;
    private String url;
    /**
     * Falls back to /mnt/sdcard when external storage is not mounted.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";

    public DownLoadRunnable(Context context, String url, Handler handler) {
        this.mContext = context;
        this.url = url;
        this.handler = handler;
    }

    /**
     * Empty until CreateRequest runs; shared by all instances.
     */
    public static String downloadPath = "";

    @Override
    public void run() {
        File file = new File("/storage/emulated/0/Android/data/com.project.purse/files/Download/baby.apk");
        if (file.isFile() && file.exists()) {
            // Removes the previous package before the new download starts.
            file.delete();
        }
        LogUtil.i("删除已下载的baby.apk");

        startDownload();
    }

    /**
     * 在线程中运行下载操作
     *
     * @return 任务的ID
     */
    private long startDownload() {
        // queryDownloadProgress blocks until the task ends, so the id is returned only afterwards.
        long downloadId = 0;
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(CreateRequest(url));
        queryDownloadProgress(downloadId, downloadManager);
        return downloadId;
    }

    /**
     * 查询下载进度
     *
     * @param downloadId 任务ID
     * @param manager    下载管理器
     */
    private void queryDownloadProgress(long downloadId, DownloadManager manager) {
        boolean isDownloading = true;
        DownloadManager.Query query = new DownloadManager.Query();
        // Filters to this task, so the cursor holds at most one row.
        query.setFilterById(downloadId);
        while (isDownloading) {
            try {
                Cursor cursor = manager.query(query);
                // An empty cursor sends no message for this round.
                if (cursor != null && cursor.moveToFirst()) {
                    switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        case DownloadManager.STATUS_PAUSED:      //暂停下载
                            handler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
                            break;
                        case DownloadManager.STATUS_PENDING:     //准备下载
                            handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            break;
                        case DownloadManager.STATUS_RUNNING:     //下载开始
                            //下载中
                            int current = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // Integer percentage, as with 512 of 2048 bytes: 0.25 × 100 = 25, sent
                            // as the message obj.
                            int progress = (int) (((float) current / (float) total) * 100);        //下载占的百分比
                            handler.obtainMessage(DownloadManager.STATUS_RUNNING, progress).sendToTarget();      //发送消息显示进度条百分比
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:  //下载成功
                            // Success and failure are the only statuses that end the loop without
                            // an exception.
                            isDownloading = false;
                            handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            break;
                        case DownloadManager.STATUS_FAILED:      //下载失败
                            isDownloading = false;
                            handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            break;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The sleep is inside the try, so an interruption lands in the catch and stops
                // polling without a final message.
                Thread.sleep(300); // 每 0.3 秒查询一次进度
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 下载请求
     *
     * @param url 下载地址
     * @return 请求
     */
    private DownloadManager.Request CreateRequest(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The system shows no notification; the handler messages carry the progress.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "baby.apk");
        // Records where the file is expected, from the storage root and the app's Downloads
        // folder, for callers that read downloadPath.
        downloadPath = SAVE_PIC_PATH + "/Android/data/com.project.purse/files/Download/" + "baby.apk";
        LogUtil.i("下载地址：" + downloadPath);
        return request;
    }

}
