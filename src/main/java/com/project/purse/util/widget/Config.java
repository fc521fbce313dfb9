/*
 * Static helpers for picture files. The code builds a storage base path, asks for storage
 * permission, writes a Bitmap under SAVE_REAL_PATH as WebP or PNG named by an id, decodes Base64
 * text into a Bitmap, and deletes an image through MediaStore or the file system. SAVE_REAL_PATH
 * is shared mutable state that both save methods read, so it must hold a directory before they are
 * called. The permission request does not block, so each save goes ahead straight away.
 */
package com.project.purse.util.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.baidu.idl.face.platform.utils.Base64Utils;
import com.project.purse.https.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Config {
    /**
     * Read by saveFile and saveFilePng on each call; getPath does not set it, so callers must
     * assign it themselves.
     */
    public static String SAVE_REAL_PATH = "";

    /**
     * Uses the external storage root when its state equals MEDIA_MOUNTED (case-insensitive), else
     * a fixed fallback, then appends "/baby"; a root of /storage/emulated/0 gives
     * /storage/emulated/0/baby. Only the string is built; no directory is created or checked.
     */
    public static  String getPath() {
         String path;
         if (Environment.getExternalStorageState().
                equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            //外部存储可用
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            //外部存储不可用
             path = "/mnt/sdcard";
        }
        path += "/baby";
        return path;
    }

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both entries are requested together under request code 1, which a caller's permission-result
     * callback would receive.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 检查并申请存储权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the write permission is checked; when it is missing, both entries of
        // PERMISSIONS_STORAGE are requested at once.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }


    /*
     * 保存图片到 SAVE_REAL_PATH，文件名为 picId
     */
    public static void saveFile(Bitmap bm, Activity activity, String picId)
            throws IOException {
        // requestPermissions returns before the user answers, so without permission the stream
        // below can throw an IOException on a first run.
        verifyStoragePermissions(activity);

        String path = SAVE_REAL_PATH;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // The mkdirs result is not checked; if the directory cannot be made, opening the
            // FileOutputStream below throws instead.
            dirFile.mkdirs();
        }
        // An existing file with the same id is replaced, because FileOutputStream truncates it on
        // open.
        File myCaptureFile = new File(path, picId + ".webp");
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // Quality 80 gives lossy WebP output.
        bm.compress(Bitmap.CompressFormat.WEBP, 80, bos);
        bos.flush();
        bos.close();
    }
    public static void saveFilePng(Bitmap bm, Activity activity, String picId)
            throws IOException {
        verifyStoragePermissions(activity);

        String path = SAVE_REAL_PATH;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(path, picId + ".png");
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // PNG is lossless, so Bitmap.compress ignores the quality value 80 here.
        bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
        bos.flush();
        bos.close();
    }
    public static Bitmap base64ToBitmap(String base64Data) {
        // 2: no line wrapping
        byte[] bytes = Base64Utils.decode(base64Data, 2);
        // BitmapFactory.decodeByteArray returns null when the bytes are not an image format it
        // supports.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Looks up the image by its absolute path in MediaStore and deletes the row through the
     * content resolver. It falls back to a plain file delete when the query returns no cursor or
     * no matching row. The cursor is closed once the lookup is done.
     */
    public static void DeleteImage(Activity activity, String file) {
        LogUtil.i("222222222", "DeleteImage: 进入删除的方法："+file);
        if (file != null) {
            String[] proj = new String[]{MediaStore.Images.Media._ID};
            Cursor cursor = MediaStore.Images.Media.query(activity.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + "=?", new String[]{file}, null);
            boolean result;

            if (cursor == null) {
                result = new File(file).delete();
            } else if(cursor.moveToFirst()){
                long id = cursor.getLong(0);
                Uri baseUri = Uri.parse("content://media/external/images/media");
                Uri uri = ContentUris.withAppendedId(baseUri, id);
                int count = activity.getContentResolver().delete(uri, null, null);
                // Success counts only when exactly one row is removed.
                result = count == 1;
            }else{
                result = new File(file).delete();
            }

            if (cursor != null) {
                cursor.close();
            }

            if (result)
                LogUtil.i("222222222", "DeleteImage: 删除成功！"+file);
            else
                LogUtil.i("2222222222", "DeleteImage: 删除失败！"+file);
        }  else {
            LogUtil.i("2222222222", "DeleteImage: 删除文件内容为空！");
        }
    }
}
