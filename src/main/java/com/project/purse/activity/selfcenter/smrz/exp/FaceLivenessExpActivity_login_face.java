/*
 * Runs a face liveness check with the actions named in the "FaceType" intent extra, saves the
 * captured frames as image files, uploads them in one multipart request, and on a "000" reply
 * sends a second request that turns face login on. onCreate fills the shared liveness list and
 * passes it to the SDK config. onLivenessCompletion either ranks and saves the frames or shows a
 * timeout dialog. saveImage fills list_picmaibo, which doUploadTest turns into files. SetFinish
 * and onDestroy both delete the saved images.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.widget.Config;
import com.project.purse.util.widget.DefaultDialog;
import com.project.purse.util.widget.ExampleApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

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

public class FaceLivenessExpActivity_login_face extends FaceLivenessActivity implements
        TimeoutDialog.OnTimeoutDialogClickListener {
    private DefaultDialog mDefaultDialog;
    private Dialog progressDialog;
    //提示 dialog
    private TimeoutDialog mTimeoutDialog;
    /**
     * Static, so it is shared by every instance, and it is replaced with a new queue on each
     * onCreate.
     */
    private static RequestQueue mSingleQueue;
    RxPermissions rxPermissions = null;
    private String TAG = "人脸登录开启验证";

    private String picmaibo = "";
    private String FaceType = "";
    /**
     * Paths of the frames saved by the latest saveImage call, best score first; the upload and
     * both cleanup paths read it.
     */
    private List<String> list_picmaibo = new ArrayList<>();
    /**
     * Rebuilt from list_picmaibo before each upload and cleared on exit.
     */
    private List<File> files = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        /**
         * 打开系统相机、读写权限
         */
        requestPermissions(99, Manifest.permission.CAMERA);
        // Both calls use the local overload below, which does nothing below API 23 or when the
        // permission is already granted.
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        LogUtil.i(TAG, "onCreate: " + bundle);
        // Several actions may be joined by "&": for example "Eye&Mouth" adds Eye and then Mouth,
        // in that order.
        FaceType = getIntent().getStringExtra("FaceType");
        BaseApplication.getInstance().addActivity(this);
        LogUtil.i(TAG, "onCreate: FaceType=" + FaceType);
        //如果未初始化授权
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(getActivity()).initLicense();//未初始化成功，重新初始化
        }
        // livenessList is static in ExampleApplication, so it is cleared first; otherwise actions
        // from an earlier run would pile up.
        ExampleApplication.livenessList.clear();
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int j = 0; j < str_FaceType.length; j++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[j]);
                addLiven(str_FaceType[j]);
            }
        } else {
            addLiven(FaceType);
        }

        // The config is read, given the new action list, and written back, so the SDK checks only
        // the actions chosen here.
        FaceConfig livenessConfig = FaceSDKManager.getInstance().getFaceConfig();
        livenessConfig.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(livenessConfig);
        LogUtil.i(TAG, "onCreate:当前指定的动作为： "
                + ExampleApplication.livenessList.toString());
        // The close button goes through SetFinish, so the saved frames are deleted before the
        // screen closes.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                LogUtil.i("mCloseView");
            }
        });
    }

    /**
     * Matching is exact and case-sensitive. Unknown names are skipped, and a name given twice adds
     * its action twice.
     */
    private void addLiven(String str_liven) {
        switch (str_liven) {
            case "Eye":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
                break;
            case "Mouth":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
                break;
            case "HeadUp":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                break;
            case "HeadDown":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                break;
            case "HeadLeft":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                break;
            case "HeadRight":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                break;
            default:
                break;
        }

    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLiveness);
        // Frames are handled only when the status is OK and the inherited mIsCompletion flag is
        // set. A timeout shows the dialog, and any other status gets no handling here beyond the
        // superclass call.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if(status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must pick recollect or return. onPause is called
     * to halt detection while it is shown.
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.setReco(false);
        mTimeoutDialog.show();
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
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    /**
     * 获取最优帧
     *
     * @param cropMap
     * @param bmpMap
     */
    private void getBestImage(HashMap<String, ImageInfo> cropMap,
                              HashMap<String, ImageInfo> bmpMap) {
        // A null or empty map does nothing, so no upload is sent.
        if (bmpMap != null && bmpMap.size() > 0) {
            // 获取到原图的 key_value
            List<HashMap.Entry<String, ImageInfo>> listCrop = new ArrayList<HashMap.Entry<String, ImageInfo>>(bmpMap.entrySet());
            // 按 key 中的分值从高到低排序
            Collections.sort(listCrop, new Comparator<HashMap.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    // The score is the third "_"-separated part of the key: a key "a_b_0.92" gives
                    // 0.92. Comparing o2 to o1 sorts high to low, so 0.95 comes before 0.80.
                    Float o1Float = Float.valueOf(o1.getKey().split("_")[2]);
                    Float o2Float = Float.valueOf(o2.getKey().split("_")[2]);
                    return o2Float.compareTo(o1Float);
                }
            });
            //保存
            saveImage(listCrop);
        }
    }
    /**
     * 序列图处理
     *
     * @param listCrop 所有图集合
     */

    private void saveImage(List<HashMap.Entry<String, ImageInfo>> listCrop) {
        LogUtil.i(TAG,"活体检测 saveImage: ");
        // The path strings built below assume each file lands in this directory with a ".webp"
        // suffix.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clears the inherited image layout before the new frames are handled.
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + listCrop.size());
        int counts = 0;
        for (HashMap.Entry<String, ImageInfo> map : listCrop) {
            counts++;
            Bitmap bitmap = Config.base64ToBitmap(map.getValue().getBase64());
            try {
                // The name joins the current millis and a counter starting at 1, such as
                // "detect_<millis>_1", so frames saved in the same millisecond still get different
                // names.
                String faceCropPic = "detect_" + System.currentTimeMillis() + "_" + counts;
                Config.saveFile(bitmap, getActivity(), faceCropPic);
                String picmaibo = Config.SAVE_REAL_PATH + "/" + faceCropPic + ".webp";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                list_picmaibo.add(picmaibo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (list_picmaibo.size() > 0) {
            doUploadTest();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 动态申请权限
     *
     * @param requestCode
     * @param permission
     */
    public void requestPermissions(int requestCode, String permission) {
        // A null or empty permission name is ignored.
        if (permission == null || permission.length() <= 0) {
            return;
        }
        try {
            // Below API 23 nothing is requested. Any exception is printed and swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) return; // a request made while another was pending
        // granted becomes true if any result equals 0 (PERMISSION_GRANTED). Only when none is
        // granted and the camera rationale should be shown is the camera asked for again.
        boolean granted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == 0) {
                granted = true;
            }
        }
        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    /**
     * 上传提交序列图
     */
    private void doUploadTest() {

        // The map is empty, so the request carries only the files under the "jarFileList" part
        // name.
        HashMap<String, String> mMap = new HashMap<>();
        String url = UrlConstants.getBaiduFaceVerifyTwo();
        files.clear();
        //遍历集合
        for (int i = 0; i != list_picmaibo.size(); i++) {
            files.add(new File(list_picmaibo.get(i)));
        }
        progressDialog.show();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest mMultipartRequest = new MultipartRequest(getActivity(),
                token, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: 返回成功" + response);
                // 去掉转义字符及外层引号
                if (response.contains("\\")) {
                    String s = response.replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + s);
                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }
                LogUtil.i(TAG, "onResponse2:22 response=" + response);
                Map<String, Object> map = Utils.parseJsonMap(response);
                LogUtil.i("onResponse: " + map.toString());
                // "000" goes on to enable face login. Any other code shows respDesc, or a default
                // text, and exits through SetFinish; a missing respCode shows "请求失败!" and also
                // exits.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                        Utils.showToast(FaceLivenessExpActivity_login_face.this.getActivity(), "认证成功");
                        // A JSONException can only come from building the request body. It is
                        // printed, and the screen stays open.
                        try {
                            sendSetLoginFaceType();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String msg = "认证失败";
                        if (map.containsKey("respDesc")) {
                            msg = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), msg);
                        SetFinish();
                    }
                } else {
                    Utils.showToast(getActivity(), "请求失败!");
                    SetFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "认证失败");
                LogUtil.i("YanZi", "error,response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files, mMap);
        mSingleQueue.add(mMultipartRequest);
        // Waits 60000 ms per try, with 1 retry and a backoff multiplier of 1.0.
        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * Deletes each saved frame and then finishes; it does not clear list_picmaibo, so onDestroy
     * runs the same deletion again.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        finish();
    }

    /**
     * 按键监听
     *
     * @param keyCode 按键
     * @param event   事件
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cleans up and finishes, and the event is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that skip SetFinish, such as onReturn or finishing after face login is
        // enabled.
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        list_picmaibo.clear();
        files.clear();
    }

    //发送人脸登录开启
    public void sendSetLoginFaceType() throws JSONException {

        // Shown here and dismissed in both the success and error callbacks.
        progressDialog.show();

        String url = UrlConstants.getSetLoginFaceType();
        JSONObject mJsonObject = new JSONObject();

        // Sends "1" as loginFaceType, the value used to switch face login on.
        mJsonObject.put("loginFaceType", "1");

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i("onResponse: " + map.toString());
                // Only "000" shows the toast and closes the screen. Other replies and errors only
                // dismiss the dialog, so the user stays on this screen.
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        Utils.showToast(FaceLivenessExpActivity_login_face.this.getActivity(), "开启成功");
                        FaceLivenessExpActivity_login_face.this.finish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
            }
        }.postToken(url, mJsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Gives the anonymous listeners and helper calls the activity as a Context.
     */
    private Activity getActivity() {
        return this;
    }

}
