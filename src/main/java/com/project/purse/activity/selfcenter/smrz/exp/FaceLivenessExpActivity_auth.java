/*
 * Runs a face liveness check while recording the screen, then saves the captured face frames and
 * either uploads them with the recording or returns their paths to the caller. onCreate reads
 * CodeType, asks for permissions, binds RecordService, builds a random action list that always
 * ends with Eye, and shows a dialog whose button starts the screen-capture consent flow. When the
 * base screen reports success, the frames are sorted by score and saved as PNGs, and recording
 * stops. With CodeType "200" the files go up in one multipart request; otherwise result 200
 * carries type "1" and the paths. A timeout opens a dialog to retry or quit, and back or close
 * returns type "0".
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.project.purse.R;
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
import java.util.Random;

/**
 *人脸录屏：
 * 弹窗处理，上传图片，失败成功图片处理及回调处理，
 * 权限处理，屏幕录制处理，录屏文件处理及退出|异常等处理
 */
public class FaceLivenessExpActivity_auth extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {
    private String TAG = "活体检测 评分采集";
    /**
     * Overwritten in onCreate; only the exact value "200" leads saveImage to upload, and any other
     * value returns the paths instead.
     */
    private String CodeType = "100";//据此判断是否需要上传到服务器 200上传，其他不上传

    private DefaultDialog mDefaultDialog;
    private TimeoutDialog mTimeoutDialog;
    /**
     * Absolute paths of the saved PNGs in descending score order, with the recording path added
     * last; doUploadTest uploads it, or it is returned under "content".
     */
    private ArrayList<String> list_picmaibo = new ArrayList<String>();
    /**
     * Static, yet rebuilt from the application context on every onCreate, so the newest instance's
     * queue is the one requests go to.
     */
    private static RequestQueue mSingleQueue;

