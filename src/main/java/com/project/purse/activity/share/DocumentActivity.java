/*
 * Shows a list of promotional texts fetched from the server and copies the one the user taps to
 * the clipboard. initView sets the title and back button and sends the request. The response
 * callback builds the list of content strings, sets the adapter and click listener, and toggles
 * the empty view. The progress dialog opened before the request is dismissed in both the success
 * and the error callback.
 */
package com.project.purse.activity.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.http.HttpRequest;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推广文案库（/getTextList 的 textList[].content），点一条复制到剪贴板。
 */
public class DocumentActivity extends BaseActivity {

    private ListView mList_text;
    private TextView tv_empty;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_document);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("文案库");
        mList_text = (ListView) findViewById(R.id.mList_text);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Nothing is cached, so every creation of the screen fetches the list again.
        sendTextListRequest();
    }

    public void sendTextListRequest() {
        progressDialog.show();
        // The request body is an empty JSON object, so only the saved token identifies the user.
        new HttpRequest(getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                // Any other code, or none, leaves the list untouched and shows no message. Only
                // the error callback shows a toast.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    final List<String> texts = new ArrayList<>();
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("textList");
                    // Items without content are skipped, so positions in the list match the texts
                    // list, not the server's textList.
                    if (list != null) {
                        for (Map<String, Object> item : list) {
                            if (item.get("content") != null) {
                                texts.add(item.get("content").toString());
                            }
                        }
                    }
                    // For example, a textList of two items that both lack content gives an empty
                    // texts list, so the empty view shows.
                    tv_empty.setVisibility(texts.isEmpty() ? View.VISIBLE : View.GONE);
                    mList_text.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, texts));
                    // The listener reads the same texts list the adapter shows, so a clicked
                    // position maps straight to the string that gets copied.
                    mList_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Utils.setCopy_Text(getActivity(), texts.get(position));
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getTextList(), new JSONObject(), PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
