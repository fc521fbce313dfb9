/*
 * Shows the user's QR business card: each time the screen resumes it posts a token-authenticated
 * request, fills in the nickname or a masked stored real name, and renders the returned friendCode
 * as a QR image with a logo in the centre. When an icon path is stored, the avatar is downloaded
 * and the code is built on a background thread, which hands the bitmap to the main thread as
 * handler message 0. A long press draws the whole card layout into a bitmap and sends it as
 * message 1, which saves it to storage if write permission is held. The fields urls and mBitmap
 * are shared by the response callback, the worker thread and the handler.
 */
package com.project.purse.activity.selfcenter.smrz.shiming;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evtevia.view.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.PermissionUtils;
import com.project.purse.util.QRCode;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码名片界面
 */
public class SelfCodeActivity extends BaseActivity {

    private TextView tv_title;
    private TextView mText_nack_name;
    private RelativeLayout Relat_main;
    private ImageView mImage_self_code;
    private ImageView iv_head;
    /**
     * Last friendCode received; the worker thread and handler case 0 both read it, so it is set
     * before either of them runs.
     */
    String urls = "";

    private ImageButton leftButton;
    /**
     * Logo QR bitmap written by the worker thread and read on the main thread in handler case 0;
     * null when createQRCodeWithLogo failed.
     */
    Bitmap mBitmap;

