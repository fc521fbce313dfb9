/*
 * Account-management screen with a back button and two rows: one opens the change-login-phone
 * screen and the other the cancel-login-phone screen. Changing the phone requires four user-state
 * checks to pass, while cancelling has no precondition.
 */
package com.project.purse.activity.selfcenter.sett;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.util.url.getUserState;

public class SettingPhoneActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting_phone);
    }

    @Override
    public void initView() {
        LinearLayout mLinUpdate = findViewById(R.id.lin_UpdateLoginPhone);
        LinearLayout mLinCancel = findViewById(R.id.lin_CancelLoginPhone);
        TextView tv_title = findViewById(R.id.tv_title);
        ImageButton leftButton = findViewById(R.id.leftButton);

        tv_title.setText("账号管理");
        leftButton.setOnClickListener(this);
        mLinCancel.setOnClickListener(this);
        mLinUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.leftButton:
                finish();
                break;
            case R.id.lin_UpdateLoginPhone:
                // The && chain evaluates the checks in order and stops at the first false,
                // fetching the getUserState instance for each one. If any check fails, nothing
                // starts here.
                if (getUserState.getInstance(getActivity()).UserAuthState()
                        && getUserState.getInstance(getActivity()).UserBankState()
                        && getUserState.getInstance(getActivity()).UserLiveTestState()
                        && getUserState.getInstance(getActivity()).UsercreditRatingType()){
                    startActivity(new Intent(getActivity(), UpdateLoginPhoneActivity.class));
                }
                break;
            case R.id.lin_CancelLoginPhone:
                // This row opens its screen without any state check, unlike the update row.
                startActivity(new Intent(getActivity(), CancelLoginPhoneActivity.class));
                break;
        }
    }
}
