/*
 * Sets up the face-detection SDK and starts its license initialization, keeping a flag that
 * records whether it succeeded. getInstance keeps one shared object but replaces the static
 * Activity on every call, so later calls to initLicense and setFaceConfig use the most recent
 * Activity. initLicense calls setFaceConfig first. That method reads a saved quality level,
 * falling back to the application default when none is stored, loads the matching thresholds and
 * writes them with fixed detection settings into the SDK config. The SDK's initialize is called
 * only if the config step succeeds, and its callbacks set the flag that getSuccess reads.
 */
package com.project.purse.util.url;

import android.app.Activity;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.QualityConfig;
import com.project.purse.activity.widget.QualityConfigManager;
import com.project.purse.activity.widget.SharedPreferencesUtil;
import com.project.purse.https.LogUtil;

public class Faceinit {
    /**
     * Static and overwritten by every getInstance call, so the config and initialize steps always
     * use the last Activity passed in.
     */
    private static Activity mContext;
    private static Faceinit mInstance = null;
    private final String TAG = "FaceInt";

    // 是否初始化license成功
    private static Boolean mIsInitSuccess = false;

    private Faceinit(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * 单一实例
     */
    public static synchronized  Faceinit getInstance(Activity activity) {
        // Assigned before the null check so the Activity is refreshed even when the instance
        // already exists; the constructor's assignment only matters on the first call.
        mContext=activity;
        if (mInstance == null) {
            mInstance = new Faceinit(activity);
        }
        return mInstance;
    }

    public  boolean getSuccess(){
        return  mIsInitSuccess;
    }
    /**
     * 初始化 licence
     */
    public void initLicense() {
        // The config must be in place before initialize runs; if no quality config can be loaded,
        // the SDK is never initialized and the flag keeps its previous value.
        boolean isSuccess = setFaceConfig();
        if (!isSuccess) {
            LogUtil.i(TAG,"初始化失败 = json配置文件解析出错");
            return;
        }
        FaceSDKManager.getInstance().initialize(mContext,
                "bbpureseflypay-face-android", "idl-license.faceexample-face-android-1", new IInitCallback() {
            @Override
            public void initSuccess() {
                // The flag is written on the Activity's UI thread, so getSuccess keeps returning
                // false until this Runnable has run there.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG,"初始化成功");
                        mIsInitSuccess = true;

                    }
                });
            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                // errCode and errMsg are final so the anonymous Runnable can capture them; a
                // failure logs both and resets the flag to false.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG,"初始化失败 = "+errCode+" "+errMsg);
                        mIsInitSuccess = false;

                    }
                });
            }
        });

    }



    /**
     * 给sdk配置参数
     */
    public boolean setFaceConfig() {
        // The SDK's current config object is changed in place and then handed back to the SDK at
        // the end of this method.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 已保存的质量等级，未保存时使用默认等级
        int qualityLevel = (Integer) new SharedPreferencesUtil(mContext).getSharedPreference("quality_save", -1);
        // For example, a saved value of 2 gives level 2, while an unsaved preference returns -1
        // and falls back to ExampleApplication.qualityLevel.
        int level = qualityLevel == -1 ? ExampleApplication.qualityLevel : qualityLevel;
        QualityConfigManager manager = QualityConfigManager.getInstance();
        manager.readQualityFile(mContext, level);
        QualityConfig qualityConfig = manager.getConfig();
        // A null config means readQualityFile produced nothing for this level; initLicense logs
        // the false result as a config parse error and stops.
        if (qualityConfig == null) {
            return false;
        }
        // 模糊度
        float blurness = qualityConfig.getBlur();
        // 最小光照
        float brightness = qualityConfig.getMinIllum();
        // 最大光照
        float brightnessMax = qualityConfig.getMaxIllum();
        // 左眼遮挡
        float occlusionLeftEye = qualityConfig.getLeftEyeOcclusion();
        // 右眼遮挡
        float occlusionRightEye = qualityConfig.getRightEyeOcclusion();
        // 鼻子遮挡
        float occlusionNose = qualityConfig.getNoseOcclusion();
        // 嘴巴遮挡
        float occlusionMouth = qualityConfig.getMouseOcclusion();
        // 左脸颊遮挡
        float occlusionLeftContour = qualityConfig.getLeftContourOcclusion();
        // 右脸颊遮挡
        float occlusionRightContour = qualityConfig.getRightContourOcclusion();
        // 下巴遮挡
        float occlusionChin = qualityConfig.getChinOcclusion();
        // 头部姿态角度（俯仰角度、偏航角度、翻滚角度）
        int headPitch = qualityConfig.getPitch();
        int headYaw = qualityConfig.getYaw();
        int headRoll = qualityConfig.getRoll();
        // 检测框大小
        int minFaceSize = 200;
        // 人脸是否完整检测阈值
        float notFace = 0.6f;
        // 测试闭眼阈值
        float eyeClosed = 0.7f;
        // 照片缓存
        int cacheImageNum = 1;
        //是否开启无感模式
        boolean isLivenessRandom = ExampleApplication.isLivenessRandom;
        //是否开启声音
        boolean isOpenSound = ExampleApplication.isOpenSound;
        // 缩放比例
        float scale = 1.0f;
        // 安全类型
        int comType = 0;
        // 活体防挡板设置的参数
        int cropHeight = 640;
        int cropWidth = 480;
        float enlargeRatio = 1.5f;
        // From minFaceSize down, every value is a constant that does not depend on the quality
        // level; only isLivenessRandom and isOpenSound come from application-wide static flags.
        long timeDetectModule = 15000;
        float faceClosedRatio = 1.0f;
        float faceFarRatio = 0.4f;


        // ====================设置获取值end======================
        config.setBlurnessValue(blurness);
        config.setBrightnessValue(brightness);
        config.setBrightnessMaxValue(brightnessMax);
        config.setOcclusionLeftEyeValue(occlusionLeftEye);
        config.setOcclusionRightEyeValue(occlusionRightEye);
        config.setOcclusionNoseValue(occlusionNose);
        config.setOcclusionMouthValue(occlusionMouth);
        config.setOcclusionLeftContourValue(occlusionLeftContour);
        config.setOcclusionRightContourValue(occlusionRightContour);
        config.setOcclusionChinValue(occlusionChin);
        config.setHeadPitchValue(headPitch);
        config.setHeadYawValue(headYaw);
        config.setHeadRollValue(headRoll);
        config.setMinFaceSize(minFaceSize);
        config.setNotFaceValue(notFace);
        config.setEyeClosedValue(eyeClosed);
        config.setCacheImageNum(cacheImageNum);
        config.setLivenessRandom(isLivenessRandom);
        config.setSound(isOpenSound);
        config.setScale(scale);
        config.setSecType(comType);

        config.setCropHeight(cropHeight);
        config.setCropWidth(cropWidth);
        config.setEnlargeRatio(enlargeRatio);
        config.setTimeDetectModule(timeDetectModule);
        config.setFaceClosedRatio(faceClosedRatio);
        config.setFaceFarRatio(faceFarRatio);
        // Writing the config back and returning true lets initLicense go on to initialize the SDK.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }
}
