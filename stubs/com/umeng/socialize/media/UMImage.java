// Stand-in for the share SDK's image media (com.umeng.socialize.media.UMImage).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The thumb is kept but nothing here reads it; the SDK sends it as the share's preview image.
     */
    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
