/*
 * Reacts to download-manager broadcasts: a finished download starts APK installation, and a click
 * on the download notification opens the system downloads list.
 */
package com.project.purse.util.down;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.purse.https.LogUtil;

/**
 * 下载完成后的广播
 */
public class CXDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //下载完成
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // The id is only logged, so installation runs for every completion broadcast this
            // receiver gets.
            long completeDownId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            LogUtil.i("这里是广播 " + completeDownId);
            CXVersionCheckUtils.installApk(context);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            //通知，跳转到下载完APK的界面
            Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // Needed to start an activity from a receiver context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }


}
