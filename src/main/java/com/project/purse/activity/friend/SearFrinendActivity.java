/*
 * Lets the user search for a friend by phone number and, on a match, opens that friend's detail
 * screen and closes itself. initView restyles the platform SearchView's inner text field and
 * icons, then copies each short typed query into a tappable row. Submitting the query or tapping
 * that row calls QueryFriend, which posts the row's text with the stored token and handles the
 * reply. A reply with code "000" passes the returned friend fields to the detail screen; any other
 * code shows the server's message or a fallback toast.
 */
package com.project.purse.activity.friend;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SearFrinendActivity extends BaseActivity {
    private TextView mText_search_phone;
    private LinearLayout mLin_text_phone;
    private SearchView mSearchView;
    private ImageView mImage_search_icon;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_sear_frinend);
    }


    @Override
    public void initView() {
        mText_search_phone = findViewById(R.id.mText_search_phone);
        mLin_text_phone = findViewById(R.id.mLin_text_phone);
        mSearchView = findViewById(R.id.mSearchView);
        mImage_search_icon = findViewById(R.id.mImage_search_icon);
        mSearchView.findFocus();
        // The SearchView's inner text field and icons are found through their platform ids looked
        // up by name, because the widget does not expose them directly.
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = mSearchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        int search_mag_icon_id = mSearchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView search_mag_icon = mSearchView.findViewById(search_mag_icon_id);
        search_mag_icon.setImageResource(R.drawable.img_icon_search);

        int search_close_btn_id = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView search_close_btn = mSearchView.findViewById(search_close_btn_id);
        search_close_btn.setImageResource(R.drawable.img_icon_delete);

        ViewGroup.LayoutParams layout_mag = search_mag_icon.getLayoutParams();
        // These sizes are in pixels: 60 for the search icon and 100 for the clear button.
        layout_mag.width = 60;
        layout_mag.height = 60;
        search_mag_icon.setLayoutParams(layout_mag);

        ViewGroup.LayoutParams layout_close = search_close_btn.getLayoutParams();
        layout_close.width = 100;
        layout_close.height = 100;
        search_close_btn.setLayoutParams(layout_close);

        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtil.i("onQueryTextSubmit: 提交" + query);
                try {
                    // The query text itself is not passed; QueryFriend reads the phone row, which
                    // holds the query only as far as onQueryTextChange last copied it.
                    QueryFriend();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the SearchView's own handling of the submit in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query hides the phone row. Queries under 12 characters are copied into
                // it, and longer ones leave it unchanged; for example, typing a 12-digit number
                // leaves the row holding its first 11 digits.
                if (TextUtils.isEmpty(query)) {
                    mLin_text_phone.setVisibility(View.GONE);
                } else if (query.length() < 12) {
                    mLin_text_phone.setVisibility(View.VISIBLE);
                    mText_search_phone.setText(query);
                }
                return false;
            }
        });

        mLin_text_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    QueryFriend();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.mLin_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left header button closes the screen without searching.
                finish();
            }
        });

        mSearchView.setSubmitButtonEnabled(false);
    }


    public void QueryFriend() throws JSONException {
        // The loading dialog, inherited from the base activity, is created on first use and reused
        // for later searches.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(this);
        }
        progressDialog.show();
        JSONObject postData = new JSONObject();
        String url = UrlConstants.getQueryFriend();

        // The request body holds only the trimmed text of the phone row.
        postData.put("friendPhone", mText_search_phone.getText().toString().trim());

        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> resultMap = parseJsonMap(response);
                LogUtil.i(BaseActivity.TAG, "onResponse: " + resultMap.toString());
                // A reply without respCode only dismisses the dialog and shows nothing to the
                // user.
                if (resultMap.get("respCode") != null) {
                    if (Objects.requireNonNull(resultMap.get("respCode")).toString().equals("000")) {
                        // Each friend field falls back to an empty string when its key is absent
                        // from the reply.
                        String friendId = resultMap.containsKey("friendId") ? resultMap.get("friendId").toString() : "";
                        String friendIdType = resultMap.containsKey("friendIdType") ? resultMap.get("friendIdType").toString() : "";
                        String friendName = resultMap.containsKey("friendName") ? resultMap.get("friendName").toString() : "";
                        String friendNickName = resultMap.containsKey("friendNickName") ? resultMap.get("friendNickName").toString() : "";
                        String applymerType = resultMap.containsKey("applymerType") ? resultMap.get("applymerType").toString() : "";
                        startActivity(new Intent(getActivity(), FrinendContentModifyActivity.class)
                                .putExtra("friendId", friendId)
                                .putExtra("friendName", friendName)
                                .putExtra("friendNickName", friendNickName)
                                .putExtra("applymerType", applymerType)
                                .putExtra("friendIdType", friendIdType)
                                .putExtra("friendPhone", mText_search_phone.getText().toString().trim()));
                        // Closing the search screen means going back from the detail screen skips
                        // it.
                        finish();
                    } else {
                        if (resultMap.get("respDesc") != null) {
                            String respDesc = resultMap.get("respDesc").toString();
                            Utils.showToast(respDesc);
                        } else {
                            // When no respDesc is given, the fallback toast 查询失败 (query failed) is
                            // shown.
                            Utils.showToast("查询失败");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                // A transport failure dismisses the dialog and shows the app's generic error text.
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, postData, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