    /*录屏功能所需资源*/
    private static final int REQUEST_CODE = 1;
    /**
     * RECORD_REQUEST_CODE tags the screen-capture consent intent; STORAGE and AUDIO tag runtime
     * permission requests, and AUDIO also marks the deferred recording start.
     */
    private static final int RECORD_REQUEST_CODE = 101;
    private static final int STORAGE_REQUEST_CODE = 102;
    private static final int AUDIO_REQUEST_CODE = 103;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * Null until onServiceConnected runs and again after a disconnect; requestPermission,
     * saveImage and onDestroy call it directly.
     */
    private RecordService recordService;
    /**
     * Screen-capture grant held while the audio permission is asked; pendingData doubles as the
     * flag that a start is waiting.
     */
    private int pendingResultCode;
    private Intent pendingData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());

        /*录屏功能所需资源初始化*/
        projectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);

        // A caller that passes no CodeType gets "200", so uploading is the default.
        CodeType = getIntent().getStringExtra("CodeType");
        if (CodeType == null) {
            CodeType = "200";
        }
        LogUtil.i("onCreate: CodeType:" + CodeType);
        // Each call goes through the helper below and only asks on API 23+ when the permission is
        // not yet granted.
        requestPermissions(99, Manifest.permission.CAMERA);
        requestPermissions(99, Manifest.permission.RECORD_AUDIO);
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Config.verifyStoragePermissions(FaceLivenessExpActivity_auth.this);
        final Intent service = new Intent(this, RecordService.class);
        // Binding is asynchronous, so recordService stays null until the connection callback runs.
        bindService(service, connection, Context.BIND_AUTO_CREATE);

        // livenessList is a shared static list; clearing it stops actions from earlier launches
        // from piling up.
        ExampleApplication.livenessList.clear();
        //定义一个list,然后将活体动作枚举传入
        List dongzuo =new ArrayList();
        dongzuo.add("Mouth");
        dongzuo.add("HeadUp");
        dongzuo.add("HeadDown");
        dongzuo.add("HeadRight");
        // Draws three of the four names without replacement, since each pick is removed. For
        // example, if "HeadUp" comes first, the next draw is from Mouth, HeadDown and HeadRight,
        // so no action repeats and HeadLeft is never chosen here.
        for (int i=0;i<3;i++){
            //将list中的数据随机匹配
            String suijidongzuo = (String) dongzuo.get(new Random().nextInt(dongzuo.size()));
            dongzuo.remove(suijidongzuo);
            //传入匹配到的值查找对应枚举
            addLiven(suijidongzuo);
        }
        //必须有眨眼
        ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
        // The list now always has four entries: the three random actions in draw order, then Eye.
        LogUtil.i("66666666，onCreate:当前指定的动作为： "+ ExampleApplication.livenessList.toString());

        //获取本地文件权限
        if (ContextCompat.checkSelfPermission(FaceLivenessExpActivity_auth.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(FaceLivenessExpActivity_auth.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        }
        //获取录制音频权限
        if (ContextCompat.checkSelfPermission(FaceLivenessExpActivity_auth.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(FaceLivenessExpActivity_auth.this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQUEST_CODE);
        }

        // The close button ends through SetFinish, which reports type "0" to the caller; onResume
        // sets the same listener again.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SetFinish();
            }
        });
        //未初始化时进行版本初始化
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(getActivity()).initLicense();
        }

        //添加活动管理
        BaseApplication.getInstance().addActivity(getActivity());

        //以下设置眨眼为必须活体动作
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 根据需求添加活体动作
        config.setLivenessTypeList(ExampleApplication.livenessList);
        // The SDK config takes the list built above, so the random actions must be chosen before
        // this call.
        FaceSDKManager.getInstance().setFaceConfig(config);
        // Screen capture through MediaProjection needs API 21; below that, type 0 only offers to
        // exit.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            LogUtil.e(TAG,"66666666，该设配为Android5.0以下接口");
            showBindcardDialog(0);

        }else{
            showBindcardDialog(1);
        }
    }

    /**
     * Kept as a field so onDestroy can dismiss a dialog still showing.
     */
    Dialog dialogs=null;
    /**
     * Type 0 shows an unsupported-device message and finishes on the button; any other type starts
     * the capture consent flow. The second button is hidden and outside touches are ignored, so
     * the single button is the only way out.
     */
    public void showBindcardDialog(int type) {
        dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        dialogs.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.new_prompt_dialog, null);
        TextView tv_title = (TextView) v.findViewById(R.id.txt_title);
        TextView btn_bind = (TextView) v.findViewById(R.id.bt_bind);
        if (type==0){
            tv_title.setText("当前设备不支持人脸视频操作，请更换手机尝试！");
            btn_bind.setText("退出");
        }else{
            tv_title.setText("需进行录屏操作");
            btn_bind.setText("现在开始");
        }
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
                if (type==0){
                    finish();
                }else{
                    requestPermission();
                }
            }
        });
        TextView btn_nobind = (TextView) v.findViewById(R.id.bt_nobind);
        btn_nobind.setVisibility(View.GONE);
        dialogs.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the first back press keeps the dialog from being dismissed by Back;
                // repeats and other keys go to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    LogUtil.i("onKey: 11111");
                    return true;
                } else {
                    LogUtil.i("onKey: 22222");
                    return false;
                }
            }
        });
        dialogs.setContentView(v);
        if (dialogs!=null){
            dialogs.show();
        }
    }




    /**
     * Unknown names are ignored; the "Eye" and "HeadLeft" cases are never reached from onCreate's
     * draw list but map like the others.
     */
    private void addLiven(String dongzuo) {
        //添加已确定的动作
        switch (dongzuo){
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
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        //返回
        mCloseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SetFinish();
            }
        });
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        LogUtil.i("onLivenessCompletion: "+(FaceLivenessActivity.s));
        // Images are saved only when the status is OK and the base class's mIsCompletion is set; a
        // timeout opens the retry dialog, and other statuses do nothing here.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else {
            //提示超时处理
            if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
                if (mViewBg != null) {
                    mViewBg.setVisibility(View.VISIBLE);
                }
                showMessageDialog();
            }
        }
    }

    //自定义超时提示
    private void showMessageDialog() {
        // The dialog cannot be cancelled by touch or Back, so the user must choose onRecollect or
        // onReturn.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.setReco(true);
        mTimeoutDialog.show();
        // onPause is called directly to halt detection while the dialog is up; onRecollect resumes
        // it by calling onResume.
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
        // Hides the background and resumes the detection paused in showMessageDialog.
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        // Returning from a timeout finishes without setResult, unlike SetFinish.
        finish();
    }

    /**
     * 将原始图片按key中的分值从高到低排序后保存
     *
     * @param base64ImageCropMap
     * @param base64ImageSrcMap
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        // A null or empty map saves nothing, so recording continues and the activity stays open.
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> listImageSrcList = new ArrayList<>(base64ImageSrcMap.entrySet());

            Collections.sort(listImageSrcList, new Comparator<Map.Entry<String, ImageInfo>>() {

                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {

                    // Each key must have at least three parts split by "_", with a float in the
                    // third. Comparing o2 to o1 sorts high to low: keys scoring 0.9 and 0.7 give
                    // the 0.9 entry first.
                    String key1 = o1.getKey().split("_")[2];
                    //通过Float.valueOf()将字符串转为float类型，compareTo()用于比较两个float的大小
                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(key1));
                }

            });
            saveImage(listImageSrcList);
        }
    }

    /**
     * 保存图片
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> list) {
        LogUtil.i(TAG, "活体检测 saveImage: ");

        //重新赋值进行文件删除
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        //通知相册刷新，要不然可能新生成的文件，相册还没有显示
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the recording file so it shows in the gallery;
        // recordService must already be bound.
        intent.setData(Uri.fromFile(new File(recordService.getPaht())));
        sendBroadcast(intent);
        LogUtil.i(TAG, "活体检测 saveImage: ");
        //重新赋值进行文件删除
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        //去除开始保存图片
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + list.size());
        // num counts from 1 and keeps names distinct when frames share a millisecond, for example
        // detect_<ms>_1 and detect_<ms>_2.
        int num = 0;
        String picmaibo="";
        for (Map.Entry<String, ImageInfo> name : list) {
            num++;
            Bitmap bitmap = Config.base64ToBitmap(name.getValue().getBase64());
            try {
                String path = "detect_" + System.currentTimeMillis() + "_" + num;
                Config.saveFilePng(bitmap, getActivity(), path);
                //本地路径
                picmaibo = Config.SAVE_REAL_PATH + "/" +
                        path + ".png";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                list_picmaibo.add(picmaibo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If no frame was saved, recording keeps running and the activity stays open.
        if (list_picmaibo.size() > 0) {
            // The path is read before stopping, and the recording is added after the images, so it
            // is last in both the upload and the returned list.
            String filePath = recordService.getPaht();
            recordService.stopRecord();
            unbindService(connection);
            list_picmaibo.add(filePath);
            // "200" uploads; any other CodeType returns result 200 with type "1" and the path list
            // under "content".
            if (CodeType.equals("200")) {
                //默认上传
                doUploadTest();
            } else {
                //不上传，将文件路径回调
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putStringArrayList("content", list_picmaibo);
                intent1.putExtras(bundle);
                setResult(200, intent1);
                finish();
            }
        }
    }

    /**
     * 申请权限
     *
     * @param requestCode
     * @param permissions
     */
    public void requestPermissions(int requestCode, String permissions) {
        // Null or empty names are skipped; below API 23 nothing is asked, since permissions are
        // granted at install. Exceptions are only printed.
        if (permissions == null || permissions.length() <= 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //没有该权限
                if (checkSelfPermission(permissions) != PackageManager.PERMISSION_GRANTED) {
                    // The rationale answer is ignored; the request goes out either way.
                    shouldShowRequestPermissionRationale(permissions);
                    requestPermissions(new String[]{permissions}, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) return; // a request made while another was pending
        // An audio result with pendingData set is the deferred capture start. pendingData is
        // cleared first so it runs once, and a denial finishes the activity.
        if (requestCode == AUDIO_REQUEST_CODE && pendingData != null) {
            Intent data = pendingData;
            pendingData = null;
            // Only audio is asked in that request, so grantResults[0] is its result.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
            startRecording(pendingResultCode, data);
        }
        // Runs for every result, the audio branch included: if nothing was granted and the system
        // would show a camera rationale, the camera is asked again.
        int mPermissionFlag = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mPermissionFlag++;
            }
        }
        if (mPermissionFlag == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // 没有获得任何权限，重新申请相机权限
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    /**
     * Result code 200 with type "0" tells the caller the user left, while saveImage sends type "1"
     * with paths.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        intent.putExtras(bundle);
        setResult(200, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写返回按钮的点击事件
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Sets the result and finishes, then still passes the key to the base class.
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On connect, gives the service the screen width, height and density so later startRecord
     * calls know the capture size; on disconnect the reference is cleared.
     */
    private final android.content.ServiceConnection connection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
            recordService = binder.getRecordService();
            recordService.setConfig(Utils.getScreenWidth(getActivity()), Utils.getScreenHeight(getActivity())
                    , metrics.densityDpi);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.i("onServiceDisconnected: " + componentName);
            recordService = null;
        }
    };

    private void requestPermission() {
        LogUtil.i("requestPermission: 66666666");
        // If recording is already running, the button stops it instead of asking for consent
        // again.
        if (recordService.isRunning()) {

            recordService.stopRecord();
        } else {
            // Opens the system screen-capture consent screen; its answer comes back in
            // onActivityResult under RECORD_REQUEST_CODE.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult: requestCode:" + requestCode);
        LogUtil.i("onActivityResult: RECORD_REQUEST_CODE:" + RECORD_REQUEST_CODE);
        LogUtil.i("onActivityResult: resultCode:" + resultCode);
        LogUtil.i("onActivityResult: RESULT_OK:" + RESULT_OK);
        // Any other request code, or a cancelled or denied consent, ends the activity, so the
        // check never runs without recording.
        if (requestCode != RECORD_REQUEST_CODE || resultCode != RESULT_OK) {
            finish();
            return;
        } else {
            //获取录制音频权限
            if (ContextCompat.checkSelfPermission(FaceLivenessExpActivity_auth.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                pendingResultCode = resultCode;
                pendingData = data;
                ActivityCompat.requestPermissions(FaceLivenessExpActivity_auth.this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQUEST_CODE);
            } else {
                startRecording(resultCode, data);
            }
        }
    }

    /**
     * Builds the projection from the consent result and hands it to the service; a
     * RuntimeException is only logged, and the activity stays open without recording.
     */
    private void startRecording(int resultCode, Intent data) {
        try {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            recordService.setMediaProject(mediaProjection);
            recordService.startRecord();
        } catch (RuntimeException e) {
            LogUtil.w("onActivityResult: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The service is stopped and unbound only if it still reports running; any exception,
            // including a null service, is printed and ignored.
            if (recordService.isRunning()) {

                recordService.stopRecord();
                stopService(new Intent(this, RecordService.class));
                unbindService(connection);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (dialogs!=null){
            dialogs.dismiss();
        }
    }

    /**
     * File handles for the multipart body, rebuilt from list_picmaibo for each upload.
     */
    private List<File> files = new ArrayList<>();

    //上传时的加载弹窗
    public Dialog progressDialog2;

    /**
     * Sends every path in list_picmaibo as files under "jarFileList", with the stored token and an
     * empty field map; the loading dialog stays up until a callback runs.
     */
    private void doUploadTest() {
        progressDialog2 = Utils.createLoadingDialog(getActivity());
        progressDialog2.show();
        HashMap<String, String> hashMap = new HashMap<>();
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            File file1 = new File(list_picmaibo.get(i));
            files.add(file1);
        }
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest request = new MultipartRequest(getActivity(), token, UrlConstants.getCreateCreditNew(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //上传成功---》删除图片
                if (list_picmaibo.size() > 0) {
                    for (int i = 0; i < list_picmaibo.size(); i++) {
                        Config.DeleteImage(getActivity(), list_picmaibo.get(i));
                    }
                    list_picmaibo.clear();
                }
                files.clear();
                progressDialog2.dismiss();
                LogUtil.i(TAG, "onResponse1: 返回成功" + response);
                String s = response;
                // A reply with backslashes is treated as an escaped JSON string: all backslashes
                // go, then the first and last characters, so "{\"respCode\":\"000\"}" in quotes
                // becomes {"respCode":"000"}.
                if (s.contains("\\")) {
                    String s1 = s.replace("\\", "");
                    LogUtil.i(TAG, "onResponse2: s=" + s1);
                    s = s1.substring(1, (s1.length() - 1));
                    LogUtil.i(TAG, "onResponse3: response=" + s);
                }
                Map mapdata = Utils.parseJsonMap(s);
                LogUtil.i("onResponse:mapdata ："+mapdata.toString());
                if (mapdata.get("respCode") != null) {
                    // Codes "000" and "001" show the auth result and "003" passes failureType to
                    // the error dialog, keeping the activity open; other codes toast and finish.
                    if ("000".equals(mapdata.get("respCode")) || "001".equals(mapdata.get("respCode"))) {
                        AuthUtils.showAuth(getActivity(), mapdata.containsKey("respDesc") ? mapdata.get("respDesc").toString() : "");
                    } else if ("003".equals(mapdata.get("respCode"))) {
                        //图片检测失败进行诊断
                        String failureType = mapdata.get("failureType").toString();
                        AuthUtils.showAuthErr(getActivity(), failureType, mapdata.containsKey("respDesc") ? mapdata.get("respDesc").toString() : "", 0);

                    } else {
                        Utils.showToast(getActivity(), mapdata.containsKey("respDesc") ? mapdata.get("respDesc").toString() : "图片上传失败");
                        finish();
                    }
                } else {
                    Utils.showToast(getActivity(), mapdata.containsKey("respDesc") ? mapdata.get("respDesc").toString() : "图片上传失败，请重试！");
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error every saved file is deleted, an error prompt is
                // shown and the activity finishes.
                progressDialog2.dismiss();
                //上传失败----》删除图片
                if (list_picmaibo.size() > 0) {
                    for (int i = 0; i < list_picmaibo.size(); i++) {
                        Config.DeleteImage(getActivity(), list_picmaibo.get(i));
                    }
                }
                files.clear();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
                LogUtil.i("YanZi", "error,response = " + error.getMessage());
                finish();
            }
        }, "jarFileList", files, hashMap);
        mSingleQueue.add(request);
        // Each try waits 60 seconds, with one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
    }

    /**
     * Gives the anonymous listeners above a way to reach the activity without a qualified this.
     */
    private Activity getActivity() {
        return this;
    }
}
