/*
 * Runs the face liveness check for an NFC-related transaction, uploads the captured images for
 * server verification, and reports a pass or fail through Ask. onCreate turns the FaceType extra
 * into the SDK's action list. When the SDK reports completion, getBestImage sorts the best frames,
 * saveImage writes them to files, and doUploadTest posts them. The server's respCode then picks
 * success, a restart with freshly fetched actions, a six-digit pay-password fallback, or failure.
 * Every exit that notifies the caller goes through SetFinish, which deletes the cached images and
 * passes isResu to Ask, so isResu must be set before SetFinish is called.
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
import com.project.purse.activity.home.sk.SK_Setting_nfcpay_Activity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.purse.activity.selfcenter.smrz.exp.nfc_face.Ask;
import com.project.purse.activity.sk.yl.YlPayResultActivity_new;
import com.project.purse.util.widget.DefaultDialog;
import com.project.purse.util.widget.ExampleApplication;
import com.project.purse.activity.widget.TimeoutDialog;
import com.project.purse.http.HttpRequest;
import com.project.purse.http.MultipartRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.FaceBean;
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

/**
 * NFC 交易的活体检测页面：
 * 检测完成后上传最优图进行认证，并把结果回传给 Ask。
 */
public class FaceLivenessExpActivity_nfc extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {
    private String TAG = "活体检测NFC";
    private DefaultDialog mDefaultDialog;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with a new queue, and
     * doUploadTest adds its upload to whichever queue is current.
     */
    private static RequestQueue mSingleQueue;
    private TimeoutDialog mTimeoutDialog;
    private String picmaibo = "";
    private String CodeType = "";
    private String transAmt = "";
    private String content = "";
    private String FaceType = "";
    private String cardId = "";
    private int position = 0;
    /**
     * Absolute paths of the cached best images, in the descending quality order saveImage writes
     * them; SetFinish and onDestroy delete every file listed here.
     */
    private List<String> list_picmaibo = new ArrayList<>();
    private String isTran = "";
    private String MinTran = "";
    private String isShowTranType = "";
    /**
     * Transaction data shared through FaceBean; transAmt, content and cardId are read from it in
     * onCreate and again on every onResume, and HuifuFunctionValidation clears it.
     */
    private Map<String, String> map;
    private Dialog progressDialog;
    /**
     * Holds the pay-password keypad dialog once operateDialog has built it, so SetFinish and
     * onDestroy can dismiss it; it stays null if that dialog was never shown.
     */
    private Dialog dialog;
    private String remarks = "";
    private String cardString = "";
    /**
     * File handles built from list_picmaibo right before an upload; the list is cleared before
     * each rebuild and again on exit.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Outcome handed to Ask by SetFinish: true only after an upload response with respCode 000,
     * false on every other path that sets it.
     */
    private boolean isResu = false;
    private Ask ask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests use code 99; onRequestPermissionsResult only ever asks again for the
        // camera.
        requestPermissions(99, Manifest.permission.CAMERA);
        requestPermissions(99, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        if (null == progressDialog) {
            progressDialog = Utils.createLoadingDialog(this);
        }
        LogUtil.i(TAG, "onCreate: " + savedInstanceState);
        // If FaceBean has no map, the transaction fields below keep their empty defaults.
        map = FaceBean.getMap();
        CodeType = getIntent().getStringExtra("CodeType");
        FaceType = getIntent().getStringExtra("FaceType");
        remarks = getIntent().getStringExtra("remarks");
        cardString = getIntent().getStringExtra("cardString");
        if (null != map) {
            transAmt = map.get("transAmt");
            content = map.get("content");
            cardId = map.get("cardId");
            isTran = map.get("isTran");
            MinTran = map.get("MinTran");
            isShowTranType = map.get("isShowTranType");
        }
        //判断当前的鉴权是否已经成功，如果已成功就不再进行鉴权操作
        if (!Faceinit.getInstance(getActivity()).getSuccess()) {
            Faceinit.getInstance(FaceLivenessExpActivity_nfc.this.getActivity()).initLicense();
        }
        LogUtil.i(TAG, "onCreate: CodeType=" + CodeType + " transAmt=" + transAmt + " content=" + content + " isTran=" + isTran +
                " isShowTranType=" + isShowTranType + " cardId=" + cardId + " FaceType=" + FaceType + " MinTran=" + MinTran + " remarks=" + remarks +
                " cardString=" + cardString);
        BaseApplication.getInstance().addCodeActivity(this);
        //按 FaceType 指定的动作重新生成活体动作列表
        ExampleApplication.livenessList.clear();
        // A value such as "Eye&Mouth" yields [Eye, Mouth] in that order, and a value without "&"
        // is treated as a single action. FaceType must not be null here.
        if (FaceType.contains("&")) {
            String[] str_FaceType = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:", str_FaceType[i]);
                addLiven(str_FaceType[i]);
            }
        } else {
            addLiven(FaceType);
        }
        // The rebuilt list only takes effect once it is written back into the SDK's config, so
        // this read, modify and write must come after the list is built.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(ExampleApplication.livenessList);
        FaceSDKManager.getInstance().setFaceConfig(config);
        LogUtil.i("onCreate:当前指定的动作为： " + ExampleApplication.livenessList.toString());
        // Closing counts as a failed check, so isResu is cleared before SetFinish reports it.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isResu = false;
                SetFinish();
                LogUtil.i("mCloseView");
            }
        });
        // Ask gets a freshly constructed SK_Setting_nfcpay_Activity as its helper; SetFinish later
        // reports the outcome through this Ask.
        ask = new Ask();
        SK_Setting_nfcpay_Activity sk = new SK_Setting_nfcpay_Activity();
        ask.setHelperInterface(sk);
    }

    /**
     * Maps one action name to its SDK enum and appends it to the shared list. Matching is
     * case-sensitive, and any name other than the six listed adds nothing, so "eye" or an empty
     * string is skipped silently.
     */
    private void addLiven(String str) {
        switch (str) {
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
        // Re-reads amount, content and card from the shared map on every resume, including the
        // direct onResume call in onRecollect, so changes made to the FaceBean map while paused
        // are picked up.
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        LogUtil.i(TAG, "onResume:CodeType " + map.get("CodeType"));
        LogUtil.i(TAG, "onResume:cardId " + map.get("cardId"));
        LogUtil.i(TAG, "onResume:transAmt " + map.get("transAmt"));
        LogUtil.i(TAG, "onResume:content " + map.get("content"));
        transAmt = map.get("transAmt");
        content = map.get("content");
        cardId = map.get("cardId");
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, "onResume:transAmt=" + transAmt + " content=" + content + " cardId=" + cardId + " FaceType=" + FaceType);
    }

    /**
     * 获取活体检测的所有回调
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String type, HashMap<String, com.baidu.idl.face.platform.model.ImageInfo> imageMap,
                                     HashMap<String, com.baidu.idl.face.platform.model.ImageInfo> bestImageMap, int resultCode) {
        // Only a successful status with mIsCompletion set leads to an upload. Any status other
        // than that or the timeout is left to the superclass alone.
        super.onLivenessCompletion(status, type, imageMap,
                bestImageMap, resultCode);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(imageMap, bestImageMap); // 获取活体检测回调的最优图。
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            // The background is shown behind the timeout dialog and hidden again in onRecollect.
            if (null != mViewBg) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog(); // 活体动作超时弹框提醒。
        }
    }

    /**
     * 弹出软件内弹框
     */
    private void showMessageDialog() {
        // The dialog is neither cancelable nor closed by touching outside, so the user must pick
        // onRecollect or onReturn.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.setReco(false);
        mTimeoutDialog.show();
        // onPause is invoked directly while the dialog is open; onRecollect balances it by calling
        // onResume.
        onPause();
    }

    /**
     * Retry after a timeout: dismisses the dialog, hides the background and calls onResume again
     * with the same action list.
     */
    @Override
    public void onRecollect() {
        if (null != mTimeoutDialog) {
            mTimeoutDialog.dismiss();
        }
        if (null != mViewBg) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    /**
     * Giving up after a timeout reports isResu as it stands, which is false unless an upload has
     * already succeeded.
     */
    @Override
    public void onReturn() {
        if (null != mTimeoutDialog) {
            mTimeoutDialog.dismiss();
        }
        SetFinish();
    }

    /**
     * 处理活体检测回调的最优图：按质量系数倒序排序后缓存。
     *
     * @param imageMap     活体检测中回调的图片
     * @param bestImageMap 活体检测回调的最优图
     */
    private void getBestImage(HashMap<String, com.baidu.idl.face.platform.model.ImageInfo> imageMap,
                              HashMap<String, com.baidu.idl.face.platform.model.ImageInfo> bestImageMap) {
        // A null or empty best-image map uploads nothing and leaves the activity open.
        if (bestImageMap != null && bestImageMap.size() > 0) {

            List<Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo>> infoList =
                    new ArrayList<Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo>>(bestImageMap.entrySet());
            Collections.sort(infoList, new Comparator<Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo> o1,
                                   Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo> o2) {
                    // Each key must have at least three underscore-separated fields with a float
                    // in the third; otherwise the sort throws. The order is descending by that
                    // value, so a key whose third field is 0.91 comes before one with 0.63.
                    String o1Value = o1.getKey().split("_")[2];
                    String o2Value = o2.getKey().split("_")[2];
                    return Float.valueOf(o2Value).compareTo(Float.valueOf(o1Value));
                }
            });
            // saveImage keeps this order, so list_picmaibo.get(0) is the highest-scoring image.
            saveImage(infoList);
        }
    }

    /**
     * 缓存最优图。
     *
     * @param bestImageMap 按质量系数倒序排好的最优图
     */
    private void saveImage(List<Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo>> bestImageMap) {
        LogUtil.i(TAG, "活体检测 saveImage: ");
        // A global path in Config; the paths recorded below are built from it and must match where
        // Config.saveFile writes.
        Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
        // Clears earlier thumbnails and paths so that a second completion does not append to the
        // first run's list.
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
        LogUtil.i(TAG, "imageMap " + bestImageMap.size());
        // 读取图片，生成缓存文件。
        int i = 0;
        for (Map.Entry<String, com.baidu.idl.face.platform.model.ImageInfo> entry : bestImageMap) {
            ++i;
            Bitmap bmp = Config.base64ToBitmap(entry.getValue().getBase64());
            try {
                // Names follow detect_<millis>_<i> with i starting at 1, so images saved in the
                // same millisecond still differ by their _1, _2 suffix.
                String fileName = "detect_" + System.currentTimeMillis() + "_" + i;
                Config.saveFile(bmp, this.getActivity(), fileName);
                String fpath = Config.SAVE_REAL_PATH + "/" + fileName + ".webp";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + fpath);
                list_picmaibo.add(fpath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Uploads only if at least one file was written; doUploadTest builds its file list from
        // all of list_picmaibo.
        if (list_picmaibo.size() > 0) {
            doUploadTest(list_picmaibo.get(0));
        }
    }

    /**
     * 权限申请
     */
    public void requestPermissions(int requestCode, String permission) {
        // Requests one permission on API 23 and later when it is not yet granted. A null or empty
        // name, an already granted permission, or an older API requests nothing. Exceptions are
        // caught and only printed.
        if (permission == null || permission.length() <= 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int checkCallPhonePermission = checkSelfPermission(permission);
                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    // The rationale result is not used; the request below is made either way.
                    shouldShowRequestPermissionRationale(permission);
                    requestPermissions(new String[]{permission}, requestCode);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) return; // a request made while another was pending
        // ok becomes true if any permission in the result was granted, not only if all of them
        // were.
        boolean ok = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                ok = true;
            }
        }
        // Asks for the camera again only when nothing was granted and the system would still show
        // a rationale, that is, the user denied without choosing never to be asked again.
        if (!ok && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    /**
     * Posts the cached images as a multipart request with merId, appType, cardString and the login
     * token, then turns the respCode into the next step.
     */
    private void doUploadTest(String path) {
        String url = UrlConstants.getBaiduFaceVerifyTwo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("merId", PreferencesUtils.getString(this.getActivity(), PreferencesUtils.MERID));
        params.put("appType", "android");
        params.put("cardString", cardString);
        // files is rebuilt from every cached path, so all best images go up under the part name
        // jarFileList.
        files.clear();
        for (int i = 0; i < list_picmaibo.size(); i++) {
            files.add(new File(list_picmaibo.get(i)));
        }
        progressDialog.show();
        String token = PreferencesUtils.getString(this.getActivity(), PreferencesUtils.TOKEN);
        MultipartRequest multipartRequest = new MultipartRequest(this.getActivity(), token, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        LogUtil.i(TAG, "onResponse: 返回成功" + response);
                        // Handles a body that arrives as a quoted JSON string with escaped inner
                        // quotes. Removing every backslash leaves the object text still inside its
                        // outer quotes, and substring(1, length - 1) strips those two characters.
                        if (response.contains("\\")) {
                            String s = response.replace("\\", "");
                            LogUtil.i(TAG, "onResponse: s=" + s);
                            response = s.substring(1, s.length() - 1);
                            LogUtil.i(TAG, "onResponse: response=" + response);
                        }
                        Map<String, Object> userbank = Utils.parseJsonMap(response);
                        if (null != userbank.get("respCode")) {
                            // 000 means verified: NFC_TYPE is stored as "1" and success is
                            // reported through SetFinish.
                            if (userbank.get("respCode").toString().equals("000")) {
                                LogUtil.d("DevLog", "上传成功，开始处理是否是交易时发来的请求--------");
                                Utils.showToast(getActivity(), "认证成功");
                                PreferencesUtils.putString(FaceLivenessExpActivity_nfc.this.getActivity(),PreferencesUtils.NFC_TYPE,"1");
                                isResu = true;
                                SetFinish();
                            } else {
                                // 1005 shows the retry dialog with the pay-password option (flag
                                // 0).
                                boolean flag = userbank.get("respCode").toString().equals("1005");
                                if (flag) {
                                    Utils.showToast(getActivity(), userbank.containsKey("respDesc") ? userbank.get("respDesc").toString() : "验证失败");
                                    showExpDialog(cardId, 0);
                                } else {
                                    // 1004 shows the same dialog without the pay-password option
                                    // (flag 1).
                                    boolean flag_1004 = userbank.get("respCode").toString().equals("1004");
                                    if (flag_1004) {
                                        Utils.showToast(getActivity(), userbank.containsKey("respDesc") ? userbank.get("respDesc").toString() : "验证失败");
                                        showExpDialog(cardId, 1);
                                    } else {
                                        // 1001 fetches a new action list and restarts the check
                                        // instead of finishing.
                                        boolean flag_1001 = userbank.get("respCode").toString().equals("1001");
                                        if (flag_1001) {
                                            try {
                                                getBaiduFaceVerifyType();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Any other code is a failure: NFC_TYPE "0" and isResu
                                            // false are stored before SetFinish reports.
                                            isResu = false;
                                            PreferencesUtils.putString(FaceLivenessExpActivity_nfc.this.getActivity(),PreferencesUtils.NFC_TYPE,"0");
                                            Utils.showToast(getActivity(), userbank.containsKey("respDesc") ? userbank.get("respDesc").toString() : "认证失败");
                                            SetFinish();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A body without respCode is also treated as a failure.
                            PreferencesUtils.putString(FaceLivenessExpActivity_nfc.this.getActivity(),PreferencesUtils.NFC_TYPE,"0");
                            Utils.showToast(getActivity(), "请求失败!");
                            isResu = false;
                            SetFinish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors end the same way as a failed verification.
                        progressDialog.dismiss();
                        isResu = false;
                        Utils.showToast(getActivity(), "认证失败");
                        PreferencesUtils.putString(FaceLivenessExpActivity_nfc.this.getActivity(),PreferencesUtils.NFC_TYPE,"0");
                        LogUtil.i("DevLog", "error,response = " + error.getMessage());
                        SetFinish();
                    }
                }, "jarFileList", files, params);
        mSingleQueue.add(multipartRequest);
        // 60000 ms initial timeout and one retry; with a backoff multiplier of 1.0, Volley doubles
        // the timeout, so the retry may wait 120000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * Failure dialog after a 1005 or 1004 result. The title retries with freshly fetched actions,
     * determine gives up with isResu false, and mima opens the pay-password keypad for cardId.
     * With flag 1 the mima option and its divider are hidden, leaving only retry and give-up.
     */
    public void showExpDialog(String cardId, int flag) {
        final Dialog dialog = new Dialog(this.getActivity(), R.style.flashbuyDialog);
        View view = getLayoutInflater().inflate(R.layout.custom_dailog_06, null);
        // Only touching outside is blocked; the back key can still cancel this dialog.
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tv01 = (TextView) view.findViewById(R.id.determine);
        TextView iknow = (TextView) view.findViewById(R.id.mima);
        if (flag == 1) {
            iknow.setVisibility(View.GONE);
            view.findViewById(R.id.mimaview).setVisibility(View.GONE);
        }
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "onClick: 点击了重试");
                try {
                    getBaiduFaceVerifyType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        tv01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isResu = false;
                SetFinish();
                dialog.dismiss();
            }
        });
        iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog(cardId);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The single exit that notifies the caller: it dismisses the keypad dialog if one was built,
     * deletes every cached image, clears the upload files, passes isResu to Ask and finishes.
     * Callers set isResu first because resultForAsk reads it here.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        if (null != dialog) {
            dialog.dismiss();
        }
        // list_picmaibo is not emptied here, so onDestroy walks the same paths again.
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(this.getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        ask.resultForAsk(isResu);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; back counts as a failed check, and super.onKeyDown still
        // runs afterwards.
        if (4 == keyCode) {
            isResu = false;
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Continues a payment once the pay password is accepted. It builds a URL-encoded query from
     * the card, HttpRequest's static fields, the transaction values and the stored coordinates,
     * and hands it to YlPayResultActivity_new as content. It then finishes and clears the shared
     * FaceBean map.
     */
    public void HuifuFunctionValidation(String cardId) throws JSONException {
        String locationPay;
        locationPay = PreferencesUtils.getString(this.getActivity(), PreferencesUtils.LOCATION);
        // A stored location shorter than two characters counts as missing. A freshly derived one
        // is saved only if it contains 市; otherwise it is used for this request alone.
        if (locationPay.length() < 2) {
            locationPay = Utils.getCSname(this.getApplicationContext());
            if (locationPay.contains("市")) {
                PreferencesUtils.putString(this.getActivity(), PreferencesUtils.LOCATION, locationPay);
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("cardIdPay=").append(cardId);
        builder.append("&agentIdPay=").append(HttpRequest.agentId);
        builder.append("&merIdPay=").append(HttpRequest.merId);
        builder.append("&appipPay=").append(HttpRequest.appip);
        builder.append("&versionIdPay=").append(HttpRequest.versionName);
        builder.append("&commodityInfoPay=商品");
        builder.append("&locationPay=").append(locationPay);
        builder.append("&appTypePay=android");
        // content is sent twice, under content and under chitchatTrand.
        builder.append("&content=").append(content);
        builder.append("&isTran=").append(isTran);
        builder.append("&MinTran=").append(MinTran);//信用卡最低交易数额
        builder.append("&chitchatTrand=").append(content);
        builder.append("&lat=").append(PreferencesUtils.getString(this.getActivity(), PreferencesUtils.LATITUDE, ""));
        builder.append("&lng=").append(PreferencesUtils.getString(this.getActivity(), PreferencesUtils.LONGITUDE, ""));
        builder.append("&appmessPay=").append(HttpRequest.appmess);
        String urlEncode = Utils.getUrlEncode(builder.toString());
        Intent intent1 = new Intent(this.getActivity(), YlPayResultActivity_new.class);
        intent1.putExtra("content", urlEncode);
        startActivity(intent1);
        // finish is called directly rather than through SetFinish, so Ask is not called on this
        // path; the cached images are removed in onDestroy.
        finish();
        // The map is cleared only after the next activity has been started with the encoded query,
        // so the query keeps its values.
        FaceBean.cleaMap();
        if (null != map) {
            map.clear();
        }
    }

    /**
     * Lets the anonymous listeners and request callbacks reach this activity without qualifying
     * this.
     */
    private Activity getActivity() {
        return FaceLivenessExpActivity_nfc.this;
    }

    /**
     * Keypad rows and digit slots of the pay-password dialog, bound anew each time operateDialog
     * runs.
     */
    private LinearLayout line1, line2, line3, line4, line5, line6, line7, line8, line9, line0, linedel;
    private ImageButton leftButton;
    private TextView t1, t2, t3, t4, t5, t6;
    /**
     * Digits typed so far, at most six. showText verifies and resets the value when the sixth
     * digit arrives, and nuberDel removes the last digit.
     */
    private String key = "";//密码

    //输入支付密码的数字键盘dialog
    private void operateDialog(final String cardId) {
        // Stored in the field so that SetFinish and onDestroy can dismiss it.
        dialog = new Dialog(this.getActivity(), R.style.flashbuyDialog);
        View localView = this.getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
        LinearLayout leftlin = (LinearLayout) localView.findViewById(R.id.line_inputpaypwd);
        leftButton = (ImageButton) localView.findViewById(R.id.leftButton);
        line1 = (LinearLayout) localView.findViewById(R.id.line1);
        line2 = (LinearLayout) localView.findViewById(R.id.line2);
        line3 = (LinearLayout) localView.findViewById(R.id.line3);
        line4 = (LinearLayout) localView.findViewById(R.id.line4);
        line5 = (LinearLayout) localView.findViewById(R.id.line5);
        line6 = (LinearLayout) localView.findViewById(R.id.line6);
        line7 = (LinearLayout) localView.findViewById(R.id.line7);
        line8 = (LinearLayout) localView.findViewById(R.id.line8);
        line9 = (LinearLayout) localView.findViewById(R.id.line9);
        line0 = (LinearLayout) localView.findViewById(R.id.line0);
        linedel = (LinearLayout) localView.findViewById(R.id.linedel);
        TextView title_tips = (TextView) localView.findViewById(R.id.title_tips);
        TextView tv_transaction_money = (TextView) localView.findViewById(R.id.tv_tixianmoney);
        // Shows the amount from the shared map, for example 交易金额100元 when transAmt is 100.
        tv_transaction_money.setText("交易金额" + transAmt + "元");
        title_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password link opens the pay-password change flow, ends this check
                // through SetFinish with isResu as it stands, and then calls
                // BaseApplication.exitYlPay.
                Intent intent = new Intent(FaceLivenessExpActivity_nfc.this.getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
                SetFinish();
                BaseApplication.getInstance().exitYlPay();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftlin.getLayoutParams();
        // The keypad is stretched to the full screen width and pinned to the bottom.
        layoutParams.width = Utils.getScreenWidth(getActivity());
        leftlin.setLayoutParams(layoutParams);
        t1 = (TextView) localView.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) localView.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) localView.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) localView.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) localView.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) localView.findViewById(R.id.set_trade_passw_6);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("CodeType", CodeType);
                bundle.putString("transAmt", transAmt);
                bundle.putString("content", content);
                bundle.putString("cardId", cardId);
                intent.putExtras(bundle);
                // Result code 0 with CodeType, transAmt, content and cardId is set before
                // SetFinish finishes the activity, so the caller receives these extras.
                FaceLivenessExpActivity_nfc.this.setResult(0, intent);
                dialog.dismiss();
                isResu = false;
                SetFinish();
            }
        });
        line0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each digit row appends its digit through showText.
                String id = "0";
                showText(id);
            }
        });
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "1";
                showText(id);
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "2";
                showText(id);
            }
        });
        line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "3";
                showText(id);
            }
        });
        line4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "4";
                showText(id);
            }
        });
        line5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "5";
                showText(id);
            }
        });
        line6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "6";
                showText(id);
            }
        });
        line7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "7";
                showText(id);
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "8";
                showText(id);
            }
        });
        line8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "8";
                showText(id);
            }
        });
        line9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = "9";
                showText(id);
            }
        });
        linedel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nuberDel();
            }
        });
        // Not cancelable, so the keypad is left only through leftButton, the forgot-password link
        // or the sixth digit.
        dialog.setCancelable(false);
        dialog.setContentView(localView);
        dialog.show();
    }

    /**
     * Appends one digit and redraws the stars. On the sixth digit, for example "12345" plus "6",
     * it verifies the password, empties key whether or not building the request throws, and then
     * closes the keypad.
     */
    public void showText(String s) {
        key = key + s;
        setKey();
        if (key.length() == 6) {
            //输入密码完成-执行操作
            try {
                // getVerifyPassword hashes key while it builds the request, so key must be reset
                // only after this call returns.
                getVerifyPassword(cardId);
                key = "";
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
            }
            dialog.dismiss();
        }
    }
    //删除一个数字
    private void nuberDel() {
        // Does nothing on an empty key; otherwise it drops the last digit, so "123" becomes "12",
        // and redraws.
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    //刷新数字
    void setKey() {
        // Clears all six slots and then fills one star per digit, so "123" shows stars in t1 to t3
        // and blanks in t4 to t6.
        char[] chars = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < chars.length; i++) {
            if (i == 0)
                t1.setText("*");
            else if (i == 1)
                t2.setText("*");
            else if (i == 2)
                t3.setText("*");
            else if (i == 3)
                t4.setText("*");
            else if (i == 4)
                t5.setText("*");
            else if (i == 5)
                t6.setText("*");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the cached images again, which also covers exits that call finish without
        // SetFinish, such as HuifuFunctionValidation and the NFC branch.
        if (list_picmaibo.size() > 0) {
            for (int i = 0; i < list_picmaibo.size(); i++) {
                Config.DeleteImage(this.getActivity(), list_picmaibo.get(i));
            }
        }
        files.clear();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    //验证交易密码
    public void getVerifyPassword(final String cardId) throws JSONException {
        // Sends merId and the MD5 of the six typed digits with the token. On 000 the CodeType
        // picks the next screen; any other result ends the check through SetFinish.
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(this.getActivity(), PreferencesUtils.MERID));
        jsonObject.put("transPwd", MD5Util.md5(key));
        HttpRequest mHttpRequest = new HttpRequest(this.getApplicationContext()) {
            @Override
            public void onResponse(final String response) {
                progressDialog.dismiss();
                Map<String, Object> userbank = parseJsonMap(response);
                if (null != userbank.get("respCode")) {
                    if (userbank.get("respCode").toString().equals("000")) {
                        // 401 and 400 open a web page with different URLs and leave this activity
                        // open. NFC opens the NFC settings with amount and remarks and finishes
                        // without calling Ask. Any other CodeType continues the payment in
                        // HuifuFunctionValidation.
                        if (CodeType.equals("401")) {
                            Intent intent1 = new Intent(getActivity(), XYKtActivity_new.class);
                            intent1.putExtra("content", new UrlConstants_html(getActivity()).getUrl_cancel_app());
                            startActivity(intent1);
                        } else if (CodeType.equals("400")) {
                            Intent intent1 = new Intent(getActivity(), XYKtActivity_new.class);
                            intent1.putExtra("content", new UrlConstants_html(getActivity()).getUrl_cancel_info());
                            startActivity(intent1);
                        } else if (CodeType.equals("NFC")) {
                            Intent intent = new Intent(getActivity(), SK_Setting_nfcpay_Activity.class);
                            intent.putExtra("money", transAmt);
                            intent.putExtra("remarks", remarks);
                            startActivity(intent);
                            finish();
                        } else {
                            try {
                                HuifuFunctionValidation(cardId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A rejected password ends the check with isResu as it stands.
                        SetFinish();
                    }
                } else {
                    SetFinish();
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // On a request error the check ends first and the error text is shown afterwards.
                SetFinish();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        mHttpRequest.postToken(url, jsonObject, PreferencesUtils.getString(this.getActivity(), PreferencesUtils.TOKEN));
    }

    //重新获取一次动作
    public void getBaiduFaceVerifyType() throws JSONException {
        // Asks the server for a new action list for merId and, on 000, restarts this activity with
        // it.
        progressDialog.show();
        String url = UrlConstants.getBaiduFaceVerifyType();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(this.getActivity(), PreferencesUtils.MERID));//用户编号
        HttpRequest mHttpRequest = new HttpRequest(this.getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "onResponse: " + response);
                Map<String, Object> userbank = parseJsonMap(response);
                if (null != userbank.get("respCode")) {
                    if (userbank.get("respCode").toString().equals("000")) {
                        if (userbank.containsKey("baiduTime") && userbank.get("baiduTime") != null) {
                            // baiduTime is in seconds and the SDK field is in milliseconds, so 30
                            // becomes 30000; when baiduTime is absent the previous timeout stays.
                            FaceEnvironment.TIME_LIVENESS_MODULE = Long.valueOf(userbank.get("baiduTime").toString()) * 1000;
                        }
                        // A 000 response must carry FaceType, because toString is called on it
                        // directly.
                        String facetype = userbank.get("FaceType").toString();
                        LogUtil.i(TAG, "onClick: 点击了重试之后再次获取动作");
                        // The same launch intent is reused with the new FaceType, so other extras
                        // such as cardString carry over. The new instance rebuilds the action list
                        // in onCreate, and transAmt, content and cardId come back from the
                        // FaceBean map.
                        Intent intent = getIntent();
                        FaceLivenessExpActivity_nfc.this.finish();
                        intent.putExtra("FaceType", facetype);
                        intent.putExtra("CodeType", CodeType);
                        intent.putExtra("remarks", remarks);
                        startActivity(intent);
                    } else if (userbank.get("respCode").toString().equals("1003")) {
                        // 1003 and every other non-000 code end the check as failed, showing the
                        // server's respDesc when present.
                        Utils.showToast(getActivity(), userbank.containsKey("respDesc") ? userbank.get("respDesc").toString() : "认证失败");
                        isResu = false;
                        SetFinish();
                    } else {
                        Utils.showToast(getActivity(), userbank.containsKey("respDesc") ? userbank.get("respDesc").toString() : "认证失败");
                        isResu = false;
                        SetFinish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A request error also ends the check as failed.
                progressDialog.dismiss();
                Utils.showToast(getActivity(), "获取信息失败");
                isResu = false;
                SetFinish();
            }
        };
        mHttpRequest.postToken(url, jsonObject, PreferencesUtils.getString(this.getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * 初始化设置
     */
    private void setFaceConfig() {
        // Writes the action list, the random-order flag and fixed quality thresholds into the SDK
        // config, using the same read, modify and write pattern as onCreate.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 设置活体动作，通过设置list LivenessTypeEunm.Eye, LivenessTypeEunm.Mouth,
        // LivenessTypeEunm.HeadUp, LivenessTypeEunm.HeadDown,
        // LivenessTypeEunm.HeadLeft, LivenessTypeEunm.HeadRight
        config.setLivenessTypeList(ExampleApplication.livenessList);
        // 设置动作活体是否随机
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);
        // >0.0~1.0; 大于该阈值认为模糊。
        config.setBlurnessValue(0.7f);
        // 0.0~255.0; 小于该阈值认为亮度低。
        config.setBrightnessValue(82.0f);
        // 0.0~1.0; 大于该阈值认为遮挡。
        config.setOcclusionValue(0.5f);
        // >0; 小于该阈值认为人脸太小。
        config.setMinFaceSize(200);
        // 0.0~1.0; 大于该阈值认为人脸不是正脸。
        config.setNotFaceValue(0.6f);
        // 人脸上下偏转角度的范围
        config.setHeadPitchValue(8);
        // 人脸左右偏转角度的范围
        config.setHeadYawValue(8);
        // 人脸平面内旋转角度的范围
        config.setHeadRollValue(8);
        // 是否开启提示音
        config.setSound(true);

        FaceSDKManager.getInstance().setFaceConfig(config);
    }


}
