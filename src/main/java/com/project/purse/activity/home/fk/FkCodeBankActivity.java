/*
 * Lists the user's bound cards from the card-list endpoint and returns the id of the tapped card
 * to the caller. A default result is set before any view exists, so leaving without a choice still
 * returns something. Tapping a row overwrites that result with RESULT_OK and finishes the page.
 */
package com.project.purse.activity.home.fk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.adapter.ListCard3Adapter;
import com.project.purse.http.HttpRequest;
import com.project.purse.https.LogUtil;
import com.project.purse.util.UrlConstants;
import com.project.purse.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款码选择付款卡：返回 type "1" + cardId；不选就返回 type "0"。
 */
public class FkCodeBankActivity extends BaseActivity {

    private ListView mList_card;
    private TextView tv_empty;

    @Override
    public void initLayout() {
        setContentView(R.layout.fk_code_bank);
        // FkCodeActivity 读结果时不判空，返回键也要带回 type
        setResult(RESULT_CANCELED, new Intent().putExtra("type", "0"));
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择付款卡");
        mList_card = (ListView) findViewById(R.id.mList_card);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only building the request JSON can throw here; the error is logged and the list stays
        // empty.
        try {
            sendCardListRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendCardListRequest() throws JSONException {
        // The dialog is dismissed in both callbacks, so every way the request ends closes it.
        progressDialog.show();
        JSONObject json = new JSONObject();
        json.put("cardType", "");
        new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(response);
                LogUtil.i(TAG, "onResponse: " + map);
                // A missing or non-000 code leaves the list blank, without the empty hint or a
                // message.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {
                    // Kept final so the click listener can read it; the adapter shows this same
                    // list, so a row position maps straight to a card.
                    final List<Map<String, Object>> cards = (List<Map<String, Object>>) map.get("ordersInfo");
                    // Both a null and an empty list show the empty hint, and no click listener is
                    // set then.
                    if (cards == null || cards.isEmpty()) {
                        tv_empty.setVisibility(View.VISIBLE);
                        return;
                    }
                    mList_card.setAdapter(new ListCard3Adapter(getActivity(), cards));
                    mList_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Object cardId = cards.get(position).get("cardId");
                            setResult(RESULT_OK, new Intent().putExtra("type", "1")
                                    .putExtra("cardId", cardId == null ? "" : cardId.toString()));
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                Utils.showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(UrlConstants.getBindCardList(), json, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }
}
