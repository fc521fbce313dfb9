/*
 * Signs an account in with the typed id and password through HttpClient2. On success it stores the
 * account and token in AppSettings and shows the tools panel. The other two buttons open the
 * card-write and template-assign screens.
 */
package com.bp.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bp.nfc.a.HttpClient2;
import com.bp.nfc.b.AppSettings;
import com.project.purse.R;

/**
 * The card tools' start: logs an account in (account id and password), keeps its session in AppSettings, then
 * offers the tools that need it.
 */
public class CardLoginActivity extends Activity implements View.OnClickListener {

	/**
	 * One client for the screen; its request call waits for the reply, so the click handler gets
	 * the text directly.
	 */
	HttpClient2 client = new HttpClient2();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_login);
		findViewById(R.id.bp_login).setOnClickListener(this);
		findViewById(R.id.bp_card_write).setOnClickListener(this);
		findViewById(R.id.bp_template_assign).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bp_login) {
			String account = ((EditText) findViewById(R.id.bp_login_account)).getText().toString();
			String password = ((EditText) findViewById(R.id.bp_login_password)).getText().toString();
			// The id and password go into the query as typed. request returns text holding _error
			// on any failure, never null, so result can be tested at once.
			String result = client.request("login?ps=[" + account + "," + password + "]");
			// the reply is the session token in quotes, as createRandom's random number
			if (!result.contains("_error") && result.length() > 2) {
				AppSettings.accountId = account;
				// Drops the first and last characters, the quotes: a reply of "ab12" gives ab12.
				// The length check above makes sure the token has at least one character.
				AppSettings.sessionToken = result.substring(1, result.length() - 1);
				findViewById(R.id.bp_tools).setVisibility(View.VISIBLE);
			} else {
				// Any other reply, an _error text included, is shown as it came.
				new AlertDialog.Builder(this).setTitle("登录失败").setMessage(result).show();
			}
		} else if (id == R.id.bp_card_write) {
			startActivity(new Intent(this, CardWriteActivity.class));
		} else if (id == R.id.bp_template_assign) {
			startActivity(new Intent(this, TemplateAssignActivity.class));
		}
	}
}
