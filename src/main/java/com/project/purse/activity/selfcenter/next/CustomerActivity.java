/*
 * Contact page that offers several ways to reach support. initView finds the rows and calls
 * initData, which sets click listeners, initialises the bot client with an access key from string
 * resources, and shows the token row only when UrlConstants.IF_SERVER_IP is true. onClick
 * dispatches by view id. The hotline path runs through operateDialog and
 * onRequestPermissionsResult, which share the isPermission flag and the ACCESS_FINE_LOCATION
 * request code. The other rows either copy text to the clipboard or start an activity: the browser
 * for the website, or XYKtActivity with a chat URL built from stored preferences.
 */
package com.project.purse.activity.selfcenter.next;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.paradigm.botkit.BotKitClient;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

/**
 * 客服
 */
public class CustomerActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;
    private ImageButton leftButton;
    /**
     * Each row is a clickable entry; mLin_token only gets a listener when initData makes it
     * visible.
     */
    private LinearLayout mLin_kfrx,mLin_wxgz,mLin_url,mLin_customer,mLin_token,mLin_toushu;


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_customer);
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        mLin_kfrx = findViewById(R.id.mLin_kfrx);
        mLin_wxgz = findViewById(R.id.mLin_wxgz);
        mLin_url = findViewById(R.id.mLin_url);
        mLin_customer = findViewById(R.id.mLin_customer);
        mLin_token = findViewById(R.id.mLin_token);
        mLin_toushu = findViewById(R.id.mLin_toushu);
        initData();
    }

    /**
     * Runs from initView after every findViewById lookup, so the listeners attach to the looked-up
     * views.
     */
    public void initData() {
        tv_title.setText("联系我们");
        leftButton.setOnClickListener(this);
        mLin_kfrx.setOnClickListener(this);
        mLin_wxgz.setOnClickListener(this);
        mLin_url.setOnClickListener(this);
        mLin_customer.setOnClickListener(this);
        mLin_toushu.setOnClickListener(this);

        // The access key comes from a string resource, so changing it needs no code change.
        String accessKey = getResources().getString(R.string.BotKitClient_accessKey);
        BotKitClient.getInstance().init(this, accessKey);
        // The listener is set only in the visible branch, so in the hidden case the token row has
        // no click handler at all.
        if (UrlConstants.IF_SERVER_IP){
            mLin_token.setVisibility(View.VISIBLE);
            mLin_token.setOnClickListener(this);
        }else{
            mLin_token.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.mLin_kfrx:            // 客服热线
                operateDialog();
                break;
            case R.id.mLin_wxgz:            // 复制应用名称
                Utils.setCopy_Text(getActivity(), getResources().getString(R.string.app_name));
                break;
            case R.id.mLin_url:             // 官网
                // startActivity throws ActivityNotFoundException when no installed app handles
                // VIEW for this URI; the catch copies the URL instead so the user can paste it by
                // hand.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(getResources().getString(R.string.app_url));
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.setCopy_Text(getActivity(), getResources().getString(R.string.app_url));
                    Utils.showToast(getActivity(), "找不到可打开的浏览器，已复制网址，请手动粘贴！");
                }
                break;
            case R.id.mLin_customer: // 智能客服

                // The three stored values are placed directly into the chat URL: merId becomes
                // clientId and otherParams carries a JSON object whose nickName joins phone and
                // realName with "_", e.g. phone "13800000000" and realName "Li" give
                // {"nickName":"13800000000_Li"}.
                String realName = PreferencesUtils.getString(getActivity(),PreferencesUtils.REALNAME);
                String merId = PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID);
                String phone = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);

                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                // The chat page is opened inside XYKtActivity, which receives the full URL
                // under the "content" extra.
                String weburl = "https://ykf-webchat.7moor.com/wapchat.html?accessId=YOUR_7MOOR_ACCESS_ID"+
                        "&fromUrl=" +"&urlTitle=" +"&language=ZHCN&clientId="+merId+"&otherParams="+"{\"nickName\":\""+phone+"_"+realName+"\"}";
                intent.putExtra("content", weburl);

                startActivity(intent);

                break;
            case R.id.mLin_token:
                // Copies a query string such as "?merId=M1&token=T1&agentId=A1&appType=android",
                // filled from preferences and HttpRequest.agentId; this case is only reachable
                // when the row was made visible.
                Utils.setCopy_Text(getActivity(), "?merId="+PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID)+"&token="+PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN)+"&agentId="+ HttpRequest.agentId+"&appType=android");

                break;
            case R.id.mLin_toushu:
                Utils.setCopy_Text(getActivity(), getResources().getString(R.string.toushumall));
                break;
            default:
                break;
        }
    }
    public void zipLogFiles(){
    }

    /**
     * One-entry array: operateDialog checks permissions2[0] and requests the whole array, and
     * onRequestPermissionsResult reads only grantResults[0].
     */
    private  final  String[] permissions2 = {
            Manifest.permission.CALL_PHONE,

    };


    // 是否已被拒绝过拨打电话权限
    boolean isPermission = false;
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult; both
     * must use this same constant.
     */
    private static final int ACCESS_FINE_LOCATION = 20;
    /**
     * On API 23 and above it checks CALL_PHONE at runtime. If the permission is missing and was
     * already denied in this activity instance, it shows the app-settings dialog via AuthUtils
     * with 6 instead of asking again; otherwise it asks. If the permission is granted, or on older
     * APIs, it dials the app_phone resource directly with ACTION_CALL.
     */
    private void operateDialog() { // 拨打电话
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), permissions2[0]) != PackageManager.PERMISSION_GRANTED) {

                if (isPermission) {
                    AuthUtils.showToAppSettingDialog(getActivity(), 6);
                } else {
                    ActivityCompat.requestPermissions(this, permissions2, ACCESS_FINE_LOCATION);
                }

            } else {
                // 拨打电话
                Intent intent = new Intent();
                String merchantCode = getResources().getString(R.string.app_phone);
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + merchantCode));
                startActivity(intent);

            }
        } else {

            // 拨打电话
            Intent intent = new Intent();
            String merchantCode = getResources().getString(R.string.app_phone);
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + merchantCode));
            startActivity(intent);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to super only.
        if (requestCode == ACCESS_FINE_LOCATION) {
            if (Build.VERSION.SDK_INT >= 23) {
                // A denial sets isPermission so the next tap opens the settings dialog; a grant
                // places the call at once and clears the flag.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "onRequestPermissionsResult:" + "位置 " + "权限获取失败");
                    Utils.showToast(getActivity(), "“拨打电话”权限可能被禁止，请手动赋予“拨打电话”权限");
                    // 拒绝过后
                    isPermission = true;
                } else {

                    String merchantCode = getResources().getString(R.string.app_phone);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + merchantCode));
                    startActivity(intent);
                    isPermission = false;
                }

            }

        }

    }


    /**
     * Opens a chat URI with qqNum as uin only when checkApkExist finds the package; otherwise it
     * shows a toast.
     */
    private void startQQ(String qqNum) {
        String qq = "com.tencent.mobileqq";
        if (checkApkExist(this, qq)) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1")));
        } else {
            Utils.showToast(this, "本机未安装QQ应用");
        }
    }

    /**
     * Null or empty names return false without a lookup. Otherwise getApplicationInfo throws
     * NameNotFoundException for an unknown package, which maps to false. GET_UNINSTALLED_PACKAGES
     * widens the lookup to packages uninstalled with their data kept.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
