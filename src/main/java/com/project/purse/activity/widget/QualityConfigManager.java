/*
 * Loads one level's face-quality limits from a bundled JSON asset into a QualityConfig, held by a
 * single shared instance. A caller runs readQualityFile with the wanted level, then fetches the
 * result with getConfig. The held config is replaced on every read, so it reflects the last level
 * asked for, or is null if that read failed.
 */
package com.project.purse.activity.widget;

import android.app.Activity;

import com.project.purse.https.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the face-quality thresholds of a level (0 normal, 1 low, 2 high) from assets/quality_config.json.
 */
public class QualityConfigManager {
    private static final String FILE_NAME = "quality_config.json";
    private static QualityConfigManager mInstance;
    private QualityConfig mConfig;

    private QualityConfigManager() {
    }

    /**
     * synchronized so that two threads asking at the same time still get one shared instance.
     */
    public static synchronized QualityConfigManager getInstance() {
        if (mInstance == null) {
            mInstance = new QualityConfigManager();
        }
        return mInstance;
    }

    /**
     * On any read or parse error getConfig() returns null.
     */
    public void readQualityFile(Activity activity, int qualityLevel) {
        // Cleared first so a failed read never leaves the previous level's config in place.
        mConfig = null;
        // Any level other than 1 or 2 maps to "normal", for example 0 or 5.
        String name = qualityLevel == 1 ? "low" : qualityLevel == 2 ? "high" : "normal";
        try (InputStream in = activity.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The whole asset is collected as bytes before decoding, so a multi-byte UTF-8
            // character split across two 1024-byte reads still decodes correctly.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // getJSONObject and the getters below throw when a key is missing or not a number. The
            // exception lands in the catch and the config stays null.
            JSONObject level = new JSONObject(out.toString("UTF-8")).getJSONObject(name);
            QualityConfig config = new QualityConfig();
            config.blur = (float) level.getDouble("blur");
            config.minIllum = (float) level.getDouble("minIllum");
            config.maxIllum = (float) level.getDouble("maxIllum");
            config.leftEyeOcclusion = (float) level.getDouble("leftEyeOcclusion");
            config.rightEyeOcclusion = (float) level.getDouble("rightEyeOcclusion");
            config.noseOcclusion = (float) level.getDouble("noseOcclusion");
            config.mouseOcclusion = (float) level.getDouble("mouthOcclusion");
            config.leftContourOcclusion = (float) level.getDouble("leftContourOcclusion");
            config.rightContourOcclusion = (float) level.getDouble("rightContourOcclusion");
            config.chinOcclusion = (float) level.getDouble("chinOcclusion");
            config.pitch = level.getInt("pitch");
            config.yaw = level.getInt("yaw");
            config.roll = level.getInt("roll");
            // Assigned only after every field has parsed, so getConfig never returns a half-filled
            // config.
            mConfig = config;
        } catch (Exception e) {
            LogUtil.e("QualityConfigManager", "readQualityFile " + name + ": " + e);
        }
    }

    public QualityConfig getConfig() {
        return mConfig;
    }
}
