/*
 * Starts the system camera app to take a full-size photo into a Uri that the caller supplies, with
 * the result arriving in the caller's onActivityResult.
 */
package com.project.purse.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoUtils {

    // Opens the camera; the photo is written to imageUri and the result comes back under requestCode.
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // These flags give the camera app read and write access to the caller's Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
