/*
 * Finishes sign-up by taking a password, sending it as an MD5 hash to the register endpoint, and
 * then logging in at once with the same password. The phone, codes and invite code come from the
 * launching Intent. The finish button's listener validates the input and calls
 * sendRegisterRequest. That method's success callback stores the returned auth status, merchant id
 * and token, then calls sendLoginRequest. The login callback opens MainActivity with the joined
 * news and title strings. The preference files opened in initLayout and the password field are
 * read again inside both callbacks.
 */
package com.project.purse.activity.login.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.MainActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.util.PwdCheckUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面3
 */
public class RegisterStep3Activity extends BaseActivity {
	private TextView tv_title;
	private EditText et_inputpwd;
	private EditText et_ensure_inputpwd;
	private Button bt_reg_finish;
	private ImageButton leftButton;
	/**
	 * Holds the "self" preferences, where the phone, the hashed password and a login flag are
	 * written after a successful registration.
	 */
	private SharedPreferences sp;
	private ImageView iv_dan;
	// 定位
	public String location = "";
	public String IMEI = "000000000000000";
	/**
	 * Read only in sendLoginRequest, for the saved WeChat nickname, unionid and openid.
	 */
	private SharedPreferences wxself;

	@Override
	public void initLayout() {
		setContentView(R.layout.reg_step3);
		// Registers this screen with BaseApplication, whose exit() is called after a successful
		// login.
		BaseApplication.getInstance().addActivity(RegisterStep3Activity.this);
		sp = getSharedPreferences("self", 0);
		wxself = getSharedPreferences("wxself", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the stored role type to "0" every time the screen comes back to the foreground.
		PreferencesUtils.putString(getActivity(), PreferencesUtils.ROLETYPE, "0");
		// The stored value has spaces removed and double quotes turned into single quotes before
		// it is kept in IMEI.
		IMEI = PreferencesUtils.getString(getActivity(), PreferencesUtils.IMEI).replaceAll(" ", "").replaceAll("\"", "'");
		if (null == IMEI) {
			IMEI = SystemUtil.getIMEI(getActivity());
			PreferencesUtils.getString(getActivity(), PreferencesUtils.IMEI, IMEI);
		}

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_inputpwd = (EditText) findViewById(R.id.et_inputpwd);
		et_ensure_inputpwd = (EditText) findViewById(R.id.et_ensure_inputpwd);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		bt_reg_finish = (Button) findViewById(R.id.bt_reg_finish);
		iv_dan = (ImageView) findViewById(R.id.iv_dan);
		tv_title.setText("输入密码");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		// Both fields get the same two Utils helpers; 20 is also the upper bound named in the
		// error messages.
		Utils.setEditTextInhibitInputSpace(et_inputpwd);
		Utils.setEditTextInhibitInputSpace(et_ensure_inputpwd);
		Utils.setInputMaxLeng(et_inputpwd, 20);
		Utils.setInputMaxLeng(et_ensure_inputpwd, 20);
		bt_reg_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// 先检测密码是否合法
				String text = et_inputpwd.getText().toString().trim();
				// Checks run in this order: empty, shorter than 8, all digits or all letters at
				// any length, confirm field empty, then mismatch. Each failure shows a toast and
				// returns before any request is made.
				if (text.equals("")) {
					Utils.showToast(getActivity(), "请输入密码");

					return;
				}
				// For example, "1234567" gets the all-digits message and "ab12" gets the general
				// 8–20 message. "abcdefgh" passes this length test but is rejected below.
				if (text.length() < 8) {

					if (PwdCheckUtil.isNumeric(text)) {// 密码是否全为数字

						Utils.showToast(getActivity(), "密码不能是全数字");
						return;
					}
					if (PwdCheckUtil.isAllLetters(text)) { // 密码是否全为字母
						Utils.showToast(getActivity(), "密码不能是全字母");
						return;
					}
					Utils.showToast(getActivity(), "必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。");
					return;
				}
				// "abc12345" passes, because it mixes letters and digits.
				if (PwdCheckUtil.isNumeric(text) || PwdCheckUtil.isAllLetters(text)) {
					Utils.showToast(getActivity(), "密码必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。");
					return;
				}
				// 密码校验完毕 验证确认密码是否为空
				if (et_ensure_inputpwd.getText().toString().trim().equals("")) {
					Utils.showToast(getActivity(), "请输入确认密码");
					return;
				}
				// 验证两次密码是否一致
				if (!text.equals(et_ensure_inputpwd.getText().toString().trim())) {
					Utils.showToast(getActivity(), "两次密码不一致,请重新输入");
					// Only the confirm field is cleared on a mismatch, so the first password
					// stays.
					et_ensure_inputpwd.setText("");
				} else {
					try {
						// A JSONException while building the body is only printed, and the user
						// sees no message.
						sendRegisterRequest();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

		et_inputpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The strength bar depends on length alone: under 8 shows danger, 8 to 11 shows
				// normal, 12 or more shows safety. For example, 10 characters shows normal.
				if (s.toString().length() < 8) {
					iv_dan.setImageResource(R.drawable.bar_danger);
				} else if (s.toString().length() < 12 && s.toString().length() >= 8) {
					iv_dan.setImageResource(R.drawable.bar_normal);
				} else {
					iv_dan.setImageResource(R.drawable.bar_safety);
				}
			}
		});
	}

