/*
 * Lets the user photograph a settlement card and upload the photo for the card id passed in the
 * starting Intent. initLayout saves that id and builds a Volley queue and a loading dialog, and
 * onResume shows the stored card number masked. Tapping the card image opens a sample-picture
 * dialog, and tapping the sample launches the camera with an output Uri made by MediaStore.
 * onActivityResult finds the photo's file path, downsamples it with getimage and re-saves it with
 * SaveBitmap under a fixed picture directory. It stores that path in picmaibo and hands it to
 * doUploadTest, which posts it as multipart; onDestroy passes picmaibo to Config.DeleteImage.
 */
package com.project.purse.activity.home.sk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.ImportUtil;
import com.project.purse.util.PermissionUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;
import com.project.purse.util.widget.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class nfcBucActivity extends BaseActivity {
    private TextView tv_title, mText_cardId;
    private ImageButton leftButton;

    /**
     * Static, so each instance's initLayout replaces the queue that doUploadTest adds requests to.
     */
    private static RequestQueue mSingleQueue;
    private String picPath = null;  //存放图片路径的字符串
    private String str_picname = "";  //存储图片名字
    /**
     * Empty until a photo has been handled; onActivityResult sets it to the re-saved copy's path
     * before uploading, and onDestroy passes it to Config.DeleteImage.
     */
    private String picmaibo = "";  //存加工过的图片
    private ImageView iv_idcard3;

    /**
     * Set by takePhoto to a new MediaStore entry that the camera writes into; onActivityResult
     * replaces it with data.getData() only for request code 1.
     */
    private Uri photoUri;

    private Dialog progressDialog;
    private Dialog dialog;

    private String cardno = "";
    /**
     * Taken from the "cardId" Intent extra and sent as the upload's "cardId" parameter;
     * getStringExtra gives null when the extra is absent.
     */
    private String cardId = "";

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addSmrzActivity(this);
        setContentView(R.layout.nfc_buc);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        cardId = getIntent().getStringExtra("cardId");

    }

    @Override
    protected void onResume() {
        super.onResume();
        cardno = PreferencesUtils.getString(getActivity(), PreferencesUtils.CARDNO);
        String decCardNo = ImportUtil.getDecCardNo(cardno);
        // Keeps the first and last four characters around a star block, e.g. "6222020012345678"
        // shows as "6222    ******    5678"; it needs a decoded number of at least four characters
        // or substring throws.
        mText_cardId.setText(decCardNo.substring(0, 4) + "    ******    " + decCardNo.substring(decCardNo.length() - 4, decCardNo.length()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even when no photo was taken, in which case picmaibo is still the empty string.
        Config.DeleteImage(getActivity(), picmaibo);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mText_cardId = (TextView) findViewById(R.id.mText_cardId);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        iv_idcard3 = (ImageView) findViewById(R.id.iv_idcard3);

        tv_title.setText("补充结算卡照片");

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_idcard3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storage permission is needed because the downsampled copy is written to external
                // storage; without it the app-settings dialog is shown instead.
                if (PermissionUtils.checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    nfcBucActivity.this.operateDialog(getActivity(), R.mipmap.img_sl_jsk);
                } else {
                    AuthUtils.showToAppSettingDialog(getActivity(), 1);
                }
            }
        });
    }


    /**
     * Description:弹框: 显示示例图片,点击后拍照
     **/
    private void operateDialog(Activity activity, int res) {
        // Kept in a field so onActivityResult can dismiss it as well as the click handler below.
        dialog = new Dialog(activity, R.style.flashbuyDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.photo_dialog_sl, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_idcard);
        imageView.setImageResource(res);
        setViewhw(imageView, res);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Description:相机拍照上传
     **/
    public void takePhoto() {
        boolean permisionResult = Utils.Permission_CAMERA(getActivity());
        if (permisionResult) {   //判断相机权限成功
            // 判断sd卡是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                // Inserting empty ContentValues creates a new image entry; passing its Uri as
                // EXTRA_OUTPUT makes the camera write the full-size photo there rather than return
                // a thumbnail.
                photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                //将这个路径传递给相机并接收相机的返回值
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 0 reaches onActivityResult's shared path, which reads the photo
                // from the photoUri stored here.
                startActivityForResult(intent, 0);
            } else {
                Utils.showToast("内存卡不存在");
            }
        } else {
            Utils.showToast("请开启相机权限");
        }
    }

    /**
     * @param view : 控件
     * @param res  : 控件的图片资源id
     * @Description : 设置使控件按照比例缩放
     */
    public void setViewhw(ImageView view, int res) {
        int width = 0;
        // e.g. a 1080px-wide screen at density 3 gives 1080 - 120 = 960px.
        width = Utils.getScreenWidth(getActivity()) - Utils.dp2px(getActivity(), 40);
        // The cast requires the ImageView's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams(); //取控件当前的布局参数 
        linearParams.width = width;// 控件的宽设成屏幕宽度减去40dp
        if (res == R.mipmap.img_sl_jsk) {
            // Integer arithmetic: a 960px width gives 960 * 787 / 620 = 1218px; other resources
            // keep their existing height.
            linearParams.height = width * 787 / 620;// 控件的高强制设置成宽度的787/620，以保持图片的原本比例
        }
        view.setLayoutParams(linearParams);
    }

    /**
     * Builds the merchant id, type and card id parameters, checks the file exists, shows the
     * loading dialog, then queues a MultipartRequest carrying the saved token and the file under
     * the "jarFile" field.
     */
    private void doUploadTest(String picpath) {
        /**
         * 上传结算卡照片
         */
        final String uploadUrl = UrlConstants.uploadHeadImageHtml();
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        paramsMap.put("type", "cardId");
        paramsMap.put("cardId", cardId);

        final File file = new File(picpath);
        if (!file.exists()) {
            Utils.showToast("图片不存在");
            // Returns before progressDialog.show(), so no loading dialog is left open.
            return;
        }
        progressDialog.show();
        String token = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        // 定义请求
        MultipartRequest request = new MultipartRequest(getActivity(), token, uploadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: 返回成功");
                // A reply that contains backslashes is treated as a quoted, escaped JSON string:
                // raw "{\"respCode\":\"000\"}" loses its backslashes, giving "{"respCode":"000"}",
                // then loses its first and last characters, giving {"respCode":"000"}.
                if (response.toString().contains("\\")) {
                    String s = response.toString().replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + s);
                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }
                Map map = Utils.parseJsonMap(response);
                if (map.get("respCode") != null) {
                    // Only respCode "000" counts as success and closes the screen; any other code
                    // and a missing respCode both show the failure toast.
                    if (map.get("respCode").toString().equals("000")) {
                        Utils.showToast("补充成功");
                        LogUtil.i(TAG, "onResponse: " + map.get("fileName").toString());
                        LogUtil.e("Uploader", "success,response = " + response);
                        finish();
                    } else {
                        Utils.showToast("上传失败 ");
                    }
                } else {
                    Utils.showToast("上传失败 ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading dialog is dismissed on both the success and error paths, so it never
                // stays open after a reply.
                progressDialog.dismiss();
                Utils.showToast("上传失败 ");
                LogUtil.i("Uploader", "error,response = " + error.getMessage());
            }
        }, "jarFile", file, paramsMap);

        mSingleQueue.add(request);
    }


    /**
     * Description:回调
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Cancelled or failed camera results skip all processing and go straight to super.
        if (resultCode == RESULT_OK) {
            // Code 1 takes the image Uri from the returned Intent; every other code, including the
            // camera's 0, uses the photoUri set in takePhoto.
            if (requestCode == 1) {
                if (data == null) {
                    Utils.showToast("选择图片文件出错");
                    return;
                }
                photoUri = data.getData();
                if (photoUri == null) {
                    Utils.showToast("选择图片文件出错");
                    return;
                }
            }
            String[] pojo = {MediaStore.Images.Media.DATA};
            try {
                // Queries the DATA column to turn the content Uri into a filesystem path for
                // BitmapFactory.
                Cursor cursor = managedQuery(photoUri, pojo, null,
                        null, null);
                if (cursor != null) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(pojo[0]);
                    cursor.moveToFirst();
                    picPath = cursor.getString(columnIndex);
                    if (Build.VERSION.SDK_INT < 14) {
                        cursor.close();
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

                //获取图片名字
                str_picname = picPath.split("/")[picPath.split("/").length - 1];
                LogUtil.e("imagePath是多少……", "imagePath = " + picPath);
                LogUtil.e("str_picname是多少……", "str_picname = " + str_picname);
                //保存转存之后的图片
                SaveBitmap(getimage(picPath), str_picname);//保存在手机里面
                // Matches the directory and name SaveBitmap wrote to, so the upload reads the
                // downsampled copy rather than the original photo.
                picmaibo = "mnt/sdcard/picture/" + str_picname;
                LogUtil.i(TAG, "onActivityResult:picmaibo：" + picmaibo);
                //上传转存之后的图片
                doUploadTest(picmaibo);
            } catch (NullPointerException e) {
                Utils.showToast("上传失败");
                return;
            }
        }
        // Reached for non-OK results and after normal handling; the early returns above skip it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //对图片进行二次方采样
    public static Bitmap getimage(String srcPath) {
        //图片太大,直接加载到内存会抛异常,OOM(out of memory)
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片,此时把options.inJustDecodeBounds 设回true
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are loaded; the call only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度
        float ww = 480f;//这里设置宽度
        //缩放比,由于此时我们已经对图片进行解码,所以可以直接使用图片的属性
        int be = 1;//be=1表示不缩放
        // Scales by the longer side: a 3264x2448 landscape photo gives (int)(3264 / 480) = 6, a
        // 2448x3264 portrait gives (int)(3264 / 800) = 4, and a square image matches neither
        // branch and stays at 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps the sample size at least 1 so the decode below is never asked for a zero factor.
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //设置好缩放比例后,加载图片进内存得到一个Bitmap对象
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    //保存图片
    public static String SaveBitmap(Bitmap bitmap, String picname) {
        // Assigned before the stream opens, so a failure during writing still returns the path; it
        // stays null only if building the path throws.
        String ss = null;
        File file = new File("mnt/sdcard/picture/");
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories of the fixed picture folder.
            file.mkdirs();
        }
        try {
            String s = file.getPath() + "/" + picname;
            ss = s;
            FileOutputStream fos = new FileOutputStream(s);
            // Writes WEBP at quality 80 under the original file name; a null bitmap throws here
            // and is caught below.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fos);
            fos.flush();
            fos.close();
            System.out.println("saveBmp is here");
            LogUtil.e("保存成功是多少……", "保存成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }
}
