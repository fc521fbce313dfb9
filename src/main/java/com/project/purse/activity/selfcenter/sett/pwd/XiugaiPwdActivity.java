/*
 * Lets a signed-in user change the login password. initLayout loads the stored phone number into
 * phong and initView wires the form. The submit button runs a chain of local checks on the old,
 * new and confirmation fields, and sendSmsRequest runs only when all of them pass. sendSmsRequest
 * posts the phone and the MD5 digests of the old and new passwords with the stored token, and goes
 * to login on respCode "000". A separate watcher redraws the strength bar on every edit of the new
 * password.
 */
package com.project.purse.activity.selfcenter.sett.pwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.PwdCheckUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiPwdActivity extends BaseActivity {
		private ImageButton leftButton;
		private TextView tv_title;
		private LinearLayout line_oldpwd;
		private String phong;
		private ImageView iv_dan;
		private EditText et_newpwd,et_ensurenewpwd,et_oldpwd;
		private Button bt_modifu;
		private SharedPreferences sp;
		
		@Override
		public void initLayout() {
			BaseApplication.getInstance().addUpdatePwdActivity(this);
			setContentView(R.layout.xiugai_pwd2);
			// phong is read only here, so a phone number saved to preferences after the screen
			// opens is not the one sent by sendSmsRequest.
			phong = PreferencesUtils.getString(getActivity(), PreferencesUtils.PHONE);
			sp = getSharedPreferences("self", Context.MODE_PRIVATE);
		}

		@Override
		public void initView() {
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title = (TextView) findViewById(R.id.tv_title);
			line_oldpwd = (LinearLayout) findViewById(R.id.line_oldpwd);
			line_oldpwd.setVisibility(View.VISIBLE);
			bt_modifu = (Button) findViewById(R.id.bt_modifu);
			iv_dan = (ImageView) findViewById(R.id.iv_dan);
			et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
			et_newpwd = (EditText) findViewById(R.id.et_newpwd);
			et_ensurenewpwd = (EditText) findViewById(R.id.et_ensurenewpwd);
			leftButton = (ImageButton) findViewById(R.id.leftButton);
			tv_title.setText("修改密码");
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			// These Utils calls, passed 20, are the only place an upper length limit appears; the
			// click handler checks only the minimum of 8.
			Utils.setEditTextInhibitInputSpace(et_newpwd);
			Utils.setEditTextInhibitInputSpace(et_ensurenewpwd);
			Utils.setInputMaxLeng(et_newpwd, 20);
			Utils.setInputMaxLeng(et_ensurenewpwd, 20);
			bt_modifu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//判断是否位数超过8-20位数密码 长度是否符合要求
					String password = et_newpwd.getText().toString().trim();
                       // Checks run in this order and stop at the first failure: old empty, new
                       // empty, new shorter than 8, new all digits or all letters, confirmation
                       // empty, new and confirmation differ.
                       if (et_oldpwd.getText().toString().trim().equals("")) {
                            Utils.showToast(getActivity(), "请输入原密码");
                            return;
                        } else {
					if(password.equals("")){
						Utils.showToast(getActivity(), "请输入新密码");
					}else if (password.length() < 8) {
						// Under 8 characters the message depends on content: "1234" gets the
						// all-digits message, "abcd" the all-letters one, and "ab1" the general
						// rule.
						if (PwdCheckUtil.isNumeric(password)) {
                            Utils.showToast(getActivity(), "新密码不能是全数字");
                        } else if (PwdCheckUtil.isAllLetters(password)) {
                            Utils.showToast(getActivity(), "新密码不能是全字母");
                        } else {
                            Utils.showToast(getActivity(), "必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。");
                        }
					}
					else {
						LogUtil.i("onClick: "+PwdCheckUtil.isNumeric(password));
						LogUtil.i("onClick: "+PwdCheckUtil.isAllLetters(password));
						// Length is already at least 8 here; "12345678" is still rejected as all
						// digits, while "abcd1234" goes on to the confirmation check.
						if (PwdCheckUtil.isNumeric(password) || PwdCheckUtil.isAllLetters(password)) {
							Utils.showToast(getActivity(),"新密码必须是8-20个英文字母，数字或符号,不能是纯数字或纯字母。");
                    } else {
						//判断两次密码是否一致， 确定请求接口
						if(et_ensurenewpwd.getText().toString().trim().equals("")){
							Utils.showToast(getActivity(), "请输入确认密码");
						}else{
							if(et_newpwd.getText().toString().trim().equals(et_ensurenewpwd.getText().toString().trim())){
					try {
                        sendSmsRequest();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
								Utils.showToast(getActivity(), "两次密码不一致,请重新输入");
								// On a mismatch only the new-password field is cleared and the
								// confirmation text stays, so the user must retype the new one to
								// match it.
								et_newpwd.setText("");
							}
						}
					}
					}
				}}
			});
			et_newpwd.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					//判断修改密码强度
					if(s.toString().length()<8){
						iv_dan.setImageResource(R.drawable.bar_danger);
					}else
						if(s.toString().length()<12&&s.toString().length()>=8){
						iv_dan.setImageResource(R.drawable.bar_normal);
					}else{
						iv_dan.setImageResource(R.drawable.bar_safety);
					}
				}
			});
		}

		public void sendSmsRequest() throws JSONException{
			// The dialog is shown before the request, and both callbacks dismiss it.
			progressDialog.show();
			String url = UrlConstants.getupdateLoginPwdUrl();
			JSONObject json = new JSONObject();
			json.put("phone", phong);
			// The JSON carries MD5 digests of the raw field text, not the trimmed values the click
			// handler compared.
			json.put("oldPwd", MD5Util.md5(et_oldpwd.getText().toString()));
			json.put("newPwd", MD5Util.md5(et_newpwd.getText().toString()));

			HttpRequest httpRequest = new HttpRequest(getApplicationContext()) {

				@Override
				public void onResponse(String result) {
					LogUtil.e("result***", result);
					progressDialog.dismiss();
					Map<String, Object> returnData = parseJsonMap(result);
					// Success requires respCode to be present and to read "000". Any other code
					// only closes the dialog, with no message.
					if (returnData.get("respCode") != null&&returnData.get("respCode").toString().equals("000")) {
						Utils.showToast(getActivity(), "修改密码成功");
						startLogin(getActivity());
					}
				}

				@Override
				public void onErrorResponse() {
					progressDialog.dismiss();
					Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
				}

				
			};
			httpRequest.postToken(url, json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
		}
		
}
