/*
 * Shows a web page whose URL and title come from the launching Intent's extras "content" and
 * "text", and bridges that page to native camera, download and share features. initView reads the
 * extras, builds a WebView in code, sends prompt-type requests chosen by the title, applies
 * settings and calls showWeb, which loads the page and attaches the chrome client, page client,
 * download listener and a script bridge named android. File-chooser requests from the page are
 * stored in uploadFile or uploadFiles and start a capture intent; onActivityResult hands the
 * resulting URIs back to whichever callback is pending and clears it. The page's showShare call
 * runs sendAgentRequest, whose response is posted through handler to handlerCon, which draws a QR
 * image and shares it. Load errors post a message to mHandler, which swaps in a bundled error
 * page.
 */
package com.project.purse.activity.home.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.PhotoUtils;
import com.project.purse.util.UmengShareUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation treats the start URL in content as the root: from there, the back button or Back
 * key closes the screen instead of walking further back in WebView history.
 */
public class XYKtActivity extends BaseActivity {

    /**
     * Holds the WebView created in initView; onDestroy empties it before destroying the WebView.
     */
    private FrameLayout mWebContainer;
    /**
     * Built in code with this activity as context rather than inflated from the layout, so it must
     * be added to mWebContainer by hand.
     */
    private WebView mContentTetView;
    private TextView tv_title;//标题
    private ImageButton leftButton;//返回按钮

    /**
     * Start URL; compared with the WebView's current URL to decide between goBack and finish.
     */
    private String content;
    /**
     * Defaults to "" when the extra is absent, so the equals and contains checks in initView do
     * not hit a null.
     */
    private String text;
    private ProgressBar pbProgress;

    private static final String TAG = "PaxWebChromeClient";
    /**
     * prevUrl starts as the start URL and is replaced by each URL shouldOverrideUrlLoading
     * handles; goBack closes the screen when latestUrl is null.
     */
    private String prevUrl = "", latestUrl = "";
    /**
     * Read by goBack only when non-null and non-empty; goBack drops its last entry and sets
     * prevUrl from the entry before it.
     */
    private List<String> urlCollection;



    @Override
    public void initLayout() {
        BaseApplication.getInstance().addYlActivity(this);
        setContentView(R.layout.yl_payresult);
    }

