// Stand-in for the face liveness SDK's Base64Utils (com.baidu.idl.face.platform.utils).
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {

    // flags as in android.util.Base64 (2 = NO_WRAP)
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