	public void sendRegisterRequest() throws JSONException {
		// The dialog is dismissed in whichever callback runs.
		progressDialog.show();
		final String url = UrlConstants.getRegUrl();
		JSONObject dataJson = new JSONObject();
		// An absent extra gives null, and org.json's put with a null value leaves that key out of
		// the body.
		dataJson.put("loginName", getIntent().getStringExtra("phone"));
		dataJson.put("smsCode", getIntent().getStringExtra("smsCode"));
		dataJson.put("msgCode", getIntent().getStringExtra("msgCode"));
		// The invite code is sent under the name chnlId.
		dataJson.put("chnlId", getIntent().getStringExtra("inviteCode"));
		// The raw field text is read, not the trimmed text, and spaces are stripped before
		// hashing.
		String newpwd = et_inputpwd.getText().toString();// 获取密码，md5加密
		newpwd = newpwd.replaceAll(" ", "");
		String passWord = MD5Util.md5(newpwd);
		dataJson.put("loginPwd", passWord);
		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String, Object> dataMap = parseJsonMap(response);
				// A missing respCode and a non-"000" code both show a failure toast and finish.
				// Only the non-"000" case also calls startLogin.
				if (null != dataMap.get("respCode")) {
					if (dataMap.get("respCode").toString().equals("000")) {

						// Stores the registration result, then starts the login, which writes
						// these same three keys again when it succeeds.
						PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, dataMap.get("isAuthentication").toString());

						PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, dataMap.get("merId").toString());
						PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, dataMap.get("token").toString());
						try {
							sendLoginRequest();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Clears PreferencesUtils, then writes the phone, a hash of the field text
						// and the login flag into "self". Each value is saved with its own commit.
						PreferencesUtils.clear(getActivity());
						sp.edit().putString("username", getIntent().getExtras().getString("phone")).commit();
						sp.edit().putString("loginPwd", MD5Util.md5(et_inputpwd.getText().toString())).commit();
						sp.edit().putBoolean("login", true).commit();
						// Reports the phone number to the analytics service as a registered user.
						MANServiceProvider.getService().getMANAnalytics()
								.userRegister(getIntent().getExtras().getString("phone"));
						Utils.showToast(getActivity(), "注册成功");
					} else {
						Utils.showToast(getActivity(), "注册失败");
						startLogin(getActivity());
						finish();
					}
				} else {
					Utils.showToast(getActivity(), "注册失败");
					finish();
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				// The screen stays open on a network error, so pressing finish sends the
				// registration again.
				Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.post(url, dataJson);
	}

	public void sendLoginRequest() throws JSONException {
		progressDialog.show();
		final String url = UrlConstants.getloginCode();
		JSONObject dataJson = new JSONObject();
		// agentId comes from PreferencesUtils, while the login name comes from the Intent extras.
		dataJson.put("agentId", PreferencesUtils.getString(getActivity(), PreferencesUtils.AGENTID));
		dataJson.put("loginName", getIntent().getExtras().getString("phone"));
		String newpwd = et_inputpwd.getText().toString();// 获取密码，md5加密
		newpwd = newpwd.replaceAll(" ", "");
		String passWord = MD5Util.md5(newpwd);
		dataJson.put("loginPwd", passWord);
		// 读取保存的微信登录信息
		dataJson.put("nickname", (wxself.getString("nickname", "")));
		dataJson.put("unionid", (wxself.getString("unionid", "")));
		dataJson.put("openid", (wxself.getString("openid", "")));

		new HttpRequest(getApplicationContext()) {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Map<String, Object> dataMap = parseJsonMap(response);
				if (null != dataMap.get("respCode")) {
					if (dataMap.get("respCode").toString().equals("000")) {
						// 成功回调
						String title = "";
						String news = "";
						PreferencesUtils.putString(getActivity(), PreferencesUtils.AUTHENTICATIONSTATUS, dataMap.get("isAuthentication").toString());
						PreferencesUtils.putString(getActivity(), PreferencesUtils.MERID, dataMap.get("merId").toString());
						PreferencesUtils.putString(getActivity(), PreferencesUtils.TOKEN, dataMap.get("token").toString());
						// realName is stored only when the response has it and it is not null.
						if (dataMap.containsKey("realName") && null != dataMap.get("realName")) {
							PreferencesUtils.putString(getActivity(), PreferencesUtils.REALNAME, dataMap.get("realName").toString());
						}
						List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
						// For example, two items with news "A" and "B" and titles "x" and "y" give
						// news "A@B@" and title "x@y@". Without newsInfo, both stay "".
						if (dataMap.containsKey("newsInfo")) {
							newsList = (List<Map<String, Object>>) dataMap.get("newsInfo");
							for (int i = 0; i < newsList.size(); i++) {
								news += newsList.get(i).get("news").toString() + "@";
								title += newsList.get(i).get("title").toString() + "@";
							}
						}

						// MainActivity receives the two strings, then this screen finishes and
						// BaseApplication.exit() runs before the toast.
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("news", news);
						intent.putExtra("title", title);
						startActivity(intent);
						finish();
						BaseApplication.getInstance().exit();
						Utils.showToast(getActivity(), "登录成功");
					} else {
						// Shows the server's respDesc when present, otherwise a generic message.
						// The screen stays open.
						Utils.showToast(getActivity(), dataMap.containsKey("respDesc") ? dataMap.get("respDesc").toString() :
								"登录失败");
					}
				} else {
					Utils.showToast(getActivity(), dataMap.containsKey("respDesc") ? dataMap.get("respDesc").toString() :
							"登录失败");
				}

			}

			@Override
			public void onErrorResponse() {
				// A network error shows the same prompt used for a registration network error.
				progressDialog.dismiss();
				Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.post(url, dataJson);
	}

}