    @Override
    public void initView() {
        //获取内容的地址
        content = getIntent().getExtras().getString("content");
        // The second argument is the fallback returned when "text" is missing.
        text = getIntent().getExtras().getString("text", "");
        tv_title = (TextView) findViewById(R.id.tv_title);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        pbProgress.setProgress(0);

        mWebContainer = (FrameLayout) findViewById(R.id.mWebContainer);
        // Adding the view to the container lets onDestroy detach it before calling destroy.
        mContentTetView = new WebView(this);
        mWebContainer.addView(mContentTetView);
        //判断地址是否为空
        if ((content.length() == 0) || content.length() < 4) {
            // Any URL shorter than four characters is rejected here; for example "abc" (length 3)
            // shows this toast and closes the screen.
            Utils.showToast("请确认网络链接地址");
            XYKtActivity.this.finish();
        }

        // With history, a page whose URL equals the start URL closes the screen and any other page
        // goes back one step; with no history the screen closes.
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContentTetView.canGoBack()) {
                    if (mContentTetView.getUrl().equals(content)) {
                        finish();
                    } else {
                        mContentTetView.goBack();
                    }
                } else {
                    finish();
                }


            }
        });
        // Same view as the lookup above, so this listener replaces the previous one; the logic is
        // identical.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContentTetView.canGoBack()) {
                    if (mContentTetView.getUrl().equals(content)) {
                        finish();
                    } else {
                        mContentTetView.goBack();
                    }
                } else {
                    finish();
                }

            }
        });
        tv_title.setText(text);

        // The loan dialog below appears only when the stored loan type is "1"; SetLoanType writes
        // "0" after a successful server update.
        String LoanType =PreferencesUtils.getString(getActivity(),PreferencesUtils.LOANTYPE);
        LogUtil.i(TAG, "initView: LoanType " + LoanType);
        if (text.equals("信用卡代还")&&LoanType.equals("1")){
            AuthUtils.showDialogLoan(getActivity(),"以下界面将涉及您个人的手机号等隐私权限，允许后方可访问该界面。");
        }

        // Each title picks a promptType for SetPrompt: 0, 1 and 2 for three exact titles, 4 for
        // any title containing the credit-card text. The checks are independent, so the
        // credit-card repayment title gets the loan dialog above and also a type-4 request.
        if (text.equals("我的费率")){
            try {
                SetPrompt(getActivity(),0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (text.equals("银行限额表")){
            try {
                SetPrompt(getActivity(),1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (text.equals("账单设置")){
            try {
                SetPrompt(getActivity(),2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (text.contains("信用卡")){
            try {
                SetPrompt(getActivity(),4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WebSettings webSettings = mContentTetView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mContentTetView.setInitialScale(25);
        // A fixed user-agent string replaces the device default, so the server receives the same
        // string on every device.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        webSettings.setBuiltInZoomControls(true);
        // On API 21 and later, a secure page cannot load insecure sub-resources.
        if (Build.VERSION.SDK_INT>=21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Seeds prevUrl with the start URL before any link is followed.
        prevUrl = content;
        chromeClient = new PaxWebChromeClient(this);
        // Runs after the settings above because showWeb loads the URL and adds more settings to
        // the same WebView.
        showWeb(content);
    }


    /**
     * Assigned to the WebView in showWeb; its file-chooser methods write uploadFile, uploadFiles
     * and imageUri, which onActivityResult reads later.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The header changes only for a title longer than one character whose first character
            // is a CJK ideograph, so "about:blank" is ignored. onPageFinished later sets the title
            // without this check.
            if (title != null && title.length() > 1 && isContainChinese(title)) {
                LogUtil.i("2ReceivedTitle:" + title);
                tv_title.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // The dialog cannot be dismissed by tapping outside it, so the request is always either
        // granted or denied. Granting passes every resource the page asked for.
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // 网页要用摄像头、麦克风等时先问用户
            new AlertDialog.Builder(getActivity())
                    .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风，是否允许？")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.grant(request.getResources());
                        }
                    })
                    .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.deny();
                        }
                    })
                    .show();
        }

        // Returning true tells the WebView the app will call filePathCallback itself, which
        // happens in onActivityResult. openCamera runs once per accept type, so a page listing two
        // types starts two capture intents.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadFiles = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            for (int i = 0; i < acceptTypes.length; i++) {
                LogUtil.e("接收到的类型为:" + acceptTypes[i]);
                // An empty accept type is treated as an image request.
                if (acceptTypes[i].equals("")) {
                    openCamera("image/*");
                } else {
                    openCamera(acceptTypes[i]);
                }
            }
            return true;
        }

        // Older WebViews call these openFileChooser variants instead of onShowFileChooser and pass
        // a single-URI callback.
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            XYKtActivity.this.uploadFile = uploadFile;
            openCamera(acceptType);
        }

        // Stores the callback without starting any capture, so it is answered when
        // onActivityResult next sees a result.
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            XYKtActivity.this.uploadFile = uploadFile;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            XYKtActivity.this.uploadFile = uploadFile;
            openCamera(acceptType);
        }


        // Image and any unrecognised type take a photo into a timestamped file in the public
        // Pictures directory, and video starts a recorder limited by EXTRA_DURATION_LIMIT to 5
        // seconds. imageUri is kept so onActivityResult can fall back to it when the camera
        // returns no data.
        private void openCamera(String accept) {
            LogUtil.i("accept : " + accept);
            if (accept.contains("image")) {
                String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
                String name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                File fileUri = new File(path + name);
                imageUri = Uri.fromFile(fileUri);
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(getActivity(), "com.project.purse.fileprovider", fileUri);
                }
                PhotoUtils.takePicture(getActivity(), imageUri, PHOTO_REQUEST);
            } else if (accept.contains("video")) {
                Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
                camera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                startActivityForResult(camera, VIDEO_REQUEST);
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
                String name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                File fileUri = new File(path + name);
                imageUri = Uri.fromFile(fileUri);
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = FileProvider.getUriForFile(getActivity(), "com.project.purse.fileprovider", fileUri);
                }
                PhotoUtils.takePicture(getActivity(), imageUri, PHOTO_REQUEST);
            }
        }
    };

    /**
     * uploadFile holds the single-URI callback from openFileChooser and uploadFiles the array
     * callback from onShowFileChooser. onActivityResult clears whichever it answers, so the page
     * can open the chooser again.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private Uri imageUri;
    private PaxWebChromeClient chromeClient;
    /**
     * These request codes let onActivityResult tell photo results from video results.
     */
    private static final int PHOTO_REQUEST = 34;
    private static final int VIDEO_REQUEST = 17;

    // 页面加载出错时显示本地错误页
    Handler mHandler = new Handler(new Handler.Callback() {
        // Ignores the message contents; any message replaces the page with the bundled error page.
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.i("接收到通知");
            mContentTetView.loadUrl("file:///android_asset/error.html");
            return false;
        }
    });

    /**
     * With history: a page other than the start URL goes back and consumes the key; on the start
     * URL the screen finishes and the key still reaches super. With no history the key goes
     * straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && mContentTetView.canGoBack()) {
            if (!mContentTetView.getUrl().equals(content)){
                mContentTetView.goBack();
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After goBack, the last URL is popped from urlCollection and prevUrl moves to the entry
     * before it.
     */
    private void goBack() {
        if (null != mContentTetView) {
            if (mContentTetView.canGoBack()) {
                if (latestUrl == null) {
                    finish();
                } else {
                    mContentTetView.goBack();
                    if (null != urlCollection && urlCollection.size() > 0) {
                        prevUrl = urlCollection.get(urlCollection.size() - 2);
                        urlCollection.remove(urlCollection.size() - 1);
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Called from initView after the start URL is validated; adds the clients, the download
     * listener and the script bridge to the WebView created there.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void showWeb(final String urls) {
        LogUtil.d("11111111111111", "urls  " + urls);
        LogUtil.w("Web_地址", "urls  " + urls);
        mContentTetView.loadUrl(urls);
        mContentTetView.getSettings().setJavaScriptEnabled(true);
        mContentTetView.getSettings().setDomStorageEnabled(true);
        mContentTetView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With the database and app cache off and LOAD_NO_CACHE set below, each load is fetched
        // from the network.
        mContentTetView.getSettings().setDatabaseEnabled(false);
        mContentTetView.getSettings().setAppCacheEnabled(false);
        mContentTetView.setWebChromeClient(webChromeClient);
        mContentTetView.setDownloadListener(new MyWebViewDownLoadListener());
        // Replaces the initial scale of 25 set in initView.
        mContentTetView.setInitialScale(68);
        mContentTetView.getSettings().setDefaultTextEncodingName("UTF-8");
        mContentTetView.setEnabled(true);
        // Pages loaded from file URLs cannot read other files or reach other origins.
        mContentTetView.getSettings().setAllowFileAccessFromFileURLs(false);
        mContentTetView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mContentTetView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存，只从网络获取数据.
        mContentTetView.setDrawingCacheEnabled(true);
        mContentTetView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts reach JsInterface as window.android; on API 17 and later only methods
        // marked @JavascriptInterface are exposed.
        mContentTetView.addJavascriptInterface(new JsInterface(), "android");//android代表的是此activity然后JsInterface可以自定义

        mContentTetView.setAlwaysDrawnWithCacheEnabled(true);
        /** 设置可以支持缩放 */
        mContentTetView.getSettings().setSupportZoom(true);
        /** 设置出现缩放工具 */
        mContentTetView.getSettings().setBuiltInZoomControls(true);

        /** 扩大比例的缩放 */
        mContentTetView.getSettings().setUseWideViewPort(true);
        // A wide viewport with overview mode starts the page zoomed out to the screen width.
        mContentTetView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mContentTetView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mContentTetView.getSettings().setSupportZoom(true);  //支持缩放，默认为true。
        mContentTetView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                    LogUtil.e("PaxWebChromeClienturl***********", url);
                    LogUtil.e("PaxWebChromeClienturl***********", view.getUrl());
                    if(!url.startsWith("flypay")&&!url.startsWith("http")){
                        url=view.getUrl();
                    }
                    // Records the URL after any rewrite above.
                    prevUrl=url;

                    if (Utils.isNetLink(getActivity())) {
                        if(url.startsWith("flypay")||url.startsWith("http")||url.contains("shseline")||url.contains("bbpurse")||url.contains("192.168.102.24:8020")) {
                            view.loadUrl(url);
                        }else {
                            AuthUtils.showIsNetLinkDialog(getActivity(), 2);
                        }
                    } else {
                        AuthUtils.showIsNetLinkDialog(getActivity(), 1);
                    }

                    // Runs on every path through this branch, including after a dialog, and
                    // returning true keeps the WebView from also loading the URL itself.
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,url);
            }


            /** 加载完毕 即网页加载结束后回调 */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sets the header from the loaded page's title with no CJK check, so this title
                // replaces one set earlier by onReceivedTitle.
                String tit = view.getTitle();
                LogUtil.i("onPageFinished Title:" + tit);
                tv_title.setText(tit);
            }



            // This older error callback receives the failing URL and description. The page is
            // stopped and blanked, and the error page loads through mHandler's message rather than
            // inside this callback.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


                LogUtil.i("网页404");
                LogUtil.i(failingUrl);
                view.stopLoading();
                view.clearView();
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

        });

        // Consuming every long press stops the WebView's own long-press handling, such as text
        // selection.
        mContentTetView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }


    /**
     * Downloads are not saved here: the URL goes out as an ACTION_VIEW intent so another app
     * handles it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }


    // 首字符是否为中文
    public static boolean isContainChinese(String str) {
        // Only the first character is tested, and the string must be longer than one character.
        // "中国" returns true, "A中" returns false and a lone "中" returns false.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        if (str.length() > 1) {
            Matcher m = p.matcher(str.substring(0, 1));
            return m.find();
        }
        return false;

    }

    /**
     * Only calls super; configuration changes get no extra handling here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created while the activity is constructed on the main thread, so handlerCon runs on that
     * thread even when sendAgentRequest's worker thread posts the message.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handlerCon(msg);
            return false;
        }
    });


    /**
     * Loading dialog shown by sendAgentRequest and dismissed in both of its response callbacks.
     */
    public Dialog progressDialog2;

    /**
     * The WebView is removed from its container before destroy. Clearing handler stops a queued
     * share message from running handlerCon after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebContainer.removeAllViews();
        mContentTetView.destroy();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }



    /**
     * RESULT_OK and RESULT_CANCELED are handled; with any other result code the pending callbacks
     * stay stored. A cancel must send null to the pending callback, or the page's file input may
     * not open again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//文件选择回调
        if (resultCode == RESULT_OK) {
            LogUtil.i("onActivityResult" + requestCode);
            if (requestCode == VIDEO_REQUEST) {
                if (uploadFile != null) {
                    Uri uri = (data == null || resultCode == RESULT_CANCELED) ? null : data.getData();
                    uploadFile.onReceiveValue(uri);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    Uri uri = (data == null || resultCode == RESULT_CANCELED) ? null : data.getData();
                    // The array can hold a single null entry when the recorder returns no data.
                    uploadFiles.onReceiveValue(new Uri[]{uri});
                    uploadFiles = null;
                }
            } else if (requestCode == PHOTO_REQUEST) {
                LogUtil.i(TAG, "PHOTO_REQUEST");
                // A photo result with no pending callback is ignored.
                if (uploadFile == null && uploadFiles == null)
                    return;
                Uri uri = (data == null || resultCode == RESULT_CANCELED) ? null : data.getData();
                if (uploadFiles != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadFile != null) {
                    // The camera often returns no data when it has written to the supplied output
                    // URI, so imageUri, the file openCamera prepared, is sent instead.
                    uploadFile.onReceiveValue(uri == null ? imageUri : uri);
                    uploadFile = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    // webview的图片回调
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Builds the URI array for onShowFileChooser. With no data, no data string and no clip
        // data, the result is the camera file imageUri. Clip data yields one URI per item, for
        // example three picked images give three entries. A data string, when present, replaces
        // that with a single URI.
        if (requestCode != PHOTO_REQUEST || uploadFiles == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null || data.getDataString() == null && data.getClipData() == null) {
                results = new Uri[]{ imageUri };
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // A result code other than RESULT_OK leaves results null, which the WebView takes as no
        // file chosen.
        uploadFiles.onReceiveValue(results);
        uploadFiles = null;
    }


    /**
     * Object registered as window.android in showWeb; page scripts can reach showShare on it.
     */
    private class JsInterface {
        @JavascriptInterface
        public void showShare() {
            LogUtil.i("源生方法，开始分享功能");
            runOnUiThread(new Runnable() {  // the page calls this on the WebView's bridge thread
                @Override
                public void run() {
                    // sendAgentRequest creates and shows a dialog, which must happen on the UI
                    // thread that runOnUiThread switches to.
                    try {
                        sendAgentRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private UmengShareUtils umengShareUtils;

    /**
     * msg.obj is the tgCodeNo string from sendAgentRequest. It is rendered as a QR bitmap and
     * shared with Sharecontent and Sharetitle, which are set before the message is sent.
     */
    private void handlerCon(Message msg) {
        String result = (String) msg.obj;
        Bitmap mBitmap = Utils.createQRImage(result);
        umengShareUtils = new UmengShareUtils(getActivity(), Sharecontent, result, Sharetitle, mBitmap, 1);
        umengShareUtils.share();
    }

    /**
     * Posts the merchant id with loanType "0" using the stored token. On respCode "000" it toasts
     * and stores LOANTYPE "0" locally, so the loan dialog in initView, which needs "1", no longer
     * appears.
     */
    public static void SetLoanType(final Activity getActivity) throws JSONException {
        JSONObject pt = new JSONObject();
        pt.put("merId", PreferencesUtils.getString(getActivity,PreferencesUtils.MERID));
        pt.put("loanType","0");
        String url = UrlConstants.getSetLoanType();
        final HttpRequest httpRequest = new HttpRequest(getActivity) {
            @Override
            public void onResponse(String response) {
                Map map = parseJsonMap(response);
                LogUtil.i("", "onResponse: " + map.toString());
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {

                    LogUtil.i("", " 服务器返回的 loanType " + map.get("loanType").toString());
                    Utils.showToast(getActivity, "修改成功");
                    PreferencesUtils.putString(getActivity, PreferencesUtils.LOANTYPE, "0");
                }

            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity, getActivity.getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, pt, PreferencesUtils.getString(getActivity, PreferencesUtils.TOKEN));
    }

    /**
     * Sends the prompt type as a string, so type 4 is posted as "4". A successful response
     * triggers no further action here; a failed request shows the generic error toast.
     */
    public static void SetPrompt(final Activity getActivity, int type) throws JSONException {
        JSONObject pt = new JSONObject();
        pt.put("promptType", type + "");
        String url = UrlConstants.getSetPrompt();
        final HttpRequest httpRequest = new HttpRequest(getActivity) {
            @Override
            public void onResponse(String response) {
                Map map = parseJsonMap(response);
                LogUtil.i("", "onResponse: " + map.toString());
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                }

            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity, getActivity.getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, pt, PreferencesUtils.getString(getActivity, PreferencesUtils.TOKEN));
    }



    /**
     * Share text and title filled by sendAgentRequest's response; they default to "" when the
     * response lacks them.
     */
    private String Sharecontent = "";
    private String Sharetitle = "";

    /**
     * Shows the loading dialog and posts the merchant id with appType "android". On respCode "000"
     * with a tgCodeNo, it saves the code, sets the share fields and sends the code to handler,
     * which runs handlerCon. Without a tgCodeNo nothing is shared; the dialog is dismissed on
     * success and on error.
     */
    public void sendAgentRequest() throws JSONException {
        progressDialog2 = Utils.createLoadingDialog(getActivity());
        Dialog dialog = progressDialog2;
        dialog.show();
        String url = UrlConstants.searchRebateMerInfo();
        JSONObject pt = new JSONObject();
        pt.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        pt.put("appType", "android");
        final HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog2.dismiss();
                final Map mapdata = parseJsonMap(response);
                LogUtil.i("数据请求", "onResponse: " + mapdata.toString());
                if (mapdata.get("respCode") != null && mapdata.get("respCode").toString().equals("000")) {
                    if (mapdata.containsKey("tgCodeNo") && mapdata.get("tgCodeNo") != null) {
                        // commit writes synchronously, so the code is saved before sharing starts.
                        // It is stored in preferences file "code" under key "url".
                        XYKtActivity.this.getSharedPreferences("code", 0).edit().putString("url", "" + mapdata.get("tgCodeNo").toString()).commit();
                        Sharecontent = mapdata.containsKey("Sharecontent") && mapdata.get("Sharecontent") != null ? mapdata.get("Sharecontent").toString() : "";
                        Sharetitle = mapdata.containsKey("Sharetitle") && mapdata.get("Sharetitle") != null ? mapdata.get("Sharetitle").toString() : "";
                        // The worker thread only posts the message; handler delivers it on the
                        // main thread, where handlerCon builds and shares the QR image.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = mapdata.get("tgCodeNo").toString();
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog2.dismiss();
                Utils.showToast(getActivity(), XYKtActivity.this.getResources().getString(R.string.error_prompt));
            }
        };
        httpRequest.postToken(url, pt, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }



}
