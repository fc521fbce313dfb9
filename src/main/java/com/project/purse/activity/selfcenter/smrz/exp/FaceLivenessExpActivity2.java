/*
 * Runs a face liveness check before a payment or account action, uploads the captured face images
 * for server verification, and routes the user on from the result. onResume turns the
 * server-supplied FaceType string into the SDK's action list. onLivenessCompletion hands
 * successful captures to getBestImage, which orders them and calls saveImage, which writes files
 * and calls doUploadTest. The verification response either opens a web page, continues to payment
 * through HuifuFunctionValidation, offers a retry that relaunches this screen with fresh actions,
 * or falls back to a six-digit pay password checked by getVerifyPassword. Every exit through
 * SetFinish or onDestroy deletes the saved image files.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.sk.yl.YlPayResultActivity_new;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.FaceBean;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.widget.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测
 */
public class FaceLivenessExpActivity2 extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /**
     * Static queue, replaced with a new Volley queue on every onCreate; doUploadTest adds the
     * multipart upload to it.
     */
    private static RequestQueue mSingleQueue;
    /**
     * Holds only the pay-password dialog built by operateDialog; the retry dialog in showExpDialog
     * is a separate local. SetFinish and onDestroy dismiss this one when it is set.
     */
    private Dialog dialog;//输入密码的dialog
    /**
     * Keypad rows of the password dialog, bound in operateDialog: line0 to line9 feed digits to
     * showText and linedel calls nuberDel.
     */
    private LinearLayout line1, line2, line3, line4, line5, line6, line7, line8, line9, line0, linedel;// 输入密码的控件
    private ImageButton leftButton;// 左上角返回按钮
    private Dialog progressDialog;
    private TextView t1, t2, t3, t4, t5, t6;
    private final String TAG = "活体检测 ";
    private final String picmaibo = "";
    /**
     * Copied from the FaceBean map and the intent in onCreate and refreshed in onResume; CodeType
     * picks the success route, and the others go into SetFinish's result and the payment query
     * string.
     */
    private String CodeType = "", transAmt = "", content = "", isC2c = "", FaceType = "", cardId ="";
    private final int position = 0;
    /**
     * File paths written by saveImage, in the sorted order of the captures; doUploadTest uploads
     * them, and SetFinish and onDestroy delete them.
     */
    private final List<String> list_picmaibo = new ArrayList<>();//记录图片的集合
    /**
     * Shared data from FaceBean.getMap(); onResume reads it again without a null check, so it must
     * be set before this screen starts.
     */
    private Map<String,String> map;//保存数据
    private String isTran = "", MinTran = "", isShowTranType = "";
    /**
     * Rebuilt from list_picmaibo on every upload and passed to MultipartRequest as the file parts.
     */
    private List<File> files = new ArrayList<File>();
    /**
     * Digits typed so far, kept as plain text until showText reaches six and getVerifyPassword
     * hashes them.
     */
    private String key = "";//记录密码输入框
    /**
     * Built in showMessageDialog when detection times out; onRecollect and onReturn dismiss it.
     */
    private TimeoutDialog mTimeoutDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //动态权限申请
        requestPermissions(99, Manifest.permission.CAMERA);
        // Both requests share code 99, so the second can be raised while the first is still open;
        // onRequestPermissionsResult returns early on the empty answer this can produce.
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        LogUtil.i(TAG, "onCreate: " + savedInstanceState);
        // Values come from the shared FaceBean map, while CodeType and FaceType come from the
        // launching intent.
        map = FaceBean.getMap();
        CodeType = getIntent().getStringExtra("CodeType");//获取标识 判断是否银联支付跳转
        FaceType = getIntent().getStringExtra("FaceType");
        if (null != map) {
            transAmt = map.get("transAmt");
            content = map.get("content");
            cardId = map.get("cardId");
            isTran = map.get("isTran");
            MinTran = map.get("MinTran");
            isC2c = map.get("isC2c");
            isShowTranType = map.get("isShowTranType");
        }
        // The face SDK license is initialised only if Faceinit does not already report success;
        // the same check runs again below.
        if (!Faceinit.getInstance(getActivity()).getSuccess()){
            Faceinit.getInstance(getActivity()).initLicense();
        }
        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType + " transAmt=" + transAmt + " content=" + content
                + " isTran=" + isTran + " isShowTranType=" + isShowTranType + " cardId=" + cardId + " FaceType=" + FaceType
                + " MinTran=" + MinTran + " isC2c=" + isC2c);
        //储存此activity
        if (null != CodeType && CodeType.equals("100")) {
            // CodeType "100" registers this screen with addYlActivity; any other value, including
            // null, uses addActivity.
            BaseApplication.getInstance().addYlActivity(this);
        } else {
            BaseApplication.getInstance().addActivity(this);
        }
        if (!Faceinit.getInstance(getActivity()).getSuccess()){
            Faceinit.getInstance(getActivity()).initLicense();
        }
        // The inherited close button is routed through SetFinish, so a cancel still returns the
        // result bundle and deletes any saved images.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                LogUtil.i("mCloseView");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        LogUtil.i(TAG, "onResume:cardId " + map.get("cardId"));
        LogUtil.i(TAG, "onResume:transAmt " + map.get("transAmt"));
        LogUtil.i(TAG, "onResume:content " + map.get("content"));
        // These fields are refreshed on each resume, so values put into the shared map after
        // onCreate are still picked up.
        transAmt = map.get("transAmt");
        content = map.get("content");
        cardId = map.get("cardId");
        isC2c = map.get("isC2c");
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, "onResume: transAmt=" + transAmt + " content=" + content + " cardId="
                + cardId + " isC2c=" + isC2c + " FaceType=" + FaceType);
        // FaceType is split on "&", so "Eye&Mouth" gives Eye then Mouth, and a value without "&"
        // is treated as a single action.
        String[] str_FaceType = {};
        // The shared list is cleared first, so repeated resumes, such as the one onRecollect
        // triggers, do not add the actions again.
        ExampleApplication.livenessList.clear();
        if (FaceType.contains("&")) {
            str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);
                addLiven(str_FaceType[i]);
            }
        } else {
            addLiven(FaceType);
        }

        // The rebuilt action list is written back into the SDK's FaceConfig, and that decides
        // which actions the next detection asks for.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);//筛选动作
        FaceSDKManager.getInstance().setFaceConfig(config);
        LogUtil.i(TAG, "onCreate:当前指定的动作为： " + ExampleApplication.livenessList.toString());
    }

    /**
     * 根据接口返回添加动作
     */
    private void addLiven(String livein) {
        // Maps an action name to an index, then the index to a LivenessTypeEnum; names are matched
        // case-sensitively.
        int position;
        switch (livein) {
            case "Eye":
                position = 0;
                break;
            case "Mouth":
                position = 1;
                break;
            case "HeadUp":
                position = 2;
                break;
            case "HeadDown":
                position = 3;
                break;
            case "HeadLeft":
                position = 4;
                break;
            case "HeadRight":
                position = 5;
                break;
            // An unknown name gets -1, which matches no case below, so it is dropped. A repeated
            // name such as "Eye&Eye" adds Eye twice.
            default:
                position = -1;
        }
        switch (position) {
            case 0:
                ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
                break;
            case 1:
                ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
                break;
            case 2:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                break;
            case 3:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                break;
            case 4:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                break;
            case 5:
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                break;
        }
    }

    /**
     * Acts only on an OK status once the inherited mIsCompletion flag is set, so partial progress
     * callbacks are ignored. A timeout shows the background view and the retry dialog, and any
     * other status does nothing here.
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLiveness);
        LogUtil.i("onLivenessCompletion: FaceStatusNewEnum：" + status);
        LogUtil.i("onLivenessCompletion: mIsCompletion：" + mIsCompletion);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();// 超时回调，加载超时弹框
        }
    }
    /**
     * 超时提示对话框
     */
    private void showMessageDialog() {
        // The dialog cannot be dismissed by touch or back, so the user must pick onRecollect or
        // onReturn.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.setReco(false);
        mTimeoutDialog.show();
        // Calls onPause directly while the dialog is up; onRecollect makes the matching direct
        // onResume call to rebuild the actions and collect again.
        onPause();
    }
    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        // Going through onResume again re-reads FaceType and resets the SDK action list before the
        // new capture.
        onResume();// 重新采集
    }

    /**
     * Closes with finish, not SetFinish, so no result bundle is set here; saved images are removed
     * later by onDestroy.
     */
    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();// 返回
    }
    /**
     * Orders the full-frame images by score and hands all of them to saveImage; the crop map is
     * only logged.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        LogUtil.i("getBestImage: ");
        LogUtil.i("imageSrcMap.size(): " + base64ImageSrcMap.size());
        LogUtil.i("imageCropMap.size(): " + base64ImageCropMap.size());
        // With no source images there is nothing to save or upload, and the screen stays open.
        if (base64ImageSrcMap == null || base64ImageSrcMap.size() <= 0) {
            return;
        }
        LogUtil.i("getBestImage: 1111111111");
        // Copies the entries into a list so they can be sorted; a HashMap itself has no order.
        List<Map.Entry<String, ImageInfo>> list = new ArrayList<>(base64ImageSrcMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
            @Override
            public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                // Each key needs at least three "_" segments with a numeric third one. Keys ending
                // in "_0.8" and "_0.95" sort as 0.95 first, because o2 is compared to o1 for
                // descending order.
                String key1 = o1.getKey();
                String[] keys1 = key1.split("_");
                // 按key中第三段的数值从大到小排序
                return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(keys1[2]));
            }
        });
        // Index 0 of the sorted list, the highest score, becomes the first entry of list_picmaibo.
        saveImage(list);//保存图片
    }
    private void saveImage(List<Map.Entry<String, ImageInfo>> list) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        // Sets the static save directory that Config uses, so every later Config save in the app
        // also points here.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clears the inherited thumbnail layout and any paths from an earlier capture before the
        // new ones are added.
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + list.size());
        int index = 0;
        for (Map.Entry<String, ImageInfo> entry : list) {
            index++;
            ImageInfo imageInfo = entry.getValue();
            Bitmap bitmap = Config.base64ToBitmap(imageInfo.getBase64());
            try {
                // The 1-based index keeps names distinct when several images are saved in the same
                // millisecond, for example detect_<millis>_1 and detect_<millis>_2.
                String faceName = "detect_" + System.currentTimeMillis() + "_" + index;
                Config.saveFile(bitmap, this, faceName);
                // The recorded path is SAVE_REAL_PATH/name.webp; upload and deletion rely on it
                // naming the file Config.saveFile wrote.
                String picmaibo = Config.SAVE_REAL_PATH + "/" + faceName + ".webp";
                LogUtil.i(TAG,"活体检测:图片路径 picmaibo："+picmaibo);
                list_picmaibo.add(picmaibo);
            } catch (IOException e) {
                // A failed save skips only that image; the others are still recorded and uploaded.
                e.printStackTrace();
            }
        }
        if (list_picmaibo.size() > 0) {
            // position is always 0, so the highest-scoring path is passed; the request itself
            // attaches every path in list_picmaibo.
            doUploadTest(list_picmaibo.get(position));//截取到照片上传后台调用核身接口进行实名认证
        }
    }
    /***
     * @param bitmapPath 图片路径
     * @param reqWidth   压缩比例 宽因子
     * @param reqHeight  压缩比例 高因子
     * @param quality    压缩质量
     * @param compressFormat 压缩格式
     * @return ByteArray
     */
    public static byte[] compressBitmapToBytes(String bitmapPath, int reqWidth, int reqHeight, int quality, Bitmap.CompressFormat compressFormat) {
        // Decodes the file already scaled down by calculateInSampleSize, then re-encodes it with
        // the given format and quality.
        Bitmap bitmap = getSmallBitmap(bitmapPath, reqWidth, reqHeight);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, output);
        byte[] result = output.toByteArray();
        // The bitmap is recycled once its bytes are copied out, so only the returned array stays
        // alive.
        bitmap.recycle();
        LogUtil.i("compressBitmapToBytes: Bitmap compressed success, size: " + result.length);
        return result;
    }
    /**
     * 根据路径获取图片并压缩返回bitmap
     *
     * @param filePath 文件路径
     * @param reqWidth 期望宽度
     * @param reqHeight 期望高度
     * @return Bitmap
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        // 首次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds true, the first decode only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 再次解析将inJustDecodeBounds设置为false,再根据获取的大小进行计算压缩
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second decode uses the computed sample size and returns the smaller bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
    /**
     * 计算压缩因子
     *
     * @param options   解析图片的配置信息
     * @param reqWidth  期望宽度
     * @param reqHeight 期望高度
     * @return inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 保存图片原宽高
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;
        int inSampleSize = 1;
        // 判断是否需要压缩
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            // 取宽高压缩比例中较小的值
            inSampleSize = (int) Math.min(originalHeight * 1.0f / reqHeight, originalWidth * 1.0f / reqWidth);
        }
        // Uses the smaller of the two ratios, cut down to an int. For a 3000x4000 image and a
        // 600x800 target both ratios are 5, giving 5. For 500 high, 1000 wide against 800x800, the
        // ratios are 0.625 and 1.25, the int is 0, and the floor of 1 applies.
        return Math.max(1, inSampleSize);
    }
    /**
     * Only delegates to the superclass; every exit path in this screen ends here.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 请求权限
     *
     * @param requestCode 请求权限的requestCode
     * @param permission  请求的权限
     */
    public void requestPermissions(int requestCode, String permission) {
        // Takes a single permission; a null or empty name is ignored.
        if (permission == null) {
            return;
        }
        if (permission.length() <= 0) {
            return;
        }
        try {
            // Runtime checks exist only from API 23, so on older versions nothing is asked here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkCallPhonePermission = this.checkSelfPermission(permission);
                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(permission);
                    // Asks only when the permission is not yet granted, wrapping the single name
                    // in an array for the platform call.
                    this.requestPermissions(new String[]{permission}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 询问授权回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (permissions.length == 0) return; // a request made while another was pending
        // The flag becomes true if any single result is granted, so the camera is asked again only
        // when every permission in the answer was refused.
        boolean isAllGranted = false;
        // 判断是否有权限被授予
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isAllGranted = true;
            }
        }
        // Re-asks for the camera only while the system still allows a rationale, which stops
        // repeated prompts after the user has chosen not to be asked again.
        if (!isAllGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            //用户拒绝授权了
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }
    /**
     * 上传接口 判断是否人脸认证
     */
    private void doUploadTest(String filePath) {
        // Sends the saved face images for server-side identity verification and dispatches on
        // respCode.
        String VERIFY_BAIDUFACE = UrlConstants.getBaiduFaceVerifyTwo();
        // This local map holds the request fields merId and appType and hides the field map with
        // the same name inside this method.
        Map<String, String> map = new HashMap<String, String>();
        map.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        map.put("appType", "android");
        // Cleared first, so a retry does not send the files of an earlier attempt.
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            File imgFile = new File(list_picmaibo.get(i));
            files.add(imgFile);
        }

        progressDialog.show();
        // The token from preferences authorises the multipart request; the files go under the part
        // name "jarFileList".
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest multipartRequest = new MultipartRequest(getActivity(), token,
                VERIFY_BAIDUFACE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: 返回成功" + response);
                //返回内容带有转义符时，去掉转义符和首尾引号
                if (response.contains("\\")) {
                    // Handles a body sent as an escaped JSON string: for "{\"respCode\":\"000\"}"
                    // wrapped in quotes, removing the backslashes leaves the quoted object, and
                    // cutting the first and last characters gives {"respCode":"000"}.
                    String s = response.replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + s);
                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }
                // Raw Map from Utils.parseJsonMap; every branch below reads respCode through
                // toString.
                Map map = Utils.parseJsonMap(response);
                if (map.get("respCode") != null) {
                    // "000" means the face was verified; CodeType then decides where to go next.
                    if (map.get("respCode").toString().equals("000")) {
                        LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                        Utils.showToast(getActivity(), "认证成功");
                        // CodeType "401" and "400" open XYKtActivity_new with one of two web
                        // addresses from UrlConstants_html; every other CodeType continues to
                        // payment.
                        if ("401".equals(CodeType)) {
                            Intent intent = new Intent(getActivity(), XYKtActivity_new.class);
                            intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_cancel_app());
                            startActivity(intent);
                        } else if ("400".equals(CodeType)) {
                            Intent intent400 = new Intent(getActivity(), XYKtActivity_new.class);
                            intent400.putExtra("content", new UrlConstants_html(getActivity()).getUrl_cancel_info());
                            startActivity(intent400);
                        } else {
                            try {
                                // Continues straight to the payment screen with the selected card.
                                HuifuFunctionValidation(cardId);//走交易
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (map.get("respCode").toString().equals("1005")) {
                        // "1005" shows the failure dialog with the pay-password option (status 0),
                        // while "1004" below hides it (status 1).
                        String desc = "验证失败";
                        if (map.containsKey("respDesc")) {
                            desc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), desc);
                        showExpDialog(cardId, 0);
                    } else if (map.get("respCode").toString().equals("1004")) {
                        String desc = "验证失败";
                        if (map.containsKey("respDesc")) {
                            desc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), desc);
                        showExpDialog(cardId, 1);
                    } else if (map.get("respCode").toString().equals("1001")) {
                        // "1001" fetches a new action list and relaunches detection without
                        // showing the dialog.
                        try {
                            getBaiduFaceVerifyType();//调用重新获取信息接口
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other code shows respDesc when present, or a fixed message, and
                        // closes through SetFinish.
                        String desc = "认证失败";
                        if (map.containsKey("respDesc")) {
                            desc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), desc);
                        SetFinish();
                    }
                } else {
                    // A response with no respCode is treated as a failure and closes the screen.
                    Utils.showToast(getActivity(), "请求失败!");
                    SetFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors also close through SetFinish, so the saved images are
                // deleted.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "认证失败");
                LogUtil.i("YanZi", "error," + "response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files, map);//map中为附带的请求参数

        mSingleQueue.add(multipartRequest);//将请求添加到队列中
        // The timeout is 60000 ms with one retry and a backoff multiplier of 1.0, so a retry waits
        // the same 60 seconds.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
    }

    /**
     * @param status 1:隐藏输入密码选项
     */
    public void showExpDialog(final String cardId, int status) {
        // Failure dialog with three choices: retry detection, close, or pay with the password.
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.custom_dailog_06, null);
        dialog.setCanceledOnTouchOutside(false);//设置点击外部不可取消
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView determine = (TextView) view.findViewById(R.id.determine);
        TextView mima = (TextView) view.findViewById(R.id.mima);
        View mimaview = view.findViewById(R.id.mimaview);
        // Status 1 hides both the password entry and its divider, so only retry and close remain.
        if (status == 1) {
            mima.setVisibility(View.GONE);
            mimaview.setVisibility(View.GONE);
        } else {
            mima.setVisibility(View.VISIBLE);
            mimaview.setVisibility(View.VISIBLE);
        }
        // The title view works as the retry button: it fetches new actions and relaunches this
        // screen.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "onClick: 点击了重试");
                try {
                    getBaiduFaceVerifyType();//调用重新获取信息接口
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetFinish();
                dialog.dismiss();
            }
        });
        // Switches to the six-digit password keypad for the same card.
        mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operateDialog(cardId);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shared exit path that returns the current transaction data to the caller and removes
     * temporary images.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CodeType", CodeType);
        bundle.putString("transAmt", transAmt);
        bundle.putString("content", content);
        bundle.putString("cardId", cardId);
        intent.putExtras(bundle);
        // Result code 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel that carries
        // CodeType, transAmt, content and cardId.
        setResult(0, intent);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Deletes every saved capture; onDestroy repeats this for exits that do not pass through
        // here.
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        finish();
    }

    /**
     * Back goes through SetFinish first so the result and cleanup happen, then the key still
     * reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 去汇付跳转
     *
     * @param cardId 银行卡id
     * @throws JSONException
     */
    public void HuifuFunctionValidation(String cardId) throws JSONException {
        // Builds the payment request from the card, device data and location, and moves to the
        // payment result screen.
        String city = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);//获取位置信息
        // A cached location shorter than two characters is replaced with Utils.getCSname, and the
        // new value is cached only if it contains "市".
        if (city.length() < 2) {
            city = Utils.getCSname(getApplicationContext());
            if (city.contains("市")) {
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION, city);
            }
        }
        // content is sent twice, as content and as chitchatTrand; the lat and lng fields fall back
        // to empty strings when no coordinates are stored.
        String params = "cardIdPay=" + cardId + "&agentIdPay=" + HttpRequest.agentId + "&merIdPay="
                + HttpRequest.merId + "&appipPay=" + HttpRequest.appip + "&versionIdPay="
                + HttpRequest.versionName + "&commodityInfoPay=商品&locationPay=" + city + "&appTypePay=android" +
                "&content=" + content + "&isTran=" + isTran + "&MinTran=" + MinTran + "&chitchatTrand=" + content + "&isC2c=" + isC2c +
                "&mac=" + HttpRequest.mac + "&imei=" + HttpRequest.IMEI +
                "&lat=" + PreferencesUtils.getString(getActivity(), PreferencesUtils.LATITUDE, "") + "&lng=" +
                PreferencesUtils.getString(getActivity(), PreferencesUtils.LONGITUDE, "") + "&appmessPay=" + HttpRequest.appmess;
        // The whole query string is encoded with Utils.getUrlEncode and passed as the "content"
        // extra.
        String url = Utils.getUrlEncode(params);
        Intent intent = new Intent(getActivity(), YlPayResultActivity_new.class);
        intent.putExtra("content", url);
        startActivity(intent);
        finish();
        // The shared FaceBean data and this screen's map are cleared after the hand-off, so they
        // cannot feed a second payment.
        FaceBean.cleaMap();
        if (map != null) {
            map.clear();
        }
    }

    /**
     * 输入交易密码
     */
    private void operateDialog(final String cardId) {
        // 创建自定义样式dialog
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        // Bottom-anchored keypad dialog for the six-digit pay password, shown for the given card.
        View view = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
        // 设置窗口的内容页面
        LinearLayout line_inputpaypwd = (LinearLayout) view.findViewById(R.id.line_inputpaypwd);
        leftButton = (ImageButton) view.findViewById(R.id.leftButton);
        line1 = (LinearLayout) view.findViewById(R.id.line1);
        line2 = (LinearLayout) view.findViewById(R.id.line2);
        line3 = (LinearLayout) view.findViewById(R.id.line3);
        line4 = (LinearLayout) view.findViewById(R.id.line4);
        line5 = (LinearLayout) view.findViewById(R.id.line5);
        line6 = (LinearLayout) view.findViewById(R.id.line6);
        line7 = (LinearLayout) view.findViewById(R.id.line7);
        line8 = (LinearLayout) view.findViewById(R.id.line8);
        line9 = (LinearLayout) view.findViewById(R.id.line9);
        line0 = (LinearLayout) view.findViewById(R.id.line0);
        linedel = (LinearLayout) view.findViewById(R.id.linedel);
        TextView title_tips = (TextView) view.findViewById(R.id.title_tips);//找回密码 点击事件
        TextView tv_tixianmoney = (TextView) view.findViewById(R.id.tv_tixianmoney);//显示交易金额
        tv_tixianmoney.setText("交易金额"+ transAmt+"元");
        // The forgot-password link opens ModifyPayPwdStep1Activity, closes this screen and calls
        // exitYlPay.
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//跳转到忘记密码界面
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                finish();
                BaseApplication.getInstance().exitYlPay();
            }
        });
        // 设置显示位置为底部
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Stretches the keypad container to the full screen width so the bottom-anchored dialog
        // spans the screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line_inputpaypwd
                .getLayoutParams();
        layoutParams.width = Utils.getScreenWidth(getActivity());
        line_inputpaypwd.setLayoutParams(layoutParams);

        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);
        // Returns the same cancel bundle as SetFinish but neither deletes the images nor clears
        // files; onDestroy handles those.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("CodeType", CodeType);
                bundle.putString("transAmt", transAmt);
                bundle.putString("content", content);
                bundle.putString("cardId", cardId);
                intent.putExtras(bundle);
                setResult(0, intent);
                dialog.dismiss();
                finish();
            }
        });

        // Each digit key appends one character through showText; verification starts automatically
        // at the sixth.
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showText("9");
            }
        });
        // Delete removes the last typed digit through nuberDel.
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nuberDel();
            }
        });
        // Not cancelable, so back does not dismiss the keypad; leaving goes through leftButton or
        // the forgot-password link.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Appends one digit and refreshes the mask boxes; key never grows past six because it is sent
     * and reset at exactly six.
     */
    public void showText(String textName) {
        key += textName;
        setKey();
        // On the sixth digit, for example after "1" to "6" giving "123456", the password is sent
        // and the keypad closes.
        if (key.length() == 6) {
            try {
                getVerifyPassword(cardId);
                // Reset after the call, which is safe because getVerifyPassword hashes key into
                // the request before it returns; clearing it earlier would send the hash of an
                // empty string.
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
            }
            dialog.dismiss();
        }
    }

    /**
     * 删除密码
     */
    private void nuberDel() {
        // An empty key makes delete do nothing, which avoids substring(0, -1).
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Clears all six boxes and then masks the first key.length() of them, so a delete also shrinks
     * the display.
     */
    void setKey() {
        char[] chars = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < chars.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }

    /**
     * Final cleanup for every exit: deletes the saved captures, clears files and dismisses the
     * password dialog if it was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        if (dialog != null) {
            dialog.dismiss();
        }

    }
    /**
     * 校验密码
     *
     * @throws JSONException
     */
    public void getVerifyPassword(final String cardId) throws JSONException {
        // Checks the typed pay password on the server and continues to payment when it matches.
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject obj = new JSONObject();
        String merId = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
        obj.put("merId", merId);
        // Only the MD5 hash of the typed digits is sent, never the digits themselves.
        obj.put("transPwd", MD5Util.md5(key));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                // "000" continues to payment with the card passed in, not the field.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        try {
                            HuifuFunctionValidation(cardId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a mismatch respDesc is shown when present and the screen closes
                        // without a retry; with no respCode the screen also just closes.
                        if (map.get("respDesc") != null) {
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        }
                        finish();

                    }
                } else {
                    finish();
                }
            }

            // On a request error the screen closes and a generic error message from the string
            // resources is shown.
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                Utils.showToast(getActivity(), getResources().getString(
                        R.string.error_prompt));

            }

        }.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
    /**
     * 再次请求重新获取信息接口
     *
     * @throws JSONException
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        // Asks the server for a new set of actions and, on success, restarts this screen with
        // them.
        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject obj = new JSONObject();
        obj.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                Map map = parseJsonMap(response);
                // When respCode is missing, only the progress dialog is dismissed and the screen
                // stays as it is.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {//认证成功
                        // baiduTime is given in seconds and stored in milliseconds, so "30" gives
                        // 30000; the value is static and also applies to later detections.
                        if (map.containsKey("baiduTime") && map.get("baiduTime") != null) {//判断是否返回秒数超时
                            FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(map.get("baiduTime").toString()) * 1000L;
                        }
                       // FaceType must be present on success, because it becomes the FaceType
                       // extra that onResume splits into actions.
                       String FaceType = map.get("FaceType").toString();//获取动作
                        LogUtil.i(TAG, "onClick: 点击了重试之后再次获取动作");
                        // Reuses the launching intent, so CodeType and the other extras carry over
                        // and only FaceType is replaced; the new instance starts as this one
                        // closes.
                        Intent intent = getIntent();
                        finish();//关闭当前页面
                        intent.putExtra("FaceType", FaceType);
                        startActivity(intent);//再次跳转到百度动作认证界面
                    } else if (map.get("respCode").toString().equals("1003")) {
                        // "1003" and all other codes are handled alike: show respDesc or a fixed
                        // message, then close through SetFinish.
                        String desc = "认证失败";
                        if (map.containsKey("respDesc")) {
                            desc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), desc);
                        SetFinish();
                    } else {
                        String desc = "认证失败";
                        if (map.containsKey("respDesc")) {
                            desc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), desc);
                        //关闭当前界面
                        SetFinish();
                    }
                }
            }

            // A failed request shows a message and closes through SetFinish.
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "获取信息失败");
                //关闭当前界面
                SetFinish();
            }
        }.postToken(url, obj, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
    /**
     * Returns this activity so the anonymous listeners and requests get the activity as their
     * context, not the inner class instance.
     */
    private Activity getActivity() {
        return this;
    }
}
