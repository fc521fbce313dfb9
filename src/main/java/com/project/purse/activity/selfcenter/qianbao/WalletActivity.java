/*
 * Shows the available, total and frozen balances stored in preferences, with a button that opens
 * WithDrawActivity. Every onResume first shows the cached values. It then asks getUserInfo for a
 * refresh and shows the values again when the listener reports success. All three fields are
 * filled only through showBalance.
 */
package com.project.purse.activity.selfcenter.qianbao;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.util.url.getUserInfo;

/**
 * 我的钱包：可用余额、总余额、冻结金额（/queryMerInfo 存下的 AVLAMT、TOTALAVLAMT、LOCKAVLAMT），入口去提现。
 */
public class WalletActivity extends BaseActivity {

    private TextView tv_avlAmt, tv_totalAvlAmt, tv_lockAmt;

    @Override
    public void initLayout() {
        setContentView(R.layout.wallet);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的钱包");
        tv_avlAmt = (TextView) findViewById(R.id.tv_avlAmt);
        tv_totalAvlAmt = (TextView) findViewById(R.id.tv_totalAvlAmt);
        tv_lockAmt = (TextView) findViewById(R.id.tv_lockAmt);
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WithDrawActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values appear at once, so the screen is not blank while the refresh runs.
        showBalance();
        // 提现后余额会变，回到这里时重新取一次用户信息
        getUserInfo info = getUserInfo.getInstance(getActivity(), progressDialog);
        info.setHttpUtilsListener(new getUserInfo.UserInfoListener() {
            @Override
            public void getDataSuccess() {
                // This reads preferences again, so it shows new figures only to the extent that
                // the refresh saved them.
                showBalance();
            }
        });
        info.geturlinfo();
    }

    /**
     * Values are shown as the stored strings, with no formatting. Any key not yet saved shows
     * "0.00".
     */
    private void showBalance() {
        tv_avlAmt.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.AVLAMT, "0.00"));
        tv_totalAvlAmt.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.TOTALAVLAMT, "0.00"));
        tv_lockAmt.setText(PreferencesUtils.getString(getActivity(), PreferencesUtils.LOCKAVLAMT, "0.00"));
    }
}
