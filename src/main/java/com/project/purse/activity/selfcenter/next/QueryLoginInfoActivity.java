/*
 * Login-history page. initLayout caches an inflater and initView attaches an adapter over
 * mList_logininfo. Each onResume calls getQueryLoginInfo, which posts an empty JSON body with the
 * stored token. On respCode "000" it refills the shared list from loginInfodata and rebuilds the
 * adapter, or hides the list and shows a toast when there are no records. The adapter reads the
 * shared list by position and turns each record into one reminder text.
 */
package com.project.purse.activity.selfcenter.next;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询登录信息
 */
public class QueryLoginInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageButton leftButton;
    private LayoutInflater layoutInflater;
    private ListView mListView_logininfo;
    /**
     * Backing list shared with the adapter; it is cleared and refilled on each successful
     * response.
     */
    private ArrayList<Map<String, Object>> mList_logininfo = new ArrayList<Map<String, Object>>();


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_query_logininfo);

        // getView inflates rows with this inflater, so initLayout must run before any row is
        // drawn.
        layoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.leftButton);
        tv_title.setText("登录信息");
        leftButton.setOnClickListener(this);
        mListView_logininfo = findViewById(R.id.mListView_logininfo);
        LoginInfoAdapter mLoginInfoAdapter = new LoginInfoAdapter();
        // The list is normally still empty here; data first arrives from the request started in
        // onResume.
        mListView_logininfo.setAdapter(mLoginInfoAdapter);
        // Sizes the ListView from its adapter's rows; onResponse sizes it again.
        Utils.getListHeight(mListView_logininfo);
    }

    /**
     * Refetches every time the page returns to the foreground, so the rows follow the latest
     * server data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            getQueryLoginInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
        }
    }

    public void getQueryLoginInfo() throws JSONException {
        LogUtil.d(TAG, "sendUserInfoRequest: ");
        // Shown before the request and dismissed in both callbacks.
        progressDialog.show();
        String url = UrlConstants.getQueryLoginInfo();
        JSONObject mJSONObject = new JSONObject();
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                // Only "000" counts as success; any other or missing respCode leaves the list
                // unchanged and shows no message.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {   // 操作成功

                    // Clearing first means rows from an earlier response don't stay behind the new
                    // ones.
                    mList_logininfo.clear();
                    List<Map<String, Object>> listMap_logininfo = (List<Map<String, Object>>) map.get("loginInfodata");
                    for (int i = 0; i < listMap_logininfo.size(); i++) {
                        mList_logininfo.add(listMap_logininfo.get(i));
                    }
                    LogUtil.d(TAG, "onResponse mList_logininfo : " + mList_logininfo.toString());
                    //  重新刷新适配器
                    if (mList_logininfo.size() > 0) {
                        // A fresh adapter and a height recalculation follow each data change, so
                        // the list is sized to the new row count.
                        mListView_logininfo.setFocusable(false);
                        LoginInfoAdapter mLoginInfoAdapter = new LoginInfoAdapter();
                        mListView_logininfo.setAdapter(mLoginInfoAdapter);
                        Utils.getListHeight(mListView_logininfo);

                    } else {
                        // With zero records the list is hidden and a toast reports that there is
                        // no data.
                        mListView_logininfo.setVisibility(View.GONE);
                        Utils.showToast(getActivity(), "暂无数据");
                    }
                }
            }
        }.postToken(url, mJSONObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    /**
     * Count and items come straight from mList_logininfo and item ids are positions.
     */
    private class LoginInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList_logininfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mList_logininfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row layout is inflated only when no recycled view is given, and its TextView is
            // cached in the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.admin_loginfo,
                        parent, false);
                holder.mText_admin_content = convertView.findViewById(R.id.mText_admin_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShowText(position, holder);
            return convertView;
        }

        private void ShowText(int position, ViewHolder holder) {
            String mLoginTime = "";
            if (mList_logininfo.get(position).containsKey("CreateDate")) {
                mLoginTime = mList_logininfo.get(position).get("CreateDate").toString();
            } else {
                mLoginTime = "中国";
            }
            String mLoginequipment = "";
            if (mList_logininfo.get(position).containsKey("iMEI")) {
                mLoginequipment = mList_logininfo.get(position).get("iMEI").toString();
            } else {
                mLoginequipment = "未知";
            }
            String mIpAddr = "";
            if (mList_logininfo.get(position).containsKey("iP")) {
                mIpAddr = mList_logininfo.get(position).get("iP").toString();
            } else {
                mIpAddr = "未知";
            }
            String mLoginModel = "";
            if (mList_logininfo.get(position).containsKey("model")) {
                mLoginModel = mList_logininfo.get(position).get("model").toString();
            } else {
                mLoginModel = "未知";
            }
            String mLoginOSVersion = "";
            if (mList_logininfo.get(position).containsKey("time")) {
                mLoginOSVersion = mList_logininfo.get(position).get("time").toString();
            } else {
                mLoginOSVersion = "未知";
            }
            String type = "";
            if (mList_logininfo.get(position).containsKey("type")) {
                type = mList_logininfo.get(position).get("type").toString();
            } else {
                type = "1";
            }
            String mContent = "";
            if (type.equals("1")) {
                mContent = "温馨提醒：您于" + mLoginOSVersion + "在 " + mLoginTime + " \n使用" + mLoginModel + "手机成功登录；\n设备信息为：IMEI" + mLoginequipment + "\nIP地址:" + mIpAddr;
            } else {
                mContent = "温馨提醒：您于" + mLoginOSVersion + "在 " + mLoginTime + " \n使用" + mLoginModel + "手机尝试登录；\n设备信息为：IMEI" + mLoginequipment + "\nIP地址:" + mIpAddr;
            }

            holder.mText_admin_content.setText(mContent);
        }

        /**
         * Holds the one TextView per row so getView skips findViewById on recycled views.
         */
        private class ViewHolder {
            private TextView mText_admin_content;

        }
    }
}
