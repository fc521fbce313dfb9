/*
 * Settings screen that sends each row tap to a feedback or business web page, an app info screen,
 * cache clearing, a log upload, or a WeChat share of a binding link. initLayout creates and
 * registers the WeChat API handle that onClick later uses, so the layout step must run before any
 * click is handled. initView shows the stored cache size text, and clearLog resets that label to
 * "0KB" while deleting cached files and a database table. The business page is gated on the user
 * auth state check, and the log upload is gated on the API level and storage permission.
 */
package com.project.purse.activity.selfcenter.sett;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.https.FileUtil;
import com.project.purse.https.LogUtil;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;
import com.project.purse.util.WeixinShareManager;
import com.project.purse.util.sql.DbServer;
import com.project.purse.util.url.getUserState;
import com.project.purse.wxUtils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageButton leftButton;
    private RelativeLayout rel_qchc, rel_yjfk, rel_swhz, rel_appicon,rel_qchc_up;
    private TextView mText_size;
    /**
     * Holds the text returned by FileUtil.readObject() in initView. clearLog changes only the
     * label, so this field keeps the old text after clearing.
     */
    private String ZipSize = "";
    private static Context mAc;
    /**
     * Created in initLayout and replaced by a newly registered instance in the share branch of
     * onClick.
     */
    private IWXAPI api;

    @Override
    public void initLayout() {
        setContentView(R.layout.setting);
        api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId), false);
        api.registerApp(getResources().getString(R.string.WXAppId));
    }

    @Override
    public void initView() {

        rel_yjfk = findViewById(R.id.rel_yjfk);
        mText_size = findViewById(R.id.mText_size);
        rel_qchc = findViewById(R.id.rel_qchc);
        rel_qchc_up = findViewById(R.id.rel_qchc_up);
        rel_swhz = findViewById(R.id.rel_swhz);
        rel_appicon = findViewById(R.id.rel_appicon);
        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        tv_title.setText("更多");

        // The label shows the stored text as it is; no size is computed here.
        ZipSize = FileUtil.readObject();
        mText_size.setText(ZipSize);

        leftButton.setOnClickListener(this);
        rel_appicon.setOnClickListener(this);
        rel_swhz.setOnClickListener(this);
        rel_yjfk.setOnClickListener(this);
        rel_qchc.setOnClickListener(this);
        rel_qchc_up.setOnClickListener(this);

        // The share row has no field because only its click is needed.
        findViewById(R.id.lin_weixin).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each case matches a view wired in initView. Any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rel_yjfk:
                //意见反馈
                Intent intent_yjfk = new Intent(getActivity(), XYKtActivity_new.class);
                intent_yjfk.putExtra("content", new UrlConstants_html(getActivity()).getUrl_suggest());
                startActivity(intent_yjfk);
                break;
            case R.id.rel_swhz:
                //商务合作
                if (getUserState.getInstance(getActivity()).UserAuthState()){//已完成实名认证
                    Intent intent_swhz = new Intent(getActivity(), XYKtActivity_new.class);
                    intent_swhz.putExtra("content", new UrlConstants_html(getActivity()).getUrl_business());
                    startActivity(intent_swhz);
                }

                break;
            case R.id.rel_appicon:
                startActivity(new Intent(this, AppMessActivity.class));
                break;
            case R.id.rel_qchc:
                //清除缓存
                clearLog();
                Utils.showToast("清除完成！");
                break;
            case R.id.rel_qchc_up:
                // Below API 23 this case does nothing, so no log is uploaded. On 23 and above, the
                // upload runs with argument 1 when write permission is held; otherwise the
                // settings dialog is shown.
                if(Build.VERSION.SDK_INT >= 23) {
                    //Android6.0权限分离(权限控制)
                    if (Utils.isPermission(BaseApplication.getInstance().getApplicationContext(), "WRITE_EXTERNAL_STORAGE")){
                        FileUtil.upLog(1);
                    }else {
                        AuthUtils.showToAppSettingDialog(getActivity(),1);
                    }
                }

                break;
            case R.id.lin_weixin:
                String url = UrlConstants_html.getUrl_static_binding_phone();
                LogUtil.i("进入分享功能");
                WeixinShareManager shareManager = WeixinShareManager.getInstance(getActivity());
                //判断检测手机是否安装微信
                boolean isWXAppInstalled = api.getWXAppSupportAPI() >= 0x22000001;
                // This share runs only when the install check fails; otherwise the request below is
                // sent instead.
                if (!isWXAppInstalled) {
                    shareManager.shareByWeixin(shareManager.new ShareContentWebpage("绑定公众号", "绑定公众号",url , R.drawable.ic_launcher512), 0);
                } else {
                    // The handle from initLayout is replaced with a fresh one, and it is
                    // registered again with the same app id before the request is sent.
                    api = WXAPIFactory.createWXAPI(getActivity(), getResources().getString(R.string.WXAppId));
                    api.registerApp(getResources().getString(R.string.WXAppId));
                    WXWebpageObject web = new WXWebpageObject();
                    web.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(web);
                    msg.title = "绑定公众号";
                    msg.description = "绑定公众号";
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    // The launcher icon is decoded and converted to a byte array for the message
                    // thumbnail.
                    msg.thumbData = Util.bmpToByteArray(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The tag is "webpage" followed by the current milliseconds, which keeps each
                    // request's transaction distinct.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // The session scene targets a single chat rather than a timeline post.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                    LogUtil.i("手机内已安装微信");
                }
                break;
        }
    }

    /**
     * Appends System.currentTimeMillis() to the type. For example, "webpage" at 1234 ms gives
     * "webpage1234". A null type yields the bare time "1234" instead of "null1234".
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 清除缓存
     */
    private void clearLog() {
        // The label is reset first, whatever delFile or deleteTable then do. onClick shows the
        // completion toast after this returns.
        mText_size.setText("0KB");
        FileUtil.delFile();
        DbServer dbServer = new DbServer(getActivity());
        dbServer.deleteTable();
    }

}
