/*
 * Assigns an amount to a single card through NFC and a remote service. A button tap reads the card
 * number and amount, switches to MainCardAuth and fetches a one-time random number. The next tag
 * then reaches onNewIntent, which runs card authorization and passes the resulting MAC to
 * assignSingleCapital for the server request. Outside that flow a tag is only read as a card. The
 * steps share their values through static fields of AppSettings.
 */
package com.bp.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bp.nfc.a.HttpClient2;
import com.bp.nfc.b.AppSettings;
import com.bp.nfc.card.CardManager;
import com.project.purse.R;

public class CardWriteActivity extends Activity implements View.OnClickListener{

	/**
	 * Selects what onNewIntent does with a tag: ReadCardAsn reads the card, MainCardAuth
	 * authorizes and assigns, and MSG matches neither branch, so tags are ignored.
	 */
	private enum CardState {
		MainCardAuth, ReadCardAsn,
		MSG
	}

	private Resources resources;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private Button button;
	String result;
	private CardState state;
	HttpClient2 client = new HttpClient2();
	private ProgressDialog progressDialog;

	private void initView(String title) {

		setContentView(R.layout.pref_complexity_titles);

		button = (Button) findViewById(R.id.abc_btn_check_to_on_mtrl_015);
		button.setOnClickListener(this);
	}

	public void showAlert(String title, String text) {

		new AlertDialog.Builder(this).setTitle(title).setMessage(text).show();

		AppSettings.notifyUser(this, R.raw.abc_allow_stacked_button_bar);
	}
	
	/**
	 * Replaces progressDialog with a new cancelable spinner; assignSingleCapital later cancels
	 * whichever dialog was stored last.
	 */
	public String showProgress(String process)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(process);
		progressDialog.setIcon(R.drawable.design_appbar_state_list_animator);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		progressDialog.show();
		AppSettings.notifyUser(this, R.raw.bp_progress);
		
		return null;
	}

	/**
	 * Needs progressDialog from showProgress in onClick, the only place that sets MainCardAuth.
	 * Only a MAC of exactly 48 characters is sent, with account, random number, card number,
	 * amount, MAC and token in that order; any other length shows a failure without a request. A
	 * reply containing "_error" counts as failure.
	 */
	public void assignSingleCapital(String mac) {
		Log.v("mac", mac);
		progressDialog.cancel();

		if (mac.length() == 48) {

			result = client
					.request("capitalAssginSingle?ps=["
							+ AppSettings.accountId
							+ ","
							+ AppSettings.randomNumber
							+ ","
							+ AppSettings.cardNumber
							+ ","
							+ AppSettings.amount
							+ ","
							+ mac + ","+AppSettings.sessionToken+"]");
			if (!result.contains("_error")) {

				showAlert("分配成功", result);

			}

			else {
				showAlert("分配失败", result);

			}
		}

		else {
			showAlert("分配失败", "授权失败,请重试！");
		}
	}

	@Override
	public void onClick(View v) {

		
		
		int id = v.getId();
		System.out.println(id);

		
		if (id == R.id.abc_btn_check_to_on_mtrl_015) {
			
			try{
				

			EditText editText = (EditText) findViewById(R.id.abc_btn_borderless_material);
			EditText editText2 = (EditText) findViewById(R.id.abc_btn_check_to_on_mtrl_000);

			AppSettings.cardNumber = editText.getText().toString();
			// The typed yuan in fen, e.g. "1.5" becomes "150".
			AppSettings.amount = new java.math.BigDecimal(editText2.getText().toString()).movePointRight(2).toPlainString();
			// A non-numeric amount throws before this line and ends in the catch below, so the
			// state stays unchanged and no dialog appears.
			state = CardState.MainCardAuth;
			
			showProgress("请刷主卡授权...");
			
			
			result = client.request("createRandom?ps="+"["+AppSettings.sessionToken+"]");

			if (!result.contains("_error") && result.length() > 2) {

				// Drops the reply's first and last characters, e.g. "x1234y" gives "1234"; the
				// length check above leaves at least one character.
				AppSettings.randomNumber = result.substring(1, result.length() - 1);
				
			}

			else {
				showAlert("分配失败", "无法获得唯一随机数,请重试!" + result);

			}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		AppSettings.cardData = null;
		// Set before the onNewIntent call below so a tag that launched the activity is read as a
		// card, not authorized.
		state = CardState.ReadCardAsn;

		setContentView(R.layout.pref_complexity_titles);

		button = (Button) findViewById(R.id.abc_btn_check_to_on_mtrl_015);
		button.setOnClickListener(this);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP delivers later tag intents to this instance through onNewIntent.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		onNewIntent(getIntent());

	}



	@Override
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		AppSettings.cardData = null;
		if (state == CardState.ReadCardAsn) {

			AppSettings.cardData = tag != null ? CardManager.load(tag, resources)
					: null;

			if (tag != null && AppSettings.cardData != null) {
				if (AppSettings.cardNumber.length() == 16) {
					EditText editText = (EditText) findViewById(R.id.abc_btn_borderless_material);
					editText.setText(AppSettings.cardNumber);
				}
			}

		} else if (state == CardState.MainCardAuth) {

			try {
				AppSettings.cardData = null;
				AppSettings.cardData = AppSettings
						.buildAuthData(AppSettings.randomNumber + AppSettings.accountId + AppSettings.cardNumber);
				AppSettings.cardData = tag != null ? CardManager.internalAuthMac(tag,
						resources, null) : null;
				if (tag != null && AppSettings.cardData != null) {
					// MSG while the synchronous request runs, then ReadCardAsn, so another
					// assignment needs a new button tap.
					state = CardState.MSG;
					assignSingleCapital(AppSettings.authMac);
					state = CardState.ReadCardAsn;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground dispatch is enabled only if onCreate found an NFC adapter.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