    @Override
    public void initLayout() {
        setContentView(R.layout.self_code_activity);
    }


    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_nack_name = (TextView) findViewById(R.id.mText_nack_name);
        Relat_main = (RelativeLayout) findViewById(R.id.Relat_main);
        mImage_self_code = (ImageView) findViewById(R.id.mImage_self_code);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("二维码名片");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The avatar URL is the server address, "/getImage/" and the stored icon path; the same
        // URL is used again when building the QR logo.
        Utils.ImageLoadView(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH), iv_head);

        mImage_self_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Captures the card at its current laid-out size and posts it as message 1, so
                // saving and the permission check happen in handlerCon; returning false reports
                // the long press as not consumed.
                Bitmap bitmap = convertViewToBitmap(Relat_main);
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the nickname and code; a
        // JSONException is only printed.
        try {
            sendSmsRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON body with the stored token, then updates the nickname and QR views from
     * the parsed response map.
     */
    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String ss = UrlConstants.queryAuthFailureReason();
        HttpRequest td = new HttpRequest(getApplicationContext()) {
            /**
             * 成功反馈的结果
             */
            @Override
            public void onResponse(String results) {
                LogUtil.e("result***", results);
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(results);

                // Only respCode "000" updates the views; any other code leaves them unchanged,
                // with the dialog already dismissed.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    if(map.containsKey("nickName")&&map.get("nickName")!=null){
                        String nickName = map.get("nickName").toString();
                        if (nickName.length() > 0) {
                            mText_nack_name.setText(nickName);
                        }else{
                            // An empty nickname falls back to the stored real name, partly hidden
                            // before display.
                            String name = PreferencesUtils.getString(getActivity(),PreferencesUtils.REALNAME);
                            if (!name.equals("") && !name.equals("null")) {//脱敏
                                // Masking by length: "AB" becomes "A*", "ABC" becomes "A*C", and
                                // four or more keep first and last with two stars, so "ABCDE"
                                // becomes "A**E"; a one-character name, an empty string or "null"
                                // is shown unchanged.
                                if (name.length() == 2) {
                                    name = name.substring(0, 1) + "*";
                                } else if (name.length() == 3) {
                                    name = name.substring(0, 1) + "*" + name.substring(name.length() - 1, name.length());
                                } else if (name.length() > 3) {
                                    name = name.substring(0, 1) + "**" + name.substring(name.length() - 1, name.length());
                                }
                            }
                            mText_nack_name.setText(name);
                        }
                    }

                    if(map.containsKey("friendCode")&&map.get("friendCode")!=null){
                         urls = (String) map.get("friendCode");

                        // With a stored icon path, the blocking loadImageSync call runs off the
                        // main thread and the result is handed back through message 0, because
                        // views are only updated on the main thread.
                        if (PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH).length() > 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DisplayImageOptions options;
                                    // Memory caching is turned off, so this decoded avatar is not
                                    // kept in the loader's memory cache.
                                    options = new DisplayImageOptions.Builder()
                                            .cacheInMemory(false)
                                            .build();

                                    Bitmap bitmapLoader = ImageLoader.getInstance().loadImageSync(UrlConstants.SERVER_IP + "/getImage/" + PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH), options);
                                    // If the download yields null, logoBitmap.getWidth() throws
                                    // inside createQRCodeWithLogo, it returns null, and case 0
                                    // then draws the launcher-icon version instead.
                                    mBitmap = createQRCodeWithLogo(urls, bitmapLoader);
                                    handler.sendEmptyMessage(0);
                                }
                            }).start();
                        } else {
                            // Without an icon path the code is built synchronously on the main
                            // thread, using the launcher icon as the logo.
                            mBitmap = QRCode.createQRCodeWithLogo(urls, 1000, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108));
                            mImage_self_code.setImageBitmap(mBitmap);
                        }
                    }

                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        td.postToken(ss, new JSONObject(), PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * The Handler is created without a Looper argument while the activity is constructed, so
     * messages are handled on the main thread; returning false also passes them to
     * Handler.handleMessage, which is not overridden here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });

    private void handlerCon(Message msg) {
        switch (msg.what) {
            case 0:
                // A null bitmap, or one 10 pixels wide or less, is treated as a failed build and
                // replaced by a code for the same urls with the launcher icon.
                if (mBitmap != null && mBitmap.getWidth() > 10) {
                    mImage_self_code.setImageBitmap(mBitmap);
                } else {
                    mImage_self_code.setImageBitmap(QRCode.createQRCodeWithLogo(urls, 1000, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108)));
                }
                break;
            case 1:
                Bitmap bitmap = (Bitmap) msg.obj;
                LogUtil.i("handlerCon: ");
                // Saving happens only when write-storage permission is granted; without it the
                // app-settings dialog opens, and an IOException while writing shows the permission
                // dialog instead.
                if(PermissionUtils.checkPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    try {
                        saveFile(bitmap);
                        Utils.showToast(getActivity(),"图片已保存至相册");
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG,"handleMessage: " + e);
                        AuthUtils.showPermissionsDialog(getActivity(), 0, "请开启本地存储权限");
                    }
                }else {
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);
                }
                break;
        }
    }

    public void saveFile(Bitmap bm) throws IOException {
        // Every save writes the same file name under getPath()/payTwoCode, and FileOutputStream
        // truncates it, so only the latest capture is kept.
        String path = getPath() + "/payTwoCode";
        File dirs = new File(path);
        if (!dirs.exists())
            dirs.mkdirs();

        File file = new File(path, "friendCode.png");
        if (!file.exists())
            file.createNewFile();

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        // 其次把文件插入到系统图库
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Draws the view at its current size; the view must already be laid out, because
     * Bitmap.createBitmap throws on a zero width or height.
     */
    public Bitmap convertViewToBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Encodes url as a 1000x1000 QR code, using UTF-8 and the highest error-correction level so
     * the code still scans with its centre covered, then paints the scaled logo over a centre
     * square; any exception returns null.
     */
    public Bitmap createQRCodeWithLogo(String url, Bitmap logoBitmap) {
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, 1000, 1000, hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // For the 1000-wide matrix, halfW and halfH are both 500.
            int halfW = width / 2;
            int halfH = height / 2;
            // logo区域宽度的一半
            int widthv = 39 * 2;
            // logo区域高度的一半
            int heightv = 39 * 2;

            Matrix m = new Matrix();
            // The logo is scaled to 156x156 pixels; for example, a 108x108 icon gets sx = sy =
            // 156/108, about 1.44.
            float sx = (float) (widthv * 2) / logoBitmap.getWidth();
            float sy = (float) (heightv * 2) / logoBitmap.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            // 将logo图片按martix设置的信息缩放
            logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0,
                    logoBitmap.getWidth(), logoBitmap.getHeight(), m, false);
            // Pixels are stored row by row, 1000 per row, which matches the stride passed to
            // setPixels.
            int[] pixels = new int[1000 * 1000];
            for (int y = 0; y < 1000; y++) {
                for (int x = 0; x < 1000; x++) {
                    // The bounds are strict, so x runs from 423 to 577 and the logo column x - 500
                    // + 78 runs from 1 to 155, inside the 156-pixel scaled logo; row bounds work
                    // the same way.
                    if (x > halfW - widthv && x < halfW + widthv
                            && y > halfH - heightv && y < halfH + heightv) {
                        // 该位置用于存放图片信息
                        // 记录图片每个像素信息
                        pixels[y * width + x] = logoBitmap.getPixel(x - halfW
                                + widthv, y - halfH + heightv);
                    } else {
                        // Set modules become opaque black and all others opaque white.
                        if (matrix.get(x, y)) {
                            pixels[y * 1000 + x] = 0xff000000;
                        } else {
                            pixels[y * 1000 + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(1000, 1000,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 1000, 0, 0, 1000, 1000);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

}
