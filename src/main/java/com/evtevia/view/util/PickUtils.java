/*
 * Starts the system gallery, camera and crop activities for an avatar image, and keeps the output
 * file locations in static fields between each launch and its result. Results come back to the
 * calling Activity's onActivityResult under the three request codes. Photos and crops live in the
 * app's external Pictures folder. shareUri picks a content or file Uri by Android version, and
 * rotatePhotoAndSave straightens a saved photo in place by its EXIF tag.
 */
package com.evtevia.view.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar picking: gallery (request 169) or camera (168) into a crop (170). The camera photo goes
 * to pickPicture, the crop to tempPicture.
 */
public class PickUtils {

    /**
     * The three codes are distinct, which is the only way the caller's onActivityResult can tell
     * gallery, camera and crop results apart.
     */
    private static final int REQUEST_CAMERA = 168;
    private static final int REQUEST_GALLERY = 169;
    private static final int REQUEST_CROP = 170;

    /**
     * Must match a FileProvider authority declared in the app manifest, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.project.purse.fileprovider";

    /** Path of the last camera photo. */
    public static String pickPicture;
    /** File the last crop writes to. */
    public static File tempPicture;

    public static void doPickPhotoFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void doTakePhoto(Activity activity) {
        // The timestamp makes each name new; pickPicture is set before launch because the camera
        // writes to this file instead of returning the image.
        File file = new File(pictureDir(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        pickPicture = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size image to this Uri; the grant flags let
        // the camera app write through a content Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Starts the system cropper on uri for a square image saved to tempPicture. */
    public static void doCropPhoto(Activity activity, Uri uri) {
        // A file Uri, such as one built from pickPicture, is rewrapped so that on API 24 and later
        // another app receives a content Uri rather than a raw path.
        if ("file".equals(uri.getScheme())) {
            uri = shareUri(activity, new File(uri.getPath()));
        }
        // A new crop file on each call; tempPicture names where this crop's result will be.
        tempPicture = new File(pictureDir(activity), "CROP_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A 1:1 crop scaled to 300x300 px; with return-data false the cropper writes to
        // EXTRA_OUTPUT rather than putting a bitmap in the result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPicture));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Turns the photo at path upright as its EXIF orientation says and saves it in place. */
    public static void rotatePhotoAndSave(String path, Activity activity) {
        // Only the three rotation tags go on; a normal, flipped or missing tag, or an unreadable
        // file, leaves the photo untouched.
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
        } catch (IOException e) {
            return;
        }
        // Decoded no larger than about twice the screen width, which is plenty for an avatar.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int limit = 2 * activity.getResources().getDisplayMetrics().widthPixels;
        int sample = 1;
        // The sample stays a power of two and doubles until the longer side fits. For example, a
        // 4000 px photo on a 1080 px wide screen (limit 2160) gives 4000/2 = 2000, so the sample
        // is 2. If the bounds can't be read, outWidth is -1 and the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > limit) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null when the file isn't a decodable image.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; for 90 or 270 degrees the width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Overwrites the original; Bitmap.compress writes no orientation tag, so a later call
        // finds nothing to rotate.
        try (FileOutputStream out = new FileOutputStream(path)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File pictureDir(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creates the folder if it is missing, before any file is named in it.
        dir.mkdirs();
        return dir;
    }

    private static Uri shareUri(Activity activity, File file) {
        // From API 24 (Android 7.0), a file Uri passed to another app throws
        // FileUriExposedException, so a content Uri from the FileProvider is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(activity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
