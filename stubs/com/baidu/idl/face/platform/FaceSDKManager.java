// Stand-in for the face liveness SDK's FaceSDKManager (com.baidu.idl.face.platform): holds the face
// config and checks the licence. No licence can be verified here, so initialize always refuses.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final String TAG = "FaceSDKManager";
    // error code reported for a refused licence
    public static final int LICENSE_REFUSED = -1;

    private static FaceSDKManager sInstance;
    private FaceConfig mFaceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static synchronized FaceSDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new FaceSDKManager();
        }
        return sInstance;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        String msg = "licence refused: " + licenseId + " (" + licenseFileName + ") cannot be verified";
        Log.w(TAG, msg);
        if (callback != null) {
            callback.initFailure(LICENSE_REFUSED, msg);
        }
    }

    public FaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        mFaceConfig = config;
    }
}
