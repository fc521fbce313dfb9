/*
 * Shows the user's real-name verification status and profile on one screen, and lets them change
 * their avatar or start a face-liveness check. Each time the screen resumes, sendSmsRequest asks
 * the server for the failure reason, masked ID number, nickname and location, then fills the views
 * and switches the status block. Tapping the avatar opens a popup to pick from the gallery or take
 * a photo. onActivityResult then walks the crop steps, and doUploadTest sends the cropped file
 * through a Volley queue. A long press on the QR image turns it into a bitmap, which the Handler
 * hands to saveFile to write it to shared storage.
 */
package com.project.purse.activity.selfcenter.smrz.shiming;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evtevia.view.util.PerEvent;
import com.evtevia.view.util.PickUtils;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.SelectPicPopupWindow;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.smrz.exp.FaceLivenessExpActivity_location;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.PermissionUtils;
import com.project.purse.util.QRCode;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.getUserState;
import com.project.purse.util.widget.Config;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up in initView, and network replies are applied back onto these fields, so
 * initView must run before any request callback arrives.
 */
public class AuthFailActivity  extends BaseActivity {

    private ImageButton leftButton;
    private TextView tv_title, text_cancel_app;
    private LinearLayout line_authfail1;
    private TextView tv_idno, tvfail, tvstatus0, tv_names, tv_dpmc, tv_l1, tv_l2, tv_Nickname, tv_location;
    private Button bt_loginout;
    private RelativeLayout rel_ktdp, rel_dpmc, rel_sznc, rel_location;
    private ImageView mImage_auth_wenhao;
    private ImageView iv_sk_code, iv_head;
    /**
     * Bitmap that handlerCon's case 0 shows when it is wider than 10 pixels; otherwise a QR code
     * is drawn from urls instead.
     */
    Bitmap mBitmap;
    /**
     * Text encoded into the fallback QR code in handlerCon's case 0; it starts empty.
     */
    String urls = "";
    /**
     * Rebuilt on every avatar tap; onClick_popup dismisses the latest instance before acting on
     * the chosen item.
     */
    private SelectPicPopupWindow menuWindow;
    /**
     * Static, so one queue is shared by all instances; each initLayout call replaces it with a new
     * queue on the application context.
     */
    private static RequestQueue mSingleQueue;

