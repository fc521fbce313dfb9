/*
 * Runs a face-liveness check while the screen is being recorded, then returns the captured frames
 * and the recording path to the calling screen. onCreate binds the recording service, builds a
 * random action list for the face SDK and shows a prompt dialog. The dialog's confirm button asks
 * for screen-capture consent, and recording starts from onActivityResult, or from the audio
 * permission result if that permission arrives later. When the SDK reports a finished check, the
 * cached frames are sorted by a score taken from their keys and saved as PNG files. Their paths
 * and the video path are sent back with result code 100 and type "1", while closing or Back sends
 * type "0". recordService is shared state that only onServiceConnected sets, so every recording
 * step depends on binding having completed.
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

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.util.widget.DefaultDialog;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.https.LogUtil;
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
 * 改造百度的动作录制界面
 */
public class FaceLivenessExpActivity_creditRating extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    private String TAG = "活体检测 评分采集";

    /**
     * Sent under the "content" key when the user cancels; no code in this class assigns it, so
     * that result carries the initial value.
     */
    private String content = "";//报告查询授权回调

    /**
     * Built from the capture consent result in startRecording and handed to the service.
     */
    private MediaProjection mediaProjection;

    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected;
     * requestPermission checks it before using it.
     */
    private RecordService recordService;

    /**
     * Filled in saveImage with the saved PNG paths in descending score order, with the video path
     * appended last, and returned as the "content" list.
     */
    private ArrayList<String> list_picmaibo = new ArrayList<>();
    /**
     * Replaced each time showBindcardDialog runs; onDestroy dismisses whichever one is current.
     */
    Dialog dialogs = null;

    private TimeoutDialog mTimeoutDialog;
    private DefaultDialog mDefaultDialog;

    /**
     * These codes tell the capture consent result apart from the storage and audio requests; the
     * single-permission helper uses 99 instead.
     */
    private static final int RECORD_REQUEST_CODE = 101;
    private static final int STORAGE_REQUEST_CODE = 102;
    private static final int AUDIO_REQUEST_CODE = 103;

    private MediaProjectionManager projectionManager;

    /**
     * Holds the capture consent result while the audio request is pending; a non-null pendingData
     * marks a recording start that is still waiting.
     */
    private int pendingResultCode;
    private Intent pendingData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        //声明自己要使用的身份验证权限
        requestPermissions(99,
                android.Manifest.permission.CAMERA);
        // Each call goes through the helper below, which asks only on API 23 and later and only
        // when the permission is not already held.
        requestPermissions(99,
                Manifest.permission.RECORD_AUDIO);
        //申请存储权限
        requestPermissions(99,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Config.verifyStoragePermissions(FaceLivenessExpActivity_creditRating.this);

        // Binding is asynchronous, so recordService stays null until onServiceConnected;
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, RecordService.class), connection, BIND_AUTO_CREATE);
        //检测是否取得了授权
        boolean result = Faceinit.getInstance(getActivity()).getSuccess();
        // License initialisation runs only when Faceinit does not already report success.
        if (!result) {
            Faceinit.getInstance(getActivity()).initLicense();//获得授权
        }
        BaseApplication.getInstance().addActivity(this);

        //随机抽取三个动作，最后加上眨眼动作
        ExampleApplication.livenessList.clear();
        // The pool holds four actions, and each loop pass removes the one it picked, so three
        // distinct actions are chosen and one is left out. For example, picking index 2 (HeadDown)
        // leaves Mouth, HeadUp and HeadRight, and the next nextInt range is 0 to 2.
        List<String> mActionBlend = new ArrayList<>();
        mActionBlend.add("Mouth");//张嘴动作
        mActionBlend.add("HeadUp");
        mActionBlend.add("HeadDown");
        mActionBlend.add("HeadRight");
        for (int i = 0; i < 3; i++) {
            Random random = new Random();
            int index = random.nextInt(mActionBlend.size());
            String random_extractionAction = mActionBlend.get(index);
            mActionBlend.remove(random_extractionAction);
            // livenessList is a static list that is cleared just above, so entries from an earlier
            // run do not pile up.
            addLiven(random_extractionAction);
        }
        // Blink is always appended after the three random actions, so the list holds four actions
        // and ends with Eye.
        ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);//眨眼动作
        LogUtil.i("66666666，onCreate:当前指定的动作为： " + ExampleApplication.livenessList.toString());


        //本地存储的权限
        if (ContextCompat.checkSelfPermission(FaceLivenessExpActivity_creditRating.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This second storage check uses STORAGE_REQUEST_CODE; onRequestPermissionsResult
            // gives that code no special handling.
            ActivityCompat.requestPermissions(FaceLivenessExpActivity_creditRating.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        }
        //录音权限
        if (ContextCompat.checkSelfPermission(FaceLivenessExpActivity_creditRating.this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asking for audio here means it is often already held when capture consent returns;
            // if not, onActivityResult asks again and keeps the consent result.
            ActivityCompat.requestPermissions(FaceLivenessExpActivity_creditRating.this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQUEST_CODE);
        }


        // Closing sends the cancel result through SetFinish; onResume registers the same listener
        // again.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetFinish();

            }
        });

        // The SDK takes the action list from its FaceConfig, so the list is written into the
        // config and the config is set back.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);

        //获取当前手机的安卓版本号
        int sdkversion = Build.VERSION.SDK_INT;
        // Screen capture through MediaProjection needs API 21. Older devices get the exit dialog
        // (type 0), and all others get the start-recording prompt (type 1).
        if (sdkversion < 21) {
            //Android5.0以下
            //显示弹框
            LogUtil.e(TAG, "66666666，该设配为Android5.0以下接口");
            showBindcardDialog(0);
        } else {
            showBindcardDialog(1);
        }


    }


    /**
     * Maps an action name to the SDK enum and appends it to the shared list. Names with no
     * matching case add nothing, and the pool in onCreate never passes Eye or HeadLeft.
     */
    private void addLiven(String livenss) {
        switch (livenss) {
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
                break;      //左转
            case "HeadRight":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                break;    //右转
        }
    }


    /*
        弹框
     */
    public void showBindcardDialog(int dialogType) {
        // A new dialog is built on each call and stored in dialogs, which the confirm listener
        // below dismisses.
        dialogs = new Dialog(getActivity(), R.style.flashbuyDialog);
        dialogs.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mView = inflater.inflate(R.layout.new_prompt_dialog,
                null);
        TextView dialogBindTitle = mView.findViewById(R.id.txt_title);
        //确认按钮
        TextView dialogBindCard = mView.findViewById(R.id.bt_bind);

        // 0 means the device is unsupported; any other value shows the recording prompt.
        if (dialogType == 0) {
            dialogBindTitle.setText("当前设备不支持人脸视频操作，请更换手机尝试！");
            dialogBindCard.setText("退出");
        } else {
            dialogBindTitle.setText("需进行录屏操作");
            dialogBindCard.setText("现在开始");

        }
        //确定
        dialogBindCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭窗口
                dialogs.dismiss();
                // Type 0 closes the activity without setting a result. Otherwise requestPermission
                // runs, and it may show this dialog again if the service is not yet bound.
                if (dialogType == 0) {
                    //关闭
                    finish();

                } else {
                    //申请录屏
                    requestPermission();
                }

            }
        });
        //取消
        TextView bt_nobind = mView.findViewById(R.id.bt_nobind);
        // With the cancel button hidden, the confirm button is the only way out of the dialog.
        bt_nobind.setVisibility(View.GONE);
        //禁用back键
        dialogs.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // A first Back press is consumed, so Back cannot dismiss the dialog; other keys
                // and repeats fall through.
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
        dialogs.setContentView(mView);
        if (dialogs != null) {
            dialogs.show();
        }
    }


    /*
        录屏权限
     */
    private void requestPermission() {

        LogUtil.i("requestPermission: 66666666");
        // recordService is set only in onServiceConnected; until then the dialog is shown again
        // so the user can retry once the service is bound.
        if (recordService == null) {
            showBindcardDialog(1);
            return;
        }
        // If the service is already recording, confirming stops it instead of asking for consent
        // again.
        if (recordService.isRunning()) {
            recordService.stopRecord();
        } else {
            // Opens the system consent screen; its answer comes back to onActivityResult with
            // RECORD_REQUEST_CODE.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.i("onActivityResult: requestCode:" + requestCode);
        LogUtil.i("onActivityResult: RECORD_REQUEST_CODE:" + RECORD_REQUEST_CODE);
        LogUtil.i("onActivityResult: resultCode:" + resultCode);
        LogUtil.i("onActivityResult: RESULT_OK:" + RESULT_OK);

        // Any other outcome, such as declined consent or a different request code, ends the
        // activity without setting a result.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            // Recording starts only once audio permission is held; otherwise the capture result is
            // kept and recording starts when the audio permission is granted.
            if (ContextCompat.checkSelfPermission(FaceLivenessExpActivity_creditRating.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                pendingResultCode = resultCode;
                pendingData = data;
                ActivityCompat.requestPermissions(FaceLivenessExpActivity_creditRating.this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQUEST_CODE);
            } else {
                startRecording(resultCode, data);
            }
        } else {
            finish();
        }

    }


    /**
     * Called with a consent result that has already been accepted. A RuntimeException from
     * creating the projection or from the service is logged and not rethrown.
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
        // Stops any running recording and unbinds. saveImage may already have unbound before
        // finishing, and a null recordService would also throw, so every exception is caught and
        // printed.
        super.onDestroy();
        //取消录制
        try {
            if (recordService.isRunning()) {
                recordService.stopRecord();
            }
            unbindService(connection);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialogs != null) {
            dialogs.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        // Runs on every resume, including the manual call from onRecollect, and replaces the
        // listener set in onCreate.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SetFinish();
            }
        });

    }


    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCroppedMap,
                                     HashMap<String, ImageInfo> base64ImageCacheMap,
                                     int currentLiveness) {
        // The parent handles the status first. OK with the parent's mIsCompletion flag leads to
        // saving frames, a timeout shows the background view and the retry dialog, and any other
        // status does nothing here.
        super.onLivenessCompletion(status, message, base64ImageCroppedMap, base64ImageCacheMap, currentLiveness);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCroppedMap, base64ImageCacheMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    private void showMessageDialog() {
        // The dialog cannot be dismissed by touch or Back, and onPause is called directly to halt
        // detection while it shows. onRecollect calls onResume to restart.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.setReco(true);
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
        // Resuming restarts the parent's detection after the user chooses to try again.
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        // Leaves without setting a result, unlike SetFinish.
        finish();
    }

    /**
     * 按key中的分值排序后保存图片
     *
     * @param base64ImageCroppedMap 活体图
     * @param base64ImageCacheMap   用于保存的图片
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCroppedMap,
                              HashMap<String, ImageInfo> base64ImageCacheMap) {
        // A null or empty cache map saves nothing, and the activity stays open. The cropped map is
        // not read here.
        if (base64ImageCacheMap != null && base64ImageCacheMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list_Data = new ArrayList<>(base64ImageCacheMap.entrySet());
            //key排序（降序）
            Collections.sort(list_Data, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    // Each key is split on underscores and its third piece is parsed as a float.
                    // With hypothetical keys "x_1_0.87" and "x_2_0.93", the compare gives 0.93
                    // versus 0.87, which is positive, so the second entry sorts first. A key with
                    // fewer than three pieces or a non-numeric third piece throws.
                    String key1 = o1.getKey().split("_")[2];
                    String key2 = o2.getKey().split("_")[2];
                    //降序
                    return Float.valueOf(key2).compareTo(Float.valueOf(key1));
                }
            });
            saveImage(list_Data);

        }
    }

    /**
     * 保存图片
     *
     * @param list_Data 图片数据
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> list_Data) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        // The returned paths are built from this static folder, not from anything saveFilePng
        // returns.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";


        //刷新媒体库
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast points at the service's recording file so media apps can see it;
        // recordService must be non-null here.
        Uri contentUri = Uri.fromFile(new File(recordService.getPaht()));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);



        LogUtil.i("saveImage: 222222");
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + list_Data.size());

        // index counts from 1 and is added to the timestamp. For example, the third entry saved at
        // time T becomes SAVE_REAL_PATH/detect_T_3.png. A frame whose save throws IOException is
        // skipped, but the index still advances.
        int index = 0;
        String picmaibo;
        for (Map.Entry<String, ImageInfo> entry : list_Data) {
            index++;
            Bitmap mBitmap = Config.base64ToBitmap(entry.getValue().getBase64());
            try {
                picmaibo = "detect_" + System.currentTimeMillis() + "_" + index;
                Config.saveFilePng(mBitmap, getActivity(), picmaibo);
                picmaibo = Config.SAVE_REAL_PATH + "/" + picmaibo + ".png";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                list_picmaibo.add(picmaibo);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // A result is returned only if at least one frame was saved; otherwise the activity stays
        // open with no result.
        if (list_picmaibo.size() > 0) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            //录屏文件路径
            String recordsVideo = recordService.getPaht();
            recordService.stopRecord();//停止录屏
            unbindService(connection);

            list_picmaibo.add(recordsVideo);//将录屏地址加入地址传回上一页

            bundle.putStringArrayList("content", list_picmaibo);
            intent.putExtras(bundle);
            // Cancel uses the same result code 100, so the caller tells the two cases apart by
            // "type": "1" here, "0" on cancel.
            setResult(100, intent);
            finish();


        }

    }

    // 申请单个权限
    public void requestPermissions(int requestCode, String permission) {
        // Null or empty names are ignored. Below API 23 nothing is requested.
        if (permission != null && permission.length() > 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale answer is discarded; the request is made either way.
                        shouldShowRequestPermissionRationale(permission);

                        //requestCode用户定义的一个requestCode，自己用于识别不同的权限请求
                        requestPermissions(new String[]{permission}, requestCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) return; // a request made while another was pending
        // Despite its name, the flag becomes true when any single result is granted.
        boolean is_all_granted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                is_all_granted = true;
            }
        }
        // pendingData is cleared before use so a later result cannot start recording twice.
        // Granted starts recording with the stored consent; denied closes the screen without a
        // result.
        if (requestCode == AUDIO_REQUEST_CODE && pendingData != null) {
            Intent data = pendingData;
            pendingData = null;
            if (is_all_granted) {
                startRecording(pendingResultCode, data);
            } else {
                finish();
            }
            return;
        }
        // Otherwise, when nothing was granted and the system would show a camera rationale, the
        // camera is requested again through the helper.
        if (!is_all_granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99,
                    Manifest.permission.CAMERA);
        }
    }


    private final ServiceConnection connection = new ServiceConnection() {

        /**
         * 实例化Service
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Screen width and height come from Utils and density from the display metrics;
            // setConfig runs here, before any recording can start.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
            recordService = binder.getRecordService();
            recordService.setConfig(Utils.getScreenWidth(getActivity()), Utils.getScreenHeight(getActivity()),
                    metrics.densityDpi);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.i("onServiceDisconnected: " + componentName);
            // Clearing the field makes requestPermission show the prompt again instead of using a
            // lost service.
            recordService = null;
        }
    };

    //////////////////////////////点击返回

    /**
     * 返回事件
     */
    private void SetFinish() {

        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        // "0" marks a user cancel, and content is passed along as it stands.
        String type = "0";
        //用户选择取消人脸检测
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("content", content);
        intent.putExtras(bundle);
        setResult(100, intent);
        finish();
    }


    /**
     * 物理键返回监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After SetFinish the key still reaches the parent's onKeyDown, whatever it does with
        // Back.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取activity
    private Activity getActivity() {
        // Returns this activity as the Context for dialogs, Faceinit and Utils.
        return this;
    }


}
