/*
 * Shows one message in full. It reads the title, content and date from the starting Intent's
 * extras into text views, formats the date through Utils.getDateString, and closes the screen when
 * the back button is tapped.
 */
package com.project.purse.activity.home.mess;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.project.purse.BaseActivity;
import com.project.purse.R;
import com.project.purse.util.Utils;

import java.util.Objects;

//消息详情
public class MsgContentActivity extends BaseActivity {
	private TextView tv_title,tv_msgtitle,tv_msgcontent,tv_msgdate;
	private ImageButton leftButton;
	@Override
	public void initLayout() {
		setContentView(R.layout.msg_content);
	}
	@Override
	public void initView() {
		tv_title = findViewById(R.id.tv_title);
		leftButton = findViewById(R.id.leftButton);
		tv_msgtitle = findViewById(R.id.tv_msgtitle);
		tv_msgcontent = findViewById(R.id.tv_msgcontent);
		tv_msgdate = findViewById(R.id.tv_msgdate);
		// getStringExtra returns null when the extra is absent, and TextView shows null as empty
		// text.
		tv_msgtitle.setText(getIntent().getStringExtra("title"));
		String ss = getIntent().getStringExtra("content");
		tv_msgcontent.setText(ss);
		// requireNonNull makes a start with no extras at all fail here with a
		// NullPointerException. Extras that lack only the "date" key still pass null on to
		// getDateString.
		tv_msgdate.setText(Utils.getDateString(Objects.requireNonNull(getIntent().getExtras()).getString("date")));
		tv_title.setText("我的消息");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgContentActivity.this.finish();
			}
		});
		
	}
	

}
