/*
 * Shows a promotion poster. On every resume it posts the merchant id to the server. On success it
 * fills in the referral code, picks one of two background layouts by couponStatus and sizes the QR
 * view and text by screen width. It then loads a background image and encodes the promotion link
 * on worker threads. Workers never touch views: they hand bitmaps to the main-thread handler,
 * whose message codes 0 to 3 set the QR image, save the poster, share it, or set the background.
 * The urls field, filled by the response, links the request to the QR encoding and to sharing. The
 * poster is the relview layout drawn into a bitmap.
 */
package com.project.purse.activity.share;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.PermissionUtils;
import com.project.purse.util.UmengShareUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTgActivity2 extends BaseActivity {

    private String urls;
    private ImageView iv_ewm,mview1,mview2;
    private ImageButton leftButton;
    private String name;
    private String code;
    private TextView tv_code;
    private TextView tv_title;
    private LinearLayout relview;
    private TextView tv_share;
    private TextView tv_save;
    private TextView mText_share_text;
    private UmengShareUtils umengShareUtils;
    private String couponStatus;
    /**
     * Built as a field initializer with no Looper argument, so it binds to the thread that creates
     * the activity and every message is handled on the UI thread. Returning false also lets the
     * Handler's own handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });
    @Override
    public void initLayout() {
        setContentView(R.layout.sharetg);
    }

    /**
     * Message codes: 0 sets the QR image, 1 saves the poster, 2 shares it, 3 replaces the poster
     * background; other codes are ignored.
     */
    private void handlerCon(Message msg){
        switch (msg.what){
            case 0:
                Bitmap bitmap = (Bitmap) msg.obj;
                iv_ewm.setImageBitmap(bitmap);
                break;
            case 1:
                Bitmap cg = (Bitmap) msg.obj;
                // Without storage permission nothing is written and the app-settings dialog opens
                // instead.
                boolean checkPermission = PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(checkPermission){
                    try {
                        saveFile(cg);
                        Utils.showToast(this,"图片已保存至相册");
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "handleMessage: "+ e);
                        AuthUtils.showPermissionsDialog(getActivity(),0, "请开启本地存储权限");
                    }
                }else{
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);
                }

                break;
            case 2:
                Bitmap fx = (Bitmap) msg.obj;
                // The app name serves as both content and title, and the link is whatever urls
                // holds at tap time.
                umengShareUtils = new UmengShareUtils(this, getString(R.string.app_name), urls, getString(R.string.app_name), fx, 2);
                umengShareUtils.share();
                break;
            case 3:
                Bitmap bg = (Bitmap) msg.obj;
                // This overrides the background resource chosen in onResponse; if loading failed,
                // the bitmap here is null.
                Drawable bgd = new BitmapDrawable(getResources(), bg);
                relview.setBackground(bgd);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so returning from a share target fetches the data again and
            // redraws the poster.
            sendAgentRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A field, so the worker thread started in onResponse reads the value assigned just before it
     * starts.
     */
    private String SharebackImg="";
    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_save = (TextView) findViewById(R.id.tv_save);
        relview = (LinearLayout) findViewById(R.id.relview);
        mview1 = (ImageView) findViewById(R.id.mview1);
        mview2 = (ImageView) findViewById(R.id.mview2);

        mText_share_text = (TextView) findViewById(R.id.mText_share_text);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting defers the capture to a later UI-thread turn. relview must have been
                // laid out, since Bitmap.createBitmap throws on a zero width or height.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap cloud = ShareTgActivity2.this.convertViewToBitmap(relview);
                        Message msg = new Message();
                        msg.what=1;
                        msg.obj=cloud;
                        handler.sendMessage(msg);
                    }
                });
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap fx = convertViewToBitmap(relview);
                        Message msg = new Message();
                        msg.what=2;
                        msg.obj=fx;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
        iv_ewm = (ImageView) findViewById(R.id.iv_ewm);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //设置二维码
        new Thread(new Runnable() {
            @Override
            public void run() {
                // urls is assigned only in onResponse, so it may still be unset here; the response
                // handler encodes the QR again once it is.
                Bitmap fx = Utils.createQRImage(urls);
                Message msg = new Message();
                msg.what=0;
                msg.obj=fx;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 保存文件至相册
     */
    public void saveFile(Bitmap bitmap) throws IOException {
        // The fixed folder and file name mean each save overwrites the previous poster.
        String path = getPath() + "/payTwoCode";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(path, "erweimashare.png");
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // PNG is lossless, so Android ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();

        // 通知系统图库扫描该文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        // The media-scanner broadcast makes the gallery index the new file.
        sendBroadcast(intent);
    }

    public Bitmap convertViewToBitmap(View view) {
        // Captures the view at its current size, including any background set by message 3.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can finish its callbacks after the
        // share target returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void sendAgentRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.searchRebateMerInfo();
        // 请求参数json
        final JSONObject object = new JSONObject();
        // The body carries the saved merchant id and the platform tag "android".
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        object.put("appType", "android");

        // 请求数据
        HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i("数据请求", "onResponse: " + map.toString());
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    if (map.containsKey("tgCodeNo") && map.get("tgCodeNo") != null) {
                        SharedPreferences sharedPreferences = getSharedPreferences("code", Context.MODE_PRIVATE); // 私有数据
                        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
                        // Stores the promotion code under "url" in the same "code" preferences
                        // that ShareActivity writes.
                        editor.putString("url", "" + map.get("tgCodeNo").toString()).commit();
                        urls = map.get("tgCodeNo").toString();
                        name = map.get("merName").toString();
                        code = map.get("merCode").toString();
                        // A missing couponStatus counts as "0".
                        if(map.containsKey("couponStatus")){
                            couponStatus = map.get("couponStatus").toString();
                        }else{
                            couponStatus = "0";
                        }

                        LogUtil.i("onResponse: couponStatus："+couponStatus);
                        int andiodWidth = Utils.getAndroiodScreenProperty_Width(getActivity());

                        // "0" shows mview1 with background 2; any other value shows mview2 with
                        // background 1.
                        if(couponStatus.equals("0")){
                            mview1.setVisibility(View.VISIBLE);
                            mview2.setVisibility(View.GONE);
                            relview.setBackgroundResource(R.drawable.img_sharetgbg_2);
                        }else{
                            mview1.setVisibility(View.GONE);
                            mview2.setVisibility(View.VISIBLE);
                            relview.setBackgroundResource(R.drawable.img_sharetgbg_1);
                        }

                        // Thresholds: width 400 gets a 150dp QR view with text at 16 and 20 and a
                        // 40dp-tall mview2; 375 gets 120dp with 14 and 18; 390 also falls in this
                        // middle band; 360 or less gets 100dp with 12 and 16.
                        if(andiodWidth>390){
                            // New LayoutParams replace whatever params the layout file gave these
                            // views.
                            iv_ewm.setLayoutParams(new LinearLayout.LayoutParams(Utils.dp2px(getActivity(),150), Utils.dp2px(getActivity(),150)));
                            mText_share_text.setTextSize(16);
                            tv_code.setTextSize(20);
                            mview2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(getActivity(),40)));
                        }else if(andiodWidth>360){
                            iv_ewm.setLayoutParams(new LinearLayout.LayoutParams(Utils.dp2px(getActivity(),120), Utils.dp2px(getActivity(),120)));
                            mText_share_text.setTextSize(14);
                            tv_code.setTextSize(18);
                        } else {
                            iv_ewm.setLayoutParams(new LinearLayout.LayoutParams(Utils.dp2px(getActivity(),100), Utils.dp2px(getActivity(),100)));
                            mText_share_text.setTextSize(12);
                            tv_code.setTextSize(16);
                        }
                        mText_share_text.setText("宝贝支付 官方授权服务商");
                        // Uses the server's background image, or a static default URL when the
                        // response has none.
                        if (map.containsKey("SharebackImg") && map.get("SharebackImg") != null) {
                            SharebackImg = map.get("SharebackImg").toString();
                        }else{
                            SharebackImg = UrlConstants_html.getUrl_static_SharebackImg();
                        }
                        // loadImageSync blocks, so it runs off the UI thread and hands its result
                        // back through message 3.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                    .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                                Bitmap loadedImage= null;
                                try {
                                    loadedImage = ImageLoader.getInstance().loadImageSync(SharebackImg, options);
                                } catch (IllegalStateException e) {
                                    LogUtil.e("setGD_banner: "+e.toString());
                                    BaseApplication.initImageLoader(BaseApplication.mInstance);
                                }
                                Message msg = new Message();
                                msg.what=3;
                                msg.obj=loadedImage;
                                handler.sendMessage(msg);
                            }
                        }).start();

                        tv_code.setText("推荐码:" + code);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Encodes the QR again now that urls holds the server's link.
                                Bitmap fx = Utils.createQRImage(urls);
                                Message msg = new Message();
                                msg.what=0;
                                msg.obj=fx;
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears queued messages and runnables so queued ones don't touch views after destroy;
        // workers still running can send later messages.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

}
