/*
 * Runs a face liveness check as a login step and then signs the user in with the captured images.
 * onCreate reads the required actions from the FaceType extra, rebuilds the shared liveness list
 * and gives it to the face SDK config; the parent activity then runs detection and calls back into
 * onLivenessCompletion. When detection succeeds, the cropped images are sorted by the score held
 * in their keys and written to files. The files are uploaded in one multipart request with the
 * phone, location and IMEI. A "000" reply stores the session fields, loads user info and opens
 * MainActivity; any other outcome shows a message and closes. list_picmaibo holds the saved paths
 * shared by saveImage, doUploadTest and SetFinish, and SetFinish deletes those files whenever the
 * screen closes.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.evtevia.view.util.SystemUtil;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.util.widget.DefaultDialog;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.url.getUserInfo;
import com.project.purse.util.widget.Config;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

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

public class FaceLivenessExpActivity_login extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    private String TAG="活体检测 ";
    private DefaultDialog mDefaultDialog;
    private TimeoutDialog mTimeoutDialog;

    private String picmaibo = "";

    private String FaceType = "";
    /**
     * Paths of the images written by the latest saveImage run, in score order; they are uploaded
     * by doUploadTest and deleted by SetFinish.
     */
    private List<String> list_picmaibo = new ArrayList<>();
    private SharedPreferences sp;
    private Dialog progressDialog;
    private String loginName = "";
    private String loginPwd = "";
    private String location = "";
    /**
     * Placeholder until onCreate replaces it with the device value from SystemUtil.getIMEI.
     */
    private String IMEI = "000000000000000";
    RxPermissions rxPermissions = null;
    /**
     * Static, so every new instance replaces the queue in onCreate; doUploadTest adds its request
     * to whichever queue is current.
     */
    private static RequestQueue mSingleQueue = null;
    /**
     * Rebuilt from list_picmaibo just before each upload and passed to MultipartRequest under the
     * "jarFileList" part name.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Accumulates "@"-terminated news and title strings from a login reply; they are passed to
     * MainActivity as extras.
     */
    private String str_news = "";
    private String str_title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls go to the two-argument overload below, which asks only on API 23+ and only
        // for a permission not yet granted.
        requestPermissions(99, Manifest.permission.CAMERA);
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.verifyStoragePermissions(this);

        // A fresh Volley queue bound to the application context, so it does not keep a reference
        // to this activity.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());

        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(FaceLivenessExpActivity_login.this);
        }
        //将此 activity 交给 BaseApplication 集中管理
        BaseApplication.getInstance().addActivity(this);
        LogUtil.i(TAG, "onCreate: "+savedInstanceState);
        sp = getSharedPreferences("self", Context.MODE_PRIVATE);

        FaceType = getIntent().getStringExtra("FaceType");
        loginName = getIntent().getStringExtra("loginName");
        loginPwd = getIntent().getStringExtra("loginPwd");

        LogUtil.i(TAG," FaceType=" +FaceType +" loginName=" + loginName);

        // A stored location shorter than two characters counts as missing and is looked up again;
        // the new value is persisted only when it contains "市", so a failed lookup is retried on
        // the next launch.
        location = PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCATION);

        if(location.length()<2) {
            location = Utils.getCSname(getApplicationContext());
            if(location.contains("市")) {
                //判断位置信息是否正常，正常才保存
                PreferencesUtils.putString(getActivity(), PreferencesUtils.LOCATION,location);
            }

        }

        IMEI=SystemUtil.getIMEI(getActivity());
        LogUtil.i(TAG, "onCreate:城市 " + location);
        LogUtil.i(TAG, "onCreate:EIMI " + IMEI);

        // The face SDK license is initialised only when the Faceinit singleton reports no earlier
        // success.
        if(!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(getActivity()).initLicense();
        }


        //动态设置 type 用法
        ExampleApplication.livenessList.clear();

        // FaceType is expected to be non-null here. The shared liveness list was just cleared so
        // actions from an earlier screen do not carry over. A value such as "Eye&Mouth" is split
        // into ["Eye", "Mouth"] and each part is added in order; a value without "&" adds a single
        // action.
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:",str_FaceType[i]);
                addLiven(str_FaceType[i]);
            }
        } else {
            addLiven(FaceType);
        }


        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(getActivity());
        }

        // A second, reactive camera request; if it is denied, the app-settings dialog is shown so
        // the user can grant the permission by hand.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    LogUtil.i("accept: 申请的权限全部允许CAMERA");
                } else {
                    LogUtil.i("accept: 只要有一个权限被拒绝，就会执行");
                    AuthUtils.showToAppSettingDialog(getActivity(),2);
                }
            }
        });


        // The list is set on the SDK's shared config before detection starts, so the actions and
        // their order follow FaceType.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 根据需求添加活体动作
        config.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
        LogUtil.i("onCreate:当前指定的动作为： "+ExampleApplication.livenessList.toString());


        // The close button goes through SetFinish so any saved images are deleted before the
        // activity ends.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                LogUtil.i("mCloseView");
            }
        });

    }

    /**
     * Maps one action name to its liveness enum and appends it; names are case-sensitive, and an
     * unknown name adds nothing.
     */
    private void addLiven(String facetype) {

        switch (facetype){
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
        }


    }


    /**
     * Only the FaceType string is refreshed here; the SDK liveness list built in onCreate is not
     * rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG," FaceType=" +FaceType);
    }

    /**
     * The superclass runs first. Images are processed only on an OK status once mIsCompletion is
     * set; a timeout shows the background view and the retry dialog. Any other status does nothing
     * here.
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageMap, HashMap<String, ImageInfo> base64ImageCropMap,
                                     int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageMap, base64ImageCropMap, currentLivenessCount);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageMap,base64ImageCropMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by touch or back, so the user must pick retry or return;
     * onPause is then called directly to pause detection while it is shown.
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

    /**
     * Retry path: hides the dialog and background view and calls onResume directly to restart
     * detection.
     */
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

    /**
     * Return path: closes the screen with finish, not SetFinish, so no image cleanup runs here.
     */
    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }


    /**
     * 获取最佳图片
     */

    private void getBestImage(HashMap<String, ImageInfo> base64ImageMap, HashMap<String, ImageInfo> base64ImageCropMap) {
        // Only the cropped image map is used. If it is null or empty, nothing is saved or uploaded
        // and the screen stays open.
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {

            List<Map.Entry<String, ImageInfo>> list =
                    new ArrayList<>(base64ImageCropMap.entrySet());

            // 对获取的多张图进行排序，将评分最高的图，排到第一张
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                // 降序排序
                public int compare(Map.Entry<String, ImageInfo> o1,
                                   Map.Entry<String, ImageInfo> o2) {
                    // Each key must have at least three "_"-separated parts, and the third must
                    // parse as a float. For keys "x_y_0.91" and "x_y_0.87", comparing 0.87 to 0.91
                    // yields a positive result, so the 0.91 image sorts first.
                    String[] value1 = o1.getKey().split("_");
                    String[] value2 = o2.getKey().split("_");
                    return Float.valueOf(value2[2]).compareTo(Float.valueOf(value1[2]));
                }
            });
            // The sorted list is passed on, so the highest-scoring image becomes the first file
            // and the first upload part.
            saveImage(list);
        }
    }

    /**
     * 保存截图
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> imageMap) {
        // ibmp numbers the images from 1 so that names written within the same millisecond stay
        // distinct.
        int ibmp = 0;
        LogUtil.i(TAG,"活体检测 saveImage: ");
        // Sets the global save directory before any file is written; the paths built below depend
        // on it.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG,"imageMap "+imageMap.size());
        for (Map.Entry<String, ImageInfo> entry : imageMap) {
            ibmp = ibmp + 1;
            String base64Code = entry.getValue().getBase64();
            Bitmap bitmap = Config.base64ToBitmap(base64Code);
            try {
                // Produces names like "detect_T_1", "detect_T_2", where T is the current time in
                // milliseconds.
                String filename = "detect_" + System.currentTimeMillis() + "_" + ibmp;
                Config.saveFile(bitmap, getActivity(), filename);

                // Rebuilt from SAVE_REAL_PATH, the same filename and a ".webp" suffix, so it must
                // match where Config.saveFile writes.
                String picPath = Config.SAVE_REAL_PATH + "/" + filename + ".webp";

                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picPath);

                list_picmaibo.add(picPath);

            } catch (IOException e) {
                // A failed write only skips that image; its path is not recorded and the loop
                // continues with the rest.
                e.printStackTrace();
            }
        }


        // The upload runs only if at least one image was saved; otherwise the screen stays open
        // with nothing sent.
        if (list_picmaibo.size() > 0) {
            doUploadTest();
        }

    }




    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Does nothing for a null or empty permission, and nothing below API 23, where permissions are
     * granted at install. Exceptions from the request are printed and swallowed.
     */
    public void requestPermissions(int requestCode, String permission) {
        if (permission == null || permission.length() <= 0) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(permission);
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
        // isgranted becomes true if any single permission in the result was granted, not only if
        // all were.
        boolean isgranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isgranted = true;
            }
        }

        // When nothing was granted and the system still allows a rationale (the user has not
        // chosen "don't ask again"), the camera permission is requested again.
        if (!isgranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
            requestPermissions(99, android.Manifest.permission.CAMERA);
        }
    }


    /**
     * The request needs the saved images in list_picmaibo. The merId and token stored from an
     * earlier session are sent with the phone (loginName), location and IMEI.
     */
    private void doUploadTest() {
        String url0 = UrlConstants.getLoginVerify();//上传图片验证



        String per_merId = "";
        Map<String, String> params = new HashMap<String, String>();
        per_merId = PreferencesUtils.getString(getActivity(),PreferencesUtils.MERID);

        params.put("merId", per_merId);
        params.put("appType", "android");
        params.put("phone", loginName);
        params.put("location", location);
        params.put("IMEI", IMEI);

        // Cleared first so files from an earlier attempt are not sent again.
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            files.add(new File(list_picmaibo.get(i)));
        }


        // The loading dialog stays up until one of the two listeners below dismisses it.
        progressDialog.show();

        String token= PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);

        MultipartRequest multipartRequest = new MultipartRequest(getActivity(),token, url0,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功" + response);
                        Map map = Utils.parseJsonMap(response);
                        // A reply without respCode is treated as a failed request.
                        if (map.get("respCode") != null) {
                            LogUtil.d("YanZi","上传成功，开始处理是否是交易时发来的请求--------");
                            if (map.get("respCode").toString().equals("000")) {


                                PreferencesUtils.putString(getActivity(),PreferencesUtils.USERNAME,loginName);
                                // Missing keys fall back to "0" (or "" for realName), so each
                                // preference is always overwritten with a value.
                                PreferencesUtils.putString(getActivity(),PreferencesUtils.AUTHENTICATIONSTATUS,map.containsKey("isAuthentication") ? map.get("isAuthentication").toString() : "0");
                                PreferencesUtils.putString(getActivity(),PreferencesUtils.MERID, map.containsKey("merId") ? map.get("merId").toString() : "0");
                                PreferencesUtils.putString(getActivity(),PreferencesUtils.TOKEN, map.containsKey("token") ? map.get("token").toString() : "0");
                                PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME,map.containsKey("realName") ? map.get("realName").toString() : "");

                                if (map.containsKey("roleType") && map.get("roleType")!=null) {
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, map.get("roleType").toString());
                                } else {
                                    PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
                                }
                                List<Map<String, String>> listmap_quxian = new ArrayList<>();
                                // Each entry adds its news and title followed by "@"; two entries
                                // with news "A" and "B" append "A@B@". Entries without a key add
                                // nothing.
                                if (map.containsKey("newsInfo")) {
                                    List<Map<String, String>> list = (List<Map<String, String>>) map.get("newsInfo");
                                    for (int i = 0; i < list.size(); i++) {
                                        str_news = str_news + (list.get(i).containsKey("news") ? list.get(i).get("news").toString() + "@" : "");
                                        str_title = str_title + (list.get(i).containsKey("title") ? list.get(i).get("title").toString() + "@" : "");
                                    }
                                }

                                // MainActivity opens only after the user-info request reports
                                // success through the listener; the progress dialog is handed over
                                // for that request to use.
                                getUserInfo getUser = getUserInfo.getInstance(getActivity(), progressDialog);
                                getUser.geturlinfo();
                                getUser.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                                    @Override
                                    public void getDataSuccess() {
                                        LogUtil.i("getUserInfo 回调");
                                        MainStart();
                                    }
                                });

                            } else if(map.get("respCode").toString().equals("130")){
                                // Code "130" clears the saved password and login flag, then shows
                                // the cancel-login dialog without closing this screen.
                                sp.edit().putString("loginPwd","").apply();
                                sp.edit().putBoolean("login",false).apply();
                                AuthUtils.showCancelLoginDialog(getActivity());
                            }else {
                                // Any other code shows the server's respDesc when it has one,
                                // otherwise the default text, and closes through SetFinish.
                                String str_msg="认证失败，请使用密码登录！";
                                if (map.containsKey("respDesc")) {
                                    str_msg =map.get("respDesc").toString();
                                }
                                Utils.showToast(getActivity(),str_msg);
                                SetFinish();
                            }

                        } else {
                            Utils.showToast(getActivity(),"请求失败!");
                            SetFinish();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or parse failures after the retry policy is used up end here: a
                        // toast, then cleanup and close.
                        progressDialog.dismiss();
                        Utils.showToast(getActivity(),"认证失败");
                        LogUtil.i("YanZi","error,response = "+error.getMessage());
                        SetFinish();
                    }
                }, "jarFileList", files, params);



        mSingleQueue.add(multipartRequest);
        // A 15000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 15000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
    }


    /**
     * Shared exit path: clears the upload list, deletes every saved image path, then finishes the
     * activity.
     */
    private void SetFinish() {
        files.clear();
        if(list_picmaibo.size()>0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the cleanup through SetFinish, and the event still goes on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SetFinish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Password login with the stored credentials, using the same reply handling as the face upload
     * except for the fallbacks.
     */
    public void sendLoginRequest() throws JSONException {
        progressDialog.show();
        String loginUrl = UrlConstants.getloginCode();
        JSONObject params = new JSONObject();
        params.put("IMEI",IMEI);
        params.put("location",location);
        params.put("loginName",loginName);
        params.put("loginPwd",loginPwd);


        // An empty password stops here, after the loading dialog has already been shown.
        if(params.getString("loginPwd").equals("")) {
            return;
        }

        // The anonymous HttpRequest receives the reply through onResponse and onErrorResponse;
        // parseJsonMap is inherited from it.
        HttpRequest request = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                Map map = parseJsonMap(response);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {


                        PreferencesUtils.putString(getActivity(),PreferencesUtils.USERNAME,loginName);
                        // Unlike the upload path, these values are read without fallbacks, so the
                        // reply must contain isAuthentication, merId and token.
                        PreferencesUtils.putString(getActivity(),PreferencesUtils.AUTHENTICATIONSTATUS,map.get("isAuthentication").toString());
                        PreferencesUtils.putString(getActivity(),PreferencesUtils.MERID, map.get("merId").toString());
                        PreferencesUtils.putString(getActivity(),PreferencesUtils.TOKEN, map.get("token").toString());

                        if(map.containsKey("realName") && map.get("realName")!=null) {
                            PreferencesUtils.putString(getActivity(),PreferencesUtils.REALNAME, map.get("realName").toString());
                        }

                        if (map.containsKey("roleType") && map.get("roleType")!=null) {
                            roleType=map.get("roleType").toString();
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, map.get("roleType").toString());
                        } else {
                            PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
                            roleType="0";
                        }

                        List<Map<String, String>> listmap_quxian = new ArrayList<>();
                        if (map.containsKey("newsInfo")) {
                            List<Map<String, String>> list = (List<Map<String,String>>) map.get("newsInfo");
                            for (int i = 0; i < list.size(); i++) {
                                str_news = str_news+(list.get(i).containsKey("news") ? list.get(i).get("news").toString()+"@" : "");
                                str_title = str_title+(list.get(i).containsKey("title") ? list.get(i).get("title").toString()+"@" : "");
                            }
                        }
                        getUserInfo user=getUserInfo.getInstance(getActivity(), progressDialog);
                        user.geturlinfo();
                        user.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
                            @Override
                            public void getDataSuccess() {
                                LogUtil.i("getUserInfo 回调");
                                MainStart();
                            }
                        });//初始化获取用户信息数据
                    } else {
                        // Any non-"000" code, or a reply without respCode, sends the user to the
                        // login screen.
                        BaseActivity.startLogin(getActivity());
                    }
                } else {
                    BaseActivity.startLogin(getActivity());

                }
                // Dismissed after the reply is handled, while the user-info request started above
                // may still be running.
                progressDialog.dismiss();
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.post(loginUrl, params);
    }



    /**
     * Final success step, reached only from the user-info callback.
     */
    private void MainStart() {

        LogUtil.i(TAG, "MainStart: ");
        // commit writes synchronously, so the login flag, credentials and login time are on disk
        // before MainActivity starts.
        sp.edit().putString("username", loginName).commit();
        sp.edit().putString("loginPwd", loginPwd).commit();
        sp.edit().putBoolean("login",true).commit();
        sp.edit().putLong("loginTime",System.currentTimeMillis()).commit();

        // The news and title strings gathered from the login reply go to MainActivity as extras.
        Intent intent_main = new Intent(getActivity(), MainActivity.class);
        intent_main.putExtra("news",str_news);
        intent_main.putExtra("title",str_title);
        startActivity(intent_main);
        Utils.showToast(getActivity(),"登录成功");

        // Closes through SetFinish so the captured images are deleted once login has succeeded.
        SetFinish();

    }

    /**
     * Returns this activity, giving the anonymous listeners above a context without a qualified
     * this.
     */
    private Activity getActivity() {
        return this;
    }
}
