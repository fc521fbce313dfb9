/*
 * Shows a paged, pull-to-refresh list of news items of type "1", drawn by NewsAdapter. onRefresh
 * resets page to 1, and sendAgentIdRequest swaps in the returned newlist with a fresh adapter.
 * onLoadMore advances page, and sendAgentIdRequestMore appends to Newsmapdatas, the list the
 * current adapter holds, then notifies it. Every response path calls onLoad to stop the XListView
 * spinners, and load-more failures step page back.
 */
package com.project.purse.activity.home.mess;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.pulltoRefresh.XListView;
import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻动态
 */
public class NewsListActivity extends BaseActivity implements XListView.IXListViewListener{
	private ImageButton leftButton;
	/**
	 * 1-based page number sent as pageNum. Load-more increments it, and any failed or empty
	 * load-more steps it back.
	 */
	private int page = 1;
	private XListView listview;
	/**
	 * Replaced on each successful refresh. Load-more appends to whichever list the current adapter
	 * was built with.
	 */
	private List<Map<String, Object>> Newsmapdatas = new ArrayList<>();
	private NewsAdapter adapter;
	@Override
	public void initLayout() {
		setContentView(R.layout.news_list_activity);
	}

	@Override
	public void initView() {
		this.initListView();
		leftButton =  this.findViewById(R.id.leftButton);
		TextView titleTxt= findViewById(R.id.tv_title);
		titleTxt.setText("新闻动态");
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsListActivity.this.finish();
			}
		});
		onRefresh();
	}

	/**
	 * Loads page 1 without merId. On respCode "000" it replaces the list with newlist. An empty or
	 * absent newlist shows an empty list.
	 */
	public void sendAgentIdRequest() throws JSONException{
		progressDialog.show();
		String url = UrlConstants.getGetNewsInfo();
		JSONObject map = new JSONObject();
		map.put("type", "1");
		// Called from onRefresh, so pageNum is 1 here.
		map.put("pageNum",page);
		map.put("pageSize", "10");
		map.put("appType", "android");
		new HttpRequest(this.getApplicationContext()) {
			
			@Override
			public void onResponse(String response) {
				onLoad();
				progressDialog.dismiss();
				Map<String, Object> json = parseJsonMap(response);
				if(json.get("respCode") != null && json.get("respCode").toString().equals("000")){
					// The returned list, or an empty one, gets a new adapter, so load-more always has
					// an adapter and a list to add to.
					Newsmapdatas.clear();
					Newsmapdatas = json.get("newlist") != null ? (List) json.get("newlist") : new ArrayList<Map<String, Object>>();
					LogUtil.i(Newsmapdatas.toString());
					adapter = new NewsAdapter(getActivity(), Newsmapdatas);
					listview.setAdapter(adapter);

				}
			}
			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				onLoad();
				Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
			}
		}.postToken(url, map,PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
	}

	/**
	 * 第加载十条数据
	 * @throws JSONException
	 */
	public void sendAgentIdRequestMore() throws JSONException{
		progressDialog.show();
		String url = UrlConstants.getGetNewsInfo();
		JSONObject map = new JSONObject();
		// Unlike the refresh request, the load-more body includes merId.
		map.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
		map.put("type", "1");
		map.put("pageNum",page);
		map.put("pageSize", "10");
		map.put("appType", "android");
		new HttpRequest(this.getApplicationContext()) {
			
			@Override
			public void onResponse(String response) {
				
				progressDialog.dismiss();
				Map<String, Object> json = parseJsonMap(response);
				// A missing respCode or any code other than "000" also steps page back. After a
				// failed request for page 3, the next load-more asks for page 3 again.
				if(json.get("respCode") != null){
					if(json.get("respCode").toString().equals("000")){
						// An absent newlist counts as an empty page, which leads to the step back
						// below.
						List mapdate = json.get("newlist") != null ? (List) json.get("newlist") : new ArrayList();
						int i;
						for(i=0;i<mapdate.size();i++){
							Newsmapdatas.add((Map<String, Object>) mapdate.get(i));
						}
						adapter.notifyDataSetChanged();
						onLoad();
						// An empty page shows "暂无数据", and page is moved back.
						if(mapdate.size()==0){
							page--;
							Utils.showToast(getActivity(), "暂无数据");
						}
					}else{
						page--;
						onLoad();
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
		// Every refresh restarts from page 1.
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
	 * Ends whichever refresh or load-more is running and updates the label. It is called on every
	 * response and error path.
	 */
	private void onLoad(){
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(getTime());
	}

}
