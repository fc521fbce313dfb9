/*
 * Runs a face liveness check with the actions named in the intent, saves the captured frames as
 * image files and uploads them in one multipart request to a verification endpoint chosen by the
 * CodeType extra. onCreate reads the extras, fills the shared ExampleApplication.livenessList
 * through addLiven and pushes that list into the SDK config. The SDK then calls
 * onLivenessCompletion, which either sorts and saves the frames (getBestImage, saveImage,
 * doUploadTest) or shows a timeout dialog. The saved paths in list_picmaibo are shared by the
 * upload, by SetFinish and by onDestroy, and the last two pass each path to Config.DeleteImage. On
 * success an "Update" flow moves on to SMS verification, while a "Cancel" flow shows a notice
 * dialog.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.project.purse.activity.selfcenter.sett.UpdateLoginPhoneSmsVActivity;
import com.project.purse.util.widget.DefaultDialog;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.widget.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLivenessExpActivity_update extends FaceLivenessActivity implements
        TimeoutDialog.OnTimeoutDialogClickListener {
    private String TAG = "活体检测更新账号或注销验证 ";
    private String picmaibo = "";
    /**
     * Only "Update" and "Cancel" are acted on: the value picks the upload URL, the extra form
     * field and what happens after a successful response.
     */
    private String CodeType = "";//账号注销更新
    /**
     * Action names joined by "&"; for example "Eye&Mouth" becomes Eye then Mouth in the liveness
     * list, and names addLiven does not know are dropped.
     */
    private String FaceType = "";//眨眼 张嘴 摇头
    /**
     * Defaults to "0" when the extra is absent; it is sent as a form field only for "Update" and
     * is forwarded to the SMS screen.
     */
    private String updateLogin = "";//新手机号

    /**
     * Absolute paths of the saved frames in descending score order; they are rebuilt on each
     * completion and deleted on close or destroy.
     */
    private List<String> list_picmaibo = new ArrayList<String>();//活体检测时获取的图片
    /**
     * Static, and replaced with a new queue on every onCreate.
     */
    private static RequestQueue mSingleQueue;//请求队列
    /**
     * Rebuilt from list_picmaibo just before each upload.
     */
    private List<File> files = new ArrayList<File>();//要上传的图片
    private DefaultDialog mDefaultDialog;
    private Dialog progressDialog;
    private TimeoutDialog mTimeoutDialog;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests use code 99, and onRequestPermissionsResult does not look at the code.
        requestPermissions(99, Manifest.permission.CAMERA);
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.verifyStoragePermissions(FaceLivenessExpActivity_update.this);//判断是否有存储权限
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        BaseApplication.getInstance().addActivity(this);
        sp = getSharedPreferences("self", 0);
        LogUtil.i(TAG, "onCreate: " + savedInstanceState);
        CodeType = getIntent().getStringExtra("CodeType");
        FaceType = getIntent().getStringExtra("FaceType");
        updateLogin = getIntent().getStringExtra("updateLogin");
        updateLogin = updateLogin == null ? "0" : updateLogin;
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {//activity是否授权成功，false表示许可失败
            // 调用鉴权接口
            Faceinit.getInstance(getActivity()).initLicense();
        }
        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType + " FaceType=" + FaceType + " updateLogin=" + updateLogin);
        // livenessList is static state in ExampleApplication, so it is cleared here; otherwise
        // actions from an earlier launch would add up with this one's.
        ExampleApplication.livenessList.clear();
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);
                addLiven(str_FaceType[i]);
            }
        } else {
            addLiven(FaceType);
        }
        // Only the action list of the SDK's current config is replaced; every other setting is
        // kept.
        FaceConfig mFaceConfig = FaceSDKManager.getInstance().getFaceConfig();
        mFaceConfig.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(mFaceConfig);
        LogUtil.i("onCreate:当前指定的动作为： " + ExampleApplication.livenessList.toString());
        // mCloseView comes from the superclass; closing goes through SetFinish so saved frames are
        // deleted before finishing.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                LogUtil.i("mCloseView");
            }
        });
    }

    /**
     * Case-sensitive exact match from a name to an SDK action; a repeated name adds the action
     * twice, and unknown names add nothing.
     */
    private void addLiven(String str_FaceType) {
        switch (str_FaceType) {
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
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        // Frames are processed only when the status is OK and the superclass flag mIsCompletion is
        // set; a timeout shows the retry dialog instead, and other statuses are left to the
        // superclass.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so it only closes through
     * onRecollect or onReturn; onPause is called directly to pause the superclass's detection
     * while the dialog is up.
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
        if (mTimeoutDialog != null) mTimeoutDialog.dismiss();
        finish();//结束当前的activity的生命周期
    }


    /**
     * Only the source-image map is used; the crop map is ignored. Each key's third "_"-separated
     * field is read as a float score and entries are sorted high to low, so keys ending in _0.93
     * and _0.71 come out in that order. A null or empty map saves and uploads nothing.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        // 按图片key中的分值从高到低排序
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> imageList = new ArrayList<>(base64ImageSrcMap.entrySet());
            Collections.sort(imageList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String string1 = o1.getKey();
                    String[] array1 = string1.split("_");
                    String p1 = array1[2];
                    String string2 = o2.getKey();
                    String[] array2 = string2.split("_");
                    String p2 = array2[2];
                    return Float.valueOf(p2).compareTo(Float.valueOf(p1));
                }
            });
            saveImage(imageList);
        }
    }

    //活体检测时获取的图片
    private void saveImage(List<Map.Entry<String, ImageInfo>> imageMap) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        // SAVE_REAL_PATH is a static Config field, so this assignment also changes it for any
        // other code that reads it.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        mImageLayout.removeAllViews();
        // Cleared so paths from an earlier completion are not uploaded again.
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + imageMap.size());
        int i = 0;
        for (Map.Entry<String, ImageInfo> entry : imageMap) {
            i++;
            Bitmap bitmap = Config.base64ToBitmap(entry.getValue().getBase64());
            try {
                String filename = "detect_" + System.currentTimeMillis() + "_" + i;
                Config.saveFile(bitmap, getActivity(), filename);
                String picmaibo = Config.SAVE_REAL_PATH + "/" + filename + ".webp";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                list_picmaibo.add(picmaibo);//添加到list中
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (list_picmaibo.size() > 0) {
            doUploadTest();//进行上传
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Null or empty names are ignored; below API 23 nothing is requested. On newer versions the
     * system dialog is shown only for a permission not yet granted, and any exception is printed
     * and swallowed.
     */
    public void requestPermissions(int requestCode, String permission) {
        if (permission == null || permission.length() <= 0) {
            return;
        }
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.M) {
                int ret = checkSelfPermission(permission);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result arrives when the request was interrupted, so there is nothing to act on.
        if (permissions.length == 0) return; // a request made while another was pending
        // Stays true only when no permission in the result was granted; a single grant clears it.
        boolean needRequest = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                needRequest = false;
            }
        }

        // Re-asks only for the camera, and only when the system says a rationale should be shown,
        // meaning the user has denied it before without blocking further prompts.
        if (needRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    //上传
    private void doUploadTest() {
        String url = "";
        Map<String, String> param = new HashMap<>();
        // "Update" sends updateLogin as a form field; "Cancel" sends no fields.
        if (CodeType.equals("Update")) {
            param.put("updateLogin", updateLogin);
            url = UrlConstants.getBaiduFaceUpdateLoginPhoneVerify();
        } else if (CodeType.equals("Cancel")) {
            url = UrlConstants.getBaiduFaceCancelLoginPhoneVerify();
        }
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            files.add(new File(list_picmaibo.get(i)));//将要上传的文件放入这个files中
        }
        progressDialog.show();
        // The stored login token is passed into MultipartRequest together with the URL and the
        // files.
        String RequestToken = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);//登录token
        MultipartRequest multipartRequest = new MultipartRequest(getActivity(), RequestToken, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: 返回成功" + s);
                // Handles a JSON body returned as an escaped string: every backslash is removed
                // and the first and last characters are cut. For example "{\"respCode\":\"000\"}"
                // in quotes becomes "{"respCode":"000"}", then {"respCode":"000"}.
                if (s.contains("\\")) {
                    String new_response = s.replace("\\", "");//消除\为了生成Map<String,Object>
                    LogUtil.i(TAG, "onResponse: s=" + new_response);
                    s = new_response.substring(1, new_response.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + s);
                }
                LogUtil.i(TAG, "onResponse2:22 response=" + s);
                Map<String, Object> response_map = Utils.parseJsonMap(s);
                LogUtil.i("onResponse: " + response_map.toString());
                // "000" means success; another code shows respDesc, or a default text, and closes
                // through SetFinish; a missing respCode shows a generic failure.
                if (response_map.get("respCode") != null) {
                    if (response_map.get("respCode").toString().equals("000")) {
                        LogUtil.d("Kestrel", "上传成功，开始处理是否是交易时发来的请求--------");
                        // finish() rather than SetFinish is used here, so the uploaded frames are
                        // removed later by onDestroy.
                        if (CodeType.equals("Update")) {
                            Utils.showToast(getActivity(), "认证成功");
                            Intent intent = new Intent(getActivity(), UpdateLoginPhoneSmsVActivity.class);// 换手机号短信验证
                            intent.putExtra("CodeType", "Update");
                            intent.putExtra("updateLogin", updateLogin);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                            finish();
                        } else if (CodeType.equals("Cancel")) {
                            AuthUtils.showDialogUpdate(getActivity(), sp, "系统提示", response_map.containsKey("respDesc") ? response_map.get("respDesc").toString() : "注销申请已提交，请耐心等待!\n时间预计在3~6个工作日之间", 0);
                        }
                    } else {
                        Utils.showToast(getActivity(), response_map.containsKey("respDesc") ? response_map.get("respDesc").toString() : "认证失败");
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
                // Covers network failures and a request whose retry has also failed; saved frames
                // are deleted before closing.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "认证失败");
                LogUtil.i("Kestrel", "error,response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files, param);
        // The files go out under the part name "jarFileList". With the policy set below, Volley's
        // backoff of 1.0 doubles the timeout for the single retry, so the first attempt waits
        // 60000 ms and the retry waits 120000 ms.
        mSingleQueue.add(multipartRequest);
        // 超时60秒，重试1次
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1.0f));
	}

    /**
     * list_picmaibo is not cleared here, so onDestroy passes the same paths to DeleteImage again
     * before clearing it.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));//删除图片
            }
        }
        files.clear();
        this.finish();
    }

    @Override//点击物理返回键执行此方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back still reaches the superclass after SetFinish, which may handle it as well.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Deletes the frames on every path that ends the activity, including onReturn and a
        // successful "Update".
        super.onDestroy();
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));//删除图片
            }
        }
        list_picmaibo.clear();
        files.clear();
    }

    /**
     * 设置检测过程参数
     */
    private void setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);
        config.setBlurnessValue(0.7f);
        config.setBrightnessValue(82.0f);
        config.setHeadPitchValue(8);
        config.setHeadRollValue(8);
        config.setHeadYawValue(8);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setSound(true);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * Gives anonymous listeners this activity as their context.
     */
    private Activity getActivity() {
        return this;
    }
}
