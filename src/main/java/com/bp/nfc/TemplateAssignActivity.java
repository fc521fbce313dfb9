/*
 * Assigns capital by a server-side template chosen from a list, authorized by a main card over
 * NFC. onCreate downloads the templates into a list. Choosing a row stores its id, fetches a
 * one-time random number and switches to MainCardAuth. The next tag reaching onNewIntent is then
 * authorized, and assignCapital sends its MAC. After a successful assignment the state becomes MSG
 * and tags are ignored until another row is chosen.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.project.purse.R;
import com.bp.nfc.a.HttpClient2;
import com.bp.nfc.b.AppSettings;
import com.bp.nfc.card.CardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateAssignActivity extends Activity implements View.OnClickListener{


	
	private Resources resources;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private Button button;
	HttpClient2 client=new HttpClient2();
	String result;
	private ProgressDialog progressDialog;
	
	private enum AuthState{
		MainCardAuth,
		MSG
	}
	
	/**
	 * Null until onCreate sets MSG; only MainCardAuth makes onNewIntent act on a tag.
	 */
	AuthState state;
	
    /**
     * accountId must parse as a long; parseLong drops leading zeros, so "007" is sent as 7. On an
     * error reply the activity finishes, but the code below still runs and binds an empty list.
     */
    public String loadTemplates()
    {
    	List<Map<String, String>> templates=new ArrayList<Map<String, String>>();
    	List<String> modes=new ArrayList<String>();
    	
    	
		showProgress("下载分配模板...");
		result = client
				.request("getTemplate?ps=["+Long.parseLong(AppSettings.accountId)+","+AppSettings.sessionToken+"]");
		progressDialog.cancel();
		if(!result.contains("_error"))
		{
			templates=AppSettings.parseTemplates(result);
			
		}
		else
		{
			showAlert("下载模板失败:",result);
			finish();
		}
		
		for(Map<String, String> mode:templates)
    	{
    		Log.i("selectItem", "mode id:"+mode.get("id")+"mode name:"+mode.get("name"));
    	}
		
		final ListView listView = (ListView) this.findViewById(R.id.abc_ab_share_pack_mtrl_alpha);
		
		SimpleAdapter adapter = new SimpleAdapter(this, templates,
				2130903043,new String[] { "id", "name", },
				new int[] { R.id.abc_cab_background_top_material, R.id.abc_cab_background_top_mtrl_alpha });
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView parent, View view, int positon,
            long id) {
            // The cast requires parseTemplates to return HashMap rows keyed "id" and "name", the
            // same keys the adapter above displays.
            HashMap<String,String> map= (HashMap<String,String>)listView.getItemAtPosition(positon);
            String mode_id= map.get("id");
            String mode_name=map.get("name");
            
            // The position is zero-based, so the first row reports 0.
            Toast.makeText(getApplicationContext(), "你选择了第"+
            positon+"个，模板ID："+mode_id+" 模板名:"+mode_name,
            Toast.LENGTH_SHORT).show();
            AppSettings.templateId=mode_id;
            
            showProgress("请读主卡授权...");
    		state=AuthState.MainCardAuth;
    		result = client.request("createRandom?ps=["+AppSettings.sessionToken+"]");

    		  
    		if(!result.contains("_error")&&result.length()>2)
    		{
    			
    			
    			// Keeps the reply without its first and last characters, e.g. "x1234y" gives
    			// "1234"; the length check keeps this from being empty.
    			AppSettings.randomNumber=result.substring(1,result.length()-1);
    		
    		}
    		else
    		{
    			showAlert("分配失败", "无法获得唯一随机数,请重试!"+result);
    			
    		}
            
            }
            });
		
		
		return null;
	
    	
    	
    }

	/**
	 * Sends account, template, MAC, random number and token in that order; both ids must parse as
	 * longs. The row-click dialog is cancelled and a fresh one shown only while the request runs.
	 * A reply containing "_error" counts as failure.
	 */
	public void assignCapital(String mac)
	{

	 	String params="capitalAssgin?ps=["+Long.parseLong(AppSettings.accountId)+","+Long.parseLong(AppSettings.templateId)+","+mac+","+AppSettings.randomNumber+","+AppSettings.sessionToken+"]";
		progressDialog.cancel();	
		showProgress("发送请求...");
		result = client.request(params);
		progressDialog.cancel();
		if(!result.contains("_error"))
		{
			showAlert("分配成功",result);
		}
		else
		{
			showAlert("分配失败",result);
		}
		
	}

	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the activity directly; every key, Back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			finish();
		}

		return false;
	}

	
	
	public void showAlert(String title,String text)
	{
		
		new AlertDialog.Builder(this)
		.setTitle(title).setMessage(text).show();
		
		AppSettings.notifyUser(this, R.raw.abc_allow_stacked_button_bar);
	}
	
	public String showProgress(String process)
	{
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(process);
		progressDialog.setIcon(com.project.purse.R.drawable.design_appbar_state_list_animator);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		progressDialog.show();
		AppSettings.notifyUser(this, R.raw.bp_progress);
		
		return null;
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
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		if (state==AuthState.MainCardAuth) {
		
			try {
				
				
				AppSettings.cardData = null;
				AppSettings.cardData = AppSettings.buildAuthData(AppSettings.randomNumber+AppSettings.accountId+AppSettings.templateId);
				AppSettings.cardData = tag != null ? CardManager.internalAuthMac(tag,
						resources, null) : null;
				if (tag != null) {
					if(AppSettings.cardData!=null){
					
					assignCapital(AppSettings.authMac);	
					// Set only after a non-null authorization result; a failed authorization keeps
					// MainCardAuth, so the next tag retries with the same random number.
					state=AuthState.MSG;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	

	@Override
	protected void onStart() {


		
		super.onStart();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		AppSettings.cardData = null;
		
		
		
		// The layout must be set before loadTemplates, which looks up its list view.
		setContentView(com.project.purse.R.layout.pd_emoji);
		
		
		loadTemplates();
		
		
	
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);


		onNewIntent(getIntent());
		// state is still null during the onNewIntent call above, so the launching intent is
		// ignored; MSG then ignores tags until a row is chosen.
		state =AuthState.MSG ;

	}
	
	/**
	 * Does nothing; row selection goes through the item listener set in loadTemplates.
	 */
	@Override
	public void onClick(View v) {

	}
}
