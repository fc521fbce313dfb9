/*
 * Shows the bound settlement card, or an empty message with a button to bind one. The state is
 * read from preferences in every onResume rather than fetched from the server. Returning from
 * AddJsk_Step1Activity, whose onBound writes these keys, therefore shows the new card at once.
 */
package com.project.purse.activity.selfcenter.card;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.util.ImportUtil;

/**
 * 结算卡：显示已绑定的结算卡（PreferencesUtils BANKNAME / CARDNO）；没有时可去绑定。
 */
public class CardListActivity extends BaseActivity {

    private View mLin_card, tv_empty, bt_add;
    private TextView tv_bankName, tv_cardNo;

    @Override
    public void initLayout() {
        setContentView(R.layout.card_list);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("结算卡");
        mLin_card = findViewById(R.id.mLin_card);
        tv_empty = findViewById(R.id.tv_empty);
        bt_add = findViewById(R.id.bt_add);
        tv_bankName = (TextView) findViewById(R.id.tv_bankName);
        tv_cardNo = (TextView) findViewById(R.id.tv_cardNo);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddJsk_Step1Activity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String cardNo = PreferencesUtils.getString(getActivity(), PreferencesUtils.CARDNO, "");
        // A card counts as bound only when SETTLEMENTSTATUS is not "0" and CARDNO is non-empty. A
        // missing status defaults to "0".
        boolean bound = !PreferencesUtils.getString(getActivity(), PreferencesUtils.SETTLEMENTSTATUS, "0").equals("0")
                && cardNo.length() > 0;
        // The card panel and the empty state are mutually exclusive, and the bind button appears
        // only with the empty state.
        mLin_card.setVisibility(bound ? View.VISIBLE : View.GONE);
        tv_empty.setVisibility(bound ? View.GONE : View.VISIBLE);
        bt_add.setVisibility(bound ? View.GONE : View.VISIBLE);
        if (bound) {
            // The stored value is passed through ImportUtil.getDecCardNo before any of it is
            // displayed.
            cardNo = ImportUtil.getDecCardNo(cardNo);
            tv_bankName.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.BANKNAME, ""));
            // Example: "6222021234567890" is shown as "**** **** **** 7890". A value of four
            // characters or fewer is appended whole.
            tv_cardNo.setText("**** **** **** " + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo));
        }
    }
}
