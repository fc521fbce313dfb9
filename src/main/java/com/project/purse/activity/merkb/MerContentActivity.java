/*
 * Shows a merchant's storefront for paying a friend. It reads the merchant id and friend details
 * from the launching Intent, posts a token-authenticated request for that merchant, and fills the
 * name, brief, logo and goods grid from the reply. The reply also carries a list of other
 * merchants; when that list is non-empty a drop-down arrow appears, and tapping the header opens a
 * ListPopupWindow backed by merlistAdapter. Picking an entry replaces merkbId and calls KbuserInfo
 * again, so the page reloads in place. The goods list and merchant list are shared between the
 * response handler and the adapters, and each successful reply swaps them for new objects.
 */
package com.project.purse.activity.merkb;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.YuanJiaoImageView;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.view.MyGuideView;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MerContentActivity extends BaseActivity {

    private TextView mText_merkb_Name;
    private TextView mText_merkb_Name2;
    private TextView mText_merkb_merBrief;
    private MyGuideView mGrid_goods;
    private LinearLayout mLin_mer_list,mLin_mer_cont_goods,mLin_allgoogs;
    private goods_ListAdapter goodsAdapter;
    private ImageView mText_merkb_xiala;
    private YuanJiaoImageView mImage_mer_logo;
    /**
     * The default is replaced in initLayout by the Intent extra, which is null when the caller did
     * not supply it.
     */
    private String myMerkbType = "0";
    private String merkbId;
    private String friendName;
    private String friendId;
    private String merMsg;
    private String friendIdType;
    /**
     * Each successful reply replaces this reference with the reply's goodList, which may be null
     * or empty; a fresh goods adapter is then built over it.
     */
    private List<Map<String, Object>> goodListMapdatas = new ArrayList<>();
    /**
     * Entries carry merkblistId and merkblistName keys; both the popup adapter and the item click
     * handler index this same list, so their positions match.
     */
    private List<Map<String, Object>> merkbListMapdatas = new ArrayList<>();
    private TextView tv_title;
    private LayoutInflater layoutInflater;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_mer_content);
        // Kept so merlistAdapter can inflate rows without looking up an inflater on every getView
        // call.
        layoutInflater = LayoutInflater.from(getActivity());

        // initView reads these fields (the title uses friendName, the adapter and request use
        // merkbId), so they must be filled before initView runs.
        myMerkbType = getIntent().getStringExtra("myMerkbType");
        merkbId = getIntent().getStringExtra("merkbId");
        friendName = getIntent().getStringExtra("friendName");
        friendId = getIntent().getStringExtra("friendId");
        friendIdType = getIntent().getStringExtra("friendIdType");
        LogUtil.i("initLayout: merkbId:"+merkbId+",friendName:"+friendName+",friendId:"+friendId+",myMerkbType:"+myMerkbType+",friendIdType:"+friendIdType);
        // The log above shows the raw extra; only after it is logged does a missing friendIdType
        // become "1".
        friendIdType = friendIdType == null ? "1" : friendIdType;
    }

    @Override
    public void initView() {
        mText_merkb_xiala = findViewById(R.id.mText_merkb_xiala);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("向"+friendName+"付款");
        mLin_mer_list = findViewById(R.id.mLin_mer_list);
        mLin_mer_cont_goods = findViewById(R.id.mLin_mer_cont_goods);
        mGrid_goods = findViewById(R.id.mGrid_goods);
        // The first adapter wraps the still-empty list, so the grid stays blank until the reply
        // arrives and a new adapter replaces this one.
        goodsAdapter = new goods_ListAdapter(getActivity(),goodListMapdatas,"1","1",
                merkbId,myMerkbType,friendName,friendId,"1");
        mGrid_goods.setAdapter(goodsAdapter);
        mText_merkb_Name = findViewById(R.id.mText_merkb_Name);
        mText_merkb_Name2 = findViewById(R.id.mText_merkb_Name2);
        mImage_mer_logo = findViewById(R.id.mImage_mer_logo);
        mText_merkb_merBrief = findViewById(R.id.mText_merkb_merBrief);
        // The request is asynchronous, and its handler writes to every view looked up above, so
        // those lookups must come before this call.
        try {
            KbuserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLin_mer_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when the last reply listed at least one other merchant; the
                // null check matters because a reply without merkbList sets the list to null.
                if (merkbListMapdatas != null){
                    if (merkbListMapdatas.size() > 0){
                        showListPopupWindow(mLin_mer_list);
                    }
                }
            }
        });
        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mLin_allgoogs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current merkbId, which may already have been replaced by the server's
                // reply or by a popup choice.
                startActivity(new Intent(getActivity(), AllgoodsActivity.class)
                        .putExtra("myMerkbType",myMerkbType)
                        .putExtra("merkbId",merkbId)
                        .putExtra("friendName",friendName)
                        .putExtra("upgoog","0")
                        .putExtra("friendId",friendId));
            }
        });
    }

    public void showListPopupWindow(View view){
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new merlistAdapter());
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("onItemClick,showListPopupWindow: merkblistName" + merkbListMapdatas.get(position).get("merkblistName").toString());
                String merkbId = merkbListMapdatas.get(position).get("merkblistId").toString();
                // The local variable shadows the field, so the outer field is set explicitly;
                // KbuserInfo reads the field when it builds the request body.
                MerContentActivity.this.merkbId = merkbId;
                try {
                    KbuserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listPopupWindow.dismiss();
            }
        });
        // Width is fixed at 500 px. Height is capped at 500 px only above three entries, so five
        // entries scroll inside 500 px while two entries wrap to their own height.
        listPopupWindow.setWidth(500);
        if (merkbListMapdatas.size() > 3){//列表显示的item个数
            listPopupWindow.setHeight(500);
        }else {
            listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setHorizontalOffset(50);//设置距左边距离
        listPopupWindow.setVerticalOffset(50);//设置距上边距离
        // A non-modal popup lets touches outside it reach the activity underneath.
        listPopupWindow.setModal(false);
        listPopupWindow.show();
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Reads the outer merkbListMapdatas live on every call rather than holding a copy, and uses
     * the position as the item id.
     */
    private class merlistAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return merkbListMapdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return merkbListMapdatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and tagged with its holder only when no
            // convertView is offered, otherwise the tagged holder is reused.
            if (convertView==null){
                holder=new ViewHolder();
                convertView=layoutInflater.inflate(R.layout.item_merlist,parent,false);
                holder.mText_merlist_Name = convertView.findViewById(R.id.mText_merlist_Name);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            // A row whose entry lacks merkblistName shows an empty label rather than throwing.
            String merkblistName = "";
            if (merkbListMapdatas.get(position).containsKey("merkblistName")){
                merkblistName = merkbListMapdatas.get(position).get("merkblistName").toString();
            }
            holder.mText_merlist_Name.setText(merkblistName);
            return convertView;
        }
        private class ViewHolder{
            private TextView mText_merlist_Name;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a body with the current merkbId and a fixed status of "1", then posts it with the
     * token stored in preferences. The reply is handled in the HttpRequest callbacks; the declared
     * JSONException can only come from the put calls.
     */
    public void KbuserInfo() throws JSONException {
        JSONObject requestObject = new JSONObject();
        String httpEndUrl = UrlConstants.getKbuserInfo();
        requestObject.put("merkbId", merkbId);
        requestObject.put("status", "1");
        HttpRequest request = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String jsonString) {
                Map<String, Object> jsonMap = parseJsonMap(jsonString);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + jsonMap.toString());
                // A missing respCode, like any code other than "000", leaves the screen unchanged.
                if (jsonMap.get("respCode") == null) {

                } else if (Objects.requireNonNull(jsonMap.get("respCode")).toString().equals("000")) {
                    // The server's merkbId overwrites the field, or blanks it when absent; the new
                    // adapter and the all-goods Intent both use this value.
                    merkbId = jsonMap.containsKey("merkbId") ? jsonMap.get("merkbId").toString() : "";
                    String merkbStatus = jsonMap.containsKey("merkbStatus") ? jsonMap.get("merkbStatus").toString() : "";
                    String merMsg = jsonMap.containsKey("merMsg") ? jsonMap.get("merMsg").toString() : "";
                    String merBrief = jsonMap.containsKey("merBrief") ? jsonMap.get("merBrief").toString() : "";
                    String merkblogo = jsonMap.containsKey("merkblogo") ? jsonMap.get("merkblogo").toString() : "";
                    String merName = jsonMap.containsKey("merName") ? jsonMap.get("merName").toString() : "";
                    // A status of zero or above shows the store, for example "0" or "2", while
                    // "-1" shows a toast and closes the activity.
                    if (Integer.parseInt(merkbStatus) >= 0){
                        mText_merkb_Name2.setText(merName);
                        mText_merkb_Name.setText(merName);
                        mText_merkb_merBrief.setText(merBrief);
                        // A non-empty logo URL is loaded into the view; otherwise a bundled
                        // drawable is shown.
                        if (merkblogo != null && merkblogo.length()>0){
                            Utils.ImageLoadView(merkblogo,mImage_mer_logo);
                        }else {
                            mImage_mer_logo.setImageResource(R.drawable.db_home_footbar);
                        }
                        if (goodListMapdatas != null){
                            // This empties the list object the current adapter still holds before
                            // the field is pointed at the reply's list.
                            goodListMapdatas.clear();
                        }
                        goodListMapdatas = (List<Map<String, Object>>) jsonMap.get("goodList");
                        if (goodListMapdatas != null && goodListMapdatas.size() > 0){
                            mLin_mer_cont_goods.setVisibility(View.VISIBLE);
                            LogUtil.i(goodListMapdatas.toString());
                        }else {
                            Utils.showToast("该店铺没有商品");
                            mLin_mer_cont_goods.setVisibility(View.INVISIBLE);
                        }
                        // A new adapter is needed because the old one was built with the previous
                        // list reference and merkbId.
                        goodsAdapter = new goods_ListAdapter(getActivity(),goodListMapdatas,"1","1",
                                merkbId,myMerkbType,friendName,friendId,"1");
                        mGrid_goods.setAdapter(goodsAdapter);
                        merkbListMapdatas.clear();
                        merkbListMapdatas = (List<Map<String, Object>>) jsonMap.get("merkbList");
                        LogUtil.i("onResponse: 4");
                        merkbListMapdatas = (List<Map<String, Object>>) jsonMap.get("merkbList");
                        // The arrow is visible exactly when the list is non-empty, which matches
                        // the guard in the header's click listener.
                        if (merkbListMapdatas != null && merkbListMapdatas.size() > 0){
                            LogUtil.i(BaseActivity.TAG, "onResponse，merkbList: " + merkbListMapdatas.toString());
                            mText_merkb_xiala.setVisibility(View.VISIBLE);
                        }else {
                            LogUtil.i("onResponse: 5");
                            mText_merkb_xiala.setVisibility(View.GONE);
                        }
                    }else {
                        Utils.showToast("好友店铺信息异常，请重新选择！");
                        finish();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                // A network failure only shows a toast; views keep whatever the previous reply
                // set.
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(httpEndUrl, requestObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

}
