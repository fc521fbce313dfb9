// Stand-in for the face liveness SDK's FaceEnvironment (com.baidu.idl.face.platform): global settings
// the app writes.
package com.baidu.idl.face.platform;

public class FaceEnvironment {
    // Time allowed for the liveness actions, in ms; the app sets it from the server's baiduTime.
    public static long TIME_LIVENESS_MODULE = 15000L;
}
