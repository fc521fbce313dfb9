/*
 * An about screen that shows the installed app version and sends each tap to a customer-service
 * screen, a feedback page, agreement pages or a server version check. The BaseActivity hooks
 * initLayout and initView set the layout, bind the views, register this activity as the click
 * listener and fill in the version. onClick dispatches on the view id. sendAppVersionRequest shows
 * the shared progressDialog, posts with the stored token, and its callback dismisses the dialog
 * before opening an update screen or showing a toast.
 */
package com.project.purse.activity.selfcenter.sett;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.activity.selfcenter.next.CustomerActivity;
import com.project.purse.http.HttpRequest;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.UrlConstants_html;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于
 */
public class AppMessActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton leftButton;
	private TextView    tv_title;
	private TextView mText_appness_versionId;
	private LinearLayout lin_yjfk,lin_lxkf,lin_update;
	private String versionName;
	private TextView mText_appness_Protocol,mText_appness_Protocol2;

	@Override
	public void initLayout() {

		setContentView(R.layout.activity_appmess);

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		lin_yjfk = (LinearLayout) findViewById(R.id.lin_yjfk);
		lin_lxkf = (LinearLayout) findViewById(R.id.lin_lxkf);
		lin_update = (LinearLayout) findViewById(R.id.lin_update);

		mText_appness_Protocol = (TextView) findViewById(R.id.mText_appness_Protocol);
		mText_appness_Protocol2 = (TextView) findViewById(R.id.mText_appness_Protocol2);
		mText_appness_versionId = (TextView)findViewById(R.id.mText_appness_versionId);
		tv_title.setText("关于" + getResources().getString(R.string.app_name));

		leftButton.setOnClickListener(this);

		lin_lxkf.setOnClickListener(this);
		lin_yjfk.setOnClickListener(this);
		lin_update.setOnClickListener(this);
		mText_appness_Protocol.setOnClickListener(this);
		mText_appness_Protocol2.setOnClickListener(this);
		//获取当前版本版本号
		versionName = Utils.getVersionName(getActivity());
		// The package name looks up this app's own PackageInfo. Its versionName replaces the value
		// from Utils, so the Utils value is kept only when the lookup throws
		// NameNotFoundException.
		String packageName = getActivity().getPackageName();
		// getpackage下PackageManager
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mText_appness_versionId.setText(versionName);
	}



	@Override
	public void onClick(View v) {
		// Shared by the branches that need extras; the back and customer-service branches leave it
		// null.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.leftButton:
				finish();
				break;
			case R.id.lin_lxkf:
				startActivity(new Intent(getActivity(), CustomerActivity.class));
				break;
			/**
			 * 意见反馈
			 */
			case R.id.lin_yjfk:
				intent = new Intent(getActivity(), XYKtActivity_new.class);
				// The feedback URL comes from an instance of UrlConstants_html built with the
				// activity, while both agreement URLs come from static getters.
				intent.putExtra("content", new UrlConstants_html(getActivity()).getUrl_suggest());
				startActivity(intent);
				break;

			/**
			 * 版本更新
			 */
			case R.id.lin_update:
				try {
					// A JSONException here is only printed, so the tap then does nothing else.
					sendAppVersionRequest();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.mText_appness_Protocol:
				intent = new Intent(getActivity(), XYKtActivity.class);
				intent.putExtra("content",UrlConstants_html.getUrl_static_agreement());
				intent.putExtra("text","服务协议");
				startActivity(intent);
				break;
			case R.id.mText_appness_Protocol2:
				intent = new Intent(getActivity(), XYKtActivity.class);
				intent.putExtra("content",UrlConstants_html.getUrl_static_privacy());
				intent.putExtra("text","隐私政策");
				startActivity(intent);
				break;
		}
	}
	/**
	 * Returns the version name of the given context's package, or null when the lookup throws any
	 * exception.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
			String versionCode = pi.versionCode + ""; // 版本号

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * 版本更新
	 */
	public void sendAppVersionRequest() throws JSONException {
		// 显示进度条
		progressDialog.show();
		// The request body stays an empty JSON object; only the URL and the stored token identify
		// the call.
		String updatePasswordUrl = UrlConstants.appVersion();
		JSONObject jsonObject = new JSONObject();
		HttpRequest request = new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				// The dialog is dismissed first so that it closes on every success path, including
				// ones that show nothing.
				progressDialog.dismiss();
				Map<String, Object> map = parseJsonMap(result);
				// Only respCode "000" is acted on. A missing or other code, or a missing isUpdate,
				// ends silently. For example, {"respCode":"000","isUpdate":"N"} gives the "latest
				// version" toast.
				if(map.get("respCode")!=null&&map.get("respCode").toString().equals("000")){
					if(map.get("isUpdate")!=null){
						String isUpdate =map.get("isUpdate").toString();
						if(isUpdate.equals("Y")){
							// Both updateContent and appUrl are read with toString when isUpdate
							// is "Y", so the response must carry both keys.
							String updateContent =map.get("updateContent").toString();
							String appUrl = map.get("appUrl").toString();
                            Intent intent = new Intent(getActivity(), CheckVersionUpdateActivity.class);
                            intent.putExtra("content",updateContent);
                            intent.putExtra("url",appUrl);
                            startActivity(intent);
						}else{
							Utils.showToast(getActivity(),"已经是最新版本");
						}
					}
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				// Network or server failure: the dialog is closed and a server-error toast is
				// shown.
				Utils.showToast(getActivity(), "服务器异常");

			}
		};
		// The token is read from preferences at send time; the progress dialog shown above stays
		// up until one of the callbacks runs.
		request.postToken(updatePasswordUrl, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));

	}

}
