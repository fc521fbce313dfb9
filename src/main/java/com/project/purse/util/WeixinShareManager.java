/*
 * A lazily created singleton registers the app with the WeChat SDK once, using the app id from
 * resources, and reuses that API handle for every share. shareByWeixin takes an inner
 * ShareContentWebpage, builds a web page message with a small thumbnail made from a drawable
 * resource, and sends it. sendReq's result is not used, so nothing here reports whether the share
 * went through.
 */
package com.project.purse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.project.purse.R;
import com.project.purse.wxUtils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat: scene 0 to a chat, any other value to Moments.
 */
public class WeixinShareManager {

    private static final int THUMB_SIZE = 150;
    private static WeixinShareManager instance;

    private final Context context;
    private final IWXAPI api;

    private WeixinShareManager(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
        String appId = this.context.getString(R.string.WXAppId);
        api = WXAPIFactory.createWXAPI(this.context, appId, false);
        api.registerApp(appId);
    }

    /**
     * synchronized so that two threads cannot both create an instance and register twice.
     */
    public static synchronized WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    /**
     * A non-static inner class, so it is created through an instance, as in manager.new
     * ShareContentWebpage(...).
     */
    public class ShareContentWebpage {
        private final String title;
        private final String content;
        private final String url;
        private final int pictureResource;

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
        }
    }

    public void shareByWeixin(ShareContentWebpage shareContent, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.title;
        msg.description = shareContent.content;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), shareContent.pictureResource);
        // Scaled to 150 × 150 whatever the source's aspect ratio. The full bitmap is recycled
        // unless createScaledBitmap returned that same object, which it does when the size already
        // matches.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        if (thumb != bmp) {
            bmp.recycle();
        }
        // The thumbnail becomes PNG bytes and is recycled in the same call.
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps transaction ids distinct from one share to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
