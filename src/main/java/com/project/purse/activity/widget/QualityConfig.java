/*
 * Holds one level's face-quality limits: blur, an illumination range, per-region occlusion limits
 * and head-angle limits. It has no setters. QualityConfigManager, in the same package, fills the
 * package-private fields directly, and other code only reads them through the getters.
 */
package com.project.purse.activity.widget;

/**
 * Face-quality thresholds of one level, read by QualityConfigManager from quality_config.json.
 */
public class QualityConfig {
    /**
     * minIllum and maxIllum bound the allowed illumination from below and above.
     */
    float blur, minIllum, maxIllum;
    /**
     * mouseOcclusion is filled from the JSON key "mouthOcclusion".
     */
    float leftEyeOcclusion, rightEyeOcclusion, noseOcclusion, mouseOcclusion;
    float leftContourOcclusion, rightContourOcclusion, chinOcclusion;
    /**
     * The angle limits are whole numbers, read with getInt.
     */
    int pitch, yaw, roll;

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return leftEyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return rightEyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return leftContourOcclusion;
    }

    public float getRightContourOcclusion() {
        return rightContourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    public int getPitch() {
        return pitch;
    }

    public int getYaw() {
        return yaw;
    }

    public int getRoll() {
        return roll;
    }
}
