/*
 * Encodes a bitmap as PNG into a byte array and can recycle the bitmap afterwards. PNG is
 * lossless, so the quality value 100 has no effect.
 */
package com.project.purse.wxUtils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    // PNG bytes of the bitmap, e.g. a WeChat thumbnail; needRecycle frees the bitmap afterwards.
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
