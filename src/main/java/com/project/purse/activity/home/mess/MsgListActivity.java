/*
 * Shows a paged, pull-to-refresh list of the merchant's messages, filtered by two tabs that set
 * the msgType sent to the server to "N" or "A". onRefresh resets page to 1, and sendAgentIdRequest
 * replaces listmap and builds a new MsgListAdapter. onLoadMore advances page, and
 * sendAgentIdRequestMore appends to listmap and notifies the existing adapter, so a load-more
 * relies on an earlier successful refresh. Every response and error path calls onLoad to stop the
 * XListView spinners. Tapping a row either stores a preference flag and closes the screen, or
 * shows the message in a dialog.
 */
package com.project.purse.activity.home.mess;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.adapter.MsgListAdapter;
import com.project.purse.http.HttpRequest;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MsgListActivity extends BaseActivity implements XListView.IXListViewListener{
	private ImageButton leftButton;
	/**
	 * 1-based page number sent as pageNum. It is incremented before a load-more and stepped back
	 * when that load fails or returns nothing.
	 */
	private int page = 1;
	private XListView listview;
	/**
	 * Rows from the last refresh's ordersInfo, grown in place by load-more. The adapter holds this
	 * same list, so notifyDataSetChanged is enough after appending.
	 */
	private List<Map<String, Object>> listmap;
	private MsgListAdapter adapter;
	/**
	 * msgType sent to the server. It starts at "N", the same value the left tab sets.
	 */
	private String type = "N";
	private LinearLayout mLin_type_D,mLin_type_X;
	private TextView mText_type_D,mText_type_X;

	@Override
	public void initLayout() {
		setContentView(R.layout.messages_list);
	}

	@Override
	public void initView() {
		mLin_type_X = findViewById(R.id.mLin_type_X);
		mLin_type_D = findViewById(R.id.mLin_type_D);
		mText_type_D = findViewById(R.id.mText_type_D);
		mText_type_X = findViewById(R.id.mText_type_X);
		// Each tab click swaps the selected and unselected backgrounds and text colors, sets type,
		// and reloads from page 1.
		mLin_type_D.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLin_type_D.setBackgroundResource(R.drawable.bank_account_sle_l);
				mText_type_D.setTextColor(getResources().getColor(R.color.white));

				mLin_type_X.setBackgroundResource(R.drawable.bank_account_not_r);
				mText_type_X.setTextColor(getResources().getColor(R.color.color_fd3a51));
				type = "N";
				onRefresh();
			}
		});
		mLin_type_X.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLin_type_D.setBackgroundResource(R.drawable.bank_account_not_l);
				mText_type_D.setTextColor(getResources().getColor(R.color.themeText));

				mLin_type_X.setBackgroundResource(R.drawable.bank_account_sle_r);
				mText_type_X.setTextColor(getResources().getColor(R.color.white));
				type = "A";
				onRefresh();
			}
		});
		this.initListView();
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MsgListActivity.this.finish();
			}
		});
		
		// Rows are read at position-1, treating position 0 as the list's header row; a tap at
		// position 1 maps to listmap index 0.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row without ContType counts as "0". Only "1" takes the first branch.
				String cont = "0";
				if(listmap.get(position-1).containsKey("ContType")){
					 cont = listmap.get(position-1).get("ContType").toString();
				}
				if(cont.equals("1")){
					// ContType "1" writes "1" under the FINPAY preference key and closes the list
					// instead of showing the message.
					PreferencesUtils.putString(getActivity(), PreferencesUtils.FINPAY, "1");
					finish();
				}else{
					//单纯弹窗
					AuthUtils.showDialogNotice_new(getActivity(),listmap.get(position-1).get("title").toString(), listmap.get(position-1).get("content").toString());
				}
			}
		});
		// Initial load of page 1 with the default type.
		onRefresh();
	}

	/**
	 * Refresh request. It posts merId, msgType, pageNum, pageSize and appType with the stored
	 * token. The progress dialog is shown first and dismissed on both outcomes.
	 */
	public void sendAgentIdRequest() throws JSONException{
		progressDialog.show();
		String url = UrlConstants.queryInfoList();
		JSONObject map = new JSONObject();
		map.put("merId", PreferencesUtils.getString(this, PreferencesUtils.MERID));
		map.put("msgType", type);
		map.put("pageNum",page);
		map.put("pageSize", "10");
		map.put("appType", "android");
		new HttpRequest(this.getApplicationContext()) {
			
			@Override
			public void onResponse(String response) {
				MsgListActivity.this.onLoad();
				progressDialog.dismiss();
				Map<String, Object> json = parseJsonMap(response);
				// Only respCode "000" replaces the list and adapter. Any other code keeps the
				// previous rows on screen, and the spinners are already stopped.
				if(json.get("respCode")!=null&&json.get("respCode").toString().equals("000")){
					listmap = (List) json.get("ordersInfo");
					adapter = new MsgListAdapter(MsgListActivity.this, listmap,type);
					listview.setAdapter(adapter);
				}
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				MsgListActivity.this.onLoad();
				Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, map,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}
	
	/**
	 * 第加载十条数据
	 * @throws JSONException
	 */
	public void sendAgentIdRequestMore() throws JSONException{
		// Same request body as sendAgentIdRequest, sent with page already advanced by onLoadMore.
		progressDialog.show();
		String url = UrlConstants.queryInfoList();
		JSONObject map = new JSONObject();
		map.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		map.put("msgType", type);
		map.put("pageNum",page);
		map.put("pageSize", "10");
		map.put("appType", "android");
		new HttpRequest(this.getApplicationContext()) {
			
			@Override
			public void onResponse(String response) {
				
				progressDialog.dismiss();
				Map<String, Object> json = parseJsonMap(response);
				// A missing respCode, a code other than "000", or a network error each does
				// page--, so the next load-more asks for the same page again. For example, if page
				// 2 fails, page returns to 1 and the next pull asks for 2.
				if(json.get("respCode")!=null){
					if(json.get("respCode").toString().equals("000")){
						List mapdate = (List) json.get("ordersInfo");
						for(int i=0;i<mapdate.size();i++){
							// Rows are appended to listmap, the list the current adapter already
							// holds.
							listmap.add((Map<String, Object>) mapdate.get(i));
						}
						adapter.notifyDataSetChanged();
						MsgListActivity.this.onLoad();
						// An empty page is reported to the user, and page is moved back.
						if(mapdate.size()==0){
							page--;
							Utils.showToast(getActivity(), "暂无数据");
						}
					}else{
						page--;
						MsgListActivity.this.onLoad();
					}
				}else{
					page--;
					onLoad();
				}
			}
			@Override
			public void onErrorResponse() {
				page--;
				onLoad();
				progressDialog.dismiss();
				Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, map,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	@Override
	public void onRefresh() {
		// Every refresh restarts from page 1, however far load-more has gone.
		page = 1;
		try {
			sendAgentIdRequest();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		page++;
		try {
			sendAgentIdRequestMore();
		} catch (JSONException e) {
			// If building the request body throws, no request was sent, so the increment is
			// undone.
			page--;
			e.printStackTrace();
		}
	}
	
	/**
	 * Enables pull-to-refresh, load-more and automatic load at the bottom, and routes them to this
	 * activity's onRefresh and onLoadMore.
	 */
	private void initListView(){
		listview = (XListView) findViewById(R.id.list_msg);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setAutoLoadEnable(true);

		listview.setXListViewListener(this);
		listview.setRefreshTime(getTime());
	}

	/**
	 * Current time as month-day hour:minute, shown as the list's last-refresh label.
	 */
	private String getTime(){
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * Ends whichever refresh or load-more is running and updates the label.
	 */
	private void onLoad(){
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}

}
