/*
 * Builds and opens a share panel with the Umeng social SDK as soon as it is constructed. The
 * constructor fills in a default title and text, wraps the bitmap as an image and opens a
 * ShareAction limited to four platforms. Type 2 shares only the image; any other type shares a web
 * link carrying the title, the description and the image as its thumbnail.
 */
package com.project.purse.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.project.purse.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class UmengShareUtils {
    private final Activity mActivity;
    private String url = "";
    private String title = "";
    private String content;
    Bitmap bitmap;
    UMImage image;
    UMWeb web;
    private int type = 1;

    public UmengShareUtils(Activity activity, String content, String url, String title, Bitmap bitmap, int type) {
        mActivity = activity;
        this.content = content;
        this.title = title;
        this.url = url;
        this.bitmap = bitmap;
        this.type = type;
        // configPlatforms must run first, because setShareContent reads the defaulted title and
        // content.
        configPlatforms();
        setShareContent();
    }

    public void share() {

    }

    private void configPlatforms() {
        if (title == null || title.equals("") || title.equals(mActivity.getResources().getString(R.string.app_name))) {
            title = mActivity.getResources().getString(R.string.app_name);
        }
        // Content equal to the app name counts as missing, like null or empty, and is replaced by
        // the fixed promotional text.
        if (content == null || content.equals("") || content.equals(mActivity.getResources().getString(R.string.app_name))) {
            content = "移动支付新方向，交易实时到账，比POS机更便捷、更省钱！！！";
        }
    }

    private void setShareContent() {
        image = new UMImage(mActivity, bitmap);

        image.setThumb(image);
        web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(content);//描述
        web.setThumb(image);
        ShareAction shareAction;
        if (type == 2) {
            shareAction = new ShareAction(mActivity).withMedia(image).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            shareAction = new ShareAction(mActivity).withMedia(web).withText(content).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        shareAction.open();
        shareAction.share();
    }


}
