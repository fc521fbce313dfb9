/*
 * Runs a face-liveness check on top of the face SDK's liveness screen and uploads the resulting
 * frames for verification. onResume turns the "FaceType" intent extra into the SDK's action list.
 * onLivenessCompletion ranks the source frames, saves them as image files and posts them in one
 * multipart request. The reply either opens a web page or cleans up and closes the screen. Shared
 * state links the steps: list_picmaibo holds the saved paths that upload and cleanup use, and key
 * collects the six-digit password typed in operateDialog, which getVerifyPassword sends as an MD5
 * hash.
 */
package com.project.purse.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.url.Faceinit;
import com.project.purse.util.widget.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceLivenessExpActivity_location extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /**
     * Static, yet replaced by a new Volley queue from the application context on every onCreate;
     * doUploadTest queues its multipart request here.
     */
    private static RequestQueue mSingleQueue;
    /**
     * Built once in onCreate; each network call shows it before sending and each response or error
     * callback dismisses it.
     */
    private Dialog progressDialog;
    /**
     * 超时弹框
     */
    private TimeoutDialog mTimeoutDialog;
    private final String TAG = "活体检测 ";
    /**
     * Raw action sequence from the launching intent, such as "Eye&Mouth". The close button of the
     * password dialog hands it back in the result.
     */
    private String FaceType = "";
    /**
     * Paths of the frames saveImage writes, in rank order. Each save clears it first, and
     * SetFinish and onDestroy delete every file it lists.
     */
    private final List<String> list_picmaibo = new ArrayList<>();
    /**
     * Rebuilt from list_picmaibo just before each upload and sent under the part name
     * "jarFileList".
     */
    private List<File> files = new ArrayList<>();
    //交易密码
    private String key = "";//密码
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private LinearLayout line4;
    private LinearLayout line5;
    private LinearLayout line6;
    private LinearLayout line7;
    private LinearLayout line8;
    private LinearLayout line9;
    private LinearLayout line0;
    private LinearLayout linedel;
    /**
     * Holds the password dialog from operateDialog, so SetFinish and onDestroy can dismiss it.
     * showExpDialog uses its own local dialog instead.
     */
    private Dialog dialog;
    private ImageButton leftButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests go through the one-argument-pair overload below, which only asks on API
        // 23+ and only for a permission not yet granted; both use request code 99.
        requestPermissions(99, Manifest.permission.CAMERA);
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        LogUtil.i(TAG, "onCreate: " + savedInstanceState);
        // Read here only for logging; onResume reads it again and builds the action list from it.
        FaceType = getIntent().getStringExtra("FaceType");
        // The license is initialised here only when Faceinit does not report success.
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(getActivity()).initLicense();
        }
        LogUtil.i(TAG, "onCreate: FaceType=" + FaceType);
        BaseApplication.getInstance().addActivity(this);
            // The close button goes through SetFinish so that any saved frames are deleted before
            // the screen closes.
            mCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetFinish();
                    LogUtil.i("mCloseView");
                }
            });


    }


    /**
     * Maps one token to its SDK action and appends it to the shared
     * ExampleApplication.livenessList. Matching is exact and case-sensitive, so "eye" or an
     * unknown token adds nothing, and a repeated token is added twice.
     */
    private void addLiven(String str_FaceType) {
        switch (str_FaceType) {
            case "Eye":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
                break;
            case "Mouth":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
                break;
            case "HeadUp":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                break;
            case "HeadDown":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                break;
            case "HeadLeft":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                break;
            case "HeadRight":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        // Re-read on each resume, so a relaunch with a new extra, or onRecollect, applies the
        // current sequence.
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, "onResume:FaceType=" + FaceType);
        // Cleared first so that actions do not pile up across repeated resumes.
        ExampleApplication.livenessList.clear();
        // For "Eye&Mouth&HeadLeft" the split gives three tokens, and the list becomes [Eye, Mouth,
        // HeadLeft] in that order. A value without "&" is handled as one token.
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);
                /*
                 * 开启哪些动作
                 */
                addLiven(str_FaceType[i]);
            }
        }
        else {
            addLiven(FaceType);
        }

        // The SDK config is fetched, given the new action list and written back, so the next
        // detection prompts for exactly these actions.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
        LogUtil.i("onCreate:当前指定的动作为： " + ExampleApplication.livenessList.toString());
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        // The base class handles the callback first; the check below then reads mIsCompletion.
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        LogUtil.i("onLivenessCompletion: FaceStatusNewEnum：" + status);
        LogUtil.i("onLivenessCompletion: mIsCompletion：" + mIsCompletion);
        // Only OK with the completion flag set leads to saving and upload. Timeout opens the retry
        // dialog, and every other status is left to the base class.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * The dialog cannot be cancelled or closed by touching outside it, so the user must pick
     * recollect or return. onPause is called directly while the activity stays visible, and
     * onRecollect pairs it with a direct onResume.
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.setReco(false);
        mTimeoutDialog.show();
        onPause();
    }

    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }

    /**
     * The crop map is only logged. The source map's entries are sorted by the third "_"-separated
     * part of each key, read as a float, from largest to smallest. For keys ending in "_0.90" and
     * "_0.95", the 0.95 entry comes first. Every key needs at least three parts and a numeric
     * third part, or the comparator throws.
     */
    private void getBestImage(HashMap<String, ImageInfo> imageCropMap, HashMap<String, ImageInfo> imageSrcMap) {
        LogUtil.i("getBestImage: ");
        LogUtil.i("imageSrcMap.size(): " + imageSrcMap.size());
        LogUtil.i("imageCropMap.size(): " + imageCropMap.size());

        if (imageSrcMap != null && imageSrcMap.size() > 0) {
            LogUtil.i("getBestImage: 1111111111");
            List<Map.Entry<String, ImageInfo>> imageList = new ArrayList<>(imageSrcMap.entrySet());
            Collections.sort(imageList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> entry1, Map.Entry<String, ImageInfo> entry2) {
                    // 按key中第三段的数值从大到小排序
                    String designerId1 = entry1.getKey().split("_")[2];
                    String designerId2 = entry2.getKey().split("_")[2];
                    // Comparing the second value with the first reverses the natural order, which
                    // gives the descending result.
                    return Float.valueOf(designerId2).compareTo(Float.valueOf(designerId1));
                }
            });
            saveImage(imageList);
        }
    }

    /**
     * Sets the global Config.SAVE_REAL_PATH and clears the thumbnail layout. Then, for each ranked
     * entry, it decodes the base64 frame to a bitmap and saves it as detect_<millis>_<index>. The
     * index starts at 1, so the best frame is detect_…_1. A frame that fails with IOException is
     * skipped, so the list can be shorter than the map.
     */
    private void saveImage(List<Map.Entry<String, ImageInfo>> imageMap) {
        // 活体检测图片使用base64编码，需要传递注意文件大小。
        LogUtil.i(TAG, "活体检测 saveImage: ");
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + imageMap.size());
        int index = 0;
        for (Map.Entry<String, ImageInfo> imageItem : imageMap) {
            index++;

            String base64ImageFrame = imageItem.getValue().getBase64();
            //从base64生成图片
            final Bitmap bmp = Config.base64ToBitmap(base64ImageFrame);
            try {
                // 保存到本地
                String tempName = "detect_" + System.currentTimeMillis() + "_" + index;
                Config.saveFile(bmp, getActivity(), tempName);
                // The path kept is the save directory plus the temp name with a ".webp" extension.
                String path = Config.SAVE_REAL_PATH + "/" +
                        tempName + ".webp";

                LogUtil.i(TAG, "活体检测:图片路径 picmaibo" + ("：") + path);
                list_picmaibo.add(path);


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // An upload is sent only when at least one frame was saved. doUploadTest builds its file
        // parts from every path in list_picmaibo.
        if (list_picmaibo.size() > 0) {
            doUploadTest(list_picmaibo.get(0));
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Overload of the platform method keyed by one permission name. A null or empty name does
     * nothing. Below API 23, or when the permission is already granted, no request is made, and
     * any exception is printed.
     */
    public void requestPermissions(int integer, String permission) {
        if (permission != null && permission.length() > 0) {
            try {
                if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(permission);
                    requestPermissions(new String[]{permission}, integer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) return; // a request made while another was pending
        // b becomes true when any result equals 0, which is PERMISSION_GRANTED.
        boolean b = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == 0) {
                b = true;
            }
        }
        // Camera is asked for again only when nothing was granted and the system would still show
        // a rationale, meaning the user denied it without choosing not to be asked again.
        if (!b && Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    //上传图片获取返回信息
    private void doUploadTest(String fileName) {

        //接口地址
        String Url = UrlConstants.getBaiduFaceVerifyTwo();

        // 请求参数
        Map<String, String> para = new HashMap<String, String>();
        // The merchant id comes from preferences, and appType is always "android".
        para.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        para.put("appType", "android");

        // Clearing first means a repeat upload sends only the current frames, not earlier ones.
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            File file = new File(list_picmaibo.get(i));
            files.add(file);
        }

        progressDialog.show();

        // The stored session token travels with the multipart request.
        String TOKEN = PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest request = new MultipartRequest(getActivity(), TOKEN, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: 返回成功" + response);
                // A reply with backslashes is handled as JSON wrapped in a quoted string. All
                // backslashes are removed, then the first and last characters are dropped. For
                // example, "{\"respCode\":\"000\"}" becomes {"respCode":"000"}.
                if (response.contains("\\")) {
                    String s = response.replace("\\", "");
                    LogUtil.i(TAG, "onResponse: s=" + s);
                    //去掉第一个和最后一个字符""
                    response = s.substring(1, s.length() - 1);
                    LogUtil.i(TAG, "onResponse: response=" + response);
                }
                Map<String, Object> map = Utils.parseJsonMap(response);
                if (map.get("respCode") != null) {
                    // On "000" the user sees a toast and XYKtActivity_new opens with the
                    // auth-update URL as "content" and a title as "text". The screen then closes
                    // with finish, and onDestroy removes the frames.
                    if (map.get("respCode").toString().equals("000")) {
                        //去商户中台-判断是否是交易时发来的请求
                        LogUtil.d("YanZi", "上传成功，开始处理是否是交易时发来的请求--------");
                        Utils.showToast(getActivity(), "认证成功");
                        Intent in_getpay = new Intent(getActivity(), XYKtActivity_new.class);
                        String getUrl_authup= new UrlConstants_html(getActivity()).getUrl_authup();
                        in_getpay.putExtra("content", getUrl_authup);
                        in_getpay.putExtra("text", "基本信息修改");
                        startActivity(in_getpay);
                        finish();
                    } else {
                        // Any other code shows the server's respDesc when the key exists, or a
                        // default text, then goes through SetFinish.
                        String respDesc = "认证失败";
                        if (map.containsKey("respDesc")) {
                            respDesc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), respDesc);
                        SetFinish();
                    }
                } else {
                    // A reply without respCode also ends in SetFinish.
                    Utils.showToast(getActivity(), "请求失败!");
                    SetFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or timeout error ends the same way as a rejected verification.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "认证失败");
                LogUtil.i("YanZi", "error,response = " + error.getMessage());
                SetFinish();
            }
        }, "jarFileList", files, para);
        mSingleQueue.add(request);

        //设置请求超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1.0f));
    }

    /**
     * Offers retry, return and password entry. When FaceTest is 1 the password entry and its
     * divider are hidden. cardId goes to operateDialog. The dialog here is local and shadows the
     * field, so SetFinish cannot dismiss it.
     */
    public void showExpDialog(final String cardId, final int FaceTest) {
        final Dialog dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.custom_dailog_06, null);
        dialog.setCanceledOnTouchOutside(false);
        TextView exp_retry = (TextView) view.findViewById(R.id.title);
        TextView exp_return = (TextView) view.findViewById(R.id.determine);
        TextView exp_mima = (TextView) view.findViewById(R.id.mima);
        View view_mima = view.findViewById(R.id.mimaview);

        if (FaceTest == 1) {
            exp_mima.setVisibility(View.GONE);
            view_mima.setVisibility(View.GONE);
        } else {
            exp_mima.setVisibility(View.VISIBLE);
            view_mima.setVisibility(View.VISIBLE);
        }
        exp_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("活体检测 ", "onClick: 点击了重试");
                // Retry fetches a fresh action sequence from the server. A JSONException is
                // printed, and the dialog closes either way.
                try {
                    getBaiduFaceVerifyType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        });
        exp_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
                dialog.dismiss();
            }
        });

        exp_mima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 交易密码
                operateDialog(cardId);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 关闭页面回调删除文件
     */
    private void SetFinish() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Cleanup runs first, then the key event still goes on to the base class.
                SetFinish();

                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    //调用交易密码
    private void operateDialog(final String cardId) {
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
        LinearLayout line = (LinearLayout) view.findViewById(R.id.line_inputpaypwd);
        leftButton = (ImageButton) view.findViewById(R.id.leftButton);
        line1 = (LinearLayout) view.findViewById(R.id.line1);
        line2 = (LinearLayout) view.findViewById(R.id.line2);
        line3 = (LinearLayout) view.findViewById(R.id.line3);
        line4 = (LinearLayout) view.findViewById(R.id.line4);
        line5 = (LinearLayout) view.findViewById(R.id.line5);
        line6 = (LinearLayout) view.findViewById(R.id.line6);
        line7 = (LinearLayout) view.findViewById(R.id.line7);
        line8 = (LinearLayout) view.findViewById(R.id.line8);
        line9 = (LinearLayout) view.findViewById(R.id.line9);
        line0 = (LinearLayout) view.findViewById(R.id.line0);
        linedel = (LinearLayout) view.findViewById(R.id.linedel);
        TextView forget = (TextView) view.findViewById(R.id.title_tips);

        // "Forget" opens the pay-password reset screen, closes this one and clears the
        // payment-related activities through exitYlPay.
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(in);
                finish();
                //清除下支付相关的activity
                BaseApplication.getInstance().exitYlPay();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        layoutParams.width = Utils.getScreenWidth(getActivity());
        line.setLayoutParams(layoutParams);
        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳传信息回去
                LogUtil.i("活体检测 ", "SetFinish: 点击了返回或返回到上个界面");
                // Result code 0, the value of RESULT_CANCELED, returns the current FaceType to the
                // caller before the dialog and the screen close.
                Intent intent = new Intent();
                Bundle bundle_has = new Bundle();
                bundle_has.putString("FaceType", FaceType);
                intent.putExtras(bundle_has);
                setResult(0, intent);

                dialog.dismiss();
                finish();
            }
        });
        // Each key row adds its digit through showText; the delete row below calls nuberDel.
        line0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("0");
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("1");
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("2");
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("3");
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showText("9");
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nuberDel();
            }
        });
        // The dialog cannot be cancelled, so it closes only through the close button, "forget", or
        // the sixth digit.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Adds one digit and refreshes the mask. At six digits it calls getVerifyPassword, which
     * hashes key right away, so key must be cleared only after that call. For example, typing 1
     * through 6 sends the MD5 of "123456", then key is reset and the dialog closes.
     */
    public void showText(String txt) {
        key += txt;
        setKey();
        if (key.length() == 6) {
            try {
                getVerifyPassword();
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
            }
            dialog.dismiss();
        }
    }

    //删除
    private void nuberDel() {
        // Removes the last digit; an empty key is left as it is.
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Blanks all six cells, then puts "*" in the first key.length() cells. For key "123", the
     * first three cells show "*" and the rest stay empty.
     */
    void setKey() {
        char[] c = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < c.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }

    /**
     * Same cleanup as SetFinish, run after the base teardown. It covers exits that only call
     * finish, such as a successful upload or onReturn.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sends the merchant id and the MD5 of key with the session token. On "000" it opens
     * XYKtActivity_new with the standby URL as "content". Any other result shows respDesc when
     * present, and every outcome closes the screen.
     */
    public void getVerifyPassword() throws JSONException {
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject info = new JSONObject();
        info.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        info.put("transPwd", MD5Util.md5(key));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        //交易密码正确
                        Intent in_getpay = new Intent(getActivity(), XYKtActivity_new.class);
                        String getUrl_standby= new UrlConstants_html(getActivity()).getUrl_standby();

                        in_getpay.putExtra("content", getUrl_standby);

                        startActivity(in_getpay);
                        finish();
                    } else {
                        if (map.get("respDesc") != null) {
                            Utils.showToast(getActivity(), map.get("respDesc").toString());
                        }
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                // The error toast is shown after finish, through this activity's context.
                Utils.showToast(getActivity(), getResources().getString(
                        R.string.error_prompt));
            }
        }.postToken(url, info, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Fetches a new action sequence for the merchant. On "000", baiduTime is taken as seconds and
     * stored in milliseconds, so 15 becomes 15000. The activity then finishes and restarts itself
     * with the same intent and the new FaceType extra, which onResume will read. Codes "1003" and
     * others both show respDesc or a default and go through SetFinish. When respCode is missing,
     * only the loading dialog is dismissed.
     */
    public void getBaiduFaceVerifyType() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject info = new JSONObject();
        info.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i("活体检测 ", "onResponse: " + response);
                Map<String, Object> map = parseJsonMap(response);
                if (map.get("respCode") != null) {
                    if (map.get("respCode").toString().equals("000")) {
                        if (map.containsKey("baiduTime") && map.get("baiduTime") != null) {
                            FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(map.get("baiduTime").toString()) * 1000;
                        }
                        String str_FaceType = map.get("FaceType").toString();
                        LogUtil.i("活体检测 ", "onClick: 点击了重试之后再次获取动作");
                        Intent intent = getIntent();
                        finish();
                        intent.putExtra("FaceType", str_FaceType);
                        startActivity(intent);


                    } else if (map.get("respCode").toString().equals("1003")) {
                        String respDesc = "认证失败";
                        if (map.containsKey("respDesc")) {
                            respDesc = map.get("respDesc").toString();
                        }

                        Utils.showToast(getActivity(), respDesc);
                        SetFinish();
                    } else {
                        String respDesc = "认证失败";
                        if (map.containsKey("respDesc")) {
                            respDesc = map.get("respDesc").toString();
                        }
                        Utils.showToast(getActivity(), respDesc);
                        SetFinish();

                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "获取信息失败");
                SetFinish();
            }
        }.postToken(url, info, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Gives the anonymous listeners and request callbacks a direct reference to this activity.
     */
    private Activity getActivity() {
        return this;
    }
}
