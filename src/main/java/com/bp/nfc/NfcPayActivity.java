/*
 * Reads a contactless card over NFC and sends a server request built from the card data. While the
 * activity is resumed, foreground dispatch routes tag intents to onNewIntent. That method reads
 * the typed amount, gets a result map from CardManager.qPbocOnline and keeps it in lastResult.
 * Tapping the pay button passes lastResult to queryBalance. sale and cancel build similar forms
 * for other endpoints, but nothing shown calls them. All three post on a background thread and
 * only print the reply.
 */
package com.bp.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bp.nfc.a.HttpClient2;
import com.bp.nfc.card.CardManager;
import com.bp.nfc.crypto.HttpUtil2;
import com.project.purse.R;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class NfcPayActivity extends Activity implements View.OnClickListener {
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private Button payButton;
	private TextView titleView;
	private Resources resources;
	LinearLayout amountLayout;
	String amount;

	public static final String DATE_PATTERN = "yyyyMMddHHmmss";
	/**
	 * Stays null until a tag has been read, so a tap before that throws inside queryBalance, and
	 * onClick catches the exception.
	 */
	Map lastResult;

	private void refreshTitle() {
		final String TITLE_PRE = resources.getString(com.project.purse.R.string.ImageView4);
		// Picks one of three strings: no adapter, adapter enabled or adapter disabled.
		String CARD_MODE = resources
				.getString(nfcAdapter == null ? R.string.Itemtitle
						: nfcAdapter.isEnabled() ? com.project.purse.R.string.META
								: com.project.purse.R.string.LinearLayout);
		StringBuilder title = new StringBuilder(TITLE_PRE).append("  -聚-  ")
				.append(CARD_MODE);
		setTitle(title);
	}

	/**
	 * 查询
	 */
	public Map queryBalance(Map result) {
		// The text of this field is sent as the "pin" value.
		final EditText phoneEdi = (EditText) findViewById(R.id.abc_ic_star_half_black_36dp);
		final Map data = new LinkedHashMap();
		HttpUtil2.formatDate(DATE_PATTERN, new Date());
		String iccExpDate = (String) result.get("iccExpDate");
		String iccAsnSn = (String) result.get("iccAsnSn");
		String filed55 = (String) result.get("icc55Field");
		// Missing values become empty strings so data55 always keeps both "==" separators.
		if (iccExpDate == null) {
			iccExpDate = "";
		}
		if (iccAsnSn == null) {
			iccAsnSn = "";
		}
		// A missing iccTrack throws NullPointerException here. Every 'F' is stripped, so
		// "1234D56F" becomes "1234D56".
		data.put("track", ((String) result.get("iccTrack")).replace("F", ""));
		data.put("psamNo", "0");
		data.put("posSn", "0");
		data.put("posEntry", "0710");
		data.put("pin", phoneEdi.getText().toString());
		data.put("telNo", "13000000000");
		data.put("signature", "12");
		data.put("deviceType", "softpos");
		data.put("data55", iccExpDate + "==" + iccAsnSn + "==" + filed55);
		// only the field names are logged, the values hold the PIN and card data
		System.out.println("data:" + data.keySet());
		// Android throws NetworkOnMainThreadException for network calls on the UI thread. Because
		// the post runs on its own thread, its reply never reaches the caller.
		new Thread() {
			public void run() {
				super.run();
				Map ret;
				try {
					System.out.println("data" + data.keySet());
					ret = HttpUtil2
							.postRequest(
									HttpClient2.SERVER_URL + "service2/getbalance.htm",
									data, "key_value");
					System.out.println("ret:" + ret);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			};
		}.start();

		return null;
	}

	/**
	 * Sends the same card fields as queryBalance, plus billNo, amount, goods and feeType, to the
	 * mpay endpoint.
	 */
	public Map sale(Map result, String amt) {
		final EditText phoneEdi = (EditText) findViewById(R.id.abc_ic_star_half_black_36dp);
		final Map data = new LinkedHashMap();
		// billNo is the current time formatted as yyyyMMddHHmmss.
		String billno = HttpUtil2.formatDate(DATE_PATTERN, new Date());
		String iccExpDate = (String) result.get("iccExpDate");
		String iccAsnSn = (String) result.get("iccAsnSn");
		String filed55 = (String) result.get("icc55Field");
		if (iccExpDate == null) {
			iccExpDate = "";
		}
		if (iccAsnSn == null) {
			iccAsnSn = "";
		}
		data.put("billNo", billno);
		data.put("amount", amt);
		data.put("track", ((String) result.get("iccTrack")).replace("F", ""));
		data.put("psamNo", "nfctem");
		data.put("posSn", "0");
		data.put("posEntry", "0710");
		data.put("pin", phoneEdi.getText().toString());
		data.put("telNo", "13000000000");
		data.put("goods", "0");
		data.put("signature", "12");
		data.put("deviceType", "softpos");
		data.put("data55", iccExpDate + "==" + iccAsnSn + "==" + filed55);
		data.put("feeType", "1");
		new Thread() {
			public void run() {
				super.run();
				Map ret;
				try {
					System.out.println("data" + data.keySet());
					ret = HttpUtil2
							.postRequest(
									HttpClient2.SERVER_URL + "service2/mpay.htm",
									data, "key_value");
					System.out.println("ret:" + ret);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			};
		}.start();

		return null;
	}

	/**
	 * 消费撤销
	 */
	public Map cancel(Map result, String amt) {
		final EditText phoneEdi = (EditText) findViewById(R.id.abc_ic_star_half_black_36dp);
		final Map data = new LinkedHashMap();
		HttpUtil2.formatDate(DATE_PATTERN, new Date());
		String iccExpDate = (String) result.get("iccExpDate");
		String iccAsnSn = (String) result.get("iccAsnSn");
		String filed55 = (String) result.get("icc55Field");
		if (iccExpDate == null) {
			iccExpDate = "";
		}
		if (iccAsnSn == null) {
			iccAsnSn = "";
		}
		data.put("tradeId", "123456789012");
		data.put("amount", amt);
		data.put("track", ((String) result.get("iccTrack")).replace("F", ""));
		data.put("psamNo", "nfctem");
		data.put("posSn", "0");
		data.put("pin", phoneEdi.getText().toString());
		data.put("telNo", "13000000000");
		data.put("signature", "12");
		data.put("deviceType", "softpos");
		data.put("data55", iccExpDate + "==" + iccAsnSn + "==" + filed55);
		data.put("posEntry", "0710");
		System.out.println("data:" + data.keySet());
		new Thread() {
			public void run() {
				super.run();
				Map ret;
				try {
					System.out.println("data" + data.keySet());
					ret = HttpUtil2
							.postRequest(
									HttpClient2.SERVER_URL + "service2/cancel.htm",
									data, "key_value");
					System.out.println("ret:" + ret);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

			};
		}.start();

		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		System.out.println(id);
		// Only the pay button is handled, and it runs a balance query on the last card read.
		if (id == R.id.abc_ic_voice_search_api_material) {
			try {
				System.out.println("amountStr:" + amount);
				System.out.println("saleResult:" + amount);
				queryBalance(lastResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		setContentView(2130903050);
		payButton = (Button) findViewById(R.id.abc_ic_voice_search_api_material);
		payButton.setOnClickListener(this);
		EditText am = (EditText) findViewById(R.id.abc_ic_star_half_black_48dp);
		// The field starts at "1.23". onNewIntent reads it again on every tag, so later edits are
		// picked up.
		am.setText("1.23");
		amount = am.getText().toString();

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP delivers dispatched tags to this running instance through onNewIntent instead
		// of starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		EditText am = (EditText) findViewById(R.id.abc_ic_star_half_black_48dp);
		amount = am.getText().toString();
		Map<String, String> transOp = new LinkedHashMap<String, String>();
		transOp.put("transAmount", amount);
		transOp.put("transType", "31");
		System.out.println("transOp:" + transOp);
		// transOp passes the amount text and transaction type to qPbocOnline. The returned map
		// supplies iccTrack, iccExpDate, iccAsnSn and icc55Field to the request methods.
		lastResult = CardManager.qPbocOnline(tag, resources, transOp);
		EditText edi = (EditText) findViewById(R.id.abc_ic_star_half_black_16dp);
		if (lastResult != null && lastResult.get("iccTrack") != null) {
			// Shows the track text before the first 'D', so "12345D6789" shows "12345".
			edi.setText(((String) lastResult.get("iccTrack")).split("D")[0]);
		}
	}

	protected void onPause() {
		super.onPause();
		// Android allows foreground dispatch only while the activity is in the foreground, so it
		// is dropped here and enabled again in onResume.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	protected void onResume() {
		super.onResume();
		// A null adapter means the device has no NFC, so no tags arrive and the title shows the
		// no-adapter text.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
		refreshTitle();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
