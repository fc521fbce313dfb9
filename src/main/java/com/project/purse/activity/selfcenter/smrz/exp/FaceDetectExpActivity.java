/*
 * Runs face capture on the SDK's liveness screen with an empty action list. When a capture
 * completes with status OK, it writes the images to files, uploads them in a single multipart
 * request and deletes them afterwards. The files list is shared: saveImages fills it, upload sends
 * it, and deleteImages empties it. On "000" the screen refreshes user info and closes once that
 * succeeds; any other reply or a network error closes it right away.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseApplication;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.url.getUserInfo;
import com.project.purse.util.widget.Config;
import com.project.purse.util.widget.ExampleApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸采集（只检测人脸，不做动作）：CodeType "200" 注册人脸（/baiduFaceRegisterTwo），"300" 更新人脸
 * （/baiduFaceRegisterUpdate）。成功后刷新用户信息（LIVETEST 等）再关闭。
 */
public class FaceDetectExpActivity extends FaceLivenessActivity {
    private static final String TAG = "FaceDetectExpActivity";
    /**
     * Any value other than "300", including null when the extra is missing, selects the register
     * endpoint in upload.
     */
    private String CodeType = "";
    private Dialog progressDialog;
    private RequestQueue mQueue;
    /**
     * Files written for the current capture; they are kept only until the upload reply or error
     * arrives.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CodeType = getIntent().getStringExtra("CodeType");
        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType);
        progressDialog = Utils.createLoadingDialog(this);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        BaseApplication.getInstance().addActivity(this);
        // License setup runs only if the Faceinit instance does not already report success.
        if (!Faceinit.getInstance(this).getSuccess()) {
            Faceinit.getInstance(this).initLicense();
        }
        // The shared static list is cleared and installed as the liveness type list, so detection
        // asks for no actions.
        ExampleApplication.livenessList.clear();
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        // An upload starts only for a completed OK result that has source images. If every image
        // fails to save, nothing is uploaded and the screen stays open.
        if (status == FaceStatusNewEnum.OK && mIsCompletion && base64ImageSrcMap != null) {
            saveImages(base64ImageSrcMap);
            if (files.size() > 0) {
                upload();
            }
        }
    }

    private void saveImages(HashMap<String, ImageInfo> srcMap) {
        // Paths below are rebuilt from SAVE_REAL_PATH, the name and ".webp", so they must match
        // where Config.saveFile writes.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clears entries from any earlier capture, so only this capture's images are uploaded.
        files.clear();
        int count = 0;
        for (Map.Entry<String, ImageInfo> entry : srcMap.entrySet()) {
            Bitmap bitmap = Config.base64ToBitmap(entry.getValue().getBase64());
            // The counter keeps names unique within one call, even when two images share the same
            // millisecond; for example, detect_<ms>_1 and detect_<ms>_2.
            String name = "detect_" + System.currentTimeMillis() + "_" + (++count);
            try {
                Config.saveFile(bitmap, this, name);
                files.add(new File(Config.SAVE_REAL_PATH + "/" + name + ".webp"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void upload() {
        // "300" selects the update endpoint; anything else registers.
        String url = "300".equals(CodeType) ? UrlConstants.getBaiduFaceRegisterUpdate() : UrlConstants.getBaiduFaceRegister();
        progressDialog.show();
        MultipartRequest request = new MultipartRequest(this, PreferencesUtils.getString(this, PreferencesUtils.TOKEN), url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Files are deleted before the reply is inspected, so they are removed
                        // whatever the outcome.
                        deleteImages();
                        Map<String, Object> map = Utils.parseJsonMap(response);
                        LogUtil.i(TAG, "onResponse: " + map);
                        if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                            Utils.showToast(FaceDetectExpActivity.this, "人脸采集成功");
                            // The same dialog is passed on, so it can cover the user-info refresh.
                            // The screen closes only when that refresh reports success.
                            getUserInfo info = getUserInfo.getInstance(FaceDetectExpActivity.this, progressDialog);
                            info.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                                @Override
                                public void getDataSuccess() {
                                    finish();
                                }
                            });
                            info.geturlinfo();
                        } else {
                            // Shows the server's respDesc when present, otherwise a generic
                            // failure message, and then closes.
                            Utils.showToast(FaceDetectExpActivity.this, map.get("respDesc") != null ? map.get("respDesc").toString() : "人脸采集失败");
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        deleteImages();
                        Utils.showToast(FaceDetectExpActivity.this, "人脸采集失败");
                        finish();
                    }
                }, "jarFileList", files, new HashMap<String, String>());
        // Each attempt waits up to 60 seconds, and a backoff multiplier of 1.0 keeps that fixed.
        // With one retry, a slow upload can be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(request);
    }

    // 采集的人脸图片上传后不留在存储里
    private void deleteImages() {
        for (File file : files) {
            Config.DeleteImage(this, file.getAbsolutePath());
        }
        // The list is emptied as well, so a later call finds no stale paths.
        files.clear();
    }
}