    /**
     * The layout is set first so later view lookups succeed. Then the activity is registered with
     * the application, the VM policy is installed, and the upload queue is created before any
     * avatar upload can run.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.auth_fail);
        BaseApplication.getInstance().addSmrzActivity(getActivity());
        initPhotoError();
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    public void initView() {

        // All view references are taken here because the click handlers and the response callbacks
        // below write to these fields.
        tv_title = (TextView) findViewById(R.id.tv_title);
        text_cancel_app = (TextView) findViewById(R.id.text_cancel_app);
        mImage_auth_wenhao = (ImageView) findViewById(R.id.mImage_auth_wenhao);
        tv_idno = (TextView) findViewById(R.id.tv_idno);
        tvstatus0 = (TextView) findViewById(R.id.tvstatus0);
        iv_sk_code = (ImageView) findViewById(R.id.iv_sk_code);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_names = (TextView) findViewById(R.id.tv_names);
        tv_dpmc = (TextView) findViewById(R.id.tv_dpmc);
        // A new popup is built on each tap and bottom-centred on the avatar; itemsOnClick routes
        // its buttons to onClick_popup.
        iv_head.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick,0);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.iv_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        tv_l1 = (TextView) findViewById(R.id.tv_l1);
        tv_l2 = (TextView) findViewById(R.id.tv_l2);
        tvfail = (TextView) findViewById(R.id.tvfail);
        tv_Nickname = (TextView) findViewById(R.id.tv_Nickname);
        tv_location = (TextView) findViewById(R.id.tv_location);
        bt_loginout = (Button) findViewById(R.id.bt_loginout);
        line_authfail1 = (LinearLayout) findViewById(R.id.line_authfail1);
        rel_ktdp = (RelativeLayout) findViewById(R.id.rel_ktdp);
        rel_dpmc = (RelativeLayout) findViewById(R.id.rel_dpmc);
        rel_sznc = (RelativeLayout) findViewById(R.id.rel_sznc);
        rel_location = (RelativeLayout) findViewById(R.id.rel_location);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("个人信息");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen; no result is returned to the caller.
                getActivity().finish();
            }
        });
        // The stored real name is masked before display by keeping the first character, plus the
        // last when the name is longer than two. For example, "AB" becomes "A*", "ABC" becomes
        // "A*C" and "ABCDE" becomes "A**E".
        String names = PreferencesUtils.getString(getActivity(), PreferencesUtils.REALNAME);
        tv_names.setText(names);
        // An empty name or the literal text "null" is shown unchanged, and so is a one-character
        // name, since no length branch matches it.
        if (!names.equals("") && !names.equals("null")) {
            if (names.length() == 2) {
                names = names.substring(0, 1) + "*";
            } else if (names.length() == 3) {
                names = names.substring(0, 1) + "*" + names.substring(names.length() - 1, names.length());
            } else if (names.length() > 3) {
                names = names.substring(0, 1) + "**" + names.substring(names.length() - 1, names.length());
            }
            tv_names.setText(names);
        }else {
            tv_names.setText(names);
        }
        // The avatar URL is the server's /getImage/ path plus the stored icon path; doUploadTest
        // rewrites that stored path and reloads the same URL.
        Utils.ImageLoadView( UrlConstants.SERVER_IP+"/getImage/"+PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH),iv_head);
        bt_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web screen with the authentication URL built from this activity's
                // context.
                startActivity(new Intent(getActivity(), XYKtActivity_new.class).putExtra("content", new UrlConstants_html(getActivity()).getUrl_auth()));
            }
        });

        mImage_auth_wenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", UrlConstants_html.getUrl_static_authInfo());
                intent.putExtra("text", "实名认证说明");
                startActivity(intent);
            }
        });
        // Face verification starts only when all three user-state checks pass; otherwise the tap
        // does nothing and shows no message.
        findViewById(R.id.rel_upauth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()) {
                    try {
                        getBaiduFaceVerifyType();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // The view is drawn to a bitmap here, and the save runs later when the Handler processes
        // message 1. Returning false leaves the long press unconsumed.
        iv_sk_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bitmap bitmap = convertViewToBitmap(iv_sk_code);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = bitmap;
                handler.sendMessage(msg);
                return false;
            }
        });


        // This screen finishes after launching the nickname editor, so going back from that editor
        // does not return here.
        rel_sznc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), com.project.purse.activity.selfcenter.smrz.shiming.Setting_Nickname_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        // Same gate and request as the upload-auth row: tapping location also goes through the
        // face-liveness flow.
        rel_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserState.getInstance(getActivity()).UserAuthState() && getUserState.getInstance(getActivity()).UserBankState() && getUserState.getInstance(getActivity()).UserLiveTestState()) {
                    try {
                        getBaiduFaceVerifyType();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Asks the server which face verification type to use for the stored merchant id, and on
     * success opens the liveness screen with that type. The progress dialog is dismissed in both
     * callbacks.
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();
        String urls = UrlConstants.getBaiduFaceVerifyType();
        final JSONObject object = new JSONObject();
        object.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                Map respMap = parseJsonMap(response);
                // A reply without respCode "000", including one that failed to parse into an empty
                // map, only closes the dialog and shows the user nothing.
                if (respMap.get("respCode") != null && respMap.get("respCode").toString().equals("000")) {
                    String baidufacetype = respMap.get("FaceType").toString();
                    if (respMap.containsKey("baiduTime") && respMap.get("baiduTime") != null){
                        // baiduTime arrives in seconds and is stored in milliseconds on the SDK's
                        // global setting, so "30" becomes 30000. The setting stays in force for
                        // every later liveness session in the process.
                        FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(respMap.get("baiduTime").toString()) * 1000L;
                    }
                    Intent intent = new Intent(getActivity(), FaceLivenessExpActivity_location.class);
                    intent.putExtra("FaceType", baidufacetype);
                    startActivity(intent);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(urls, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * The status is fetched on every resume, so the screen refreshes after the user comes back
     * from the nickname, web or liveness screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            sendSmsRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends an empty JSON body; the user is identified only by the stored token passed to
     * postToken. The reply fills the failure list, the masked ID, the nickname and location views,
     * and the pass/fail block.
     */
    public void sendSmsRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.queryAuthFailureReason();
        final JSONObject object = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                LogUtil.e("result***", response);
                progressDialog.dismiss();
                Map respMap = parseJsonMap(response);
                // A reply with no respCode, including an unparsable one, leaves the views as they
                // were without a toast.
                if (respMap.get("respCode") != null) {
                    if (respMap.get("respCode").toString().equals("000")) {

                        if (respMap.get("errorContent") != null) {
                            String err = respMap.get("errorContent").toString();

                            // Reasons arrive joined by '#' and are shown as a numbered list, one
                            // per line. For example, "a#b" becomes "1、a\n2、b\n".
                            String[] x = err.split("#");
                            String errcon = "";
                            for (int i = 0; i < x.length; i++) {
                                errcon += (i + 1) + "、" + x[i] + "\n";
                            }
                            tvfail.setText(errcon);
                        }
                        if (respMap.containsKey("idNo") && respMap.get("idNo") != null) {
                            String resStr = respMap.get("idNo").toString();
                            // ID numbers of six or more characters keep their first and last four
                            // characters around ten asterisks. An 18-character number stays 18
                            // characters long, while a 6-character one repeats its middle
                            // characters in both kept parts. Shorter values are shown as sent.
                            if (resStr.length() >= 6) {
                                String idno = resStr.substring(0, 4) + "**********" + resStr.substring(resStr.length() - 4, resStr.length());
                                tv_idno.setText(idno);
                            } else {
                                tv_idno.setText(resStr);
                            }
                        }
                        if (respMap.containsKey("nickName") && respMap.get("nickName") != null) {
                            String nickName = respMap.get("nickName").toString();
                            if (nickName.length() > 0) {
                                tv_Nickname.setText(nickName);
                            } else {
                                // An empty nickname shows a prompt to set one.
                                tv_Nickname.setText("设置昵称");

                            }
                        }
                        if (respMap.containsKey("location") && respMap.get("location") != null) {
                            String location = respMap.get("location").toString();
                            tv_location.setText(location);
                        }
                        if (respMap.containsKey("isAppType") && respMap.get("isAppType") != null) {
                            // isAppType is only stored in preferences here, for other screens to
                            // read.
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ISAPPTYPE, respMap.get("isAppType").toString());
                        }
                        // Status "0" shows the failure-reason block and "1" hides it. Any other
                        // value leaves both views unchanged, while a missing status shows the
                        // failed-submission toast.
                        if (respMap.get("authenticationStatus") != null) {
                            if (respMap.get("authenticationStatus").toString().equals("0")) {
                                line_authfail1.setVisibility(View.VISIBLE);
                                tvstatus0.setText("实名认证审核失败");
                            } else if (respMap.get("authenticationStatus").toString().equals("1")) {
                                line_authfail1.setVisibility(View.GONE);
                                tvstatus0.setText("实名认证已通过审核");
                            }
                        } else {
                            Utils.showToast(getActivity(), "提交失败");
                        }
                    } else {
                        Utils.showToast(getActivity(), "提交失败");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, object, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Built with the no-argument looper constructor during field initialisation, so messages are
     * handled on the thread that created the activity, the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });

    /**
     * Message 0 draws the receipt QR image and message 1 saves a bitmap passed in msg.obj. Other
     * codes are ignored.
     */
    private void handlerCon(Message msg) {
        switch (msg.what) {
            case 0:
                // A stored bitmap no wider than 10 pixels counts as missing, so a 1000-pixel QR
                // code of urls with the launcher icon as its logo is drawn instead.
                if (mBitmap != null && mBitmap.getWidth() > 10) {
                    iv_sk_code.setImageBitmap(mBitmap);
                } else {
                    Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher108);
                    Bitmap bitmap = QRCode.createQRCodeWithLogo(urls, 1000, bitmap1);
                    iv_sk_code.setImageBitmap(bitmap);
                }
                break;
            case 1:
                Bitmap share = (Bitmap) msg.obj;
                //保存图片
                if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    try {
                        saveFile(share);
                        Utils.showToast(getActivity(), "图片已保存至相册");
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "handleMessage: " + e);
                        AuthUtils.showPermissionsDialog(getActivity(), 0, "请开启本地存储权限");
                    }
                } else {
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);
                }
                break;
        }
    }

    /**
     * Writes the bitmap under getPath()/payTwoCode with a fixed file name, so each save replaces
     * the previous image. The file is then announced to the media scanner so gallery apps can list
     * it.
     */
    public void saveFile(Bitmap bm) throws IOException {
        String savePath = getPath() + "/payTwoCode";
        //判断目录是否存在
        File folderPic = new File(savePath);
        if (!folderPic.exists()) {
            // The mkdirs and createNewFile results are not checked; a failure shows up as an
            // IOException when the stream is opened.
            folderPic.mkdirs();
        }
        File filePic = new File(savePath, "friendCode" + ".png");
        if (!filePic.exists()) {
            filePic.createNewFile();
        }

        //文件写图片数据
        FileOutputStream fos = new FileOutputStream(filePic);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // The data is compressed as JPEG at quality 80 even though the file name ends in .png.
        // Closing the buffered stream also closes the underlying file stream.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

        //文件保存成功，加入到媒体列表
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(filePic);
        intent.setData(uri);
        sendBroadcast(intent);
        // Tell the media scanner about the new file so that it is immediately available to the user.
    }

    /**
     * The view must already be laid out. A zero width or height makes Bitmap.createBitmap throw,
     * and the drawn content matches the view's current size.
     */
    public Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Encodes url into a 1000x1000 QR matrix at error level H, which tolerates the covered centre,
     * and paints a logo over the middle. Any exception yields null instead of a bitmap.
     */
    public Bitmap createQRCodeWithLogo(String url, Bitmap logo) {
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维码矩阵信息
            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, 1000, 1000, hst);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[1000 * 1000];
            // hw and hh are the centre; with a 1000-pixel matrix both are 500.
            int width = matrix.getWidth(), height = matrix.getHeight();
            int hw = width / 2, hh = height / 2;

            Matrix m = new Matrix();
            // The logo is scaled to 156x156 pixels (2 × 78) whatever its source size, so the
            // 78-pixel half-width below always falls inside it.
            float sx = (float) 2 * 78 / logo.getWidth();
            float sy = (float) 2 * 78 / logo.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            //将logo图片按martix设置的信息缩放
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);

            for (int y = 0; y < 1000; y++) {
                for (int x = 0; x < 1000; x++) {
                    // The strict bounds cover x from 423 to 577 when hw is 500, a 155-pixel
                    // square. It reads logo pixels 1 to 155 and so stays inside the 156-pixel
                    // scaled logo.
                    if (x > hw - 78 && x < hw + 78 && y > hh - 78 && y < hh + 78) {//该位置用于存放图片信息
                        //记录图片每个像素信息
                        pixels[y * width + x] = logo.getPixel(x - hw + 78, y - hh + 78);
                    } else {
                        // Outside the logo, each set matrix cell becomes opaque black and each
                        // clear cell opaque white.
                        if (matrix.get(x, y)) {
                            pixels[y * 1000 + x] = 0xff000000;
                        } else {
                            pixels[y * 1000 + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
            //通过像素数组生成bitmap
            bitmap.setPixels(pixels, 0, 1000, 0, 0, 1000, 1000);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by both popup buttons; the clicked view's id decides the action in onClick_popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            onClick_popup(v);
        }
    };

    /**
     * The popup is dismissed first so it closes whichever item was chosen. Gallery picking needs
     * storage permission. Camera capture needs camera permission on Android 6.0 and later, and in
     * every case mounted external storage.
     */
    private void onClick_popup(View v) {
        menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.item_popupwindows_Photo:
                if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PickUtils.doPickPhotoFromGallery(getActivity());
                } else {
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);
                }
                break;
            case R.id.item_popupwindows_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ContextCompat.checkSelfPermission(getActivity(), permissions[0]);
                    if (!Utils.isPermission(getActivity(), "CAMERA")) {
                        // When camera permission is missing, an event is posted on the default
                        // EventBus and the camera is not opened.
                        EventBus.getDefault().post(new PerEvent());
                    } else {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PickUtils.doTakePhoto(getActivity());
                                }
                            });
                        } else {
                            Utils.showToast("内存卡不存在");
                        }
                    }
                } else {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PickUtils.doTakePhoto(getActivity());

                            }
                        });
                    } else {
                        Utils.showToast("内存卡不存在");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Camera permission checked in onClick_popup; only its first entry is read.
     */
    private final String[] permissions = {Manifest.permission.CAMERA};

    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Only RESULT_OK results are handled, and super is called afterwards in every case. Code 169
     * crops the URI returned by the gallery pick. Code 168 rotates the camera file at
     * PickUtils.pickPicture and then crops it. Code 170 uploads the cropped file at
     * PickUtils.tempPicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("ProfileFragment", "onactivity");
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 169:
                    PickUtils.doCropPhoto(getActivity(), data.getData());
                    break;
                case 168:
                    PickUtils.rotatePhotoAndSave(PickUtils.pickPicture, getActivity());
                    PickUtils.doCropPhoto(getActivity(), Uri.fromFile(new File(PickUtils.pickPicture)));
                    break;
                case 170:
                    LogUtil.i("", "onActivityResult: " + PickUtils.tempPicture.getPath());
                    doUploadTest(PickUtils.tempPicture.getPath());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the cropped image as multipart part "jarFile" with no extra fields, using the stored
     * token, on the shared Volley queue. A missing file only shows a toast and starts no request.
     */
    private void doUploadTest(final String filePath) {
        String url = UrlConstants.uploadFaceImg();
        HashMap<String, String> images = new HashMap<String, String>();
        File file = new File(filePath);
        if (!file.exists()) {
            Utils.showToast("图片不存在");
            return;
        }
        progressDialog.show();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest xmlFileRequest = new MultipartRequest(getActivity(), token, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: 返回成功");
                String s = "";
                // A reply containing backslashes is treated as an escaped, quoted JSON string.
                // Every backslash is removed and the first and last characters are dropped, so
                // "{\"respCode\":\"000\"}" in quotes becomes {"respCode":"000"}.
                if (response.contains("\\")) {
                    s = response.replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + s);
                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }
                // The local image is deleted once any reply arrives, successful or not. It is kept
                // when the request fails through the error listener.
                Config.DeleteImage(getActivity(), filePath);
                Map respMap = parseJsonMap(response);
                if (respMap.get("respCode") != null) {
                    if (Objects.requireNonNull(respMap.get("respCode")).toString().equals("000")) {
                        Utils.showToast("上传成功 ");
                        // On success the server's fileName becomes the new icon path, and the
                        // avatar is reloaded from the same /getImage/ URL that initView uses.
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.ICONPATH, respMap.get("fileName").toString());
                        Utils.ImageLoadView( UrlConstants.SERVER_IP+"/getImage/"+PreferencesUtils.getString(getActivity(), PreferencesUtils.ICONPATH),iv_head);
                        LogUtil.e("YanZi", "success,response = " + response);
                    } else {
                        Utils.showToast("上传失败 ");
                    }
                } else {
                    Utils.showToast("上传失败 ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showToast("上传失败 ");
            }
        }, "jarFile", file, images);
        mSingleQueue.add(xmlFileRequest);
    }

    /**
     * Parses a JSON object into a map with fastjson. Any parse error returns an empty map, so
     * callers see a null respCode and take their failure or no-op branch instead of throwing.
     */
    public Map<String, Object> parseJsonMap(String json) {
        try {
            return JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            return new HashMap<String, Object>();
        }

    }

}
