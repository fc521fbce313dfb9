/*
 * Lets the user choose a path for real-name verification. The automatic path opens
 * XYKtActivity_new with a URL that UrlConstants_html builds from the stored AUTHADDITIONAL value.
 * The manual path only shows a notice dialog. The activity registers itself through
 * addSmrzActivity and calls exitSmrz on back and after starting the automatic path.
 */
package com.project.purse.activity.selfcenter.smrz;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtevia.view.util.PreferencesUtils;
import com.project.purse.BaseActivity;
import com.project.purse.BaseApplication;
import com.project.purse.R;
import com.project.purse.activity.home.web.XYKtActivity_new;
import com.project.purse.util.AuthUtils;
import com.project.purse.util.UrlConstants_html;

public class SmrzActivity extends BaseActivity {
    private ImageButton leftButton;
    private TextView tv_title;
    private Button bt_rgsh, bt_zdsh;

    @Override
    public void initLayout() {
        BaseApplication.getInstance().addSmrzActivity(this);
        setContentView(R.layout.smrz);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_zdsh = (Button) findViewById(R.id.bt_zdsh);
        bt_rgsh = (Button) findViewById(R.id.bt_rgsh);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title.setText("实名认证");
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back finishes this screen and then makes the same exitSmrz call used after the
                // automatic path.
                finish();
                BaseApplication.getInstance().exitSmrz();
            }
        });
        bt_zdsh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent toXiugai = new Intent(getActivity(), XYKtActivity_new.class);
                // The stored AUTHADDITIONAL value is appended as "&authAdditional=" and given to
                // UrlConstants_html. The result of getUrl_auto becomes the "content" extra for the
                // next screen.
                UrlConstants_html urlConstants_html = new UrlConstants_html(getActivity(), "&authAdditional=" + PreferencesUtils.getString(SmrzActivity.this.getActivity(),PreferencesUtils.AUTHADDITIONAL));
                toXiugai.putExtra("content", urlConstants_html.getUrl_auto());
                startActivity(toXiugai);
                // exitSmrz runs after startActivity, so the verification screen has already been
                // requested.
                BaseApplication.getInstance().exitSmrz();
            }
        });
        bt_rgsh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The manual path only shows this dialog, which gives a review time of one to
                // three working days; nothing else happens here.
                AuthUtils.showSmrzDialog(getActivity(), "您当前选择了人工认证，需要1-3个工作日人工审核确认通过。");
            }
        });
    }
}
