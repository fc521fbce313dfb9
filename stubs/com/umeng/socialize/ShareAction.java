// Stand-in for the share SDK's share panel (com.umeng.socialize.ShareAction). open() shows a chooser of
// the platforms given; share() sends the content to the chosen platform's app as plain text, or, as
// the real SDK does when that app is missing, ends with a "not installed" message.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static final String TAG = "ShareAction";
    private final Activity mActivity;
    private UMImage mImage;
    private UMWeb mWeb;
    private String mText;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA mPlatform;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public void open() {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = mDisplayList[i].getShowWord();
        }
        // A plain list dialog of the platforms' names is shown here, where the SDK's open() shows
        // its own share board.
        new AlertDialog.Builder(mActivity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPlatform = mDisplayList[which];
                        share();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void share() {
        if (mPlatform == null) {
            Log.i(TAG, "share: no platform chosen");
            return;
        }
        try {
            mActivity.getPackageManager().getPackageInfo(mPlatform.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "share: " + mPlatform + " app not installed");
            Toast.makeText(mActivity, mPlatform.getShowWord() + "未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        // The SDK shares through each platform's own SDK and reports the outcome to a
        // UMShareListener; here an ACTION_SEND intent goes to the platform's app and no result is
        // reported. A web link is sent as its title, description and url joined in text, without
        // its thumb.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mWeb != null || mText != null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mWeb != null
                    ? mWeb.getTitle() + "\n" + mWeb.getDescription() + "\n" + mWeb.getUrl() : mText);
        } else if (mImage != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(
                    mActivity.getContentResolver(), mImage.getBitmap(), "share", null)));
        }
        intent.setPackage(mPlatform.getPackageName());
        mActivity.startActivity(intent);
    }
}
